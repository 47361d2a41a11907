/*
 * Collects a phone number, shows the delivery city, region and cart total, and sends the cart as
 * an order through a background web service task. Location ids and phone come from shared
 * preferences, and the phone is saved back on pause, cancel and confirm. Confirm is enabled only
 * when both location names resolve and the phone has at least ten digits. The result callback
 * shows a success or failure dialog on the parent activity, clears the cart only on success, and
 * finishes.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerio.android.async.WebServiceRequestAsyncTask;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.async.AsyncTaskManager;
import com.lanrerio.common.db.model.OrderProduct;
import com.lanrerio.common.db.model.OrderRequest;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.db.selectors.LocationSelector;
import com.lanrerio.common.listeners.OnTaskCompleteListener;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;
import com.lanrerio.common.utils.Utils;
import com.lanrerio.common.ws.transport.Order;

import java.util.List;

/**
 * Оформление заказа из корзины; запускается внутри дочерней TabActivity.
 */
public class OrderActivity extends Activity implements OnTaskCompleteListener<Void, Order> {

	/**
	 * Assigned in setUpValues and read again when the order is confirmed.
	 */
	private ShopCartHelper					scHelper;

	private Button							cancelButton;
	private Button							confirmButton;
	private TextView						grandTotal;
	private TextView						zone;
	private TextView						regionType;
	private TextView						regionCaption;

	private EditText						phoneNumber;

	/**
	 * Delivery address text built in setUpValues; empty when the city or region name cannot be
	 * found.
	 */
	private String							address;
	private String							cityId;
	/**
	 * True only when both location names resolved; checkPhoneNumber combines it with the phone
	 * rule.
	 */
	private boolean							confirmUnlock;

	/**
	 * Runs the order request; built with this activity as the completion listener, so results
	 * arrive in onTaskComplete.
	 */
	private AsyncTaskManager<Void, Order>	manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.order_layout);

		phoneNumber = (EditText) findViewById(R.id.OrderPhoneNumber);

		cancelButton = (Button) findViewById(R.id.OrderCancelButton);
		confirmButton = (Button) findViewById(R.id.OrderConfirmButton);

		grandTotal = (TextView) findViewById(R.id.OrderSummValue);

		zone = (TextView) findViewById(R.id.OrderZoneValue);
		regionType = (TextView) findViewById(R.id.OrderRegionCaption);
		regionCaption = (TextView) findViewById(R.id.OrderRegionValue);

		phoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(	TextView exampleView, int actionId, KeyEvent event) {

				boolean handled = false;

				// Either the keyboard's done action or a hardware Enter key-down hides the soft
				// keyboard and consumes the event; any other action is left to the default
				// handling.
				if ( (actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) ) {

					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(exampleView.getWindowToken(), 0);
					handled = true;
				}
				return handled;
			}

		});

		phoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(	CharSequence s,
											int start,
											int count,
											int after) {

			}

			@Override
			public void onTextChanged(	CharSequence s,
										int start,
										int before,
										int count) {

				// Re-checked on every edit so the confirm button follows the typed number.
				checkPhoneNumber();
			}
		});

		// Uses getParent() because this activity runs as a child; handleRetainedTask reattaches a
		// task kept across a configuration change by onRetainNonConfigurationInstance.
		manager = new AsyncTaskManager<Void, Order>(getParent(), this);
		manager.handleRetainedTask(getLastNonConfigurationInstance());

		cancelButton.setOnClickListener(new OnCancelButtonClick());
		confirmButton.setOnClickListener(new OnConfirmButtonClick());

		// setUpValues must come first: it sets confirmUnlock and fills the phone field, and the
		// explicit check afterwards sets the button state from those loaded values.
		setUpValues();

		checkPhoneNumber();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		return manager.retainTask();
	}

	/**
	 * A cancelled task only shows a toast. If get() throws, the error is logged and the order
	 * counts as failed for want of a network answer.
	 */
	@Override
	public void onTaskComplete(AbstractTask<Void, Order> task) {

		if ( !task.isCancelled() ) {

			Order order = null;

			try {
				order = task.get();
			} catch (Exception e) {

				Logger.e(e.getMessage());
				order = new Order();
				order.errorResponse = true;
			}

			// A null result from get() shows no dialog and leaves the activity open.
			if ( order != null ) {

				// Any code other than 200 counts as failure; a positive code such as 500 picks the
				// server message, while zero or a negative code picks the network message.
				if ( order.errorResponse || order.responseCode != 200 ) {

					String reason = null;

					if ( order.responseCode > 0 ) {

						reason = getString(R.string.OrderActivityOrderNonCompletedServer);
					} else {

						reason = getString(R.string.OrderActivityOrderNonCompletedNetwork);
					}

					String msg = getString(R.string.OrderActivityOrderNonCompleted, reason);
					String head = getString(R.string.OrderActivityOrderNonCompletedHead);

					showNegativeDialog(head, msg);

					finish();

				} else {

					String msg = getString(R.string.OrderActivityOrderCompleted);
					String head = getString(R.string.OrderActivityOrderCompletedHead);

					// The cart is cleared only on success, before the dialog is shown.
					ShopCartHelper.getInstance().clear();

					showPositiveDialog(head, msg);

					finish();
				}
			}
		} else {

			Toast.makeText(this, getString(R.string.OrderActivityOrderActionCanceled), Toast.LENGTH_SHORT).show();
		}
	}

	private void showPositiveDialog(String head, String msg) {

		// Built on the parent activity so the dialog is not tied to this activity, which finishes
		// right after show.
		AlertDialog dialog = new AlertDialog.Builder(getParent()).create();
		dialog.setTitle(head);
		dialog.setMessage(msg);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ShopCartOrderDeliveryInfoCloseButton), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Assumes the hierarchy tab host, tab group, this activity; closing the dialog
				// switches to the first tab.
				TabActivity ta = (TabActivity) getParent().getParent();
				ta.getTabHost().setCurrentTab(0);
				
			}
		});

		dialog.show();
	}
	
	private void showNegativeDialog(String head, String msg) {

		AlertDialog dialog = new AlertDialog.Builder(getParent()).create();
		dialog.setTitle(head);
		dialog.setMessage(msg);
		dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.ShopCartOrderDeliveryInfoCloseButton), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		dialog.show();
	}

	private void saveSettings() {

		if ( phoneNumber.getText() != null ) {

			String phone = phoneNumber.getText().toString();
			SharedPreferenceHelper.getInstance().setPhone(phone);
		}
	}

	@Override
	protected void onPause() {

		super.onPause();

		saveSettings();
	}

	private void setUpValues() {

		SharedPreferenceHelper sph = SharedPreferenceHelper.getInstance();

		String phone = sph.getPhone();
		cityId = sph.getCityId();
		String regionId = sph.getRegionId();

		LocationSelector ls = new LocationSelector(this);

		String city = ls.getLocationName(cityId);
		String region = ls.getLocationName(regionId);

		// Either missing name locks confirm and empties the address; the zone field is left as the
		// layout had it.
		if ( city == null || region == null ) {

			regionType.setText("");
			regionCaption.setText("");
			address = "";
			confirmUnlock = false;

		} else {

			int type = ls.getCityLocationsType(cityId);

			zone.setText(city);
			regionCaption.setText(region);

			// 1 - город с метро
			if ( type == 1 ) {
				// Type 1 gives "City, <metro label> Region"; any other type gives "City, Region".
				address = city + ", " + getString(R.string.preferenceLocationMetro) + " " + region;
			} else {
				address = city + ", " + region;
			}

			// Types other than 1 and 2 leave the region type caption unchanged.
			switch (type) {

				case 1:
					regionType.setText(R.string.preferenceLocationMetro);
					break;
				case 2:
					regionType.setText(R.string.preferenceLocationDistrict);
					break;
			}

			confirmUnlock = true;
		}

		phoneNumber.setText(phone);

		scHelper = ShopCartHelper.getInstance();

		// The total is shown only for a non-empty cart; otherwise the layout's text stays.
		if ( !scHelper.isEmpty() ) {

			grandTotal.setText(String.format("%.2fр.", scHelper.getGrandTotal()));
		}
	}

	private void checkPhoneNumber() {

		boolean isOK = false;

		if ( phoneNumber.getText() != null ) {

			String phone = phoneNumber.getText().toString();
			// Non-digits are stripped before counting, e.g. "(555) 123-4567" becomes "5551234567",
			// ten digits, which passes.
			phone = phone.replaceAll("\\D+", "");

			if ( phone != null && phone.length() >= 10 ) {

				isOK = true;
			} else {

				isOK = false;
			}
		}

		confirmButton.setEnabled(isOK && confirmUnlock);
	}

	class OnCancelButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard and saves the phone before finishing, the same as a confirmed
			// order.
			imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);

			saveSettings();

			finish();
		}
	}

	class OnConfirmButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Saved before validation, so the typed number persists even when the order is not
			// sent.
			saveSettings();

			String phone = phoneNumber.getText().toString();
			phone = phone.replaceAll("\\D+", "");
			Logger.d(phone);

			// The same ten-digit rule as checkPhoneNumber, applied to the digits-only string that
			// is sent as msisdn.
			if ( phone == null || phone.length() < 10 ) {

				return;
			}

			Order order = new Order();

			OrderRequest or = new OrderRequest();

			or.address = address;
			or.cityId = cityId;
			or.msisdn = phone;
			or.deviceId = Utils.uniqueString(getParent());

			List<ShopCartItem> sciList = scHelper.getShopCartItems();

			// Regular items become order products with their amount; a delivery item only sets
			// deliveryName from its price, and if several are present the last one wins.
			for ( ShopCartItem item : sciList ) {

				if ( !item.isDelivery ) {

					OrderProduct op = new OrderProduct();

					op.productId = item.productId;
					op.productQuantity = item.amount;

					or.products.add(op);

				} else {
					
					or.deliveryName = getString(R.string.deliveryNameTemplate, item.price);
				}
			}

			order.request = or;

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(phoneNumber.getWindowToken(), 0);

			// Hands the request to the manager; its outcome comes back through onTaskComplete.
			manager.setTask(new WebServiceRequestAsyncTask(OrderActivity.this, order));
		}
	}
}
