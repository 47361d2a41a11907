/*
 * Lists the products of one group in one city with each supplier's vendor name. Three pieces are
 * spliced into the query template: a shop condition, an optional IN list of product ids, and an
 * optional ORDER BY field. Group and city are bound as arguments. The result is null, not an empty
 * list, when no rows match or the database did not open.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import com.lanrerio.common.db.model.ProductsListItem;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class ProductsWithGroupAndSupplierSelector extends AbstractDatabaseSelector {

	private static final String QUERY_PROTO = "" +
			"SELECT prod.product_id, prod.city_id, prod.name, prod.price, supp.vendor " +
			"FROM products prod, suppliers supp " +
			"WHERE prod.shop_id = supp._id " +
			"AND group_id = ? " +
			"AND prod.city_id = ? " +
			"AND %1$s " +
			"%2$s " +
			"%3$s";
	private static final String _TRUE_VALUE = "1 = 1";
	private static final String _IN_CLAUSE_FIELD_NAME = "prod.shop_id ";
	/**
	 * Read from shared preferences once, in the constructor, so a later preference change needs a
	 * new selector.
	 */
	private final String orderField;

	public ProductsWithGroupAndSupplierSelector(Context context) {
		super(context);

		SharedPreferenceHelper sph = SharedPreferenceHelper.getInstance(context);
		this.orderField = sph.getOrderByField();
	}

	public List<ProductsListItem> getProductsList(int group, int filter, String cityId, int[] search) {
		Logger.d("getProductsList::search = "+search+" group = "+group);
		List<ProductsListItem> result = null;
		// A null order field leaves the query unsorted.
		String orderClause = this.orderField == null ? "" : " ORDER BY "+ this.orderField;
		String query = String.format(
				QUERY_PROTO, 
				generateInClause(filter),
				generateSearchClause(search, "prod.product_id"),
				orderClause);

		Logger.d(query);

		this.openDatabase();
		if (this.isOpen)
		{
			// Bound to the two ? placeholders in order: group first, then city.
			String[] args = new String[] {String.valueOf(group), cityId};

			Cursor c = this.database.rawQuery(query, args);
			if (c.moveToFirst())
			{
				result = new ArrayList<ProductsListItem>();
				do {
					ProductsListItem pli = new ProductsListItem(
							c.getInt(0), c.getInt(1), 
							c.getString(2), c.getDouble(3),
							c.getString(4)
					);

					result.add(pli);
				} while (c.moveToNext());
			}

			c.close();
		}

		this.closeDatabase();

		return result;
	}

	public List<ProductsListItem> getProductsList(int group, int filter, String cityId) {

		return getProductsList(group, filter, cityId, null);
	}

	/**
	 * Builds an AND … IN (…) condition from the ids; {4, 9} gives AND prod.product_id IN (4,9).
	 * Null or empty input adds no condition.
	 */
	private String generateSearchClause(int[] schArray, String fieldName)
	{
		if (schArray != null && schArray.length != 0)
		{
			int len = schArray.length;

			StringBuilder sb = new StringBuilder();
			sb.append(" AND ").append(fieldName);
			sb.append(" IN (");
			
			sb.append(schArray[0]);
			for (int i = 1; i < len; i++)
			{
				sb.append(",").append(schArray[i]);
			}

			sb.append(")");

			return sb.toString();
		} 

		return "";
	}

	/***
	 * Builds the shop filter condition; a negative mode matches every shop.
	 */
	private String generateInClause(int mode)
	{
		String result;
		if (mode < 0)
			result = _TRUE_VALUE;
		else
		{
			StringBuilder sb = new StringBuilder();
			// Example: mode 3 gives a condition matching only shop_id 3.
			sb.append(_IN_CLAUSE_FIELD_NAME).append(" = ").append(mode);

			result = sb.toString();
		}

		return result;
	}

}
