/*
 * Supplier record with id, vendor name, logo image URL and description, all set by the
 * constructor.
 */
package com.lanrerio.common.db.model;

public class Supplier {
	public int id;
	public String vendor;
	public String logoImageUrl;
	public String description;
	
	public Supplier(int id, String vendor, String logoImageUrl, String description)
	{
		this.id = id;
		this.vendor = vendor;
		this.logoImageUrl = logoImageUrl;
		this.description = description;
	}
	
	
}
