/*
 * A ListPreference that passes every setValue call to an optional OnLocationUpdateListener once
 * the value is stored, whether the call comes from its dialog or from code.
 */
package com.lanrerio.android.widget;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.lanrerio.common.listeners.OnLocationUpdateListener;

/**
 * A list preference that tells its listener each value set, by the user or by the code.
 */
public class ImprovedListPreference extends ListPreference {

	private OnLocationUpdateListener listener;

	public ImprovedListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImprovedListPreference(Context context) {
		super(context);
	}

	public void setOnLocationUpdateListener(OnLocationUpdateListener listener) {
		this.listener = listener;
	}

	@Override
	public void setValue(String value) {
		// The value is stored before the listener runs, so a listener that reads the preference
		// back sees the new value; with no listener set, the call only stores.
		super.setValue(value);
		if (listener != null) {
			listener.onUpdate(value);
		}
	}
}
