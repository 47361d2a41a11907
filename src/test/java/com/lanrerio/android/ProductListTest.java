/*
 * Checks the product list of a menu group: sorting by the field saved in preferences, narrowing to
 * a chosen shop, and loading a product document that lacks group fields. listOfGroup starts the
 * tabs and opens the grid position given, so each test sets preferences or state before calling
 * it.
 */
package com.lanrerio.android;

import android.preference.PreferenceManager;
import android.widget.ListView;

import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.common.db.loaders.ProductLoader;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class ProductListTest extends AppTest {

	private ListView listOfGroup(int position) {
		startTabs();
		return (ListView) openGroup(position).findViewById(R.id.productList);
	}

	@Test
	public void productsOfTheGroupSortedByTheChosenField() throws Exception {
		seedShop();
		// The sort key is written before the tabs start; the list reads it when built. Rows come
		// out by price: 350, 390, 420.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preferenceOrderBy", "price").commit();
		assertEquals(Arrays.asList(
				"Маргарита Пицца Рома 350.00 руб.",
				"Суши-пицца Суши Дом 390.00 руб.",
				"Пепперони Пицца Рома 420.00 руб."), rows(listOfGroup(0)));
	}

	@Test
	public void chosenShopShowsOnlyItsProducts() throws Exception {
		seedShop();
		// Setting the menu's static shop id to 2 before opening leaves only Суши Дом's product in
		// group 0.
		StateHolder.MenuPageState.currentShopId = 2;
		assertEquals(Arrays.asList("Суши-пицца Суши Дом 390.00 руб."), rows(listOfGroup(0)));
	}

	@Test
	public void productWithoutItsGroupsLeavesTheOthersLoaded() throws Exception {
		seedShop();
		// The second document has no group fields. Group 0 then shows just Маргарита from the same
		// load.
		load(new ProductLoader(app, "11"), docs(product(102, 1, 1, "Маргарита", 350),
				"{\"product_i\":106,\"shop_i\":1,\"name\":\"Хлеб\",\"price\":50}"));
		assertEquals(Arrays.asList("Маргарита Пицца Рома 350.00 руб."), rows(listOfGroup(0)));
	}
}
