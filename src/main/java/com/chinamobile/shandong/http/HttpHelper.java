/*
 * Builds and sends the app's HTTP POST requests through one shared AsyncOkHttp instance, and
 * interprets the JSON replies. Most load and payment methods first add the same request fields:
 * appkey, a timestamp, a digest made from that timestamp, a token, origin 1 and a version v. They
 * then resolve the path to a full URL and call http.post with a caller-supplied or local response
 * handler. The isSuccess helpers read ResultCode, Data and Message from a reply, and httpFailure
 * turns failure codes or texts into a Toast. Image upload bypasses OkHttp and writes a multipart
 * body over HttpURLConnection, returning the reply text or an error text.
 */
package com.chinamobile.shandong.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.anony.okhttp.AsyncOkHttp;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.HeJuHuiApplication;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 助手
 */
@SuppressLint("SimpleDateFormat")
public final class HttpHelper {

	/**
	 * Log tag for the URL and parameter dumps; it is the fully qualified class name.
	 */
	private final static String TAG = HttpHelper.class.getName();

	/**
	 * Single client shared by every post and by cancel, so a cancel can find a request that one of
	 * the load methods started.
	 */
	private final static AsyncOkHttp http = AsyncOkHttp.getInstance();

	/**
	 * Adds the standard request fields to the caller's params and posts them to the resolved URL;
	 * the reply arrives only through callback.
	 */
	public final static void loadHttpData(String url, RequestParams params,
			BaseResponseHandler callback) {
		// Both checks throw before any field is added, so a rejected call leaves params unchanged.
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("Url can't be empty!");

		if (params == null)
			throw new NullPointerException("Url can't be empty!");

		// Only logs relative paths; the URL is not changed here.
		if (!url.startsWith("http://")) {
			Log.e("url", "Url：" + url);
		}
		Log.d("bbb", url + "params " + params.toString());
		// The caller's params object is modified in place, so the added fields stay in it after
		// the call.
		params.put("appkey", "YOUR_APP_KEY");
		// 设置 时间戳
		String timeStamp = HttpConfigs.getTimeStamp();
		// One timestamp value feeds both the timestamp field and toDigest, so the digest is
		// computed from exactly the timestamp that is sent.
		params.put("timestamp", timeStamp);
		// 设置 Digest 签名值
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		// 设置 Token
		params.put("token",
				HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
		// 设置 请求来源
		params.put("origin", 1);
		// 设置 版本号
		if (HeJuHuiApplication.getInstance() != null) {
			params.put("v",
					HttpConfigs
							.getVersionCode(HeJuHuiApplication.getInstance()));
		} else {
			// Without an application instance, getVersionCode cannot be given a context, so the
			// fixed text 100 is sent as the version instead.
			params.put("v", "100");
		}

		final String requestUrl;
		if (url.startsWith("http://")) {
			requestUrl = url;
		} else {
			requestUrl = HttpContents.URL_HTTP + url;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * Same as the three-argument loadHttpData, except that timestamp, digest, token and origin are
	 * added only when isNeedToken is true.
	 */
	public final static void loadHttpData(String url, boolean isNeedToken,
			RequestParams params, BaseResponseHandler callback) {
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("Url can't be empty!");

		if (params == null)
			throw new NullPointerException("Url can't be empty!");

		if (!url.startsWith("http://")) {
			Log.e("url", "Url：" + url);
		}

		params.put("appkey", "YOUR_APP_KEY");
		// When isNeedToken is false, only appkey and v are added to params.
		if (isNeedToken == true) {
			// 设置 时间戳
			String timeStamp = HttpConfigs.getTimeStamp();
			params.put("timestamp", timeStamp);
			// 设置 Digest 签名值
			params.put("digest", HttpConfigs.toDigest(timeStamp));
			// 设置 Token
			params.put("token",
					HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
			// 设置 请求来源
			params.put("origin", 1);
		}
		// 设置 版本号
		if (HeJuHuiApplication.getInstance() != null) {
			params.put("v",
					HttpConfigs
							.getVersionCode(HeJuHuiApplication.getInstance()));
		} else {
			params.put("v", "100");
		}

		final String requestUrl;
		if (url.startsWith("http://")) {
			requestUrl = url;
		} else {
			requestUrl = HttpContents.URL_HTTP + url;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * Signs like loadHttpData but always sends an empty token. It also reads the version without
	 * the null-application fallback, so getVersionCode always receives whatever getInstance
	 * returns.
	 */
	public final static void loadHttpDataTokenNull(String url,
			RequestParams params, BaseResponseHandler callback) {
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("Url can't be empty!");

		if (params == null)
			throw new NullPointerException("Url can't be empty!");

		if (!url.startsWith("http://")) {
			Log.e("url", "Url：" + url);
		}
		params.put("appkey", "YOUR_APP_KEY");
		// 设置 时间戳
		String timeStamp = HttpConfigs.getTimeStamp();
		params.put("timestamp", timeStamp);
		// 设置 Digest 签名值
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		// 设置 空 Token
		params.put("token", "");
		
		// 设置 请求来源
		params.put("origin", 1);
		// 设置 版本号
		params.put("v", HttpConfigs.getVersionCode(HeJuHuiApplication.getInstance()));
		

		final String requestUrl;
		if (url.startsWith("http://")) {
			requestUrl = url;
		} else {
			requestUrl = HttpContents.URL_HTTP + url;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);

		// Logs the full parameter set after the signing fields have been added.
		Log.e(TAG, "=====Http Params：  " + params);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * Variant for requests that have no parameters of their own; the only fields sent are the
	 * standard ones.
	 */
	public final static void loadHttpData(String url, BaseResponseHandler callback) {
		// The params object is created before the URL check, but nothing is sent if the check
		// throws.
		RequestParams params = new RequestParams();
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("Url can't be empty!");

		if (!url.startsWith("http://")) {
			Log.e("url", "Url：" + url);
		}
		params.put("appkey", "YOUR_APP_KEY");
		// 设置 时间戳
		String timeStamp = HttpConfigs.getTimeStamp();
		params.put("timestamp", timeStamp);
		// 设置 Digest 签名值
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		// 设置 Token
		params.put("token",
				HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
		// 设置 请求来源
		params.put("origin", 1);
		// 设置 版本号
		if (HeJuHuiApplication.getInstance() != null) {
			params.put("v",
					HttpConfigs
							.getVersionCode(HeJuHuiApplication.getInstance()));
		} else {
			params.put("v", "100");
		}
		final String requestUrl;
		if (url.startsWith("http://")) {
			requestUrl = url;
		} else {
			requestUrl = HttpContents.URL_HTTP + url;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * Posts params exactly as the caller built them, with no appkey, signature, token or version
	 * added; only the URL prefix rule applies.
	 */
	public final static void loadHttpData2(String url, RequestParams params,
			BaseResponseHandler callback) {
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("Url can't be empty!");

		if (params == null)
			throw new NullPointerException("Url can't be empty!");

		if (!url.startsWith("http://")) {
			Log.e("url", "Url：" + url);
		}

		final String requestUrl;
		if (url.startsWith("http://")) {
			requestUrl = url;
		} else {
			requestUrl = HttpContents.URL_HTTP + url;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		Log.e(TAG, "=====Http Params：  " + params);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * 获取支付信息
	 */
	public final static void onPayInfo(String PayOrdeNo, int payType,
			BaseResponseHandler callback) {
		// Fixed endpoint HttpRequestUrl.GainPayInfo; builds its own params with all the standard
		// fields.
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");
		// 设置 时间戳
		String timeStamp = HttpConfigs.getTimeStamp();
		params.put("timestamp", timeStamp);
		// 设置 Digest 签名值
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		// 设置 Token
		params.put("token",
				HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
		// 设置 请求来源
		params.put("origin", 1);
		// 设置 版本号
		params.put("v",
				HttpConfigs.getVersionCode(HeJuHuiApplication.getInstance()));

		// The order number and payment type are added after the standard fields and are sent in
		// the same request.
		params.put("orderNo", PayOrdeNo);
		params.put("payment", payType);
		if (!HttpRequestUrl.GainPayInfo.startsWith("http://")) {
			Log.e("url", "Url：" + HttpRequestUrl.GainPayInfo);
		}
		final String requestUrl;
		// Same prefix rule as the load methods, applied to the constant endpoint.
		if (HttpRequestUrl.GainPayInfo.startsWith("http://")) {
			requestUrl = HttpRequestUrl.GainPayInfo;
		} else {
			requestUrl = HttpContents.URL_HTTP + HttpRequestUrl.GainPayInfo;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * 提交支付订单
	 */
	public final static void onCommitPayOrder(String dataStr,
			BaseResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");
		// 设置 时间戳
		String timeStamp = HttpConfigs.getTimeStamp();
		params.put("timestamp", timeStamp);
		// 设置 Digest 签名值
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		// 设置 Token
		params.put("token",
				HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
		// 设置 请求来源
		params.put("origin", 1);
		// 设置 版本号
		params.put("v",
				HttpConfigs.getVersionCode(HeJuHuiApplication.getInstance()));

		// The order payload goes as a single orderdata field holding the caller's string.
		params.put("orderdata", dataStr);

		if (!HttpRequestUrl.CommitOrder.startsWith("http://")) {
			Log.e("url", "Url：" + HttpRequestUrl.CommitOrder);
		}
		final String requestUrl;
		if (HttpRequestUrl.CommitOrder.startsWith("http://")) {
			requestUrl = HttpRequestUrl.CommitOrder;
		} else {
			requestUrl = HttpContents.URL_HTTP + HttpRequestUrl.CommitOrder;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);
	}

	/**
	 * 支付回调
	 */
	public final static void onPayCallBack(JSONObject json, String tradeState,
			String backRemark) {

		// With org.json, getString throws JSONException when a key is missing, which ends the
		// method in the catch and sends nothing.
		try {
			RequestParams params = new RequestParams();
			params.put("appkey", "YOUR_APP_KEY");
			// 设置 时间戳
			String timeStamp = HttpConfigs.getTimeStamp();
			params.put("timestamp", timeStamp);
			// 设置 Digest 签名值
			params.put("digest", HttpConfigs.toDigest(timeStamp));
			// 设置 Token
			params.put("token",
					HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
			// Unlike the load methods, this report does not send origin or v.
			String payOrdeNo = json.getString("payOrdeNo");
			if (TextUtils.isEmpty(payOrdeNo)) {
				payOrdeNo = "";
			}

			String tn = json.getString("tn");
			if (TextUtils.isEmpty(tn)) {
				tn = "";
			}

			params.put("payOrdeNo", payOrdeNo);
			params.put("tn", tn);
			// The same order number is sent as both payOrdeNo and trade_no.
			params.put("trade_no", payOrdeNo);

			params.put("trade_status", tradeState);
			String payAmount = json.getString("payAmount");
			params.put("payAmount", payAmount);
			String payment = json.getString("payment");
			params.put("payment", payment);
			// paymentDate is the device's current time in the pattern yyyy-MM-dd HH:mm:ss, in the
			// default locale and time zone; this is why the class suppresses the SimpleDateFormat
			// lint warning.
			SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			params.put("paymentDate", tempDate.format(new java.util.Date())
					.toString());
			params.put("payBackRemark", "");
			params.put("appBackremark", backRemark);

			Log.e(TAG, "=====Http Params：  " + params);
			if (!HttpRequestUrl.PayCallBack.startsWith("http://")) {
				Log.e("url", "Url：" + HttpRequestUrl.PayCallBack);
			}
			final String requestUrl;
			if (HttpRequestUrl.PayCallBack.startsWith("http://")) {
				requestUrl = HttpRequestUrl.PayCallBack;
			} else {
				requestUrl = HttpContents.URL_HTTP
						+ HttpRequestUrl.PayCallBack;
			}
			Log.e(TAG, "=====Http Url：  " + requestUrl);
			// 执行HTTP网络请求
			http.post(requestUrl, params, new BaseResponseHandler() {
				// Only success is handled, and only by logging; callers get no result or failure
				// signal from this report.
				@Override
				public void onSuccess(int statusCode, String response) {
					Log.e("PayCallBack",
							"========================================支付回调成功！");
					Log.e("PayCallBack", "" + response);

				}
			});
		} catch (JSONException e) {
			// The exception is printed and swallowed, so a malformed json object makes the call a
			// silent no-op.
			e.printStackTrace();
		}
	}

	/**
	 * 积分支付
	 */
	public final static void onIntegralPay(float integral, int isPayIntegral,
			String orderID, BaseResponseHandler callback) {
		// Sends points usage for an order to HttpRequestUrl.SetUserIntegralTask with the standard
		// fields.
		RequestParams params = new RequestParams();
		params.put("appkey", "YOUR_APP_KEY");
		// 设置 时间戳
		String timeStamp = HttpConfigs.getTimeStamp();
		params.put("timestamp", timeStamp);
		// 设置 Digest 签名值
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		// 设置 Token
		params.put("token",
				HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
		// 设置 请求来源
		params.put("origin", 1);
		// 设置 版本号
		params.put("v",
				HttpConfigs.getVersionCode(HeJuHuiApplication.getInstance()));
		// The float integral goes as integral_use and the int flag as intetral_gain; the keys are
		// sent with exactly these spellings.
		params.put("integral_use", integral);
		params.put("intetral_gain", isPayIntegral);

		params.put("orderNo", orderID);

		if (!HttpRequestUrl.SetUserIntegralTask.startsWith("http://")) {
			Log.e("url", "Url：" + HttpRequestUrl.SetUserIntegralTask);
		}
		final String requestUrl;
		if (HttpRequestUrl.SetUserIntegralTask.startsWith("http://")) {
			requestUrl = HttpRequestUrl.SetUserIntegralTask;
		} else {
			requestUrl = HttpContents.URL_HTTP
					+ HttpRequestUrl.SetUserIntegralTask;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, callback);

	}

	/**
	 * 支付回调
	 */
	public final static void onPayCallBack(com.alibaba.fastjson.JSONObject json,
			String tradeState, String backRemark) {
		// Same report as the org.json overload, but fastjson's getString returns null for an
		// absent key instead of throwing, so a report is always posted.
		RequestParams params = new RequestParams();
		// signed and with the token like every other request, or the server refuses the report
		params.put("appkey", "YOUR_APP_KEY");
		String timeStamp = HttpConfigs.getTimeStamp();
		params.put("timestamp", timeStamp);
		params.put("digest", HttpConfigs.toDigest(timeStamp));
		params.put("token", HttpConfigs.getToken(HeJuHuiApplication.getInstance()));
		// A null or empty value for payOrdeNo or tn is replaced by an empty string. payAmount and
		// payment get no such replacement and are put as returned, null included.
		String payOrdeNo = json.getString("payOrdeNo");
		if (TextUtils.isEmpty(payOrdeNo)) {
			payOrdeNo = "";
		}

		String tn = json.getString("tn");
		if (TextUtils.isEmpty(tn)) {
			tn = "";
		}

		params.put("payOrdeNo", payOrdeNo);
		params.put("tn", tn);
		params.put("trade_no", payOrdeNo);

		params.put("trade_status", tradeState);
		String payAmount = json.getString("payAmount");
		params.put("payAmount", payAmount);
		String payment = json.getString("payment");
		params.put("payment", payment);
		SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		params.put("paymentDate", tempDate.format(new java.util.Date())
				.toString());
		params.put("payBackRemark", "");
		params.put("appBackremark", backRemark);

		Log.e(TAG, "=====Http Params：  " + params);
		if (!HttpRequestUrl.PayCallBack.startsWith("http://")) {
			Log.e("url", "Url：" + HttpRequestUrl.PayCallBack);
		}
		final String requestUrl;
		if (HttpRequestUrl.PayCallBack.startsWith("http://")) {
			requestUrl = HttpRequestUrl.PayCallBack;
		} else {
			requestUrl = HttpContents.URL_HTTP + HttpRequestUrl.PayCallBack;
		}
		Log.e(TAG, "=====Http Url：  " + requestUrl);
		// 执行HTTP网络请求
		http.post(requestUrl, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String response) {
				Log.e("PayCallBack",
						"========================================支付回调成功！");
				Log.e("PayCallBack", "" + response);

			}
		});

	}

	/**
	 * 请求取消
	 */
	public final static void cancel(String url) {
		// The URL is logged before the empty check, so an empty call is still logged before the
		// exception.
		Log.e(TAG, "=====Cancel Url：  " + url);
		if (TextUtils.isEmpty(url))
			throw new NullPointerException("Url can't be empty!");
		final String requestUrl;
		// Uses the same prefix rule as the load methods, so a relative path maps to the same full
		// URL that was given to post.
		if (url.startsWith("http://")) {
			requestUrl = url;
		} else {
			requestUrl = HttpContents.URL_HTTP + url;
		}
		http.cancel(requestUrl);
	}

	/**
	 * Returns true only when ResultCode is the text 1000 and Data, read as a string, is not the
	 * word null in any case. Empty input, unparsable input or a missing key gives false.
	 */
	public static final boolean isSuccess2(String result) {
		boolean state = false;
		if (!TextUtils.isEmpty(result)) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				String code = json.getString("ResultCode");
				String data = json.getString("Data");
				// TextUtils.equals compares the text, so a numeric ResultCode of 1000 also matches
				// after getString turns it into a string.
				boolean codeFlag = TextUtils.equals("1000", code);
				boolean data_null_1 = data.equalsIgnoreCase("null");

				if (codeFlag && (!data_null_1)) {
					state = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return state;
	}

	/**
	 * Like isSuccess2(String), but isTip also shows the server Message as a Toast on both success
	 * and failure.
	 */
	public static final boolean isSuccess2(Context mContext, String result,
			boolean isTip) {
		boolean state = false;
		if (!TextUtils.isEmpty(result)) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				String code = json.getString("ResultCode");
				String data = json.getString("Data");
				boolean codeFlag = TextUtils.equals("1000", code);
				boolean data_null_1 = data.equalsIgnoreCase("null");

				// When isTip is false, ResultCode 1000 alone is enough, even with Data of null.
				// When isTip is true, Data must also not be null.
				if (codeFlag && (!data_null_1 || !isTip)) {
					if (isTip) {
						// Message is read before state is set, so a reply with code 1000 but no
						// Message throws here and returns false.
						String message = json.getString("Message");
						Toast.makeText(mContext, message, Toast.LENGTH_SHORT)
								.show();
					}
					state = true;
				} else {
					if (isTip) {
						String message = json.getString("Message");
						Toast.makeText(mContext, message + " ",
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				// Any exception, including from the Toast, leaves state false.
				e.printStackTrace();
			}
		}

		return state;
	}

	/**
	 * Stricter check that also treats Data of six characters or fewer as empty, but only when
	 * isTip is true.
	 */
	public static final boolean isSuccess(Context mContext, String result,
			boolean isTip) {
		boolean state = false;
		if (!TextUtils.isEmpty(result)) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				String code = json.getString("ResultCode");
				String data = json.getString("Data");
				boolean codeFlag = TextUtils.equals("1000", code);
				boolean data_null_1 = data.equalsIgnoreCase("null");
				// For example, Data of [] (2 characters) or {} counts as empty, while {"a":1} (7
				// characters) passes.
				boolean data_null_2 = data.length() <= 6 ? true : false;

				// Because && binds tighter than ||, this reads as code 1000 and either non-empty
				// Data or isTip false. With isTip false, ResultCode 1000 alone succeeds.
				if (codeFlag && (!data_null_1 && !data_null_2 || !isTip)) {
					state = true;
				} else {
					if (isTip) {
						String message = json.getString("Message");
						Toast.makeText(mContext, message + " ",
								Toast.LENGTH_SHORT).show();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return state;
	}

	/**
	 * Same rule as isSuccess with isTip true, but with no Toast; ResultCode 1000 with Data of six
	 * characters or fewer returns false.
	 */
	public static final boolean isSuccess(String result) {
		boolean state = false;
		if (!TextUtils.isEmpty(result)) {
			JSONObject json;
			try {
				json = new JSONObject(result);
				String code = json.getString("ResultCode");
				String data = json.getString("Data");
				boolean codeFlag = TextUtils.equals("1000", code);
				boolean data_null_1 = data.equalsIgnoreCase("null");
				boolean data_null_2 = data.length() <= 6 ? true : false;

				if (codeFlag && (!data_null_1 && !data_null_2)) {
					state = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return state;
	}

	// 上传本地图片
	public static String getHttpUpload(String urlstr,
			HashMap<String, Object> params, String fileName, byte[] filebyte)
			throws Exception {
		// Returns whatever UploadAttachment returns, or null if it throws; the declared Exception
		// is never rethrown.
		String body = null;
		try {
			body = UploadAttachment(urlstr, params, fileName, filebyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return body;

	}

	/**
	 * Adds the upload fields to params and posts the file to HttpContents.PIC_URL_HTTP + strurl.
	 * Returns the reply or error text, or null if an exception occurs before the post, such as a
	 * null params map.
	 */
	public static String UploadAttachment(String strurl,
			HashMap<String, Object> params, String fileName, byte[] filebyte) {
		String urlstr = null;
		try {

			// These values are URL-encoded before they go into the caller's map, which keeps the
			// three added entries.
			params.put("action", URLEncoder.encode("UpLoadImage", "utf-8"));
			params.put("from", URLEncoder.encode("1", "utf-8"));
			params.put("appid", URLEncoder.encode("YOUR_APP_KEY", "utf-8"));

			// The single-argument URLEncoder.encode uses the platform default charset.
			String filename = URLEncoder.encode(fileName);
			urlstr = HttpPostUploadold(HttpContents.PIC_URL_HTTP + strurl,
					params, filename, filebyte);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return urlstr;
	}

	/**
	 * Sends one multipart part named filedata, with the map entries as a query string. Returns the
	 * reply body on HTTP 200, a failure text with the code otherwise, or the exception message.
	 */
	public static String HttpPostUploadold(String urlString,
			HashMap<String, Object> params, String FileName, byte[] fileByte) {

		// The boundary must match between the Content-Type header and every delimiter line written
		// to the body.
		String BOUNDARY = "******";
		String PREFIX = "--", LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		String CHARSET = "UTF-8";
		String resultStr = "";

		URL url = null;
		HttpURLConnection conn = null;

		try {

			String urlstr = urlString;
			Boolean flag = true;
			// The first entry is joined with ? and the rest with &, in HashMap iteration order.
			// For example, {a=1, b=2} becomes url?a=1&b=2, or the same pairs in the other order.
			if (params != null) {
				Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<String, Object> entry = it.next();
					String key = entry.getKey(); // 获取键
					// Values are appended as toString() without further encoding, and a null value
					// throws here, ending in the catch.
					String value = entry.getValue().toString(); // 获取值
					if (flag) {
						urlstr += "?" + key + "=" + value;
						flag = false;
						continue;
					}
					urlstr += "&" + key + "=" + value;
				}
			}
			url = new URL(urlstr);
			conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE
					+ "; boundary=" + BOUNDARY);
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.setReadTimeout(30000);
			conn.setConnectTimeout(30000);

			conn.setDoOutput(true);
			conn.setDoInput(true);

			conn.connect();

			// Writes one part: the boundary line, the disposition with the file name, the
			// octet-stream type, a blank line, the raw bytes, then CRLF.
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(PREFIX + BOUNDARY + LINE_END);
			dos.writeBytes("Content-Disposition: form-data; name=\"filedata\"; filename=\""
					+ FileName + "\"" + LINE_END);
			dos.writeBytes("Content-Type: application/octet-stream" + LINE_END);
			dos.writeBytes(LINE_END);
			dos.write(fileByte);
			dos.writeBytes(LINE_END);

			// A closing delimiter ends with an extra --, which marks the end of the multipart
			// body.
			dos.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			dos.writeBytes(LINE_END);
			dos.flush();
			dos.close();

			// getResponseCode is where the request is actually completed and the reply status is
			// read.
			int res = conn.getResponseCode();
			if (res == 200) {
				// 获取返回数据
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Lines are joined without their line breaks, so a multi-line reply comes back
					// as one line.
					resultStr += line;
				}
				reader.close();
			} else {

				// Any status other than 200 yields this text instead of the body, so callers get a
				// string in both cases.
				resultStr = "访问失败，返回码：" + res;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the result is the exception message, which may be null.
			resultStr = e.getMessage();
		} finally {
			// Runs on success and on failure, so the connection is always released.
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return resultStr;
	}

	/**
	 * 网络请求失败显示提示信息
	 */
	public static void httpFailure(Context context, int statusCode, String strings) {
		// Shows one Toast for a failed request, chosen by statusCode and the failure text; with an
		// empty text, nothing is shown for any code.
		if (!TextUtils.isEmpty(strings)) {
			// The pair of status 0 and the text unknown is treated as a server timeout.
			if (statusCode == 0 && strings.equalsIgnoreCase("unknown")) {
				Toast.makeText(context, "服务器响应超时！", Toast.LENGTH_SHORT).show();
			}else if (statusCode == 400 || statusCode == 401 ||
					statusCode == 403 || statusCode == 404 || 
					statusCode == 500 || statusCode == 502 ||
					statusCode == 503) {
					 // Each code in this list has its own case in httpCodeFormat, so the Toast
					 // never shows null.
					 Toast.makeText(context, httpCodeFormat(statusCode)+"", Toast.LENGTH_SHORT).show();
			} else {
				try {
					Log.e("httpFailure", "=====startsStr：  " + strings);
					// Any text containing Connection refused is replaced by one fixed message.
					if (strings.contains("Connection refused")) {
						strings = "isConnected failed: ECONNREFUSED (Connection refused)";
					} else if (strings.startsWith("{") && strings.endsWith("}")) {
						JSONObject json = new JSONObject(strings);
						strings = json.getString("Message");
						if (strings.startsWith("http://")) {
							StringBuffer buffer = new StringBuffer();
							buffer.append(strings.substring(0, strings.indexOf("“")));
							buffer.append(" ");
							buffer.append(strings.substring(strings.indexOf("”") + 1, strings.length()));
							strings = buffer.toString();
						}
					}
					Log.e("httpFailure", "=====endStr：  " + strings);
					Toast.makeText(context, strings + "", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					// The original text is still shown when JSON parsing fails.
					Toast.makeText(context, strings + "", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Maps the seven HTTP status codes handled in httpFailure to fixed messages; any other code
	 * returns null.
	 */
	private static String httpCodeFormat(int code) {
		String errorMessage = null;
		switch (code) {
		case 400:
			errorMessage = "请求语法错误！";
			break;
		case 404:
			errorMessage = "未找到与请求URL相匹配的 http 资源。";
			break;
		case 500:
			errorMessage = "服务器内部错误！";
			break;
		case 502:
			errorMessage = "服务器无响应！";
			break;
		case 503:
			errorMessage = "服务器维护，清稍后再试！";
			break;
		case 401:
			errorMessage = "未被授权访问！";
			break;
		case 403:
			errorMessage = "服务器禁止访问！";
			break;

		default:
			break;
		}
		return errorMessage;
	}

}
