/*
 * Backs the product list. It pulls rows from a database selector, filtered by group, filter, city
 * and an optional query, and binds each row's name, vendor, price and image. Until
 * updateProductsList is first called the list is null and the adapter reports no rows. Every
 * update replaces the whole list.
 */
package com.lanrerio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrerio.android.R;
import com.lanrerio.common.async.ImageLoader;
import com.lanrerio.common.db.model.ProductsListItem;
import com.lanrerio.common.db.selectors.ProductsWithGroupAndSupplierSelector;

import java.util.List;

public class ProductListAdapter extends BaseAdapter {
	
	
	/**
	 * Prices are formatted with two decimals in the default locale. Example: 12.5 becomes "12.50
	 * руб." where the decimal separator is a dot.
	 */
	private static final String PRICE_FORMAT = "%.2f руб.";
	private final LayoutInflater inflater;	
	private final ProductsWithGroupAndSupplierSelector selector;
	public final ImageLoader imageLoader;
	private List<ProductsListItem> products = null;
	
	public ProductListAdapter(Context a) {	
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a, R.drawable.no_image_160, 
	    		R.drawable.image_load, R.string.ImageLoadingUrl, 80);
		
		selector = new ProductsWithGroupAndSupplierSelector(a);
	}
	/*
	 * Fills products list using group, filter and city
	 */
	public void updateProductsList(int group, 
		int filter, String cityId) {
	    // Passes no query, so the selector filters by group, filter and city only.
	    updateProductsList(group, filter, cityId, null);
	}
	/*
	 * Fills products list using group, filter, city and query
	 */
	public void updateProductsList(int group, 
		int filter, String cityId, int[] query) {

	    
		// Observers are notified, so the list redraws with the new rows.
		products = selector.getProductsList(group, 
    			filter, cityId, query);
		notifyDataSetChanged();
	    
		
	}
	
	@Override
	public int getCount(){		 
		return products == null ? 0 : products.size();		
	}

	@Override
	public Object getItem(int position) {
		// Returns null when the list is not loaded or the position is out of range; getItemId
		// returns 0 in the same cases.
		return products != null && products.size() > position ? 
    			products.get(position) : null;  
	}

	@Override
	public long getItemId(int position) {		
		return products != null && products.size() > position ? 
    			products.get(position).productId : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
        // A recycled row is reused. A new row is inflated with the parent for layout params, but
        // is not attached to it.
        if(convertView==null)
            vi = inflater.inflate(R.layout.product_list_item_layout, parent, false);    
		
	    TextView productName = (TextView)vi.findViewById(R.id.productName);	    
	    TextView supplierName = (TextView)vi.findViewById(R.id.supplierName);	    
	    TextView productCost = (TextView)vi.findViewById(R.id.productCost);
	    
	    ImageView productImage = (ImageView)vi.findViewById(R.id.productImage);	    

	    // There is no bounds check here; position is expected to be below getCount.
	    ProductsListItem item = products.get(position);	    	   
	    
	    productName.setText(item.name);
	    supplierName.setText(item.vendor);
	    productCost.setText(String.format(PRICE_FORMAT, item.price));

	    // The loader fetches the image by product id into this possibly recycled view.
	    imageLoader.displayImage(item.productId, productImage);

	    return vi;
	}

}
