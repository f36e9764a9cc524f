/*
 * Serializable goods line of an order submission holding store, SKU and product ids, a quantity,
 * and a unit price kept as a string; CommitMessage keeps these in a map.
 */
package com.chinamobile.shandong.bean;

import java.io.Serializable;

public class GoodMessage implements Serializable{
	
	private static final long serialVersionUID = 6807506198767730293L;
	
	public int storeId;
	public int skuId;
	public long productId;
	public int quantum;
	public String unitPrice;

}
