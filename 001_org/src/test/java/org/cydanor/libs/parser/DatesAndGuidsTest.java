/*
 * Exercises the date-truncation UDFs and the UDFs that read a timestamp out of a GUID, each called
 * with a tuple built from the given fields. Malformed dates, strings that are not GUIDs and random
 * (version 4) GUIDs all give null rather than an exception. The default time zone is set to UTC so
 * formatted results are fixed.
 */
package org.cydanor.libs.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.TimeZone;
import java.util.UUID;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.TupleFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class DatesAndGuidsTest {

	/** 2026-01-01 00:00:00.5 UTC in 100 ns steps since 1582-10-15, the UUID epoch. */
	private static final long UUID_TIME = 122192928000000000L + 17672256000000000L + 5000000L;
	/** A time-based (version 1) GUID that carries UUID_TIME. */
	private static final UUID GUID = new UUID((UUID_TIME & 0xFFFFFFFFL) << 32 | ((UUID_TIME >>> 32) & 0xFFFF) << 16
			| 0x1000 | (UUID_TIME >>> 48), 0x8000000000000001L);
	/**
	 * The third group starts with 4, a random version, so it carries no time and every GUID reader
	 * must return null for it.
	 */
	private static final String RANDOM_GUID = "3f2504e0-4f89-41d3-9a0c-0305e82c3301";

	@BeforeClass
	public static void utc() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
	}

	private static Object call(EvalFunc<?> udf, Object... fields) throws Exception {
		// The varargs become the tuple's fields in order.
		return udf.exec(TupleFactory.getInstance().newTuple(java.util.Arrays.asList(fields)));
	}

	@Test
	public void truncatesDatesAndReadsChannelDates() throws Exception {
		// Month truncation keeps year and month, sets the day to 01 at midnight; a bare year does
		// not parse and gives null.
		assertEquals("2026-08-01 00:00:00", call(new DateTruncMonth(), "2026-08-15 10:05:00"));
		assertNull(call(new DateTruncMonth(), "2026"));
		// Week truncation goes back to the Monday: a Thursday moves three days back, and a Sunday
		// moves six days back, here into the previous year.
		assertEquals("2026-01-05 00:00:00", call(new DateTruncWeek(), "2026-01-08 10:05:00"));
		assertEquals("2025-12-29 00:00:00", call(new DateTruncWeek(), "2026-01-04 23:59:59"));
		assertNull(call(new DateTruncWeek(), "08/01/2026"));
		// August lies in the third quarter, which starts in July.
		assertEquals("2026-07-01 00:00:00", call(new DateTruncQuarter(), "2026-08-15 10:05:00"));
		assertNull(call(new DateTruncQuarter(), "not a date"));
		// Channel dates use dashes in the time part plus a trailing fraction: "00-00-01-5" gives
		// 1000 ms plus 5 = 1005 ms since the epoch; a colon-separated time gives null.
		assertEquals("1005", call(new GetMilliSecFromCASChannelDate(), "1970-01-01 00-00-01-5"));
		assertNull(call(new GetMilliSecFromCASChannelDate(), "1970-01-01 00:00:01"));
	}

	@Test
	public void readsTimesFromGuids() throws Exception {
		// With one argument the raw UUID timestamp (100 ns steps) comes back as a string; with a
		// pattern it is formatted as a date and keeps the half second.
		assertEquals(String.valueOf(UUID_TIME), call(new GetTimeFromImpId(), GUID.toString()));
		assertEquals("2026-01-01 00:00:00.500", call(new GetTimeFromImpId(), GUID.toString(), "yyyy-MM-dd HH:mm:ss.SSS"));
		assertNull(call(new GetTimeFromImpId(), RANDOM_GUID));
		assertEquals(String.valueOf(UUID_TIME), call(new GetTimeinMiliSecFromGUID(), GUID.toString()));
		assertNull(call(new GetTimeinMiliSecFromGUID(), "not a guid"));
		// The seconds variant returns the same raw value divided by 1000.
		assertEquals(String.valueOf(UUID_TIME / 1000), call(new GetTimeinSecFromGUID(), GUID.toString()));
		assertNull(call(new GetTimeinSecFromGUID(), RANDOM_GUID));
		// The long-pair form takes the GUID's two halves and returns a Long of Unix seconds,
		// dropping the half second.
		assertEquals(1767225600L, call(new GetUnixSecFromGUIDLong(), GUID.getMostSignificantBits(), GUID.getLeastSignificantBits()));
		UUID random = UUID.fromString(RANDOM_GUID);
		assertNull(call(new GetUnixSecFromGUIDLong(), random.getMostSignificantBits(), random.getLeastSignificantBits()));
	}
}
