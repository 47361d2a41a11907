/*
 * When the shop cart is empty, runs a location update task, then asks a location finder for a
 * recent fix, maps it to a city and a region through LocationSelector, and offers the result in a
 * LocationDialog. Confirming a found region runs a suppliers update task, and its success opens
 * MainTabActivity. Choosing to change, or confirming with no region, clears the saved city and
 * region and opens MainTabActivity with tab 2 requested. A non-empty cart skips all of this and
 * opens MainTabActivity for the cart's shop. cityId and regionId are written by the location
 * listener and read by the dialog code.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.os.Bundle;

import com.lanrerio.android.async.SplitScreenLocationUpdateAsyncTask;
import com.lanrerio.android.async.SplitScreenSuppliersUpdateAsyncTask;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.widget.LocationDialog;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.async.AsyncTaskManager;
import com.lanrerio.common.db.selectors.LocationSelector;
import com.lanrerio.common.listeners.ILastLocationListener;
import com.lanrerio.common.listeners.OnTaskCompleteListener;
import com.lanrerio.common.location.ILastLocationFinder;
import com.lanrerio.common.location.impl.LegacyLastLocationFinder;
import com.lanrerio.common.location.impl.Point;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;
import com.lanrerio.common.utils.Utils;

import java.util.Date;

public class SplashActivity extends Activity implements DialogInterface.OnCancelListener{
	private ProgressDialog dialog;
	private LocationSelector selector;
	private AsyncTaskManager<Void, Void> locationUpdateManager;
	private AsyncTaskManager<Void, Void> suppliersUpdateManager;
	private ILastLocationFinder finder;
	private SharedPreferenceHelper preferenceHelper;
	private String cityId = null;
	private String regionId = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.splash_layout);
		Utils.setBrand("LANRERIO");
		preferenceHelper = SharedPreferenceHelper.getInstance(this);
		selector = new LocationSelector(this);
		finder = new LegacyLastLocationFinder(this);
		finder.setChangedLocationListener(new OnLastLocationListener());
		dialog = new ProgressDialog(this);
		dialog.setIndeterminate(true);
		// Cancelling the progress dialog stops the finder and shows the location dialog with type
		// -1, so no metro prefix is added.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(this);
		ShopCartHelper shopCartHelper = ShopCartHelper.getInstance(this);
		// Only the location task starts here. The suppliers task on suppliersUpdateManager starts
		// only after the user confirms a found region.
		if(shopCartHelper.isEmpty()){
			// Object kept by a previous instance through onRetainNonConfigurationInstance, or null
			// on a fresh start.
			Object retained = getLastNonConfigurationInstance();
			locationUpdateManager = new AsyncTaskManager<Void, Void>(this, new OnDbLocationUpdateListener());
			locationUpdateManager.handleRetainedTask(retained);
			suppliersUpdateManager = new AsyncTaskManager<Void, Void>(this, new OnDbSuppliersUpdateListener());
			// The retained task is the location task (onRetainNonConfigurationInstance);
			// suppliersUpdateManager takes back only a suppliers task.
			suppliersUpdateManager.handleRetainedTask((retained instanceof SplitScreenSuppliersUpdateAsyncTask) ? retained : null);
			// When this task completes and is not cancelled, OnDbLocationUpdateListener starts the
			// location lookup.
			locationUpdateManager.setTask(new SplitScreenLocationUpdateAsyncTask(this), new Void[0]);
		}else{
			// fromLocation is false, so no tab extra is added and the cart's shop becomes the
			// current menu shop.
			startMainActivity(false, shopCartHelper.getShopId());
			finish();
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {		
		return locationUpdateManager.retainTask();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finder.cancel();		
		wakeUpLocationDialog(-1);
	}

	private void startLocationUpdate(){
		dialog.show();
		dialog.setMessage(getString(R.string.locationUpdateCaption));
		// The result arrives in OnLastLocationListener; the second argument is now minus 60,000
		// ms, one minute before the call.
		finder.getLastBestLocation(500, (new Date()).getTime()-1000*60);
	}
	
	private void wakeUpLocationDialog(int type) {
		String message;
		// The defined message needs a region; a city alone still gives the undefined message.
		if (regionId != null) {
			String city = selector.getLocationName(cityId);
			String region = selector.getLocationName(regionId);
			// type 1: the region is a metro station
			if (type == 1)
				region = getString(R.string.locationMetroPrefix) + " " + region;
			message = getString(R.string.locationDefinedDialogMessage, city, region);
		} else
			message = getString(R.string.locationUndefinedDialogMessage);
		// The last argument tells the dialog whether no region was found.
		LocationDialog dlg = new LocationDialog(this, new OnLocationDialogListener(), message, regionId == null);
		dlg.show();		
	}
	
	private void startMainActivity(boolean fromLocation, int supplierId){
		Intent intent = new Intent();
		if(fromLocation){
			Bundle bundle = new Bundle();
			// Requests tab 2 of MainTabActivity; only the location paths set this.
			bundle.putInt(Constants.CURRENT_TAB_VALUE, 2);
			intent.putExtras(bundle);
		}
		// Static state that other screens, such as the suppliers list, read; it is set before the
		// activity starts.
		StateHolder.MenuPageState.currentShopId = supplierId;
		intent.setClass(this, MainTabActivity.class);
		startActivity(intent);
	}
	
	private class OnLastLocationListener implements ILastLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			Logger.d("GET Location update"+location.getAccuracy());
			Point me = new Point(location.getLatitude(), location.getLongitude());
			// Looks up the city for the point; null means no city matched, which gives type -1
			// below.
			cityId = selector.getLocationIdByPoint(me, null, true);
			Logger.d("Get cityId = "+cityId);
			int type = (cityId != null)? selector.getCityLocationsType(cityId) : -1;			
			// Cleared so that a region from an earlier fix never outlives a new one.
			regionId = null;
			if (cityId != null) {
				// 1: city divided by metro stations, 2: city divided by districts
				switch (type) {
				case 1:
					regionId = selector.getLocationIdByPoint(me, cityId, false);
					break;
				case 2:
					regionId = selector.getDistrictIdByPoint(me, cityId);
					break;				
				}
				// City and region are saved only when both were found. A type other than 1 or 2
				// leaves regionId null.
				if (regionId != null){
					preferenceHelper.setCityId(cityId);
					preferenceHelper.setRegionId(regionId);
				}
			}
			// Closes the progress dialog that startLocationUpdate showed before the result dialog
			// opens.
			dialog.dismiss();			
			wakeUpLocationDialog(type);
		}		
	}
	
	private class OnDbLocationUpdateListener implements OnTaskCompleteListener<Void, Void>{
		
		@Override
		public void onTaskComplete(AbstractTask<Void, Void> task) {
			// A null or cancelled task leaves the splash screen up without a location lookup.
			if((task!=null) && !task.isCancelled()){
				startLocationUpdate();
			}
		}
	}
	
	private class OnDbSuppliersUpdateListener implements OnTaskCompleteListener<Void, Void>{
		
		@Override
		public void onTaskComplete(AbstractTask<Void, Void> task) {
			if((task!=null) && !task.isCancelled()){
				startMainActivity(false, StateHolder.NO_SUPPLIER_SELECTED);
			}
			// Finishes whether or not the suppliers update succeeded; MainTabActivity opens only
			// on success, with no supplier selected.
			finish();
		}
	}
	
	private class OnLocationDialogListener implements LocationDialog.OnLocationDialogResult {
		@Override
		public void confirm() {
			// With no region there is nothing to update suppliers for, so confirming acts as
			// change().
			if (regionId != null)
				suppliersUpdateManager.setTask(new SplitScreenSuppliersUpdateAsyncTask(SplashActivity.this, regionId), new Void[0]);
			else
				change();
		}
		@Override
		public void change() {
			// Empty strings overwrite any city and region saved by an earlier fix.
			preferenceHelper.setCityId("");
			preferenceHelper.setRegionId("");
			startMainActivity(true, StateHolder.NO_SUPPLIER_SELECTED);
			finish();
		}
	}
}
