/*
 * Checks the suppliers tab: choosing a shop from the list, the filter bar that then names it,
 * opening a supplier's page, and the alert when the cart holds another shop's goods. Both tests
 * seed the shop data, start the tabs and switch to tab 1. The chosen shop is kept in
 * StateHolder.MenuPageState.currentShopId, where -1 means none.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.StateHolder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SuppliersTest extends AppTest {

	@Test
	public void tapChoosesTheShopAndTheButtonOpensItsPage() throws Exception {
		seedShop();
		startTabs();
		Activity suppliers = showTab(1);
		ListView list = (ListView) suppliers.findViewById(R.id.suppliersList);
		assertEquals(Arrays.asList("Пицца Рома Описание", "Суши Дом Описание"), rows(list));
		assertEquals(View.GONE, suppliers.findViewById(R.id.suppliersFilterView).getVisibility());

		// Row 1 is the second supplier, so the shop becomes 2 and the tabs jump back to tab 0.
		shadowOf(list).performItemClick(1);
		idle();
		assertEquals(2, StateHolder.MenuPageState.currentShopId);
		assertEquals(0, main.getTabHost().getCurrentTab());

		suppliers = showTab(1);
		assertEquals("Суши Дом", text(suppliers, R.id.suppliersFilterName));
		suppliers.findViewById(R.id.suppliersClearFilter).performClick();
		// Clearing the filter resets the shop to -1 and hides the bar.
		assertEquals(-1, StateHolder.MenuPageState.currentShopId);
		assertEquals(View.GONE, suppliers.findViewById(R.id.suppliersFilterView).getVisibility());

		list = (ListView) suppliers.findViewById(R.id.suppliersList);
		rows(list);
		// The button in row 0 opens the first supplier's page inside the tab group.
		list.getChildAt(0).findViewById(R.id.suppliersGoMenuButton).performClick();
		idle();
		SupplierActivity page = (SupplierActivity) top();
		assertEquals("Пицца Рома доставляет быстро", text(page, R.id.supplierText).trim());

		// leaving the page ends its picture loader
		assertEquals(1, imageLoaders(page));
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		// This is polled because the loader need not be gone at once after back.
		waitUntil(() -> imageLoaders(page) == 0);
	}

	@Test
	public void anotherShopThanTheCartsAsksFirst() throws Exception {
		seedShop();
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 1);
		startTabs();
		ListView list = (ListView) showTab(1).findViewById(R.id.suppliersList);
		// The cart holds shop 1's goods, so choosing shop 2 asks first instead of switching.
		shadowOf(list).performItemClick(1);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("В корзине блюда ресторана Пицца Рома"));

		// Show leaves the cart as it is and moves to tab 3.
		dialog.findViewById(R.id.shopCartAddAlertDialogShow).performClick();
		idle();
		assertEquals(3, main.getTabHost().getCurrentTab());

		list = (ListView) showTab(1).findViewById(R.id.suppliersList);
		shadowOf(list).performItemClick(1);
		idle();
		// Choosing shop 2 again and picking Clear empties the cart.
		ShadowDialog.getLatestDialog().findViewById(R.id.shopCartAddAlertDialogClear).performClick();
		assertTrue(ShopCartHelper.getInstance().isEmpty());
	}
}
