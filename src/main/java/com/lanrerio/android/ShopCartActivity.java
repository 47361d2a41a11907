/*
 * Shows the shopping cart as a list with an inflated header and footer. It loads the delivery
 * terms for the cart's shop in the background and enables the place-order button based on them.
 * onResume and every cart change go through updateActivity: an empty cart resets the view and the
 * shared delivery state, while a filled cart is drawn and updateDeliveryInfo is called. The
 * delivery terms and their load status live in StateHolder.ShopCartState, so they outlive this
 * activity; a request starts only while the status is NEW, and onComplete stores the result, fills
 * the footer and re-checks the button. The activity runs inside a TabGroupActivity, reached
 * through getParent() for dialogs and child screens.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrerio.android.adapters.ShopCartListAdapter;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.widget.InfoDialog;
import com.lanrerio.android.widget.OnShopCartAlertDialogResult;
import com.lanrerio.android.widget.ShopCartAlertDialog;
import com.lanrerio.common.async.DeliveryInternetJsonTask;
import com.lanrerio.common.db.model.DeliveryInfo;
import com.lanrerio.common.db.selectors.PurchaseHistorySelector;
import com.lanrerio.common.listeners.IOnTaskCompleteListener;
import com.lanrerio.common.utils.DateParser;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;

/**
 * Serves both as the listener for the delivery-info task and as the receiver of the two choices
 * offered by the off-hours alert dialog.
 */
public class ShopCartActivity extends Activity implements IOnTaskCompleteListener<DeliveryInfo>, OnShopCartAlertDialogResult {

    /**
     * Obtained once in onCreate; every total, item list and shop name shown on this screen comes
     * from it.
     */
    private ShopCartHelper shopCartHelper;

    /**
     * Inflated in populateFields; every text view, button and the progress bar below are found
     * inside these two rows, so they scroll with the list.
     */
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;

    private TextView shopCartOrderSuppierNameText;
    private TextView shopCartOrderGrantTotalValue;
    private TextView shopCartOrderMinSumText;
    private TextView shopCartOrderDeliveryText;
    private TextView shopCartOrderDeliveryDaysText;
    /**
     * Shown, together with the reload button, only after a failed delivery request.
     */
    private TextView shopCartOrderDeliveryLoadFail;

    private Button shopCartOrderClearButton;
    private Button shopCartOrderPlaceOrderButton;
    private Button shopCartOrderReloadDelivery;
    private Button shopCartOrderShowLastPurchase;
    private Button shopCartOrderOpenSupportPage;

    private ProgressBar shopCartOrderProgressBar;
    private TextView shopCartOrderProgressText;

    /**
     * Used only to look up the last purchase id when the cart is empty.
     */
    private PurchaseHistorySelector phHelper;

    private ShopCartListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shopping_cart_layout);
        
        // Must run before the list setup below, because it creates headerLayout and footerLayout.
        populateFields();
        
		ListView shopCartOrderOrderList = (ListView) findViewById(R.id.ShopCartOrderOrderList);
		// Header and footer are added as non-selectable rows before setAdapter; they shift item
		// positions, so the click handlers work from the id argument rather than the position.
		shopCartOrderOrderList.addHeaderView(headerLayout, null, false);
		shopCartOrderOrderList.addFooterView(footerLayout, null, false);

		shopCartHelper = ShopCartHelper.getInstance();
		// Built with the parent tab host as its context, as are the dialogs and intents below.
		phHelper = new PurchaseHistorySelector(getParent());
		listAdapter = new ShopCartListAdapter(this);
		
		shopCartOrderOrderList.setAdapter(listAdapter);

        shopCartOrderPlaceOrderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // проверяем рабочий день или нет
                if (DateParser.parseDate(StateHolder.ShopCartState.di.workDays, StateHolder.ShopCartState.di.holyDays)) {
                    startOrderActivity();
                } else {
                    // иначе показываем предупреждение
                    String info = "";
                    String dayOfWeek = "";
                    // The warning quotes whichever schedule applies today, the working-day one or
                    // the holiday one.
                    if (DateParser.isWorkDay()) {
                        info = getString(R.string.AlertWorkDaysText);
                        dayOfWeek = StateHolder.ShopCartState.di.workDays;
                    } else {
                        info = getString(R.string.AlertHolyDaysText);
                        dayOfWeek = StateHolder.ShopCartState.di.holyDays;
                    }
                    // показываем диалоговое окно
                    ShopCartAlertDialog dialog = new ShopCartAlertDialog(getParent(), info, dayOfWeek, ShopCartActivity.this);
                    dialog.show();
                }
            }
        });

        shopCartOrderClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the cart cleared, updateActivity takes the setEmptyCart path, which also
                // resets the shared delivery state.
                shopCartHelper.clear();
                updateActivity();
            }
        });

        shopCartOrderReloadDelivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDeliveryInfo();
            }
        });

        shopCartOrderOpenSupportPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getParent(), SupportFormActivity.class);
                startActivity(intent);
            }
        });
		
		// A long press removes an item and a tap opens it; see the two listener classes at the
		// end.
		ShopCartListLongClickListener lClickListener = new ShopCartListLongClickListener();
		shopCartOrderOrderList.setOnItemLongClickListener(lClickListener);
		
		ShopCartListClickListener cartListClickListener = new ShopCartListClickListener();
		shopCartOrderOrderList.setOnItemClickListener(cartListClickListener);
    }

    @Override // результат загрузки информации о доставке
    public void onComplete(DeliveryInfo deliveryInfo) {
        // On success the result replaces the shared DeliveryInfo, and the status becomes COMPLETE
        // before the button check, because updateSetOrderButtonStatus ignores every other status.
        if (!deliveryInfo.errorFinish) {
            StateHolder.ShopCartState.di = deliveryInfo;
            fillDeliveryArea();
            StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_COMPLETE;
            updateSetOrderButtonStatus();
        } else {
            // On failure the status goes back to NEW, so the reload button or the next onResume
            // sends a new request.
            hideProgress();
            showFail();
            StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_NEW;    
        }
    }

    @Override
    public void onOverride() {
        startOrderActivity();
    }

    @Override
    public void onClear() {
        shopCartHelper.clear();
        updateActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateActivity();
    }

    /**
     * Does nothing unless the status is COMPLETE and di is set, leaving the button as
     * updateDeliveryInfo or setEmptyCart left it. With a positive delivery price ordering is
     * allowed. With no price but a minimum sum, the total must reach that minimum: minimumSumm 500
     * with a total of 450 keeps the button disabled, while a total of 500 enables it. With neither
     * a price nor a minimum, ordering is allowed.
     */
    private void updateSetOrderButtonStatus() {
        if ((StateHolder.ShopCartState.deliveryInfoStatus == StateHolder.DELIVERY_INFO_COMPLETE) && (StateHolder.ShopCartState.di != null)) {
            if (StateHolder.ShopCartState.di.deliveryPrice > 0) {
                shopCartOrderPlaceOrderButton.setEnabled(true);
            } else if (!(StateHolder.ShopCartState.di.deliveryPrice > 0) && (StateHolder.ShopCartState.di.minimumSumm > 0)) {
                shopCartOrderPlaceOrderButton.setEnabled(shopCartHelper.getGrandTotal() >= StateHolder.ShopCartState.di.minimumSumm);
            } else if ((StateHolder.ShopCartState.di.deliveryPrice <= 0) && (StateHolder.ShopCartState.di.minimumSumm <= 0)) {
                shopCartOrderPlaceOrderButton.setEnabled(true);
            } else {
                shopCartOrderPlaceOrderButton.setEnabled(false);
            }
        }
    }

    /**
     * Opens the order form as a child of the tab host, so this activity must be hosted by a
     * TabGroupActivity.
     */
    private void startOrderActivity() {
        // стартуем форму подтверждения заказа
        Intent intent = new Intent(getParent(), OrderActivity.class);
        ((TabGroupActivity)getParent()).startChildActivity("OrderActivity", intent);
    }

    /**
     * The single refresh point after any cart change; which path runs depends only on whether the
     * cart has items.
     */
    private void updateActivity() {
        if (shopCartHelper.isEmpty()) {
            setEmptyCart();
        } else {
            setCart();
        }
    }
	
    private void setEmptyCart() {
        // set title		
        shopCartOrderSuppierNameText.setText(getString(R.string.ShopCartOrderNoOrderText));
        // set footer
        shopCartOrderGrantTotalValue.setText("");

        hideProgress(); // hide progress info
        hideDeliveryInfo(); // hide delivery info
        hideFail(); // hide load delivery fail info

        // With nothing in the cart there is nothing to clear or order, so both buttons are
        // disabled.
        shopCartOrderClearButton.setEnabled(false);
        shopCartOrderPlaceOrderButton.setEnabled(false);

        shopCartOrderOpenSupportPage.setVisibility(View.GONE);

        // Setting the status to NEW and dropping the DeliveryInfo makes the next non-empty cart
        // fetch fresh terms instead of reusing the previous shop's.
        StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_NEW; // set delivery status to new
        StateHolder.ShopCartState.di = null; // clear delivery object

        listAdapter.setItems(null); // set null ShopCartItem array

        // get last purchase
        long lastPurchaseId = phHelper.getLastPurchaseId();
        showLastPurchase(lastPurchaseId); // locate button
    }

    /**
     * Fills the header, total and list from the helper, then calls updateDeliveryInfo;
     * fillDeliveryArea later replaces the total shown here once the delivery terms are applied.
     */
    private void setCart() {
        hideLastpurchase();

        shopCartOrderSuppierNameText.setText(shopCartHelper.getShopName());
        // Formats with two decimals and a ruble suffix in the default locale, so 1234.5 appears as
        // 1234.50р. or 1234,50р.
        shopCartOrderGrantTotalValue.setText(String.format("%.2fр.", shopCartHelper.getGrandTotal()));

        shopCartOrderClearButton.setEnabled(true);

        shopCartOrderOpenSupportPage.setVisibility(View.VISIBLE);

        listAdapter.setItems(shopCartHelper.getShopCartItems());      

        updateDeliveryInfo();
    }
	
    /**
     * The listener captures lastId, so each call replaces it with one for the newest id; ids of 0
     * or less count as no purchase and hide the button.
     */
    private void showLastPurchase(final long lastId) {
        if (lastId > 0) { // show Button if there is any last purchase
            shopCartOrderShowLastPurchase.setVisibility(View.VISIBLE);
            shopCartOrderShowLastPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started directly from this activity, unlike the product and order screens,
                    // which go through the tab host.
                    Intent intent = new Intent(ShopCartActivity.this, LastPurchaseActivity.class);
                    Bundle b = new Bundle();
                    b.putLong(Constants.LAST_PURCHASE_ID_KEY, lastId);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
        } else { // hide Button if there isn't last purchase
            shopCartOrderShowLastPurchase.setVisibility(View.GONE);
        }
    }

    /**
     * Called whenever the cart has items.
     */
    public void hideLastpurchase() {
        shopCartOrderShowLastPurchase.setVisibility(View.GONE);
    }

    private void showProgress() {
        shopCartOrderProgressText.setVisibility(View.VISIBLE);
        shopCartOrderProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        shopCartOrderProgressText.setVisibility(View.GONE);
        shopCartOrderProgressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves the failure views alone; callers hide those separately with hideFail.
     */
    private void hideDeliveryInfo() {
        shopCartOrderDeliveryText.setVisibility(View.GONE);
        shopCartOrderDeliveryDaysText.setVisibility(View.GONE);
        shopCartOrderMinSumText.setVisibility(View.GONE);
    }

    private void showFail() {
        shopCartOrderDeliveryLoadFail.setVisibility(View.VISIBLE);
        shopCartOrderReloadDelivery.setVisibility(View.VISIBLE);

        // The shop name is inserted into the ShopCartOrderDeliveryLoadFail format string.
        String text = String.format(getString(R.string.ShopCartOrderDeliveryLoadFail), shopCartHelper.getShopName());
        shopCartOrderDeliveryLoadFail.setText(text);
    }

    private void hideFail() {
        shopCartOrderDeliveryLoadFail.setVisibility(View.GONE);
        shopCartOrderReloadDelivery.setVisibility(View.GONE);
    }
	
	/**
	 * Puts the footer into a loading state, then acts on the shared status: NEW starts a request,
	 * COMPLETE redraws from the stored DeliveryInfo, and IN_PROGRESS keeps the progress visible
	 * until onComplete arrives.
	 */
	private void updateDeliveryInfo() {
        showProgress(); // show progress bar
        hideDeliveryInfo(); // hide text fields for delivery info area
        hideFail(); // hide load failed fields

        if (StateHolder.ShopCartState.deliveryInfoStatus == StateHolder.DELIVERY_INFO_NEW) {
            // load DeliveryInfo
            SharedPreferenceHelper helper = SharedPreferenceHelper.getInstance();
            // City and region ids default to "0" when none is stored; both must parse as integers,
            // or parseInt throws NumberFormatException.
            String cKey = helper.getCityId("0");
            String pKey = helper.getRegionId("0");
            String urlProto = getString(R.string.DeliveryUrl);
                   
            // The shop id, city and region used by this request are kept in the shared state next
            // to the result.
            StateHolder.ShopCartState.oldId = shopCartHelper.getShopId();
            StateHolder.ShopCartState.cKey = cKey;
            StateHolder.ShopCartState.pKey = pKey;
            
            // The activity is passed as both context and listener, so onComplete gets the result;
            // the URL template receives the shop id, city id and region id, in that order.
            DeliveryInternetJsonTask task = new DeliveryInternetJsonTask(this, Integer.parseInt(cKey), Integer.parseInt(pKey), this);
            task.execute(String.format(urlProto, shopCartHelper.getShopId(), cKey, pKey));

            // Ordering stays disabled and the status becomes IN_PROGRESS, so later calls, for
            // example from onResume, do not start a second request while this one runs.
            shopCartOrderPlaceOrderButton.setEnabled(false);
            StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_IN_PROGRESS;
        } else if (StateHolder.ShopCartState.deliveryInfoStatus == StateHolder.DELIVERY_INFO_COMPLETE) {
            // fill delivery info fields
            fillDeliveryArea();
            updateSetOrderButtonStatus();
        }
	}

    /**
     * Needs StateHolder.ShopCartState.di to be set. Draws the delivery text, the minimum-sum hint
     * and the days line, then passes the price and minimum to the cart helper.
     */
    private void fillDeliveryArea() {
        hideProgress();
        hideFail();

        shopCartOrderDeliveryText.setVisibility(View.VISIBLE);
        shopCartOrderDeliveryDaysText.setVisibility(View.VISIBLE);

        // With a paid delivery and a total below the minimum, the hint shows the shortfall:
        // minimumSumm 1000 with a total of 750 without delivery gives 250.
        if ((StateHolder.ShopCartState.di.minimumSumm > 0.0) && (StateHolder.ShopCartState.di.deliveryPrice > 0.0) && (StateHolder.ShopCartState.di.minimumSumm > shopCartHelper.getGrandTotalWithoutDelivery())) {
            shopCartOrderMinSumText.setVisibility(View.VISIBLE);
            shopCartOrderMinSumText.setText(getString(R.string.ShopCartorderDeliveryMinimumSumm, StateHolder.ShopCartState.di.minimumSumm - shopCartHelper.getGrandTotalWithoutDelivery()));
        } else if ((StateHolder.ShopCartState.di.minimumSumm > 0.0) && !(StateHolder.ShopCartState.di.deliveryPrice > 0.0) && (StateHolder.ShopCartState.di.minimumSumm > shopCartHelper.getGrandTotalWithoutDelivery())) {
            shopCartOrderMinSumText.setVisibility(View.VISIBLE);
            shopCartOrderMinSumText.setText(getString(R.string.ShopCartorderDeliveryFreeDeliverySumm, StateHolder.ShopCartState.di.minimumSumm));
        } else {
            shopCartOrderMinSumText.setVisibility(View.GONE);
        }

        shopCartOrderDeliveryText.setText(StateHolder.ShopCartState.di.delivery);
        String deliveryDaysTextProto = getString(R.string.ShopCartorderDeliveryDays);
        String allDay = getString(R.string.ShopCartorderDeliveryAllDay);

        String days;
        String dayType;

        // isWorkDay picks today's schedule; a schedule with no text is shown as the all-day label.
        if (DateParser.isWorkDay()) {
            days = ("".equals(StateHolder.ShopCartState.di.workDays)) ? allDay : StateHolder.ShopCartState.di.workDays;
            dayType = getString(R.string.ShopCartorderDeliveryWork);
        } else {
            days = ("".equals(StateHolder.ShopCartState.di.holyDays)) ? allDay : StateHolder.ShopCartState.di.holyDays;
            dayType = getString(R.string.ShopCartorderDeliveryHoly);
        }

        // The format receives the day type first and the days second.
        shopCartOrderDeliveryDaysText.setText(String.format(deliveryDaysTextProto, dayType, days));

        // Passing the price and minimum to the helper must come before the list and total refresh
        // below, which read what the helper derives from them.
        shopCartHelper.updateDeliveryInfo(StateHolder.ShopCartState.di.deliveryPrice, StateHolder.ShopCartState.di.minimumSumm);
        
        listAdapter.setItems(shopCartHelper.getShopCartItems());      
        shopCartOrderGrantTotalValue.setText(String.format("%.2fр.", shopCartHelper.getGrandTotal())); // reset grandTotal with checking minimumSumm and delivery
    }

    /**
     * Inflates the header and footer without a parent and finds the widgets in them; every widget
     * except the supplier name lives in the footer.
     */
    private void populateFields() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        headerLayout = (LinearLayout)inflater.inflate(R.layout.shopping_cart_header_layout, null);
        footerLayout = (LinearLayout)inflater.inflate(R.layout.shopping_cart_footer_layout, null);

        shopCartOrderSuppierNameText = (TextView) headerLayout.findViewById(R.id.ShopCartOrderSupplierNameText);

        shopCartOrderGrantTotalValue = (TextView) footerLayout.findViewById(R.id.ShopCartOrderGrantTotalValue);
        shopCartOrderProgressText = (TextView) footerLayout.findViewById(R.id.ShopCartOrderProgressText);
        shopCartOrderMinSumText = (TextView) footerLayout.findViewById(R.id.ShopCartOrderMinSumText);
        shopCartOrderDeliveryText = (TextView) footerLayout.findViewById(R.id.ShopCartOrderDeliveryText);
        shopCartOrderDeliveryDaysText = (TextView) footerLayout.findViewById(R.id.ShopCartOrderDeliveryDaysText);
        shopCartOrderDeliveryLoadFail = (TextView) footerLayout.findViewById(R.id.ShopCartOrderDeliveryLoadFail);

        // The clear button is the footer view with the id ShopCartOrderDeliveryInfoButton.
        shopCartOrderClearButton = (Button) footerLayout.findViewById(R.id.ShopCartOrderDeliveryInfoButton);
        shopCartOrderPlaceOrderButton = (Button) footerLayout.findViewById(R.id.ShopCartOrderPlaceOrderButton);
        shopCartOrderReloadDelivery = (Button) footerLayout.findViewById(R.id.ShopCartOrderReloadDelivery);
        shopCartOrderShowLastPurchase = (Button) footerLayout.findViewById(R.id.ShopCartOrderShowLastPurchase);
        shopCartOrderOpenSupportPage = (Button) footerLayout.findViewById(R.id.ShopCartOrderOpenSupportPage);

        shopCartOrderProgressBar = (ProgressBar) footerLayout.findViewById(R.id.ShopCartOrderProgressBar);
    }

    /**
     * The row whose id is Integer.MAX_VALUE is never removed, since taps on it show the delivery
     * description. Returning true consumes the long press, so no tap event follows it.
     */
    class ShopCartListLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        	if (id != Integer.MAX_VALUE) {
	            // The long id is narrowed to int for the helper; updateActivity then redraws and
	            // switches to the empty view if this was the last item.
	            shopCartHelper.remove((int)id); // remove exact id from ShopCartHelper
	            updateActivity(); // updateActivity
        	}

            return true;
        }
    }

    /**
     * A tap on the Integer.MAX_VALUE row shows the stored delivery description under the shop
     * name; any other id is treated as a product id and opened in ProductActivity inside the tab
     * host.
     */
    class ShopCartListClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	Logger.d("Position = " + position);
        	Logger.d("id       = " + id);
        	if (id == Integer.MAX_VALUE) {
        		// show dialog with description
        		InfoDialog dialog = new InfoDialog(getParent(), shopCartHelper.getShopName(), StateHolder.ShopCartState.di.description);
        		dialog.show();
        	} else {
	            Intent intent = new Intent(getParent(), ProductActivity.class);
	            Bundle b = new Bundle();
	            b.putLong(Constants.PRODUCT_ID_KEY, id);
	            // Tells the product screen that it was opened from the cart.
	            b.putBoolean(Constants.PRODUCT_FROM_SHOPCART, true);        
	            intent.putExtras(b);
	            ((TabGroupActivity)getParent()).startChildActivity("ProductActivity", intent);
        	}
        }
    }
}
