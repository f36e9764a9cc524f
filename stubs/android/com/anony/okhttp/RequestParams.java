/*
 * Stand-in for the com.anony.okhttp library (its RequestParams), written for this project.
 * It holds the form fields of one request, in the order they were put, as text. A field put
 * again replaces the earlier value; a null value is left out of the form.
 */
package com.anony.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestParams {

	private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public RequestParams() {
	}

	public void put(String key, String value) {
		set(key, value);
	}

	public void put(String key, int value) {
		set(key, String.valueOf(value));
	}

	public void put(String key, float value) {
		set(key, String.valueOf(value));
	}

	/**
	 * Present so that a long is sent whole: without it, Java would widen a long argument to the
	 * float overload and round it (a millisecond time stamp, for one).
	 */
	public void put(String key, long value) {
		set(key, String.valueOf(value));
	}

	/** Boxed numbers and any other value are sent as their String.valueOf text. */
	public void put(String key, Object value) {
		set(key, value == null ? null : String.valueOf(value));
	}

	private void set(String key, String value) {
		if (key == null) {
			return;
		}
		if (value == null) {
			fields.remove(key);
		} else {
			fields.put(key, value);
		}
	}

	/** The fields as they go into the form body; read by AsyncOkHttp. */
	Map<String, String> fields() {
		return fields;
	}

	/** For logs: key=value pairs joined with '&', not URL-encoded. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}
}
