/*
 * ImprovedListPreference calls onUpdate with every value it stores, as the raw preference string.
 */
package com.lanrerio.common.listeners;

/**
 * Told the id of a newly chosen location.
 */
public interface OnLocationUpdateListener {
	void onUpdate(String id);
}
