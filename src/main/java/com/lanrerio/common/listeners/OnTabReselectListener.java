/*
 * A single callback with no arguments, onReselect, for whoever holds the listener.
 */
package com.lanrerio.common.listeners;

public interface OnTabReselectListener {
	void onReselect();
}
