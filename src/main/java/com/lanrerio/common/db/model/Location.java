/*
 * A plain holder of a location's numeric id and its display name, both public and mutable.
 */
package com.lanrerio.common.db.model;

/**
 * A location row: its id and name.
 */
public class Location {
	public long locationId;
	public String locationName;

	public Location(long locationId, String locationName) {
		this.locationId = locationId;
		this.locationName = locationName;
	}
}
