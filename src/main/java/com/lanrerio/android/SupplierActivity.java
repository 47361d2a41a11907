/*
 * Shows one supplier's HTML description and image, both read from the launching intent's extras
 * under DESCRITION_KEY and IMAGE_URL_KEY. A missing value leaves its view unset.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.common.async.ImageLoader;
import com.lanrerio.common.utils.Logger;

public class SupplierActivity extends Activity {

	public static final String IMAGE_URL_KEY = "image_url_key";
	public static final String DESCRITION_KEY = "description_key";
	private ImageView imageView;
	private TextView textView;
	private ImageLoader imageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.supplier_layout);
		imageView = (ImageView) findViewById(R.id.supplierImage);
		textView = (TextView) findViewById(R.id.supplierText);

		imageLoader = new ImageLoader(this, R.drawable.no_image_160, R.drawable.image_load, "", 200);

		// The launching intent must carry extras.
		Bundle bundle = getIntent().getExtras();
		String descr = bundle.getString(DESCRITION_KEY);
		String imageUrl = bundle.getString(IMAGE_URL_KEY);

		if (descr != null) {			
			// Rewrites "font" followed by any whitespace and "face", in any case, as "font face",
			// so "<FONT  FACE=" becomes "<font face=". It then appends a closing font tag.
			descr = descr.replaceAll("(?i)font\\s+face", "font face") + "</font>";
			textView.setText(Html.fromHtml(descr));
		}

		if (imageUrl != null)
			imageLoader.displayImage(imageUrl, imageView);

	}

	@Override
	protected void onDestroy() {
		Logger.d("On destroy");
		// Stops the loader's thread before the activity goes away.
		imageLoader.stopThread();

		super.onDestroy();
	}
}
