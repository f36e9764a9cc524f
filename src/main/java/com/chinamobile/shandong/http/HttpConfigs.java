/*
 * Gathers the common values sent with requests: a timestamp in seconds, a signature over that
 * timestamp, the login token and the app version code, the last two with a fallback when their
 * source is missing.
 */
package com.chinamobile.shandong.http;

import com.chinamobile.shandong.HeJuHuiApplication;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.MUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.ZteUtil;

import android.text.TextUtils;

/**
 * HttpHelper 请求的公共参数
 */
public final class HttpConfigs {

	private HttpConfigs() {
	}

	/**
	 * 时间戳（秒）
	 */
	public static String getTimeStamp() {
		return MUtil.getTimeStamp();
	}

	/**
	 * 签名：MD5("appkey" + APPKEY + "timestamp" + 时间戳 + SECRET)，与 HttpUtil.toDigest 相同；
	 * 时间戳须与请求中发送的相同
	 */
	public static String toDigest(String timeStamp) {
		// The parts are joined with no separators, each key name before its value and the secret
		// last, so any change in order gives a different digest.
		String value = Contents.HttpKey.AppKey + Contents.APPKEY
				+ Contents.HttpKey.TimesSamp + timeStamp + Contents.SECRET;
		return ZteUtil.stringToMD5(value);
	}

	/**
	 * 登录令牌：内存中的 Contents.TOKEN，没有时取保存的；都没有返回 ""
	 */
	public static String getToken(HeJuHuiApplication app) {
		if (!TextUtils.isEmpty(Contents.TOKEN)) {
			return Contents.TOKEN;
		}
		// Without an application object only the saved-token lookup is skipped.
		if (app == null) {
			return "";
		}
		return SharedPreferencesHelper.getInstance(app).getStringValue(
				Contents.Shared.token, "");
	}

	/**
	 * 应用的版本号
	 */
	public static int getVersionCode(HeJuHuiApplication app) {
		if (app == null) {
			return Contents.VERSION_CODE;
		}
		return app.getVersionCode(app);
	}
}
