/*
 * Feeds log lines as DataByteArray tuples to the line-parsing UDFs and unpacks each returned bag
 * into one map per tuple. GetJSON maps a JSON object's top-level fields to strings,
 * CASDebugSingleToMulti expands a line into one map per partner entry in rq-tpan, and
 * SingleToMultiLogLineUDF expands a request into one map per requested ad slot. Unparseable lines
 * give an empty bag, a chararray field raises an ExecException, and other non-byte fields give an
 * empty bag.
 */
package org.cydanor.libs.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.pig.EvalFunc;
import org.apache.pig.backend.executionengine.ExecException;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.DataByteArray;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Test;

public class LineParsersTest {

	private static Tuple line(String text) {
		return TupleFactory.getInstance().newTuple(new DataByteArray(text));
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, String>> maps(DataBag bag) throws ExecException {
		List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
		for (Iterator<Tuple> it = bag.iterator(); it.hasNext();) {
			maps.add((Map<String, String>) it.next().get(0));
		}
		return maps;
	}

	@Test
	public void getJSONMapsTopLevelFields() throws Exception {
		List<Map<String, String>> got = maps(new GetJSON().exec(line("{\"cc\":\"IN\",\"n\":5,\"o\":{\"a\":1}}")));
		assertEquals(1, got.size());
		assertEquals("IN", got.get(0).get("cc"));
		assertEquals("5", got.get(0).get("n"));
		// Numbers come back as their decimal text and nested objects as compact JSON text.
		assertEquals("{\"a\":1}", got.get(0).get("o"));
		// Broken JSON yields an empty bag, not an exception.
		assertEquals(0, new GetJSON().exec(line("{not json")).size());
	}

	@Test
	public void casDebugGivesOneTuplePerPartner() throws Exception {
		// Fields are split on the \001 character; rq-tpan holds a JSON array with one object per
		// partner.
		List<Map<String, String>> got = maps(new CASDebugSingleToMulti().exec(line("site=\"s1\"\001rq-tpan="
				+ "[{\"adv\":\"A\",\"3psiteid\":\"p1\",\"resp\":\"AD\",\"latency\":12},{\"adv\":\"B\",\"resp\":\"NOAD\"}]")));
		assertEquals(2, got.size());
		// Line-level fields such as site are copied into every partner's map with their quotes
		// removed, and adv is renamed advid.
		assertEquals("s1", got.get(0).get("site"));
		assertEquals("A", got.get(0).get("advid"));
		assertEquals("p1", got.get(0).get("3psiteid"));
		assertEquals("12", got.get(0).get("latency"));
		// A resp of AD counts one ad impression; the NOAD partner below has adimp 0 but still
		// adreq 1, and its missing 3psiteid becomes "".
		assertEquals("1", got.get(0).get("adimp"));
		assertEquals("B", got.get(1).get("advid"));
		assertEquals("", got.get(1).get("3psiteid"));
		assertEquals("0", got.get(1).get("adimp"));
		assertEquals("1", got.get(1).get("adreq"));
		// An empty partner array gives no maps at all.
		assertEquals(0, new CASDebugSingleToMulti().exec(line("site=s1\001rq-tpan=[]")).size());
	}

	/** Three slots asked for, one served, one allowed: FILL, INVD, INVD. */
	@Test
	public void singleToMultiAppliesTheSlotRules() throws Exception {
		// rq-mk-adcount=3 yields three maps numbered 1 to 3 in mkadnum; only slot 1, which holds
		// the served ad, is FILL and carries the ad's id and slot.
		List<Map<String, String>> got = maps(new SingleToMultiLogLineUDF().exec(line("rq-mk-adcount=3\001terminated=\"NO\""
				+ "\001allowed-ads=[1]\001rq-mk-version=\"el-BDFL\"\001host=\"ab12\"\001selectedads=[{\"impid\":\"i1\",\"slot\":\"s9\","
				+ "\"ad\":[\"ad1\",\"v1\",\"big\",\"grp\",\"cmp\",\"adv\",\"CPC\",\"fmt\"]}]")));
		assertEquals(3, got.size());
		String[] nfr = {"FILL", "INVD", "INVD"};
		for (int i = 0; i < 3; i++) {
			Map<String, String> slot = got.get(i);
			assertEquals(nfr[i], slot.get("nfr"));
			assertEquals(String.valueOf(i + 1), slot.get("mkadnum"));
			// Request and impression counters sit on the first slot only, so summing over slots
			// counts the request once; adreq there is the full count, 3.
			assertEquals(i == 0 ? "3" : "0", slot.get("adreq"));
			for (String counter : new String[] {"pgreq", "mkvldpgreq", "mkvldadreq", "pgimp", "adimp"}) {
				assertEquals(counter, i == 0 ? "1" : "0", slot.get(counter));
			}
			// These request-wide values repeat in every slot; nodeinfo "ab" comes from host
			// "ab12".
			assertEquals("1", slot.get("mkcpcadserved"));
			assertEquals("100101", slot.get("adcode"));
			assertEquals("ab", slot.get("nodeinfo"));
		}
		assertEquals("ad1", got.get(0).get("adid"));
		assertEquals("s9", got.get(0).get("slot"));
		// Slots without a served ad get empty strings for ad fields.
		assertEquals("", got.get(1).get("slot"));
		// A non-numeric adcount gives an empty bag.
		assertEquals(0, new SingleToMultiLogLineUDF().exec(line("rq-mk-adcount=x y")).size());
		// Served ads with a terminated value other than NO: that value in every slot.
		got = maps(new SingleToMultiLogLineUDF().exec(line("rq-mk-adcount=2\001selectedads=[{\"impid\":\"i1\",\"ad\":[\"ad1\",\"v1\"]}]")));
		assertEquals(2, got.size());
		// Here terminated is absent, so the value copied into the second slot is empty.
		assertEquals("", got.get(1).get("nfr"));
	}

	@Test
	public void parsersRefuseAnythingButBytes() throws Exception {
		// Each parser is held to the same rule on the type of field 0.
		for (EvalFunc<?> udf : new EvalFunc<?>[] {new GetJSON(), new CASDebugSingleToMulti(), new SingleToMultiLogLineUDF()}) {
			try {
				udf.exec(TupleFactory.getInstance().newTuple("text"));
				fail(udf.getClass().getName());
			} catch (ExecException e) {
				// A chararray instead of bytes must fail with error code 2114.
				assertEquals(2114, e.getErrorCode());
			}
			// An integer field is neither, and yields an empty bag instead of an error.
			assertEquals(0, ((DataBag) udf.exec(TupleFactory.getInstance().newTuple(1))).size());
		}
	}
}
