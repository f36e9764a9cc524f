package com.chinamobile.shandong.http;

import com.chinamobile.shandong.util.Contents;

/**
 * HttpHelper 使用的服务器地址，与 Contents 一致。
 */
public class HttpContents {

	/** 接口地址：URL_HTTP + 接口名 */
	public static String URL_HTTP = Contents.URL_HTTP;
	/** 图片上传地址 */
	public static String PIC_URL_HTTP = Contents.PIC_URL_HTTP;

}
