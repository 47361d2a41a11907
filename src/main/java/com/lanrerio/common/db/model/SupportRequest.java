/*
 * Support message text and sender contact fields, plus integer vendor, type and rating, filled by
 * direct assignment.
 */
package com.lanrerio.common.db.model;

public class SupportRequest {
	
	public String subject;
	public String email;
	public String message;
	public String msisdn;
	public String udid;
	public String name;
	public String pndt;
	public int vendor;
	public int type;
	public int rating;
	
}
