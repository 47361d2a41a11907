/*
 * A product list row with its supplier's vendor name, filled from columns in the same order as the
 * constructor.
 */
package com.lanrerio.common.db.model;

public class ProductsListItem {
	public int productId;
	public int cityId;
	public String name;
	public double price;
	public String vendor;
	
	public ProductsListItem(int productId, int cityId, String name, double price, String vendor) {
		this.productId = productId;
		this.cityId = cityId;
		this.name = name;
		this.price = price;
		this.vendor = vendor;
	}
	
	
}
