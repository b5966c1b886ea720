package org.cydanor.libs.parser;

import java.io.IOException;
import java.util.UUID;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;

/**
 * A UDF to get unix seconds from a GUID given as its two long halves
 */
public class GetUnixSecFromGUIDLong extends EvalFunc<Long> {
    /** 100-ns intervals from the UUID epoch, 1582-10-15, to the Unix epoch. */
    static final long UUID_TO_UNIX_EPOCH = 122192928000000000L;

    @Override
    public Long exec(Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() < 2) {
            return null;
        }

        try {
            // The two fields are the most- and least-significant 64-bit halves of the UUID, in
            // that order.
            long mostSigBits = DataType.toLong(tuple.get(0));
            long leastSigBits = DataType.toLong(tuple.get(1));

            // timestamp() throws for UUIDs that are not time-based, which returns null.
            UUID guid = new UUID(mostSigBits, leastSigBits);

            // This gives the timestamp (time in 100 ns since Oct, 15, 1582)
            long time = guid.timestamp();

            // Convert time from the UUID epoch to UNIX timestamp
            // 10000000 is the time in the UUID counted for 1 second
            // Before the Unix epoch the result is negative.
            long unix_time = time - UUID_TO_UNIX_EPOCH;
            // Subtracting the remainder first gives the same truncating division. For example,
            // 123456789 has remainder 3456789, and 120000000 / 10000000 = 12 seconds.
            return (unix_time - (unix_time % 10000000L)) / 10000000L;
        } catch (final Exception e) {
            System.err.println(
                    "GetUnixSecFromGUIDLong: failed to proces input; error - "+
                            e.getMessage());
            return null;
        }
    }
}
