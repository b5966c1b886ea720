/*
 * Pig UDF that converts a CAS channel timestamp written as "yyyy-MM-dd HH-mm-ss-S" into epoch
 * milliseconds, returned as a decimal string. The pattern uses dashes between the time fields.
 * Parsing uses the default time zone, and any failure is logged and returns null.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

/**
 * A UDF to get epoch millisec from a CAS channel date time
 */
public class GetMilliSecFromCASChannelDate extends EvalFunc<String> {

    @Override
    public String exec(Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() == 0) {
            return null;
        }

        try {
            String channelDate = (String) tuple.get(0);
            // The S field is parsed as a count of milliseconds, not as a decimal fraction, so a
            // trailing -5 adds 5 ms rather than 500.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss" +
                    "-S");
            Date date = sdf.parse(channelDate);
            return date.getTime() + "";

        } catch (final Exception e) {
            System.err.println(
                    "GetMilliSecFromCASChannelDate: failed to proces input; " +
                            "error - "+
                            e.getMessage());
            return null;
        }

    }

}
