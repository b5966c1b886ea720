package org.cydanor.libs.parser;

import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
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

public class SingleToMultiLogLineUDF extends EvalFunc<DataBag> {

	private static final Logger LOG = LoggerFactory.getLogger(SingleToMultiLogLineUDF.class);

	private static final TupleFactory tupleFactory_ = TupleFactory.getInstance();
	private static final BagFactory mBagFactory = BagFactory.getInstance();
	private static int max_site_id_len = 40;
	private static HashMap<String, String> codetypehash = null; 
	private static HashMap<String, String> codelanghash = null;

	static {
		codetypehash = new HashMap<String, String>();
		codetypehash.put("el","100");
		codetypehash.put("pr","101");
		codetypehash.put("sp","200");	
		codelanghash = new HashMap<String, String>();
		codelanghash.put("QEQE","100");
		codelanghash.put("BDFL","101");
		codelanghash.put("OC06","102");
		codelanghash.put("MVBS","103");
		codelanghash.put("COPE","104");
		codelanghash.put("MATZ","105");
		codelanghash.put("SPEC","500");
		codelanghash.put("STRA","999");	
	}

	protected void parseStringToMapAndAddtoBag(DataByteArray data, DataBag output) throws ExecException {

		final Map<String, String> jsonMap = new HashMap<String, String>();

		if(data != null) {
		    final String jsonLine = data.toString();
		    try {
			final String[] parts = jsonLine.split("\u0001");
			boolean keep_going=true;
			final ObjectMapper mapper = new ObjectMapper(); 
			JsonNode jsonnode = null;
			for(int i=0;keep_going && i < parts.length;++i)
			{
				if (parts[i] == null || parts[i].trim().length() <= 0)
					continue;
				String convjson=parts[i].replaceFirst("=","\":"); 
			    jsonnode = mapper.readValue("{\"" + convjson+"}",JsonNode.class); 
			    if (convjson != null)
			    {
					final Iterator<String> keys = jsonnode.getFieldNames();
					if(keys.hasNext()) {
			    		final String key = keys.next();    
				    	final JsonNode value = jsonnode.get(key);
				    	String svalue = null;
						if((svalue = value.getTextValue())==null)
				   			svalue = value.toString();
				   		if("rq-mk-siteid".equals(key) && (value == null || svalue.length() > max_site_id_len) )
				   		{
							jsonMap.clear();
			                keep_going=false;
				   		}
						else
						{ 
							jsonMap.put(key, svalue); 
						}
					}
				} 
			}
			if (keep_going)
			{
				jsonnode = null; 
				String carrierjson = null; 
				if ((carrierjson = jsonMap.get("carrier")) != null)
				{	
					jsonnode = mapper.readValue(carrierjson, JsonNode.class); 
					if (jsonnode != null)
					{	
						for (int i = 0; i < jsonnode.size() ; i++)
						{
							if (jsonnode.path(i) != null)
							{	
								String svalue;
								svalue = jsonnode.path(i).getTextValue();
								if(svalue == null)
									svalue = jsonnode.path(i).toString();
								jsonMap.put("carrier_"+i,svalue);
							}
							else
							{
								if ( i == 2 )
									jsonMap.put("carrier_"+i,"-");
								else
									jsonMap.put("carrier_"+i,null);
							}
						}
					}
				}
				carrierjson = null; 
				if ((carrierjson = jsonMap.get("handset")) != null)
				{	
					jsonnode = mapper.readValue(carrierjson, JsonNode.class); 
					if (jsonnode != null)
					{	
						for (int i = 0; i < jsonnode.size() ; i++)
						{
							String svalue;
							svalue = jsonnode.get(i).getTextValue();
							if(svalue == null)
				   				svalue = jsonnode.get(i).toString();
							jsonMap.put("handset_"+i,svalue);
						}
					}
				}
				if (jsonMap.get("rq-mk-version") != null)
				{
					String jsonvalarr[] = jsonMap.get("rq-mk-version").split("-");
					String langcode = "999";
					String typecode =  codetypehash.get(jsonvalarr[0]);
					if (typecode == null) typecode = "999";
					if (jsonvalarr.length > 1)
					{
						langcode = codelanghash.get(jsonvalarr[1]);
						if (langcode == null)
							langcode = "999";
					}

					jsonMap.put("adcode",typecode+langcode);
				}
				String host = null; 
				if ( (host = jsonMap.get("host")) != null && host.length() > 1)
				{
					jsonMap.put("nodeinfo",host.substring(0, 2));
				}	
				String terminated = jsonMap.get("terminated"); 
				if(terminated == null)
					terminated = "";
				String selectedads = jsonMap.get("selectedads");
				JsonNode selectedadsjson = null;
				int sdsize = 0;
				if (selectedads != null)
				{
					selectedadsjson = mapper.readValue(selectedads, JsonNode.class); 
					sdsize = selectedadsjson.size();
				}
				String allowedads = jsonMap.get("allowed-ads");
				int validadsize = 0;
				if( allowedads != null )
				{ 
					validadsize = (mapper.readValue(allowedads, JsonNode.class)).size();
				}
				String validadreq = Integer.toString(validadsize);
				ArrayList<String> adidlist = new ArrayList<String>();
				ArrayList<String> impidlist = new ArrayList<String>();
				ArrayList<String> adverlist = new ArrayList<String>();
				ArrayList<String> adidbiglist = new ArrayList<String>();
				ArrayList<String> adgrpbiglist = new ArrayList<String>();
				ArrayList<String> campgnbiglist = new ArrayList<String>();
				ArrayList<String> advidlist = new ArrayList<String>();
				ArrayList<String> marketlist = new ArrayList<String>();
				ArrayList<String> slotlist = new ArrayList<String>();
				int cpcadcount = 0;
				ArrayList<String> adfmtlist = new ArrayList<String>();
				int adcnt = 0;
				String adcnts = null;
				if ((adcnts = jsonMap.get("rq-mk-adcount")) != null)
				{
					adcnt = Integer.parseInt(adcnts);
				}
				for (int i = 0; i < sdsize ; i++)
				{
					final JsonNode adsnode = selectedadsjson.path(i).get("ad");
					impidlist.add(selectedadsjson.path(i).get("impid").getValueAsText()); 
					if (selectedadsjson.path(i).get("slot") != null)
					{
						slotlist.add(selectedadsjson.path(i).get("slot").getValueAsText());
					}
					else
					{
						slotlist.add("");
					}
					adidlist.add(adsnode.get(0).getValueAsText());
					adverlist.add(adsnode.get(1).getValueAsText());
					if (adsnode.get(2) != null)
						adidbiglist.add(adsnode.get(2).getValueAsText());
					else
						adidbiglist.add("");

					if (adsnode.get(3) != null)
						adgrpbiglist.add(adsnode.get(3).getValueAsText());
					else
						adgrpbiglist.add("");

					if (adsnode.get(4) != null)
						campgnbiglist.add(adsnode.get(4).getValueAsText());
					else
						campgnbiglist.add("");

					if (adsnode.get(5) != null)
						advidlist.add(adsnode.get(5).getValueAsText());
					else
						advidlist.add("");

					if (adsnode.get(6) != null)
					{
						marketlist.add(adsnode.get(6).getValueAsText());
						if ("CPC".equalsIgnoreCase(adsnode.get(6).getValueAsText()))
							cpcadcount++;
					}
					else
					{
						marketlist.add("");
					}
					if (adsnode.get(7) != null)
						adfmtlist.add(adsnode.get(7).getValueAsText());
					else
						adfmtlist.add("");

				}
				for (int i = sdsize; i < adcnt; i++)
				{
					adidlist.add("");
					impidlist.add("");
					slotlist.add("");
					adverlist.add("");
					adidbiglist.add("");
					adgrpbiglist.add("");
					campgnbiglist.add("");
					advidlist.add("");
					marketlist.add("");
					adfmtlist.add("");
				}
				ArrayList<String> nfrlist = new ArrayList<String>();
				if (sdsize == 0)
				{
					for (int i = 0; i < adcnt; i++)
					{
						adidlist.add("");
						impidlist.add("");
						slotlist.add("");
						adverlist.add("");
						if ("NO".equalsIgnoreCase(terminated))	
						{
							if (i < validadsize)
								nfrlist.add("NLAD");
							else
								nfrlist.add("INVD");
						}	
						else
							nfrlist.add(terminated);
					}
				}
				String adcount = Integer.toString(adcnt);
				String servedadcount = Integer.toString(sdsize);
				if ("NO".equalsIgnoreCase(terminated))	
				{
					for (int i = 0; i < sdsize; i++)
					{
						nfrlist.add("FILL");
					}
					for (int i = sdsize; i < adcnt; i++)
					{
						if (i < validadsize)
							nfrlist.add("NLAD");
						else
							nfrlist.add("INVD");
					}	
				}
				else if (sdsize > 0)
				{
					for (int i = 0; i < adcnt; i++)
						nfrlist.add(terminated);
				}
				String cpcadcnt = Integer.toString(cpcadcount);
				for (int i = 0; i < adcnt; i++)
				{
					final Map<String, String> data_a = Maps.newHashMap();
					data_a.putAll(jsonMap); 
					data_a.put("mkadreqs",adcount);
					data_a.put("mkadnum", Integer.toString(i+1)); 
					data_a.put("mkadserved",	servedadcount); 
					data_a.put("mkvalidadreq", validadreq); 
					data_a.put("nfr", 	nfrlist.get(i)); 
					data_a.put("adid", 	adidlist.get(i)); 
					data_a.put("impid", 	impidlist.get(i)); 
					data_a.put("slot", 	slotlist.get(i)); 
					data_a.put("adversion", 	adverlist.get(i)); 
					data_a.put("adidbig", 	adidbiglist.get(i)); 
					data_a.put("adgrpidbig", 	adgrpbiglist.get(i)); 
					data_a.put("campgnidbig", 	campgnbiglist.get(i)); 
					data_a.put("advid", 	advidlist.get(i)); 
					data_a.put("mkcpcadserved", 	cpcadcnt); 
					data_a.put("market", 	marketlist.get(i)); 
					data_a.put("adformat", 	adfmtlist.get(i)); 
					if (jsonMap.get("handset_0") == null)
						data_a.put("handset_0", "0");
					if (jsonMap.get("carrier_0") == null)
						data_a.put("carrier_0", "0");
					if (jsonMap.get("carrier_2") == null)
						data_a.put("carrier_2", "0");
					if (jsonMap.get("adcode") == null)
						data_a.put("adcode", "999999");
					if ("1".equals(data_a.get("mkadnum"))) 	
						data_a.put("pgreq", "1");
					else
						data_a.put("pgreq", "0");
					if ("1".equals(data_a.get("mkadnum"))) 	
						data_a.put("adreq", data_a.get("mkadreqs"));	
					else
						data_a.put("adreq", "0");
					if ("1".equals(data_a.get("mkadnum")) && ("FILL".equals(data_a.get("nfr")) || "NLAD".equals(data_a.get("nfr"))))						data_a.put("mkvldpgreq", data_a.get("mkadnum"));
					else
						data_a.put("mkvldpgreq", "0");
					if ("1".equals(data_a.get("mkadnum")) && ("FILL".equals(data_a.get("nfr")) || "NLAD".equals(data_a.get("nfr"))))											data_a.put("mkvldadreq", data_a.get("mkvalidadreq"));
					else
						data_a.put("mkvldadreq", "0");
					if ("1".equals(data_a.get("mkadnum")) && "FILL".equals(data_a.get("nfr")) )					
						data_a.put("pgimp", data_a.get("mkadnum"));
					else
						data_a.put("pgimp", "0");
					if ("FILL".equals(data_a.get("nfr")))	
						data_a.put("adimp", "1");
					else
						data_a.put("adimp", "0");
					Tuple tuple  = tupleFactory_.newTuple(data_a);
					output.add(tuple);
			    }       
					
			}
		    } catch (Exception e) {
				jsonMap.clear();
			    	LOG.error("Could not json-decode string: " + jsonLine, e);
		    }
		}
	}
	
	  
	@Override
	public DataBag exec(Tuple input) throws IOException {
		final DataBag output = mBagFactory.newDefaultBag();
		if (input != null) {
			final Object obj = input.get(0);
			if (obj == null || obj instanceof DataByteArray) {
				parseStringToMapAndAddtoBag((DataByteArray) obj, output);
			} else {
				String msg = "Expected input to be DataByteArray, but got "
					+ obj.getClass().getName();
				throw new ExecException(msg, 2114, PigException.BUG);
			}
		}
		return output;
	}

	public static void main(String[	] args)
	{
		FileReader fr = null;
		BufferedReader br = null;
		SingleToMultiLogLineUDF singleToMultiLogLineUDF = new SingleToMultiLogLineUDF();
		try {
			fr = new FileReader(new File(args[0]));
			br = new BufferedReader(fr);
			String line = null;

			while((line=br.readLine())!= null) {
				DataBag resultBag = mBagFactory.newDefaultBag(); 
				DataByteArray dbyte = new DataByteArray(line); 
				singleToMultiLogLineUDF.parseStringToMapAndAddtoBag(dbyte,resultBag);
			}

		} catch(Exception e) 
		{
				e.printStackTrace();
		} finally {
			try {
				if(fr != null)
					fr.close();
				if(br != null)
					br.close();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	

}
