/*
 * Pig UDF that parses field 0 as a UUID string and returns its timestamp() integer-divided by
 * 1000. The 100-ns units therefore become 100-µs units, still counted from the UUID epoch.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.util.UUID;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

/**
 * A UDF to get the UUID timestamp divided by 1000 from impression id
 */
public class GetTimeinSecFromGUID extends EvalFunc<String> {
    @Override
    public String exec(Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() < 1) {
            return null;
        }

        try {
            String impId = (String) tuple.get(0);
            UUID guid = UUID.fromString(impId);
            // This throws for UUIDs that are not version 1. As with malformed strings, the catch
            // below logs the error and returns null.
            long time = guid.timestamp();
            return (time/1000) + "";

        } catch (final Exception e) {

            System.err.println(
                    "GetTimeinSecFromGUID: failed to proces input; error - "
                            + e.getMessage());
            return null;
        }
    }
}
