/*
 * Checked exception carrying only a message string, with no cause.
 */
package com.chinamobile.shandong.util;

/**
 * 网络请求的异常，消息为给用户看的提示
 */
public class GSException extends Exception {

	private static final long serialVersionUID = 1L;

	public GSException(String message) {
		super(message);
	}
}
