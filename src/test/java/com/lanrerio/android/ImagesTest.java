/*
 * Checks that product and supplier pictures fetched from the server reach their image views,
 * through the lists and through ImageLoader used directly. Each test starts the screen or builds a
 * view, then calls picture, which polls until the view holds a bitmap that fits the expected
 * width, is opaque at pixel (1,1) and differs from the excluded colour 0xFFBBDEFB. It then reports
 * that pixel and the width as text. The last test runs two downloads into one reused view and
 * checks that the older one, ending late, leaves the newer cached picture in place.
 */
package com.lanrerio.android;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrerio.common.async.ImageLoader;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ImagesTest extends ServerTest {

	/** The colour and size of what the view shows, once the server's picture came. */
	private static String picture(ImageView view, int size) throws Exception {
		// All three conditions must hold before reading the bitmap. Width alone would pass on a
		// small drawable shown earlier, and the pixel tests drop a see-through or 0xFFBBDEFB
		// image, so the result only reflects the arrived picture.
		waitUntil(() -> {
			Drawable d = view.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() <= size
					&& ((BitmapDrawable) d).getBitmap().getPixel(1, 1) >>> 24 == 0xFF
					&& ((BitmapDrawable) d).getBitmap().getPixel(1, 1) != 0xFFBBDEFB;
		});
		android.graphics.Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Builds the string as hex ARGB, a space, then the width, e.g. "ff1e88e5 80" for an opaque
		// pixel in an 80-pixel-wide bitmap.
		return Integer.toHexString(b.getPixel(1, 1)) + " " + b.getWidth();
	}

	@Test
	public void productAndLogoPicturesComeFromTheServer() throws Exception {
		loadFromServer("1", "11");
		startTabs();
		ListView products = (ListView) openGroup(1).findViewById(R.id.productList);
		// The list's rows are read before getChildAt, which only returns child views the list
		// already holds.
		rows(products);
		// sushi's colour, at the list's size
		assertEquals("ff1e88e5 80", picture((ImageView) products.getChildAt(0).findViewById(R.id.productImage), 80));

		ListView suppliers = (ListView) showTab(1).findViewById(R.id.suppliersList);
		rows(suppliers);
		assertEquals("ff1e88e5 200", picture((ImageView) suppliers.getChildAt(1).findViewById(R.id.supplierListImage), 200));
	}

	@Test
	public void loaderWithTheDefaultsShowsTheProductPicture() throws Exception {
		startTabs();
		ImageView view = new ImageView(top());
		// Built with only the two drawables, the loader still yields the 80-wide product picture,
		// so the defaults give the same size as the list.
		new ImageLoader(top(), R.drawable.no_image_160, R.drawable.image_load).displayImage(201, view);
		assertEquals("ff1e88e5 80", picture(view, 80));
	}

	@Test
	public void reusedViewKeepsTheCachedPictureWhenAnOlderDownloadEnds() throws Exception {
		startTabs();
		// The extra arguments here are a string resource and the size 80, the same width the
		// assertions expect.
		ImageLoader loader = new ImageLoader(top(), R.drawable.no_image_160, R.drawable.image_load, R.string.ImageLoadingUrl, 80);
		ImageView first = new ImageView(top());
		loader.displayImage(201, first);
		assertEquals("ff1e88e5 80", picture(first, 80));

		ImageView reused = new ImageView(top());
		// Both requests go to the same view: 101 first, then 201, whose picture is already cached
		// from the first view.
		loader.displayImage(101, reused);
		loader.displayImage(201, reused);
		Map<String, ?> cache = ReflectionHelpers.getField(loader, "cache");
		// The cache field is read by reflection and polled until the older download's entry lands,
		// so the check below runs after that download has finished.
		waitUntil(() -> cache.containsKey("00101080"));
		// The pause and idle give that download's result time to reach the main thread. If it
		// overwrote the view, the assertion would see 101's picture instead of 201's.
		Thread.sleep(200);
		idle();
		assertEquals("ff1e88e5 80", picture(reused, 80));
	}
}
