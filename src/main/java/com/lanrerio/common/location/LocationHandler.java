/*
 * Stateless geometry over Points in degrees: picking the place nearest to a position, and testing
 * whether a position lies inside a polygon.
 */
package com.lanrerio.common.location;

import com.lanrerio.common.location.impl.PlacePoint;
import com.lanrerio.common.location.impl.Point;

import java.util.List;

public class LocationHandler {

	/**
	 * The id of the point nearest to me, or null for an empty list.
	 */
	public static String calcLocationNearestPoint(Point me, List<PlacePoint> points) {
		String nearest = null;
		double best = Double.MAX_VALUE;
		// a degree of longitude shrinks with the cosine of the latitude
		double lonScale = Math.cos(Math.toRadians(me.latitude));
		for (PlacePoint pp : points) {
			double dLat = pp.point.latitude - me.latitude;
			double dLon = (pp.point.longitude - me.longitude) * lonScale;
			// Comparing squared distances is enough to rank the points, and the strict < keeps the
			// first of equal points. At latitude 60 lonScale is 0.5, so 1° east counts the same as
			// 0.5° north.
			double distance = dLat * dLat + dLon * dLon;
			if (distance < best) {
				best = distance;
				nearest = Integer.toString(pp.id);
			}
		}
		return nearest;
	}

	/**
	 * Ray casting: a ray from me crosses the polygon's border an odd number of times when me is
	 * inside.
	 */
	public static boolean isLocationInPolygon(Point me, List<Point> polygon) {
		boolean inside = false;
		int n = polygon.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			Point a = polygon.get(i);
			Point b = polygon.get(j);
			// The straddle test means a.latitude != b.latitude, so the divisor is never zero. With
			// corners (55.77,49.08), (55.77,49.16), (55.81,49.16), (55.81,49.08) and me at
			// (55.79,49.12), only the edge at 49.16 crosses east of me, so the result is true.
			if ((a.latitude > me.latitude) != (b.latitude > me.latitude)
					&& me.longitude < (b.longitude - a.longitude) * (me.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}
}
