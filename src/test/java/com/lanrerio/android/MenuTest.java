/*
 * Checks the menu grid: which product groups are enabled for the region and for the cart's shop,
 * that an enabled group opens its product list, and that a freshly made adapter shows groups
 * disabled before it has counts. enabled(grid) gives one flag per grid position in the order the
 * first test names.
 */
package com.lanrerio.android;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.lanrerio.android.adapters.MenuGridAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class MenuTest extends AppTest {

	@Test
	public void groupsWithProductsInTheRegionOpenTheirList() throws Exception {
		seedShop();
		startTabs();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		// pizza, sushi, main course, salad, drinks, dessert
		assertEquals("[true, true, false, true, false, false]", enabled(grid));

		ProductListActivity list = openGroup(0);
		// Group 0 lists three products from the seeded data.
		assertEquals(3, rows((ListView) list.findViewById(R.id.productList)).size());
	}

	@Test
	public void cartShopLimitsTheGroups() throws Exception {
		seedShop();
		// With a line from shop 2 in the cart, only groups holding that shop's products stay
		// enabled: the first two here, against four for the whole region.
		inCart(2, "Суши Дом", 103, "Филадельфия", 480, 1);
		startTabs();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		assertEquals("[true, true, false, false, false, false]", enabled(grid));
	}

	@Test
	public void gridDrawnBeforeItsCountsShowsTheGroupsDisabled() throws Exception {
		seedShop();
		startTabs();
		// This adapter is made directly, not by the screen, so it has no product counts yet. Its
		// first cell and isEnabled(0) both report disabled.
		MenuGridAdapter adapter = new MenuGridAdapter(top());
		ViewGroup cell = (ViewGroup) adapter.getView(0, null, (GridView) top().findViewById(R.id.menuGrid));
		assertFalse(cell.getChildAt(0).isEnabled());
		assertFalse(adapter.isEnabled(0));
	}
}
