/*
 * Callbacks ShopCartAlertDialog makes for its clear and override buttons.
 */
package com.lanrerio.android.widget;

public interface OnShopCartAlertDialogResult {
    void onClear();
    void onOverride();
}
