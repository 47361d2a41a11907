/*
 * Pairs a place's int id with its coordinates; this is what LocationHandler searches for the
 * nearest place.
 */
package com.lanrerio.common.location.impl;

/**
 * A location's id with its point.
 */
public class PlacePoint {
	public int id;
	public Point point;

	public PlacePoint(int id, Point point) {
		this.id = id;
		this.point = point;
	}
}
