/*
 * Finds a location fix: getLastBestLocation returns whatever fix is at hand and may arrange for a
 * later one to reach the listener set through setChangedLocationListener; cancel stops that.
 */
package com.lanrerio.common.location;

import android.location.Location;

import com.lanrerio.common.listeners.ILastLocationListener;

/**
 * Finds a recent location fix and hands it to the listener.
 */
public interface ILastLocationFinder {
	Location getLastBestLocation(int minDistance, long minTime);

	void setChangedLocationListener(ILastLocationListener listener);

	void cancel();
}
