/*
 * Pig function that truncates an epoch time in milliseconds down to the start of its minute and
 * returns the result, still in milliseconds, as a string; bad input is logged to standard error
 * and yields null.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class DateToMinEpoch extends EvalFunc<String> {

	@Override
	public String exec(Tuple input) throws IOException {
		if (input == null || input.size() == 0) {
			return null;
		} else {
			try {
				Object o = input.get(0);
				// DataType.toLong converts the first field, declared chararray by
				// getArgToFuncMapping, to a number.
				long msEpch = DataType.toLong(o);
				Date d = new Date(msEpch);
				// Seconds and milliseconds are cleared in two steps because setSeconds keeps the
				// millisecond part: for 125750 ms, msecVal is 750, setSeconds(0) gives 120750, and
				// subtracting 750 leaves 120000.
				long msecVal = d.getTime() % 1000l;
				d.setSeconds(0);
				msEpch = d.getTime() - msecVal;
				return "" + (msEpch);
			} catch (Exception e) {
				System.err
						.println("DateToMinEpoch: failed to proces input; error - "
								+ e.getMessage());
				return null;
			}

		}
	}

	@Override
	public Schema outputSchema(Schema input) {
		return new Schema(new Schema.FieldSchema(getSchemaName(this.getClass()
				.getName().toLowerCase(), input), DataType.CHARARRAY));
	}

	@Override
	public List<FuncSpec> getArgToFuncMapping() throws FrontendException {

		List<FuncSpec> funcList = new ArrayList<FuncSpec>();
		// Registers one signature taking a single chararray argument.
		funcList.add(new FuncSpec(this.getClass().getName(), new Schema(
				new Schema.FieldSchema(null, DataType.CHARARRAY))));
		return funcList;
	}
}
