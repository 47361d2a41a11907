/*
 * Turns a server JSON response of locations into rows of the locations table. The parentId field
 * decides what kind of rows prepareCval builds, so loadCities and loadRegions set it before any
 * row is built: null gives top-level city rows, and a city id gives child metro or district rows.
 * loadCities inserts city by city, ignoring ids already stored, and returns them as Location
 * objects. loadRegions bulk-inserts children through insertObjects. The inherited insert calls
 * expect openDatabase to have been called first.
 */
package com.lanrerio.common.db.loaders;

import android.content.ContentValues;
import android.content.Context;

import com.lanrerio.common.db.model.Location;
import com.lanrerio.common.utils.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationLoader extends AbstractDatabaseLoader {

	// описание полей таблицы с регионами / городами / районами
	public static final int REC_TYPE_CITY = 0;
	public static final int REC_TYPE_METRO = 1;
	public static final int REC_TYPE_DISTRICT = 2;

	private static final String TABLE_NAME = "locations";
	/**
	 * Clearing keeps city rows, since only those have a null parent_id, and removes their metro
	 * and district children.
	 */
	private static final String DELETE_STRING = "DELETE FROM " + TABLE_NAME + " WHERE parent_id IS NOT NULL";

	private static final String LOCATION_ID = "_id";		// идентификатор/код дочернего региона / рай-она
	private static final String PARENT_ID = "parent_id";	// идентификатор/код родительского региона / рай-она
	private static final String LOCATION_NAME = "name";		// название
	private static final String LATITUDE = "latitude";		// широта
	private static final String LONGITUDE = "longitude";	// долгота
	private static final String POLYGONE = "polygone";		// массив координат полигона
	private static final String REC_TYPE = "rec_type";		// тип записи (REC_TYPE_CITY / REC_TYPE_METRO / REC_TYPE_DISTRICT)

	private static final String DISTRICT_MARKER = " район";

	private Integer parentId;	// идентификатор для родительского города (города или района)

	protected static final String JSON_RESPONCE = "response";
	protected static final String JSON_DOC = "docs";

	private static final String JSON_LOCATION_ID = "location_i";
	private static final String JSON_LOCATION_NAME = "location_name";
	private static final String JSON_GEO_DATA = "geo_name";

	public LocationLoader(Context context) {
		super(context);
	}

	@Override
	public String getLogTableId() {
		return TABLE_NAME;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getClearTableString() {
		return DELETE_STRING;
	}

	@Override
	public ContentValues prepareCval(JSONObject obj) {
		ContentValues cval = new ContentValues();
		// City rows get no parent_id, and they are typed as city whatever their geo data holds.
		if (parentId == null) {
			cval.put(REC_TYPE, REC_TYPE_CITY);
		} else {
			cval.put(PARENT_ID, parentId);
		}

		String name = obj.optString(JSON_LOCATION_NAME);

		// optInt gives 0 when the id is missing.
		cval.put(LOCATION_ID, obj.optInt(JSON_LOCATION_ID));

		// данные по геолокации могут содержать либо точку, либо полигон
		String geoData = obj.optString(JSON_GEO_DATA, null);
		if (geoData != null) {
			// A semicolon marks a polygon. For example, "55.75,37.62" has none, so it splits into
			// two parts and gives latitude 55.75 and longitude 37.62.
			boolean isPoint = !geoData.contains(";");
			if (isPoint) {
				// это точка
		        String[] pointsCoord = geoData.split(",");
		        // Any other number of comma parts stores no coordinates, and a child row is then
		        // left without a rec_type.
		        if ((pointsCoord != null) && (pointsCoord.length == 2)) {
		        	double lat = Double.parseDouble(pointsCoord[0]);
		        	double lon = Double.parseDouble(pointsCoord[1]);
		        	cval.put(LATITUDE, lat);
		        	cval.put(LONGITUDE, lon);
					// это элемент из метро
					if (parentId != null) {
						cval.put(REC_TYPE, REC_TYPE_METRO);
					}
	        	}
			} else {
				// это полигон
				cval.put(POLYGONE, geoData);

				if (parentId != null) {
					cval.put(REC_TYPE, REC_TYPE_DISTRICT);
				}

				// дополняем название полигона приставкой " район", если её нет
				if (!name.contains(DISTRICT_MARKER)) {
					// For example, "Central" becomes "Central район". A name that already contains
					// the marker is left as it is.
					name += DISTRICT_MARKER;
				}

			}
		}

		cval.put(LOCATION_NAME, name);

		return cval;
	}

	public void loadRegions(JSONObject jObj, Integer selectedCityId) {
		// parentId is assigned before the null check, so a null id still resets the state, and
		// nothing is loaded.
		parentId = selectedCityId;

		if ((jObj != null) && (parentId != null)) {
			try {
				JSONArray respArr = jObj.getJSONObject(JSON_RESPONCE).getJSONArray(JSON_DOC);
				int docsCount = respArr.length();
				if (docsCount > 0) {
					insertObjects(respArr);
				}
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
		}
	}

	public ArrayList<Location> loadCities(JSONObject jObj) {
		return loadCities(jObj, true);
	}

	/**
	 * With onlyNew true, only rows that were actually inserted are returned. With false, every
	 * parsed city is returned, including ones already stored.
	 */
	public ArrayList<Location> loadCities(JSONObject jObj, boolean onlyNew) {
		ArrayList<Location> retArr = new ArrayList<Location>();

		parentId = null;

		if (jObj != null) {
			try {
				JSONArray respArr = jObj.getJSONObject(JSON_RESPONCE).getJSONArray(JSON_DOC);
				int docsCount = respArr.length();
				if (docsCount > 0) {
					for (int i = 0; i < docsCount; i++) {
						JSONObject respObj = respArr.optJSONObject(i);
						if (respObj != null) {
							ContentValues cval = prepareCval(respObj);
							// insertOrIgnoreObject returns -1 when a row with the same _id already
							// exists.
							if ((insertOrIgnoreObject(cval, LOCATION_ID) > -1) || (!onlyNew)) {
								retArr.add(new Location(cval.getAsInteger(LOCATION_ID).intValue(), cval.getAsString(LOCATION_NAME)));
							}
						}
					}
				}
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
		}

		return retArr;
	}

}
