/*
 * Background task that downloads delivery terms from the URL passed as the first execute argument
 * and picks one document for the selected region or city. That document is returned as a
 * DeliveryInfo. The result is never null, because any load or parse failure produces an
 * error-flagged object instead.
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

public class DeliveryInternetJsonTask extends AbstractInternetJsonTask<DeliveryInfo> {

	private final int mCityId;
	private final int mRegionId;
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
	
	public DeliveryInternetJsonTask(Context context, int selectedCity, int selectedRegion, IOnTaskCompleteListener<DeliveryInfo> completeListener) {
		super(context, completeListener);
		mCityId = selectedCity;
		mRegionId = selectedRegion;
		this.uuid = Utils.uniqueString(context);
		this.version = Utils.getApplicationVersionInfo(context);
	}

	@Override
	protected DeliveryInfo doInBackground(String... params) {
		// execute must be given at least one argument, or this indexing throws.
		String url = params[0];
		
		DeliveryInfo deliveryInfo = null;

		JSONObject jsonObject = null;
		InternetUtils helper = new InternetUtils(uuid, version);

		Logger.d(url);

		// A load failure is only logged; jsonObject stays null and the error object is returned
		// below.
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
						// The minimum sum comes from the first region entry with a positive value,
						// whether or not that entry has a delivery text.
						if (cityId == mRegionId && mmSum > 0 && !minSumFound) {
							mSum = mmSum;
							minSumFound = true;
						}

						// A region entry with non-empty delivery text ends the scan. Otherwise the
						// last matching city entry is kept; for example, city matches at 0 and 2
						// with no region match select 2.
						if (cityId == mRegionId
								&& delivery != null
								&& !"".equals(delivery)) {
							foundRegionId = i;
							break;
						} else if (cityId == mCityId) {
							foundCityId = i;
						}
					}
					int mainIndexId = foundRegionId > -1 ? foundRegionId
							: foundCityId;

					// With no match the index stays -1, deliveryInfo stays null, and it is
					// replaced by the error object below.
					if (mainIndexId > -1) {
						JSONObject data = array.getJSONObject(mainIndexId);
						String delivery = data.optString(_DELIVERY, null);
						String wdh = data.optString(_DELIVERY_WORK);
						String hdh = data.optString(_DELIVERY_HD);
						if (!minSumFound) {
							mSum = data.optDouble(_MINIMUM_SUMM, 0);
						}
						double price = data.optDouble(_DELIVERY_PRICE, 0);
						deliveryInfo = new DeliveryInfo(delivery, wdh, hdh);
						deliveryInfo.deliveryPrice = price;
						deliveryInfo.minimumSumm = mSum;
						deliveryInfo.description = data.optString(_DESCRIPTION);
					}

				}
			} catch (Exception e) {
				// A missing response or docs key, or any other parse error, is logged, and the
				// result falls through to the error object.
				Logger.e(e.getMessage());
			}
		} 

		if (deliveryInfo == null) {
			// The error marker goes into the delivery text with both hours texts null, and
			// errorFinish is set so callers can detect the failure.
			deliveryInfo = new DeliveryInfo(_ERORR_MESSAGE, null, null);
			deliveryInfo.errorFinish = true;
		}
		
		return deliveryInfo;
	}

}
