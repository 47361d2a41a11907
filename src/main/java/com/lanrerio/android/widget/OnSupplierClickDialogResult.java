/*
 * Callbacks SupplierClickDialog makes for its cancel, clear and show buttons.
 */
package com.lanrerio.android.widget;

public interface OnSupplierClickDialogResult {
    void onCancel();
    void onClear();
    void onShow();
}
