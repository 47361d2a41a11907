/*
 * Shows a location message with confirm and change buttons and reports the choice to an
 * OnLocationDialogResult; onlyChange hides the confirm button so change is the only choice. The
 * dialog listens to both buttons itself.
 */
package com.lanrerio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrerio.android.R;

public class LocationDialog extends Dialog implements View.OnClickListener {
    
    /**
     * Callbacks for the two buttons; a click on any other view is also reported as change.
     */
    public interface OnLocationDialogResult {
        void confirm();
        void change();
    }
    
    private final String title;
    private final String message;
    private Button confirm;
    private Button change;
    private TextView msgView;
    
    private OnLocationDialogResult listener = null;
    
    /**
     * Applied when the views are set up in onCreate.
     */
    private final boolean onlyChange;

    public LocationDialog(Context context, OnLocationDialogResult listener, String message, boolean onlyChange) {
        super(context);
        this.title = context.getString(R.string.locationDialogTitle);
        this.message = message;
        this.onlyChange = onlyChange;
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

        setContentView(R.layout.on_location_dialog_layout);
        
        // Must follow setContentView, since setupValues finds the buttons and the message view in
        // that layout.
        setupValues();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
            case R.id.locationDialogChangeButton:
                // Unlike ChangeLocationDialog, this dismisses before calling the listener, so the
                // dialog is already closing when the callback runs.
                dismiss();
                listener.change();
                break;
            case R.id.locationDialogConfirmButton:
                dismiss();
                listener.confirm();
                break;
            default:
                dismiss();
                listener.change();
            }
        } else {
            dismiss();
        }
    }
    
    private void setupValues() {
        confirm = (Button) findViewById(R.id.locationDialogConfirmButton);
        change = (Button) findViewById(R.id.locationDialogChangeButton);
        msgView = (TextView) findViewById(R.id.locationDialogMessage);

        setTitle(title);
        msgView.setText(message);
        
        confirm.setOnClickListener(this);
        change.setOnClickListener(this);
        // Hidden with GONE so it takes no space; its click listener is still set, but the user
        // cannot tap it.
        if (onlyChange)
            confirm.setVisibility(View.GONE);
    }
}
