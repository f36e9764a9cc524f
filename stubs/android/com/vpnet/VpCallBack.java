/*
 * Stand-in for the com.vpnet library (its VpCallBack), written for this project.
 * The callbacks of one VpHttpClient request, called on the main thread: onResponse for an
 * HTTP 200 reply, onFailure for any other status or when no reply came.
 */
package com.vpnet;

public interface VpCallBack {

	void onResponse(VpResponse response);

	void onFailure(VpResponse response);
}
