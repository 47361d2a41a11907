/*
 * Shows the product groups as a grid and opens the product list for a tapped group inside the tab
 * group. On each resume it refreshes, for every group, the number of products available from the
 * current shop in the saved region. The adapter gets that count map through updateEnableMap.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanrerio.android.adapters.MenuGridAdapter;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.common.db.model.GroupWithProductsCount;
import com.lanrerio.common.db.selectors.ActiveGroupSelector;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductMenuActivity extends Activity {

	private GridView gridView;
	private ActiveGroupSelector selector;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		selector = new ActiveGroupSelector(this);
		
		gridView = (GridView) findViewById(R.id.menuGrid);
		// Starts with no data; onResume supplies the per-group counts.
		gridView.setAdapter(new MenuGridAdapter(this, null));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long gridItemId) {
				MenuGridAdapter.MenuGridItem gridItem = (MenuGridAdapter.MenuGridItem) gridView.getAdapter().getItem(position);
				if (gridItem != null) {
					Intent intent = new Intent(getParent(), ProductListActivity.class);
					intent.putExtra(Constants.GROUP_INTENT_KEY, gridItem.id);
					// Tells the list screen to drop any saved search and scroll position.
					intent.putExtra(Constants.DROP_SEARCH_RESULT, true);
					((TabGroupActivity) getParent()).startChildActivity("ProductListActivity", intent);
				}
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		((MenuGridAdapter) gridView.getAdapter()).updateEnableMap(getEnableMap());
	}
	
	/**
	 * Maps group id to product count for the current shop: the cart's shop when the cart has
	 * items, otherwise the one the menu page remembers. A null result yields an empty map, and a
	 * repeated group id keeps its last count.
	 */
	public Map<Integer, Integer> getEnableMap() {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		ShopCartHelper helper = ShopCartHelper.getInstance();
		int currentShopId;
		if (helper.isEmpty()) {
			currentShopId = StateHolder.MenuPageState.currentShopId;
		} else {
			currentShopId = helper.getShopId();
		}
		String regionId = SharedPreferenceHelper.getInstance(this).getRegionId();
		ArrayList<GroupWithProductsCount> data = selector.getList(currentShopId, regionId);
		if (data != null) {
			for (int i = 0; i < data.size(); i++) {
				GroupWithProductsCount gwpc = data.get(i);
				map.put(gwpc.groupId, gwpc.productCount);
			}
			return map;
		} else {
			return map;
		}
	}
}
