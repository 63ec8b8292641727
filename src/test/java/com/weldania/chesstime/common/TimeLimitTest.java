/*
 * Clears TimeLimit's static options by reflection, so each test starts from the built-in default
 * of a single limit of 259200 seconds. It then loads three timers from a server response and
 * checks which are offered and how lengths are described. getEnabledOptions(true) puts a 0 "Any"
 * entry ahead of the enabled timers. Disabled timers are not offered but are still described.
 */
package com.weldania.chesstime.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.weldania.resources.StringIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitTest {

	@Before
	public void clearServerData() throws Exception {
		Field options = TimeLimit.class.getDeclaredField("options");
		options.setAccessible(true);
		options.set(null, null);
	}

	private static List seconds(List limits) {
		List list = new ArrayList();
		for (Iterator iter = limits.iterator(); iter.hasNext();)
			list.add(((TimeLimit) iter.next()).getSeconds());
		return list;
	}

	@Test
	public void timersFromServerDataReplaceTheDefault() {
		Context c = RuntimeEnvironment.getApplication();
		assertEquals(List.of(259200), seconds(TimeLimit.getEnabledOptions(false)));
		assertEquals(c.getString(StringIds.timeThreeDays), TimeLimit.describeSeconds(259200, c));

		ServerResponse r = new ServerResponse("{\"rcode\":\"0\",\"timers\":[{\"name\":\"1 Day\",\"seconds\":86400,\"enabled\":true},"
				+ "{\"name\":\"2 Days\",\"seconds\":172800,\"enabled\":false},{\"name\":\"14 Days\",\"seconds\":1209600,\"enabled\":true}]}");
		TimeLimit.setOptions(r.getList("timers"));
		// The "2 Days" timer is disabled, so 172800 is left out, and true puts 0 first, giving 0,
		// 86400 and 1209600.
		assertEquals(List.of(0, 86400, 1209600), seconds(TimeLimit.getEnabledOptions(true)));
		assertEquals(List.of(86400, 1209600), seconds(TimeLimit.getEnabledOptions(false)));
		assertEquals("Any", TimeLimit.describeSeconds(0, c));
		// 172800 is described by the app's own string resource, while 1209600 below takes the
		// server's name "14 Days".
		assertEquals(c.getString(StringIds.timeTwoDays), TimeLimit.describeSeconds(172800, c));
		assertEquals("14 Days", TimeLimit.describeSeconds(1209600, c));
		// 432000 matches no timer, so it is described as days per move: 432000 / 86400 = 5.
		assertEquals("5 days/Move", TimeLimit.describeSeconds(432000, c));
	}
}
