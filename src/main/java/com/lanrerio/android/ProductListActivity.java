/*
 * Lists the products of one group, limited to a single shop, with an optional text search run in
 * the background. The scroll position, query and search result ids live in
 * StateHolder.ProductListState, so they survive leaving and reopening the screen. They are cleared
 * when the group changes, when there is no group, or when the caller asks. The search task is
 * managed by AsyncTaskManager and kept across configuration changes, and its result comes back
 * through onTaskComplete. Tapping a row opens ProductActivity inside the tab group.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrerio.android.adapters.ProductListAdapter;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.async.AsyncTaskManager;
import com.lanrerio.common.async.SearchJsonAsyncTask;
import com.lanrerio.common.listeners.OnTaskCompleteListener;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ProductListActivity extends Activity implements OnTaskCompleteListener<String, int[]> {

	/**
	 * Product group from the intent. A value of 0 means none was given, and it always resets the
	 * saved state.
	 */
	private int group;
	/**
	 * The shop id the list is limited to: the cart's shop, or the one remembered by the menu page
	 * while the cart is empty.
	 */
	private int filter;
	private ListView listView;
	private ProductListAdapter adapter;
	private EditText editText;
	private String query = null;
	private int[] queryResult = null;
	/**
	 * Despite its name, this holds the value from getRegionId, set in onCreate, and it is placed
	 * into the search URL.
	 */
	private String cityId = "0";

	private AsyncTaskManager<String, int[]> searchManager;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_list);
        
		searchManager = new AsyncTaskManager<String, int[]>(getParent(), this);
		// Reattaches a search task that onRetainNonConfigurationInstance kept across a
		// configuration change.
		searchManager.handleRetainedTask(savedInstanceState);
        
        ShopCartHelper scHelper = ShopCartHelper.getInstance();
		if (scHelper.isEmpty()) {
			filter = StateHolder.MenuPageState.currentShopId;
		} else {
			filter = scHelper.getShopId(); 
		}
        cityId = SharedPreferenceHelper.getInstance(this).getRegionId();
        Intent intent = getIntent();
        group = intent.getIntExtra(Constants.GROUP_INTENT_KEY, 0);
		boolean resetQuery = intent.getBooleanExtra(Constants.DROP_SEARCH_RESULT, false);
		// Read once, then removed from this intent so it is not acted on again.
		intent.removeExtra(Constants.DROP_SEARCH_RESULT);
		
		// The saved scroll position and search are discarded when the group differs from the last
		// one shown, when there is no group, or when a reset is requested.
		if (group != StateHolder.ProductListState.group || group == 0 || resetQuery) {
			StateHolder.ProductListState.index = 0;
 	      	StateHolder.ProductListState.top = 0;
 	      	StateHolder.ProductListState.query = null;
 	      	StateHolder.ProductListState.queryResult = null;
		}
		
		query = StateHolder.ProductListState.query;
		queryResult = StateHolder.ProductListState.queryResult;
		editText = (EditText) findViewById(R.id.searchText);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Logger.d("onEditorAction");
				Logger.d("actionId = " + actionId);
				
				// Runs on any hardware key event or on the IME Done action, and resets the scroll
				// position and saves the query each time. A non-empty query starts a URL-encoded
				// search whose result arrives in onTaskComplete. An empty query clears the result
				// and shows the whole group.
				if (event != null || actionId == EditorInfo.IME_ACTION_DONE) {
					query = v.getText().toString();
					StateHolder.ProductListState.index = 0;
	 	      		StateHolder.ProductListState.top = 0;
					StateHolder.ProductListState.query = query;
					if (query != null && !"".equals(query)) {
						String encodeQuery = null;
                        try {
                            encodeQuery = URLEncoder.encode(query, Constants.ENCODING);
                        } catch(UnsupportedEncodingException e) {
                            Logger.e(e.getMessage());
                        }
                        
                        String url = getString(R.string.productListSearchUrl, cityId, encodeQuery);
						String cap = getString(R.string.productListSearchCaption, query);
						searchManager.setTask(
								new SearchJsonAsyncTask(ProductListActivity.this, cap),
								new String[] { url });
					} else {
						StateHolder.ProductListState.queryResult = null;
						queryResult = null;
						updateListView();
					}
				} 
				// Returning false leaves the default handling of the action in place.
				return false;
			}
		});
        
        listView = (ListView) findViewById(R.id.productList);
        adapter = new ProductListAdapter(this);

        listView.setAdapter(adapter);
        ProductListClickListener listener = new ProductListClickListener();
		listView.setOnItemClickListener(listener);
        listView.setClickable(true);
        listView.setFastScrollEnabled(true);
    }

    @Override
    protected void onDestroy() {
    	// Stops the adapter's image loader thread and detaches the adapter before the activity
    	// goes away.
    	adapter.imageLoader.stopThread();
    	listView.setAdapter(null);
    	super.onDestroy();
    }
    
    @Override
	protected void onPause() {
		super.onPause();
		
		// Saves the first visible row and its pixel offset from the list top, or 0 when no row is
		// laid out, so updateListView can restore the exact scroll.
		int index = listView.getFirstVisiblePosition();
		View v = listView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		
		StateHolder.ProductListState.group = group;
		StateHolder.ProductListState.index = index;
		StateHolder.ProductListState.top = top;	    
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateListView();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return searchManager.retainTask();
	}
	
	/**
	 * Reloads the adapter for the group, shop filter, region and current search ids, where null
	 * means no search. It then restores the scroll and puts the query back into the search box.
	 */
	private void updateListView() {
    	adapter.updateProductsList(group, filter, cityId, queryResult);
        listView.setSelectionFromTop(StateHolder.ProductListState.index, StateHolder.ProductListState.top);
        editText.setText(query);
	}

	@Override
	public void onTaskComplete(AbstractTask<String, int[]> task) {
		try {
			// A cancelled task is ignored. Any exception from get is only logged, and the previous
			// result stays on screen.
			if (task != null && !task.isCancelled()) {
				queryResult = task.get(); 
				StateHolder.ProductListState.queryResult = queryResult;
				updateListView();
			}
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
	}

	class ProductListClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
			// Opens the product screen as a child of the tab group, as a fresh add rather than a
			// cart edit.
			Intent intent = new Intent(getParent(), ProductActivity.class);
			Bundle b = new Bundle();
			b.putLong(Constants.PRODUCT_ID_KEY, itemId);
			b.putBoolean(Constants.PRODUCT_FROM_SHOPCART, false);
			intent.putExtras(b);
			((TabGroupActivity)getParent()).startChildActivity("ProductActivity", intent);
		}
	}

}
