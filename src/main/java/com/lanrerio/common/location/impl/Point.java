/*
 * A latitude and a longitude in degrees, held as public mutable doubles.
 */
package com.lanrerio.common.location.impl;

public class Point {
	public double latitude;
	public double longitude;

	public Point(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
