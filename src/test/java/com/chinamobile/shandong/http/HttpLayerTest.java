/*
 * Exercises the app's HTTP layer against the server that ServerTestRunner runs, signing in as
 * account 13800000000. signIn posts the credentials through HttpHelper.loadHttpData and blocks in
 * await until the response handler has stored the body, so tests read the reply as if the call
 * were synchronous. The HttpUtil tests first store a username and password with
 * SharedPreferencesHelper and spoil Contents.TOKEN, then expect the success code anyway, so the
 * call must sign in again with the stored account. The last test checks the message codes that
 * LoginAsyncTask posts to a main-looper Handler for a good and a bad password.
 */
package com.chinamobile.shandong.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.task.LoginAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(ServerTestRunner.class)
public class HttpLayerTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private String signIn(String password) throws Exception {
		// A one-slot array because the anonymous handler may only capture effectively final
		// locals; it stays null until onSuccess runs, which is the condition await polls.
		final String[] reply = new String[1];
		RequestParams params = new RequestParams();
		params.put(Contents.HttpKey.Username, "13800000000");
		params.put(Contents.HttpKey.Password, password);
		HttpHelper.loadHttpData(HttpRequestUrl.VerifyAccount, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int code, String body) {
				reply[0] = body;
			}
		});
		await(() -> reply[0] != null);
		return reply[0];
	}

	@Test
	public void signInThroughHttpHelper() throws Exception {
		String reply = signIn("123456");
		// With the third argument true, a failing reply's message is shown as a toast, which
		// wrongPasswordShowsTheServerMessage reads back through ShadowToast.
		assertTrue(HttpHelper.isSuccess(context, reply, true));
		JSONObject data = new JSONObject(reply).getJSONObject(Contents.HttpKey.Data);
		assertEquals("1001", data.getString(Contents.HttpKey.Id));
		assertFalse(data.getString(Contents.HttpKey.Token).isEmpty());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() throws Exception {
		String reply = signIn("wrong");
		assertFalse(HttpHelper.isSuccess(context, reply, true));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast().trim());
	}

	private void storeAccount() {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(context);
		prefs.putStringValue(Contents.Shared.username, "13800000000");
		prefs.putStringValue(Contents.Shared.password, "123456");
	}

	@Test
	public void getHttpSignsInAgainOnTheTimeoutCode() throws Exception {
		storeAccount();
		// A token the server won't accept; the assertion below only holds if getHttp signed in
		// again with the stored account and replaced the token.
		Contents.TOKEN = "stale";
		String reply = HttpUtil.getHttp(Contents.Url.InitApp, new HashMap<String, Object>());
		assertEquals(Contents.SUCCESS_CODE, new JSONObject(reply).getString(Contents.HttpKey.ResultCode));
		assertFalse("stale".equals(Contents.TOKEN));
	}

	@Test
	public void getHttpObjectSignsInAgainOnAnIllegalRequest() throws Exception {
		storeAccount();
		// An empty token; the reply must still carry the success code and InitApp's own data (the
		// IsClear key), not the sign-in reply.
		Contents.TOKEN = "";
		String reply = HttpUtil.getHttpObject(Contents.Url.InitApp, new HashMap<String, Object>(), context);
		JSONObject o = new JSONObject(reply);
		assertEquals(Contents.SUCCESS_CODE, o.getString(Contents.HttpKey.ResultCode));
		assertTrue(o.getJSONObject(Contents.HttpKey.Data).has("IsClear"));
	}

	@Test
	public void loginAsyncTaskPosts68Or69() throws Exception {
		final List<Integer> codes = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		};
		// The second task starts only after the first has posted its message, so codes keeps a
		// fixed order: index 0 is the good password's code, index 1 the bad one's.
		new LoginAsyncTask(context, handler).execute("13800000000", "123456");
		await(() -> codes.size() == 1);
		new LoginAsyncTask(context, handler).execute("13800000000", "bad");
		await(() -> codes.size() == 2);
		assertEquals(68, (int) codes.get(0));
		assertEquals(69, (int) codes.get(1));
	}
}
