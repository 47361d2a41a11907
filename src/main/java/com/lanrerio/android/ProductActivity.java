/*
 * Shows one product from the local database for the saved region and lets the user pick a count,
 * add the product to the cart, or replace or remove it when opened from the cart. onCreate loads
 * the product and its supplier, sets up the picker and views, and then either reuses delivery info
 * cached in StateHolder.ShopCartState or fetches it in the background. The add button stays
 * disabled during that fetch. A press may first run a delivery-hours check, and then processCart
 * ties an empty cart to this product's supplier before adding the item and closing the screen.
 */
package com.lanrerio.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.android.utils.Constants;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.android.widget.NumberPicker;
import com.lanrerio.common.async.DeliveryInfoAsyncTask;
import com.lanrerio.common.async.ImageLoader;
import com.lanrerio.common.db.model.DeliveryInfo;
import com.lanrerio.common.db.model.ProductItem;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.db.model.Supplier;
import com.lanrerio.common.db.selectors.ProductSelector;
import com.lanrerio.common.db.selectors.SuppliersSelector;
import com.lanrerio.common.listeners.IOnTaskCompleteListener;
import com.lanrerio.common.utils.DateParser;
import com.lanrerio.common.utils.SharedPreferenceHelper;

/**
 * Shows one product with a count picker limited to 1–20 and adds it to the cart, or replaces or
 * removes it when opened from the cart (Constants.PRODUCT_FROM_SHOPCART).
 */
public class ProductActivity extends Activity {
	/**
	 * The picker's formatter uses this, so a value of 3 is shown as "3 шт.".
	 */
	private static final String COUNT_FORMAT  = "%d шт.";
	/**
	 * Two decimal places, so 12.5 becomes "12.50 руб."; String.format takes the decimal separator
	 * from the default locale.
	 */
	private static final String PRICE_FORMAT  = "%.2f руб.";
	private static final String PRICE_CONST   = "Цена: ";
	private static final String FINAL_PRICE_CONST = "Итого: ";

	/**
	 * Filled with the product name and then the count, for the toast shown after a fresh add.
	 */
	private static final String TOAST_MESSAGE = "Заказ \"%s %d шт.\" добавлен в корзину";
	
	private ShopCartHelper helper;
	private ProductItem item;
	private Supplier supplier;
	/**
	 * The chosen count. NumberPickerOnChangeListener keeps it in step with the picker, and
	 * setFinalPrice and addToCart read it.
	 */
	private int multiplier;
	private double price;
	private View deliveryInfoLoadingView;
	private Button addToCartButton;
	/**
	 * True when opened from the cart. The main button then replaces instead of adding, the remove
	 * button is shown, and both the delivery-hours check and the toast are skipped.
	 */
	private boolean fromShopCart;
	private SharedPreferenceHelper spHelper;
	private ImageLoader imageLoader;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_layout);

        // Preferences come from the parent activity, the tab group that starts this screen as a
        // child.
        spHelper = SharedPreferenceHelper.getInstance(this.getParent());
        helper = ShopCartHelper.getInstance();
        
        Bundle b = getIntent().getExtras();
        long id = b.getLong(Constants.PRODUCT_ID_KEY);
        fromShopCart = b.getBoolean(Constants.PRODUCT_FROM_SHOPCART);
        
		ProductSelector selector = new ProductSelector(this);

		String regionId = spHelper.getRegionId();
		// The id arrives as a long, but the selector takes an int, so it is narrowed. The lines
		// that follow read item.shopId and item.price directly, so the product must exist for this
		// region.
		item = selector.getProductItem(regionId, (int)id);
		SuppliersSelector suppliersSelector = new SuppliersSelector(this);
		supplier = suppliersSelector.getSupplier(item.shopId);
     
        price = item.price;
        NumberPicker np = (NumberPicker) findViewById(R.id.ProductNumberPicker);
        np.setFormatter(new NumberPicker.Formatter() {
			@Override
			public String toString(int value) {
				return String.format(COUNT_FORMAT, value);
			}
		});
        np.setRange(1, 20);
        // multiplier must be set before setCurrent and setFinalPrice below. When opened from the
        // cart it takes the stored amount.
        if (!fromShopCart) {
        	multiplier = 1;
        } else {
        	initFromCart(id);
        }
        NumberPickerOnChangeListener npc = new NumberPickerOnChangeListener();
        np.setOnChangeListener(npc);
        np.setCurrent(multiplier);
        // populateAndSetupFields assigns addToCartButton and deliveryInfoLoadingView, so it must
        // run before the delivery block that uses them.
        populateAndSetupFields();    
        setFinalPrice();
        
        // Delivery info is cached in StateHolder per supplier id and reused when this supplier
        // matches the last one fetched and that fetch completed.
        if (StateHolder.ShopCartState.di != null && StateHolder.ShopCartState.oldId == supplier.id
        		&& StateHolder.ShopCartState.deliveryInfoStatus == StateHolder.DELIVERY_INFO_COMPLETE) {
        	deliveryInfoLoadingView.setVisibility(View.GONE);
        } else {
        	// The city id falls back to "0". Both ids go through Integer.parseInt, so they must be
        	// decimal integer strings.
        	String cityId = spHelper.getCityId("0");
            String url = getString(R.string.DeliveryUrl, supplier.id, cityId, regionId);
        	// The supplier id is recorded and the status set to in progress before the task
        	// starts. A later screen for the same supplier therefore reuses the cache only after
        	// onComplete sets COMPLETE. Adding stays disabled until the info arrives.
        	StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_IN_PROGRESS;
        	StateHolder.ShopCartState.oldId = supplier.id;
        	addToCartButton.setEnabled(false);
            deliveryInfoLoadingView.setVisibility(View.VISIBLE);
            DeliveryInfoAsyncTask task = new DeliveryInfoAsyncTask(this, new DeliveryInfoCompleteListener(), url, Integer.parseInt(cityId), Integer.parseInt(regionId));
	        task.execute();
        }
    }
    
    @Override
    protected void onDestroy() {
    	// Stops the loader thread that populateAndSetupFields created.
    	imageLoader.stopThread();
    	super.onDestroy();
    }

	/**
	 * Reads this product's stored amount. When the cart is empty or holds no entry for id,
	 * multiplier is left as it was.
	 */
	private void initFromCart(long id) {
		if (!helper.isEmpty()) {
			ShopCartItem sitem = helper.getShopCartItem(id);
			if (sitem != null) {
				multiplier = sitem.amount;
			}
		}
	}

	/**
	 * The total is the unit price times the count: 12.5 and 3 give 37.5, shown as "Итого: 37.50
	 * руб.".
	 */
	private void setFinalPrice() {
		double fprice = price * multiplier; 
	    TextView finalPriceTextView = (TextView) findViewById(R.id.ProductFinalPrice);
		finalPriceTextView.setText(
			String.format(
				FINAL_PRICE_CONST + PRICE_FORMAT, 
				fprice
			)
		);
	}

	/**
	 * Builds a cart line from the unit price, the count and their product, then passes it to the
	 * helper together with fromShopCart. The toast appears only for a fresh add, not for a
	 * replace.
	 */
	private void addToCart() {
		ShopCartItem sci = new ShopCartItem(
				item.productId, item.name, item.price, multiplier, item.price * multiplier);
		helper.add(sci, fromShopCart);
		
		if (!fromShopCart) {
			Toast.makeText(
				this, String.format(TOAST_MESSAGE, item.name, multiplier),
				Toast.LENGTH_SHORT
			).show();
		}
	}
    
	/**
	 * Builds the one-supplier notice from filter_dialog_layout, using the grandparent activity as
	 * the context. If the checkbox is ticked when OK is pressed, the saved no-show flag makes
	 * processCart use a short toast instead of this dialog from then on.
	 */
	private void showDialog(String caption, String text) {
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  	    final View dialogView = inflater.inflate(R.layout.filter_dialog_layout, null);
    	final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.filterDialogCheckBox);
    	TextView textView = (TextView) dialogView.findViewById(R.id.filterDialogText);
    	textView.setText(text);
    	
    	AlertDialog dialog = new AlertDialog.Builder(getParent().getParent()).create();
        dialog.setTitle(caption); 
        dialog.setView(dialogView);
        dialog.setButton(
			AlertDialog.BUTTON3,
			getString(R.string.filterDialogOkButton),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (checkBox.isChecked()) {
						spHelper.setFilterDialogNoShowValue(true);
					}
				}
			}
		);
        dialog.show();
    }

	/**
	 * Warns about delivery hours. Only the OK button goes on to processCart, so closing the dialog
	 * any other way adds nothing.
	 */
	private void showDeliveryAlertDialog(String text) {
    	AlertDialog dialog = new AlertDialog.Builder(getParent().getParent()).create();
        dialog.setTitle(R.string.deliveryAlertDialogTitle); 
        dialog.setMessage(text);
        dialog.setButton(
			AlertDialog.BUTTON3,
			getString(R.string.deliveryAlertDialogOkButton),
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					processCart();
				}
			}
		);
        dialog.show();
    }
    
	/**
	 * Empties the cart and binds it to this product's shop id and supplier name. Nothing happens
	 * when supplier is null.
	 */
	private void createCart() {
		if (supplier != null) {
			helper.clear();
			helper.setShopId(item.shopId);
			helper.setShopName(supplier.vendor);
		}
	}
	
	/**
	 * When the cart is empty, this first item fixes the cart's supplier, and the user is told so
	 * by toast or dialog depending on the no-show flag. The item is then added and the screen
	 * closed right away, while a dialog built on the grandparent activity may still be open.
	 */
	private void processCart() {
		if (helper.isEmpty()) {
			createCart();
			boolean noShow = spHelper.getFilterDialogNoShowValue();
			if (noShow) {
				String toastText = String.format(getString(R.string.ProductListOneSupplierList), helper.getShopName());
				Toast.makeText(getParent().getParent(), toastText, Toast.LENGTH_SHORT).show();
			} else {
				String dialogtext = 
					String.format(
						getString(R.string.ProductListOneSupplierListDialog), 
						helper.getShopName()
					);
				showDialog(getString(R.string.filterDialogCaption), dialogtext);
			}
		}
		addToCart();
		finish();
	}
	
	private void populateAndSetupFields() {
		TextView headerTextView = (TextView) findViewById(R.id.ProductNameHeader);
		headerTextView.setText(item.name);
		
		TextView nameTextView = (TextView) findViewById(R.id.ProductName);
		nameTextView.setText(item.name);
		
		TextView priceTextView = (TextView) findViewById(R.id.ProductPrice);
		priceTextView.setText(
			String.format(
				PRICE_CONST + PRICE_FORMAT, item.price
			)
		);
		
		TextView descriptionTextView = (TextView) findViewById(R.id.ProductDescription);
 	   	// The description is stored as HTML and shown with its markup rendered.
 	   	descriptionTextView.setText(Html.fromHtml(item.description));
 	   	
 	   	ImageView imageView = (ImageView) findViewById(R.id.ProductPicture);
 	   	// The loader shows the no_image_160 and image_load drawables and builds its fetch address
 	   	// from the ImageLoadingUrl string.
 	   	imageLoader = new ImageLoader(
			this,
			R.drawable.no_image_160,
			R.drawable.image_load,
			R.string.ImageLoadingUrl,
			300
		);
 	   	imageLoader.displayImage(item.productId, imageView);

 	   	AddToCartClickListener atclcListener = new AddToCartClickListener();
 	   	deliveryInfoLoadingView = findViewById(R.id.productDeliveryInfoProgress);
 	   	addToCartButton = (Button) findViewById(R.id.AddToCart);
 	   	addToCartButton.setOnClickListener(atclcListener);
 	   	Button removeFromCartButton = (Button) findViewById(R.id.ProductRemoveFromCart);
 	   	removeFromCartButton.setOnClickListener(new RemoveFromCardClickListener());
 	   	// From the cart, the main button reads as replace and the remove button is shown.
 	   	if (fromShopCart) {
 	   		addToCartButton.setText(R.string.ProductReplaceInCart);
 	   		removeFromCartButton.setVisibility(View.VISIBLE);
 	   	} else {
 	   		addToCartButton.setText(R.string.ProductAddToCart);
 	   		removeFromCartButton.setVisibility(View.GONE);
 	   	}
		
	}

	private class NumberPickerOnChangeListener implements NumberPicker.OnChangedListener {
		@Override
		public void onChanged(NumberPicker picker, int oldVal, int newVal) {
			// Keeps multiplier in step with the picker and refreshes the total on every change.
			multiplier = newVal;
			setFinalPrice();
		}
	}
	
	private class AddToCartClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// For a fresh add, when DateParser.parseDate rejects the supplier's cached work-day
			// and holiday hours, a warning first shows the hours that apply today and their start
			// time. Items opened from the cart skip the warning. di is non-null here, because the
			// button is enabled only on a cache hit or after a successful fetch.
			if (!DateParser.parseDate(StateHolder.ShopCartState.di.workDays, StateHolder.ShopCartState.di.holyDays) && !fromShopCart) {
				String time;
				if (DateParser.isWorkDay()) {
					time = StateHolder.ShopCartState.di.workDays;
				} else {
					time = StateHolder.ShopCartState.di.holyDays;
				}
				String message = getString(R.string.deliveryAlertDialogMessage, supplier.vendor, time, DateParser.getStartTime(time));
				showDeliveryAlertDialog(message);
				
			} else {
				processCart();
			}
		}
	}

	private class RemoveFromCardClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Drops this product from the cart by id and closes the screen without asking.
			helper.remove(item.productId);
			finish();
		}
	}

	private class DeliveryInfoCompleteListener implements IOnTaskCompleteListener<DeliveryInfo> {
		@Override
		public void onComplete(DeliveryInfo t) {
			// Only a successful result is cached and enables adding. On error the status returns
			// to NEW, so the next screen fetches again, and the button stays disabled; the spinner
			// is hidden either way.
			if (!t.errorFinish) {
				StateHolder.ShopCartState.di = t;
				StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_COMPLETE;
	            addToCartButton.setEnabled(true);
			} else {
				StateHolder.ShopCartState.deliveryInfoStatus = StateHolder.DELIVERY_INFO_NEW;
			}
        	deliveryInfoLoadingView.setVisibility(View.GONE);
		}
	}
}
