/*
 * Sends the app's HTTP POST requests and returns the response bodies as strings. Every
 * form-encoded variant first adds the app key, a timestamp and a digest from toDigest to the
 * caller's map, and most also add the static token. getHttp2 and getHttpWithUrl log in again once
 * through loginBackground when the JSON result code equals TIMEOUT_CODE. getHttpObject and
 * getHttpObject1 verify the account again once when the body contains the illegal-request text.
 * Only getHttp1 keeps a session, storing Set-Cookie values in the static cookie map and sending
 * them back on later calls. Uploads go through UploadAttachment and HttpPostUpload as multipart
 * bodies, with the parameters in the query string.
 */
package com.chinamobile.shandong.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class HttpUtil {
	/**
	 * Session cookies shared by every caller of getHttp1. They are filled from Set-Cookie headers
	 * and sent back as one Cookie header. getHttpObject and getHttpObject1 empty them before
	 * verifying the account again, so that login starts a fresh session.
	 */
	private static HashMap<String, Object> cookicsHashMap = new HashMap<String, Object>();

	/**
	 * Returns true whenever any active network is connected, whatever its type, so mobile data
	 * counts too; a null active network or any exception gives false.
	 */
	public static boolean isWiFiActive(Context inContext) {
		boolean flag = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) inContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null && activeNetInfo.isConnected()) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Runs getHttp1 only when a network is connected; otherwise it throws the no-network message.
	 * If the body contains the illegal-request string and the action is not VerifyAccount, it
	 * clears the cookies, verifies again with the stored login values and repeats the call once,
	 * returning the second body whatever it holds. Every exception, including the no-network one
	 * and IO errors from getHttp1, is rethrown as GSException.
	 */
	public static String getHttpObject(String actionName,
			HashMap<String, Object> value, Context context) throws Exception {
		try {
			System.out.println("getHttpObject actionName=" + actionName);
			// isWiFiActive is queried here and again below, so the logged state and the state
			// acted on come from two separate checks.
			System.out.println("getHttpObject network="
					+ isWiFiActive(context));
			if (isWiFiActive(context)) {
				String results = getHttp1(actionName, value);
				// getHttp1 returns an empty string, never null, on a non-200 status, so no null
				// check is needed before contains.
				if (results.contains(context
						.getString(R.string.HttpUtil_illegal_request))
						&& !actionName
								.equals(Contents.WebServiceName.VerifyAccount)) {
					cookicsHashMap.clear();
					getHttp1(Contents.WebServiceName.VerifyAccount,
							GSApplication.getLoginvalue(context));
					results = getHttp1(actionName, value);
				}
				return results;
			} else {
				throw new GSException(
						context.getString(R.string.HttpUtil_no_networkt));
			}
		} catch (Exception e) {
			// This check runs for every failure, so a GetCustomerList call without a network also
			// gets the customer-list message instead of the no-network one.
			if (actionName.equals(Contents.WebServiceName.GetCustomerList)) {
				throw new GSException(
						context.getString(R.string.layout_activitycustomer_list));
			} else {
				throw new GSException(e.getMessage());
			}
		}

	}

	/**
	 * Calls getHttp2 with re-login allowed; getHttp2 already turns failures into null, so callers
	 * must expect null for any network, status or parsing error.
	 */
	public static String getHttp(String actionName, HashMap<String, Object> value)
			throws Exception {
		String result = null;
		try {
			result = getHttp2(actionName, value, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getHttp2(String actionName,
			HashMap<String, Object> value, boolean flag) throws Exception {
		HttpURLConnection httpConn = null;
		try {
			URL url = new URL(actionName.startsWith("http://") ? actionName
					: Contents.URL_HTTP + actionName);
			httpConn = (HttpURLConnection) url
					.openConnection();
			android.util.Log.e("HttpHelper", actionName, null);
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httpConn.setConnectTimeout(15 * 1000);
			httpConn.setReadTimeout(15 * 1000);
			String param = "";
			// These puts write into the caller's map, so the added fields stay there after the
			// call; a retry overwrites them with a fresh timestamp, a new digest and the token set
			// by loginBackground.
			value.put(Contents.HttpKey.AppKey, Contents.APPKEY);
			String timeStamp = MUtil.getTimeStamp();
			value.put(Contents.HttpKey.TimesSamp, timeStamp);
			value.put(Contents.HttpKey.Digest, toDigest(timeStamp));
			value.put(Contents.HttpKey.Token, Contents.TOKEN);
			value.put(Contents.HttpKey.Version, Contents.VERSION_CODE);
			value.put(Contents.HttpKey.origin, "1");
			// Builds key=value pairs in map order and encodes only the values, e.g. {a=1, b=x y}
			// gives a=1&b=x+y& before the trailing '&' is cut; a null value throws here, and the
			// catch then returns null.
			for (Iterator paramKeys = value.keySet().iterator(); paramKeys
					.hasNext();) {
				String key = paramKeys.next().toString();
				param += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8")
						+ "&";
			}
			if (param.length() > 0) {
				param = param.substring(0, param.length() - 1);
			}
			PrintWriter out = new PrintWriter(httpConn.getOutputStream());
			out.print(param);
			out.flush();
			out.close();
			httpConn.connect();
			// Only HTTP 200 yields a body; any other status is logged and returns null.
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream result = httpConn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					int ch = result.read();
					if (ch != -1) {
						baos.write(ch);
					} else {
						break;
					}
				}
				result.close();
				httpConn.disconnect();
				byte[] data = baos.toByteArray();
				// The body is decoded with the platform default charset and must be a JSON object
				// with a ResultCode string; otherwise parsing throws and the catch returns null.
				JSONObject jo = new JSONObject(new String(data));
				// Re-login happens at most once per call: the recursive call passes flag=false,
				// and loginBackground also passes false, so a timeout code cannot start a loop.
				if (jo.getString(Contents.HttpKey.ResultCode).equals(
						Contents.TIMEOUT_CODE)
						&& !actionName.equals(Contents.Url.VerifyAccount)
						&& flag) {
					boolean flag2 = loginBackground();
					if (flag2) {
						System.out.println("second actionName=" + actionName);
						return getHttp2(actionName, value, false);
					}
				}
				// When re-login fails, the original timeout body is returned unchanged.
				return new String(data);
			} else {
				System.out.println("result code="
						+ httpConn.getResponseCode());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This also disconnects on the exception and non-200 paths, which do not disconnect by
			// themselves.
			if (httpConn != null) {
				httpConn.disconnect();
			}
		}
	}

	public static String getHttpWithUrl(String url, String actionName,
			HashMap<String, Object> value, boolean flag) throws Exception {
		try {
			System.out.println("actionName=" + actionName);
			URL url1 = new URL(url + actionName);
			HttpURLConnection httpConn = (HttpURLConnection) url1
					.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httpConn.setConnectTimeout(15 * 1000);
			httpConn.setReadTimeout(15 * 1000);
			String param = "";
			value.put(Contents.HttpKey.AppKey, Contents.APPKEY);
			String timeStamp = MUtil.getTimeStamp();
			value.put(Contents.HttpKey.TimesSamp, timeStamp);
			value.put(Contents.HttpKey.Digest, toDigest(timeStamp));
			value.put(Contents.HttpKey.Token, Contents.TOKEN);
			for (Iterator paramKeys = value.keySet().iterator(); paramKeys
					.hasNext();) {
				String key = paramKeys.next().toString();
				param += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8")
						+ "&";
			}
			if (param.length() > 0) {
				param = param.substring(0, param.length() - 1);
			}
			PrintWriter out = new PrintWriter(httpConn.getOutputStream());
			out.print(param);
			out.flush();
			out.close();
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream result = httpConn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					int ch = result.read();
					if (ch != -1) {
						baos.write(ch);
					} else {
						break;
					}
				}
				result.close();
				httpConn.disconnect();
				byte[] data = baos.toByteArray();
				System.out.println("result=" + new String(data));
				JSONObject jo = new JSONObject(new String(data));
				if (jo.getString(Contents.HttpKey.ResultCode).equals(
						Contents.TIMEOUT_CODE)
						&& !actionName.equals(Contents.Url.VerifyAccount)
						&& flag) {
					boolean flag2 = loginBackground();
					if (flag2) {
						System.out.println("second actionName=" + actionName);
						return getHttpWithUrl(url, actionName, value, false);
					}
				}
				return new String(data);
			} else {
				System.out.println("result code="
						+ httpConn.getResponseCode());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Logs in again with the username and password saved in shared preferences, posting them to
	 * Url.VerifyAccount through getHttp2 with flag=false so that a timeout code there cannot
	 * trigger another re-login. Any other result code, or any exception such as an unparseable or
	 * null result, gives false.
	 */
	public static boolean loginBackground() throws Exception {
		try {
			SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
					.getInstance(GSApplication.getInstance());
			String userName = sharedPreferencesHelper
					.getStringValue(Contents.Shared.username);
			String password = sharedPreferencesHelper
					.getStringValue(Contents.Shared.password);
			HashMap<String, Object> hm = new HashMap<String, Object>();
			hm.put(Contents.HttpKey.Username, userName);
			hm.put(Contents.HttpKey.Password, password);
			String result = getHttp2(Contents.Url.VerifyAccount, hm, false);
			JSONObject jo = new JSONObject(result);
			if (jo.getString(Contents.HttpKey.ResultCode).equals(
					Contents.SUCCESS_CODE)) {
				JSONObject jsonObject = jo.getJSONObject(Contents.HttpKey.Data);
				// Setting the static field before returning lets the retry in getHttp2 pick up the
				// new token when it puts Token into the map again; the token is also persisted
				// below.
				Contents.TOKEN = jsonObject.getString(Contents.HttpKey.Token);
				sharedPreferencesHelper.putStringValue(Contents.Shared.token,
						jsonObject.getString(Contents.HttpKey.Token));
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Posts to URL_HTTP plus actionName with only the app key, timestamp and digest added, and no
	 * token. It never checks the result code or retries, returning the raw body on HTTP 200 and
	 * null on any other status or exception.
	 */
	public static String getAreaHttp(String actionName,
			HashMap<String, Object> value) throws Exception {
		try {
			System.out.println("actionName=" + actionName);
			URL url = new URL(Contents.URL_HTTP + actionName);
			HttpURLConnection httpConn = (HttpURLConnection) url
					.openConnection();
			httpConn.setRequestMethod("POST");
			httpConn.setDoOutput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Content-type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			httpConn.setConnectTimeout(15 * 1000);
			httpConn.setReadTimeout(15 * 1000);
			String param = "";
			value.put(Contents.HttpKey.AppKey, Contents.APPKEY);
			String timeStamp = MUtil.getTimeStamp();
			value.put(Contents.HttpKey.TimesSamp, timeStamp);
			value.put(Contents.HttpKey.Digest, toDigest(timeStamp));
			for (Iterator paramKeys = value.keySet().iterator(); paramKeys
					.hasNext();) {
				String key = paramKeys.next().toString();
				param += key + "=" + URLEncoder.encode(value.get(key).toString(), "UTF8")
						+ "&";
			}
			if (param.length() > 0) {
				param = param.substring(0, param.length() - 1);
			}
			System.out.println("params=" + param);
			PrintWriter out = new PrintWriter(httpConn.getOutputStream());
			out.print(param);
			out.flush();
			out.close();
			httpConn.connect();
			if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream result = httpConn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				while (true) {
					int ch = result.read();
					if (ch != -1) {
						baos.write(ch);
					} else {
						break;
					}
				}
				result.close();
				httpConn.disconnect();
				byte[] data = baos.toByteArray();
				System.out.println("result=" + new String(data));
				return new String(data);
			} else {
				System.out.println("result code="
						+ httpConn.getResponseCode());
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Delegates to UploadAttachment. A null result means the parameters or file name could not be
	 * prepared, while HttpPostUpload reports its own failures as text.
	 */
	public static String getHttpUpload(String actionName,
			HashMap<String, Object> params, String fileName, byte[] filebyte)
			throws Exception {
		String result = null;
		try {
			result = UploadAttachment(actionName, params, fileName, filebyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 上传文件
	 */
	public static String UploadAttachment(String actionName,
			HashMap<String, Object> params, String fileName, byte[] filebyte) {
		String result = null;
		try {

			// These values are encoded here because HttpPostUpload appends parameters to the query
			// string unchanged; any other entries in params must already be encoded by the caller.
			params.put("action", URLEncoder.encode("UpLoadImage", "utf-8"));
			params.put("from", URLEncoder.encode("1", "utf-8"));
			params.put("appid", URLEncoder.encode(Contents.APPKEY, "utf-8"));

			// The one-argument encode uses the platform default charset; the encoded name goes
			// into the part's Content-Disposition header.
			fileName = URLEncoder.encode(fileName);
			if (actionName.startsWith("http://")) {
				result = HttpPostUpload(actionName, params, fileName, filebyte);
			} else {
				result = HttpPostUpload(Contents.PIC_URL_HTTP + actionName,
						params, fileName, filebyte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the file's bytes, or null when the file cannot be opened or read; the buffer is
	 * sized from available() and filled by a single read call.
	 */
	public static byte[] FileContent(String path) {
		byte[] result = null;
		FileInputStream fis = null;
		try {

			fis = new FileInputStream(path);
			result = new byte[fis.available()];
			fis.read(result);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Sends filecontent as one multipart part named filedata, with params appended unencoded to
	 * the URL as ?k=v&k=v in map order. On 200 it returns the response lines joined without line
	 * breaks; on any other status it returns a failure message with the code; on an exception it
	 * returns that exception's message, which may be null.
	 */
	public static String HttpPostUpload(String urlString,
			HashMap<String, Object> params, String fileName, byte[] filecontent) {
		HttpURLConnection conn = null;
		String end = "\r\n";
		String twoHyphens = "--";
		// The same boundary appears in the Content-Type header and in the body's opening and
		// closing lines, so a change here applies to all of them.
		String boundary = "******";
		String result = "";
		String str = urlString;
		try {
			Boolean isFirst = true;
			if (params != null) {
				Iterator<Map.Entry<String, Object>> iter = params.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Object> entry = iter.next();
					String key = entry.getKey();
					String val = entry.getValue().toString();
					if (isFirst) {
						str += "?" + key + "=" + val;
						isFirst = false;
					} else {
						str += "&" + key + "=" + val;
					}
				}
			}

			android.util.Log.e(HttpHelper.class.getName(), "=====Http Url：  " + str);
			URL url = new URL(str);

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Connection", "Keep-Alive");

			conn.setReadTimeout(15 * 1000);
			conn.setConnectTimeout(15 * 1000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.connect();

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Body layout: --boundary CRLF, the part headers, a blank line, the raw bytes, CRLF,
			// then --boundary-- to close the form.
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"filedata\"; filename=\""
					+ fileName + "\"" + end);
			dos.writeBytes("Content-Type: application/octet-stream" + end);
			dos.writeBytes(end);

			// A null filecontent makes write throw, and the catch then returns the exception
			// message.
			dos.write(filecontent);
			dos.writeBytes(end);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.writeBytes(end);
			dos.flush();
			dos.close();

			// 读取服务器端返回的内容，这一行代码不可少，不然不能发送成功
			int res = conn.getResponseCode();
			if (res == 200) {
				BufferedReader bf = new BufferedReader(
						new InputStreamReader(conn.getInputStream()));
				while (true) {
					String line = bf.readLine();
					if (line == null)
						break;
					result += line;
				}
				bf.close();
			} else
				result = "访问失败，返回码：" + res;

		} catch (Exception e) {
			e.printStackTrace();
			result = e.getMessage();
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		android.util.Log.i("zzzz", "result:" + result);
		return result;
	}

	/**
	 * Same re-verification as getHttpObject, but through getHttp, which uses getHttp2 and sends no
	 * cookies. The null check is needed because getHttp returns null on any failure; a null result
	 * goes back to the caller instead of being thrown.
	 */
	public static String getHttpObject1(String actionName,
			HashMap<String, Object> value, Context context) throws Exception {
		try {
			if (isWiFiActive(context)) {
				String results = getHttp(actionName, value);
				if (results != null && results.contains(context
						.getString(R.string.HttpUtil_illegal_request))
						&& !actionName
								.equals(Contents.WebServiceName.VerifyAccount)) {
					cookicsHashMap.clear();
					getHttp(Contents.WebServiceName.VerifyAccount,
							GSApplication.getLoginvalue(context));
					results = getHttp(actionName, value);
				}
				return results;
			} else {
				throw new GSException(
						context.getString(R.string.HttpUtil_no_networkt));
			}
		} catch (Exception e) {
			if (actionName.equals(Contents.WebServiceName.GetCustomerList)) {
				throw new GSException(
						context.getString(R.string.layout_activitycustomer_list));
			} else {
				throw new GSException(e.getMessage());
			}
		}

	}

	/**
	 * Catches nothing, so malformed URLs and IO errors reach the caller. It sends and stores the
	 * shared cookies, returns an empty string for non-200 statuses and keeps the trailing '&' in
	 * the body.
	 */
	public static String getHttp1(String actionName, HashMap<String, Object> value)
			throws Exception {
		String result = "";
		HttpURLConnection httpConn = (HttpURLConnection) new URL(
				actionName.startsWith("http://") ? actionName
						: Contents.URL_HTTP + actionName).openConnection();
		httpConn.setRequestMethod("POST");
		httpConn.setDoOutput(true);
		httpConn.setUseCaches(false);
		httpConn.setRequestProperty("Content-type",
				"application/x-www-form-urlencoded;charset=UTF-8");
		httpConn.setConnectTimeout(15 * 1000);
		httpConn.setReadTimeout(15 * 1000);
		String cookie = "";
		// Cookies go out as name=value pairs, each followed by ';', e.g. {SID=abc, lang=zh} gives
		// SID=abc;lang=zh; in map order, and an empty map sends an empty Cookie header.
		for (Map.Entry<String, Object> entry : cookicsHashMap.entrySet()) {
			cookie += entry.getKey() + "=" + entry.getValue() + ";";
		}
		httpConn.setRequestProperty("Cookie", cookie);
		value.put(Contents.HttpKey.AppKey, Contents.APPKEY);
		String timeStamp = MUtil.getTimeStamp();
		value.put(Contents.HttpKey.TimesSamp, timeStamp);
		value.put(Contents.HttpKey.Digest, toDigest(timeStamp));
		value.put(Contents.HttpKey.Token, Contents.TOKEN);
		value.put(Contents.HttpKey.Version, Contents.VERSION_CODE);
		value.put(Contents.HttpKey.origin, "1");
		String param = "";
		for (String key : value.keySet()) {
			// an array (the threads' images, productIds) goes as its items joined by ","
			Object v = value.get(key);
			// String.valueOf turns a null value into the text null instead of throwing, unlike the
			// toString calls in the other builders.
			param += key + "=" + URLEncoder.encode(v instanceof Object[] ? android.text.TextUtils.join(",", (Object[]) v) : String.valueOf(v), "UTF8") + "&";
		}
		PrintWriter out = new PrintWriter(httpConn.getOutputStream());
		out.print(param);
		out.close();
		// Reading the header fields completes the request, so response cookies are stored before
		// the status is checked. Each Set-Cookie keeps only its first pair, split at the first
		// '=', e.g. SID=a=b; Path=/ stores SID -> a=b, and a cookie with no '=' maps to an empty
		// string.
		for (Map.Entry<String, java.util.List<String>> header : httpConn.getHeaderFields().entrySet()) {
			if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
				for (String c : header.getValue()) {
					String[] kv = c.split(";")[0].split("=", 2);
					cookicsHashMap.put(kv[0], kv.length > 1 ? kv[1] : "");
				}
			}
		}
		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			InputStream in = httpConn.getInputStream();
			for (int ch; (ch = in.read()) != -1;) {
				baos.write(ch);
			}
			in.close();
			// Only this method decodes the body explicitly as UTF-8; the others use the platform
			// default charset.
			result = new String(baos.toByteArray(), "UTF-8");
		}
		httpConn.disconnect();
		return result;
	}

	/**
	 * Concatenates the AppKey field name, the app key, the timestamp field name, the timestamp and
	 * SECRET in that order, then passes the result to stringToMD5; changing the order or any part
	 * changes the digest sent with every request.
	 */
	private static String toDigest(String timeStampCont) {
		String value = Contents.HttpKey.AppKey + Contents.APPKEY + Contents.HttpKey.TimesSamp
				 + timeStampCont + Contents.SECRET;
		String result = ZteUtil.stringToMD5(value);
		return result;
	}

}
