/*
 * Parses a semicolon-separated coordinate string into the ordered Points of a polygon.
 */
package com.lanrerio.common.location.impl;

import java.util.ArrayList;
import java.util.List;

public class StringToLocationArrayConverter {

	/**
	 * "lat,lon;lat,lon;..." gives the polygon's corners in order.
	 */
	public static List<Point> convertToEdges(String polygon) {
		List<Point> edges = new ArrayList<Point>();
		if (polygon != null) {
			for (String pair : polygon.split(";")) {
				String[] coords = pair.split(",");
				// A pair without exactly two parts is skipped and null gives an empty list; a part
				// that is not a number throws NumberFormatException.
				if (coords.length == 2) {
					edges.add(new Point(Double.parseDouble(coords[0].trim()), Double.parseDouble(coords[1].trim())));
				}
			}
		}
		return edges;
	}
}
