package com.chinamobile.shandong.pay;

/**
 * 待支付的订单（服务器下发的支付信息）
 */
public class PayOrder {

	private String payId;
	private String title;
	private double amount;
	private String remark;
	private PayType payType;
	private String tn;
	private String frontUrl;
	private String backUrl;

	/**
	 * @param payId 支付单号
	 * @param title 订单标题
	 * @param amount 金额（元）
	 * @param remark 订单描述
	 * @param extra 附加信息（调用方都传空串，未使用）
	 * @param payType 支付方式
	 * @param tn 银联交易流水号
	 * @param frontUrl 前台返回地址
	 * @param backUrl 后台通知地址
	 */
	public PayOrder(String payId, String title, double amount, String remark, String extra, PayType payType, String tn,
			String frontUrl, String backUrl) {
		this.payId = payId;
		this.title = title;
		this.amount = amount;
		this.remark = remark;
		this.payType = payType;
		this.tn = tn;
		this.frontUrl = frontUrl;
		this.backUrl = backUrl;
	}

	public String getPayId() {
		return payId;
	}

	public String getTitle() {
		return title;
	}

	public double getAmount() {
		return amount;
	}

	public String getRemark() {
		return remark;
	}

	public void setPayType(PayType payType) {
		this.payType = payType;
	}

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}

	public String getFrontUrl() {
		return frontUrl;
	}

	public String getBackUrl() {
		return backUrl;
	}

}
