/*
 * Keeps a cart keyed by product id, with running totals updated step by step in add, replace and
 * remove rather than recomputed. grandTotalWithoutDelivery sums product subtotals only, and
 * grandTotal also includes the delivery price once updateDelivery puts a delivery line under
 * Integer.MAX_VALUE. updateDelivery reads the product-only sum, so its free-delivery decision
 * reflects only the product changes made before it.
 */
package com.lanrerio.common.db.model;

import java.util.ArrayList;
import java.util.TreeMap;

public class ShopCart
{
	/**
	 * Sorted by key, so the delivery line at Integer.MAX_VALUE comes last.
	 */
	public TreeMap<Integer, ShopCartItem> items = new TreeMap<Integer, ShopCartItem>();
	public double grandTotal;
	public double grandTotalWithoutDelivery;
	public boolean isEmpty = true;
	public int purchaseCount;
	public int positionCount;
	public String shopName;
	public int shopId;
	private final String deliveryName;

	public ShopCart(String deliveryName)
	{
		this.deliveryName = deliveryName;
	}

	/**
	 * A new list in product-id order; the items in it are the same objects the map holds.
	 */
	public ArrayList<ShopCartItem> getShopCartItems() {
		return new ArrayList<ShopCartItem>(items.values());
	}

	/**
	 * For a product already present, the stored amount grows and its subtotal is recomputed from
	 * the stored price. The totals add the incoming subtotal. Example: stored 2 × 50 = 100 plus 1
	 * at 50 gives amount 3, subtotal 150, and grandTotal +50.
	 */
	public void add(ShopCartItem item)
	{
		if (this.isEmpty)
			this.isEmpty = false;

		grandTotal += item.subTotal;
		grandTotalWithoutDelivery += item.subTotal;
		purchaseCount += item.amount;
		
		ShopCartItem cartItem = items.get(item.productId); 
		if (cartItem == null)
		{
			items.put(item.productId, item);
			positionCount++;
		}
		else {

			int newAmount = cartItem.amount + item.amount;
			cartItem.amount = newAmount;
			cartItem.subTotal = newAmount * cartItem.price;
		}
	}

	/**
	 * Overwrites the stored amount and subtotal and moves each total by the difference. Example: 3
	 * × 50 = 150 replaced by 1 at 50 lowers grandTotal by 100.
	 */
	public void replace(ShopCartItem item)
	{
		if (this.isEmpty)
			this.isEmpty = false;
		
		ShopCartItem cartItem = items.get(item.productId);
		if (cartItem == null)
		{
			grandTotal += item.subTotal;
			grandTotalWithoutDelivery += item.subTotal;
			purchaseCount += item.amount;
			items.put(item.productId, item);
			positionCount++;
		}
		else {
			grandTotal += (item.subTotal - cartItem.subTotal);
			grandTotalWithoutDelivery += (item.subTotal - cartItem.subTotal);
			purchaseCount += (item.amount - cartItem.amount);
			cartItem.amount = item.amount;
			cartItem.subTotal = item.subTotal;
		}
	}

	/**
	 * Unknown ids do nothing. Removing the last product calls clear, which also drops the delivery
	 * line because positionCount does not count it.
	 */
	public void remove(int itemId)
	{
		ShopCartItem item = items.get(itemId); 
		if (item != null)
		{
			items.remove(itemId);
			grandTotal -= item.subTotal;
			grandTotalWithoutDelivery -= item.subTotal;
			purchaseCount -= item.amount;
			positionCount -= 1;

			if (positionCount == 0)
				clear();
		}
	}

	/**
	 * Resets grandTotal to the product sum if an old delivery line exists, then adds a new one.
	 * Delivery is charged when the minimum is zero or less, or not yet reached. Example: minimum
	 * 500, products 400, price 100 gives 500; products 600 gives a free line.
	 */
	public void updateDelivery(double deliveryPrice, double deliveryMinimumSumm)
	{
		ShopCartItem deliveryItem = items.get(Integer.MAX_VALUE);
		if (deliveryItem != null)
		{
			grandTotal = grandTotalWithoutDelivery;
			items.remove(Integer.MAX_VALUE);
		}

		if (deliveryMinimumSumm > grandTotalWithoutDelivery || !(deliveryMinimumSumm > 0))
		{
			grandTotal += deliveryPrice;
			deliveryItem = new ShopCartItem(Integer.MAX_VALUE, deliveryName, deliveryPrice, 1, deliveryPrice); 
			deliveryItem.isDelivery = true;
			items.put(Integer.MAX_VALUE, deliveryItem);
		}
		else if (deliveryMinimumSumm <= grandTotalWithoutDelivery && deliveryMinimumSumm > 0)
		{
			deliveryItem = new ShopCartItem(Integer.MAX_VALUE, deliveryName, 0, 1, 0); 
			deliveryItem.isDelivery = true;
			items.put(Integer.MAX_VALUE, deliveryItem);
		}
		else
		{
			deliveryItem = new ShopCartItem(Integer.MAX_VALUE, deliveryName, deliveryPrice, 1, deliveryPrice); 
			deliveryItem.isDelivery = true;
			items.put(Integer.MAX_VALUE, deliveryItem);
		}
	}

	public void clear()
	{
		this.items.clear();
		this.grandTotal = 0;
		this.grandTotalWithoutDelivery = 0;
		this.isEmpty = true;
		this.purchaseCount = 0;
		this.positionCount = 0;
	}
}
