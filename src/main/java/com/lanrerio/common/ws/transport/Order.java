/*
 * Holds one order's request and, after HttpSoapTransport.call, its response code, error flag and
 * reply.
 */
package com.lanrerio.common.ws.transport;

import com.lanrerio.common.db.model.OrderRequest;

import java.util.List;

public class Order {
	public OrderRequest request;
	public String responceString;
	public boolean errorResponse;
	public String rawOrderResponce;
	public int responseCode;
	
	public List<Integer> response;
}
