/*
 * Walks the app from its launcher screen through the data-use notice, the guide pages and sign-in,
 * to every tab of the main screen. Robolectric does not start activities by itself, so each next
 * screen is built from the intent its predecessor recorded. Replies are awaited by running the
 * main looper. The PrintWriter opened in start is shared by show, save and printText, so these
 * work only between its opening and its closing.
 */
package com.chinamobile.shandong;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host for the README's start command (not a test: surefire runs it only when named).
 * Starts the manifest's launcher with the real application class, then acts as the user on
 * each screen it reaches; every screen is saved as a PNG in target/screens and its visible
 * text printed to target/screens/screens.txt.
 */
@RunWith(ServerTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
	private final File dir = new File("target/screens");
	private PrintWriter text;
	/**
	 * A running count of saved screens; it numbers both the PNG names and the headings in the text
	 * file, so each picture matches its heading.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		text = new PrintWriter(new File(dir, "screens.txt"), "UTF-8");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(activity, "launch: data-use notice");
		Dialog notice = ShadowDialog.getLatestDialog();
		click(notice.getWindow().getDecorView(), "cb_tip_dialog");
		click(notice.getWindow().getDecorView(), "btn_tip_dialog_positive");
		show(activity, "guide pages");
		android.support.v4.view.ViewPager pager = activity.findViewById(id("guidePages"));
		// Jumps to the last guide page and idles so that page is built, then clicks every page
		// child that has a click listener; the next screen is taken from whatever those clicks
		// started.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		activity = next(activity);
		show(activity, "sign in");
		((TextView) activity.findViewById(id("edit_login_username"))).setText("13800000000");
		((TextView) activity.findViewById(id("edit_login_pwd"))).setText("123456");
		final Activity login = activity;
		click(activity.getWindow().getDecorView(), "btn_login");
		// The sign-in reply arrives from another thread, so the looper keeps running until the
		// login screen has recorded the screen that follows it.
		ServerTestRunner.await(() -> shadowOf(login).peekNextStartedActivity() != null);
		activity = next(activity);
		android.widget.TabHost tabs = activity.findViewById(android.R.id.tabhost);
		// Every tab is visited in turn, and each gets time for its own requests before its picture
		// is taken.
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
			tabs.setCurrentTab(i);
			waitForNetwork();
			show(activity, "main screen, tab " + i);
		}
		text.close();
	}

	private Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the recorded intent, so each call moves exactly one step
		// along the chain of screens.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		waitForNetwork();
		return a;
	}

	/** Lets replies from the server reach the screen. */
	private void waitForNetwork() throws Exception {
		// A fixed wait of 1.5 seconds rather than a condition: the looper keeps running for that
		// time, so any replies that arrive meanwhile reach the screen.
		long end = System.currentTimeMillis() + 1500;
		ServerTestRunner.await(() -> System.currentTimeMillis() > end);
	}

	private int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id",
				RuntimeEnvironment.getApplication().getPackageName());
	}

	private void click(View root, String idName) {
		root.findViewById(id(idName)).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private void show(Activity activity, String title) throws Exception {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shot++;
		text.println("== " + shot + ". " + title + " (" + activity.getClass().getSimpleName() + ")");
		save(activity.getWindow().getDecorView(), shot + "-" + activity.getClass().getSimpleName());
		// Only the newest dialog is checked, and only while it is still showing; its text is
		// printed under the dialog marker.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			text.println("-- dialog:");
			save(dialog.getWindow().getDecorView(), shot + "-dialog");
		}
		text.flush();
	}

	private void save(View root, String name) throws Exception {
		// A view that was never laid out has zero size; Math.max(1, …) keeps createBitmap from
		// rejecting it.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		printText(root);
	}

	private void printText(View v) {
		// Hidden views are skipped together with all their children, so text under a GONE or
		// INVISIBLE parent is never printed.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.println(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printText(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
