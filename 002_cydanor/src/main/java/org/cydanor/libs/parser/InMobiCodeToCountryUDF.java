package org.cydanor.libs.parser;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;

/**
 * Pig UDF that turns the country code in field 0 into its display name from CountryToCodeMap.
 * Unknown codes and null give "-".
 */
public class InMobiCodeToCountryUDF extends EvalFunc<String> {

	@Override
	public String exec(Tuple input) throws IOException {
		if (input == null || input.size() == 0) {
			return null;
		}
		Object code = input.get(0);
		return CountryToCodeMap.getCountryCodeToCountryName().getCountryName(
				code == null ? null : code.toString());
	}
}
