/*
 * Drives the launch screen under Robolectric against the stub server that ServerTestRunner runs.
 * It covers the first-run data notice and what accepting or declining it does, the hand-off to
 * sign-in or to the main screen, and the four tabs the main screen then shows. Every test starts
 * from cleared preferences. launchAfterGuide stores NETREMIND and oneint as true so that a launch
 * goes straight on and starts its next screen.
 */
package com.chinamobile.shandong.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.ServerTestRunner;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(ServerTestRunner.class)
public class LaunchJobTest {
	private final SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());

	@Before
	public void freshInstall() {
		// The app keeps one preferences object for the process: other tests' sign-ins stay in it.
		prefs.clearPreference();
	}

	@Test
	public void firstRunShowsTheNoticeThenTheGuideAndDecliningCloses() {
		// setup() runs create, start and resume, so the notice dialog is already showing when
		// getLatestDialog reads it.
		FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, notice.findViewById(R.id.cb_tip_dialog).getVisibility());
		// The checkbox is ticked before the accept, and the assert after the accept expects
		// NETREMIND to be stored as true.
		notice.findViewById(R.id.cb_tip_dialog).performClick();
		notice.findViewById(R.id.btn_tip_dialog_positive).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.guidePages).getVisibility());
		assertTrue(prefs.getBooleanValue(Contents.Shared.NETREMIND));

		FirstPageActivity again = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// With NETREMIND now set, a second launch must not show a new notice: the latest dialog is
		// either still the first one or is not showing.
		assertTrue(ShadowDialog.getLatestDialog() == notice || !ShadowDialog.getLatestDialog().isShowing());
		// Setting NETREMIND back to false brings the notice back for the third launch, whose
		// negative button must finish the activity.
		prefs.putBooleanValue(Contents.Shared.NETREMIND, false);
		FirstPageActivity declined = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_negative).performClick();
		assertTrue(declined.isFinishing());
	}

	/**
	 * Launches the first page with both flags set, waits until it has recorded a started activity,
	 * and returns that intent, taking it off the shadow's queue.
	 */
	private Intent launchAfterGuide() throws Exception {
		prefs.putBooleanValue(Contents.Shared.NETREMIND, true);
		prefs.putBooleanValue(Contents.Shared.oneint, true);
		final FirstPageActivity first = Robolectric.buildActivity(FirstPageActivity.class).setup().get();
		// peek leaves the intent queued so the getNextStartedActivity below can still take it.
		await(() -> shadowOf(first).peekNextStartedActivity() != null);
		return shadowOf(first).getNextStartedActivity();
	}

	@Test
	public void withoutAnAccountTheLoginScreenOpens() throws Exception {
		// The @Before cleared every stored credential, so the launch goes to LoginActivity.
		assertEquals(LoginActivity.class.getName(), launchAfterGuide().getComponent().getClassName());
	}

	@Test
	public void aStoredAccountSignsInToTheFourTabsWithTheirContent() throws Exception {
		// These credentials match an account in the stub server's data, so this launch leads to
		// ActMain instead.
		prefs.putStringValue(Contents.Shared.username, "13800000000");
		prefs.putStringValue(Contents.Shared.password, "123456");
		Intent main = launchAfterGuide();
		assertEquals(ActMain.class.getName(), main.getComponent().getClassName());
		// The intent the first page started is replayed into ActMain so its extras reach the main
		// screen.
		ActMain act = Robolectric.buildActivity(ActMain.class, main).setup().get();
		TabHost tabs = act.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());

		final ListView home = ((PullToRefreshListView) act.findViewById(R.id.pull_ref_recommend_list)).getRefreshableView();
		// The home list is treated as loaded once its adapter holds more than two rows.
		await(() -> home.getAdapter() != null && home.getAdapter().getCount() > 2);

		tabs.setCurrentTab(1);
		// Idling the main looper lets the tab switch create the new tab's fragment before its
		// views are looked up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final ListView shelf = ((PullToRefreshListView) act.findViewById(R.id.pull_ref_myshop_list)).getRefreshableView();
		await(() -> shelf.getAdapter() != null && shelf.getAdapter().getCount() > 1);
		assertEquals("小王的微店", ((TextView) act.findViewById(R.id.tv_myshop_name)).getText().toString());

		tabs.setCurrentTab(2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		WebView page = act.findViewById(R.id.wv_myactive);
		// The activities tab must load a page whose address is the activity index followed by the
		// sample store id 1001.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Contents.Url.CoustomActivityIndex + "storeId=1001"));

		tabs.setCurrentTab(3);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, act.findViewById(R.id.ll_my_setting).getVisibility());
	}
}
