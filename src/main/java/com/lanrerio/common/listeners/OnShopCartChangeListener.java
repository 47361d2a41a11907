/*
 * Callback with two events: a new item count, and a removal with no arguments.
 */
package com.lanrerio.common.listeners;

public interface OnShopCartChangeListener {
	void onCountChange(int count);
	void onRemove();
}
