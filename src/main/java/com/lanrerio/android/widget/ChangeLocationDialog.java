/*
 * Offers clear and cancel buttons and reports the tapped one to an
 * OnChangeLocationAlertDialogResult. The dialog is itself the click listener for both buttons, and
 * every path through onClick dismisses it.
 */
package com.lanrerio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lanrerio.android.R;

public class ChangeLocationDialog extends Dialog implements View.OnClickListener {

    private Button clearButton;
    private Button cancelButton;

    private final String title;
    private final OnChangeLocationAlertDialogResult listener;

    public ChangeLocationDialog(Context context, OnChangeLocationAlertDialogResult listener) {
        super(context);
        this.title = context.getString(R.string.changeLocationAlertTitle);
        this.listener = listener;
    }

    /**
     * (non-Javadoc).
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.change_location_alert_layout);

        // Must follow setContentView, because setupValues looks up the buttons in the inflated
        // layout.
        setupValues();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // With no listener, a click only closes the dialog.
        if (listener != null) {
            switch (v.getId()) {
            case R.id.changeLocationAlertDialogClear:
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                listener.onClear();
                dismiss();
                break;
            case R.id.changeLocationAlertDialogCancel:
                listener.onCancel();
                dismiss();
                break;
            default:
                dismiss();
            }
        } else {
            dismiss();
        }
    }
    
    private void setupValues() {
        clearButton = (Button) findViewById(R.id.changeLocationAlertDialogClear);
        cancelButton = (Button) findViewById(R.id.changeLocationAlertDialogCancel);

        setTitle(title);
        
        // Both buttons route to onClick, which tells them apart by view id.
        clearButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }
}
