/*
 * Summary of one purchase from a shop: totals, item count and its cart lines, which start as an
 * empty list.
 */
package com.lanrerio.common.db.model;

import java.util.ArrayList;

public class PurchaseHistory
{
	public long id;
	public int regionId;
	public int cityId;
	public int shopId;
	public String shopName;
	public double total;
	public double totalWithoutDelivery;
	public int count;
	public ArrayList<ShopCartItem> shopCartItems = new ArrayList<ShopCartItem>();
}
