/*
 * Exercises the account screens against the stub server. Each test builds activities straight from
 * intents, types into fields and clicks. It then runs the main looper through await until a toast,
 * a visible panel or a started activity shows the server's answer. Many tests also read the
 * server's live state by reflection to check what it stored: accounts, SMS codes, shops, shelves
 * and shares. Preferences, the static token and the download flags are reset around every test.
 * Server state lasts across tests, so tests that change an account mostly use a number of their
 * own, and tests that change the update offer restore it in finally.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.download.DownloadSharedPreferences;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import com.chinamobile.shandong.ServerTestRunner;

import static com.chinamobile.shandong.ServerTestRunner.SERVER;
import static com.chinamobile.shandong.ServerTestRunner.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in, registration, passwords, settings, profile, news, web page and the older main screens. */
@RunWith(ServerTestRunner.class)
public class AccountJobsTest {
	/**
	 * The Robolectric application, used by the helpers. It is taken per instance, and JUnit
	 * creates a new instance for each test.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs both before and after each test, so a test starts without a sign-in even if the one
	 * before it failed, and leaves none behind.
	 */
	@Before
	@After
	public void freshApp() {
		prefs().clearPreference();
		// The token lives in a static field that outlasts the test, so it is cleared by hand.
		Contents.TOKEN = "";
		DownloadSharedPreferences download = DownloadSharedPreferences.getInstance(app);
		download.putBooleanValue(Contents.download.BACKDOWN, false);
		download.putBooleanValue(Contents.download.SHOWNOTIFY, false);
		download.putBooleanValue(Contents.download.USERCHECK, false);
	}

	// ---- 1. Log in

	@Test
	public void logInEnablesAtElevenDigitsAndFourCharactersAndOpensTheMainScreen() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		View login = a.findViewById(R.id.btn_login);
		// Ten digits with a valid password keeps the button off. Eleven digits with three
		// characters keeps it off too, so each limit is checked on its own.
		type(a, R.id.edit_login_username, "1380000000");
		type(a, R.id.edit_login_pwd, "123456");
		assertFalse(login.isEnabled());
		type(a, R.id.edit_login_username, "13800000000");
		type(a, R.id.edit_login_pwd, "123");
		assertFalse(login.isEnabled());
		type(a, R.id.edit_login_pwd, "123456");
		assertTrue(login.isEnabled());
		login.performClick();
		assertEquals(ActMain.class.getName(), awaitNext(a).getComponent().getClassName());
		// 1001 is the store id the server returns for the sample account, and the stored token
		// must equal the static one.
		assertEquals("1001", prefs().getStringValue(Contents.Shared.StoreId));
		assertEquals(Contents.TOKEN, prefs().getStringValue(Contents.Shared.token));
	}

	@Test
	public void logInRefusedShowsTheServerMessageAndAnEmptyFieldAsksForInput() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		type(a, R.id.edit_login_username, "13800000000");
		type(a, R.id.edit_login_pwd, "wrong-password");
		a.findViewById(R.id.btn_login).performClick();
		// The refusal comes back on another thread, so the toast is awaited; its text is the
		// server's message unchanged.
		await(() -> "用户名或密码错误".equals(toast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// performClick calls the listener even on a disabled view, and that is how the empty-field
		// prompt is reached here.
		type(a, R.id.edit_login_pwd, "");
		assertFalse(a.findViewById(R.id.btn_login).isEnabled());
		a.findViewById(R.id.btn_login).performClick();
		assertEquals(a.getString(R.string.LoginActivity_login_input), toast());
	}

	@Test
	public void aStorelessAccountGoesToCreateTheShopAndMaySkipToTheBankCard() throws Exception {
		LoginActivity a = start(LoginActivity.class, null);
		// This account signs in but has no shop, so login starts the registration screen with TAG
		// 1.
		type(a, R.id.edit_login_username, "13900000000");
		type(a, R.id.edit_login_pwd, "123456");
		a.findViewById(R.id.btn_login).performClick();
		Intent next = awaitNext(a);
		assertEquals(1, next.getIntExtra(Contents.IntentKey.TAG, 0));
		RegActivity reg = start(RegActivity.class, next);
		// With TAG 1 the registration screen opens directly on the shop step, with the phone step
		// hidden.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.ll_reg_addshop).getVisibility());
		assertEquals(View.GONE, reg.findViewById(R.id.ll_reg_phone).getVisibility());
		click(reg, R.id.btn_reg_shop_skip);
		Intent bank = shadowOf(reg).getNextStartedActivity();
		assertEquals(AddBankNumActivity.class.getName(), bank.getComponent().getClassName());
		assertTrue(bank.getBooleanExtra(Contents.IntentKey.ADDBANK, false));
		// By the time of the skip, the typed name and password are already stored.
		assertEquals("13900000000", prefs().getStringValue(Contents.Shared.username));
		assertEquals("123456", prefs().getStringValue(Contents.Shared.password));
		// skipping the bank card too: the main screen and its four tabs, with no shop
		AddBankNumActivity b = start(AddBankNumActivity.class, bank);
		click(b, R.id.tv_skip);
		ActMain main = start(ActMain.class, shadowOf(b).getNextStartedActivity());
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// Each of the four tabs is selected and idled, so an exception while building any tab
		// without a shop would fail the test; ending on index 3 confirms that all four were
		// reached.
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(3, tabs.getCurrentTab());
	}

	// ---- 2. Register

	@Test
	public void registerWithAnSmsCodeAPasswordAndANewShop() throws Exception {
		String phone = "13611112222";
		// The login extra set to the reg value opens the registration screen at its first step,
		// the phone.
		RegActivity a = start(RegActivity.class, new Intent().putExtra(Contents.IntentKey.login, Contents.IntentValue.reg));
		// Both terms links open a dialog. Each dialog is closed before going on, so
		// getLatestDialog finds the next one.
		click(a, R.id.tv_goods_info_web);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		click(a, R.id.tv_reg_info_web);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		type(a, R.id.edit_phone, phone);
		click(a, R.id.cb_reg_phone);
		click(a, R.id.btn_get_verifycode);
		// The code step shows the phone number once the send succeeds, which signals that the
		// server has replied.
		await(() -> phone.equals(text(a, R.id.tv_sms_phone)));
		// The get-code button stays unclickable while the resend countdown runs.
		assertFalse(a.findViewById(R.id.btn_get_verifycode).isClickable());
		// The code is read from the server's SMS record, the way a user would read it from the
		// message.
		type(a, R.id.et_reg_sms, smsCode(phone));
		click(a, R.id.btn_reg_next);
		await(() -> a.findViewById(R.id.ll_reg_set_pass).getVisibility() == View.VISIBLE);
		type(a, R.id.et_set_pwd, "abc12345");
		type(a, R.id.et_set_repeatpassword, "abc12345");
		click(a, R.id.btn_reg_pw_next);
		await(() -> a.findViewById(R.id.ll_reg_addshop).getVisibility() == View.VISIBLE);
		// The password reaches the server at the password step, before any shop exists.
		assertEquals("abc12345", account(phone).get("password"));
		type(a, R.id.et_store_name, "新开小店");
		type(a, R.id.et_wechat_id, "wx_new");
		click(a, R.id.btn_reg_shop_next);
		assertEquals(ActMain.class.getName(), awaitNext(a).getComponent().getClassName());
		// The new shop is stored under the account on the server, and the store id the app stored
		// must be the one the server assigned.
		Map<String, Object> store = state("accounts", phone, "store");
		assertEquals("新开小店", store.get("storeName"));
		assertEquals("wx_new", store.get("WECHAT_NUM"));
		assertEquals(store.get("Id"), prefs().getStringValue(Contents.Shared.StoreId));
	}

	@Test
	public void registerChecksThePhoneAndRefusesATakenPhoneAndAWrongCode() throws Exception {
		RegActivity a = start(RegActivity.class, new Intent().putExtra(Contents.IntentKey.login, Contents.IntentValue.reg));
		click(a, R.id.cb_reg_phone);
		// This number is refused by the screen itself, so the toast is checked at once without
		// waiting.
		type(a, R.id.edit_phone, "12800000000");
		click(a, R.id.btn_get_verifycode);
		assertEquals(a.getString(R.string.RegActivity_input_right_phone), toast());
		type(a, R.id.edit_phone, "13800000000");
		click(a, R.id.btn_get_verifycode);
		// 13800000000 is the sample account, so the server refuses to send it a code.
		await(() -> "该手机号已注册".equals(toast()));
		String phone = "13611113333";
		type(a, R.id.edit_phone, phone);
		click(a, R.id.btn_get_verifycode);
		await(() -> phone.equals(text(a, R.id.tv_sms_phone)));
		// otherCode gives a code that differs from the real one, so the check must fail.
		type(a, R.id.et_reg_sms, otherCode(smsCode(phone)));
		click(a, R.id.btn_reg_next);
		await(() -> "验证码错误".equals(toast()));
		assertEquals(View.GONE, a.findViewById(R.id.ll_reg_set_pass).getVisibility());
		assertNull(account(phone));
		// the right code still goes on; it also stops the resend countdown, whose timer thread would
		// otherwise post to this screen during the tests that follow
		type(a, R.id.et_reg_sms, smsCode(phone));
		click(a, R.id.btn_reg_next);
		await(() -> a.findViewById(R.id.ll_reg_set_pass).getVisibility() == View.VISIBLE);
	}

	// ---- 3. Forgotten password

	@Test
	public void forgottenPasswordIsResetWithAnSmsCodeAndTheNewOneSignsIn() throws Exception {
		String phone = "13600000002";
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.btn_forget_pw);
		// The forgotten-password flow reuses the registration screen, started from the intent the
		// login screen recorded.
		RegActivity a = start(RegActivity.class, shadowOf(login).getNextStartedActivity());
		type(a, R.id.edit_phone, phone);
		click(a, R.id.btn_get_verifycode);
		await(() -> phone.equals(text(a, R.id.tv_sms_phone)));
		type(a, R.id.et_reg_sms, smsCode(phone));
		click(a, R.id.btn_reg_next);
		await(() -> a.findViewById(R.id.ll_reg_set_pass).getVisibility() == View.VISIBLE);
		type(a, R.id.et_set_pwd, "newpass99");
		type(a, R.id.et_set_repeatpassword, "newpass99");
		click(a, R.id.btn_reg_pw_next);
		// After the reset the app returns to sign-in with the user name left empty.
		LoginActivity again = start(LoginActivity.class, awaitNext(a));
		assertEquals("", text(again, R.id.edit_login_username));
		type(again, R.id.edit_login_username, phone);
		type(again, R.id.edit_login_pwd, "newpass99");
		click(again, R.id.btn_login);
		assertEquals(ActMain.class.getName(), awaitNext(again).getComponent().getClassName());
	}

	// ---- 4. Change password

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOneSignsIn() throws Exception {
		String phone = "13600000001";
		signIn(phone, "123456");
		MySettingActivity settings = start(MySettingActivity.class, null);
		click(settings, R.id.ll_changepw);
		// When started from settings, the same screen shows an old-password field.
		RegActivity a = start(RegActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals(View.VISIBLE, a.findViewById(R.id.et_person_name_old).getVisibility());
		type(a, R.id.et_person_name_old, "654321");
		type(a, R.id.et_set_pwd, "changed88");
		type(a, R.id.et_set_repeatpassword, "changed88");
		click(a, R.id.btn_reg_pw_next);
		await(() -> "原密码错误".equals(toast()));
		assertFalse(a.isFinishing());
		type(a, R.id.et_person_name_old, "123456");
		click(a, R.id.btn_reg_pw_next);
		// The screen finishing itself is the sign that the server accepted the change.
		await(a::isFinishing);
		assertEquals("密码修改成功", toast());
		assertEquals("changed88", prefs().getStringValue(Contents.Shared.password));
		// The server answers 1000 to an accepted sign-in and 1004 to a refused one; both are
		// checked straight through the HTTP layer, with no screen involved.
		assertEquals("1000", signInCode(phone, "changed88"));
		assertEquals("1004", signInCode(phone, "123456"));
	}

	// ---- 5. Log out

	@Test
	public void logOutKeepsTheUserNameAndBackOnTheMainScreenAsksToExit() throws Exception {
		ServerTestRunner.signIn();
		ActMain main = start(ActMain.class, null);
		// Back on the main screen raises the exit dialog, and its negative button only closes the
		// dialog.
		main.onBackPressed();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.common_exit_tip), dialogText());
		exit.findViewById(R.id.btn_tip_dialog_negative).performClick();
		assertFalse(exit.isShowing());
		MySettingActivity settings = start(MySettingActivity.class, null);
		click(settings, R.id.tv_logout);
		// Confirming the logout dialog starts login and finishes settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals("", Contents.TOKEN);
		// Logout clears the token both in the static field and in preferences, yet the login
		// screen still fills in the user name.
		assertNull(prefs().getStringValue(Contents.Shared.token));
		LoginActivity login = start(LoginActivity.class, next);
		assertEquals("13800000000", text(login, R.id.edit_login_username));
		assertEquals("", text(login, R.id.edit_login_pwd));
	}

	// ---- 6. Settings

	@Test
	public void settingsOpenHelpFeedbackAndAboutWithTheLatestVersionAndClearTheImageCache() throws Exception {
		MySettingActivity s = start(MySettingActivity.class, null);
		click(s, R.id.ll_help);
		HelpActivity help = start(HelpActivity.class, shadowOf(s).getNextStartedActivity());
		assertEquals(help.getString(R.string.set_menu_help), text(help, R.id.tv_top_title));
		click(s, R.id.ll_feedback);
		FeedbackActivity feedback = start(FeedbackActivity.class, shadowOf(s).getNextStartedActivity());
		// The call row dials rather than calls: it sends ACTION_DIAL with the feedback number as a
		// tel: URI.
		click(feedback, R.id.feedback_call);
		Intent dial = shadowOf(feedback).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + s.getString(R.string.feedback_phone_num), dial.getDataString());
		// A file is placed in the image cache folder so that clearing the cache has something to
		// delete.
		File cached = new File(Contents.imagepath, "cached.jpg");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[] { 1, 2, 3 });
		click(s, R.id.tv_cleancache);
		assertFalse(cached.exists());
		assertEquals(s.getString(R.string.set_menu_clear_cache_success), toast());
		click(s, R.id.ll_update);
		AboutUsActivity about = start(AboutUsActivity.class, shadowOf(s).getNextStartedActivity());
		// The server offers the same version the app shows, so the check reports that the app is
		// up to date.
		assertEquals(s.getString(R.string.common_version) + "1.0", text(about, R.id.about_version));
		click(about, R.id.check_view);
		await(() -> (s.getString(R.string.Set_exit_latestversion) + "1.0").equals(dialogText()));
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloadsFromTheServerWithItsNotification() throws Exception {
		// The update offer is changed in the server's live state and put back in finally, so later
		// tests see the original offer.
		Map<String, Object> update = state("update");
		Object code = update.get("versionCode"), name = update.get("version");
		update.put("versionCode", 2);
		update.put("version", "1.1");
		try {
			DownloadSharedPreferences download = DownloadSharedPreferences.getInstance(app);
			// Both recorded versions are blanked, so nothing counts as downloaded or in progress.
			download.putStringValue(Contents.download.DOWNLOADEDVERSION, "");
			download.putStringValue(Contents.download.DOWNLOADINGVERSION, "");
			// the sdcard stays where the app first found it, as on a device (Robolectric moves it for each test)
			ShadowEnvironment.setExternalStorageDirectory(new File(Contents.HOME_DIR).getParentFile().toPath());
			AboutUsActivity about = start(AboutUsActivity.class, null);
			click(about, R.id.check_view);
			await(() -> dialogText().startsWith(about.getString(R.string.Set_exit_newversion)));
			assertTrue(dialogText().endsWith("修复已知问题"));
			// The positive button queues the download and confirms it with a toast.
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
			assertEquals(about.getString(R.string.Set_exit_adddownloadtask), toast());
			// DOWNLOADEDVERSION takes the offered versionCode, 2, once the file is complete; the
			// package the server serves is just text naming the version.
			await(() -> "2".equals(download.getStringValue(Contents.download.DOWNLOADEDVERSION)));
			assertEquals("小店助手 1.1 (2)", new String(Files.readAllBytes(new File(Contents.apkpath).toPath()), "UTF-8"));
			Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
			assertEquals(app.getString(R.string.DownloadNotifier_download_finish),
					String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
			// checked again: the package already downloaded goes to the installer, through the FileProvider
			while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			}
			// The empty loop above has drained the application's record of started activities, so
			// the install intent is the next one recorded. The earlier dialog is kept so the wait
			// can tell when the second check has put up a new one.
			Dialog offered = ShadowDialog.getLatestDialog();
			click(about, R.id.check_view);
			await(() -> ShadowDialog.getLatestDialog() != offered);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_tip_dialog_positive).performClick();
			Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The read-grant flag lets the installer open the content URI.
			assertEquals("content", install.getData().getScheme());
			assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		} finally {
			update.put("versionCode", code);
			update.put("version", name);
		}
	}

	// ---- 7. Profile

	@Test
	public void profileLoadsIsEditedAndSavedAndLoadsAgain() throws Exception {
		signIn("13600000003", "123456");
		MySettingActivity s = start(MySettingActivity.class, null);
		click(s, R.id.ll_myinfo);
		MyProfileActivity p = start(MyProfileActivity.class, shadowOf(s).getNextStartedActivity());
		// The phone number appearing is the sign that the profile reply has been applied.
		await(() -> "13600000003".equals(text(p, R.id.my_profile_phone_num)));
		assertEquals("赵店主", text(p, R.id.my_profile_nickname));
		assertEquals("1980/1/1", text(p, R.id.my_profile_birthday));
		type(p, R.id.my_profile_nickname, "赵老板");
		type(p, R.id.my_profile_id, "37010219850520123X");
		type(p, R.id.my_profile_income_range, "8000-10000");
		click(p, R.id.my_profile_birthday);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so month 4 is May, shown as 1985/5/20.
		picker.updateDate(1985, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1985/5/20", text(p, R.id.my_profile_birthday));
		click(p, R.id.my_profile_gender_female);
		click(p, R.id.my_profile_save);
		await(p::isFinishing);
		assertEquals("个人资料已保存", toast());
		// A new screen instance shows that the saved values came back from the server, not from
		// the earlier screen's memory.
		MyProfileActivity again = start(MyProfileActivity.class, null);
		await(() -> "赵老板".equals(text(again, R.id.my_profile_nickname)));
		assertEquals("37010219850520123X", text(again, R.id.my_profile_id));
		assertEquals("1985/5/20", text(again, R.id.my_profile_birthday));
		assertEquals("8000-10000", text(again, R.id.my_profile_income_range));
		assertTrue(((RadioButton) again.findViewById(R.id.my_profile_gender_female)).isChecked());
	}

	// ---- 8. Bound phone and email

	@Test
	public void theBoundEmailAndPhoneChangeAndReachTheProfileAndTheNewPhoneSignsIn() throws Exception {
		signIn("13600000004", "123456");
		MyProfileActivity p = start(MyProfileActivity.class, null);
		await(() -> "13600000004".equals(text(p, R.id.my_profile_phone_num)));
		click(p, R.id.my_profile_modify_email);
		// The profile opens this screen for a result, so the intent is taken from the for-result
		// record.
		Intent forEmail = shadowOf(p).getNextStartedActivityForResult().intent;
		ModifyPhoneEmailActivity e = start(ModifyPhoneEmailActivity.class, forEmail);
		type(e, R.id.modify_email, "sun@example.com");
		// The two emails differ only at the end, .com against .cn, so the confirmation check
		// fails.
		type(e, R.id.modify_email_confirm, "sun@example.cn");
		focus(e, R.id.modify_email);
		click(e, R.id.modify_phone_email_save);
		assertEquals(e.getString(R.string.modify_phone_email_input_email_wrong), toast());
		type(e, R.id.modify_email_confirm, "sun@example.com");
		click(e, R.id.modify_phone_email_save);
		await(e::isFinishing);
		// The result is handed back to the profile screen by hand, because Robolectric does not
		// deliver it.
		shadowOf(p).receiveResult(forEmail, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		// The profile shows the returned email, and the server already holds it.
		assertEquals("sun@example.com", text(p, R.id.my_profile_email));
		assertEquals("sun@example.com", account("13600000004").get("email"));

		String phone = "13600000014";
		click(p, R.id.my_profile_modify_phone);
		Intent forPhone = shadowOf(p).getNextStartedActivityForResult().intent;
		ModifyPhoneEmailActivity m = start(ModifyPhoneEmailActivity.class, forPhone);
		View getCode = m.findViewById(R.id.modify_phone_sms_time_warning);
		type(m, R.id.modify_phone_num, phone);
		click(m, R.id.modify_phone_sms_time_warning);
		// The get-code view stops being clickable once the send succeeds, so that change is what
		// the test waits for.
		await(() -> !getCode.isClickable());
		type(m, R.id.modify_phone_verify_code, otherCode(smsCode(phone)));
		focus(m, R.id.modify_phone_verify_code);
		click(m, R.id.modify_phone_email_save);
		await(() -> "验证码错误".equals(toast()));
		// A rejected code makes it clickable again, so a second code can be requested.
		assertTrue(getCode.isClickable());
		click(m, R.id.modify_phone_sms_time_warning);
		await(() -> !getCode.isClickable());
		type(m, R.id.modify_phone_verify_code, smsCode(phone));
		click(m, R.id.modify_phone_email_save);
		await(m::isFinishing);
		// The new phone comes back in MODIFY_RESULT and replaces the stored user name.
		assertEquals(phone, shadowOf(m).getResultIntent().getStringExtra(Contents.IntentKey.MODIFY_RESULT));
		assertEquals(phone, prefs().getStringValue(Contents.Shared.username));
		shadowOf(p).receiveResult(forPhone, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
		// Changing the phone finishes the profile screen with result code 1.
		assertTrue(p.isFinishing());
		assertEquals(1, shadowOf(p).getResultCode());
		// On the server the account moves to the new number: the old key is gone, and the new
		// number signs in with the old password.
		assertNull(account("13600000004"));
		assertEquals("1000", signInCode(phone, "123456"));
	}

	// ---- 9. The older screens

	@Test
	public void theOlderSettingsAndSideMenuScreensOpenTheSameJobs() throws Exception {
		signIn("13600000005", "123456");
		SetActivity set = start(SetActivity.class, null);
		// rows and screens are parallel arrays: clicking each row must start the screen at the
		// same index.
		int[] rows = { R.id.set_menu_myprofile, R.id.set_menu_help, R.id.set_menu_aboutus, R.id.set_menu_feedback,
				R.id.set_menu_pwdmodify };
		Class<?>[] screens = { MyProfileActivity.class, HelpActivity.class, AboutUsActivity.class,
				FeedbackActivity.class, RegActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(set, rows[i]);
			assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}
		click(set, R.id.set_menu_clear_cache);
		assertEquals(set.getString(R.string.set_menu_clear_cache_success), toast());
		click(set, R.id.btn_logout);
		assertEquals(set.getString(R.string.exit_me_xiaowei) + " " + set.getString(R.string.exit_we_noplay), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		click(set, R.id.ll_back);
		assertTrue(set.isFinishing());

		MenuLeftActivity menu = start(MenuLeftActivity.class, null);
		// The shop name comes from the sign-in data stored by signIn for this account.
		assertEquals("周记通讯", text(menu, R.id.tv_shop));
		click(menu, R.id.img_titleshop);
		assertEquals(EditShopActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		click(menu, R.id.ll_changepw);
		Intent change = shadowOf(menu).getNextStartedActivity();
		// The side menu opens the password change through TAG 5 and the isChangePwd flag.
		assertEquals(5, change.getIntExtra("TAG", 0));
		assertTrue(change.getBooleanExtra("isChangePwd", false));
		click(menu, R.id.ll_update);
		assertEquals(AboutUsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theOlderMainScreenShowsFourPagesStartsTheAppAndUpdatesInTheBackgroundOnWifi() throws Exception {
		signIn("13600000005", "123456");
		Map<String, Object> update = state("update");
		Object code = update.get("versionCode"), name = update.get("version");
		update.put("versionCode", 2);
		update.put("version", "1.1");
		try {
			DownloadSharedPreferences download = DownloadSharedPreferences.getInstance(app);
			download.putStringValue(Contents.download.DOWNLOADEDVERSION, "");
			download.putStringValue(Contents.download.DOWNLOADINGVERSION, "");
			MainActivity main = start(MainActivity.class, null);
			// On this screen the update is fetched with no dialog, and the product library version
			// is marked as seen for the account; the test waits for both together.
			await(() -> "2".equals(download.getStringValue(Contents.download.DOWNLOADEDVERSION))
					&& state().get("libraryVersion").equals(account("13600000005").get("seenLibrary")));
			assertTrue(download.getBooleanValue(Contents.download.BACKDOWN));
			assertEquals("小店助手 1.1 (2)", new String(Files.readAllBytes(new File(Contents.apkpath).toPath()), "UTF-8"));
			// This download posts no notification, unlike the one started from About.
			assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
			android.support.v4.view.ViewPager pager = main.findViewById(R.id.vPages);
			click(main, R.id.ll_my_info);
			// The bottom row maps my-info to page 3 and my-shop to page 1.
			assertEquals(3, pager.getCurrentItem());
			assertEquals(main.getString(R.string.view_bottom_myinfo), text(main, R.id.tv_top_title));
			click(main, R.id.ll_my_shop);
			assertEquals(1, pager.getCurrentItem());
			click(main, R.id.top_search_bar);
			Intent search = shadowOf(main).getNextStartedActivity();
			assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
			// The search bar here searches only the shop: TAG_SEARCH_ALL is false, and the default
			// given is true, so a missing extra would fail the check.
			assertFalse(search.getBooleanExtra(Contents.IntentKey.TAG_SEARCH_ALL, true));
			click(main, R.id.img_cart);
			assertEquals(ShoppingCart.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		} finally {
			update.put("versionCode", code);
			update.put("version", name);
		}
	}

	// ---- 10. News

	@Test
	public void newsListsTheItemsNewestFirstAndATapOpensTheItem() throws Exception {
		MessageMainActivity a = start(MessageMainActivity.class, null);
		LinearLayout left = a.findViewById(R.id.ll_mes_left), right = a.findViewById(R.id.ll_mes_right);
		// The items are split across two columns; the first child of each column is checked.
		await(() -> left.getChildCount() > 0);
		assertEquals("充值卡返利提高到5%", ((TextView) left.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals("新款手机到店，店主可先上架", ((TextView) right.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
		assertEquals(2, left.getChildCount());
		assertEquals("星期四", text(a, R.id.tv_week));
		assertEquals("2016-12", text(a, R.id.tv_date1));
		assertEquals("01", text(a, R.id.tv_date2));
		assertEquals("农历十一月初三", text(a, R.id.tv_calendar));
		left.getChildAt(0).performClick();
		Intent item = shadowOf(a).getNextStartedActivity();
		// Tapping an item opens the web screen on a news URL built from the server base and the
		// item id.
		assertEquals(Contents.SERVER + "news/item?id=3", item.getStringExtra(Contents.IntentKey.url));
		WebActivity web = start(WebActivity.class, item);
		// The web screen loads exactly the URL it was given.
		assertEquals(Contents.SERVER + "news/item?id=3", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		click(web, R.id.img_share);
		assertSharePanel();
		click(a, R.id.ll_back);
		assertTrue(a.isFinishing());
	}

	// ---- 11. Web page

	@Test
	public void theWebPageAddsTheShownProductToMyShopAndReturnsItsIdOnClose() throws Exception {
		signIn("13600000005", "123456");
		// as a row of the product library gives it (AddGoodsActivity)
		String url = Contents.SERVER + "shop/product?id=103&storeId=1105&share=0/0/1.html";
		WebActivity w = start(WebActivity.class, new Intent().putExtra(Contents.IntentKey.url, url)
				.putExtra(Contents.IntentKey.addgoods, true).putExtra(Contents.IntentKey.PRODUCTID, "103"));
		assertEquals(url, shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		click(w, R.id.img_add);
		await(() -> "已添加到我的店铺".equals(toast()));
		// Once the product is added, the first part of the share segment changes from 0 to the
		// shop's id, 1105, and the page reloads with that URL.
		assertEquals(Contents.SERVER + "shop/product?id=103&storeId=1105&share=1105/0/1.html",
				shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
		// The add button hides once the product is on the shelf.
		assertEquals(View.GONE, w.findViewById(R.id.img_add).getVisibility());
		assertTrue(((List<?>) state("stores", "1105").get("shelf")).contains("103"));
		click(w, R.id.ll_close);
		assertTrue(w.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
		// Closing the screen returns RESULT_OK with the added product's id under add_goods_id.
		assertEquals("103", shadowOf(w).getResultIntent().getStringExtra("add_goods_id"));
	}

	@Test
	public void theWebPageLooksUpAProductAPromotionAndNewsAndSharesThemAndTheShop() throws Exception {
		signIn("13600000005", "123456");
		WebActivity product = start(WebActivity.class, new Intent().putExtra(Contents.IntentKey.GET_PRODUCT, true)
				.putExtra(Contents.IntentKey.PRODUCTID, "104"));
		// With GET_PRODUCT only the id is given, so the page URL comes from the server; the add
		// button appearing marks its arrival.
		await(() -> product.findViewById(R.id.img_add).getVisibility() == View.VISIBLE);
		WebView page = product.findViewById(R.id.webview);
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(Contents.SERVER + "shop/product?id=104&"));
		click(product, R.id.img_add);
		await(() -> "已添加到我的店铺".equals(toast()));
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&share=1105/0/1.html"));
		click(product, R.id.img_share);
		assertSharePanel();
		// Choosing a share target records the share on the server, and the last share stored names
		// product 104.
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_share_wx_f).performClick();
		await(() -> "分享成功".equals(toast()));
		List<?> shares = (List<?>) state("stores", "1105").get("shares");
		assertEquals("104", ((Map<?, ?>) shares.get(shares.size() - 1)).get("productId"));

		// Promotion and news pages fetch their details first because of LOAD_INFO, and the share
		// button shows once those arrive.
		WebActivity promotion = start(WebActivity.class, new Intent().putExtra(Contents.IntentKey.SHARE_SALES, true)
				.putExtra(Contents.IntentKey.LOAD_INFO, true).putExtra(Contents.IntentKey.ID, "1")
				.putExtra(Contents.IntentKey.url, Contents.SERVER + "promotion/item?id=1"));
		await(() -> promotion.findViewById(R.id.img_share).getVisibility() == View.VISIBLE);
		click(promotion, R.id.img_share);
		assertSharePanel();

		WebActivity news = start(WebActivity.class, new Intent().putExtra(Contents.IntentKey.SHARE_NEWS, true)
				.putExtra(Contents.IntentKey.LOAD_INFO, true).putExtra(Contents.IntentKey.ID, "2")
				.putExtra(Contents.IntentKey.url, Contents.SERVER + "news/item?id=2"));
		await(() -> news.findViewById(R.id.img_share).getVisibility() == View.VISIBLE);
		click(news, R.id.img_share);
		assertSharePanel();

		// The shop share takes the shop from the storeinfo JSON in the intent, so it needs no
		// wait.
		WebActivity shop = start(WebActivity.class, new Intent().putExtra(Contents.IntentKey.SHARE_SHOP, true)
				.putExtra(Contents.IntentKey.url, Contents.SERVER + "shop/product?id=101&storeId=1105")
				.putExtra(Contents.IntentKey.storeinfo, "{\"id\":1105,\"storeName\":\"周记通讯\",\"storeLogo\":\"\",\"storeUrl\":\""
						+ Contents.SERVER + "\"}"));
		click(shop, R.id.img_share);
		assertSharePanel();
	}

	// ---- 12. Push, analytics and the daily update check on the main screen

	@Test
	public void theMainScreenSetsThePushAliasAndChecksForAnUpdateOnceADay() throws Exception {
		ServerTestRunner.signIn();
		start(ActMain.class, null);
		// VERSION_TIME rising above 1 shows that the daily check has stamped its time.
		await(() -> prefs().getLongValue(Contents.Shared.VERSION_TIME) > 1);
		boolean alias = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JPushInterface")) {
			// The push alias and tag are both the store id, 1001, as logged under the
			// JPushInterface tag.
			alias |= item.msg.equals("alias=1001 tags=[1001]");
		}
		assertTrue(alias);
		// No dialog shows, because the server's version is not newer.
		assertEquals("", dialogText());
	}

	// ---- helpers

	private SharedPreferencesHelper prefs() {
		return SharedPreferencesHelper.getInstance(app);
	}

	/** Signs an account in as the app keeps it (name, password, token, shop). */
	private void signIn(String phone, String password) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(Contents.HttpKey.Username, phone);
		params.put(Contents.HttpKey.Password, password);
		// getJSONObject throws when the reply has no Data, so a refused sign-in fails the test
		// right here.
		org.json.JSONObject data = new org.json.JSONObject(HttpUtil.getHttp(Contents.Url.VerifyAccount, params))
				.getJSONObject(Contents.HttpKey.Data);
		prefs().putStringValue(Contents.Shared.username, phone);
		prefs().putStringValue(Contents.Shared.password, password);
		prefs().putStringValue(Contents.Shared.myshop, data.toString());
		prefs().putStringValue(Contents.Shared.StoreId, data.getString(Contents.HttpKey.Id));
		prefs().putStringValue(Contents.Shared.token, data.getString(Contents.HttpKey.Token));
		Contents.TOKEN = data.getString(Contents.HttpKey.Token);
	}

	/** The result code of a sign-in through the app's HTTP layer. */
	private String signInCode(String phone, String password) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(Contents.HttpKey.Username, phone);
		params.put(Contents.HttpKey.Password, password);
		return new org.json.JSONObject(HttpUtil.getHttp(Contents.Url.VerifyAccount, params))
				.getString(Contents.HttpKey.ResultCode);
	}

	/** The stub server's state (its fastjson objects seen as maps: fastjson is loaded apart from the app's). */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> state(String... path) throws Exception {
		StubServer server = SERVER;
		Map<String, Object> m = (Map<String, Object>) server.getClass().getField("data").get(server);
		for (String key : path) {
			// Each path key steps one level down. A missing key gives null, and the walk stays
			// null from there, so account() of an unknown phone returns null.
			m = m == null ? null : (Map<String, Object>) m.get(key);
		}
		return m;
	}

	private static Map<String, Object> account(String phone) throws Exception {
		return state("accounts", phone);
	}

	/** The code the SMS gateway stand-in "sent" to the phone. */
	private static String smsCode(String phone) throws Exception {
		return (String) state("sms", phone).get("code");
	}

	/** The share panel shows. */
	private static void assertSharePanel() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertTrue(d.findViewById(R.id.ll_share_wx_f) != null);
	}

	/** The text of the common tip dialog showing last, or "". */
	private static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		View t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_tip_dialog_content);
		return t == null ? "" : ((TextView) t).getText().toString();
	}

	private static String toast() {
		// Trimmed so that messages with surrounding whitespace compare equal; when no toast has
		// been shown yet the result is the empty string.
		return ShadowToast.getTextOfLatestToast() == null ? "" : ShadowToast.getTextOfLatestToast().trim();
	}

	private static String otherCode(String code) {
		// For a five-digit code this adds one and wraps within five digits: 12345 gives 12346, and
		// 99999 gives 00000, so the result never equals the input.
		return String.format("%05d", (Integer.parseInt(code) + 1) % 100000);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup runs create, start and resume and makes the screen visible, so it is ready for
		// clicks at once.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Waits for the screen to start another one and returns its intent. */
	private static Intent awaitNext(Activity a) throws Exception {
		// peek leaves the intent in place for the get that follows.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Puts the focus in a field, as typing there does. */
	private static void focus(Activity a, int id) {
		a.findViewById(id).requestFocus();
		shadowOf(a).setCurrentFocus(a.findViewById(id));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles after the click so that posted work runs before the next assertion; replies from
		// the network still need await.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
