package com.lanrerio.android;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ImagesTest extends ServerTest {

	/** The colour and size of what the view shows, once the server's picture came. */
	private static String picture(ImageView view, int size) throws Exception {
		waitUntil(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() <= size
					&& ((BitmapDrawable) d).getBitmap().getPixel(1, 1) >>> 24 == 0xFF
					&& ((BitmapDrawable) d).getBitmap().getPixel(1, 1) != 0xFFBBDEFB;
		});
		android.graphics.Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return Integer.toHexString(b.getPixel(1, 1)) + " " + b.getWidth();
	}

	@Test
	public void productAndLogoPicturesComeFromTheServer() throws Exception {
		loadFromServer("1", "11");
		startTabs();
		ListView products = (ListView) openGroup(1).findViewById(R.id.productList);
		rows(products);
		// sushi's colour, at the list's size
		assertEquals("ff1e88e5 80", picture((ImageView) products.getChildAt(0).findViewById(R.id.productImage), 80));

		ListView suppliers = (ListView) showTab(1).findViewById(R.id.suppliersList);
		rows(suppliers);
		assertEquals("ff1e88e5 200", picture((ImageView) suppliers.getChildAt(1).findViewById(R.id.supplierListImage), 200));
	}
}
