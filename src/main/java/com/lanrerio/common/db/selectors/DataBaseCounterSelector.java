/*
 * Counts suppliers or products with one COUNT query per call, optionally limited to one city.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

public class DataBaseCounterSelector extends AbstractDatabaseSelector {
	public static final int SUPPLIERS_COUNTER = 0;
	public static final int PRODUCTS_COUNTER = 1;

	private static final String __PRODUCTS_QUERY = "SELECT COUNT(*) FROM products";
	private static final String __SUPPLIERS_QUERY = "SELECT COUNT(*) FROM suppliers";
	/**
	 * Counts only suppliers that have at least one product in the city.
	 */
	private static final String __SUPPLIERS_QUERY_ADDIN = " WHERE _id IN (SELECT DISTINCT shop_id FROM products WHERE city_id = ?)";
	private static final String __PRODUCT_QUERY_ADDIN = " WHERE city_id = ?";

	public DataBaseCounterSelector(Context context) {
		super(context);
	}

	/**
	 * table selects the query through the two constants. Any other value skips the database and
	 * returns 0. A null cityId counts across all cities and binds no arguments.
	 */
	public int getCount(int table, String cityId) {
		String countQuery = null;
		int result = 0;
		String[] addCond = null;

		if (table == SUPPLIERS_COUNTER) {
			countQuery = __SUPPLIERS_QUERY;
			if (cityId != null) {
				countQuery += __SUPPLIERS_QUERY_ADDIN;
				addCond = new String[] { cityId };
			}
		} else if (table == PRODUCTS_COUNTER) {
			countQuery = __PRODUCTS_QUERY;
			if (cityId != null) {
				countQuery += __PRODUCT_QUERY_ADDIN;
				addCond = new String[] { cityId };
			}
		}

		if (countQuery != null) {
			this.openDatabase();

			Cursor cursor = this.database.rawQuery(countQuery, addCond);
			if (cursor.moveToFirst())
				result = cursor.getInt(0);

			cursor.close();

			this.closeDatabase();
		}

		return result;
	}
}
