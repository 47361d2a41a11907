package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import com.lanrerio.common.db.model.Supplier;

import java.util.ArrayList;

/**
 * Suppliers selector.
 * Loads list of all available in current location suppliers
 * or loads suppliers details by supplier id.
 *
 */
public class SuppliersSelector extends AbstractDatabaseSelector {

	private final static String TABLE_NAME = "suppliers";
	/**
	 * A supplier is listed only if at least one product row has its id as shop_id and the given
	 * city_id.
	 */
	private static final String RAW_QUERY	= "SELECT _id, vendor, logo_image_url,description FROM " + TABLE_NAME + " WHERE _id IN (SELECT DISTINCT shop_id FROM products WHERE city_id = ?)";
	/**
	 * The single element holds all four column names; getSupplier reads indexes 0 to 3 in this
	 * order.
	 */
	private static final String[] FIELDS = {"_id, vendor, logo_image_url,description"};
	
	/**
	 * Constructor for SuppliersSelector.
	 *
	 * @param context the context
	 * 
	 */
	public SuppliersSelector(Context context) {
		super(context, TABLE_NAME);
	}
	
	
	/**
	 * Queries DB for all suppliers which are available in specified city.
	 *
	 * @param regionId - specified city id
	 * 
	 * @return the list of suppliers available in specified city or null if the error occurred or nothing was found
	 * 
	 */
	public ArrayList<Supplier> getList(String regionId) {
		ArrayList<Supplier> sList = null;
		String[] params = new String[] {regionId};
		openDatabase();
		// If the database did not open, no query runs and null is returned.
		if(isOpen) {
			Cursor cursor = database.rawQuery(RAW_QUERY, params);
			if(cursor.moveToFirst()) {
				// The list is created only on the first row, so an empty result gives null, not an
				// empty list.
				sList = new ArrayList<>();
				do {
					sList.add(new Supplier(
							cursor.getInt(0), 
							cursor.getString(1),
							cursor.getString(2),
							cursor.getString(3)));
				} while(cursor.moveToNext());
			}
			cursor.close();
		}
		closeDatabase();
		
		return sList;
	}
	

	/**
	 * Queries DB for details by supplier id.
	 *
	 * @param shopId - supplier's id
	 * 
	 * @return the supplier details or null if error occurred or nothing was found
	 * 
	 */
	public Supplier getSupplier(int shopId) {
		Supplier supplier = null;
		
		openDatabase();
		if(isOpen) {
			Cursor cursor = database.query(TABLE_NAME, FIELDS, "_id = ?", new String[] {String.valueOf(shopId)}, null, null, null);
			if(cursor.moveToFirst()) {
				supplier = new Supplier(
						cursor.getInt(0), 
						cursor.getString(1),
						cursor.getString(2),
						cursor.getString(3));
			}
			cursor.close();
		}
		closeDatabase();
		
		return supplier;
	}
}
