/*
 * Refreshes the suppliers of one region and, only when the suppliers were actually replaced, that
 * region's products, on a background thread. checkSuppliesAndProductVersion runs loadSuppliers
 * first and uses its boolean result to decide whether to call loadProducts; a
 * DataReceivingException from either is logged and ends the task. Each loader opens its database
 * and closes it in a finally block, and each table is cleared only after its new JSON has
 * downloaded.
 */
package com.lanrerio.android.async;

import android.content.Context;

import com.lanrerio.android.R;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.db.loaders.ProductLoader;
import com.lanrerio.common.db.loaders.SupplierLoader;
import com.lanrerio.common.exceptions.DataReceivingException;
import com.lanrerio.common.http.InternetUtils;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

public class SplitScreenSuppliersUpdateAsyncTask extends AbstractTask<Void, Void> {
	
	/**
	 * Three days in milliseconds: 1000 * 60 * 60 * 24 * 3 = 259,200,000.
	 */
	private static final long INTERVAL = 1000L * 60 * 60 * 24 * 3; // 3 days

    private final Context context;
    private final String uuid;
    private final String version;
    private final String regionId;

    public SplitScreenSuppliersUpdateAsyncTask(Context context, String regionId) {
        super(context.getString(R.string.AsyncTaskManagerStartMessage), context.getResources());
        this.context = context;
        this.uuid = Utils.uniqueString(context);
        this.version = Utils.getApplicationVersionInfo(context);
        this.regionId = regionId;
    }

    @Override
    protected Void doInBackground(Void... params) {
    	checkSuppliesAndProductVersion();
        return null;
    }

    private void checkSuppliesAndProductVersion() {
    	InternetUtils inetHelper = new InternetUtils(uuid, version);
    	try {
            publishProgress(context.getString(R.string.suppliersAndProductsUpdateSuppliers));
    		boolean updateProducts = loadSuppliers(inetHelper);
    		if(updateProducts) {
                publishProgress(context.getString(R.string.suppliersAndProductsUpdateProducts));
    			loadProducts(inetHelper);
    		}

    	} catch (DataReceivingException e) {
		    Logger.e("Unable to load suppliers or products : " + e.getMessage());
    	}   	
    }

    /**
     * Returns true only when the supplier table was cleared and reloaded, which is the sole
     * trigger for the products reload.
     */
    private boolean loadSuppliers(InternetUtils utils) throws DataReceivingException {
    	boolean needToUpdate = false;
		SupplierLoader loader = new SupplierLoader(context, regionId);
		try {
			loader.openDatabase();
			String url = context.getString(R.string.SupplierUrl);
			Date storeDate = loader.getLastModifyDate();
			Date currentDate = new Date();
			if(storeDate == null || (currentDate.getTime() - storeDate.getTime() > INTERVAL)) {
				Date pageDate = utils.loadLastModifyDate(url);
				// Second gate: the server's last-modify date must be newer than the stored one,
				// and a null on either side forces a reload. Example: stored 4 days ago, server
				// date 5 days ago fails this check, so nothing downloads and the stored date is
				// not advanced, meaning the server date is fetched again on every later run.
				if(storeDate == null || pageDate == null || storeDate.before(pageDate)) {
					JSONObject object = utils.loadJSON(url);
					// Cleared after loadJSON succeeds, so a failed download leaves the old rows in
					// place.
					loader.clearTable();
					loader.loadObject(object);
					loader.setLastModifyDate(currentDate);
					needToUpdate = true;
				}
			}
		} finally {
			loader.closeDatabase();
		}
		return needToUpdate;
	}
	
	private void loadProducts(InternetUtils utils) throws DataReceivingException {
		ProductLoader loader = new ProductLoader(context, regionId);
		String url = context.getString(R.string.ProductsUrl);
		// The products URL resource is a format pattern filled with the region id; the whole
		// product table is then replaced.
		String fUrl = String.format(url, regionId);
		try {
			loader.openDatabase();
			JSONObject object = utils.loadJSON(fUrl);
			loader.clearTable();
			loader.loadObject(object);
		} finally {
			loader.closeDatabase();
		}
		
	}
}
