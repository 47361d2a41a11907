/*
 * Lists suppliers inside a TabGroupActivity and shows a filter bar naming the selected shop or the
 * cart's shop. The choice lives in static StateHolder fields shared with other screens:
 * MenuPageState.currentShopId holds the chosen supplier, and SuppliersListState holds the scroll
 * position. onResume rebuilds the filter and the list from that state and the shop cart, then
 * restores scrolling. A saved-instance state is used once in preference to the static position.
 * Tapping a supplier either selects it and switches to the menu tab or, when the cart holds
 * another shop, asks the user through SupplierClickDialog.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerio.android.adapters.SuppliersListAdapter;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.widget.OnSupplierClickDialogResult;
import com.lanrerio.android.widget.SupplierClickDialog;
import com.lanrerio.common.db.model.Supplier;
import com.lanrerio.common.db.selectors.SuppliersSelector;
import com.lanrerio.common.utils.Logger;

public class SuppliersListActivity extends Activity {
	private static final String LIST_STATE = "com.lanrerio.android.SuppliersListActivity_list_state";
	private ListView listView;
	private SuppliersListAdapter adapter;
	private Button clearFilterButton;
	private View filterView;
	private ShopCartHelper helper;
	/**
	 * Scroll state from a saved instance; the next onResume uses it and then clears it.
	 */
	private Parcelable listState = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Logger.d("On create fired");

		setContentView(R.layout.suppliers_list);

		listView = (ListView) findViewById(R.id.suppliersList);
		clearFilterButton = (Button) findViewById(R.id.suppliersClearFilter);
		filterView = findViewById(R.id.suppliersFilterView);
		// The parent must be a TabGroupActivity, or this cast fails.
		adapter = new SuppliersListAdapter(this, (TabGroupActivity) getParent());
		SuppliersListClickListener suppliersListClickListener = new SuppliersListClickListener();
		listView.setOnItemClickListener(suppliersListClickListener);
		listView.setAdapter(adapter);
		helper = ShopCartHelper.getInstance(getParent());
		clearFilterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
			}
		});
	}

	@Override
	protected void onDestroy() {
		adapter.imageLoader.stopThread();
		listView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		// Hidden only when no shop is selected and the cart is empty. Otherwise it is shown, with
		// the clear button only for an empty cart, so a shop set by the cart cannot be cleared
		// here.
		if((StateHolder.MenuPageState.currentShopId == StateHolder.NO_SUPPLIER_SELECTED) && (helper.isEmpty())){
			filterView.setVisibility(View.GONE);
		}else{
			filterView.setVisibility(View.VISIBLE);
			if(helper.isEmpty()){
				clearFilterButton.setVisibility(View.VISIBLE);
			}else{
				clearFilterButton.setVisibility(View.GONE);
			}
			// The cart's shop wins over the selected one; with cart shop 5 and currentShopId 7,
			// shop 5 is named.
			fillFilterData((!helper.isEmpty()) ? helper.getShopId() : StateHolder.MenuPageState.currentShopId);
		}
		if(helper.isEmpty()){
			adapter.updateSuppliersList();
		}else{
			adapter.updateSuppliersList(helper.getShopId());
		}
		// listState is nulled below, so only the first resume after a restore uses it; later
		// resumes use the static position saved in onPause.
		if (listState != null) {
			listView.onRestoreInstanceState(listState);
		} else {
			listView.setSelectionFromTop(StateHolder.SuppliersListState.index,
				StateHolder.SuppliersListState.top);
		}
		listState = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		// Pixel offset of the first visible row, or 0 when the list has no children.
		int top = (v == null) ? 0 : v.getTop();
		StateHolder.SuppliersListState.index = index;
		StateHolder.SuppliersListState.top = top;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = listView.onSaveInstanceState();
		outState.putParcelable(LIST_STATE, listState);
	}

	private void clearSelected() {
		// Resets the shared selection so other screens see that no supplier is chosen.
		StateHolder.MenuPageState.currentShopId = StateHolder.NO_SUPPLIER_SELECTED;
		adapter.updateSuppliersList();
		filterView.setVisibility(View.GONE);
	}

	private void fillFilterData(int shopId) {
		SuppliersSelector suppliersSelector = new SuppliersSelector(this);
		Supplier supplier = suppliersSelector.getSupplier(shopId);
		TextView textView = (TextView) filterView.findViewById(R.id.suppliersFilterName);
		textView.setText(supplier.vendor);

	}

	class SuppliersListClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// tab 0 is the menu tab
			if(helper.isEmpty()){
				// The row id is taken as the supplier id and narrowed to int.
				StateHolder.MenuPageState.currentShopId = (int) id;
				((TabActivity)getParent().getParent()).getTabHost().setCurrentTab(0);				
			}else if((int)id == helper.getShopId()){
				((TabActivity)getParent().getParent()).getTabHost().setCurrentTab(0);
			} else {
				// The cart holds a different shop, so the dialog lets the user clear the cart,
				// show it or cancel.
				SuppliersSelector suppliersSelector = new SuppliersSelector(SuppliersListActivity.this);
				Supplier supplier = suppliersSelector.getSupplier((int)id);
				SupplierClickDialog dialog = new SupplierClickDialog(getParent().getParent(), "",
					getString(R.string.ShopCartAddAlertText, helper.getShopName(), supplier.vendor),
					new SupplierClickDialogListener());
				dialog.show();
			}
		}
	}
	
	class SupplierClickDialogListener implements OnSupplierClickDialogResult{
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onClear() {			
			// Empties the cart, then drops the selection, so the full list and a hidden filter
			// follow.
			helper.clear();
			clearSelected();
		}

		@Override
		public void onShow() {			
			// tab 3 is the shop cart tab
			 ((TabActivity)getParent().getParent()).getTabHost().setCurrentTab(3);
		}
	}
}
