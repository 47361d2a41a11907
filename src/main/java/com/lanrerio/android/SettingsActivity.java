/*
 * Drives a settings screen where the user picks a city and a region, can detect both from the
 * device location, and can reload supplier and product data for the chosen region. Each action
 * that changes the location or reloads data first checks the shop cart. If the cart is not empty,
 * a dialog is shown and the action is recorded in locationUpdateType and newvalue so that
 * ChangeLocationListener.onClear can replay it after clearing the cart. Region changes go through
 * onUpdateRegion into updateDatabase, which runs SuppliersAndProductsJsonTask via
 * AsyncTaskManager. OnDatabaseUpdateComplete reports the outcome and then either starts a queued
 * reload or refreshes the counters.
 */
package com.lanrerio.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.lanrerio.android.async.SuppliersAndProductsJsonTask;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.view.helpers.CityLocationUpdateListener;
import com.lanrerio.android.widget.AboutDialog;
import com.lanrerio.android.widget.ChangeLocationDialog;
import com.lanrerio.android.widget.CustomPreference;
import com.lanrerio.android.widget.ImprovedListPreference;
import com.lanrerio.android.widget.OnChangeLocationAlertDialogResult;
import com.lanrerio.android.widget.UpdatePreference;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.async.AsyncTaskManager;
import com.lanrerio.common.db.selectors.CityLocationSelector;
import com.lanrerio.common.db.selectors.LocationSelector;
import com.lanrerio.common.listeners.ILastLocationListener;
import com.lanrerio.common.listeners.OnTaskCompleteListener;
import com.lanrerio.common.location.ILastLocationFinder;
import com.lanrerio.common.location.impl.LegacyLastLocationFinder;
import com.lanrerio.common.location.impl.Point;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.util.Date;

/**
 * Реализует окно настройки.
 */
public class SettingsActivity extends PreferenceActivity{
	/**
	 * True from updateDatabase until OnDatabaseUpdateComplete runs, so a second reload is never
	 * started while one is in flight.
	 */
	private boolean updating = false;
    /**
     * True while a location request is outstanding; the location preference click uses it to
     * toggle between starting and cancelling.
     */
    private boolean locUpdating = false;
    /**
     * Set when the region changes during a running reload; the completion handler then starts one
     * more reload for the current region.
     */
    private boolean needUpdateLocation = false;
    /**
     * Which action is waiting on the cart dialog, one of the constants below; 0 means nothing was
     * deferred.
     */
    private int locationUpdateType = 0;
    private final static int CITY_LOC_UPDATE = 1; 
    private final static int REGION_LOC_UPDATE = 2; 
    private final static int GPS_START_UPDATE = 3; 
    private final static int DB_START_UPDATE = 4; 
    
	private CityLocationSelector selector;
    private ImprovedListPreference preference, locPreference;
    private Preference aboutPreference;
	private UpdatePreference locUpdatePreference;
	private CustomPreference preferenceSupplier;
	private CustomPreference preferenceProduct;
	/**
	 * City or region id chosen while the cart was not empty, applied only if the user clears the
	 * cart.
	 */
	private String newvalue = null;
	private ShopCartHelper cartHelper;
	 
	private AsyncTaskManager<String, Integer> asyncTaskManager;
	private ILastLocationFinder locationFinder;
	/**
	 * Maps a location fix to a city id, then finds the region in a way that depends on the city's
	 * locations type: type 1 uses getLocationIdByPoint with the city as the second argument, and
	 * type 2 uses getDistrictIdByPoint. Any other type leaves regionId null, so only the city is
	 * set and no reload starts.
	 */
	private ILastLocationListener locationListener = new ILastLocationListener(){
		public void onLocationChanged(Location location) {
			Logger.d("GET Location update" + location.getAccuracy());
			locUpdating = false;
			LocationSelector selector = new LocationSelector(SettingsActivity.this);
			Point me = new Point(location.getLatitude(), location.getLongitude());
			String cityId = selector.getLocationIdByPoint(me, null, true);
			Logger.d("Get cityId = " + cityId);
			int type = -1;
			if(cityId != null) {
				type = selector.getCityLocationsType(cityId);
			}
			if (cityId != null) {
				preference.setValue(cityId);
				SharedPreferenceHelper.getInstance().setCityId(cityId);
				String regionId = null; 
				switch (type) {
					case 1:
						regionId = selector.getLocationIdByPoint(me, cityId, false);
						break;
					
					case 2:
						regionId = selector.getDistrictIdByPoint(me, cityId);
						break;
				}
				if (regionId != null) { 
		        	locPreference.setValue(regionId);
		        	SharedPreferenceHelper.getInstance().setRegionId(regionId);
		        	onUpdateRegion(regionId);
		        }
			}
			// locUpdating is already false here, so this only resets the preference's progress
			// display and does not call locationFinder.cancel.
			cancelLocationUpdate();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	updating = false;
    	locUpdating = false;
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preference);
        cartHelper = ShopCartHelper.getInstance(this);

        preference = (ImprovedListPreference) findPreference("preferenceCityList");
        locPreference = (ImprovedListPreference) findPreference("preferenceLocationList");
        aboutPreference = findPreference("aboutPreference");

        // Attached to the city list and given locPreference; onInit further down receives the
        // stored city value after the change listeners are installed.
        CityLocationUpdateListener listener = new CityLocationUpdateListener(this, locPreference);

        selector = new CityLocationSelector(this);
		CityLocationSelector.LocationPreference lp = selector.fillCityPreference();

        preference.setEntries(lp.name);
        preference.setEntryValues(lp._id);
        preference.setOnLocationUpdateListener(listener);
        /*Инициализация обновления базы данных в отдельном потоке*/
        asyncTaskManager = new AsyncTaskManager<String, Integer>(getParent(), new OnDatabaseUpdateComplete(), false);
		// Reattaches a task handed over by onRetainNonConfigurationInstance, so a reload survives
		// a configuration change.
		asyncTaskManager.handleRetainedTask(getLastNonConfigurationInstance());
        
        // Returning false rejects the change while the cart has items; the new city is kept in
        // newvalue. Unlike a region change, a city change does not start a reload here.
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean lResult = true;
				if(! cartHelper.isEmpty()) {
					showShopCartNotEmptyAlert();
					locationUpdateType = CITY_LOC_UPDATE;
					newvalue = (String)newValue;
					lResult = false;
				}
				return lResult;
			}
		});
        
        // With an empty cart, the reload starts before returning true, and true lets the
        // preference store the new region.
        locPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean lResult = false;
				if(cartHelper.isEmpty()) {
					String value = (String)newValue;
					onUpdateRegion(value);
					lResult = true;
				}
				else {
					showShopCartNotEmptyAlert();
					locationUpdateType = REGION_LOC_UPDATE;
					newvalue = (String)newValue;
					lResult = false;
				}
				return lResult;
			}
		});
        String value = preference.getValue();
        listener.onInit(value);
        
		locUpdatePreference = (UpdatePreference) findPreference("locUpdatePreference");
		preferenceProduct = (CustomPreference) findPreference("preferenceProduct");
		preferenceSupplier = (CustomPreference) findPreference("preferenceSupplier");
		locationFinder = new LegacyLastLocationFinder(this);
		locationFinder.setChangedLocationListener(locationListener);

		// A second click while a request runs cancels it. The second argument to
		// getLastBestLocation is the time one minute before now, in milliseconds.
		locUpdatePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				if(cartHelper.isEmpty()) {
					if (locUpdating) {
						cancelLocationUpdate();
						locUpdating = false;
					} else {
						locUpdating = true;
						locUpdatePreference.startUpdate();
						locationFinder.getLastBestLocation(500,
								new Date().getTime() - 60 * 1000);
					}
				}
				else {
					showShopCartNotEmptyAlert();
					locationUpdateType = GPS_START_UPDATE;
				}
				return true;
			}
		});
		
		aboutPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				AboutDialog aboutDialog = new AboutDialog(getParent());
				aboutDialog.show();
				return true;
			}
		});
        
        // Shared by both refresh buttons; it always asks for suppliers to be reloaded too and does
        // nothing while a reload is running.
        View.OnClickListener refreshListener = new View.OnClickListener(){
			public void onClick(View v){
				if(cartHelper.isEmpty()) {
					if (!updating) {
						updateDatabase(locPreference.getValue(),true);
					}
				}
				else {
					showShopCartNotEmptyAlert();
					locationUpdateType = DB_START_UPDATE;
				}
			}        	
        };
        preferenceProduct.setRefreshButtonListener(refreshListener);
        preferenceSupplier.setRefreshButtonListener(refreshListener);
    }
    
    @Override
	public Object onRetainNonConfigurationInstance() {
        // Handed to handleRetainedTask in the recreated activity.
        return asyncTaskManager.retainTask();
	}
   
    private void showShopCartNotEmptyAlert() {
    	ChangeLocationDialog changeLocationDialog = new ChangeLocationDialog(this, new ChangeLocationListener());
    	changeLocationDialog.show();
    }
    
    /**
     * onCancel does nothing, so the rejected preference keeps its old value and the deferred
     * action is dropped.
     */
    private class ChangeLocationListener implements OnChangeLocationAlertDialogResult{

		public void onCancel() {
		}

		/**
		 * Clears the cart first, then replays the deferred action with the same checks as its
		 * original handler.
		 */
		public void onClear() {
			cartHelper.clear();
			if(locationUpdateType > 0) {
				switch(locationUpdateType) {
					case CITY_LOC_UPDATE:
						if(newvalue != null)
							preference.setValue(newvalue);
						break;
						
					case REGION_LOC_UPDATE:
						if(newvalue != null) {
							locPreference.setValue(newvalue);
							onUpdateRegion(newvalue);
						}
						break;
						
					case GPS_START_UPDATE:
						if (locUpdating) {
							cancelLocationUpdate();
							locUpdating = false;
						} 
						else {
							locUpdating = true;
							locUpdatePreference.startUpdate();
							locationFinder.getLastBestLocation(500, new Date().getTime() - 60 * 1000);
						}
						break;
						
					case DB_START_UPDATE:
						if (!updating) {
							updateDatabase(locPreference.getValue(),true);
						}
						break;
				}
			}
		}
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Stops an outstanding location request when the screen leaves the foreground.
        if (locUpdating) {
        	cancelLocationUpdate();
        	locUpdating = false;
        }
    }
    
    /**
     * finishUpdate always resets the preference display, but the finder is cancelled only while
     * the request is still marked active. Callers that clear locUpdating first therefore skip the
     * cancel.
     */
    private void cancelLocationUpdate() {
    	locUpdatePreference.finishUpdate();
        if (locUpdating) locationFinder.cancel();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Refreshes the counters on each resume so they match the current region value.
    	updateDataBaseCounters();
    }
    
    private void updateDataBaseCounters() {
        preferenceProduct.setRegionId(locPreference.getValue());
        preferenceSupplier.setRegionId(locPreference.getValue());
    	preferenceProduct.changeDisplayData();
    	preferenceSupplier.changeDisplayData();
    }
    
    /**
     * Sets updating before the task starts. It clears needUpdateLocation because this reload
     * already uses the latest region. The task gets a single null parameter.
     */
    private void updateDatabase(String regionId,boolean updateSupplier) {
        updating = true;
        needUpdateLocation = false;
        /*Обновление базы данных*/
        SuppliersAndProductsJsonTask task = new SuppliersAndProductsJsonTask(this, regionId, updateSupplier);
		asyncTaskManager.setTask(task, new String[] {null});
    }
    
    
    private void onUpdateRegion(String locationId) {
    	// Resets the selected shop, since a shop picked for the previous region no longer applies.
    	StateHolder.MenuPageState.currentShopId = StateHolder.NO_SUPPLIER_SELECTED;
    	Logger.d("onUpdate. LocationId = " + locationId);
    	updateDataBaseCounters();
        // A null or empty id only refreshes the counters. Otherwise a reload starts, or is queued
        // through needUpdateLocation if one is already running. Suppliers are reloaded only when
        // preferenceSupplier's value is 0.
        if (locationId != null && !"".equals(locationId)) {
        	if(!updating) {
		        Logger.d("Update database. LocationId = " + locationId);
        	    updateDatabase(locationId, preferenceSupplier.getValue() == 0);
		    }
        	else {
        		needUpdateLocation = true;
        	}
        }
    }

    /**
     * Interprets the task's integer result. 0 shows a success toast. A negative value gives the
     * JSON error, 1 the network error, and anything above 1 the server error with the code
     * formatted into the text; for example, 503 yields the server error message containing 503.
     */
    private class OnDatabaseUpdateComplete implements OnTaskCompleteListener<String, Integer> {

		public void onTaskComplete(AbstractTask<String, Integer> task) {
			// Cleared before anything else so that the queued reload below is allowed to start.
			if (updating) {
				updating = false;
			}
			try {
				if (task != null && !task.isCancelled()) {
					int t = task.get();
					if (t == 0) {
						Toast.makeText(getParent(), getString(R.string.SettingsLoaderOk), Toast.LENGTH_SHORT).show();
					} else {
						String error = null;
						if (t < 0) {
							error = getString(R.string.SettingsLoaderJSONError);
						} else if (t == 1) {
							error = getString(R.string.SettingsLoaderNetworkError);
						} else if(t > 1) {
							error = getString(R.string.SettingsLoaderServerError, t);
						}
						if (error != null) {
							AlertDialog dialog = new AlertDialog.Builder(SettingsActivity.this).create();
							dialog.setTitle(R.string.ErrorLayoutHeader);
							dialog.setMessage(Html.fromHtml(error));
							dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ShopCartOrderDeliveryInfoCloseButton),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							dialog.show();
						}

					}
				}
			} catch (Exception e) {
				// Exceptions from task.get are only logged, and the follow-up step below still
				// runs.
				Logger.e(e.getMessage());
			}

			// The queued reload reads the region currently stored in locPreference and passes
			// false, so suppliers are not reloaded this time.
			if (needUpdateLocation) {
				updateDatabase(locPreference.getValue(), false);
			} else {
				updateDataBaseCounters();
			}
		}
	}
}
