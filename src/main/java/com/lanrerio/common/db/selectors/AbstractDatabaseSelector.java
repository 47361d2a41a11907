/*
 * Base class for the selectors. Each query opens the app database through the helper and closes it
 * afterwards, and isOpen blocks a second open.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanrerio.common.db.EatNowDatabaseHelper;

public abstract class AbstractDatabaseSelector {
	private final EatNowDatabaseHelper helper;
	protected final String TABLE_NAME;
	protected SQLiteDatabase database;
	protected boolean isOpen = false;
	
	public AbstractDatabaseSelector(Context context, String tableName)
	{
		this.helper = new EatNowDatabaseHelper(context);
		this.TABLE_NAME = tableName; 
	}
	
	public AbstractDatabaseSelector(Context context)
	{
		this(context, null);
	}
	
	/**
	 * Only the first call opens; later calls keep the same handle until closeDatabase runs.
	 */
	protected void openDatabase()
	{
		if (this.database == null && !isOpen)
		{
			this.database = this.helper.getReadableDatabase();
			this.isOpen = true;
		}
	}
	
	/**
	 * Resets both fields even if nothing was open, so the next openDatabase opens again.
	 */
	protected void closeDatabase()
	{
		if (this.database != null)
			this.database.close();

		this.database  = null;
		this.isOpen = false;
	}
}
