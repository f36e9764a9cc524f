package com.chinamobile.shandong;

import android.os.Looper;

import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONObject;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric with the stub server: started once per JVM on a free port before any app class
 * loads (unless SHANDONG_SERVER names a running one), and pointed at through the shandong.server setting. The server's classes are shared
 * with the tests (not loaded again inside Robolectric's sandbox), so tests can read its state.
 */
public class ServerTestRunner extends RobolectricTestRunner {
	public static final StubServer SERVER;

	static {
		// The start command runs the server as a process and names it in SHANDONG_SERVER.
		String external = System.getenv("SHANDONG_SERVER");
		try {
			SERVER = external == null ? StubServer.shared() : null;
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("shandong.server", external == null ? SERVER.base() : external);
	}

	public ServerTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver").build();
	}

	/**
	 * Signs the sample shop owner in as the app does and keeps what it keeps (token, shop), in an
	 * app with no loading dialog left up by an earlier test's screen (the app keeps it in a static).
	 */
	public static void signIn() throws Exception {
		com.chinamobile.shandong.util.LoadingDialog.setShowing(false);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(Contents.HttpKey.Username, "13800000000");
		params.put(Contents.HttpKey.Password, "123456");
		JSONObject data = new JSONObject(HttpUtil.getHttp(
				Contents.Url.VerifyAccount, params)).getJSONObject("Data");
		SharedPreferencesHelper prefs = SharedPreferencesHelper
				.getInstance(RuntimeEnvironment.getApplication());
		prefs.putStringValue(Contents.Shared.username, "13800000000");
		prefs.putStringValue(Contents.Shared.password, "123456");
		prefs.putStringValue(Contents.Shared.myshop, data.toString());
		prefs.putStringValue(Contents.Shared.SALES_JSON, data.toString());
		prefs.putStringValue(Contents.Shared.StoreId, data.getString("Id"));
		prefs.putStringValue(Contents.Shared.StoreMasterId, data.getString("storeMasterId"));
		prefs.putStringValue(Contents.Shared.token, data.getString("token"));
		Contents.TOKEN = data.getString("token");
	}

	/** Runs the main looper until done holds: HTTP replies arrive from other threads. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}
}
