/*
 * Counts products per product group for one city, optionally limited to one shop. getList splices
 * the shop condition into the SQL template and binds the city. It returns one entry per group from
 * the LEFT JOIN, so groups without matching products get 0. If the database did not open or the
 * query gives no rows, it returns the fixed list of six zero-count groups.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import com.lanrerio.common.db.model.GroupWithProductsCount;

import java.util.ArrayList;

public class ActiveGroupSelector extends AbstractDatabaseSelector {

	/**
	 * IFNULL turns the NULL count of unmatched groups into 0; %s receives the shop condition.
	 */
	private static final String queryProto = "" +
			"SELECT " +
			"a._ID AS GROUP_ID, " +
			"IFNULL(s.cnt, 0) AS CCOUNT " +
			"FROM product_groups a " +
			"LEFT OUTER JOIN " +
			"( " +
			"SELECT " +
			"COUNT(*) AS CNT, " +
			"GROUP_ID " +
			"FROM products " +
			"WHERE %s " +
			"AND city_id = ? " +
			"GROUP BY GROUP_ID " +
			") S " +
			"ON a._id = s.group_id";

	private static final String _TRUE_VALUE = "1 = 1";
	/**
	 * One static list, so every fallback result is the same shared instance.
	 */
	private static final ArrayList<GroupWithProductsCount> _LIST_DUMB = new ArrayList<GroupWithProductsCount>(6);
	
	static {
		_LIST_DUMB.add(new GroupWithProductsCount(1, 0));
		_LIST_DUMB.add(new GroupWithProductsCount(2, 0));
		_LIST_DUMB.add(new GroupWithProductsCount(3, 0));
		_LIST_DUMB.add(new GroupWithProductsCount(4, 0));
		_LIST_DUMB.add(new GroupWithProductsCount(5, 0));
		_LIST_DUMB.add(new GroupWithProductsCount(6, 0));
	}

	public ActiveGroupSelector(Context context) {
		super(context);
	}

	public ArrayList<GroupWithProductsCount> getList(int filter, String cityId) {
		String query = String.format(queryProto, generateInClause(filter, "SHOP_ID"));
		ArrayList<GroupWithProductsCount> result = _LIST_DUMB;

		this.openDatabase();
		if (isOpen)
		{
			Cursor c = this.database.rawQuery(query, new String[]{cityId});
			if (c.moveToFirst())
			{
				result = new ArrayList<GroupWithProductsCount>();
				do {
					result.add(new GroupWithProductsCount(c.getInt(0), c.getInt(1)));
				} while (c.moveToNext());
			}

			c.close();
		}
		
		this.closeDatabase();
		
		return result;
	}

	/**
	 * A negative filter gives the always-true condition; filter 7 gives SHOP_ID = 7.
	 */
	private String generateInClause(int filter, String fieldName)
	{
		String result;
		if (filter < 0) {
			result = _TRUE_VALUE;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(fieldName);
			sb.append(" = ").append(filter);
			
			result = sb.toString();
		}
		return result;
	}
}
