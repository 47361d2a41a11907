/*
 * Loads one product for a city and product id. getProductItem opens and closes the database around
 * its query. The Unsafe variants leave that to the caller: call openDatabaseUnsafe first, then
 * getProductItemUnsafe as often as needed, then closeDatabaseUnsafe, so several lookups share one
 * open database.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import com.lanrerio.common.db.model.ProductItem;

public class ProductSelector extends AbstractDatabaseSelector {

	private static final String _PRODUCTS_TABLE = "products";

	private static final String _PRODUCTS_FILTER = "city_id = ? AND product_id = ?";

	private static final String[] _FIELDS = new String[] {
			"city_id", "product_id", "shop_id",
			"description", "name", "price"
	};

	public ProductSelector(Context context)
	{
		super(context);
	}

	/**
	 * Returns null when no row matches; if several match, only the first is used.
	 */
	public ProductItem getProductItem(String cityId, int productId)
	{
		ProductItem item = null;

		this.openDatabase();
		Cursor c = this.database.query(
				_PRODUCTS_TABLE,
				_FIELDS,
				_PRODUCTS_FILTER, 
				new String[] {cityId, String.valueOf(productId)}, 
				null, null, null);
		if (c.moveToFirst())
		{
			item = new ProductItem(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getDouble(5));
		}
		c.close();

		this.closeDatabase();

		return item;
	}

	/**
	 * Queries this.database as it stands, so openDatabaseUnsafe must be called first.
	 */
	public ProductItem getProductItemUnsafe(int cityId, int productId)
	{
		ProductItem item = null;

		Cursor c = this.database.query(
				_PRODUCTS_TABLE,
				_FIELDS,
				_PRODUCTS_FILTER, 
				new String[] {String.valueOf(cityId), String.valueOf(productId)}, 
				null, null, null);
		if (c.moveToFirst())
		{
			item = new ProductItem(c.getInt(0), c.getInt(1), c.getInt(2), c.getString(3), c.getString(4), c.getDouble(5));
		}
		c.close();

		return item;
	}
	
	public void openDatabaseUnsafe()
	{
		this.openDatabase();
	}
	
	public void closeDatabaseUnsafe()
	{
		this.closeDatabase();
	}
	
}
