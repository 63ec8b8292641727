/*
 * Checks how ServerResponse reads a reply. rcode 0 means success, dotted paths walk maps and [n]
 * picks a list item, getResultList and getResultMap start under result, and getErrorText joins
 * error values with newlines. The second test ties bad replies to DnsManager: any reply that is
 * not JSON gets code -9901 and an empty result map. Only a null reply lets refreshServers return
 * true again.
 */
package com.weldania.chesstime.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weldania.chesstime.common.dns.DnsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerResponseTest {

	@Test
	public void readsCodeMessageResultErrorsAndPaths() {
		ServerResponse r = new ServerResponse("{\"rcode\":\"0\",\"rmessage\":\"ok\",\"result\":{\"games\":[{\"id\":5},{\"id\":6}]},"
				+ "\"user\":{\"id\":12345678901,\"pro\":true,\"guest\":\"false\"},\"errors\":{\"name\":\"taken\",\"email\":\"bad\"}}");
		assertTrue(r.isSuccess());
		assertEquals("ok", r.getMessage());
		// The path walks result, then games, then the second element, then id. A missing key
		// returns the given default of -1.
		assertEquals(6, r.getInt("result.games.[1].id", -1));
		assertEquals(-1, r.getInt("result.games.[0].rating", -1));
		assertEquals(12345678901L, r.getLong("user.id", 0));
		assertTrue(r.getBoolean("user.pro", false));
		assertFalse(r.getBoolean("user.guest", true));
		assertTrue(r.getBoolean("user.missing", true));
		assertEquals(2, r.getResultList("games").size());
		assertEquals(5, r.getResultMap("games.[0]").get("id"));
		// The assertion relies on the error values keeping the order of the JSON text.
		assertEquals("taken\nbad", r.getErrorText());
		assertEquals(-2, new ServerResponse("{\"rcode\":\"-2\",\"errors\":{}}").getCode());
	}

	@Test
	public void noAnswerOrBadTextGives9901AndOnlyNoAnswerLetsTheServerBeLookedUpAgain() {
		DnsManager dns = DnsManager.getInstance();
		dns.refreshServers();
		// The first refresh's result is ignored. A second refresh right after it returns false.
		assertFalse(dns.refreshServers());

		ServerResponse bad = new ServerResponse("<html>sign in to the network</html>");
		assertEquals(-9901, bad.getCode());
		assertTrue(bad.getResultMap().isEmpty());
		assertFalse(dns.refreshServers());

		ServerResponse none = new ServerResponse((String) null);
		assertEquals(-9901, none.getCode());
		assertTrue(none.getResultMap().isEmpty());
		// Only a null reply, meaning no answer at all, lets refreshServers succeed again.
		assertTrue(dns.refreshServers());
	}
}
