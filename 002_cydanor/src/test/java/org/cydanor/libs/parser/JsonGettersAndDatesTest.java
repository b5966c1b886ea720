/*
 * Calls the JSON getter UDFs with a JSON string, a key or index and a default, and the date UDFs
 * with one value, under UTC. Getters return the default when the index or key is missing or the
 * input is null; date UDFs return null when the input does not parse. Also checks
 * InMobiStrUtil.getVal, a regex replace that passes null through.
 */
package org.cydanor.libs.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.TimeZone;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.TupleFactory;
import org.cydanor.generic.InMobiStrUtil;
import org.junit.BeforeClass;
import org.junit.Test;

public class JsonGettersAndDatesTest {

	private static final String ARRAY = "[\"a\",\"b\",\"c\"]";

	@BeforeClass
	public static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private static Object call(EvalFunc<?> udf, Object... fields) throws Exception {
		return udf.exec(TupleFactory.getInstance().newTuple(Arrays.asList(fields)));
	}

	@Test
	public void jsonGettersFindTheValueOrGiveTheDefault() throws Exception {
		// Indexes are strings and zero-based: "1" gives b, and "3" is past the end of the
		// three-element array.
		assertEquals("b", call(new UDFJSONArrayGet(), ARRAY, "1", "d"));
		assertEquals("d", call(new UDFJSONArrayGet(), ARRAY, "3", "d"));
		// Counting from the end, "1" gives the last element, c.
		assertEquals("c", call(new UDFJSONArrayGetFromEnd(), ARRAY, "1", "d"));
		assertEquals("d", call(new UDFJSONArrayGetFromEnd(), null, "1", "d"));
		assertEquals("b", call(new UDFJSONArrayGetLast(), ARRAY, "2", "d"));
		assertEquals("d", call(new UDFJSONArrayGetLast(), ARRAY, "3", "d"));
		// Each cookie is a JSON array of name then value; the matching one's value, 42, is
		// returned.
		assertEquals("42", call(new UDFJSONGetCookie(), "[[\"uid\",\"7\"],[\"sid\",\"42\",1]]", "sid", "d"));
		assertEquals("d", call(new UDFJSONGetCookie(), "[[\"uid\",\"7\"]]", "uid", "d"));
		assertEquals("5", call(new UDFJSONMapGet(), "{\"k\":5}", "k", "d"));
		assertEquals("d", call(new UDFJSONMapGet(), "{\"k\":5}", "x", "d"));
		// The replacement reorders the groups: year-month-day becomes day/month/year.
		assertEquals("07/01/2026", InMobiStrUtil.getVal("2026-01-07 10:05", "(\\d+)-(\\d+)-(\\d+).*", "$3/$2/$1"));
		assertNull(InMobiStrUtil.getVal(null, "a", "b"));
	}

	@Test
	public void datesTruncateOrGiveNull() throws Exception {
		assertEquals("2010-07-21 00:00:00", call(new DateTruncDay(), "2010-07-21 10:05:00"));
		assertNull(call(new DateTruncDay(), "2010-07"));
		assertEquals("2010-07-21 10:00:00", call(new DateTruncHour(), "2010-07-21 10:05:00"));
		assertNull(call(new DateTruncHour(), (Object) null));
		// 90500 ms is cut to the whole minute, 60000 ms; the seconds variant gives that same
		// minute as 60.
		assertEquals("60000", call(new DateToMinEpoch(), 90500L));
		assertNull(call(new DateToMinEpoch(), "soon"));
		assertEquals("60", call(new DateToSecEpoch(), 90500L));
		assertNull(call(new DateToSecEpoch(), "soon"));
		// The string is read as milliseconds and formatted: 90500 becomes 00:01:00, while a
		// decimal string does not parse.
		assertEquals("1970-01-01 00:01:00", call(new DateTruncMinEpoch(), "90500"));
		assertNull(call(new DateTruncMinEpoch(), "90.5"));
	}
}
