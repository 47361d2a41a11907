/*
 * Checks the cart tab's delivery rules from start to finish, on data loaded through
 * loadFromServer. It covers paid delivery with its hints and its line, the minimum order sum that
 * gates the order button, and the out-of-hours alert with its wait and override choices. Each test
 * fills the cart with inCart; openCart then starts the tabs and waits for the delivery text, which
 * appears only after the background load.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;

import com.lanrerio.android.widget.ShopCartAlertDialog;
import com.lanrerio.common.utils.DateParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CartDeliveryTest extends ServerTest {

	private Activity cart;

	private void openCart() throws Exception {
		startTabs();
		cart = showTab(3);
		waitUntil(() -> cart.findViewById(R.id.ShopCartOrderDeliveryText).isShown());
	}

	@Test
	public void paidDeliveryShowsTermsHintAndItsLine() throws Exception {
		loadFromServer("1", "11");
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 1);
		openCart();
		assertEquals("Доставка 150 р., от 1000 р. бесплатно", text(cart, R.id.ShopCartOrderDeliveryText));
		// The expected text depends on the device's day of the week, since the cart shows only
		// today's hours.
		assertEquals(DateParser.isWorkDay() ? "Сегодня рабочий день: 10:00-22:00" : "Сегодня выходной: 11:00-23:00",
				text(cart, R.id.ShopCartOrderDeliveryDaysText));
		// 350 in the cart leaves 1000 - 350 = 650 short of free delivery, and the total is 350 +
		// 150 delivery = 500.
		assertEquals("До бесплатной доставки не хватает 650.00 р.", text(cart, R.id.ShopCartOrderMinSumText));
		ListView list = (ListView) cart.findViewById(R.id.ShopCartOrderOrderList);
		List<String> rows = rows(list);
		// The delivery charge is listed as the third row of the order list.
		assertEquals("Доставка = 150.00р.", rows.get(2));
		assertEquals("500.00р.", text(cart, R.id.ShopCartOrderGrantTotalValue));
		assertTrue(cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).isEnabled());

		// Tapping that row opens a dialog that shows the shop's name, its delivery time and a
		// close button, read here as visible texts.
		shadowOf(list).performItemClick(2);
		idle();
		assertEquals("Пицца Рома Привезём за 60 минут Закрыть", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
	}

	@Test
	public void freeDeliveryNeedsTheMinimumSum() throws Exception {
		loadFromServer("1", "11");
		inCart(2, "Суши Дом", 201, "Филадельфия", 480, 1);
		openCart();
		assertEquals("Минимальная сумма заказа 800.00 р.", text(cart, R.id.ShopCartOrderMinSumText));
		// 480 is below the 800 minimum, so the order button stays disabled.
		assertFalse(cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).isEnabled());

		inCart(2, "Суши Дом", 202, "Калифорния", 390, 1);
		// Switching away from the cart and back makes it read its contents again.
		showTab(0);
		showTab(3);
		assertFalse(cart.findViewById(R.id.ShopCartOrderMinSumText).isShown());
		// 480 + 390 = 870 reaches the minimum, and the total shows no delivery charge.
		assertEquals("870.00р.", text(cart, R.id.ShopCartOrderGrantTotalValue));
		assertTrue(cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).isEnabled());
	}

	@Test
	public void outsideHoursTheOrderCanWaitOrGoAhead() throws Exception {
		loadFromServer("1", "12");
		inCart(4, "Ночной", 401, "Стейк", 520, 1);
		openCart();
		cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof ShopCartAlertDialog);
		// Replacing the weekend label with the work-day one lets a single expectation hold on
		// whichever kind of day the test runs.
		assertEquals("Часы доставки (рабочие дни): 01:00-05:00", (text(alert.getWindow().getDecorView(), R.id.AlertDaysText) + " "
				+ text(alert.getWindow().getDecorView(), R.id.AlertDaysValue)).replace("выходные", "рабочие дни"));
		// Wait closes the alert and leaves the cart on top.
		alert.findViewById(R.id.AlertButtonWait).performClick();
		assertTrue(top() instanceof ShopCartActivity);

		cart.findViewById(R.id.ShopCartOrderPlaceOrderButton).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.AlertButtonOverride).performClick();
		idle();
		// Override goes on to the order screen despite the hours.
		assertTrue(top() instanceof OrderActivity);
	}
}
