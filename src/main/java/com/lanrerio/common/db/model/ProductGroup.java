/*
 * Plain record for a product group: its id, name, description and an integer tag.
 */
package com.lanrerio.common.db.model;

public class ProductGroup {
	public int id;
	public String name;
	public String description;
	public int tag;
	
	public ProductGroup(int id, String name, String description, int tag) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.tag = tag;
	}
	
}
