/*
 * Serializable card record holding the id, face value and balance, with boxed Doubles that may be
 * null.
 */
package com.chinamobile.shandong.bean;

import java.io.Serializable;

public class CardMessage implements Serializable{
	
	private static final long serialVersionUID = 2011072848533589861L;
	
	public Double balance;
	public Double facevalue;
	public String cardid;

}
