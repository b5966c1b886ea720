/*
 * Checks GetNotNullKey, which returns field 0 unless it is null or empty, falls back to field 1,
 * and gives "" when neither is usable or the tuple has one field. Also checks
 * ExtractAdResponseofCASChannel, which returns the bag inside a one-field tuple and an empty bag
 * for anything else.
 */
package org.cydanor.libs.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Test;

public class MiscUDFTest {

	private static Tuple tuple(Object... fields) {
		return TupleFactory.getInstance().newTuple(Arrays.asList(fields));
	}

	@Test
	public void getNotNullKeyPrefersTheFirstNonEmptyKey() throws Exception {
		GetNotNullKey udf = new GetNotNullKey();
		assertEquals("a", udf.exec(tuple("a", "b")));
		assertEquals("b", udf.exec(tuple(null, "b")));
		assertEquals("b", udf.exec(tuple("", "b")));
		assertEquals("a", udf.exec(tuple("a", null)));
		assertEquals("", udf.exec(tuple(null, null)));
		// A one-field tuple gives "" even though field 0 is set, so two fields are required.
		assertEquals("", udf.exec(tuple("a")));
	}

	@Test
	public void extractAdResponseHandsOnTheInnerBag() throws Exception {
		DataBag bag = BagFactory.getInstance().newDefaultBag();
		bag.add(tuple("AD"));
		ExtractAdResponseofCASChannel udf = new ExtractAdResponseofCASChannel();
		// assertSame: the inner bag object itself is returned, not a copy.
		assertSame(bag, udf.exec(tuple(tuple(bag))));
		assertEquals(0, udf.exec(tuple(tuple("AD"))).size());
		assertEquals(0, udf.exec(tuple("not a tuple")).size());
	}
}
