/*
 * Keeps one process-wide shopping cart behind a lazily created singleton and reports changes to a
 * single optional listener. Getters read totals and counts straight from the wrapped ShopCart,
 * while add, remove and clear change the cart and then call onCountChange or onRemove. clear also
 * resets the selected shop held in StateHolder.
 */
package com.lanrerio.android.shop.support;

import android.content.Context;

import com.lanrerio.android.R;
import com.lanrerio.android.utils.StateHolder;
import com.lanrerio.common.db.model.ShopCart;
import com.lanrerio.common.db.model.ShopCartItem;
import com.lanrerio.common.listeners.OnShopCartChangeListener;

import java.util.Collections;
import java.util.List;

public final class ShopCartHelper {

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built helper to other
     * threads.
     */
    private static volatile ShopCartHelper instance= null;
    private ShopCart shopCart;
    private OnShopCartChangeListener changeListener = null;

    private ShopCartHelper(Context context) {
        String deliveryName = context.getString(R.string.ShopCartorderDeliveryListName);
        shopCart = new ShopCart(deliveryName);
    }

    public static ShopCartHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (ShopCartHelper.class) {
                // The second check inside the lock stops two threads that both saw null from
                // building two helpers; later calls ignore their context argument.
                if (instance == null)
                    instance = new ShopCartHelper(context);
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static ShopCartHelper getInstance() {
        return instance;
    }

    public ShopCart getShopCart() {
        return shopCart;
    }

    public void setOnShopCartChangeListener(OnShopCartChangeListener listener) {
        this.changeListener = listener;
    }

    public void setShopId(int id) {
        shopCart.shopId = id;
    }

    public void setShopName(String name) {
        shopCart.shopName = name;
    }

    public int getShopId() {
        return shopCart.shopId;
    }

    public String getShopName() {
        return shopCart.shopName;
    }

    public double getGrandTotal() {
        return shopCart.grandTotal;
    }

    public double getGrandTotalWithoutDelivery() {
        return shopCart.grandTotalWithoutDelivery;
    }

    public List<ShopCartItem> getShopCartItems() {
        // Callers get a read-only wrapper, so writes through it throw
        // UnsupportedOperationException and changes have to go through add and remove.
        return Collections.unmodifiableList(shopCart.getShopCartItems());
    }

    public ShopCartItem getShopCartItem(long id) {
        // items is keyed by product id, an int.
        return shopCart.items.get((int)id);
    }

    public int getPurchaseCount() {
        return shopCart.purchaseCount;
    }

    public int getPositionCount() {
        return shopCart.positionCount;
    }

    public void updateDeliveryInfo(double deliveryPrice, double minimumSumm) {
        shopCart.updateDelivery(deliveryPrice, minimumSumm);
    }

    public boolean isEmpty() {
        return shopCart.isEmpty;
    }

    public void clear() {
        shopCart.clear();
        // The listener runs before shopName and shopId are reset, so it still sees the old shop.
        if (changeListener != null)
            changeListener.onRemove();
        StateHolder.MenuPageState.currentShopId = StateHolder.NO_SUPPLIER_SELECTED;

        shopCart.shopName = null;
        shopCart.shopId = StateHolder.NO_SUPPLIER_SELECTED;
    }

    public void add(ShopCartItem item) {
        shopCart.add(item);

        if (changeListener != null)
            changeListener.onCountChange(shopCart.positionCount);
    }

    public void add(ShopCartItem item, boolean needToClear) {
        if (needToClear) {
            // The replace path calls no listener; only the other path reports the new count,
            // through add(item).
            shopCart.replace(item);
        } else {
            add(item);
        }
    }

    public void remove(int id) {
        shopCart.remove(id);
        if (changeListener != null) {
            // An empty cart is reported as onRemove, any other result as the new position count.
            if (shopCart.isEmpty)
                changeListener.onRemove();
            else
                changeListener.onCountChange(shopCart.positionCount);  
        }
    }
}
