package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import com.lanrerio.common.db.model.PurchaseHistory;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.utils.Logger;

/**
 * Purchase history selector. 
 * Loads all purchases details and all purchase items details from DB.
 *
 */
public class PurchaseHistorySelector extends AbstractDatabaseSelector {
	
	private static final String PURCHASE_HISTORY_TABLE = "purchase_history";
	private static final String PURCHASE_PRODUCTS_HISTORY_TABLE = "purchase_products_history";
	
	/**
	 * Column order here sets the indexes 0 to 7 read in getPurchase, so a reorder must move those
	 * indexes too.
	 */
	private static final String[] PHT_FIELDS = {"_id", "city_id", "region_id", "shop_id", "shop_name", "total", "total_without_delivery", "count"};
	private static final String[] PPHT_FIELDS = {"product_id", "product_name", "price", "amount"};
	
	private static final String PHT_SELECTION = "_id = ?";
	private static final String PPHT_SELECTION = "purchase_id = ?";
	private static final String PPHT_ORDER_BY = "product_id ASC";
	
	private static final String PHT_MAX_ID_QUERY = "SELECT MAX(_id) FROM purchase_history";
	
	private static final String SUPPLIERS_AVAIL_QUERY = "SELECT COUNT(*) FROM suppliers WHERE _id IN (SELECT DISTINCT shop_id FROM products WHERE city_id = ?) AND _id = ?";
	
	
	/**
	 * Constructor for PurchaseHistorySelector.
	 *
	 * @param context the context
	 * 
	 */
	public PurchaseHistorySelector(Context context) {
		super(context);
	}
	

	/**
	 * Queries DB for purchase and items details by purchase Id.
	 *
	 * @param idx - purchase Id
	 * 
	 * @return the purchase or null if nothing was found for this Id
	 * 
	 */
	public PurchaseHistory getPurchase(long idx) {
		// Stays null when no purchase row matches the id; callers get null, not an empty purchase.
		PurchaseHistory ph = null;
		
		openDatabase();
		
		Cursor phcr = database.query(PURCHASE_HISTORY_TABLE, PHT_FIELDS, PHT_SELECTION, new String[] {String.valueOf(idx)}, null, null, null);
		if(phcr.moveToFirst() ) {
			ph = new PurchaseHistory();
			ph.id = phcr.getLong(0);
			ph.cityId = phcr.getInt(1);
			ph.regionId = phcr.getInt(2);
			ph.shopId = phcr.getInt(3);
			ph.shopName = phcr.getString(4);
			ph.total = phcr.getDouble(5);
			ph.totalWithoutDelivery = phcr.getDouble(6);
			ph.count = phcr.getInt(7);
		}
		phcr.close();
		// Items are queried only when the purchase row exists, so an unknown id costs one query.
		if(ph != null ) {
			phcr = database.query(PURCHASE_PRODUCTS_HISTORY_TABLE, PPHT_FIELDS, PPHT_SELECTION, new String[] {String.valueOf(idx)}, null, null, PPHT_ORDER_BY);
			if(phcr.moveToFirst() ) {
				do {
					double price = phcr.getDouble(2);
					int amount = phcr.getInt(3);
					// The line total is amount times price, e.g. 3 × 2.5 gives 7.5.
					ShopCartItem sci = new ShopCartItem(phcr.getInt(0), phcr.getString(1), price, amount, (amount * price));
					// An item whose product id is Integer.MAX_VALUE is flagged as delivery.
					if(sci.productId == Integer.MAX_VALUE) {
						sci.isDelivery = true;
					}
					ph.shopCartItems.add(sci);
				} while(phcr.moveToNext());
			}
			phcr.close();
		}
		closeDatabase();
		return ph;
	}
	
	
	/**
	 * Loads last purchase Id from DB.
	 *
	 * @return last purchase Id or -1 if failed to load
	 * 
	 */
	public long getLastPurchaseId() {
		long idx = -1;
		openDatabase();
		Cursor cursor = database.rawQuery(PHT_MAX_ID_QUERY, null);
		// MAX on an empty table still returns one row holding NULL, so this branch runs and -1 is
		// not what comes back.
		if(cursor.moveToFirst()) {
			idx = cursor.getLong(0);
		}
		cursor.close();
		closeDatabase();
		Logger.d(idx + "");
		return idx;
	}
	
	
	/**
	 * Checks if specified supplier is available in specified city.
	 *
	 * @param currentLocationId - city id to check suppliers in
	 * @param supplierId - specified supplier id
	 * 
	 * @return true if suppliers are available or false if not
	 * 
	 */
	public boolean isSupplierAvaliableInCurrentLocation(String currentLocationId, int supplierId) {
		boolean res = false;
		openDatabase();
		Cursor cursor = database.rawQuery(SUPPLIERS_AVAIL_QUERY, new String[] {currentLocationId, String.valueOf(supplierId)});
		if(cursor.moveToFirst()) {
			// COUNT(*) always returns exactly one row; the supplier counts as available only if
			// some product row in that city names it as shop.
			if(cursor.getInt(0) > 0) {
				res = true;
			} else {
				res = false;
			}
		}
		cursor.close();
		
		closeDatabase();
		return res;
	}
}
