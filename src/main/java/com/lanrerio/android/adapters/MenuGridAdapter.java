/*
 * Supplies the cells of a product-group menu grid. Each cell pairs a label and a group id from
 * resource arrays with a drawable. A cell is drawn enabled and made clickable only when an enable
 * map, keyed by group id, gives its group a count. The map may arrive later through
 * updateEnableMap.
 */
package com.lanrerio.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrerio.android.R;
import com.lanrerio.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MenuGridAdapter extends BaseAdapter {

    /**
     * One grid cell: its drawable resource, its group id from resources and its label.
     */
    public class MenuGridItem {

	public int resourceId;
	public int id;
	public String description;

	public MenuGridItem(int resourceId, int id, String description) {
	    this.resourceId = resourceId;
	    this.id = id;
	    this.description = description;
	}
    }

    private Context context;
    private List<MenuGridItem> items;
    private Map<Integer, Integer> enableMap;
    /**
     * Drawables are matched to groups by position, so their order must follow the productGroupsId
     * array.
     */
    private static final int[] resIds = { R.drawable.pizza, R.drawable.sushi,
	    R.drawable.main_course, R.drawable.salad, R.drawable.drinks, 
	    R.drawable.dessert};

    public MenuGridAdapter(Context context, Map<Integer, Integer> enableMap) {
	this.context = context;
	this.enableMap = enableMap;
	this.items = new ArrayList<MenuGridItem>();
	Resources r = context.getResources();
	int ids[] = r.getIntArray(R.array.productGroupsId);
	String descrs[] = r.getStringArray(R.array.productGroupsDescription);
	// The loop runs over ids, so if resIds or the descriptions array is shorter than ids, an
	// ArrayIndexOutOfBoundsException is thrown.
	for(int i = 0; i<ids.length; i++) {
	    items.add(new MenuGridItem(resIds[i], ids[i], descrs[i]));
	}
    }
    
    public MenuGridAdapter(Context context) {
	this(context, null);
    }

    @Override
    public int getCount() {
	return items.size();
    }

    @Override
    public Object getItem(int position) {
	return (position >= items.size()) ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
	return (position < items.size()) ? items.get(position).id : -1;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
	// Returning false makes the grid ask isEnabled for each cell.
	return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
	boolean isEnabled = false;
	if(position < items.size()) {
	    Logger.d("Grid position = " + position);
	    // A cell is clickable only when its group's count is positive. Example: the map {3→5}
	    // enables the cell whose id is 3, while {3→0} or no entry leaves it disabled.
	    Integer i = (enableMap != null) ? enableMap.get(items.get(position).id) : null;
	    isEnabled = (i != null && i > 0);
	}
	return isEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	LinearLayout v = null;

	if (position < items.size()) {
	    if (convertView == null) {
		// The context must be an Activity for this cast. A recycled cell is reused as it is.
		LayoutInflater vi = ((Activity) context).getLayoutInflater();
		v = (LinearLayout) vi.inflate(R.layout.grid_cell_layout, null);
	    } else {
		v = (LinearLayout) convertView;
	    }
	    MenuGridItem pg = items.get(position);
	    // This relies on grid_cell_layout having the label as its first child and the image as its
	    // second.
	    TextView tv = (TextView) v.getChildAt(0);
	    tv.setText(pg.description);
	    ImageView iv = (ImageView) v.getChildAt(1);
	    iv.setImageResource(pg.resourceId);
	    // Without an enable map yet every cell is drawn disabled.
	    Integer cnt = (enableMap != null) ? enableMap.get(pg.id) : null;
	    if(cnt != null && cnt != 0) {
	    tv.setEnabled(true);
	    iv.setEnabled(true);
	    } else {
		tv.setEnabled(false);
		iv.setEnabled(false);
	    }
	}

	return v;
    }
    
    public void updateEnableMap(Map<Integer, Integer> enableMap) {
	// A null map keeps the current one, but the grid is still told to redraw.
	if(enableMap != null) {
	    this.enableMap = enableMap;
	}
	this.notifyDataSetChanged();
    }
}
