/*
 * Shows one past purchase, looked up by the id in the launching intent's extras, as a list of its
 * cart items between an inflated header (shop name) and footer (total, availability caption,
 * buttons). The add-to-cart button is enabled only when the purchase exists and its supplier is
 * available in the region id stored in preferences. Pressing it copies the purchase's non-delivery
 * items into the shared cart at current product prices and closes the screen.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerio.android.adapters.ShopCartListAdapter;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.common.db.model.ProductItem;
import com.lanrerio.common.db.model.PurchaseHistory;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.db.selectors.ProductSelector;
import com.lanrerio.common.db.selectors.PurchaseHistorySelector;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.util.List;

public class LastPurchaseActivity extends Activity {

	private long				id;
	/**
	 * Loaded once in onCreate and null when no purchase matches the id; the add-to-cart listener
	 * reads it without a null check and relies on the button being disabled in that case.
	 */
	private PurchaseHistory		history;
	private ListView			listView;
	private ShopCartListAdapter	adapter;
	private LinearLayout		headerLayout;
	private LinearLayout		footerLayout;

	private TextView			shopCartOrderSuppierNameText;
	private TextView			shopCartOrderGrantTotalValue;
	private TextView			notAvailCaption;
	private Button				addToCartButton;
	private Button				closeButton;

	private PurchaseHistorySelector	phHelper;

	@Override
	protected void onCreate(	Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// populateFields must run after setContentView, because the list view is looked up in the
		// content view while the header and footer come from their own layouts.
		setContentView(R.layout.last_purchase_dialog_layout);

		populateFields();

		SharedPreferenceHelper sph = SharedPreferenceHelper.getInstance(this);
		String currentLocationId = sph.getRegionId();

		// getExtras() must be non-null here; a missing key makes Bundle.getLong return 0.
		id = getIntent().getExtras().getLong(Constants.LAST_PURCHASE_ID_KEY);

		phHelper = new PurchaseHistorySelector(this);

		setTitle(R.string.lastPurchaseTitle);

		history = phHelper.getPurchase(id);

		adapter = new ShopCartListAdapter(this);

		// Header and footer are added before setAdapter, which older platform versions require;
		// passing false makes them non-selectable list rows.
		listView.addHeaderView(headerLayout, null, false);
		listView.addFooterView(footerLayout, null, false);

		listView.setAdapter(adapter);

		if ( history != null ) {
			adapter.setItems(history.shopCartItems);
			// Formats the total with two decimals and the ruble suffix using the default locale,
			// e.g. 1234.5 becomes 1234.50р. with a dot separator or 1234,50р. with a comma.
			shopCartOrderGrantTotalValue.setText(String.format("%.2fр.", history.total));
			shopCartOrderSuppierNameText.setText(history.shopName);
		}

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		View.OnClickListener abtcl = new AddToShopCartButton();

		addToCartButton.setOnClickListener(abtcl);

		// The null check comes first so history.shopId is never read when no purchase was found.
		boolean isAvail = (history != null) && phHelper.isSupplierAvaliableInCurrentLocation(currentLocationId, history.shopId);

		if ( isAvail ) {

			notAvailCaption.setVisibility(View.GONE);
			addToCartButton.setEnabled(true);

		} else {

			notAvailCaption.setVisibility(View.VISIBLE);
			addToCartButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the adapter's image loader thread before the activity is torn down.
		adapter.imageLoader.stopThread();
		super.onDestroy();
	}

	private void populateFields() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent because they are attached later as list header and footer
		// views.
		headerLayout = (LinearLayout) inflater.inflate(R.layout.last_purchase_header_layout, null);

		footerLayout = (LinearLayout) inflater.inflate(R.layout.last_purchase_footer_layout, null);

		shopCartOrderSuppierNameText = (TextView) headerLayout.findViewById(R.id.LastPurchaseSupplierNameText);
		shopCartOrderGrantTotalValue = (TextView) footerLayout.findViewById(R.id.ShopCartOrderGrantTotalValue);

		notAvailCaption = (TextView) footerLayout.findViewById(R.id.LastPurchaseNotAvailCaption);
		closeButton = (Button) footerLayout.findViewById(R.id.LastPurchaseCloseButton);
		addToCartButton = (Button) footerLayout.findViewById(R.id.LastPurchaseAddToCartButton);

		listView = (ListView) findViewById(R.id.lastPurchaseList);
	}

	private class AddToShopCartButton implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			ShopCartHelper scHelper = ShopCartHelper.getInstance();
			ProductSelector productSelector = new ProductSelector(LastPurchaseActivity.this);

			// The cart's shop id and name are set to the purchase's shop before any item is added.
			scHelper.setShopId(history.shopId);
			scHelper.setShopName(history.shopName);

			List<ShopCartItem> items = history.shopCartItems;

			// The database is opened once around the whole loop and closed only after it, so each
			// product lookup reuses the same open connection.
			productSelector.openDatabaseUnsafe();

			for ( ShopCartItem item : items ) {

				// Delivery lines are not copied into the cart.
				if ( !item.isDelivery ) {

					ProductItem pi = productSelector.getProductItemUnsafe(history.regionId, item.productId);

					// используем текущую цену товара, а не предыдущую,
					// и пересчитываем subTotal.
					item.price = pi.price;
					// Example: amount 3 at a current price of 12.50 gives subTotal 37.50; the item
					// object from history is changed in place before being added.
					item.subTotal = item.amount * pi.price;

					scHelper.add(item);
				}
			}

			productSelector.closeDatabaseUnsafe();

			finish();
		}
	}
}
