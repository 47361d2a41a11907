/*
 * Implements ILastLocationFinder on LocationManager. getLastBestLocation scans every provider's
 * cached fix and keeps the most accurate one newer than minTime. It reports that fix to the
 * listener synchronously and also returns it. If there is none, it registers singleUpdateListener
 * on every enabled provider; the first fix to arrive removes all of those registrations through
 * cancel and goes to the listener.
 */
package com.lanrerio.common.location.impl;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.lanrerio.common.listeners.ILastLocationListener;
import com.lanrerio.common.location.ILastLocationFinder;
import com.lanrerio.common.utils.Logger;

/**
 * A last known fix newer than minTime (the most accurate one) goes to the listener at once;
 * otherwise one new fix is asked of the enabled providers and goes to the listener when it comes.
 */
public class LegacyLastLocationFinder implements ILastLocationFinder {

	private final LocationManager locationManager;
	private ILastLocationListener listener;

	private final LocationListener singleUpdateListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			// Removing the updates first makes this one-shot: the other providers' registrations
			// go too.
			cancel();
			if (listener != null && location != null) {
				listener.onLocationChanged(location);
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public LegacyLastLocationFinder(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	public Location getLastBestLocation(int minDistance, long minTime) {
		Location best = null;
		try {
			for (String provider : locationManager.getAllProviders()) {
				Location location = locationManager.getLastKnownLocation(provider);
				// A lower accuracy value means a tighter fix, so the smallest one wins; a fix
				// stamped exactly at minTime is rejected.
				if (location != null && location.getTime() > minTime
						&& (best == null || location.getAccuracy() < best.getAccuracy())) {
					best = location;
				}
			}
			if (best == null) {
				for (String provider : locationManager.getProviders(true)) {
					// The fresh request uses a minimum time of 0 and the caller's minDistance;
					// callbacks run on the main looper.
					locationManager.requestLocationUpdates(provider, 0, minDistance, singleUpdateListener, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// Without location permission the scan stops here, but a fix found before the
			// exception is still reported and returned.
			Logger.e(e.getMessage());
		}
		if (best != null && listener != null) {
			listener.onLocationChanged(best);
		}
		return best;
	}

	@Override
	public void setChangedLocationListener(ILastLocationListener listener) {
		this.listener = listener;
	}

	@Override
	public void cancel() {
		locationManager.removeUpdates(singleUpdateListener);
	}
}
