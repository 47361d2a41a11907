package com.lanrerio.android;

import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MenuTest extends AppTest {

	@Test
	public void groupsWithProductsInTheRegionOpenTheirList() throws Exception {
		seedShop();
		startTabs();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		// pizza, sushi, main course, salad, drinks, dessert
		assertEquals("[true, true, false, true, false, false]", enabled(grid));

		ProductListActivity list = openGroup(0);
		assertEquals(3, rows((ListView) list.findViewById(R.id.productList)).size());
	}

	@Test
	public void cartShopLimitsTheGroups() throws Exception {
		seedShop();
		inCart(2, "Суши Дом", 103, "Филадельфия", 480, 1);
		startTabs();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		assertEquals("[true, true, false, false, false, false]", enabled(grid));
	}
}
