/*
 * Checks the product screen against the server: adding to the cart, the shop-binding dialog, the
 * delivery-hours warning, editing or removing a cart line, and what happens after a shop's
 * delivery terms failed to load. open taps a row of a group's list and waits until the add button
 * is enabled, which comes once the shop's terms are in. Tests then press the screen's buttons and
 * read the dialog, the toast and ShopCartHelper.
 */
package com.lanrerio.android;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends ServerTest {

	/** Opens a product from the menu: the group at that grid position, the product at that row. */
	private ProductActivity open(int group, int row) throws Exception {
		ListView list = (ListView) openGroup(group).findViewById(R.id.productList);
		// The rows are read before the item click so the list has its rows in place.
		rows(list);
		shadowOf(list).performItemClick(row);
		idle();
		ProductActivity product = (ProductActivity) top();
		// Add stays disabled until the product's shop terms arrive from the server, so waiting on
		// it makes the screen ready to use.
		waitUntil(() -> product.findViewById(R.id.AddToCart).isEnabled());
		return product;
	}

	@Test
	public void firstProductBindsTheCartToItsShop() throws Exception {
		loadFromServer("1", "11");
		startTabs();
		ProductActivity product = open(0, 1);
		assertEquals(1, imageLoaders(product));
		assertEquals("Маргарита Цена: 350.00 руб. − 1 шт. + Итого: 350.00 руб. В корзину Маргарита Томаты, моцарелла, базилик",
				texts(product.getWindow().getDecorView()));
		// One increment takes the amount from 1 to 2, so the total reads 2 × 350 = 700.
		product.findViewById(R.id.increment).performClick();
		assertEquals("Итого: 700.00 руб.", text(product, R.id.ProductFinalPrice));

		// The first add into an empty cart binds it to the product's shop and shows a dialog
		// saying only that shop's dishes are shown now.
		product.findViewById(R.id.AddToCart).performClick();
		idle();
		AlertDialog bound = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(texts(bound.getWindow().getDecorView()).contains("Теперь показаны только блюда ресторана Пицца Рома"));
		((CheckBox) bound.findViewById(R.id.filterDialogCheckBox)).setChecked(true);
		bound.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(SharedPreferenceHelper.getInstance().getFilterDialogNoShowValue());
		assertEquals("Заказ \"Маргарита 2 шт.\" добавлен в корзину", ShadowToast.getTextOfLatestToast());
		assertEquals("Пицца Рома", ShopCartHelper.getInstance().getShopName());
		assertEquals(700.0, ShopCartHelper.getInstance().getGrandTotal(), 0.001);
		assertTrue(top() instanceof ProductListActivity);
		waitUntil(() -> imageLoaders(product) == 0);
	}

	@Test
	public void outsideDeliveryHoursAWarningComesFirst() throws Exception {
		// Region 12 with the clock at noon: the night shop's 01:00-05:00 hours exclude now, so
		// pressing add shows the delivery warning first and leaves the cart empty.
		loadFromServer("1", "12");
		startTabs();
		ProductActivity product = open(2, 0);
		product.findViewById(R.id.AddToCart).performClick();
		assertEquals("Доставка: Ночной доставляет сегодня 01:00-05:00. Заказ будет принят с 01:00.", alert("Доставка"));
		assertTrue(ShopCartHelper.getInstance().isEmpty());
		// Only closing the warning with its neutral button puts the product in the cart, bound to
		// the night shop.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("Ночной", ShopCartHelper.getInstance().getShopName());
	}

	@Test
	public void openedFromTheCartItReplacesOrRemovesTheLine() throws Exception {
		loadFromServer("1", "11");
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 1);
		inCart(1, "Пицца Рома", 101, "Пепперони", 420, 1);
		startTabs();
		ListView cart = (ListView) showTab(3).findViewById(R.id.ShopCartOrderOrderList);
		rows(cart);
		// Opening a line from the cart labels the button Заменить. The line's amount of 1 plus two
		// increments replaces it with 3.
		shadowOf(cart).performItemClick(2);
		idle();
		ProductActivity product = (ProductActivity) top();
		assertEquals("Заменить", text(product, R.id.AddToCart));
		product.findViewById(R.id.increment).performClick();
		product.findViewById(R.id.increment).performClick();
		product.findViewById(R.id.AddToCart).performClick();
		assertEquals(3, ShopCartHelper.getInstance().getShopCartItem(102).amount);

		cart = (ListView) top().findViewById(R.id.ShopCartOrderOrderList);
		rows(cart);
		// The next cart line opened here is 101; the remove button deletes it, leaving one line.
		shadowOf(cart).performItemClick(1);
		idle();
		top().findViewById(R.id.ProductRemoveFromCart).performClick();
		assertEquals(null, ShopCartHelper.getInstance().getShopCartItem(101));
		assertEquals(1, ShopCartHelper.getInstance().getPositionCount());
	}

	@Test
	public void termsThatFailedToLoadForAShopAreNotTakenFromTheShopBefore() throws Exception {
		loadFromServer("1", "12");
		startTabs();
		open(2, 0);
		// Two back presses return from the product to the menu.
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		idle();
		// With the server stopped, the next product's delivery terms cannot load; the wait ends
		// when the progress indicator is gone. The server is started again before returning to the
		// menu.
		stopStub();
		ListView list = (ListView) openGroup(0).findViewById(R.id.productList);
		rows(list);
		shadowOf(list).performItemClick(0);
		idle();
		ProductActivity failed = (ProductActivity) top();
		waitUntil(() -> failed.findViewById(R.id.productDeliveryInfoProgress).getVisibility() == android.view.View.GONE);
		startStub();
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		main.getLocalActivityManager().getCurrentActivity().onBackPressed();
		idle();

		// The add with the server back binds the cart to Пицца Рома directly, with no warning
		// carried over from the night shop opened first.
		open(0, 1).findViewById(R.id.AddToCart).performClick();
		idle();
		assertEquals("Пицца Рома", ShopCartHelper.getInstance().getShopName());
	}
}
