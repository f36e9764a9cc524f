/*
 * Holds only a private name field, with no constructor or accessors.
 */
package com.chinamobile.shandong.util;

public class ItemContacts {
	
	private String name;
}
