/*
 * Shows shopping cart lines from a list handed in by setItems: product name, count times price,
 * subtotal and product image. Delivery lines show only their name and subtotal, and leave the
 * image slot empty.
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
import com.lanrerio.common.db.model.ShopCartItem;

import java.util.List;

public class ShopCartListAdapter extends BaseAdapter {

	
	private List<ShopCartItem> items = null;
	private final LayoutInflater inflater;		
	public final ImageLoader imageLoader;
		
	

	public ShopCartListAdapter(Context a) {
		inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(a, R.drawable.no_image_160, 
	    		R.drawable.image_load, R.string.ImageLoadingUrl, 80);		
	}
	
	public void setItems(List<ShopCartItem> items) {
	    // Stores the caller's list and triggers a redraw; a null list shows as empty.
	    this.items = items;
	    this.notifyDataSetChanged();
	}

	@Override
	public int getCount(){
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position){
		return items != null && items.size() > position ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position){
		return items != null && items.size() > position ? items.get(position).productId : 0; 
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.shopping_cart_list_item_layout, parent, false);
		
	    TextView name = (TextView)vi.findViewById(R.id.ShopCardListItemName);
	    TextView countAndPrice = (TextView)vi.findViewById(R.id.ShopCartListItemCountAndPrice);
	    TextView subTotal = (TextView)vi.findViewById(R.id.ShopCartListItemSubTotal);
	    ImageView image = (ImageView)vi.findViewById(R.id.ShopCardListItemImage);
	    
	    ShopCartItem item = items.get(position);

	    name.setText(item.productName);	    
	    // Example: a subtotal of 300 shows as " = 300.00р.".
	    subTotal.setText(String.format(" = %.2fр.", item.subTotal));
	    if(!item.isDelivery) {
	    	// Example: amount 2 at price 150 shows as "2x150.00р.".
	    	countAndPrice.setText(String.format("%dx%.2fр.", item.amount, item.price));	    	
		    // A recycled row may have been a delivery line with its image hidden, so visibility is
		    // restored before loading.
		    if(!image.isShown()) {
		    	image.setVisibility(ImageView.VISIBLE);
		    }
		    imageLoader.displayImage(item.productId, image);
	    } else {
	    	countAndPrice.setText("");
		    // INVISIBLE, unlike GONE, keeps the image's space in the row layout.
		    image.setVisibility(ImageView.INVISIBLE);
	    }

	    
	    return vi;
		}
		

}
