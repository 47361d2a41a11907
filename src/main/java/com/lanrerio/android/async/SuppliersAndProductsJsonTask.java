/*
 * Reloads the suppliers (optionally) and the products of one region without any age or server-date
 * check, on a background thread. doInBackground returns 0 on success or when skipped, and the code
 * carried by a DataReceivingException on failure. The one-argument constructor passes a null
 * region id, so a task built that way loads nothing and returns 0. Each loader closes its database
 * in a finally block after the table is cleared and refilled.
 */
package com.lanrerio.android.async;

import android.content.Context;

import com.lanrerio.android.R;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.db.loaders.ProductLoader;
import com.lanrerio.common.db.loaders.SupplierLoader;
import com.lanrerio.common.exceptions.DataReceivingException;
import com.lanrerio.common.http.InternetUtils;
import com.lanrerio.common.utils.Utils;

import java.util.Date;

import org.json.JSONObject;

public class SuppliersAndProductsJsonTask extends AbstractTask<String, Integer> {
	
	private final Context context;
    private final String regionId;
    private final boolean updateSuppliers;
    private final String uuid;
    private final String version;
    
    /**
     * Null region id with suppliers enabled; doInBackground then skips all loading.
     */
    public SuppliersAndProductsJsonTask(Context context) {
    	this(context, null, true);
    }

    public SuppliersAndProductsJsonTask(Context context, String regionId, boolean updateSuppliers) {
    	super(context.getString(R.string.suppliersAndProductsUpdateBegin), context.getResources());
    	this.context = context;
        this.regionId = regionId;
        this.updateSuppliers = updateSuppliers;
        this.uuid = Utils.uniqueString(context);
        this.version = Utils.getApplicationVersionInfo(context);
    }

    @Override
    protected Integer doInBackground(String... params) {
    	InternetUtils helper = new InternetUtils(uuid, version);
    	// 0 covers both a completed load and a skipped one when the region id is null or empty.
    	int code = 0;
    	try {
    		if(regionId != null && !"".equals(regionId)) {
    			if(updateSuppliers) {
                    publishProgress(context.getString(R.string.suppliersAndProductsUpdateSuppliers));
                    loadSuppliers(helper, context);
                }
                publishProgress(context.getString(R.string.suppliersAndProductsUpdateProducts));
    			loadProducts(helper, context);
    		}
    	} catch (DataReceivingException e) {
    		// The exception's code becomes the result; a supplier failure also skips the products
    		// load.
    		code = e.getCode();
    	}
    	return code;
    }
    
    private void loadSuppliers(InternetUtils utils, Context context) throws DataReceivingException {
    	SupplierLoader loader = new SupplierLoader(context, regionId);
		String url = context.getString(R.string.SupplierUrl);
		try {
			loader.openDatabase();
			JSONObject object = utils.loadJSON(url);
			loader.clearTable();
			loader.loadObject(object);
			// Records the current time as the supplier last-modify date only after the new rows
			// have loaded.
			loader.setLastModifyDate(new Date());
		} finally {
			loader.closeDatabase();
		}
    }
    
    private void loadProducts(InternetUtils utils, Context context) throws DataReceivingException {
		ProductLoader loader = new ProductLoader(context, regionId);
		loader.openDatabase();
		String url = context.getString(R.string.ProductsUrl);
		String fUrl = String.format(url, regionId);
		try {
			// The table is cleared only after the download, so a failed request keeps the previous
			// products.
			JSONObject object = utils.loadJSON(fUrl);
			loader.clearTable();
			loader.loadObject(object);
		} finally {
			loader.closeDatabase();
		}	
	}
}
