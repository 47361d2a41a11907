/*
 * Lists the suppliers for the region stored in shared preferences; each row shows a vendor name, a
 * logo and a menu button. One supplier is highlighted: the shop cart's supplier when set,
 * otherwise the shop currently open in the menu page. Pressing a row's button opens
 * SupplierActivity as a child of the given TabGroupActivity, carrying the supplier's description
 * and logo URL. The list is loaded once in the constructor and reloaded, with a new cart supplier,
 * by updateSuppliersList.
 */
package com.lanrerio.android.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.android.R;
import com.lanrerio.android.SupplierActivity;
import com.lanrerio.android.TabGroupActivity;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.view.helpers.SupplierHelper;
import com.lanrerio.common.async.ImageLoader;
import com.lanrerio.common.db.model.Supplier;
import com.lanrerio.common.db.selectors.SuppliersSelector;
import com.lanrerio.common.utils.SharedPreferenceHelper;

import java.util.ArrayList;

public class SuppliersListAdapter extends BaseAdapter implements View.OnClickListener {
	
	private final static int COLOR_OF_SELECTED = 0xffe7a148;
	private final static int COLOR_WHITE = 0xffffffff;
	/**
	 * Supplier id of the shop cart. NO_SUPPLIER_SELECTED means none is set, which lets the current
	 * menu shop be highlighted instead.
	 */
	private int shopCartSupplier = StateHolder.NO_SUPPLIER_SELECTED;
	
	private ArrayList<Supplier> suppliersList;
	private final LayoutInflater inflater;		
	private final SuppliersSelector selector;
	public final ImageLoader imageLoader;
	private final SharedPreferenceHelper helper;
	/**
	 * The tab group that hosts the supplier screen opened from a row's button.
	 */
	private final TabGroupActivity ta;
	
	public SuppliersListAdapter(Context a, TabGroupActivity ta) {
		this.ta = ta;
		this.selector = new SuppliersSelector(a);
		this.helper = SharedPreferenceHelper.getInstance(a);
		String regionId = helper.getRegionId();
		// Loads right away so the list has rows before its first draw.
		this.suppliersList = selector.getList(regionId);
		this.inflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = new ImageLoader(a, R.drawable.no_image_160, 
				R.drawable.image_load, "", 200);
	}	
	
	public void updateSuppliersList() {
	    // Reloads with the cart supplier cleared.
	    updateSuppliersList(StateHolder.NO_SUPPLIER_SELECTED);
	}
	
	/**
	 * Reloads for the current region; -1 clears the cart supplier. Observers are notified, so the
	 * list redraws.
	 */
	public void updateSuppliersList(int shopCartSupplier) {
	    this.shopCartSupplier = shopCartSupplier;
	    String regionId = helper.getRegionId();
	    this.suppliersList = selector.getList(regionId);
	    notifyDataSetChanged();
	}
	
	@Override
	public int getCount(){
		return suppliersList == null ? 0 : suppliersList.size();
	}

	@Override
	public Object getItem(int position){
		return suppliersList != null && position < suppliersList.size() ? suppliersList.get(position) : null;
	}

	@Override
	public long getItemId(int position){
		return suppliersList != null && position < suppliersList.size()? suppliersList.get(position).id : 0L;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    
	    TextView text;
        ImageView image;
        Button button;
	    
	    View vi = convertView;
	    
	    // The three views are looked up once for each newly inflated row and stored in its tag, so
	    // recycled rows skip findViewById.
	    if(convertView == null) {
	    	vi = inflater.inflate(R.layout.supplires_list_item_layout, parent, false);
	    	text = (TextView)vi.findViewById(R.id.suppliersListText);
	    	image = (ImageView)vi.findViewById(R.id.supplierListImage);
	    	button = (Button)vi.findViewById(R.id.suppliersGoMenuButton);
	    	SupplierHelper sh = new SupplierHelper();
	    	sh.button = button;
	    	sh.imageView = image;
	    	sh.textView = text;
	    	vi.setTag(sh);
	    } else {
	    	SupplierHelper sh = (SupplierHelper)vi.getTag();
	    	button = sh.button;
	    	image = sh.imageView;
	    	text = sh.textView;
	    }
	    // Colors and visibility are reset on every bind because a recycled row may still carry
	    // another supplier's highlight.
	    vi.setBackgroundColor(COLOR_WHITE);
	    button.setVisibility(Button.VISIBLE);
	    button.setBackgroundColor(COLOR_WHITE);
	    
	    Supplier supplier = suppliersList.get(position);
	    text.setText(supplier.vendor);     		
 		// Here the logo is loaded by URL, whereas the other adapters load images by product id.
 		imageLoader.displayImage(supplier.logoImageUrl, image);
 		button.setOnClickListener(this);
 		// The supplier rides on the button's tag, so the single onClick knows which row was
 		// pressed.
 		button.setTag(supplier);
 		// Highlight the supplier of the shop cart, or else the current shop
 		if(shopCartSupplier != StateHolder.NO_SUPPLIER_SELECTED || StateHolder.MenuPageState.currentShopId != StateHolder.NO_SUPPLIER_SELECTED){
      	   // The cart supplier takes priority. Example: with cart 4 and current shop 7, row 4 is
      	   // highlighted. With the cart at NO_SUPPLIER_SELECTED and current shop 7, row 7 is
      	   // highlighted.
      	   int currentSupp = shopCartSupplier == StateHolder.NO_SUPPLIER_SELECTED ? StateHolder.MenuPageState.currentShopId : shopCartSupplier;
      	   int itemSupplierId = supplier.id;
		   if(currentSupp == itemSupplierId) {
			   vi.setBackgroundColor(COLOR_OF_SELECTED);
			   button.setBackgroundColor(COLOR_OF_SELECTED);
		   } 
		   
		}   	   
 		
 		
	    return vi;
	}


	@Override
	public void onClick(View v) {

	    // The tag was set to the row's Supplier in getView.
	    Supplier supplier = (Supplier) v.getTag();

	    Intent intent = new Intent(ta, SupplierActivity.class);
	    Bundle extras = new Bundle();
	    extras.putString(SupplierActivity.DESCRITION_KEY, supplier.description);
	    extras.putString(SupplierActivity.IMAGE_URL_KEY, supplier.logoImageUrl);
	    intent.putExtras(extras);
	    // The tab group pushes the id onto its stack and shows the new window, so back returns to
	    // this list.
	    ta.startChildActivity("SupplierActivity", intent);

	}
}
