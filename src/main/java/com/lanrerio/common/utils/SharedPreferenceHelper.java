/*
 * A singleton over the default SharedPreferences, created lazily. Each getter supplies its own
 * fallback, and every setter writes synchronously with commit. The city and region setters share
 * their keys with the settings screen, so a value set from code and a value picked by the user
 * land in the same place.
 */
package com.lanrerio.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Process-wide access to the default preferences, under the keys of the settings screen's own
 * preferences, so the city and region chosen there are the ones every screen reads.
 */
public final class SharedPreferenceHelper {

	private static final String CITY_KEY = "preferenceCityList";
	private static final String REGION_KEY = "preferenceLocationList";
	private static final String ORDER_BY_KEY = "preferenceOrderBy";
	private static final String PHONE_KEY = "phone";
	private static final String EMAIL_KEY = "email";
	private static final String FILTER_DIALOG_NO_SHOW_KEY = "filterDialogNoShow";

	/**
	 * volatile lets the double-checked creation in getInstance hand a fully built object to other
	 * threads.
	 */
	private static volatile SharedPreferenceHelper instance = null;
	private final SharedPreferences preferences;

	private SharedPreferenceHelper(Context context) {
		// The application context is kept, so the singleton holds no Activity, whichever context
		// calls getInstance first.
		preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	public static SharedPreferenceHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (SharedPreferenceHelper.class) {
				// The second check stops two threads that both saw null from creating two
				// instances; a context passed in later is ignored.
				if (instance == null)
					instance = new SharedPreferenceHelper(context);
			}
		}
		return instance;
	}

	/**
	 * Returns null until the context-taking overload has run once.
	 */
	public static SharedPreferenceHelper getInstance() {
		return instance;
	}

	public String getCityId() {
		// The getters without an argument fall back to an empty string rather than null.
		return getCityId("");
	}

	public String getCityId(String defaultValue) {
		return preferences.getString(CITY_KEY, defaultValue);
	}

	public void setCityId(String id) {
		put(CITY_KEY, id);
	}

	public String getRegionId() {
		return getRegionId("");
	}

	public String getRegionId(String defaultValue) {
		return preferences.getString(REGION_KEY, defaultValue);
	}

	public void setRegionId(String id) {
		put(REGION_KEY, id);
	}

	public String getOrderByField() {
		// Unlike the other string getters, this one falls back to null when nothing is stored.
		return preferences.getString(ORDER_BY_KEY, null);
	}

	public String getPhone() {
		return preferences.getString(PHONE_KEY, "");
	}

	public void setPhone(String phone) {
		put(PHONE_KEY, phone);
	}

	public String getEmail() {
		return preferences.getString(EMAIL_KEY, "");
	}

	public void setEmail(String email) {
		put(EMAIL_KEY, email);
	}

	public boolean getFilterDialogNoShowValue() {
		return preferences.getBoolean(FILTER_DIALOG_NO_SHOW_KEY, false);
	}

	public void setFilterDialogNoShowValue(boolean value) {
		preferences.edit().putBoolean(FILTER_DIALOG_NO_SHOW_KEY, value).commit();
	}

	private void put(String key, String value) {
		// commit writes on the calling thread; its success flag is ignored.
		preferences.edit().putString(key, value).commit();
	}
}
