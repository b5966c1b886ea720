/*
 * Pig UDF that truncates a chararray timestamp to midnight on the first of its month. It does no
 * date parsing: it keeps the first seven characters, which are expected to be yyyy-MM, and appends
 * a fixed day and time.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;

/**
 * date_trunc_month
 */
public class DateTruncMonth extends EvalFunc<String> {
    @Override
    public String exec(final Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() == 0) {
            return null;
        }
        try {
            String date = (String) tuple.get(0);
            // Input shorter than seven characters, a non-string field or a null field throws. The
            // catch then logs it and returns null.
            return date.substring(0, 7) + "-01 00:00:00";
        } catch (final Exception e) {
            System.err.println(
                    "DateTruncMonth: failed to proces input; error - "+
                            e.getMessage());
            return null;
        }
    }

    @Override
    public Schema outputSchema(final Schema input) {
        // Declares a single chararray output field whose name is derived from the lowercased class
        // name.
        return new Schema(new Schema.FieldSchema(this.getSchemaName(this
                .getClass().getName().toLowerCase(), input),
                DataType.CHARARRAY));
    }

    @Override
    public List<FuncSpec> getArgToFuncMapping() throws FrontendException {
        final List<FuncSpec> funcList = new ArrayList<FuncSpec>();
        // Registers one signature, a single chararray argument, so Pig matches or casts calls to
        // that type.
        funcList.add(new FuncSpec(this.getClass().getName(), new Schema(
                new Schema.FieldSchema(null, DataType.CHARARRAY))));
        return funcList;
    }
}
