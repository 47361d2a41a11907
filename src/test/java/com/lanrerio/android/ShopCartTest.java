/*
 * Checks the cart tab without a server: line and total display, failed delivery terms, removal by
 * long press, and emptying. The test fills the cart, opens tab 3 and reads the rows, the shop name
 * and the total. It then removes and empties through the list and the buttons, checking
 * ShopCartHelper after each step.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.lanrerio.android.shop.support.ShopCartHelper;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ShopCartTest extends AppTest {

	private static void longPress(ListView list, int position) {
		// The long-click listener is called directly with a null view and the position's item id.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getItemIdAtPosition(position));
	}

	@Test
	public void linesTotalsRemoveAndClear() throws Exception {
		seedShop();
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 2);
		inCart(1, "Пицца Рома", 104, "Цезарь", 300, 1);
		startTabs();
		Activity cart = showTab(3);
		ListView list = (ListView) cart.findViewById(R.id.ShopCartOrderOrderList);
		// Rows 1 and 2 are the two lines; each reads amount × price = line total. 700 + 300 gives
		// the 1000 grand total.
		assertEquals(Arrays.asList("Маргарита 2x350.00р. = 700.00р.", "Цезарь 1x300.00р. = 300.00р."),
				rows(list).subList(1, 3));
		assertEquals("Пицца Рома", text(cart, R.id.ShopCartOrderSupplierNameText));
		assertEquals("1000.00р.", text(cart, R.id.ShopCartOrderGrantTotalValue));

		// no server here: the delivery terms fail to load and can be asked again
		waitUntil(() -> cart.findViewById(R.id.ShopCartOrderReloadDelivery).isShown());
		assertEquals("Не удалось загрузить условия доставки ресторана Пицца Рома", text(cart, R.id.ShopCartOrderDeliveryLoadFail));
		assertTrue(!cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).isEnabled());

		// A long press on row 2 removes Цезарь, leaving one line and 700.
		longPress(list, 2);
		assertEquals(1, ShopCartHelper.getInstance().getPositionCount());
		assertEquals("700.00р.", text(cart, R.id.ShopCartOrderGrantTotalValue));

		// This button empties the cart. The shop name then reads Нет заказа and the last-purchase
		// button is gone.
		cart.findViewById(R.id.ShopCartOrderDeliveryInfoButton).performClick();
		assertTrue(ShopCartHelper.getInstance().isEmpty());
		assertEquals("Нет заказа", text(cart, R.id.ShopCartOrderSupplierNameText));
		assertEquals(View.GONE, cart.findViewById(R.id.ShopCartOrderShowLastPurchase).getVisibility());
	}
}
