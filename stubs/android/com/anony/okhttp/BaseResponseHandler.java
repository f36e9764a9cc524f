/*
 * Stand-in for the com.anony.okhttp library (its BaseResponseHandler), written for this project.
 * The callbacks of one AsyncOkHttp request, all called on the main thread: onSuccess for an
 * HTTP 200 reply, onFailure otherwise, and onFinish last in either case.
 */
package com.anony.okhttp;

public abstract class BaseResponseHandler {

	public BaseResponseHandler() {
	}

	/** HTTP 200; body is the reply text. */
	public abstract void onSuccess(int statusCode, String body);

	/**
	 * Any other HTTP status (with its body), or statusCode 0 when no reply came: body is then
	 * "unknown" for a timeout, else the error's message.
	 */
	public void onFailure(int statusCode, String body) {
	}

	/** Called after onSuccess or onFailure, every time. */
	public void onFinish() {
	}
}
