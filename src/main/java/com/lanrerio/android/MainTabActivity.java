package com.lanrerio.android;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.common.db.selectors.LocationSelector;
import com.lanrerio.common.listeners.OnShopCartChangeListener;
import com.lanrerio.common.listeners.OnTabReselectListener;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;

/**
 * Root screen with four tabs in fixed order: menu, suppliers, settings, cart. The cart tab label
 * tracks the position count through the cart listener.
 */
public class MainTabActivity extends TabActivity implements OnShopCartChangeListener, View.OnTouchListener {

	private TextView	shopCartText;
	
	@Override
	public void onCreate(	Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Resources res = getResources(); // Resource object to get Drawables
		TabHost tabHost = getTabHost(); // The activity TabHost
		TabHost.TabSpec spec; // Reusable TabSpec for each tab
		Intent intent; // Reusable Intent for each tab

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, MenuGroupActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("menu").setIndicator(res.getString(R.string.tabMenu), res.getDrawable(R.drawable.ic_menu)).setContent(intent);
		tabHost.addTab(spec);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, SuppliersGroupActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("suppliers").setIndicator(res.getString(R.string.tabSuppliers), res.getDrawable(R.drawable.ic_suppliers)).setContent(intent);
		tabHost.addTab(spec);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, SettingsActivity.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("settings").setIndicator(res.getString(R.string.tabOptions), res.getDrawable(R.drawable.ic_options)).setContent(intent);
		tabHost.addTab(spec);

		// Created with this context before the cart tab, because the tab caption needs the current
		// position count.
		ShopCartHelper cartHelper = ShopCartHelper.getInstance(this);

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, ShopCartGroupActivity.class);

		String tabCaption = getString(R.string.tabCart);
		
		if ( !cartHelper.isEmpty() ) {
			// E.g. three positions give a caption like "Cart (3)"; an empty cart shows the bare
			// caption.
			tabCaption += " (" + cartHelper.getPositionCount() + ")";
		}
		
		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("shopcart").setIndicator(tabCaption, res.getDrawable(R.drawable.ic_cart)).setContent(intent);
		tabHost.addTab(spec);

		// Index 3 is the cart tab because it is added fourth; reordering the tabs requires
		// changing this index.
		shopCartText = (TextView) tabHost.getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title);

		cartHelper.setOnShopCartChangeListener(this);
		
		// Only the first tab (menu) gets the touch listener, so only it reports a reselect.
		View v = tabHost.getTabWidget().getChildAt(0);
		v.setOnTouchListener(this);

		Bundle bundle = getIntent().getExtras();
		int currentTab = 0;

		if ( bundle != null ) {
			// The extra chooses the starting tab; without extras or without this key, the menu tab
			// (0) opens.
			currentTab = bundle.getInt(Constants.CURRENT_TAB_VALUE, 0);
		}

		Logger.d("Active tab index = " + currentTab);

		tabHost.setCurrentTab(currentTab);
		
		if ( !cartHelper.isEmpty() ) {
			
			createShopCartAlertToast(cartHelper.getShopName(), cartHelper.getPositionCount());
		}
	}

	/**
	 * Reminds the user of the shop, the delivery location and the position count; nothing is shown
	 * while the city or region is unset (empty id).
	 */
	private void createShopCartAlertToast(	String shopName, int positionsCount) {

		LocationSelector ls = new LocationSelector(this);
		String cityId = SharedPreferenceHelper.getInstance(this).getCityId();
		String regionId = SharedPreferenceHelper.getInstance(this).getRegionId();

		if ( "".equals(cityId) || "".equals(regionId) ) {
			return;
		}
		
		int cityLocationsType = ls.getCityLocationsType(cityId);
		String city = ls.getLocationName(cityId);
		String region = ls.getLocationName(regionId);

		// 1 - город с метро
		if ( cityLocationsType == 1 ) {
			region = getString(R.string.locationMetroPrefix) + " " + region;
		}

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.shop_cart_alert_toast_layout, (ViewGroup) findViewById(R.id.ShopCartAlertToastRoot));
		
		TextView header = (TextView) layout.findViewById(R.id.ShopCartAlertToastHeader);
		header.setText(getString(R.string.ShopCartAlertToastHeaderText, shopName));

		TextView productDeliveryLocationText = (TextView) layout.findViewById(R.id.ShopCartAlertToastProductDeliveryLocation);
		productDeliveryLocationText.setText(city + ", " + region);

		TextView productCountText = (TextView) layout.findViewById(R.id.ShopCartAlertToastProductCount);		

		// определим варинат множественного числа
		String nounInMultipleForm = "";

		// Russian noun form: 10 to 20 always take MANY; otherwise the last digit decides: 1 gives
		// ONE, 2 to 4 give TWO, anything else MANY. E.g. 21 gives ONE, 23 gives TWO, 25 gives
		// MANY.
		if ( positionsCount >= 10 && positionsCount <= 20 ) {

			nounInMultipleForm = getString(R.string.ShopCartAlertToastProductCountMANY);
		} else {

			int modulo = positionsCount % 10;

			if ( modulo == 1 ) {

				nounInMultipleForm = getString(R.string.ShopCartAlertToastProductCountONE);
			
			} else if ( modulo > 1 && modulo < 5 ) {
				
				nounInMultipleForm = getString(R.string.ShopCartAlertToastProductCountTWO);
				
			} else {
				
				nounInMultipleForm = getString(R.string.ShopCartAlertToastProductCountMANY);
			}
		}

		productCountText.setText(getString(R.string.ShopCartAlertToastProductCountText, positionsCount, nounInMultipleForm));

		Toast toast = new Toast(getApplicationContext());
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
	}

	@Override
	public void onCountChange(int count) {

		shopCartText.setText(getString(R.string.tabCart) + " (" + count + ")");
	}

	/**
	 * Called when the cart is emptied; the count suffix is dropped.
	 */
	@Override
	public void onRemove() {

		shopCartText.setText(getString(R.string.tabCart));
	}

	@Override
	public boolean onTouch(	View v, MotionEvent event) {

		if ( event.getAction() == MotionEvent.ACTION_DOWN ) {

		    // Reacts only to ACTION_DOWN on the tab already shown; touches on another tab return
		    // false so TabHost switches as usual.
		    boolean isCurrent = v.equals(getTabHost().getCurrentTabView());
		    
		    if (isCurrent) {
				// повторное нажатие на текущую вкладку
				// Tab content runs inside a TabGroupActivity; onReselect is called only when it
				// also implements OnTabReselectListener.
				TabGroupActivity tga = (TabGroupActivity) getCurrentActivity();

				if ( tga instanceof OnTabReselectListener ) {
					tga.onReselect();
				}

				// Consuming the touch keeps TabHost from processing a tap on the current tab.
				return true;
			}
		}

		return false;
	    
	}
}
