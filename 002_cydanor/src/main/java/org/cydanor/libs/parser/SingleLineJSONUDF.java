/*
 * Parses one log line of key=value pairs separated by the \001 character, where each value is JSON
 * text, into a string map and returns it in a bag as a single tuple. exec checks the first field,
 * hands it to parseStringToMap, and emits one tuple holding the map, or an empty bag when the map
 * is empty. The parser discards the whole line on any parse failure or on an over-long
 * rq-mk-siteid. main feeds a file through the parser and keeps nothing.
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

@SuppressWarnings("deprecation")
public class SingleLineJSONUDF extends EvalFunc<DataBag> {

    private static final Logger LOG = LoggerFactory.getLogger(SingleLineJSONUDF.class);
	private static final TupleFactory tupleFactory_ = TupleFactory.getInstance();
    private static final BagFactory mBagFactory = BagFactory.getInstance();
	/**
	 * Longest rq-mk-siteid value accepted; a 41-character site id empties the map.
	 */
	private static int max_site_id_len = 40; 

	/**
	 * Returns an empty map, never null, for a null line, a rejected site id or any parse failure;
	 * a key seen twice keeps its last value.
	 */
	protected Map<String, String> parseStringToMap(DataByteArray line) throws ExecException {
        Map<String, String> resLogRec = Maps.newHashMap();
        if (line != null) {
    	String line1 = line.toString();
        String splitter = "\001";
		try {
			String[] pvpair = line1.split(splitter);
			boolean keep_going= true;
			JsonNode root=null;
			ObjectMapper mapper= new ObjectMapper();
			// Scanning stops as soon as keep_going turns false, which happens only on a rejected
			// rq-mk-siteid.
			for (int i = 0; keep_going && i < pvpair.length ; i++) {
				// Blank pieces and pieces without = are skipped. Example: a=1 and b="x" become
				// {"a":1} and {"b":"x"}, giving a=1 and b=x.
				if (pvpair[i] !=null && pvpair[i].trim().length()> 0 && pvpair[i].contains("=")) {
					// turn key=value into a single-field JSON object {"key":value}
					String regex="=";
					String replacement ="\":";
					String jsonstring = pvpair[i].replaceFirst(regex, replacement);
					jsonstring = "{\""+jsonstring+("}");
					root = mapper.readValue(jsonstring,JsonNode.class);
			        if(jsonstring != null) {
					Iterator<String> iter = root.getFieldNames();
					if (iter.hasNext()) {
						String key=iter.next();
						JsonNode keyValueNode= root.get(key);
						String value = null;
							// Text nodes yield their unquoted text; numbers, arrays and objects
							// fall back to JSON text, so a value of [1,2] is stored as [1,2].
							if ((value= keyValueNode.getTextValue())==null) {
							value = keyValueNode.toString();
						}
                            if ("rq-mk-siteid".equals(key) && 
                            		(keyValueNode==null || value.length() > max_site_id_len)) {
                                resLogRec.clear();
                                keep_going = false;
                            } else { 
                                resLogRec.put(key, value); 
                            } 
                        }
					} 
			        }
			}
		} catch (Exception t) {
                // A value that is not valid JSON, such as a=abc giving {"a":abc}, lands here, and
                // clearing keeps a partial map from being returned.
                resLogRec.clear();
                LOG.warn("Could not json-decode string: " + line1, t);
            }
        }
		return resLogRec;
	}

    
	@Override
    public DataBag exec(Tuple input) throws IOException {
        DataBag output = mBagFactory.newDefaultBag();
        if (input != null) {
        Object obj = input.get(0);
		// A null field passes through and yields an empty bag; any other non-byte-array type is
		// reported as Pig error 2114.
		if (obj != null && !(obj instanceof DataByteArray)) {
			int errCode = 2114;
	        String msg = "Expected input to be DataByteArray, but got " + obj.getClass().getName();
			throw new ExecException(msg, errCode, PigException.BUG);
		}
	    
		DataByteArray line = (DataByteArray) obj;
		Map<String, String> resLogRec = parseStringToMap(line);
        if (resLogRec != null && resLogRec.size() > 0) {
            // The tuple has a single field holding the whole map.
            output.add(tupleFactory_.newTuple(resLogRec));
        }
        }
        return output;
    }

	/**
	 * Runs each line of the file named in args[0] through the parser and discards the maps; errors
	 * are printed, not thrown.
	 */
	public static void main (String[] args) {
		  SingleLineJSONUDF udf = new SingleLineJSONUDF();
		  FileReader fr = null;
	      BufferedReader br = null;
		  try {
		  fr = new FileReader(new File(args[0]));
		  br =  new BufferedReader(fr);
		  String line = null;
			try {
			       while ((line = br.readLine()) !=null) {
			         udf.parseStringToMap(new DataByteArray(line));
			       }
			} catch (Exception e) {
				e.printStackTrace();
			}
		  } catch (Exception e) {
			  e.printStackTrace();
		  } finally {
				try {
					if (fr !=null) {
					fr.close();
					}
					if (br!=null) {
						br.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		  }

	}

}
