/*
 * Checks LocationHandler's two geometry helpers: the id of the place nearest a point, and whether
 * a point lies in a district polygon read from a coordinate string.
 */
package com.lanrerio.common.location;

import com.lanrerio.common.location.impl.PlacePoint;
import com.lanrerio.common.location.impl.Point;
import com.lanrerio.common.location.impl.StringToLocationArrayConverter;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LocationHandlerTest {

	@Test
	public void nearestPointWeighsLongitudeByLatitude() {
		Point me = new Point(60.0, 30.0);
		// 0.15 degrees of longitude at 60 degrees north is nearer than 0.1 degrees of latitude
		List<PlacePoint> points = Arrays.asList(
				new PlacePoint(7, new Point(60.1, 30.0)),
				new PlacePoint(8, new Point(60.0, 30.15)),
				new PlacePoint(9, new Point(61.0, 31.0)));
		// At 60 degrees north, a degree of longitude spans about half a degree of latitude. Point
		// 8's 0.15 therefore counts about as 0.075, less than point 7's 0.1, and the id comes back
		// as the string 8.
		assertEquals("8", LocationHandler.calcLocationNearestPoint(me, points));
		// An empty list gives null, not an id.
		assertNull(LocationHandler.calcLocationNearestPoint(me, Collections.<PlacePoint>emptyList()));
	}

	@Test
	public void pointInsidePolygonOnlyWithinItsBorder() {
		// an L-shaped district: the notch at its upper right is outside
		List<Point> district = StringToLocationArrayConverter.convertToEdges(
				"55.0,37.0;55.0,37.2;55.1,37.2;55.1,37.1;55.2,37.1;55.2,37.0");
		// Six semicolon-separated latitude,longitude pairs give six vertices.
		assertEquals(6, district.size());
		// The lower arm spans latitude 55.0 to 55.1 over longitude 37.0 to 37.2, and the upper arm
		// spans 55.1 to 55.2 over 37.0 to 37.1. So 55.15,37.15 falls in the notch, and 54.9 lies
		// below the district.
		assertTrue(LocationHandler.isLocationInPolygon(new Point(55.05, 37.15), district));
		assertTrue(LocationHandler.isLocationInPolygon(new Point(55.15, 37.05), district));
		assertFalse(LocationHandler.isLocationInPolygon(new Point(55.15, 37.15), district));
		assertFalse(LocationHandler.isLocationInPolygon(new Point(54.9, 37.05), district));
	}
}
