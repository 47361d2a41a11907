package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Returns the list of all unique non empty links in specified DB field for specified DB table
 *
 */
public class UrlLinksDBSelector extends AbstractDatabaseSelector {
	
	/**
	 * Table and field names are spliced into the SQL text because identifiers cannot be bound as
	 * parameters; "<> ''" also drops NULL values, since a comparison with NULL is never true.
	 */
	private final String QUERY_PROTO = "SELECT DISTINCT %1$s FROM %2$s  WHERE  %1$s <> ''";

	/**
	 * Constructor for UrlLinksDBSelector.
	 *
	 * @param context the context
	 * 
	 */
	public UrlLinksDBSelector(Context context) {
		super(context);
	}
	
	
	/**
	 * Loads all non empty values from specified field of specified table in DB and returns unique values
	 *
	 * @param tableName - name of the DB table
	 * @param fieldName - name of the DB field
	 * 
	 * @return the list of non empty unique values or null if error occurred or nothing was found
	 * 
	 */
	public List<String> getUrlListFromDB(String tableName, String fieldName) {
		List<String> lst = null;
		openDatabase();
		Cursor c = database.rawQuery(String.format(QUERY_PROTO, fieldName, tableName), null);
		// No matching rows leaves the result null.
		if(c.moveToFirst()) {
			lst = new ArrayList<String>();
			do {
				lst.add(c.getString(0));
			} while (c.moveToNext());
		}
		c.close();
		closeDatabase();
		
		return lst;
	}
}
