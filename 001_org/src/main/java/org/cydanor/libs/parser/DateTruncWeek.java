/*
 * Pig UDF that truncates a "yyyy-MM-dd HH:mm:ss" timestamp to midnight on the Monday of its week,
 * treating weeks as Monday through Sunday. It parses the text in the default time zone, steps the
 * Calendar back by a weekday-dependent number of days, and formats the date part with a fixed
 * time. Bad input is logged and returns null. The schema methods declare one chararray result and
 * one chararray argument.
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

public class DateTruncWeek extends EvalFunc<String> {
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
            Date dt = date_format.parse(log_date);

            // Move back to the Monday of the week
            Calendar date_c = Calendar.getInstance();
            date_c.setTime(dt);
            int day_of_week =  date_c.get(Calendar.DAY_OF_WEEK);

            // Monday has no case and is left as is. Each other day subtracts its distance from the
            // preceding Monday, so Sunday goes back six days rather than forward one. Calendar.add
            // on DAY_OF_YEAR carries across month and year boundaries.
            switch(day_of_week) {
                case Calendar.SATURDAY:
                    date_c.add(Calendar.DAY_OF_YEAR, -5);
                    break;
                case Calendar.FRIDAY:
                    date_c.add(Calendar.DAY_OF_YEAR, -4);
                    break;
                case Calendar.THURSDAY:
                    date_c.add(Calendar.DAY_OF_YEAR, -3);
                    break;
                case Calendar.WEDNESDAY:
                    date_c.add(Calendar.DAY_OF_YEAR, -2);
                    break;
                case Calendar.TUESDAY:
                    date_c.add(Calendar.DAY_OF_YEAR, -1);
                    break;
                case Calendar.SUNDAY:
                    date_c.add(Calendar.DAY_OF_YEAR, -6);
                    break;
            }

            // Only the date part is kept, and the original time of day is replaced with midnight.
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
