/*
 * Takes JSON array text, a count n as a chararray and a default, and returns the element at
 * position size minus n as a string. Blank, null or unparsable JSON gives the default, and fewer
 * than three fields give an empty string.
 */
package org.cydanor.libs.parser;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.util.WrappedIOException;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

public class UDFJSONArrayGetLast extends EvalFunc<String> {

    @Override
    public String exec(Tuple input) throws IOException {
            if (input == null || input.size() < 3)
                    return "";
            try {
                    // Concatenation turns a null field into the text null, caught by the check
                    // below.
                    String data = ("" + input.get(0)).trim();
                    
                    if (data == null
                            || data.equals("") || data.equals("null")) {
                            return input.get(2).toString();
                    }
                    Object objJson = JSONValue.parse(data);
                    if (objJson == null)
                            return input.get(2).toString();
                    
                    JSONArray jArray = (JSONArray) (objJson);
                    if (jArray == null)
                            return input.get(2).toString();
                    
                    int fromEnd = Integer.parseInt((String) input.get(1));
                    // When n is below 1 or at least the array size, the default is returned.
                    if (fromEnd < 1 || jArray.size() <= fromEnd) {
                            return input.get(2).toString();
                    }
                    // Example: for [1,2,3,4], n 1 gives index 3 and so 4, n 3 gives index 1 and so
                    // 2, and n 4 gives the default.
                    int index = jArray.size() - fromEnd;
                    
                    // Elements come back through toString, so a nested array is returned as JSON
                    // text and a JSON null as the default.
                    if (null != jArray.get(index))
                            return jArray.get(index).toString();
                    else
                            return input.get(2).toString();
            } catch (Exception e) {
                    // JSON that is not an array, or a non-numeric n, is rethrown as an
                    // IOException.
                    throw WrappedIOException.wrap("Caught exception processing input row ", e);
            }
    }

}
