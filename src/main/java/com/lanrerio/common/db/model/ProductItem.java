/*
 * One product row: city, product and shop ids, text fields and price. The constructor arguments
 * follow the column order ProductSelector reads.
 */
package com.lanrerio.common.db.model;

public class ProductItem {
	public int cityId;
	public int productId;
	public int shopId;
	public String description;
	public String name;
	public double price;

	public ProductItem(int cityId, int productId, int shopId, String description, String name, double price) {
		this.cityId = cityId;
		this.productId = productId;
		this.shopId = shopId;
		this.description = description;
		this.name = name;
		this.price = price;
	}
}
