/*
 * Callback for a location fix; LegacyLastLocationFinder calls it with a cached fix or with the one
 * fresh fix it requested.
 */
package com.lanrerio.common.listeners;

import android.location.Location;

public interface ILastLocationListener {
	void onLocationChanged(Location location);
}
