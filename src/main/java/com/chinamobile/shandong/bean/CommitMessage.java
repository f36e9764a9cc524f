/*
 * Serializable order submission holding goods and cards in string-keyed maps that start empty,
 * plus receiver address, payment value, receipt, invoice, message and payer contact fields. A
 * duplicate key replaces the earlier goods or card entry, and payment starts at 14 unless set.
 */
package com.chinamobile.shandong.bean;

import java.io.Serializable;
import java.util.HashMap;

public class CommitMessage implements Serializable {

	private static final long serialVersionUID = 4319531554796387292L;

	public HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();

	public String receiveUserName;
	public String receiveUserTel;
	public String province;
	public String city;
	public String deliveryArea;
	public String deliveryAddress;
	public String deliveryZip;
	
	public int payment = 14;
	public HashMap<String, CardMessage> cardArray = new HashMap<String, CardMessage>();
	public int receiptType;
	public String invoice;

	public String leaveMessage;
	public String payContactName;
	public String payContactTel;
}
