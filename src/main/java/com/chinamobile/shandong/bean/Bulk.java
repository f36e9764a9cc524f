/*
 * Maps one row of the bulk table for the annotation-driven database layer: each @Column field
 * becomes a column named in its annotation, String fields as TEXT and int fields as INTEGER.
 */
package com.chinamobile.shandong.bean;

import com.chinamobile.shandong.db.Column;
import com.chinamobile.shandong.db.Table;

/**
 * 批量订货的一行（本地数据库 Bulks 中的 bulk 表）
 */
@Table(name = "bulk")
public class Bulk {

	/**
	 * The database assigns this value; save leaves it out of the INSERT and then writes the new
	 * row id back here, and update finds the row by it.
	 */
	@Column(name = "id", isId = true, autoGen = true)
	private int id;

	/** 商品 id */
	@Column(name = "orderId")
	private String orderId;

	/** 商品 JSON（含 SkuID） */
	@Column(name = "orderJson")
	private String orderJson;

	/** 该行金额（单价 × 数量） */
	@Column(name = "orderPrice")
	private String orderPrice;

	/** 数量 */
	@Column(name = "shopCount")
	private int shopCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getOrderJson() {
		return orderJson;
	}

	public void setOrderJson(String orderJson) {
		this.orderJson = orderJson;
	}

	public String getOrderPrice() {
		return orderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		this.orderPrice = orderPrice;
	}

	/**
	 * Returns 0 for a row whose shopCount is NULL, because the loader leaves primitive fields at
	 * their default when the column is NULL.
	 */
	public int getShopCount() {
		return shopCount;
	}

	public void setShopCount(int shopCount) {
		this.shopCount = shopCount;
	}

	@Override
	public String toString() {
		return "Bulk{id=" + id + ", orderId=" + orderId + ", orderPrice=" + orderPrice + ", shopCount=" + shopCount
				+ ", orderJson=" + orderJson + "}";
	}

}
