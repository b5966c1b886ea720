/*
 * Pig UDF that picks a non-empty key from two fields and returns it as a string. The first field
 * wins unless it is null or empty, in which case the second is used. The result is "" when the
 * tuple does not have exactly two fields or both fields are null. Unlike the sibling UDFs, errors
 * are rethrown as IOException instead of returning null.
 */
package org.cydanor.libs.parser;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.Tuple;
import org.apache.pig.impl.util.WrappedIOException;

public class GetNotNullKey extends EvalFunc<String> {

    private String GetNotNullKey_DEFAULT = "";

    @Override
    public String exec(Tuple tuple) throws IOException {
        if (tuple == null || tuple.size() != 2) {
            return GetNotNullKey_DEFAULT;
        }

        try {
            Object key1 = tuple.get(0);
            Object key2 = tuple.get(1);
            if (key1 == null && key2 == null) {
                return GetNotNullKey_DEFAULT;
            }
            if (key1 == null) {
                return key2.toString();
            }
            if (key2 == null) {
                return key1.toString();
            }
            // When the first key is empty and the second is also empty, the result is still "".
            // When the first key is empty and the second is null, the earlier null check has
            // already returned "" from the first key.
            if ("".equals(key1.toString())) {
                return key2.toString();
            } else {
                return key1.toString();
            }
        } catch (Exception e) {
           throw WrappedIOException.wrap("GetNotNullKey:Caught exception " +
                                "processing input row ", e);
        }
    }

}
