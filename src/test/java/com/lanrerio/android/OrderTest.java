/*
 * Walks an order from the cart to the server: placing it, confirming it, then bringing the last
 * purchase back; and a refused order. placeOrder waits until the cart's place-order button is
 * enabled, which happens once the shop's delivery terms have loaded. It then opens the order form
 * and checks that confirm is disabled until a phone number is typed. After a confirmation the
 * tests read the alert, the cart, the saved phone and the last-purchase screen.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends ServerTest {

	/** From the cart with its delivery terms loaded to the order form, the phone typed. */
	private OrderActivity placeOrder() throws Exception {
		startTabs();
		Activity cart = showTab(3);
		// The button is polled rather than clicked at once, since it stays disabled until the
		// delivery terms arrive from the server.
		waitUntil(() -> cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).isEnabled());
		cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).performClick();
		idle();
		OrderActivity order = (OrderActivity) top();
		assertFalse(order.findViewById(R.id.OrderConfirmButton).isEnabled());
		((EditText) order.findViewById(R.id.OrderPhoneNumber)).setText("+7 (912) 345-67-89");
		// Typing the phone alone enables confirm, so the phone is the field it waits on here.
		assertTrue(order.findViewById(R.id.OrderConfirmButton).isEnabled());
		return order;
	}

	@Test
	public void confirmedOrderClearsTheCartAndLeavesTheLastPurchase() throws Exception {
		loadFromServer("1", "11");
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 2);
		OrderActivity order = placeOrder();
		// 850 is the 700 for two pizzas at 350 plus the 150 delivery line shown later on the
		// last-purchase screen.
		assertEquals("Сумма: 850.00р. Город: Москва Метро Арбатская", texts(order.findViewById(R.id.tableLayout1)));
		order.findViewById(R.id.OrderConfirmButton).performClick();

		assertEquals("Заказ принят: Спасибо! Ваш заказ принят, ждите звонка.", alert("Заказ принят"));
		// A confirmed order empties the cart and stores the typed phone in preferences.
		assertTrue(ShopCartHelper.getInstance().isEmpty());
		assertEquals("+7 (912) 345-67-89", SharedPreferenceHelper.getInstance().getPhone());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		// Closing the alert with its neutral button returns the tabs to tab 0.
		assertEquals(0, main.getTabHost().getCurrentTab());

		// the last purchase, with its delivery line, goes back in the cart at today's prices
		showTab(3).findViewById(R.id.ShopCartOrderShowLastPurchase).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		LastPurchaseActivity last = Robolectric.buildActivity(LastPurchaseActivity.class, started).setup().get();
		// The saved purchase keeps its delivery line and the 850 total, yet adding it back gives
		// 700: only the goods return to the cart, at today's prices.
		assertEquals("[Пицца Рома, Маргарита 2x350.00р. = 700.00р., Доставка = 150.00р., Итого: 850.00р. В корзину Закрыть]",
				rows((ListView) last.findViewById(R.id.lastPurchaseList)).toString());
		last.findViewById(R.id.LastPurchaseAddToCartButton).performClick();
		assertEquals(700.0, ShopCartHelper.getInstance().getGrandTotal(), 0.001);
	}

	@Test
	public void orderTheServerRefusesNamesTheServer() throws Exception {
		loadFromServer("1", "11");
		// Product 999 is not on the server's menu. The server refuses the order, the alert names
		// that refusal, and the cart keeps its line.
		inCart(1, "Пицца Рома", 999, "Нет в меню", 350, 1);
		placeOrder().findViewById(R.id.OrderConfirmButton).performClick();
		assertEquals("Заказ не отправлен: Не удалось отправить заказ: сервер отклонил заказ", alert("Заказ не отправлен"));
		assertFalse(ShopCartHelper.getInstance().isEmpty());
	}
}
