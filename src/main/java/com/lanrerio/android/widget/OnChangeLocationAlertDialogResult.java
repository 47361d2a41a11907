/*
 * Callbacks ChangeLocationDialog makes for its clear and cancel buttons.
 */
package com.lanrerio.android.widget;

public interface OnChangeLocationAlertDialogResult {
    void onCancel();
    void onClear();
}
