/*
 * Checks the tab bar: the cart tab's caption counts cart lines as the cart changes, a toast names
 * the cart's shop on start, and touching or leaving the menu tab returns it to its root screen.
 * cartCaption reads the title text of tab 3, the cart tab. Tests change the cart through
 * ShopCartHelper and read the caption again, or move between tabs and check which activity is on
 * top.
 */
package com.lanrerio.android;

import android.view.MotionEvent;
import android.widget.TextView;

import com.lanrerio.android.shop.support.ShopCartHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainTabsTest extends AppTest {

	private String cartCaption() {
		// Tab index 3 is the cart tab throughout these tests; the title view is the platform's
		// android.R.id.title inside it.
		return ((TextView) main.getTabHost().getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void cartCaptionFollowsTheCartAndAToastNamesTheShop() throws Exception {
		seedShop();
		inCart(1, "Пицца Рома", 101, "Пепперони", 420, 1);
		inCart(1, "Пицца Рома", 102, "Маргарита", 350, 2);
		startTabs();
		// Two lines, one of them amount 2, read "(2)": the count is lines, not pieces. Adding a
		// third line makes it 3, removing 101 makes it 2, and clearing drops the count from the
		// caption.
		assertEquals("Корзина (2)", cartCaption());
		assertEquals("В корзине заказ ресторана Пицца Рома 2 позиции Доставка: Москва, м. Арбатская",
				texts(ShadowToast.getLatestToast().getView()));

		ShopCartHelper.getInstance().add(new com.lanrerio.common.db.model.ShopCartItem(104, "Цезарь", 300, 1, 300));
		assertEquals("Корзина (3)", cartCaption());
		ShopCartHelper.getInstance().remove(101);
		assertEquals("Корзина (2)", cartCaption());
		ShopCartHelper.getInstance().clear();
		assertEquals("Корзина", cartCaption());
	}

	@Test
	public void touchingTheCurrentTabReturnsToItsRoot() throws Exception {
		seedShop();
		startTabs();
		openGroup(0);

		// A bare ACTION_DOWN on the already-selected tab 0, with the product list open, is enough
		// to pop the group back to ProductMenuActivity after idle.
		main.getTabHost().getTabWidget().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
		assertTrue(top() instanceof ProductMenuActivity);
	}

	@Test
	public void leavingTheMenuTabClearsItsStack() throws Exception {
		seedShop();
		startTabs();
		openGroup(0);
		// Switching to tab 2 and back shows the menu root, not the product list opened before.
		showTab(2);
		assertTrue(showTab(0) instanceof ProductMenuActivity);
	}
}
