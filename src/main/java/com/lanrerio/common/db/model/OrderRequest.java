/*
 * Holds an order's customer identifiers, city, address and delivery name, together with the list
 * of ordered products.
 */
package com.lanrerio.common.db.model;

import java.util.ArrayList;

public class OrderRequest
{
	public String msisdn;
	public String deviceId;
	public String deliveryName;
	public String cityId;
	public String address;
	/**
	 * Final and created with the object, so callers add to this list rather than replace it.
	 */
	public final ArrayList<OrderProduct> products = new ArrayList<OrderProduct>();

	public OrderRequest()
	{

	}
	
	/**
	 * deliveryName is not set here and stays null until assigned.
	 */
	public OrderRequest(
			String msisdn, 
			String deviceId, 
			String cityId, 
			String address
			)
	{
		this.msisdn = msisdn;
		this.deviceId = deviceId;
		this.cityId = cityId;
		this.address = address;
		
	}
	
}
