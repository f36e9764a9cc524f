package com.chinamobile.shandong;

/** Automatically generated file. DO NOT MODIFY */
public final class  Manifest {
	public static final class permission {
		/**
		 * Generated from the permission declared in the app manifest; change it there.
		 */
		public static final String JPUSH_MESSAGE = "com.chinamobile.shandong.permission.JPUSH_MESSAGE";
	}
}
