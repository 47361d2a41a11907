/*
 * Looks up locations: a name by id, the rec_type of a location's children, the nearest city or
 * child location to a point, and the district polygon containing a point. Each method opens the
 * database, queries the locations table, then closes it. It returns null or -1 when nothing
 * matches or the database did not open. rec_type values 0, 1 and 2 select the row kinds used by
 * the point lookups.
 */
package com.lanrerio.common.db.selectors;

import android.content.Context;
import android.database.Cursor;

import com.lanrerio.common.location.LocationHandler;
import com.lanrerio.common.location.impl.PlacePoint;
import com.lanrerio.common.location.impl.Point;
import com.lanrerio.common.location.impl.StringToLocationArrayConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationSelector extends AbstractDatabaseSelector
{
	private static final String TABLE_NAME = "locations";
	private static final String WHERE_CLAUSE = "_id = ?";
	private static final String 
		WHERE_TYPE_CLAUSE = "parent_id = ?";

	private static final String[] 
			TABLE_COLUMNS = new String[] {"name"};

	private static final String[] 
			TYPE_COLUMN = new String[] {"rec_type"};
		
	public LocationSelector(Context context)
	{
		super(context);
	}

	public String getLocationName(String locationId)
	{
		String result = null;

		this.openDatabase();
		if (this.isOpen)
		{
			Cursor c = this.database.query(TABLE_NAME, TABLE_COLUMNS, WHERE_CLAUSE, new String[]{locationId}, null, null, null);
			if (c.moveToFirst())
				result = c.getString(0);
			
			c.close();
		}
		
		this.closeDatabase();

		return result;
	}

	/**
	 * Reads only the first child row of the given location; -1 when it has no children.
	 */
	public int getCityLocationsType(String cityLocationId)
	{
		int result = -1;

		this.openDatabase();
		if (this.isOpen)
		{
			Cursor c = this.database.query(TABLE_NAME, TYPE_COLUMN, WHERE_TYPE_CLAUSE, new String[]{cityLocationId}, null, null, null);
			if (c.moveToFirst())
				result = c.getInt(0);
			
			c.close();
		}
		
		this.closeDatabase();

		return result;
	}

	/**
	 * Cities (rec_type 0) are searched across the whole table. rec_type 1 rows are narrowed to
	 * parentId when one is given. LocationHandler.calcLocationNearestPoint picks the returned id
	 * from the collected points, and the list is empty when no row matches.
	 */
	public String getLocationIdByPoint(Point me, String parentId, boolean isForCities)
	{
		String currentLocation = null;

		this.openDatabase();
		if (this.isOpen)
		{
			String[] QUERY_FIELDS = new String[] {"_id", "latitude", "longitude"};
			String where = isForCities ? "rec_type = 0" : "rec_type = 1";
			String[] whereArgs = null;
			
			if (!isForCities && parentId != null)
			{
				where += " AND parent_id = ?";
				whereArgs = new String[] {parentId};
			}
			
			Cursor c = this.database.query(TABLE_NAME, QUERY_FIELDS, where, whereArgs, null, null, null);
			List<PlacePoint> points = new ArrayList<PlacePoint>();
			if (c.moveToFirst())
			{
				do {
					points.add(new PlacePoint(c.getInt(0), new Point(c.getDouble(1), c.getDouble(2))));
				} while (c.moveToNext());
			}
			
			c.close();

			currentLocation = LocationHandler.calcLocationNearestPoint(me, points);
		}

		this.closeDatabase();
		
		return currentLocation;
	}

	/**
	 * Checks rec_type 2 rows against their polygon string, and the first polygon that contains the
	 * point wins. No match or no open database returns null, as for a metro station not found.
	 */
	public String getDistrictIdByPoint(Point me, String parentId)
	{
		int currentDistrict = -1;

		this.openDatabase();
		if (this.isOpen)
		{
			String[] QUERY_FIELDS = new String[] {"_id", "polygone"};
			String where = "rec_type = 2";
			String[] whereArgs = null;
			
			// Without parentId, districts under every parent are tested.
			if (parentId != null)
			{
				where += " AND parent_id = ?";
				whereArgs = new String[] {parentId};
			}
			
			Cursor c = this.database.query(TABLE_NAME, QUERY_FIELDS, where, whereArgs, null, null, null);
			if (c.moveToFirst())
			{
				do 
				{
					boolean isInDistrict = LocationHandler.isLocationInPolygon(me, StringToLocationArrayConverter.convertToEdges(c.getString(1)));
					if (isInDistrict)
					{
						currentDistrict = c.getInt(0);
						break;
					}
				} 
				while (c.moveToNext());


			}

			c.close();
		}

		this.closeDatabase();

		// -1 marks no match; a found int id is returned as its string form.
		return currentDistrict == -1 ? null : Integer.toString(currentDistrict);
	}
}
