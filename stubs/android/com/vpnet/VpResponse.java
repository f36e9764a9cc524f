/*
 * Stand-in for the com.vpnet library (its VpResponse), written for this project.
 * What a VpCallBack receives: the reply text in body (null when no reply came).
 */
package com.vpnet;

public class VpResponse {

	public String body;

	VpResponse(String body) {
		this.body = body;
	}
}
