/*
 * Pig UDF that parses field 0 as a UUID string and returns its timestamp() as a decimal string.
 * The value is counted in 100-ns units from the UUID epoch and is not converted.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.util.UUID;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

/**
 * A UDF to get the raw UUID timestamp from impression id
 */
public class GetTimeinMiliSecFromGUID extends EvalFunc<String> {
    @Override
    public String exec(Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() < 1) {
            return null;
        }

        try {
            String impId = (String) tuple.get(0);
            UUID guid = UUID.fromString(impId);
            // UUID.timestamp() throws for UUIDs that are not version 1, and a malformed string
            // throws in fromString. Both errors are logged and return null.
            long time = guid.timestamp();
            return time + "";

        } catch (final Exception e) {
            System.err.println(
                    "GetTimeinSecFromGUID: failed to proces input; error - "+
                            e.getMessage());
            return null;
        }
    }
}
