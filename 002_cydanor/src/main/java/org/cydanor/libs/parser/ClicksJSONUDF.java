/*
 * A Pig function that turns one raw click record into a bag holding a single tuple whose only
 * field is a string map. parseStringToMap splits the record on \001 and parses each key=JSON-value
 * pair into the map. It then flattens the rq-params object and the handset and carrier arrays into
 * suffixed keys. exec checks the argument type and drops empty results.
 */
package org.cydanor.libs.parser;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.PigException;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClicksJSONUDF extends EvalFunc<DataBag> {
  private static final Logger LOG = LoggerFactory
      .getLogger(SingleLineJSONUDF.class);
  private static final TupleFactory tupleFactory_ = TupleFactory.getInstance();
  private static final BagFactory mBagFactory = BagFactory.getInstance();

  private static final JSONParser jsonParser_ = new JSONParser();

  /**
   * Returns an empty map for null input or when any pair fails to parse, because the catch clears
   * the map and so one bad pair discards the whole record.
   */
  protected Map<String, String> parseStringToMap(DataByteArray in)
      throws ExecException {
    Map<String, String> out = Maps.newHashMap();
    if (in == null) {
      return out;
    }

    String line = in.toString();
    try {
      // Fields are \001-separated "key=value" pairs whose value is JSON
      String[] dbgs = line.split("\001");
      boolean can_continue = true;
      for (int i = 0; can_continue && i < dbgs.length; i++) {
        if (dbgs[i] != null && dbgs[i].trim().length() > 0
            && dbgs[i].contains("=")) {
          // Turning the first = into a closing quote and colon makes each pair a one-member JSON
          // object, so id="abc" becomes {"id":"abc"}. Later = signs stay in the value, and an
          // unquoted non-JSON value raises ParseException.
          String dbg = dbgs[i].replaceFirst("=", "\":");
          String json = "{\"" + dbg + "}";
          JSONObject ioa = (JSONObject) jsonParser_.parse(json);
          for (Object o : ioa.keySet()) {
            Object val = ioa.get(o);
            String key = o.toString();
            String value = null;
            if (val != null) {
              value = val.toString();
            }
            // When a key appears twice, the value from its later pair wins.
            out.put(key, value);
          }
        }
      }
      if (can_continue) {
        JSONObject ioa = null;
        String rq = out.get("rq-params");
        if (rq != null) {
          ioa = (JSONObject) JSONValue.parse(rq);
          if (ioa != null) {
            for (Object o : ioa.keySet()) {
              String key = o.toString();
              if (ioa.get(o) != null) {
                String value = ioa.get(o).toString();
                // Each member of the rq-params object is copied under a prefixed key, so
                // {"os":"x"} adds rq-params_os=x, while the raw rq-params entry stays in the map.
                out.put("rq-params" + "_" + key, value);
              } else {
                out.put("rq-params" + "_" + key, null);
              }
            }
          }

        }

        rq = out.get("handset");
        if (rq != null) {
          JSONArray ia = (JSONArray) JSONValue.parse(rq);
          if (ia != null) {
            for (int i = 0; i < ia.size(); i++) {
              // Array positions become key suffixes, so handset ["a","b"] adds handset_0=a and
              // handset_1=b.
              out.put("handset" + "_" + i, ia.get(i) == null ? null : ia.get(i).toString());
            }
          }

        }

        rq = out.get("carrier");
        if (rq != null) {
          JSONArray ia = (JSONArray) JSONValue.parse(rq);
          if (ia != null) {
            for (int i = 0; i < ia.size(); i++) {
              if (ia.get(i) != null) {
                out.put("carrier" + "_" + i, ia.get(i).toString());
              } else if (i == 2) {
                out.put("carrier" + "_" + i, "-");
              } else {
                out.put("carrier" + "_" + i, null);
              }
            }
          }

        }
      }
    } catch (ParseException e) {
      out.clear();
      LOG.warn("Could not json-decode string: " + line, e);
    }
    return out;
  }

  @Override
  public DataBag exec(Tuple input) throws IOException {
    // Tuple input is just a way a collection of arguments.
    // The argument to the UDF is a DataByteArray
    DataBag bag = mBagFactory.newDefaultBag();

    if (input != null) {
      Object obj = input.get(0);
      if (obj != null && !(obj instanceof DataByteArray)) {
        int errCode = 2114;
        String msg = "Expected input to be DataByteArray, but got "
            + obj.getClass().getName();
        throw new ExecException(msg, errCode, PigException.BUG);
      }

      Map<String, String> map = parseStringToMap((DataByteArray) obj);
      if (map != null && map.size() > 0) {
        // newTuple with the map yields a one-field tuple, so the bag holds at most one tuple and
        // is empty when nothing was parsed.
        bag.add(tupleFactory_.newTuple(map));
      }
    }
    return bag;
  }
}
