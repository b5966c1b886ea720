/*
 * Checks one code against an expected country name by running it through a Pig UDF in a one-field
 * tuple. validate prints a SUCCESS or ERROR line showing both values. main needs exactly two
 * arguments and ignores the boolean result.
 */
package com.inmobi.litmus;

import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.cydanor.libs.parser.InMobiCodeToCountryUDF;

public class LITMUSCountryCode {
	
	public static boolean validate(String code, String countryName) throws Exception{
		Tuple input = TupleFactory.getInstance().newTuple();
		InMobiCodeToCountryUDF udf = new InMobiCodeToCountryUDF();
		input.append(code);
		String retVal = udf.exec(input);
		// A null UDF result sits on the argument side of equals, so it counts as a mismatch
		// instead of throwing.
		if (countryName.equals(retVal)) {
			System.out.println("SUCCESS::Code::" + code + " Expected::" + countryName + " Present::" + retVal);
			return true;
		}
		System.out.println("ERROR::Code::" + code + " Expected::" + countryName + " Present::" + retVal);
		return false;
	}
	
	public static void main(String[] args) throws Exception{
		if(args.length != 2){
			System.out.println("ERROR: Requires two arguments Country Code and Country Name");
			return;
		}
		validate(args[0], args[1]);
	}
}
