/*
 * Clears RatingBand's static bands by reflection before each test, so it starts as if no server
 * data had arrived. It then checks names and bounds before and after setBands is given two bands
 * from a server response.
 */
package com.weldania.chesstime.common;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RatingBandTest {

	@Before
	public void clearServerData() throws Exception {
		Field bands = RatingBand.class.getDeclaredField("bands");
		bands.setAccessible(true);
		bands.set(null, null);
	}

	@Test
	public void bandsFromServerDataNameAndBoundRatings() {
		// With no bands, every rating is named "?" and both of its bounds equal the rating itself.
		assertEquals("?", RatingBand.getNameForRating(1900));
		assertEquals(1900, RatingBand.lowerBoundFor(1900));
		assertEquals(1900, RatingBand.upperBoundFor(1900));

		ServerResponse r = new ServerResponse("{\"rcode\":\"0\",\"ratings\":["
				+ "{\"name\":\"Class A\",\"desc\":\"Class A (1800+)\",\"lowELO\":1800,\"highELO\":1999},"
				+ "{\"name\":\"Expert\",\"desc\":\"Expert (2000+)\",\"lowELO\":2000,\"highELO\":2199}]}");
		RatingBand.setBands(r.getList("ratings"));
		assertEquals("Class A (1800+)", RatingBand.getNameForRating(1999));
		assertEquals("Expert (2000+)", RatingBand.getNameForRating(2000));
		assertEquals(1800, RatingBand.lowerBoundFor(1999));
		// 1999 falls in Class A, 1800 to 1999. The lower bound is that band's lowELO, but the
		// upper bound is 2000, the next band's start, rather than highELO.
		assertEquals(2000, RatingBand.upperBoundFor(1999));
		// A rating past every band is named "?" followed by the rating, and both bounds collapse
		// to the rating.
		assertEquals("?2500", RatingBand.getNameForRating(2500));
		assertEquals(2500, RatingBand.lowerBoundFor(2500));
		assertEquals(2500, RatingBand.upperBoundFor(2500));
	}
}
