/*
 * Pig function that keeps the date part of a "yyyy-MM-dd HH:mm:ss" string and sets the time to
 * midnight by plain string slicing, with no date parsing or validation.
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

public class DateTruncDay extends EvalFunc<String> {

	@Override
	public String exec(Tuple input) throws IOException {
		if (input == null || input.size() == 0) {
			return null;
		} else {
			try {
				String date = (String) input.get(0);
				// The first ten characters are taken as the date, so "2010-07-21 10:05:00" becomes
				// "2010-07-21 00:00:00"; a null or non-string field, or one shorter than ten
				// characters, throws, is printed to standard error and gives null.
				date = date.substring(0, 10) + " 00:00:00";
				return date;
			} catch (Exception e) {
				System.err.println("ExtractHour: failed to proces input; error - "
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
