/*
 * Shows a title and message with clear, show and cancel buttons, reports the tapped one to an
 * OnSupplierClickDialogResult, then dismisses. The dialog is the click listener for all three
 * buttons and tells them apart by view id; every path through onClick closes the dialog.
 */
package com.lanrerio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrerio.android.R;

public class SupplierClickDialog extends Dialog implements View.OnClickListener {

    private Button clearButton;
    private Button showButton;
    private Button cancelButton;

    private final String title;
    private final String message;
    private final OnSupplierClickDialogResult addDialogResult;

    public SupplierClickDialog(Context context, String title, String message, OnSupplierClickDialogResult addDialogResult) {
        super(context);
        this.addDialogResult = addDialogResult;
        this.title = title;
        this.message = message;
    }

    /**
     * (non-Javadoc).
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.shopping_cart_add_alert_layput);

        // Must follow setContentView, since setupValues looks up the buttons and the text view in
        // that layout.
        setupValues();
    }

    /**
     * Setup values.
     */
    private void setupValues() {
        clearButton = (Button) findViewById(R.id.shopCartAddAlertDialogClear);
        showButton = (Button) findViewById(R.id.shopCartAddAlertDialogShow);
        cancelButton = (Button) findViewById(R.id.shopCartAddAlertDialogCancel);
        
        // The message view is used only here, so no field keeps it.
        TextView tw = (TextView) findViewById(R.id.shopCartAddAlertMainText);

        setTitle(title);
        tw.setText(message);
        
        clearButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (addDialogResult != null) {
            switch (v.getId()) {
            case R.id.shopCartAddAlertDialogClear:
                // Each callback runs before dismiss, while the dialog is still showing.
                addDialogResult.onClear();
                dismiss();
                break;
            case R.id.shopCartAddAlertDialogShow:
                addDialogResult.onShow();
                dismiss();
                break;
            case R.id.shopCartAddAlertDialogCancel:
                addDialogResult.onCancel();
                dismiss();
                break;
            default:
                // Any other view id closes the dialog without a callback.
                dismiss();
            }
        } else {
            // With no listener set, a click only closes the dialog.
            dismiss();
        }
    }
}
