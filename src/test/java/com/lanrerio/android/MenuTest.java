package com.lanrerio.android;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

	private static boolean[] enabled(GridView grid) {
		ListAdapter adapter = grid.getAdapter();
		boolean[] enabled = new boolean[adapter.getCount()];
		for (int i = 0; i < enabled.length; i++) {
			enabled[i] = adapter.isEnabled(i);
		}
		return enabled;
	}

	@Test
	public void groupsWithProductsInTheRegionOpenTheirList() throws Exception {
		seedShop();
		startTabs();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		// pizza, sushi, main course, salad, drinks, dessert
		assertEquals("[true, true, false, true, false, false]", Arrays.toString(enabled(grid)));

		shadowOf(grid).performItemClick(0);
		idle();
		ProductListActivity list = (ProductListActivity) top();
		assertEquals(3, rows((ListView) list.findViewById(R.id.productList)).size());
	}

	@Test
	public void cartShopLimitsTheGroups() throws Exception {
		seedShop();
		inCart(2, "Суши Дом", 103, "Филадельфия", 480, 1);
		startTabs();
		GridView grid = (GridView) top().findViewById(R.id.menuGrid);
		assertEquals("[true, true, false, false, false, false]", Arrays.toString(enabled(grid)));
	}
}
