/*
 * Feeds \001-separated log lines as DataByteArray tuples to SingleLineJSONUDF, ClicksJSONUDF and
 * SingleToMultiLogLineUDF and unpacks each returned bag into one map per tuple. Values are parsed
 * as JSON, so unquoted text makes the whole line give an empty bag, as does the 41-character
 * rq-mk-siteid in LONG_SITE. The input-type rules match the other parsers: chararray raises an
 * ExecException, other types give an empty bag.
 */
package org.cydanor.libs.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

	/**
	 * Forty digits plus x: 41 characters.
	 */
	private static final String LONG_SITE = "\001rq-mk-siteid=\"0123456789012345678901234567890123456789x\"";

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
	public void singleLineJSONMapsEachField() throws Exception {
		SingleLineJSONUDF udf = new SingleLineJSONUDF();
		// A field with no equals sign is skipped, and only the first = splits key from value, so
		// tag keeps "x=1"; four entries remain.
		List<Map<String, String>> got = maps(udf.exec(line("cc=\"IN\"\001n=5\001arr=[1,\"a\"]\001no-equals\001tag=\"x=1\"")));
		assertEquals(1, got.size());
		assertEquals("IN", got.get(0).get("cc"));
		assertEquals("5", got.get(0).get("n"));
		assertEquals("[1,\"a\"]", got.get(0).get("arr"));
		assertEquals("x=1", got.get(0).get("tag"));
		assertEquals(4, got.get(0).size());
		// Unquoted IN is not valid JSON, so the whole line yields no map.
		assertEquals(0, udf.exec(line("cc=IN")).size());
		assertEquals(0, udf.exec(line("cc=\"IN\"" + LONG_SITE)).size());
	}

	@Test
	public void clicksJSONFlattensParamsHandsetAndCarrier() throws Exception {
		ClicksJSONUDF udf = new ClicksJSONUDF();
		// Object fields are flattened as name_key and array elements as name_index.
		List<Map<String, String>> got = maps(udf.exec(line("rq-params={\"u\":\"x\"}\001handset=[7,\"h\",null]\001carrier=[1,2,null]")));
		assertEquals(1, got.size());
		assertEquals("x", got.get(0).get("rq-params_u"));
		assertEquals("7", got.get(0).get("handset_0"));
		assertEquals("h", got.get(0).get("handset_1"));
		// A null handset element reads as null, while a null carrier element becomes "-".
		assertNull(got.get(0).get("handset_2"));
		assertEquals("1", got.get(0).get("carrier_0"));
		assertEquals("-", got.get(0).get("carrier_2"));
		// Broken JSON in rq-params yields an empty bag.
		assertEquals(0, udf.exec(line("rq-params={oops")).size());
	}

	/** Three slots asked for, one served, one allowed: FILL, INVD, INVD. */
	@Test
	public void singleToMultiAppliesTheSlotRules() throws Exception {
		SingleToMultiLogLineUDF udf = new SingleToMultiLogLineUDF();
		// Same request as the slot test of the other parser set, plus carrier=[5], which is
		// flattened into every slot.
		List<Map<String, String>> got = maps(udf.exec(line("rq-mk-adcount=3\001terminated=\"NO\"\001allowed-ads=[1]"
				+ "\001rq-mk-version=\"el-BDFL\"\001host=\"ab12\"\001carrier=[5]\001selectedads=[{\"impid\":\"i1\","
				+ "\"ad\":[\"ad1\",\"v1\",\"big\",\"grp\",\"cmp\",\"adv\",\"CPC\",\"fmt\"]}]")));
		assertEquals(3, got.size());
		String[] nfr = {"FILL", "INVD", "INVD"};
		for (int i = 0; i < 3; i++) {
			Map<String, String> slot = got.get(i);
			assertEquals(nfr[i], slot.get("nfr"));
			assertEquals(String.valueOf(i + 1), slot.get("mkadnum"));
			assertEquals(i == 0 ? "3" : "0", slot.get("adreq"));
			for (String counter : new String[] {"pgreq", "mkvldpgreq", "mkvldadreq", "pgimp", "adimp"}) {
				assertEquals(counter, i == 0 ? "1" : "0", slot.get(counter));
			}
			assertEquals("1", slot.get("mkcpcadserved"));
			assertEquals("100101", slot.get("adcode"));
			assertEquals("ab", slot.get("nodeinfo"));
			assertEquals("5", slot.get("carrier_0"));
			// carrier has one element, yet carrier_2 reads "0" in each slot, unlike
			// ClicksJSONUDF's "-".
			assertEquals("0", slot.get("carrier_2"));
		}
		assertEquals("ad1", got.get(0).get("adid"));
		assertEquals("i1", got.get(0).get("impid"));
		// Slot 1 carries the served ad's id, its impid, and the seventh ad element, CPC, as
		// market.
		assertEquals("CPC", got.get(0).get("market"));
		// Unfilled slots have an empty adid.
		assertEquals("", got.get(1).get("adid"));
		assertEquals(0, udf.exec(line("rq-mk-adcount=x y")).size());
		// Served ads with a terminated value other than NO: that value in every slot.
		got = maps(udf.exec(line("rq-mk-adcount=2\001selectedads=[{\"impid\":\"i1\",\"ad\":[\"ad1\",\"v1\"]}]")));
		assertEquals(2, got.size());
		assertEquals("", got.get(1).get("nfr"));
		// The over-long site id rejects the line here too.
		assertEquals(0, udf.exec(line("rq-mk-adcount=2" + LONG_SITE)).size());
	}

	@Test
	public void parsersRefuseAnythingButBytes() throws Exception {
		for (EvalFunc<?> udf : new EvalFunc<?>[] {new SingleLineJSONUDF(), new ClicksJSONUDF(), new SingleToMultiLogLineUDF()}) {
			try {
				udf.exec(TupleFactory.getInstance().newTuple("text"));
				fail(udf.getClass().getName());
			} catch (ExecException e) {
				// A chararray instead of bytes must fail with error code 2114.
				assertEquals(2114, e.getErrorCode());
			}
			// An integer field yields an empty bag rather than an error.
			assertEquals(0, ((DataBag) udf.exec(TupleFactory.getInstance().newTuple(1))).size());
		}
	}
}
