/*
 * Checks settings against the server: a region choice loads its shops and products, the refresh
 * button reloads products after the table is wiped, and the location button sets city and region
 * from a GPS fix. Each test first loads only the cities, then drives the settings screen on tab 2
 * and polls for the toast that ends a load. counter reads a custom preference's summary as text.
 */
package com.lanrerio.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.preference.ListPreference;
import android.preference.Preference;

import com.lanrerio.android.widget.CustomPreference;
import com.lanrerio.common.db.loaders.ProductLoader;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SettingsUpdateTest extends ServerTest {

	private SettingsActivity settings;

	private String counter(String key) {
		return ((CustomPreference) settings.findPreference(key)).getSummary().toString();
	}

	@Test
	public void regionChangeLoadsItsShopAndRefreshReloads() throws Exception {
		// Null city and region load only the cities, so shops and products arrive from the
		// settings screen itself.
		loadFromServer(null, null);
		startTabs();
		settings = (SettingsActivity) showTab(2);
		pick(settings, "preferenceCityList", "1");
		pick(settings, "preferenceLocationList", "11");
		// The toast marks the end of the load; the counts read 2 shops and 8 products.
		waitUntil(() -> "Данные обновлены".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Загружено ресторанов: 2", counter("preferenceSupplier"));
		assertEquals("Загружено блюд: 8", counter("preferenceProduct"));

		ProductLoader loader = new ProductLoader(app, "11");
		loader.openDatabase();
		// The product table is emptied directly, so a count of 8 afterwards can only come from the
		// refresh.
		loader.clearTable();
		loader.closeDatabase();
		// Clearing the toasts first makes the wait below see a new toast rather than the one from
		// the earlier load.
		ShadowToast.reset();
		Preference products = settings.findPreference("preferenceProduct");
		// The refresh button lives inside the preference's own view, so that view is built to
		// reach it.
		products.getView(null, settings.getListView()).findViewById(R.id.customPreferenceRefresh).performClick();
		waitUntil(() -> "Данные обновлены".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Загружено блюд: 8", counter("preferenceProduct"));
	}

	@Test
	public void locationButtonFindsCityAndRegionByAFix() throws Exception {
		loadFromServer(null, null);
		Location fix = fix(55.75, 49.20);
		startTabs();
		settings = (SettingsActivity) showTab(2);
		Preference button = settings.findPreference("locUpdatePreference");
		// The listener is called directly to start the location lookup.
		button.getOnPreferenceClickListener().onPreferenceClick(button);

		// the fix comes to the screen's own location service
		shadowOf((LocationManager) settings.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idle();
		// The fix at 55.75, 49.20 matches city 2 and region 22, and the region list shows that
		// region's name.
		assertEquals("2", SharedPreferenceHelper.getInstance().getCityId());
		assertEquals("22", SharedPreferenceHelper.getInstance().getRegionId());
		assertEquals("Советский район", ((ListPreference) settings.findPreference("preferenceLocationList")).getEntry());
		waitUntil(() -> "Данные обновлены".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Загружено блюд: 5", counter("preferenceProduct"));
	}
}
