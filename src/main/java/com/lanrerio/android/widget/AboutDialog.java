/*
 * Shows an about dialog whose text, a resource formatted with the application's version info, is
 * rendered as HTML with clickable links. Two image views open URIs taken from string resources,
 * and a close button dismisses the dialog. onCreate inflates the layout before setupValues looks
 * up the views.
 */
package com.lanrerio.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.android.R;
import com.lanrerio.common.utils.Utils;

public class AboutDialog extends Dialog {

    private TextView aboutMainText;
    private Button closeButton;
    private ImageView fkontaktik;
    private ImageView faceboochek;
    private final String title;
    private final String mainText;
    /**
     * Kept so the click handlers can read resources and start activities after construction.
     */
    private final Context context;

    public AboutDialog(Context context) {
        super(context);
        title = context.getString(R.string.preferenceAbout);
        // The version info fills the format argument of the resource text once, when the dialog is
        // constructed.
        mainText = context.getString(R.string.aboutMainText,
                                     Utils.getApplicationVersionInfo(context));
        this.context = context;
    }

    /**
     * (non-Javadoc).
     *
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle b) {

        super.onCreate(b);

        setContentView(R.layout.about_dialog_layout);

        // findViewById returns null before setContentView, so this lookup has to follow it.
        setupValues();

        setTitle(title);
        fkontaktik.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String url = context.getString(R.string.vkontaktikUri);
                Uri marketUri = Uri.parse(url);
                startUriActivity(marketUri);
            }
        });
        faceboochek.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                String url = context.getString(R.string.faceboochekUri);
                Uri marketUri = Uri.parse(url);
                startUriActivity(marketUri);
            }
        });

        aboutMainText.setText(Html.fromHtml(mainText));
        // Without LinkMovementMethod the links produced by Html.fromHtml would show but not
        // respond to taps.
        aboutMainText.setMovementMethod(LinkMovementMethod.getInstance());

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Sets the values.
     */
    private void setupValues() {
        aboutMainText = (TextView) findViewById(R.id.aboutMainText);
        closeButton = (Button) findViewById(R.id.aboutCloseButton);
        fkontaktik = (ImageView) findViewById(R.id.vkontaktik);
        faceboochek = (ImageView) findViewById(R.id.faceboochik);
    }

    /**
     * Start uri activity.
     *
     * @param uri
     *            the uri
     */
    private void startUriActivity(Uri uri) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW)
                .setData(uri);
        // The intent is started only when at least one activity can handle it, which avoids
        // ActivityNotFoundException; otherwise the tap does nothing.
        if (context.getPackageManager()
                   .queryIntentActivities(
                                          marketIntent,
                                          PackageManager.MATCH_DEFAULT_ONLY)
                   .size() > 0) {
            context.startActivity(marketIntent);
        }
    }
}
