/*
 * Pig UDF that decodes a byte-array field as a JSON object and emits a bag holding at most one
 * tuple. That tuple's single field maps each top-level key to a string value. parseStringToMap
 * does the decoding and returns an empty map when decoding fails. exec rejects non-byte input with
 * Pig error 2114 and leaves the bag empty when the map is empty. main decodes each line of the
 * file named by args[0] and discards the results, so only logged warnings show.
 */
package org.cydanor.libs.parser;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.PigException;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetJSON extends EvalFunc<DataBag> {
    private static final Logger LOG = LoggerFactory.getLogger(GetJSON.class);

    private static final TupleFactory tupleFactory_ = TupleFactory
            .getInstance();
    private static final BagFactory mBagFactory = BagFactory.getInstance();

    protected Map<String, String> parseStringToMap(DataByteArray input)
            throws ExecException {

        // Create resultMap
        Map<String, String> resultMap = Maps.newHashMap();
        if (input != null) {
            String inStr = input.toString();
            try {
                ObjectMapper mapper = new ObjectMapper();
                // The whole string must be one JSON document. Only its top-level fields are read
                // below; nested values are not flattened.
                JsonNode jsonTree = mapper.readValue(inStr, JsonNode.class);
                if (jsonTree != null) {
                    Iterator<String> it = jsonTree.getFieldNames();
                    while (it.hasNext()) {
                        String key = it.next();
                        JsonNode val = jsonTree.get(key);
                        String value = null;
                        // Text nodes are stored unquoted and every other node as its JSON text.
                        // For example, {"a":"x","b":{"c":1},"d":null} gives a=x, b={"c":1} and
                        // d=null.
                        if ((value = val.getTextValue()) == null) {
                            value = val.toString();
                        }
                        resultMap.put(key, value);
                    }
                }

            } catch (Exception ex) {
                // On failure the result is emptied and a warning is logged, so the caller sees an
                // empty map instead of an exception.
                resultMap.clear();
                LOG.warn("Could not json-decode string: " + inStr, ex);
            }
        }
        return resultMap;
    }

    @Override
    public DataBag exec(Tuple input) throws IOException {
        DataBag outputBag = mBagFactory.newDefaultBag();
        if (input != null) {
            Object object = input.get(0);

            // Raw bytes are required. Any other type of field 0 raises Pig error 2114, flagged as
            // a bug; a null field 0 gives an empty bag.
            if (object != null && !(object instanceof DataByteArray)) {
                int errCode = 2114;
                String msg = "Expected input to be DataByteArray, but got " +
                        object.getClass().getName();
                throw new ExecException(msg, errCode, PigException.BUG);
            }
            Map<String, String> resultMap = parseStringToMap((DataByteArray)
                    object);
            // An empty JSON object, a decode failure or a null field 0 leaves the bag empty
            // instead of adding a tuple with an empty map.
            if (resultMap != null && resultMap.size() > 0) {
                // newTuple(Object) wraps the map as the tuple's only field.
                outputBag.add(tupleFactory_.newTuple(resultMap));
            }
        }
        return outputBag;
    }


    /**
     * A missing argument or an unreadable file is caught and printed. Both readers are closed in
     * finally.
     */
    public static void main(String[] args) {
        FileReader fileReader = null;
        BufferedReader reader = null;
        GetJSON json = new GetJSON();
        try {
            fileReader = new FileReader(new File(args[0]));
            reader = new BufferedReader(fileReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                json.parseStringToMap(new DataByteArray(line));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

    }

}
