/*
 * Sends an order through a SOAP transport, retrying until the order reports response code 200 or
 * five attempts have run. It then saves the current shop cart to purchase history whatever the
 * outcome, and returns the same Order object. The response fields are set either by the transport
 * or by the IOException handler.
 */
package com.lanrerio.android.async;

import android.content.Context;
import android.util.Base64;

import com.lanrerio.android.R;
import com.lanrerio.android.shop.support.ShopCartHelper;
import com.lanrerio.common.async.AbstractTask;
import com.lanrerio.common.db.loaders.PurchaseHistoryLoader;
import com.lanrerio.common.utils.Logger;
import com.lanrerio.common.utils.Utils;
import com.lanrerio.common.ws.transport.HeaderProperty;
import com.lanrerio.common.ws.transport.HttpSoapTransport;
import com.lanrerio.common.ws.transport.Order;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class WebServiceRequestAsyncTask extends AbstractTask<Void, Order> {

	private static final int RETRY_COUNT = 5; 
    private Context context;
    private Order order;
    private final String uuid;
    private final String version;

    public WebServiceRequestAsyncTask(Context context, Order order) {
        super(context.getString(R.string.WebSericeAsyncTaskMessage), context.getResources());
        this.context = context;
        this.order = order;
        this.uuid = Utils.uniqueString(context); 
        this.version = Utils.getApplicationVersionInfo(context);
    }

    @Override
    protected Order doInBackground(Void... params) {
        
        String uri = context.getString(R.string.WebServiceUrl);
        String soapAction = context.getString(R.string.WebServiceSoapAction);
        String auth = "Basic " + Base64.encodeToString(("USERNAME:PASSWORD").getBytes(), Base64.NO_WRAP);

        List<HeaderProperty> headerPropertieList = new ArrayList<HeaderProperty>();
        headerPropertieList.add(new HeaderProperty("Authorization", auth));
        
        HttpSoapTransport transport = new HttpSoapTransport(uri, uuid, version);
        
        // Retry the call up to RETRY_COUNT times until the server answers 200
        for(int i = 0; i < RETRY_COUNT; i++) {
        	try {
        		// The attempt number passed is 1 to 5. A 200 breaks out before the sleep; any
        		// other code or an IOException waits one second, including after the fifth failed
        		// attempt.
        		transport.call(order, soapAction, headerPropertieList, i+1);
				if(order.responseCode == 200) {
					break;
				}
				
			} catch (IOException e) {
				Logger.e(e.getMessage());
				// Marks the order as failed with code -1 and the exception message, so the
				// returned order shows a failure if every attempt throws.
				order.errorResponse = true;
				order.responceString = e.getMessage();
				order.responseCode = -1;				
			}
        	try {
				// sleep for 1 second
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// Setting i to RETRY_COUNT makes the loop's i++ end the loop, so no further
				// attempts follow an interrupt.
				i = RETRY_COUNT;
			}
        }
        
        // SAVE SOLD INFORMATION
        PurchaseHistoryLoader helper = new PurchaseHistoryLoader(context);
        try {
        	Logger.d("BEGIN saving purchase");
			// Runs after the loop regardless of the order result; any exception here is only
			// logged and the order is still returned.
			helper.saveShopCart(ShopCartHelper.getInstance(context).getShopCart());
			Logger.d("END saving purchase");
		} catch (Exception e) {
			Logger.e(e.getMessage());
		}
		
        return order;
    }
}
