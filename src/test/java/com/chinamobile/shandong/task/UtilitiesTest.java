/*
 * Exercises the small utilities one at a time: the download chain (executor, controller, notifier,
 * preferences and install intent), the network receiver that stops the download executor when wifi
 * drops, the URL-keyed cipher, the image byte cache, the license tip dialog, LineEditText's back
 * key and the time helpers. Expected server bytes are fetched separately from Contents.SERVER, so
 * the app's results are compared with what the same test server actually serves. Results are read
 * back mostly through Robolectric shadows: notifications, started activities, dialogs and the main
 * looper.
 */
package com.chinamobile.shandong.task;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.download.DownloadController;
import com.chinamobile.shandong.download.DownloadExcutor;
import com.chinamobile.shandong.download.DownloadNotifier;
import com.chinamobile.shandong.download.DownloadSharedPreferences;
import com.chinamobile.shandong.pay.alipay.Base64;
import com.chinamobile.shandong.util.Apk;
import com.chinamobile.shandong.util.Cache;
import com.chinamobile.shandong.util.CacheFactory;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.DrawableCache;
import com.chinamobile.shandong.util.ImageCache;
import com.chinamobile.shandong.util.LicenseTipDialog;
import com.chinamobile.shandong.util.LineEditText;
import com.chinamobile.shandong.util.NetworkReceiver;
import com.chinamobile.shandong.util.TimeUtil;
import com.chinamobile.shandong.util.VPcipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.security.Key;
import java.util.concurrent.RejectedExecutionException;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The small utilities, each on input the test makes or against the stub server. */
@RunWith(ServerTestRunner.class)
public class UtilitiesTest {
	private final Context C = RuntimeEnvironment.getApplication();
	/**
	 * A file on the test server. The download test uses it as the package to fetch, and the cache
	 * test uses it as an image URL.
	 */
	private static final String FILE = Contents.SERVER + "download/pricelist.csv";

	/**
	 * Reads the whole response through the plain JDK URL stream, one byte at a time, to get
	 * reference bytes that do not depend on the app's own HTTP code.
	 */
	private static byte[] fetch(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			for (int b; (b = in.read()) != -1;) {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	/**
	 * Builds an Apk from the JSON it parses: a Data object carrying name, version, file name,
	 * download path and size. Version and size are passed in as strings.
	 */
	private Apk apk(String version, String url, long size) {
		return new Apk("{\"Data\":{\"appName\":\"价目表\",\"version\":\"" + version + "\",\"fileName\":\"pricelist.csv\","
				+ "\"description\":\"\",\"downloadPath\":\"" + url + "\",\"fileSize\":\"" + size + "\"}}");
	}

	/**
	 * Text of the notification posted with this package's name as tag and id 0, or null when none
	 * is showing.
	 */
	private CharSequence notified() {
		Notification n = shadowOf((NotificationManager) C.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(C.getPackageName(), 0);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	@Test
	public void downloadsAFileWithItsProgressOrFails() throws Exception {
		// The reference bytes are fetched first, so the checks below compare the written file with
		// what the server really serves.
		byte[] expected = fetch(FILE);
		DownloadSharedPreferences prefs = DownloadSharedPreferences.getInstance(C);
		// Notifications must be switched on, or notified() would have nothing to read.
		prefs.putBooleanValue(Contents.download.SHOWNOTIFY, true);
		prefs.putStringValue(Contents.download.DOWNLOADINGVERSION, "");
		// the sdcard stays where the app first found it, as on a device (Robolectric moves it for each test)
		ShadowEnvironment.setExternalStorageDirectory(new File(Contents.HOME_DIR).getParentFile().toPath());
		// The declared size is the real byte count, so the finished offset can be checked against
		// it.
		Apk apk = apk("7", FILE, expected.length);
		assertEquals("价目表", apk.name);
		DownloadController.getController().registController(new DownloadNotifier(apk, C), apk.url);
		// execute reports whether the download was accepted; the work itself runs asynchronously.
		assertTrue(DownloadExcutor.getInstance().execute(apk, C));
		// the install screen is the download's last step
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The downloaded version is recorded only after success. The failing download below must
		// leave it at 7.
		assertEquals("7", prefs.getStringValue(Contents.download.DOWNLOADEDVERSION));
		assertArrayEquals(expected, Files.readAllBytes(new File(Contents.apkpath).toPath()));
		assertEquals(Contents.apkpath, prefs.getStringValue(Contents.download.INSTALLURL));
		// After a complete download the offset equals the byte count. The resume range then starts
		// past the end: for n bytes it reads "bytes=n-".
		assertEquals(expected.length, apk.offset);
		assertEquals("bytes=" + expected.length + "-", apk.getDownloadRange());
		assertEquals(C.getString(R.string.DownloadNotifier_download_finish), notified());
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Android 7 and later: the package goes out through the FileProvider, readable by the installer
		Intent fromNotice = shadowOf(shadowOf((NotificationManager) C.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(C.getPackageName(), 0).contentIntent).getSavedIntent();
		// Both the direct install intent and the one behind the notification's tap must carry the
		// same grant.
		for (Intent i : new Intent[] { install, fromNotice }) {
			assertEquals("content", i.getData().getScheme());
			assertTrue((i.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
			// Reading the URI back through the content resolver shows that the provider maps it to
			// the downloaded file.
			assertArrayEquals(expected, C.getContentResolver().openInputStream(i.getData()).readAllBytes());
		}

		// A path the server does not serve. The size of 100 is never reached because no bytes
		// arrive.
		Apk missing = apk("8", Contents.SERVER + "download/none.apk", 100);
		DownloadController.getController().registController(new DownloadNotifier(missing, C), missing.url);
		DownloadExcutor.getInstance().execute(missing, C);
		// String.valueOf turns a missing notification into "null", so polling continues instead of
		// throwing.
		await(() -> C.getString(R.string.DownloadNotifier_download_fail).equals(String.valueOf(notified())));
		assertEquals("7", prefs.getStringValue(Contents.download.DOWNLOADEDVERSION));
	}

	@Test
	public void losingWifiStopsTakingDownloads() throws Exception {
		// The receiver is registered at runtime, so test broadcasts reach it.
		C.registerReceiver(new NetworkReceiver(), new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
		ConnectivityManager cm = (ConnectivityManager) C.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		C.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		// Broadcasts are delivered on the main looper; idling runs the receiver before the
		// executor is tried.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// While wifi is connected the executor accepts work.
		DownloadExcutor.getInstance().submit(() -> { });
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		C.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		try {
			// After the disconnect broadcast the executor must refuse new work.
			DownloadExcutor.getInstance().submit(() -> { });
			fail("still taking downloads");
		} catch (RejectedExecutionException e) {
			// shut down; a new download starts it again
			DownloadExcutor.getInstance().execute(() -> { });
		}
	}

	@Test
	public void encryptsAndDecryptsWithTheServersAddressAsKey() throws Exception {
		// The key is the first 24 characters of the API base URL, encoded as UTF-8.
		Key key = VPcipher.toKey(Contents.URL_HTTP.substring(0, 24).getBytes("UTF-8"));
		String secret = VPcipher.encrypt("pa_sellerid", key);
		// The test fixes the cipher output at 16 bytes for an 11-byte plaintext, so the output is
		// padded beyond the input length.
		assertEquals(16, Base64.decode(secret).length);
		assertEquals("pa_sellerid", VPcipher.decrypt(secret, key));
		// A second key, taken from the last 24 characters of the same URL.
		Key other = VPcipher.toKey(Contents.URL_HTTP.substring(Contents.URL_HTTP.length() - 24).getBytes("UTF-8"));
		try {
			// A wrong key can either yield different text or fail the padding check; both outcomes
			// pass.
			assertFalse("pa_sellerid".equals(VPcipher.decrypt(secret, other)));
		} catch (javax.crypto.BadPaddingException e) {
			// the wrong key
		}
	}

	@Test
	public void cachesDownloadedImageBytes() throws Exception {
		// Index 0 is expected to give the DrawableCache singleton, and index 1 null.
		Cache cache = CacheFactory.getInstance(0);
		assertSame(DrawableCache.getInstance(), cache);
		assertNull(CacheFactory.getInstance(1));
		// getBitmap is looked up reflectively and made accessible before it is invoked.
		Method getBitmap = Cache.class.getDeclaredMethod("getBitmap", String.class);
		getBitmap.setAccessible(true);
		// The entry is removed first, so the next call is a miss and must download.
		ImageCache.getCache().remove(FILE);
		getBitmap.invoke(cache, FILE);
		// The cache keeps the raw downloaded bytes under their URL.
		assertArrayEquals(fetch(FILE), ImageCache.getCache().get(FILE));
		int hits = ImageCache.getCache().hitCount();
		getBitmap.invoke(cache, FILE);
		// The second call is served from the cache, so hitCount rises by exactly one.
		assertEquals(hits + 1, ImageCache.getCache().hitCount());
		assertTrue(ImageCache.toStatics().contains("hitCount=" + (hits + 1)));
		// A missing image returns null and leaves no entry. An empty URL also returns null.
		assertNull(getBitmap.invoke(cache, Contents.SERVER + "download/none.png"));
		assertNull(ImageCache.getCache().get(Contents.SERVER + "download/none.png"));
		assertNull(getBitmap.invoke(cache, ""));
	}

	@Test
	public void showsTheLicenseTipAndItsButtonCallsBack() {
		// setup() takes the activity through its lifecycle, so the dialog has a live window to
		// show in.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LicenseTipDialog d = new LicenseTipDialog(a);
		d.setOneContentViewText("请阅读并同意开店协议");
		d.setPositiveBtnStr("我知道了");
		final boolean[] clicked = new boolean[1];
		// The listener dismisses the dialog itself; the isShowing check below depends on that.
		d.setPositiveBtnListener(v -> {
			clicked[0] = true;
			d.dismiss();
		});
		d.show();
		assertSame(d, ShadowDialog.getLatestDialog());
		assertEquals("请阅读并同意开店协议", ((TextView) d.findViewById(R.id.tv_tip_dialog_content)).getText().toString());
		Button ok = d.findViewById(R.id.btn_tip_dialog_positive);
		assertEquals("我知道了", ok.getText().toString());
		ok.performClick();
		assertTrue(clicked[0]);
		assertFalse(d.isShowing());
	}

	@Test
	public void lineEditTextDrawsAndBackHidesItsPanel() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// The panel sits three levels above the text. The test expects the back key to hide that
		// outer panel, not the text's direct parent.
		LinearLayout panel = new LinearLayout(a), row = new LinearLayout(a), box = new LinearLayout(a);
		LineEditText text = new LineEditText(a, null);
		box.addView(text);
		row.addView(box);
		panel.addView(row);
		a.setContentView(panel);
		text.setText("评论");
		// Drawing onto a 200 by 50 bitmap runs the view's custom drawing without a screen.
		text.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
		// Any key other than back must leave the panel visible.
		text.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertEquals(View.VISIBLE, panel.getVisibility());
		text.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void convertsTimes() {
		// Parses the date text into a time value. Formatting that value must give back the same
		// text.
		long t = TimeUtil.getTime("2016-12-01 09:30:00");
		assertEquals("2016-12-01 09:30:00", TimeUtil.getDateTime(t));
		// 3665000 ms is 3665 s: 1 hour, 1 minute and 5 seconds, shown as 01:01:05.
		assertEquals("01:01:05", TimeUtil.getTime(3665000L));
		// Text that does not match the date pattern gives 0.
		assertEquals(0, TimeUtil.getTime("12/01"));
	}
}
