/*
 * Shows an alert with a formatted hours line, a days value and three buttons, and reports the
 * choice to an OnShopCartAlertDialogResult. AlertButtonCancel maps to onClear, AlertButtonOverride
 * to onOverride, and AlertButtonWait cancels the dialog without a callback.
 */
package com.lanrerio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrerio.android.R;

public class ShopCartAlertDialog extends Dialog implements View.OnClickListener {

    private TextView daysText;
    private TextView daysValue;
    private Button clearButton;
    private Button cancelButton;
    private Button overrideButton;

    private final String daysValueString;
    private final String daysTextString;
    private final OnShopCartAlertDialogResult alertDialogResult;

    public ShopCartAlertDialog(Context context, String hours, String daysLeft,
            OnShopCartAlertDialogResult alertDialogResult) {
        super(context);
        this.daysValueString = daysLeft;
        // The hours string fills the format argument of the AlertHoursText resource once, at
        // construction.
        this.daysTextString = String.format(
                                            context
                                                   .getString(R.string.AlertHoursText),
                                            hours);
        this.alertDialogResult = alertDialogResult;
    }

    /**
     * (non-Javadoc).
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.shopping_cart_alert_layout);

        // Must follow setContentView, since setupValues finds its views in the inflated layout.
        setupValues();
    }

    /**
     * Setup values.
     */
    private void setupValues() {
        daysText = (TextView) findViewById(R.id.AlertDaysText);
        daysValue = (TextView) findViewById(R.id.AlertDaysValue);
        // The field named clearButton holds the AlertButtonCancel view, which onClick maps to
        // onClear.
        clearButton = (Button) findViewById(R.id.AlertButtonCancel);
        overrideButton = (Button) findViewById(R.id.AlertButtonOverride);
        cancelButton = (Button) findViewById(R.id.AlertButtonWait);

        daysText.setText(daysTextString);
        daysValue.setText(daysValueString);
        clearButton.setOnClickListener(this);
        overrideButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only these three ids are handled; with no listener, any click only dismisses.
        if (alertDialogResult != null)
            switch (v.getId()) {
            case R.id.AlertButtonCancel:
                alertDialogResult.onClear();
                dismiss();
                break;
            case R.id.AlertButtonOverride:
                alertDialogResult.onOverride();
                dismiss();
                break;
            case R.id.AlertButtonWait:
                // Uses cancel() rather than dismiss(), so an OnCancelListener set on the dialog
                // would run, and no result callback is made.
                cancel();
                break;
            }
        else
            dismiss();
    }
}
