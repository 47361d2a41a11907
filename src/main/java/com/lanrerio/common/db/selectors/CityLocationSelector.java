/*
 * Reads locations, sorted by name, into parallel id and name arrays for a preference list. It
 * reads either the top-level rows, whose parent_id is null, or the children of a given location.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

public class CityLocationSelector extends AbstractDatabaseSelector
{
	private static final String TABLE_NAME = "locations";
	
	public CityLocationSelector(Context context) {
		super(context);
	}
	
	/**
	 * The arrays are sized from the cursor count, so no rows gives empty arrays rather than null.
	 */
	public LocationPreference fillCityPreference()
	{
		LocationPreference lp = new LocationPreference();

		this.openDatabase();

		Cursor c = this.database.query(TABLE_NAME, new String[]{"_id", "name"}, "parent_id is null", null, null, null, "name");
		int cnt = c.getCount();
		lp._id = new String[cnt];
		lp.name = new String[cnt];

		if (c.moveToFirst())
		{
			int i = 0;
			do
			{
				lp._id[i] = c.getString(0);
				lp.name[i] = c.getString(1);
				
				i++;
			} while (c.moveToNext());
		}

		c.close();

		this.closeDatabase();

		return lp;
	}

	/**
	 * type ends as the rec_type of the last row read, or -1 when the parent has no children.
	 */
	public LocationPreference fillListPreference(String parentLocationId)
	{
		LocationPreference lp = new LocationPreference();

		this.openDatabase();
		int loactionType = -1;

		Cursor c = this.database.query(TABLE_NAME, new String[]{"_id", "name", "rec_type"}, "parent_id = ?", new String[]{parentLocationId}, null, null, "name");
		int cnt = c.getCount();
		
		lp._id = new String[cnt];
		lp.name = new String[cnt];
		

		if (c.moveToFirst())
		{
			int i = 0;
			do
			{
				lp._id[i] = c.getString(0);
				lp.name[i] = c.getString(1);
				
				loactionType = c.getInt(2);

				i++;
			} while (c.moveToNext());
		}

		c.close();

		this.closeDatabase();

		lp.type = loactionType;
		
		return lp;
	}

	/**
	 * Inner class, so it needs an enclosing selector instance; both arrays share one index per
	 * location.
	 */
	public class LocationPreference
	{
		public String[] _id;
		public String[] name;
		public int type;
	}
}
