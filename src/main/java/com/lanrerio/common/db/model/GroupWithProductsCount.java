/*
 * Pairs a product group id with the number of products it holds.
 */
package com.lanrerio.common.db.model;

public class GroupWithProductsCount
{
	public int groupId;
	public int productCount;
	
	public GroupWithProductsCount(int groupId, int productCount)
	{
		this.groupId = groupId;
		this.productCount = productCount;
	}
}
