package org.cydanor.libs.parser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

/**
 * A UDF to get Time from impression id
 */
public class GetTimeFromImpId extends EvalFunc<String> {
    @Override
    public String exec(Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() < 1) {
            return null;
        }

        try {
            String impId = (String) tuple.get(0);
            // Malformed text throws IllegalArgumentException, and timestamp() throws for UUIDs
            // that are not time-based. Both end in the catch and return null.
            UUID guid = UUID.fromString(impId);
            long time = guid.timestamp();
            // An optional second field is a SimpleDateFormat pattern, applied to the time in epoch
            // milliseconds (the timestamp counts 100 ns since 1582-10-15). Without it, the raw
            // timestamp is returned as a decimal string.
            if(tuple.size() == 2) {
               String dateFormat = (String) tuple.get(1);
               DateFormat sdf = new SimpleDateFormat(dateFormat);
               return sdf.format(new Date((time - GetUnixSecFromGUIDLong.UUID_TO_UNIX_EPOCH) / 10000));

            }
            return time + "";

        } catch (final Exception e) {
            System.err.println(
                    "GetTimeFromImpId: failed to proces input; error - "+
                            e.getMessage());
            return null;
        }
    }
}
