/*
 * Sends debug and error lines to android.util.Log under one fixed tag, so all of the app's output
 * can be filtered together.
 */
package com.lanrerio.common.utils;

import android.util.Log;

/**
 * The app's log; a null message is logged as "null".
 */
public final class Logger {

	private static final String TAG = "lanrerio";

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
