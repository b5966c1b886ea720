/*
 * Parses field 0 of a Pig tuple as a JSON object and returns the string form of the value stored
 * under the key in field 1. When the text is blank, is "null", parses to null, or lacks the key,
 * it returns field 2's string form. Tuples with fewer than three fields yield an empty string.
 */
package org.cydanor.libs.parser;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.util.WrappedIOException;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UDFJSONMapGet extends EvalFunc<String> {

	public UDFJSONMapGet() {

        super();
    }

    @SuppressWarnings("unchecked")
    @Override
    public String exec(Tuple input) throws IOException {
        if (input == null || input.size() < 3) {
            return "";
        }

        try {

            // Concatenating with "" turns a null field into the text "null", so it reaches the
            // "null" check below instead of failing on trim.
            String json = input.get(0) + "";
            json = json.trim();
            // Field 2 holds the default value returned when the lookup fails
            if (json == null || json.equals("") || json.equals("null")) {
                return input.get(2).toString();
            }
            Object obj = JSONValue.parse(json);
            if (obj == null) {
                return input.get(2).toString();
            }
            // A JSON array or scalar makes this cast throw ClassCastException, which the catch
            // rethrows as an IOException.
            JSONObject jsonObject = (JSONObject) obj;
            String key = (String) input.get(1);
            if (jsonObject == null || jsonObject.get(key) == null) {
                return input.get(2).toString();
            }

            if (key != null) {

                if (jsonObject.get(key) != null) {
                    return jsonObject.get(key).toString();
                } else {
                    return input.get(2).toString();
                }
            } else {
                return input.get(2).toString();
            }
        } catch (Exception e) {
            throw WrappedIOException.wrap("Caught exception processing input row ", e);
        }
    }

}
