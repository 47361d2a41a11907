/*
 * Two callbacks that report a user's cancel or confirm choice.
 */
package com.lanrerio.android.widget;

public interface OnShopCartAddDialogResult {
    void onCancel();
    void onConfirm();
}
