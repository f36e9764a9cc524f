package com.chinamobile.shandong.pay;

/**
 * 支付方式
 */
public enum PayType {

	/** 支付宝 */
	ALIPAY,
	/** 银联 */
	UNIONPAY

}
