/*
 * Refreshes the stored cities and their regions from the network at most once every ten days, on a
 * background thread. doInBackground first opens and closes the location database, then calls
 * loadLocations, which wraps loadLocationsImpl so that a DataReceivingException is only logged and
 * the task still finishes normally. The stored last-modify date gates the download and is written
 * only after the cities and every region have loaded, so a failed run is retried on the next
 * start.
 */
package com.lanrerio.android.async;

import android.content.Context;

import com.lanrerio.android.R;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.db.loaders.LocationLoader;
import com.lanrerio.common.db.model.Location;
import com.lanrerio.common.exceptions.DataReceivingException;
import com.lanrerio.common.http.InternetUtils;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class SplitScreenLocationUpdateAsyncTask extends AbstractTask<Void, Void> {
	
	/**
	 * Ten days in milliseconds: 1000 * 60 * 60 * 24 * 10 = 864,000,000; the 1000L literal makes
	 * the whole product long arithmetic.
	 */
	private static final long INTERVAL = 1000L * 60 * 60 * 24 * 10; // 10 days
    private final Context context;
    private final String uuid;
    private final String version;

    public SplitScreenLocationUpdateAsyncTask(Context context) {
        super(context.getString(R.string.AsyncTaskManagerStartMessage), context.getResources());
        this.context = context;
        this.uuid = Utils.uniqueString(context); 
        this.version = Utils.getApplicationVersionInfo(context);
    }
    
    @Override
    protected Void doInBackground(Void... params) {
        String message = resources.getString(R.string.AsyncTaskManagerOpenDatabase);
        publishProgress(message);
        prepareDatabase();
        loadLocations();
        return null;
    }
    
    /**
     * Opens and closes the location database before any download; the finally block closes it even
     * if opening throws.
     */
    private void prepareDatabase() {
        LocationLoader loader = new LocationLoader(context);
        try {
            loader.openDatabase();
        } finally {
            loader.closeDatabase();
        }
    }
    
    private void loadLocations() {  	
    	InternetUtils utils = new InternetUtils(uuid, version);
    	try {
			loadLocationsImpl(utils);
		} catch(DataReceivingException e) {
			Logger.e(e.getMessage());
		}

    }
    
    private void loadLocationsImpl(InternetUtils utils) throws DataReceivingException {
        publishProgress(context.getString(R.string.citiesLoadingCaption));
    	String citiesUrl  = context.getString(R.string.citiesListURL);
    	String regionUrlProto  = context.getString(R.string.regionsListURL);
    	
    	LocationLoader loader = new LocationLoader(context);
    	try {
			loader.openDatabase();
			Date storeDate = loader.getLastModifyDate();
			Date currentDate = new Date();
			// A null date means nothing has been loaded yet. Example: a stored date 11 days old
			// gives a difference above 864,000,000 ms, so everything is reloaded; a date 9 days
			// old skips all network work.
			if(storeDate == null || (currentDate.getTime() - storeDate.getTime() > INTERVAL)) {
				JSONObject object = utils.loadJSON(citiesUrl);
				ArrayList<Location> newCities = loader.loadCities(object);
				//load regions
				if(newCities != null && newCities.size() > 0) {
					for(Location l : newCities) {
						Logger.d(l.locationId + " " + l.locationName);
						publishProgress(context.getString(R.string.regionsLoadingCaption, l.locationName));
						// The regions URL resource is a format pattern filled with the city's id;
						// a failing region download throws out of the loop and leaves the stored
						// date unchanged.
						String rUrl = String.format(regionUrlProto, l.locationId);
						JSONObject jsonObject = utils.loadJSON(rUrl);
						loader.loadRegions(jsonObject, (int) l.locationId);
					}
					
				}
				// Written even when no cities came back, so an empty city list still postpones the
				// next check by ten days.
				loader.setLastModifyDate(currentDate);					
			}
			
    	} finally {
    		loader.closeDatabase();
    	}
    }
}
