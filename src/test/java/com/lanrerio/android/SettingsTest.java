/*
 * Checks the settings tab without a server: choosing a city refills the regions, choosing a region
 * tries a reload that fails, a change with goods in the cart asks first, and the about entry shows
 * the version. The tests read the list entries and the loaded-count summaries of the custom
 * preferences, and use pick to choose a value. The settings field holds the activity shown on tab
 * 2 and is set before list() is used.
 */
package com.lanrerio.android;

import android.app.Dialog;
import android.preference.ListPreference;
import android.preference.Preference;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.widget.CustomPreference;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends AppTest {

	private SettingsActivity settings;

	private ListPreference list(String key) {
		return (ListPreference) settings.findPreference(key);
	}

	@Test
	public void cityRefillsTheRegionsAndRegionReloadsItsProducts() throws Exception {
		seedShop();
		startTabs();
		settings = (SettingsActivity) showTab(2);
		// City names come in the order shown. The summaries count two shops and five products from
		// the seeded data.
		assertEquals(Arrays.asList("Казань", "Москва"), Arrays.asList(list("preferenceCityList").getEntries()));
		assertEquals("Загружено ресторанов: 2", ((CustomPreference) settings.findPreference("preferenceSupplier")).getSummary());
		assertEquals("Загружено блюд: 5", ((CustomPreference) settings.findPreference("preferenceProduct")).getSummary());

		// Choosing city 2 renames the second list Район, fills it with that city's two regions,
		// and saves city 2.
		pick(settings, "preferenceCityList", "2");
		ListPreference regions = list("preferenceLocationList");
		assertEquals("Район", regions.getTitle());
		assertEquals(Arrays.asList("Вахитовский район", "Советский район"), Arrays.asList(regions.getEntries()));
		assertEquals("2", SharedPreferenceHelper.getInstance().getCityId());

		// no server here: the reload ends in the network error
		pick(settings, "preferenceLocationList", "21");
		assertEquals("21", SharedPreferenceHelper.getInstance().getRegionId());
		assertEquals("Ошибка: Нет связи с сервером", alert("Ошибка"));
		// After the failed load the product summary reads 1.
		assertEquals("Загружено блюд: 1", ((CustomPreference) settings.findPreference("preferenceProduct")).getSummary());
	}

	@Test
	public void withGoodsInTheCartAChangeAsksToClearIt() throws Exception {
		seedShop();
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 1);
		startTabs();
		settings = (SettingsActivity) showTab(2);

		// With a line in the cart, a city change opens a guard dialog. Cancel keeps city 1 and the
		// cart.
		pick(settings, "preferenceCityList", "2");
		Dialog guard = ShadowDialog.getLatestDialog();
		guard.findViewById(R.id.changeLocationAlertDialogCancel).performClick();
		assertEquals("1", SharedPreferenceHelper.getInstance().getCityId());
		assertFalse(ShopCartHelper.getInstance().isEmpty());

		pick(settings, "preferenceCityList", "2");
		// Clear empties the cart and only then saves city 2.
		ShadowDialog.getLatestDialog().findViewById(R.id.changeLocationAlertDialogClear).performClick();
		assertTrue(ShopCartHelper.getInstance().isEmpty());
		assertEquals("2", SharedPreferenceHelper.getInstance().getCityId());
	}

	@Test
	public void aboutShowsTheVersion() throws Exception {
		startTabs();
		settings = (SettingsActivity) showTab(2);
		Preference about = settings.findPreference("aboutPreference");
		// The click listener is called directly rather than through a tap on the list row.
		about.getOnPreferenceClickListener().onPreferenceClick(about);
		idle();
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Версия 1.0"));
	}
}
