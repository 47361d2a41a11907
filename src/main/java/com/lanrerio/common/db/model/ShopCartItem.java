/*
 * One cart line. The caller passes in the subtotal; it is not computed from price and amount.
 * isDelivery starts false and marks ShopCart's delivery line.
 */
package com.lanrerio.common.db.model;

public class ShopCartItem {
	public int productId;
	public String productName;
	public double price;
	public int amount;
	public double subTotal;
	public boolean isDelivery;
	
	public ShopCartItem(int productId, String productName, double price, int amount, double subTotal)
	{
		this.productId = productId;
		this.productName = productName;
		this.price = price;
		this.amount = amount;
		this.subTotal = subTotal;
		this.isDelivery = false;
	}
}
