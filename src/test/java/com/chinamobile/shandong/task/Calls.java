package com.chinamobile.shandong.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs one of the first commit's public calls (a task or a thread) against the stub server and
 * gives back the message it posts to its handler; reads the server's state (through Map/List, as
 * the server's classes are not the sandbox's).
 */
final class Calls {
	interface Start {
		void start(Handler h) throws Exception;
	}

	/** Starts the call with a handler on the main looper and waits for the first message it posts. */
	static Message post(Start start) throws Exception {
		final List<Message> got = new ArrayList<Message>();
		start.start(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		});
		long end = System.currentTimeMillis() + 20000;
		while (got.isEmpty()) {
			assertTrue("no message", System.currentTimeMillis() < end);
			// some calls post after a delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
		return got.get(0);
	}

	/** The posted reply's envelope. */
	static JSONObject json(Message m) throws Exception {
		return new JSONObject((String) m.obj);
	}

	/** The posted reply's Data, after checking the code posted and that the server agreed. */
	static JSONObject data(Message m, int what) throws Exception {
		assertEquals(what, m.what);
		assertEquals(m.obj.toString(), 1000, json(m).getInt(Contents.HttpKey.ResultCode));
		return json(m).getJSONObject(Contents.HttpKey.Data);
	}

	/** Checks the code posted with the server's refusal and its message. */
	static void refused(Message m, int what, String message) throws Exception {
		assertEquals(what, m.what);
		assertEquals(message, json(m).getString(Contents.HttpKey.Message));
		assertTrue(json(m).getInt(Contents.HttpKey.ResultCode) != 1000);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> state() throws Exception {
		return (Map<String, Object>) StubServer.class.getField("data").get(ServerTestRunner.SERVER);
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(String key) throws Exception {
		return (List<Map<String, Object>>) state().get(key);
	}

	/** The record of that id in a list of the state, or null. */
	static Map<String, Object> record(String list, String id) throws Exception {
		for (Map<String, Object> m : list(list)) {
			if (id.equals(m.get("id"))) {
				return m;
			}
		}
		return null;
	}

	/** A new record of the server's own kind (a copy of from) to put in its state. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> copy(Map<String, Object> from) throws Exception {
		Map<String, Object> m = (Map<String, Object>) StubServer.class.getClassLoader()
				.loadClass("com.alibaba.fastjson.JSONObject").getConstructor().newInstance();
		m.putAll(from);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> account(String phone) throws Exception {
		return (Map<String, Object>) ((Map<String, Object>) state().get("accounts")).get(phone);
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> shop() throws Exception {
		return (Map<String, Object>) ((Map<String, Object>) state().get("stores")).get("1001");
	}

	@SuppressWarnings("unchecked")
	static List<Object> shelf() throws Exception {
		return (List<Object>) shop().get("shelf");
	}

	/** Signs in the account without a shop, as the app keeps a sign-in. */
	static void signInWithoutShop() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(Contents.HttpKey.Username, "13900000000");
		params.put(Contents.HttpKey.Password, "123456");
		JSONObject data = new JSONObject(HttpUtil.getHttp(Contents.Url.VerifyAccount, params)).getJSONObject("Data");
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
		prefs.putStringValue(Contents.Shared.username, "13900000000");
		prefs.putStringValue(Contents.Shared.token, data.getString("token"));
		Contents.TOKEN = data.getString("token");
	}

	/** No network: getHttpObject throws, the calls post their failure code. */
	static void offline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}
}
