/*
 * Pig UDF that flattens one CAS debug line into a bag with one tuple per element of its rq-tpan
 * array. The line is a \001-separated list of key=value tokens, and each value is parsed as JSON.
 * All of the line's fields are copied into every element's map, along with that element's advid,
 * 3psiteid, resp and latency and the adimp/adreq counters. exec checks that field 0 is raw bytes
 * and hands it to parseStringToMapAndAddtoBag, which fills the caller's bag. main runs the same
 * parser over each line of the file named by args[0] and discards the bags, so only the logged
 * decode errors are visible.
 */
package org.cydanor.libs.parser;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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

/**
 * A UDF to parse CAS channel debug line and flatten variable length fields
 * into a bag.
 */
public class CASDebugSingleToMulti extends EvalFunc<DataBag> {
    private static final Logger LOG = LoggerFactory
            .getLogger(CASDebugSingleToMulti.class);
    private static final TupleFactory tupleFactory_ = TupleFactory
            .getInstance();
    private static final BagFactory mBagFactory = BagFactory.getInstance();

    /**
     * This method converts the CAS log line into HashMap based on '=' as
     * separator and adds one tuple per rq-tpan entry to the bag
     *
     * @param input
     * @param outputBag
     * @throws ExecException
     */
    protected void parseStringToMapAndAddtoBag(DataByteArray input, DataBag
            outputBag) throws ExecException {
        Map<String, String> resultMap = new HashMap<String, String>();
        if (input != null) {
            String inStr = input.toString();
            try {
                // Tokens are split on the U+0001 control character. Blank tokens are skipped
                // below, so repeated or trailing separators are harmless.
                String[] tokens = inStr.split("\001");
                boolean parseNext = true;
                ObjectMapper mapper = new ObjectMapper();
                for (int i = 0; (parseNext && i < tokens.length); i++) {
                    if (tokens[i] != null && tokens[i].trim().length() > 0) {
                        // Turns key=value into a one-field JSON object: rq-tpan=[{"adv":"7"}]
                        // becomes {"rq-tpan":[{"adv":"7"}]}. Only the first '=' is replaced, so a
                        // value may contain '='. The value must itself be valid JSON, so a bare
                        // word such as abc fails to parse and drops the whole line through the
                        // catch below.
                        String str = tokens[i].replaceFirst("=", "\":");
                        JsonNode desJsonNode = mapper.readValue("{\"" + str + "}",
                                JsonNode.class);
                        if (str != null) {
                            Iterator<String> it = desJsonNode.getFieldNames();
                            if (it.hasNext()) {
                                String key = it.next();
                                JsonNode val = desJsonNode.get(key);
                                String value = null;
                                // String nodes are stored unquoted, while numbers, arrays and
                                // objects are stored as their JSON text. That is why rq-tpan can
                                // be re-parsed below. A key repeated in the line keeps its last
                                // value.
                                if ((value = val.getTextValue()) == null) {
                                    value = val.toString();
                                }
                                resultMap.put(key, value);
                            }
                        }
                    }
                }
                String rqTpanStr = resultMap.get("rq-tpan");
                JsonNode rqTpanNode = null;
                int rqTpanSize = 0;
                // Without an rq-tpan field the size stays 0, so the line adds no tuples at all.
                if (rqTpanStr != null) {
                    rqTpanNode = mapper.readValue(rqTpanStr, JsonNode.class);
                    rqTpanSize = rqTpanNode.size();
                }
                List<String> adv = new ArrayList<String>();
                List<String> siteid = new ArrayList<String>();
                List<String> resp = new ArrayList<String>();
                List<String> latency = new ArrayList<String>();
                // Builds four parallel lists of length rqTpanSize. An element lacking a field
                // contributes "", which keeps the lists index-aligned for the loop that follows.
                for (int index = 0; index < rqTpanSize; ++index) {
                    if (rqTpanNode.path(index).get("adv") != null) {
                        adv.add(rqTpanNode.path(index).get("adv")
                                .getValueAsText());
                    } else {
                        adv.add("");
                    }
                    if (rqTpanNode.path(index).get("3psiteid") != null) {
                        siteid.add(rqTpanNode.path(index).get("3psiteid")
                                .getValueAsText());
                    } else {
                        siteid.add("");
                    }
                    if (rqTpanNode.path(index).get("resp") != null) {
                        resp.add(rqTpanNode.path(index).get("resp")
                                .getValueAsText());
                    } else {
                        resp.add("");
                    }
                    if (rqTpanNode.path(index).get("latency") != null) {
                        latency.add(rqTpanNode.path(index).get("latency")
                                .getValueAsText());
                    } else {
                        latency.add("");
                    }
                }
                // Each tuple's map starts as a copy of every field in the line, including the raw
                // rq-tpan text. The per-element values then overwrite any top-level keys of the
                // same names.
                for (int i = 0; i < rqTpanSize; ++i) {
                    Map<String, String> resultRqTpan = Maps.newHashMap();
                    resultRqTpan.putAll(resultMap);
                    resultRqTpan.put("advid", adv.get(i));
                    resultRqTpan.put("3psiteid", siteid.get(i));
                    resultRqTpan.put("resp", resp.get(i));
                    resultRqTpan.put("latency", latency.get(i));
                    // adimp is 1 only when resp is exactly "AD", while adreq is always 1. So an
                    // rq-tpan of two elements with resp "AD" and "NOAD" yields two tuples with
                    // adimp 1 and 0, and summing adreq counts the elements.
                    if ("AD".equals(resp.get(i))) {
                        resultRqTpan.put("adimp", 1 + "");
                    } else {
                        resultRqTpan.put("adimp", 0 + "");
                    }
                    resultRqTpan.put("adreq", 1 + "");
                    // newTuple(Object) makes a tuple whose single field holds the whole map.
                    outputBag.add(tupleFactory_.newTuple(resultRqTpan));
                }
            } catch (Exception ex) {
                resultMap.clear();
                // A decode failure is logged with the raw line. No tuples have been added by that
                // point, so the line yields nothing and no exception reaches Pig.
                LOG.error("Could not json-decode string: " + inStr, ex);
            }
        }
    }

    /**
     * Pig calls the exec method for each tuple
     */
    @Override
    public DataBag exec(Tuple input) throws IOException {
        // A fresh bag per call; a null input tuple returns it empty.
        DataBag outputBag = mBagFactory.newDefaultBag();
        if (input != null) {
            Object object = input.get(0);

            // Raw bytes are required. Any other type of field 0 raises Pig error 2114, flagged as
            // a bug; a null field 0 gives an empty bag.
            if (object != null && !(object instanceof DataByteArray)) {
                int errCode = 2114;
                String msg = "Expected input to be DataByteArray, but got " +
                        object
                                .getClass().getName();
                throw new ExecException(msg, errCode, PigException.BUG);
            }
            parseStringToMapAndAddtoBag((DataByteArray) object, outputBag);
        }
        return outputBag;
    }

    /**
     * A missing argument or an unreadable file is caught and printed rather than thrown. Both
     * readers are closed in finally.
     */
    public static void main(String[] args) {
        FileReader fileReader = null;
        BufferedReader reader = null;
        CASDebugSingleToMulti udf = new CASDebugSingleToMulti();
        try {
            fileReader = new FileReader(new File(args[0]));
            reader = new BufferedReader(fileReader);
            String line = null;
            while ((line = reader.readLine()) != null) {
                final DataBag resultBag = mBagFactory.newDefaultBag();
                udf.parseStringToMapAndAddtoBag(new DataByteArray(line),
                        resultBag);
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
