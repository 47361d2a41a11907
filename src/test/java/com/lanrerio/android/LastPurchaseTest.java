/*
 * Covers the last-purchase screen: showing a saved order, re-adding it to the cart at current
 * prices, and refusing when the shop does not serve the region or the purchase is missing.
 * openLastPurchase saves a cart through PurchaseHistoryLoader and empties the cart. It then
 * presses the cart tab's last-purchase button and builds the activity from the intent that click
 * started, so the screen gets the same extras the app passes. Tests change the product table or
 * the region before or after opening and check the list, totals, button state and image loader
 * count.
 */
package com.lanrerio.android;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.common.db.loaders.ProductLoader;
import com.lanrerio.common.db.loaders.PurchaseHistoryLoader;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class LastPurchaseTest extends AppTest {

	/** A purchase saved as the order screen saves it, then the cart emptied. */
	private ActivityController<LastPurchaseActivity> openLastPurchase() {
		// One line, two pizzas at 350, for shop 1. It is saved as history before the cart is
		// cleared, so the button has a purchase to show while the cart itself is empty.
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 2);
		new PurchaseHistoryLoader(app).saveShopCart(ShopCartHelper.getInstance().getShopCart());
		ShopCartHelper.getInstance().clear();
		startTabs();
		View button = showTab(3).findViewById(R.id.ShopCartOrderShowLastPurchase);
		// The button must be visible before the click, otherwise performClick would start nothing
		// and getNextStartedActivity would return null.
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		// setup drives the activity through create, start and resume so its views and list exist
		// when the test reads them.
		return Robolectric.buildActivity(LastPurchaseActivity.class, started).setup();
	}

	@Test
	public void addToCartTakesTodaysPrices() throws Exception {
		seedShop();
		ActivityController<LastPurchaseActivity> screen = openLastPurchase();
		LastPurchaseActivity last = screen.get();
		ListView list = (ListView) last.findViewById(R.id.lastPurchaseList);
		assertEquals(Arrays.asList("Пицца Рома", "Маргарита 2x350.00р. = 700.00р."), rows(list).subList(0, 2));
		assertEquals("700.00р.", text(last, R.id.ShopCartOrderGrantTotalValue));

		// Product 102 is reloaded at 360 after the screen shows the stored 350, so the cart's 720
		// (2 × 360) proves the add reads current prices, not the saved 700.
		load(new ProductLoader(app, "11"), docs(product(102, 1, 1, "Маргарита", 360)));
		last.findViewById(R.id.LastPurchaseAddToCartButton).performClick();
		assertEquals(720.0, ShopCartHelper.getInstance().getGrandTotal(), 0.001);
		assertEquals("Пицца Рома", ShopCartHelper.getInstance().getShopName());
		// One image loader is live while the screen is up. After destroy the count is polled down
		// to zero, so the loader is released with the activity.
		assertEquals(1, imageLoaders(last));
		screen.destroy();
		waitUntil(() -> imageLoaders(last) == 0);
	}

	@Test
	public void shopThatDoesNotServeTheRegionCannotBeAdded() throws Exception {
		seedShop();
		// Region 21 is set after seeding, so Пицца Рома no longer serves the chosen region: the
		// not-available caption shows and the add button is disabled.
		SharedPreferenceHelper.getInstance().setRegionId("21");
		LastPurchaseActivity last = openLastPurchase().get();
		assertEquals(View.VISIBLE, last.findViewById(R.id.LastPurchaseNotAvailCaption).getVisibility());
		assertFalse(last.findViewById(R.id.LastPurchaseAddToCartButton).isEnabled());
	}

	@Test
	public void purchaseThatIsNotStoredOffersNothingToAdd() throws Exception {
		seedShop();
		// Id 42 is passed in the same extra key the app's intent uses, but no purchase is stored
		// under it, so the add button stays disabled.
		Intent intent = new Intent(app, LastPurchaseActivity.class).putExtra("com.lanrerio.android.lastPurchaseActivity.id", 42L);
		LastPurchaseActivity last = Robolectric.buildActivity(LastPurchaseActivity.class, intent).setup().get();
		assertFalse(last.findViewById(R.id.LastPurchaseAddToCartButton).isEnabled());
	}
}
