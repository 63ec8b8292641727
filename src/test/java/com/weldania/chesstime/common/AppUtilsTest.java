/*
 * Parses one JSON object and checks the AppUtils map getters. A dotted key is read either through
 * nested maps, as with white.name, or as a flat key containing the dot, as with black.name. Absent
 * keys give null, 0, false or the given default. Booleans are accepted as JSON true or as the
 * strings "true" and "false". Dates are accepted as epoch milliseconds or as year-month-day
 * hour:minute:second text, read in the default time zone.
 */
package com.weldania.chesstime.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import json.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void mapGettersReadNestedAndFlatDottedKeys() {
		Map m = (Map) new JsonParser().parse("{\"white\":{\"name\":\"Ann\",\"id\":12345678901,\"rating\":1500},"
				+ "\"black.name\":\"Bob\",\"inCheck\":\"true\",\"canNudge\":true,\"muted\":\"false\","
				+ "\"lastMove\":1700000000000,\"createDate\":\"2024-01-02 03:04:05\"}");
		assertEquals("Ann", AppUtils.getString(m, "white.name"));
		assertEquals("Bob", AppUtils.getString(m, "black.name"));
		assertNull(AppUtils.getString(m, "white.countryCode"));
		assertEquals(12345678901L, AppUtils.getLong(m, "white.id"));
		// nextMoveTimout is absent, so the default 7 passed in is returned.
		assertEquals(7L, AppUtils.getLong(m, "nextMoveTimout", 7));
		assertEquals(1500, AppUtils.getInt(m, "white.rating"));
		// black.rating is absent, since only black.name exists as a flat key, so the int getter
		// gives 0.
		assertEquals(0, AppUtils.getInt(m, "black.rating"));
		assertTrue(AppUtils.getBoolean(m, "inCheck"));
		assertTrue(AppUtils.getBoolean(m, "canNudge"));
		assertFalse(AppUtils.getBoolean(m, "muted"));
		assertFalse(AppUtils.getBoolean(m, "starredByWhite"));
		assertEquals(new Date(1700000000000L), AppUtils.getDate(m, "lastMove"));
		// GregorianCalendar counts months from 0, so 0 matches the 01 in the text.
		assertEquals(new GregorianCalendar(2024, 0, 2, 3, 4, 5).getTime(), AppUtils.getDate(m, "createDate"));
		assertNull(AppUtils.getDate(m, "white.lastLogin"));
	}
}
