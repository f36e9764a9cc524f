/*
 * Checks that PublicModeUtils fetches the sign table from the test server, writes each sign's URL
 * into the static fields of Contents.Url and HttpRequestUrl, and then fires its completion
 * listener. Those fields are static and outlive a test. Every non-final static field of both
 * classes is snapshotted before each test and written back after it, so one test's rewritten
 * addresses cannot reach the next. The second test makes the table request fail and expects the
 * server's message as a toast, fields left as they were, and no callback.
 */
package com.chinamobile.shandong.task;

import android.content.Context;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.common.PublicModeUtils;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** PublicModeUtils: the server's sign → URL table written into Contents.Url and HttpRequestUrl. */
@RunWith(ServerTestRunner.class)
public class PublicModeUtilsTest {
	private final Context C = RuntimeEnvironment.getApplication();
	/**
	 * Each field with the value keepTheAddresses found in it; putThemBack writes these back.
	 * Keying by Field keeps one value per static.
	 */
	private final Map<Field, Object> saved = new HashMap<Field, Object>();
	/**
	 * Set to true only by the completion listener that init installs; tests poll it with await.
	 */
	private final boolean[] done = new boolean[1];

	@Before
	public void keepTheAddresses() throws Exception {
		for (Class<?> c : new Class<?>[] { Contents.Url.class, HttpRequestUrl.class }) {
			for (Field f : c.getDeclaredFields()) {
				// Only static, non-final fields can be written back with Field.set; final
				// constants would throw there, so they are skipped.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					saved.put(f, f.get(null));
				}
			}
		}
	}

	@After
	public void putThemBack() throws Exception {
		for (Map.Entry<Field, Object> e : saved.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	private void init() {
		PublicModeUtils utils = new PublicModeUtils(C);
		// The listener must be in place before initPublicHttpMode starts, because the reply
		// arrives asynchronously.
		utils.setOnCompleListener(() -> done[0] = true);
		utils.initPublicHttpMode();
	}

	@Test
	public void takesTheServersAddressesAndCallsBack() throws Exception {
		init();
		// Blocks until the listener has run, so every field below has already been rewritten.
		await(() -> done[0]);
		String api = Contents.URL_HTTP;
		assertEquals(api + "VerifyAccount", Contents.Url.VerifyAccount);
		assertEquals(api + "VerifyAccount", HttpRequestUrl.VerifyAccount);
		assertEquals(api + "MyStore.DeleteProduct", Contents.Url.DeleteProduct);
		// the signs served under another name, as a page or as an upload handler
		assertEquals(api + "MyStore.GetStoreProductList", Contents.Url.GetStoreProductList);
		assertEquals(api + "MyStore.ClearShopCart", Contents.Url.ClearShopCart);
		assertEquals(Contents.SERVER + "activity/index?", Contents.Url.CoustomActivityIndex);
		assertEquals(Contents.PIC_URL_HTTP + "MyStore.VPFileUpload", Contents.Url.upload);
		// the app signs in at the address it was given
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(Contents.HttpKey.Username, "13800000000");
		params.put(Contents.HttpKey.Password, "123456");
		// The rewritten VerifyAccount URL must work end to end: signing in there with the test
		// account is expected to return ResultCode 1000.
		assertEquals(1000, new JSONObject(HttpUtil.getHttp(Contents.Url.VerifyAccount, params)).getInt("ResultCode"));
	}

	@Test
	public void aRefusedReplyShowsItsMessageAndKeepsTheAddresses() throws Exception {
		// a signed endpoint refuses the table's unsigned request
		HttpRequestUrl.Pubic_mode = HttpRequestUrl.VerifyAccount;
		init();
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签名错误", ShadowToast.getTextOfLatestToast());
		// The field still holds its value from before the test, the bare sign, so a refused reply
		// writes nothing.
		assertEquals("VerifyAccount", Contents.Url.VerifyAccount);
		// On refusal the completion listener never runs.
		assertFalse(done[0]);
	}
}
