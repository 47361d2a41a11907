/*
 * Maps product docs from a server JSON response into rows of the products table, tagging each row
 * with the loader's cityId. cityId is read both by prepareCval and by the clear statement, so it
 * must be set through the constructor or setCityId before loading or clearing. The clear statement
 * then deletes only that city's products, which leaves the rows of other cities in place.
 */
package com.lanrerio.common.db.loaders;

import android.content.ContentValues;
import android.content.Context;

import com.lanrerio.common.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductLoader extends AbstractDatabaseLoader {

	// описание полей таблицы товаров
	private static final String TABLE_NAME = "products";

	private static final String _CITY_ID = "city_id";
	private static final String DB_ID = "product_id";
	private static final String _NAME = "name";
	private static final String _INDEX_NAME = "index_name";
	private static final String _DESCRIPTION = "description";
	private static final String _PRICE = "price";
	private static final String DB_SHOP_ID = "shop_id";
	private static final String DB_GROUP_ID = "group_id";
	private static final String DB_CATEGORY_ID = "category_id";
	private static final String _ROOT_IM = "root_im";

	private static final String JSON_ID = "product_i";
	private static final String JSON_SHOP_ID = "shop_i";
	private static final String JSON_GROUP_ID = "group_sm";
	private static final String JSON_CATEGORY_ID = "category_im";

	// строка на удаление всех строк с идентификатором города cityId
	private static final String CLEARTABLE_STRING = "DELETE FROM " + TABLE_NAME + " WHERE " + _CITY_ID + " = ";

	private String cityId;

	protected static final String JSON_RESPONCE = "response";
	protected static final String JSON_DOC = "docs";

	public ProductLoader(Context context, String cityId) {
		super(context);
		this.cityId = cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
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
		// The id is appended unquoted, so for cityId "12" the statement is DELETE FROM products
		// WHERE city_id = 12.
		return CLEARTABLE_STRING + cityId;
	}

	@Override
	public ContentValues prepareCval(JSONObject obj) {
		ContentValues cval = new ContentValues();

		cval.put(DB_ID, obj.optInt(JSON_ID));
		cval.put(_CITY_ID, cityId);
		cval.put(DB_SHOP_ID, obj.optInt(JSON_SHOP_ID));
		cval.put(_NAME, obj.optString(_NAME));
		// Keeps an upper-cased copy of the name next to the original name.
		cval.put(_INDEX_NAME, obj.optString(_NAME).toUpperCase());
		cval.put(_DESCRIPTION, obj.optString(_DESCRIPTION));
		// optDouble gives NaN when the price is missing, and optInt gives 0 for missing ids.
		cval.put(_PRICE, obj.optDouble(_PRICE));
		// Only the first element of each array is kept, and an empty or missing array gives 0.
		cval.put(DB_GROUP_ID, firstInt(obj.optJSONArray(JSON_GROUP_ID)));
		cval.put(DB_CATEGORY_ID, firstInt(obj.optJSONArray(JSON_CATEGORY_ID)));
		cval.put(_ROOT_IM, firstInt(obj.optJSONArray(_ROOT_IM)));

		return cval;
	}

	private static int firstInt(JSONArray array) {
		return (array != null) ? array.optInt(0) : 0;
	}

	/**
	 * Загрузка в базу данных JSONObject
	 * @param jObj json ответ от сервера
	 */
	public void loadObject(JSONObject jObj) {
		if (jObj != null) {
			try {
				// A missing response or docs key throws JSONException, which is logged, and
				// nothing is inserted. insertObjects itself skips an empty array.
				JSONArray respArr = jObj.getJSONObject(JSON_RESPONCE).getJSONArray(JSON_DOC);
				insertObjects(respArr);
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
		}
	}

}
