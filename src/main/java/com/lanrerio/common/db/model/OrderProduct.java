/*
 * A product id paired with its ordered quantity; the empty constructor leaves both at zero.
 */
package com.lanrerio.common.db.model;

public class OrderProduct {

	public int productId;
	public int productQuantity;

	public OrderProduct(int productId, int productQuantity) {
		this.productId = productId;
		this.productQuantity = productQuantity;
	}
	
	public OrderProduct() {
	}
}
