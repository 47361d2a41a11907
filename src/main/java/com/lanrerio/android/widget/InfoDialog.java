package com.lanrerio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrerio.android.R;

/**
 * The Class InfoDialog.
 */
public class InfoDialog extends Dialog {

    /** The delivery info text. */
    private TextView deliveryInfoText;

    /** The close button. */
    private Button closeButton;

    /** The message. */
    private final String message;

    /** The title. */
    private final String title;

    /**
     * Instantiates a new info dialog.
     *
     * @param context the context
     * @param infoTitle the info title
     * @param message the message
     */
    public InfoDialog(Context context, String infoTitle, String message) {
        super(context);
        this.message = message;
        this.title = infoTitle;
    }

    /**
     * Instantiates a new info dialog.
     *
     * @param context the context
     * @param infoTitleResId the info title res id
     * @param messageResId the message res id
     */
    public InfoDialog(Context context, int infoTitleResId, int messageResId) {
        // Both strings are resolved at construction, so the ids must be valid string resources for
        // this context.
        this(context, context.getString(infoTitleResId),
                context.getString(messageResId));
    }

    /**
     * (non-Javadoc).
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle b) {

        super.onCreate(b);

        setContentView(R.layout.info_layout);

        // Must follow setContentView so the views can be found.
        setupValues();

        setTitle(title);

        // The message is parsed as HTML: markup is rendered, and a literal "<" must be escaped to
        // appear as text.
        deliveryInfoText.setText(Html.fromHtml(message));

        closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the values.
     */
    private void setupValues() {
        deliveryInfoText = (TextView) findViewById(R.id.InfoTextView);
        closeButton = (Button) findViewById(R.id.CloseInfoButton);
    }
}
