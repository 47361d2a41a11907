/*
 * Fetches delivery terms for a chosen city and region from a URL fixed at construction, reads the
 * JSON docs array, and returns a DeliveryInfo to the completion listener. load picks one document:
 * the region's entry with a delivery text if there is one, otherwise the last entry for the city.
 * loadDeliveryInfo turns a null from load into an error-flagged object, so the listener never
 * receives null.
 */
package com.lanrerio.common.async;

import android.content.Context;

import com.lanrerio.common.db.model.DeliveryInfo;
import com.lanrerio.common.exceptions.DataReceivingException;
import com.lanrerio.common.http.InternetUtils;
import com.lanrerio.common.listeners.IOnTaskCompleteListener;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeliveryInfoAsyncTask extends AbstractInternetJsonTask<DeliveryInfo> {

	private final int mCityId;
	private final int mRegionId;
	private final String url;
	private final String uuid;
	private final String version;

	private static final String _JSON_RESPONSE = "response";
	private static final String _JSON_DOCS = "docs";

	private static final String _DELIVERY = "delivery";
	private static final String _DESCRIPTION = "description";
	private static final String _CITY_ID = "city_i";
	/**
	 * Строка с информацией о рабочих днях и часах доставки
	 */
	private static final String _DELIVERY_WORK = "dlvrHoursWorkingDays_s";
	/**
	 * Строка с информацией об выходных днях и часах доставки
	 */
	private static final String _DELIVERY_HD = "dlvrHoursWeekEnd_s";
	/**
	 * Стоимость доставки
	 */
	private static final String _DELIVERY_PRICE = "orderPrice_i";

	private static final String _MINIMUM_SUMM = "minOrderSum_i";
	
	private static final String _ERORR_MESSAGE = "!!ERROR!!";

	public DeliveryInfoAsyncTask(Context context, IOnTaskCompleteListener<DeliveryInfo> completeListener, String url, int selectedCity, int selectedRegion) {
		super(context, completeListener);
		this.mCityId = selectedCity;
		this.mRegionId = selectedRegion;
		this.url = url;
		// The device and version strings are read once here, on the constructing thread, and sent
		// with the request.
		this.uuid = Utils.uniqueString(context);
		
		this.version = Utils.getApplicationVersionInfo(context);
		
	}

	@Override
	protected DeliveryInfo doInBackground(String... params) {
		// The execute arguments are ignored; the URL comes from the constructor.
		return loadDeliveryInfo();
	}

	private DeliveryInfo loadDeliveryInfo() {
		DeliveryInfo info = load();

		if (info == null) {
			info = new DeliveryInfo();
			// The marker text goes into the delivery field and errorFinish is set, so callers can
			// tell a failure from real data.
			info.delivery = _ERORR_MESSAGE;
			info.errorFinish = true;
		}
		
		return info;
	}

	private DeliveryInfo load() {
		DeliveryInfo deliveryInfo = null;

		JSONObject jsonObject = null;
		InternetUtils helper = new InternetUtils(uuid, version);

		Logger.d(url);

		// A network failure is only logged; jsonObject stays null and load returns null.
		try {
			jsonObject = helper.loadJSON(url);
		} catch (DataReceivingException e) {
			Logger.d("Code [" + e.getCode() + "] Message : " + e.getMessage());
		}

		if (jsonObject != null) {
			try {
				JSONObject response = jsonObject.getJSONObject(_JSON_RESPONSE);
				JSONArray array = response.getJSONArray(_JSON_DOCS);
				int values = array.length();
				if (values > 0) {
					int foundCityId = -1;
					int foundRegionId = -1;
					double mSum = 0;
					boolean minSumFound = false;
					for (int i = 0; i < values; i++) {
						JSONObject data = array.getJSONObject(i);
						String delivery = data.optString(_DELIVERY, null);
						int cityId = data.optInt(_CITY_ID, 0);
						double mmSum = data.optDouble(_MINIMUM_SUMM, 0);
						// The first region entry with a positive minimum sum sets the minimum,
						// even if that entry has no delivery text. For example, region entries
						// [min 500, no text] then [min 0, text] give the second entry's texts with
						// a minimum of 500.
						if (cityId == mRegionId && mmSum > 0 && !minSumFound) {
							mSum = mmSum;
							minSumFound = true;
						}

						// A region entry with non-empty delivery text wins at once and ends the
						// scan. City matches keep overwriting, so the last one counts. If the
						// region and city ids are equal, a region entry without text is recorded
						// as the city match.
						if (cityId == mRegionId
								&& delivery != null
								&& !"".equals(delivery)) {
							foundRegionId = i;
							break;
						} else if (cityId == mCityId) {
							foundCityId = i;
						}
					}
					// Example: a region match at 3 and a city match at 1 picks 3; with no region
					// match it picks 1; with neither, -1 leaves the result null.
					int mainIndexId = foundRegionId > -1 ? foundRegionId
							: foundCityId;

					if (mainIndexId > -1) {
						JSONObject data = array.getJSONObject(mainIndexId);
						String delivery = data.optString(_DELIVERY, null);
						String wdh = data.optString(_DELIVERY_WORK);
						String hdh = data.optString(_DELIVERY_HD);
						// Falls back to the chosen entry's own minimum, or 0 if that entry has
						// none.
						if (!minSumFound) {
							mSum = data.optDouble(_MINIMUM_SUMM, 0);
						}
						double dPrice = data.optDouble(_DELIVERY_PRICE, 0);
						deliveryInfo = new DeliveryInfo(delivery, wdh, hdh);
						deliveryInfo.deliveryPrice = dPrice;
						deliveryInfo.minimumSumm = mSum;
						deliveryInfo.description = data.optString(_DESCRIPTION);
						deliveryInfo.errorFinish = false;
					}

				}
			} catch (Exception e) {
				// Any parse error, such as a missing response or docs key, is logged, and load
				// then returns null.
				Logger.e(e.getMessage());
			}
		} 

		return deliveryInfo;
	}
	
	

}
