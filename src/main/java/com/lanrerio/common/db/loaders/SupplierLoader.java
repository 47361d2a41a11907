/*
 * Maps vendor docs from a server JSON response into the shared suppliers table. The modify-log id
 * adds the region to the table name, so each region keeps its own last-load date while all regions
 * write to one table.
 */
package com.lanrerio.common.db.loaders;

import android.content.ContentValues;
import android.content.Context;

import com.lanrerio.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SupplierLoader extends AbstractDatabaseLoader {

	private static final String TABLE_NAME = "suppliers";

	private static final String DB_ID = "_id";
	private static final String _VENDOR = "vendor";
	private static final String DB_STATUS = "status";
	private static final String SHOP_URL = "shop_url";
	private static final String LOGO_IMAGE_URL = "logo_image_url";
	private static final String IMAGE_URL = "image_url";
	private static final String DB_DESCRIPTION = "description";

	private final String regionId;

	private static final String JSON_ID = "vendor_i";
	private static final String JSON_STATUS = "status_b";
	private static final String JSON_DESCRIPTION = "html_description_name";

	protected static final String JSON_RESPONCE = "response";
	protected static final String JSON_DOC = "docs";

	public SupplierLoader(Context context, String regionId) {
		super(context);
		this.regionId = regionId;
	}

	@Override
	public String getLogTableId() {
		// For example, regionId "7" gives "suppliers7".
		return TABLE_NAME + regionId;
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getClearTableString() {
		// Null makes clearTable delete every supplier row, for all regions.
		return null;
	}

	@Override
	public ContentValues prepareCval(JSONObject obj) {
		ContentValues cval = new ContentValues();

		cval.put(DB_ID, obj.optInt(JSON_ID));
		cval.put(_VENDOR, obj.optString(_VENDOR));
		// Stored as 1 or 0, and a missing flag counts as 0.
		cval.put(DB_STATUS, obj.optBoolean(JSON_STATUS) ? 1 : 0);
		cval.put(SHOP_URL, obj.optString(SHOP_URL));
		cval.put(LOGO_IMAGE_URL, obj.optString(LOGO_IMAGE_URL));
		cval.put(IMAGE_URL, obj.optString(IMAGE_URL));
		cval.put(DB_DESCRIPTION, obj.optString(JSON_DESCRIPTION));

		return cval;
	}

	public void loadObject(JSONObject jObj) {
		if (jObj != null) {
			try {
				JSONArray respArr = jObj.getJSONObject(JSON_RESPONCE).getJSONArray(JSON_DOC);
				// An empty docs array is skipped, and a JSON error is only logged.
				if (respArr.length() > 0) {
					insertObjects(respArr);
				}
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
		}
	}
}
