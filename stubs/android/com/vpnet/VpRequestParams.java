/*
 * Stand-in for the com.vpnet library (its VpRequestParams), written for this project.
 * The form fields of one VpHttpClient request, in the order they were put, as text.
 */
package com.vpnet;

import java.util.LinkedHashMap;
import java.util.Map;

public class VpRequestParams {

	private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public VpRequestParams() {
	}

	public void put(String key, int value) {
		if (key != null) {
			fields.put(key, String.valueOf(value));
		}
	}

	/** The fields as they go into the form body; read by VpHttpClient. */
	Map<String, String> fields() {
		return fields;
	}
}
