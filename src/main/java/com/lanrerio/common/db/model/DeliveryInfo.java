/*
 * Serializable holder for one delivery option's price, minimum order sum, schedule strings and
 * error flag. Its fields are public and set directly.
 */
package com.lanrerio.common.db.model;

import java.io.Serializable;
import java.util.Date;

public class DeliveryInfo implements Serializable {
	private static final long serialVersionUID = 7138698106804457101L;
	public double deliveryPrice;
	public double minimumSumm;
	public Date lastModifyDate;
	public String description;
	public String delivery;
	public String workDays;
	public String holyDays;
	
	public boolean errorFinish;
	
	/**
	 * Sets only the three text fields and clears errorFinish; the prices, date and description
	 * keep their defaults until assigned.
	 */
	public DeliveryInfo(String delivery, String workDays, String holyDays)
	{
		this.delivery = delivery;
		this.workDays = workDays;
		this.holyDays = holyDays;
		this.errorFinish = false;
	}
	
	public DeliveryInfo()
	{
		
	}
	
}
