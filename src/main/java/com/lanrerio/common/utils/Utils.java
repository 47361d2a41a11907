/*
 * Static helpers for the install id, version strings, cache folders and stream copying; brand is a
 * value for the whole process and stays null until setBrand runs.
 */
package com.lanrerio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public final class Utils {

	private static final String UUID_KEY = "installUuid";
	private static String brand;

	public static void setBrand(String value) {
		brand = value;
	}

	public static String getBrand() {
		return brand;
	}

	/**
	 * An id made once for this install and kept in the preferences.
	 */
	public static synchronized String uniqueString(Context context) {
		// The method is synchronized, so two first calls cannot each make and store a different
		// id; every later call reads the stored one.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String id = prefs.getString(UUID_KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(UUID_KEY, id).commit();
		}
		return id;
	}

	/**
	 * The manifest's versionName.
	 */
	public static String getApplicationVersionInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getOSVersionInfo() {
		return Build.VERSION.RELEASE;
	}

	public static File getPrefferedCacheDir(Context context, String name) {
		File dir = new File(context.getCacheDir(), name);
		// The result of mkdirs is ignored, so a folder that already exists is fine and the File
		// comes back either way.
		dir.mkdirs();
		return dir;
	}

	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[4096];
		// Copies in 4096-byte chunks until read returns -1; it neither closes nor flushes either
		// stream, which the caller owns.
		for (int n = is.read(buf); n != -1; n = is.read(buf)) {
			os.write(buf, 0, n);
		}
	}
}
