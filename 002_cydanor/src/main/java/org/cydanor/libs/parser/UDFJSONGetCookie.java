/*
 * Looks up a named entry in a JSON array of arrays and returns that entry's second element as a
 * string, or a default. The fields are the JSON text, the name to match and the default; fewer
 * than three fields give an empty string, and blank, null or unparsable JSON gives the default.
 */
package org.cydanor.libs.parser;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.util.WrappedIOException;
import org.json.simple.JSONArray;
import org.json.simple.JSONValue;

public class UDFJSONGetCookie extends EvalFunc<String> {

        @Override
        public String exec(Tuple input) throws IOException {
                if (input == null || input.size() == 0 || input.size() < 3)
                        return "";
                try {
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
                		
                		// The name is compared as text with each entry's first element.
                		String cv = input.get(1).toString();
                		JSONArray cookie;
                		// Entries are scanned in order and the first match wins; an entry needs at
                		// least three elements to be considered. Example:
                		// [["sid","42","x"],["u","7"]] with u gives the default, since the u entry
                		// has only two elements.
                		for (int i = 0, size = jArray.size(); i < size; ++i) {
                			cookie = (JSONArray) jArray.get(i);
                			if ( cookie == null || cookie.size() < 3)
                				continue;
                			if (cookie.get(0).toString().equals(cv)) {
                				return cookie.get(1).toString();
                			}
                		}
                		return input.get(2).toString();
                } catch (Exception e) {
                        // An element of the outer array that is not itself an array throws and is
                        // rethrown as an IOException.
                        throw WrappedIOException.wrap("Caught exception processing input row ", e);
                }
        }

}
