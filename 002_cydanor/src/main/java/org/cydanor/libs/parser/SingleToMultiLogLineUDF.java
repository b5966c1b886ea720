/*
 * Expands one log line of key=value pairs separated by \001 into one map tuple per ad slot
 * requested in rq-mk-adcount. exec passes its output bag to parseStringToMapAndAddtoBag, which
 * parses the pairs as JSON values into one field map and then derives fields from it: carrier_i
 * and handset_i from JSON arrays, adcode from rq-mk-version through two static lookup tables,
 * nodeinfo from host, and per-slot ad details from selectedads. It then emits a copy of the field
 * map for each slot, with a slot status nfr and counters that are non-zero only on the first slot
 * or on filled slots.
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

public class SingleToMultiLogLineUDF extends EvalFunc<DataBag> {

    private static final Logger LOG = LoggerFactory.getLogger(SingleToMultiLogLineUDF.class);
	private static final TupleFactory tupleFactory_ = TupleFactory.getInstance();
    private static final BagFactory mBagFactory = BagFactory.getInstance();
	private static int max_site_id_len = 40; 
	/**
	 * Maps the part of rq-mk-version before the first - to a three-digit type code; filled once at
	 * class load and only read afterwards.
	 */
	private static HashMap<String, String> codetypehash=null;
	/**
	 * Maps the second --separated part of rq-mk-version to a three-digit language code.
	 */
	private static  HashMap<String, String> codelanghash=null;
	static {
		codetypehash = new HashMap<String,String>();
		codetypehash.put("el","100");
		codetypehash.put("pr","101");
		codetypehash.put("sp","200");
		codelanghash = new HashMap<String,String>();
		codelanghash.put("QEQE","100");
		codelanghash.put("BDFL","101");
		codelanghash.put("OC06","102");
		codelanghash.put("MVBS","103");
		codelanghash.put("COPE","104");
		codelanghash.put("MATZ","105");
		codelanghash.put("SPEC","500");
		codelanghash.put("STRA","999");
		
	}

	/**
	 * Appends zero or more map tuples to output; a null line, an rq-mk-siteid over 40 characters,
	 * a missing or zero rq-mk-adcount, or a parse failure adds nothing.
	 */
	protected void parseStringToMapAndAddtoBag(DataByteArray line,DataBag output ) throws ExecException {
        Map<String, String> resLogRec = new HashMap<String,String>();
        if (line != null) {
    	String line1 = line.toString();
        String splitter = "\001";
		try {
			String[] pvpair = line1.split(splitter);
			boolean keep_going = true;
			JsonNode root = null;
			ObjectMapper mapper = new ObjectMapper();
			for (int i = 0; keep_going && i < pvpair.length ; i++) {
				// Unlike the single-record parser there is no = test, so a piece such as abc
				// becomes {"abc} and its parse failure drops the whole line.
				if (pvpair[i] !=null && pvpair[i].trim().length()> 0) { 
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
						JsonNode keyValueNode = root.get(key);
						String value = null;
						if ((value =keyValueNode.getTextValue())==null) {
							value =keyValueNode.toString();
						}			            
						if ("rq-mk-siteid".equals(key) && 
							(keyValueNode==null || value.length()>max_site_id_len)) {
						    resLogRec.clear();
						    keep_going = false;
						} else {
						       resLogRec.put(key, value); 
						}
				        
					}
			        }
				} 
			}
			// A rejected site id leaves an empty map and skips all derived fields and output.
			if (keep_going) {
			String carrieritem = null;
				// The stored carrier text is parsed again as JSON; carrier=["att","us"] yields
				// carrier_0=att and carrier_1=us, while a scalar that still parses, such as 5, has
				// size 0 and adds nothing.
				if((carrieritem = resLogRec.get("carrier"))!= null) {
					JsonNode carrierItemNode =  mapper.readValue(carrieritem,JsonNode.class);
					if (carrierItemNode !=null) {
				        	String value = null;
						for (int i = 0; i < carrierItemNode.size(); i++) {
							if (carrierItemNode.path(i)!=null) {
								if ((value =carrierItemNode.path(i).getTextValue())==null) {
									value =carrierItemNode.path(i).toString();
								}
								resLogRec.put("carrier_" + i, value); 
							} else  if (i==2) { 
								resLogRec.put("carrier_" + i, "-"); }
							else 
								resLogRec.put("carrier_" + i, null);
						}
					}
				}
			String handsetitem =null;
				// Handset elements are expanded the same way into handset_0, handset_1 and so on.
				if ((handsetitem = resLogRec.get("handset"))!= null) {
					JsonNode handsetItemNode= mapper.readValue(handsetitem,JsonNode.class);
					if (handsetItemNode !=null) {
				        	String value = null; 
						for (int i = 0; i < handsetItemNode.size(); i++) {
							if ((value =handsetItemNode.get(i).getTextValue())==null) {
									value =handsetItemNode.get(i).toString();
							}
							resLogRec.put("handset_" + i, value); 
						}
					}
				}
			
			// adcode joins a type code and a language code, each defaulting to 999. Example:
			// el-BDFL gives 100 and 101, so 100101; xx gives 999999, the same value used per slot
			// when no version is present.
			if(resLogRec.get("rq-mk-version")!=null) {
				String vertype = resLogRec.get("rq-mk-version");
				String[] Values = vertype.split("-");
				String typecode="999";
				String langcode="999";
				String codetype=codetypehash.get(Values[0]);
				if (codetype !=null)
					typecode=codetype;
				if (Values.length>1) {
					String codelang=codelanghash.get(Values[1]);
					if (codelang !=null)
						langcode=codelang;						
				}
		        	resLogRec.put("adcode", typecode+langcode);
			}
			String host =null;
			if((host = resLogRec.get("host"))!=null ) {
				// Hosts shorter than two characters leave nodeinfo unset; ab123 gives ab.
				if ( host.length() > 1) {
					resLogRec.put("nodeinfo",host.substring(0,2));
				}
			}
			String TermFlag=resLogRec.get("terminated");
			// A missing terminated flag becomes empty, and that empty value is what ends up in
			// every slot's nfr.
			TermFlag = (TermFlag==null)?"":TermFlag;
			String getSelectads =null;
			JsonNode getSelAdItem = null;
			int aint = 0;
			// aint is the size of the parsed selectedads value, the number of served ads.
			if((getSelectads = resLogRec.get("selectedads"))  !=null ) { 
				getSelAdItem= mapper.readValue(getSelectads,JsonNode.class);
				aint = getSelAdItem.size();
			} 
			// allowed-ads is only counted; its elements are never read.
			String getAllowedAds = resLogRec.get("allowed-ads");
			int alloweInt = 0; 
			if (getAllowedAds !=null) { 
				JsonNode allowedItem = mapper.readValue(getAllowedAds,JsonNode.class);
				alloweInt = allowedItem.size();
			} 
			String allowed = Integer.toString(alloweInt);
			List<String> adid = new ArrayList<String>();
			List<String> impid = new ArrayList<String>();
			List<String> adversion = new ArrayList<String>();
			List<String> adidbig = new ArrayList<String>();
			List<String> adgrpidbig = new ArrayList<String>();
			List<String> campgnidbig = new ArrayList<String>();
			List<String> advid = new ArrayList<String>();
			List<String> market = new ArrayList<String>();
			int markCpc = 0;
			List<String> adformat = new ArrayList<String>();
			int getAdcount = 0;
			String adcountString = null;
			// A non-numeric rq-mk-adcount throws and drops the line; when absent it stays 0 and no
			// record is emitted.
			if ((adcountString=resLogRec.get("rq-mk-adcount"))!= null) {
				getAdcount = Integer.parseInt(adcountString);
			}
			// Each selectedads entry gives impid and an ad array read by position: 0 and 1 fill
			// adid and adversion, 2 to 7 fill adidbig through adformat and become empty when
			// absent. markCpc counts ads whose position 6 equals CPC in any case.
			for (int i = 0; i < aint; i++) {
				JsonNode adarrayItem = getSelAdItem.path(i).get("ad");
				impid.add(getSelAdItem.path(i).get("impid").getValueAsText());
				adid.add(adarrayItem.get(0).getValueAsText());
				adversion.add(adarrayItem.get(1).getValueAsText());
				if (adarrayItem.get(2) !=null) {
					adidbig.add(adarrayItem.get(2).getValueAsText());
				} else adidbig.add("");
				if (adarrayItem.get(3) !=null) {
					adgrpidbig.add(adarrayItem.get(3).getValueAsText());
				} else adgrpidbig.add("");
				if (adarrayItem.get(4) !=null) {
					campgnidbig.add(adarrayItem.get(4).getValueAsText());
				} else campgnidbig.add("");
				if (adarrayItem.get(5) !=null) {
					advid.add(adarrayItem.get(5).getValueAsText());
				} else advid.add("");
				if (adarrayItem.get(6) !=null) {
					market.add(adarrayItem.get(6).getValueAsText());
                    if("CPC".equalsIgnoreCase(adarrayItem.get(6).getValueAsText())) {
                    	markCpc++;
                    }
				} else market.add("");
				if (adarrayItem.get(7) !=null) {
					adformat.add(adarrayItem.get(7).getValueAsText());
				} else adformat.add("");
			} 
			// Pads each per-slot list with empty strings from the served count up to the requested
			// count, so index i exists for every slot; served ads beyond the requested count get
			// no record.
			for ( int i =aint; i <getAdcount; i++) {
					adid.add("");
					impid.add("");
					adversion.add("");
					adidbig.add("");
					adgrpidbig.add("");
					campgnidbig.add("");
					advid.add("");
					market.add("");
					adformat.add("");
			}
			// With nothing served and terminated = NO, slots below index alloweInt are NLAD and
			// later ones INVD. Any other terminated value is copied into every slot.
			// Example: adcount 3, allowed 1 gives NLAD, INVD, INVD.
			List<String> nfr = new ArrayList<String>();
			if(0 == aint)
			{
			for (int i = 0; i < getAdcount; i++) { 
                adid.add("");
                impid.add("");
                adversion.add("");
				if ("NO".equalsIgnoreCase(TermFlag)) {
					if (i < alloweInt) { 
						nfr.add("NLAD"); 
					} else { 
						nfr.add("INVD");
					}
				} else {
					nfr.add(TermFlag);
				}
			}
			}
			// These per-line totals are repeated on every slot record as mkadreqs and mkadserved.
			String totadcount = Integer.toString(getAdcount);
			String adcount = Integer.toString(aint);
			// Served slots come first as FILL; the rest follow the same NLAD/INVD index rule.
			// Example: adcount 4, served 1, allowed 2 gives FILL, NLAD, INVD, INVD. With ads served,
			// any other terminated value is copied into every slot, as with nothing served.
			if ("NO".equalsIgnoreCase(TermFlag)) {
				for (int i = 0; i < aint; i++) {
					nfr.add("FILL");
				}
				for (int i = aint; i < getAdcount; i++) { 
					if (i < alloweInt) { 
						nfr.add("NLAD"); 
					} else { 
						nfr.add("INVD");
					}
				}
			} else if (aint > 0) {
				for (int i = 0; i < getAdcount; i++) {
					nfr.add(TermFlag);
				}
			}
			String markCpcStr = Integer.toString(markCpc);
			// one output record per requested ad slot
			for (int i = 0; i < getAdcount; i++) {
				// Each record starts from a copy of all parsed and derived fields, so the slot
				// values put next overwrite any input keys with the same names.
				Map<String, String> adLogRec = Maps.newHashMap();
				adLogRec.putAll(resLogRec);
				adLogRec.put("mkadreqs", totadcount);
				adLogRec.put("mkadnum", Integer.toString(i+1));
				adLogRec.put("mkadserved", adcount); 
				adLogRec.put("mkvalidadreq", allowed);
		        	adLogRec.put("nfr", nfr.get(i));
		      		adLogRec.put("adid", adid.get(i));
				adLogRec.put("impid", impid.get(i));
				adLogRec.put("adversion", adversion.get(i));
				adLogRec.put("adidbig", adidbig.get(i));
				adLogRec.put("adgrpidbig", adgrpidbig.get(i));
				adLogRec.put("campgnidbig", campgnidbig.get(i));
				adLogRec.put("advid", advid.get(i));
				adLogRec.put("mkcpcadserved", markCpcStr);
				adLogRec.put("market", market.get(i));
				adLogRec.put("adformat", adformat.get(i)); 		
				// Absent handset_0, carrier_0, carrier_2 and adcode get fixed defaults, so every
				// record carries these keys.
				if (resLogRec.get("handset_0") == null) {
					adLogRec.put("handset_0", "0");
				}
				
				if (resLogRec.get("carrier_0") == null ) {
					adLogRec.put("carrier_0", "0");
				}
				if (resLogRec.get("carrier_2") == null ) {
					adLogRec.put("carrier_2", "0");
				}
				if (resLogRec.get("adcode") == null ) {
					adLogRec.put("adcode", "999999");
				}
				// Page-level counters are set only on slot 1, so summing pgreq or adreq over a
				// line's records counts the page once and the requested slots once. Example:
				// adcount 3 gives adreq 3, 0, 0.
				if ("1".equals(adLogRec.get("mkadnum"))) {
					adLogRec.put("pgreq", "1");
				} else { 
					adLogRec.put("pgreq", "0");
				}
				if ("1".equals(adLogRec.get("mkadnum"))) {
					adLogRec.put("adreq", adLogRec.get("mkadreqs"));
				} else { 
					adLogRec.put("adreq", "0");
				}
				// mkvldpgreq and mkvldadreq count slot 1 only when it is FILL or NLAD; with
				// allowed 2 and slot 1 NLAD, mkvldadreq is 2 there and 0 on later slots.
				if ("1".equals(adLogRec.get("mkadnum"))
					&& (("FILL".equals(adLogRec.get("nfr"))) || ("NLAD".equals(adLogRec.get("nfr"))))
				) {
					adLogRec.put("mkvldpgreq", adLogRec.get("mkadnum"));
				} else { 
					adLogRec.put("mkvldpgreq", "0");
				}
				if ("1".equals(adLogRec.get("mkadnum")) 
					&& (("FILL".equals(adLogRec.get("nfr"))) || ("NLAD".equals(adLogRec.get("nfr"))))
				) {
					adLogRec.put("mkvldadreq", adLogRec.get("mkvalidadreq"));
				} else { 
					adLogRec.put("mkvldadreq", "0");
				}
				// pgimp marks a page whose slot 1 is filled, while adimp marks each filled slot;
				// with terminated NO and 2 of 3 slots served they sum to 1 and 2.
				if ("1".equals(adLogRec.get("mkadnum")) 
					&& ("FILL".equals(adLogRec.get("nfr")))
				) {
					adLogRec.put("pgimp", adLogRec.get("mkadnum"));
				} else { 
					adLogRec.put("pgimp", "0");
				}
				if ("FILL".equals(adLogRec.get("nfr"))) {
					adLogRec.put("adimp", "1");
				} else { 
					adLogRec.put("adimp", "0");
				}
				output.add(tupleFactory_.newTuple(adLogRec));
			} 
			}
			} catch (Exception t) {
		        resLogRec.clear();
				LOG.error("Could not json-decode string: " + line1, t);
			}
        }
	}

	@Override
	public DataBag exec(Tuple input) throws IOException {
        DataBag output = mBagFactory.newDefaultBag();
        if (input != null) {
        Object obj = input.get(0);
		// A null field yields an empty bag; any other non-byte-array type is reported as Pig error
		// 2114.
		if (obj != null && !(obj instanceof DataByteArray)) {
			int errCode = 2114;
	        String msg = "Expected input to be DataByteArray, but got " + obj.getClass().getName();
			throw new ExecException(msg, errCode, PigException.BUG);
		}
	    
		DataByteArray line = (DataByteArray) obj;
		// The bag is filled in place, one tuple per requested slot.
		parseStringToMapAndAddtoBag(line , output);
        }
        return output;
    }

	/**
	 * Runs each line of the file in args[0] through the expander into a fresh bag that is then
	 * discarded; errors are printed.
	 */
	public static void main (String[] args) {
		  SingleToMultiLogLineUDF udf = new SingleToMultiLogLineUDF();
		  FileReader fr = null;
	      BufferedReader br = null;
		  try {
		  fr = new FileReader(new File(args[0]));
		  br =  new BufferedReader(fr);
		  String line = null;
			try {
			       while ((line = br.readLine()) !=null) {
			         DataBag resultBag= mBagFactory.newDefaultBag();
				 udf.parseStringToMapAndAddtoBag(new DataByteArray(line), resultBag);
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
