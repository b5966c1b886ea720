/*
 * Pig function that turns an epoch-milliseconds string into a "yyyy-MM-dd HH:mm:00" timestamp
 * truncated to the minute, rendered in the JVM's default time zone; unparsable input is printed to
 * standard error and gives null.
 */
package org.cydanor.libs.parser;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.pig.EvalFunc;
import org.apache.pig.FuncSpec;
import org.apache.pig.data.DataType;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.logicalLayer.FrontendException;
import org.apache.pig.impl.logicalLayer.schema.Schema;

public class DateTruncMinEpoch extends EvalFunc<String> {

	@Override
	public String exec(Tuple input) throws IOException {
		if (input == null || input.size() == 0) {
			return null;
		} else {
			try {
				String date = (String) input.get(0);
				// Long.parseLong rejects decimals, blanks and null, and the exception it throws is
				// turned into a null result by the catch below.
				long epoch = Long.parseLong(date);
				// The trailing "00" in the pattern is not a pattern letter, so it is printed
				// literally and seconds and milliseconds are dropped; a new formatter per call
				// means none is shared between calls.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
				return formatter.format(new Date(epoch));
				
			} catch (Exception e) {
				System.err.println("ExtractHourEpoch: failed to proces input; error - "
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
		funcList.add(new FuncSpec(this.getClass().getName(), new Schema(
				new Schema.FieldSchema(null, DataType.CHARARRAY))));
		return funcList;
	}
	
	
}
