/*
 * Pig UDF that truncates a "yyyy-MM-dd HH:mm:ss" timestamp to midnight on the first day of its
 * calendar quarter. It parses the text with SimpleDateFormat in the default time zone, moves a
 * Calendar to the quarter's first month and day 1, and then formats it back. Any parse failure or
 * non-string input is logged and returns null. outputSchema and getArgToFuncMapping declare one
 * chararray result and one chararray argument for Pig.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class DateTruncQuarter extends EvalFunc<String> {
    @Override
    public String exec(final Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() == 0) {
            return null;
        }
        try {
            String log_date = (String) tuple.get(0);

            // Determine what day is given in log date
            DateFormat date_format = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss");
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing. A fresh formatter per call avoids sharing a non-thread-safe instance.
            Date dt = date_format.parse(log_date);

            // Move to the first month of the quarter
            Calendar date_c = Calendar.getInstance();
            date_c.setTime(dt);
            int month = date_c.get(Calendar.MONTH);

            // Calendar months are zero-based constants. Each group of three maps to the group's
            // first month, for example MAY to APRIL.
            switch(month) {
                case Calendar.JANUARY:
                case Calendar.FEBRUARY:
                case Calendar.MARCH:
                    date_c.set(Calendar.MONTH, Calendar.JANUARY);
                    break;
                case Calendar.APRIL:
                case Calendar.MAY:
                case Calendar.JUNE:
                    date_c.set(Calendar.MONTH, Calendar.APRIL);
                    break;
                case Calendar.JULY:
                case Calendar.AUGUST:
                case Calendar.SEPTEMBER:
                    date_c.set(Calendar.MONTH, Calendar.JULY);
                    break;
                case Calendar.OCTOBER:
                case Calendar.NOVEMBER:
                case Calendar.DECEMBER:
                    date_c.set(Calendar.MONTH, Calendar.OCTOBER);
                    break;
            }
            // Both the month and the day are set before getTime recomputes the date. A day such as
            // 31 is therefore replaced by 1 and cannot overflow into the next month.
            date_c.set(Calendar.DAY_OF_MONTH, 1);

            // The first ten characters keep only yyyy-MM-dd. The parsed hour, minute and second
            // are never reset, so they are discarded here and replaced with midnight.
            return date_format.format(date_c.getTime()).substring(0, 10) + " 00:00:00";
        } catch (final Exception e) {
            System.err.println(
                    "DateToWeek: failed to proces input; error - "+
                            e.getMessage());
            return null;
        }
    }

    @Override
    public Schema outputSchema(final Schema input) {
        return new Schema(new Schema.FieldSchema(this.getSchemaName(this
                .getClass().getName().toLowerCase(), input),
                DataType.CHARARRAY));
    }

    @Override
    public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
        final List<FuncSpec> funcList = new ArrayList<FuncSpec>();
        funcList.add(new FuncSpec(this.getClass().getName(), new Schema(
                new Schema.FieldSchema(null, DataType.CHARARRAY))));
        return funcList;
    }
}
