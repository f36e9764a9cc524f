/*
 * Runs a multi-step account screen inside one layout. The steps are phone entry with an SMS code,
 * password setting and shop creation, and the launching intent can switch the screen into
 * forgotten-password reset or password change. Each step reads its inputs, checks them locally,
 * shows a loading dialog and starts one background task that reports back by posting to the shared
 * handler. The handler switches on msg.what, parses the JSON reply, clears that task's field and
 * calls setNowView to reveal the next panel. The task fields act as in-flight guards: a request
 * starts only while its field is null, and stopAllTask clears them all. A Timer feeding
 * viewhandler runs the countdown before a new SMS code can be requested.
 */
package com.chinamobile.shandong.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.ChangePwdTask;
import com.chinamobile.shandong.task.CreateStoreTask;
import com.chinamobile.shandong.task.ForgetPwdTask;
import com.chinamobile.shandong.task.GetStoreTask;
import com.chinamobile.shandong.task.LoginAsyncTask;
import com.chinamobile.shandong.task.ResetPwdTask;
import com.chinamobile.shandong.task.VerifyPasswordTask;
import com.chinamobile.shandong.task.VerifyPhoneNumberTask;
import com.chinamobile.shandong.task.VerifySignCodeTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.FileUtils;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.PictureUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册 设置名称 设置密码等功能
 * 
 */
public class RegActivity extends BaseActivity implements View.OnClickListener {

	// 通知类别
	private static final String SMSTYPE_REGISTE = "1";
	// 通知类别
	private static final String SMSTYPE_FORGETPWD = "2";

	/**
	 * SMS type strings are passed as the first task parameter: "1" for registration and "2" for
	 * forgotten password.
	 */
	private static final String SMSTYPE_CHANGE = "3";
	private static final String TAG = "RegActivity";
	/**
	 * User states come from the Status field of a successful reply in handler case 3. State 1
	 * starts the store lookup, state 3 triggers a separate alert method, and state 2 is set
	 * locally when the reply's result flag is false.
	 */
	private final static int TAG_USER_STATE_VALID = 1;
	private final static int TAG_USER_STATE_INVALID = 2;
	private final static int TAG_USER_STATE_ZTE_NOT_AGAIN = 3; // 提示中兴员工

	private Dialog mDialog;
	/**
	 * Length of the resend countdown in seconds. setNowView loads it into timenum and shows it,
	 * and each viewhandler tick removes one.
	 */
	private static final int VERIFYCODE_VILID_TIME = 60;
	// 当前显示的页面
	private int nowView = 0;

	/**
	 * 注册流程，输入手机号
	 */
	private final static int TAG_REG_PHONE = 0;

	/**
	 * 注册流程，填写商店信息
	 */
	private final static int TAG_REG_ADDSHOP = 1;

	/**
	 * 注册流程，填写商店信息成功，进入添加银行卡
	 */
	private final static int TAG_REG_ADDSHOP_SECCESS = 2;

	/**
	 * 注册流程 完善信息
	 */
	private final static int TAG_REG_PERINFO = 3;

	/**
	 * 注册流程 设置公司
	 */
	private final static int TAG_REG_SET_COMPANY = 4;

	/**
	 * 注册流程 设置密码
	 */
	private final static int TAG_REG_SET_PASS = 5;

	/**
	 * 注册流程 输入短信验证码
	 */
	private final static int TAG_REG_SMS = 6;

	/**
	 * 注册流程 注册完成登录
	 */
	private final static int TAG_REG_LOGIN = 7;

	// 倒计时
	private Timer time;

	// 时间
	private int timenum = 0;

	// 选择公司个数
	private int companynum = 0;

	// 获取的公司
	private JSONArray mJsonArray;

	private String[] s = null;

	// 已设置头像
	private boolean ismap = false;

	// 是否是忘记密码
	boolean isforgetPwd = false;
	boolean isChgPwd = false;

	// 用户状态
	int userState = TAG_USER_STATE_VALID;

	/**
	 * SMS code as last typed, captured by setSignCode. It is later sent with the new password by
	 * runVerifyPasswordTask or as the first reset parameter by resetPwd.
	 */
	String vcode;

	/**
	 * Phone number read from edit_phone by setPhone or ForgetPwd. It is sent to the tasks and
	 * shown on the SMS step.
	 */
	private String phonenum = null;

	/**
	 * Only the add-shop branch of setNowView writes this field.
	 */
	private int nowState = 0;

	private TextView tvTopTitle = null;

	private Button btn_reg_next;

	private Button btn_reg_pw_next;

	private EditText et_store_name;

	private EditText et_wechat_id;

	private LinearLayout ll_add_store_create_ic;

	private LinearLayout ll_reg_phone;

	private LinearLayout ll_verify_code;

	private LinearLayout ll_reg_set_pass;

	private ImageButton btn_add_store_create_ic;

	private LinearLayout ll_reg_addshop;

	private LinearLayout ll_reg_protocol;

	private EditText et_reg_sms;

	private TextView tv_sms_time_warning;

	private TextView tv_sms_time_warning1;

	private TextView tv_sms_phone;

	private LinearLayout btn_get_verifycode;

	private EditText edit_phone;

	private CheckBox cb_reg_phone;

	private CheckBox cb_show_phone;

	private TextView tv_goods_info_web;

	private TextView tv_reg_info_web;

	private EditText et_set_pwd;

	private EditText et_set_repeatpassword;

	private EditText et_person_name_old;

	private Button btn_reg_shop_next;

	private Button btn_reg_shop_skip;

	private LinearLayout Top = null;

	private Context mContext = null;

	private ResetPwdTask resetPwdTask = null;

	private ChangePwdTask changePwdTask = null;

	private ForgetPwdTask forgetPwdTask = null;

	private VerifyPhoneNumberTask verifyPhoneNumberTask = null;

	private VerifySignCodeTask verifySignCodeTask = null;

	private VerifyPasswordTask verifyPasswordTask = null;

	private CreateStoreTask createStoreTask = null;

	/**
	 * Account name. setPhone sets it to the phone number, and it is saved to shared preferences
	 * after the password step and reused for the login in createStoreInfo.
	 */
	private String username;

	/**
	 * Password saved after setPass or runChangePwdTask. It is written to shared preferences once
	 * the server accepts it.
	 */
	private String password;

	private LoginAsyncTask loginAsyncTask = null;

	private LinearLayout llBack = null;

	private TextView tv_fragment_password = null;

	private TextView tv_des1 = null;

	private TextView tv_des2 = null;

	private TextView tv_set_img = null;

	private TextView tv_phone_num = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initTopBar and initview look up views, and initValue needs
		// those views because it calls setNowView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		// Registers this screen in the shared activity list kept by BaseActivity.
		allActivity.add(this);
		mContext = this;
		initTopBar();
		initview();
		initValue();
	}

	private void initTopBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		// Default title; initValue and setNowView may replace it according to mode and step.
		tvTopTitle.setText(R.string.tv_reg);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		llBack.setOnClickListener(this);
	}

	private void initview() {
		ll_reg_phone = (LinearLayout) findViewById(R.id.ll_reg_phone);
		ll_verify_code = (LinearLayout) findViewById(R.id.ll_verify_code);
		ll_reg_addshop = (LinearLayout) findViewById(R.id.ll_reg_addshop);
		ll_reg_set_pass = (LinearLayout) findViewById(R.id.ll_reg_set_pass);
		ll_add_store_create_ic = (LinearLayout) findViewById(R.id.ll_add_store_create_ic);
		tv_goods_info_web = (TextView) findViewById(R.id.tv_goods_info_web);
		tv_reg_info_web = (TextView) findViewById(R.id.tv_reg_info_web);
		et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		cb_reg_phone = (CheckBox) findViewById(R.id.cb_reg_phone);
		cb_show_phone = (CheckBox) findViewById(R.id.cb_show_phone);
		btn_get_verifycode = (LinearLayout) findViewById(R.id.btn_get_verifycode);
		btn_reg_next = (Button) findViewById(R.id.btn_reg_next);
		tv_sms_time_warning = (TextView) findViewById(R.id.tv_sms_time_warning);
		tv_sms_time_warning1 = (TextView) findViewById(R.id.tv_sms_time_warning1);
		tv_sms_phone = (TextView) findViewById(R.id.tv_sms_phone);
		ll_reg_protocol = (LinearLayout) findViewById(R.id.ll_reg_protocol);
		tv_goods_info_web.setOnClickListener(this);
		tv_reg_info_web.setOnClickListener(this);
		// The countdown label also acts as a resend trigger. onClick routes it to the same code
		// request as the button.
		tv_sms_time_warning.setOnClickListener(this);
		btn_get_verifycode.setOnClickListener(this);
		btn_reg_next.setOnClickListener(this);
		et_set_pwd = (EditText) findViewById(R.id.et_set_pwd);
		et_set_repeatpassword = (EditText) findViewById(R.id.et_set_repeatpassword);
		btn_reg_pw_next = (Button) findViewById(R.id.btn_reg_pw_next);
		btn_reg_pw_next.setOnClickListener(this);

		et_store_name = (EditText) findViewById(R.id.et_store_name);
		et_wechat_id = (EditText) findViewById(R.id.et_wechat_id);
		btn_add_store_create_ic = (ImageButton) findViewById(R.id.btn_add_store_create_ic);
		btn_add_store_create_ic.setOnClickListener(this);
		btn_reg_shop_next = (Button) findViewById(R.id.btn_reg_shop_next);
		btn_reg_shop_next.setOnClickListener(this);
		btn_reg_shop_skip = (Button) findViewById(R.id.btn_reg_shop_skip);
		btn_reg_shop_skip.setOnClickListener(this);
		et_person_name_old = (EditText) findViewById(R.id.et_person_name_old);
		tv_fragment_password = (TextView) findViewById(R.id.tv_fragment_password);
		tv_des1 = (TextView) findViewById(R.id.tv_des1);
		tv_des2 = (TextView) findViewById(R.id.tv_des2);
		tv_set_img = (TextView) findViewById(R.id.tv_set_img);
		tv_phone_num = (TextView) findViewById(R.id.tv_phone_num);

		// Each password field gets its own watcher that strips characters rejected by
		// FileUtils.stringFilter while the user types.
		et_person_name_old.addTextChangedListener(mynameOldTextWatcher);
		et_set_pwd.addTextChangedListener(mysetPwdTextWatcher);
		et_set_repeatpassword
				.addTextChangedListener(mysetRepeatpasswordTextWatcher);
	}

	private void initValue() {
		Intent intent = getIntent();
		// The TAG extra picks the starting panel and defaults to 0, the phone-entry step.
		// setNowView runs before isforgetPwd is read below, so a start at the password panel picks
		// its title from isChgPwd alone.
		int noView = intent.getIntExtra(Contents.IntentKey.TAG, 0);
		isChgPwd = intent.getBooleanExtra("isChangePwd", false);
		setNowView(noView);

		int forgetPwd = intent.getIntExtra(Contents.IntentKey.login, 0);
		// Forgotten-password mode is chosen only when the login extra equals
		// Contents.IntentValue.fogetpwd; any other value leaves registration mode.
		if (forgetPwd == Contents.IntentValue.fogetpwd) {
			isforgetPwd = true;
		}

		s = new String[] { getString(R.string.Activity_album),
				getString(R.string.Activity_taking_photo) };
		// A pure forgotten-password flow hides the terms checkbox row, so setPhone's terms check
		// is never reached in that mode.
		if (true == isforgetPwd && false == isChgPwd) {
			ll_reg_protocol.setVisibility(View.GONE);
			tvTopTitle.setText(R.string.tv_forget_pw);
		}

		edit_phone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入的内容变化的监听
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// 输入前的监听
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		if (true == isChgPwd) {
			llBack.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the server's message text. If the reply has no such key, the JSONException is printed
	 * and no toast appears.
	 */
	private void toastResultMessage(JSONObject jo) {
		try {
			Toast.makeText(this, jo.getString(Contents.HttpKey.Message),
					Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 创建商铺成功后登录
	 */
	private void createStoreInfo() {
		// Logs in with the registered account once the shop exists; the login reply comes back as
		// handler case 68 or 69.
		LoadingDialog.showLoading(this, handler);
		SharedPreferencesHelper helper = SharedPreferencesHelper
				.getInstance(mContext);
		// If this screen was opened straight at the shop step, username and password were never
		// filled in here, so the stored account is used instead.
		if (null == username || "".equals(username)) {
			username = helper.getStringValue(Contents.Shared.username);
		}

		if (null == password || "".equals(password)) {
			password = helper.getStringValue(Contents.Shared.password);
		}
		String[] par = { username, password };
		loginAsyncTask = new LoginAsyncTask(this, handler);
		loginAsyncTask.execute(par);

	}

	private void finishReg() {
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(RegActivity.this);
		// Opened from a sign-in without a shop, the fields are empty: the stored account stays.
		if (null == username || "".equals(username)) {
			username = sharedPreferencesHelper.getStringValue(Contents.Shared.username);
		}
		if (null == password || "".equals(password)) {
			password = sharedPreferencesHelper.getStringValue(Contents.Shared.password);
		}
		// Writes the account back so the bank-card screen and later logins find it.
		sharedPreferencesHelper.putStringValue(Contents.Shared.username,
				username);
		sharedPreferencesHelper.putStringValue(Contents.Shared.password,
				password);
		Toast.makeText(RegActivity.this,
				getString(R.string.tv_title_store_open), Toast.LENGTH_SHORT)
				.show();
		// Value 2 has no branch in setNowView, so this call only hides the shop and password
		// panels before the screen closes.
		setNowView(TAG_REG_ADDSHOP_SECCESS);
		Intent intent = new Intent(RegActivity.this, AddBankNumActivity.class);
		// Tells the next screen that it was opened from registration.
		intent.putExtra(Contents.IntentKey.ADDBANK, true);
		startActivity(intent);
		finish();
	}

	/**
	 * Only isforgetPwd survives recreation. isChgPwd is read again from the intent in initValue.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			isforgetPwd = savedInstanceState.getBoolean("isForgetPwd");
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isForgetPwd", isforgetPwd);
		super.onSaveInstanceState(outState);
	}

	public void onClick(View v) {

		// Logs whether the code button is currently clickable, which shows whether the countdown
		// is running.
		Log.i(TAG, "btn_get_verifycode=" + btn_get_verifycode.isClickable()
				+ ",v.getId()=" + v.getId());
		switch (v.getId()) {
		// 获取验证码
		case R.id.btn_get_verifycode:
		case R.id.tv_sms_time_warning:
		case R.id.tv_sms_time_warning1:
			Log.i(TAG, "btn_get_verifycode" + btn_get_verifycode.isClickable());
			// The button is set unclickable while the countdown runs, so taps on the button or the
			// labels are ignored until viewhandler re-enables it. The mode decides whether a reset
			// code or a registration code is requested.
			if (btn_get_verifycode.isClickable()) {
				if (isforgetPwd == true) {
					ForgetPwd();
				} else {
					setPhone();
				}
			}
			break;
		// 查看货物详情
		case R.id.tv_goods_info_web:
			// The two terms links open their pages in a dialog instead of leaving the screen.
			String LCM_URL = "http://agreement.example/lcm.html";
			showWebviewDialog(LCM_URL);
			break;
		// 查看注册详情
		case R.id.tv_reg_info_web:
			String RUA_URL = "http://agreement.example/rua.html";
			showWebviewDialog(RUA_URL);
			break;

		// 输入验证码
		case R.id.btn_reg_next:
			setSignCode();
			break;

		case R.id.btn_add_store_create_ic:
			cbImage();
			break;

		case R.id.btn_reg_shop_next:// 创建店铺
			createStore();
			break;

		case R.id.btn_reg_shop_skip:// 忽略添加店铺
			finishReg();
			break;

		// A single button serves three flows. Change-password mode takes priority over
		// forgotten-password mode, and registration is the fallback.
		case R.id.btn_reg_pw_next:
			if (isChgPwd) {
				changePwd();
			} else if (isforgetPwd) {
				resetPwd();
			} else {
				setPass();
			}

			break;

		case R.id.ll_back:
			// Goes through onBackPressed so the back arrow and the hardware back key behave the
			// same way.
			onBackPressed();
			break;

		default:
			break;
		}
	}

	private void showWebviewDialog(String url) {
		// The WebView is attached with zero spacing after create(), so the page fills the dialog
		// body; the confirm button only dismisses the dialog.
		WebView wv = new WebView(RegActivity.this);
		wv.loadUrl(url);
		wv.setBackgroundResource(R.drawable.bg_btn_login_red);
		Dialog dialog = new AlertDialog.Builder(RegActivity.this)
				.setPositiveButton(R.string.common_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		((AlertDialog) dialog).setView(wv, 0, 0, 0, 0);
		dialog.show();
	}

	private void resetPwd() {
		String newPwd = et_set_pwd.getText().toString();
		String newPwdRetype = et_set_repeatpassword.getText().toString();

		// The new password must be 6 to 16 characters and match the retyped copy. For example,
		// "abc12" has length 5 and fails. Both failure toasts can show together when the length is
		// wrong and the two fields also differ.
		if (newPwd.length() > 5 && newPwd.length() < 17
				&& newPwdRetype.equals(newPwd)) {
			LoadingDialog.showLoading(RegActivity.this, handler);

			// The SMS code captured earlier by setSignCode goes first, then the new password.
			// runResetPwdTask adds the phone number.
			runResetPwdTask(vcode, newPwd);
		} else {
			if (newPwd.length() < 6 || newPwd.length() > 16) {
				Toast.makeText(RegActivity.this,
						getString(R.string.RegActivity_password_pattern),
						Toast.LENGTH_SHORT).show();
			}
			if (!newPwdRetype.equals(newPwd)) {
				Toast.makeText(RegActivity.this,
						getString(R.string.RegActivity_password_diffrent),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 执行重置密码任务
	 * 
	 * @param pwd
	 * @param repeatPwd
	 */
	private void runResetPwdTask(String pwd, String repeatPwd) {
		// While an earlier reset request is still pending, its field is non-null and this call
		// does nothing. Handler case 42 or stopAllTask clears it.
		if (null == resetPwdTask) {
			resetPwdTask = new ResetPwdTask(this, handler);
			String[] params = { pwd, repeatPwd, phonenum };
			resetPwdTask.execute(params);
		}
	}

	private void changePwd() {
		String oldPwd = et_person_name_old.getText().toString();
		String newPwd1 = et_set_pwd.getText().toString();
		String newPwd2 = et_set_repeatpassword.getText().toString();

		// Checks run in a fixed order: every field must be non-empty, then the old password must
		// be 6 to 16 characters, the two new copies must match, and the new password must be 6 to
		// 16 characters. Only the first failing check shows its toast.
		if (!TextUtils.isEmpty(oldPwd) && !TextUtils.isEmpty(newPwd1)
				&& !TextUtils.isEmpty(newPwd2)) {
			if (oldPwd.length() > 5 && oldPwd.length() < 17) {

				if (newPwd1.equals(newPwd2)) {
					if (newPwd1.length() > 5 && newPwd1.length() < 17) {
						LoadingDialog.showLoading(RegActivity.this, handler);
						runChangePwdTask(oldPwd, newPwd1);
					} else {
						Toast.makeText(
								RegActivity.this,
								getString(R.string.RegActivity_new_password_error),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(
							RegActivity.this,
							getString(R.string.RegActivity_two_new_password_dif),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(
						RegActivity.this,
						getString(R.string.RegActivity_old_password_length_error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(RegActivity.this,
					getString(R.string.RegActivity_input_password),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void runChangePwdTask(String oldPwd, String newPwd1) {
		if (null == changePwdTask) {
			// The new password is kept before the request so that handler case 43 can store it in
			// preferences once the server accepts it.
			password = newPwd1;
			changePwdTask = new ChangePwdTask(this, handler);
			String[] params = { oldPwd, newPwd1 };
			changePwdTask.execute(params);
		}
	}

	private void ForgetPwd() {
		phonenum = edit_phone.getText().toString();

		// This path checks only for exactly 11 characters, not the stricter isPhoneNumberValid
		// pattern used for registration.
		if (!TextUtils.isEmpty(phonenum) && phonenum.length() == 11) {
			LoadingDialog.showLoading(RegActivity.this, handler);
			runForgetPwdTask();
		} else {
			Toast.makeText(RegActivity.this,
					getString(R.string.RegActivity_input_right_phone),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 执行忘记密码任务
	 */
	private void runForgetPwdTask() {
		if (null == forgetPwdTask) {
			forgetPwdTask = new ForgetPwdTask(this, handler);
			// Type "2" marks the SMS as a forgotten-password code; the reply arrives as handler
			// case 41.
			String[] params = { SMSTYPE_FORGETPWD, phonenum };
			forgetPwdTask.execute(params);
		}
	}

	/**
	 * 
	 * 提交手机号码
	 * 
	 */
	private void setPhone() {
		// Asking for a registration code forces registration mode, so the password button later
		// calls setPass.
		isforgetPwd = false;
		// The terms checkbox must be ticked before the number is checked at all.
		if (cb_reg_phone.isChecked()) {
			phonenum = null;
			phonenum = edit_phone.getText().toString();
			if (!TextUtils.isEmpty(phonenum)) {
				if (isPhoneNumberValid(phonenum)) {

					// The phone number doubles as the account name that is stored and used to log
					// in.
					username = phonenum;
					LoadingDialog.showLoading(RegActivity.this, handler);

					runVerifyPhoneNumberTask();
				} else {
					Toast.makeText(RegActivity.this,
							getString(R.string.RegActivity_input_right_phone),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(RegActivity.this,
						getString(R.string.RegActivity_input_phone),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(RegActivity.this,
					getString(R.string.RegActivity_read_ruler),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 发送手机号码验证
	 */
	private void runVerifyPhoneNumberTask() {
		if (null == verifyPhoneNumberTask) {
			verifyPhoneNumberTask = new VerifyPhoneNumberTask(this, handler);
			// Type "1" marks a registration code; handler case 5 moves on to the SMS step when the
			// result code is 1000.
			String[] params = { SMSTYPE_REGISTE, phonenum };
			verifyPhoneNumberTask.execute(params);
		}

	}

	private void setLogin() {
	}

	/**
	 * 输入短信验证码
	 */
	private void setSignCode() {
		String sms = et_reg_sms.getText().toString();
		// The code is saved before validation, so vcode holds whatever was typed last even when
		// this check fails.
		vcode = sms;
		String phone = edit_phone.getText().toString();
		Log.i(TAG, "onClick-sms length=" + sms.length());
		if (!TextUtils.isEmpty(sms)) {
			// A code must be exactly 5 characters. The phone is read fresh from edit_phone, not
			// from phonenum.
			if (sms.length() == 5) {
				// A second tap while verification is pending is ignored. Handler case 7 clears the
				// field and moves to the password step when the result code is 1000.
				if (null == verifySignCodeTask) {
					verifySignCodeTask = new VerifySignCodeTask(this, handler);
					String[] params = { sms, phone };
					LoadingDialog.showLoading(RegActivity.this, handler);
					verifySignCodeTask.execute(params);
				}

			} else {
				Toast.makeText(this,
						getString(R.string.RegActivity_validate_code_error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(this, getString(R.string.edit_fragment_sms_vcode_hint),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 完善个人信息
	 */
	private void setPerinfo() {
	}

	/**
	 * 
	 * 创建商店
	 */
	private void createStore() {
		String store_name = et_store_name.getText().toString();
		String wechat_id = et_wechat_id.getText().toString();
		// The shop name must be 1 to 10 characters. A name that is too long shows the length toast
		// and then the general prompt as well.
		if (TextUtils.isEmpty(store_name) || (store_name.length() > 10)) {
			if (store_name.length() > 10) {
				Toast.makeText(
						RegActivity.this,
						getString(R.string.RegActivity_shopname_length),
						Toast.LENGTH_SHORT).show();
			}
			Toast.makeText(RegActivity.this,
					getString(R.string.RegActivity_input_shop_info),
					Toast.LENGTH_SHORT).show();
		} else {

			// No icon bytes are sent from this path; the third argument is null.
			runCreateStoreTask(store_name, wechat_id, null);
		}

	}

	/**
	 * 注册初始化
	 */
	private void initStoreStep() {
		String store_name = et_store_name.getText().toString();
		String wechat_id = "";

		byte[] filebyte = null;
		try {
			Bitmap bm = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_add_icon);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 90, baos);
			filebyte = baos.toByteArray();
			LoadingDialog.showLoading(RegActivity.this, handler);
			Log.i("wh", "注册");
			runCreateStoreTask(store_name, wechat_id, filebyte);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商店默认名称
	 * 
	 * @return
	 */
	private String getRandomStoreName() {
		String str = "";
		for (int i = 1; i <= 10; i++) {
			int ma = (int) (Math.random() * 25 + 65);
			char ca = (char) ma;
			str += ca;
		}
		return str;
	}

	/**
	 * 运行创商铺任务
	 */
	private void runCreateStoreTask(String store_name, String wechat_id,
			byte[] filebyte) {
		if (null == createStoreTask) {
			// The icon bytes go to the task's constructor, while name and contact id are the
			// execute parameters. The reply arrives as handler case 19.
			createStoreTask = new CreateStoreTask(this, handler, filebyte);
			String[] params = { store_name, wechat_id };
			createStoreTask.execute(params);
		}
	}

	/**
	 * 
	 * 设置个人密码
	 */
	private void setPass() {
		String pwd = et_set_pwd.getText().toString();
		String repeatpassword = et_set_repeatpassword.getText().toString();

		// If either field is empty, registration mode shows one combined prompt;
		// forgotten-password mode shows one toast per empty field.
		if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(repeatpassword)) {
			if (isforgetPwd) {
				if (TextUtils.isEmpty(pwd)) {
					Toast.makeText(RegActivity.this,
							getString(R.string.edit_sms_vcode_hint),
							Toast.LENGTH_SHORT).show();
				}

				if (TextUtils.isEmpty(repeatpassword)) {
					Toast.makeText(RegActivity.this,
							getString(R.string.RegActivity_input_reset_password),
							Toast.LENGTH_SHORT).show();

				}
			} else {
				Toast.makeText(RegActivity.this,
						getString(R.string.RegActivity_input_password),
						Toast.LENGTH_SHORT).show();
			}
		} else {

			if (isforgetPwd == false) {
				// Both entries must be 6 to 16 characters and equal. For example, "secret1" with
				// "secret1" passes, while "short" fails on length before the equality check.
				if (pwd.length() > 5 && pwd.length() < 17
						&& repeatpassword.length() > 5
						&& repeatpassword.length() < 17) {

					if (pwd.equals(repeatpassword)) {
						// Kept so handler case 1 can store it with the username after the server
						// confirms.
						password = pwd;
						LoadingDialog.showLoading(RegActivity.this, handler);

						runVerifyPasswordTask(pwd, repeatpassword);

					} else {
						Toast.makeText(RegActivity.this, getString(R.string.RegActivity_two_password_dif),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(RegActivity.this, getString(R.string.RegActivity_password_length_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (pwd.length() == 5 && repeatpassword.length() > 5
						&& repeatpassword.length() < 17) {
					runResetPwdTask(pwd, repeatpassword);
				} else {

					if (pwd.length() != 5) {
						Toast.makeText(RegActivity.this,
								getString(R.string.RegActivity_validate_code_info),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(RegActivity.this,
								getString(R.string.RegActivity_new_password_info),
								Toast.LENGTH_SHORT).show();

					}

				}
			}

		}
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 * @param repeatpassword
	 */
	private void runVerifyPasswordTask(String pwd, String repeatpassword) {
		if (null == verifyPasswordTask) {
			verifyPasswordTask = new VerifyPasswordTask(this, handler);
			// Sends the phone, the SMS code from setSignCode and both password copies; handler
			// case 1 handles the reply.
			String[] params = { phonenum, vcode, pwd, repeatpassword };
			verifyPasswordTask.execute(params);
		}

	}

	/**
	 * 
	 * 提示非中兴员工
	 */
	private void notZTEEmpAlertDialog() {
	}

	private void seendSmsDialog(String phone) {

	}

	@SuppressWarnings("unused")
	private void seendNumDialog(String info) {
	}

	/**
	 * 设置公司
	 */
	private void setCompany() {
	}

	private void cbImage() {
		// Icon picking is not offered here; the button only shows this notice.
		Toast.makeText(mContext, getString(R.string.reg_no_photo), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 照相的返回
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		// A result code of 0 means the user cancelled, so nothing is processed. The super call
		// below still runs in every case.
		if (resultCode != 0) {
			getContentResolver();
			Log.i("", "YBB-requestCode=" + requestCode + ",resultCode="
					+ resultCode + ",data" + data);
			switch (requestCode) {
			// Request 0 returns a picked image whose URI goes straight to cropping.
			case 0:
				startPhotoZoom(data.getData());

				break;

			// Request 1 is a camera shot that was written to the fixed face image path, so the
			// file is read from storage rather than from the returned data.
			case 1:
				// Extra中Data为null
				String state = Environment.getExternalStorageState(); // 判断SD卡
				Log.i("", "YBB-state=" + state);
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(Contents.imagepath + Contents.faceImage);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(this, getString(R.string.RegActivity_no_take_photo),
							Toast.LENGTH_SHORT).show();
				}
				break;
			// Request 2 is the crop result started by startPhotoZoom.
			case 2:
				if (data != null)
					getImageToView(data);
				break;

			default:
				break;
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * 
	 * 直观判断手机是否符合规定
	 * 
	 * @param phoneNumber
	 * @return true / false
	 * 
	 */

	public static boolean isPhoneNumberValid(String phoneNumber) {

		boolean isValid = false;

		// Matches exactly 11 digits: a leading 1, then a digit from 3 to 9, then nine more digits.
		// For example, "13812345678" matches, while "12812345678" fails on its second digit and a
		// 10-digit number fails on length.
		String expression = "^[1](([3-9])[0-9])[0-9]{8}$";

		CharSequence inputStr = phoneNumber;

		// The pattern is compiled again on each call, and matches() must cover the whole input.
		Pattern pattern = Pattern.compile(expression);

		Matcher matcher = pattern.matcher(inputStr);

		if (matcher.matches()) {

			isValid = true;

		}

		return isValid;

	}

	/**
	 * 
	 * 图片截取
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Log.i("==========android.os.Build.VERSION.SDK_INT: "+android.os.Build.VERSION.SDK_INT);
		Intent intent = new Intent("com.android.camera.action.CROP");
		
		// From KitKat on, the content URI is turned into a file path by PictureUtil and passed on
		// as a file URI.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) { 
			String path = PictureUtil.getPath(this, uri); 
			intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
		} else {
			intent.setDataAndType(uri, "image/*");
		}
		// 设置裁剪

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		// Request code 2 sends the result to getImageToView through onActivityResult.
		startActivityForResult(intent, 2);
	}

	/**
	 * 
	 * 适用于taking
	 * 
	 * @param data
	 */
	@SuppressWarnings("resource")
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			// The cropped bitmap comes back under the "data" key because startPhotoZoom set
			// return-data.
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(this.getResources(), photo);
			btn_add_store_create_ic.setImageDrawable(drawable);
			try {
				// The bitmap is shown on the icon button, and ismap records that an icon was set.
				ismap = true;
				// The bitmap is saved as JPEG at quality 90 over the same face image path that the
				// camera step reads; the finally block closes the stream even if compress throws.
				FileOutputStream out = new FileOutputStream(Contents.imagepath
						+ Contents.faceImage);
				try {
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 启动计时服务
	 */
	private void startTimer() {
		// Any earlier timer is cancelled first, so only one countdown ticks at a time.
		stopTimer();
		time = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				// TimerTask runs on the timer's own thread, so it only posts message 0 and leaves
				// all view changes to viewhandler on the main thread.
				viewhandler.sendEmptyMessage(0);
			}
		};

		// The first tick fires immediately, so a start value of 60 shows 59 at once and reaches 0
		// about 59 seconds later.
		time.schedule(task, 0, 1000);
	}

	/**
	 * 停止计时服务
	 */
	private void stopTimer() {
		Log.i(TAG, "stopTimer");
		// timenum is reset only when a timer existed. removeMessages drops ticks already queued by
		// the cancelled timer, so a stale tick cannot change the labels afterwards.
		if (null != time) {
			time.cancel();
			time = null;
			timenum = 0;
			viewhandler.removeMessages(0);
		}
	}

	/**
	 * 计时服务
	 */
	Handler viewhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what=" + msg.what);
			switch (msg.what) {

			case 0:
				timenum--;
				// At zero the countdown stops, the labels switch to the resend text, and the code
				// button becomes clickable again so onClick will accept a new request.
				if (timenum <= 0) {
					stopTimer();
					tv_sms_time_warning1.setText("");
					tv_sms_time_warning
							.setText(getString(R.string.RegActivity_resend));
					
					btn_get_verifycode
							.setBackgroundResource(R.drawable.btn_default);
					btn_get_verifycode.setClickable(true);
				} else {
					tv_sms_time_warning1.setText(timenum + "");
					tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
				}
				break;
			}
		}
	};

	/**
	 * 设置View
	 * 
	 * @param nowView
	 */
	public void setNowView(int nowView) {
		this.nowView = nowView;
		// Both panels are hidden first so each case only has to show its own. For a value with no
		// case, the phone panel keeps its previous visibility.
		ll_reg_addshop.setVisibility(View.GONE);
		ll_reg_set_pass.setVisibility(View.GONE);
		switch (nowView) {
		// 注册输入手机号
		case TAG_REG_PHONE:
			ll_reg_phone.setVisibility(View.VISIBLE);
			tvTopTitle.setText(R.string.tv_reg);
			break;
		// 注册填写商铺信息
		case TAG_REG_ADDSHOP:
			ll_reg_phone.setVisibility(View.GONE);
			ll_reg_set_pass.setVisibility(View.GONE);
			ll_reg_addshop.setVisibility(View.VISIBLE);
			tvTopTitle.setText(R.string.tv_title_store_create);
			nowState = TAG_REG_ADDSHOP;
			break;

		// Value 6 is the SMS step. It reuses the phone panel, shows the full countdown and
		// disables the code button.
		case 6:
			ll_reg_phone.setVisibility(View.VISIBLE);
			et_reg_sms.requestFocus();
			tv_sms_phone.setText(phonenum);
			btn_reg_next.setClickable(true);
			tv_sms_time_warning1.setVisibility(View.VISIBLE);
			tv_sms_time_warning1.setText(String.valueOf(VERIFYCODE_VILID_TIME));
			tv_sms_time_warning.setText(getString(R.string.layout_viewregsms_second));
			btn_get_verifycode
					.setBackgroundResource(R.drawable.btn_default_pressed);
			btn_get_verifycode.setClickable(false);
			Log.i(TAG, "timenum=" + timenum);
			// The check keeps a countdown that is already running instead of restarting it when
			// the SMS step is shown again.
			if (timenum == 0) {
				timenum = VERIFYCODE_VILID_TIME;
				startTimer();
			}
			break;

		case TAG_REG_SET_PASS:
			ll_reg_phone.setVisibility(View.GONE);
			ll_reg_set_pass.setVisibility(View.VISIBLE);
			// Change-password mode shows the old-password field and its own hints and title.
			// Forgotten-password mode changes only the hints and title.
			if (isChgPwd) {
				tvTopTitle.setText(R.string.set_menu_pwdmodify);
				et_person_name_old.setVisibility(View.VISIBLE);
				et_set_pwd
						.setHint(R.string.hint_change_pwd_new);
				et_set_repeatpassword
						.setHint(R.string.hint_change_pwd_new_retype);
				btn_reg_pw_next.setText(R.string.common_finish);
				tv_fragment_password.setVisibility(View.GONE);
			} else if (isforgetPwd == true) {
				tvTopTitle.setText(R.string.tv_resetPwd);
				et_set_pwd
						.setHint(R.string.hint_change_pwd_new);
				et_set_repeatpassword
						.setHint(R.string.hint_change_pwd_new_retype);
				tv_fragment_password.setVisibility(View.GONE);
			} else {
				tvTopTitle.setText(R.string.n_top_setpass);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// In change-password mode the screen just closes; every other mode opens the login screen
		// before closing.
		if (isChgPwd) {

		} else {
			Intent intent = new Intent(RegActivity.this, LoginActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Backgrounds and images are detached before super.onDestroy so their drawables stop
		// holding references to these views.
		destroyView(edit_phone);

		destroyView(btn_get_verifycode);
		destroyView(cb_reg_phone);

		destroyView(btn_reg_next);
		destroyView(ll_add_store_create_ic);
		destroyView(et_store_name);
		destroyView(et_wechat_id);

		destroyView(cb_show_phone);
		destroyView(et_person_name_old);

		destroyView(et_set_pwd);
		destroyView(et_set_repeatpassword);
		destroyView(btn_reg_pw_next);

		destroyImage(btn_add_store_create_ic);

		// The top bar's child views are looked up by id; destroyView skips any that return null.
		destroyView(Top.findViewById(R.id.img_top_back_back));
		destroyView(Top.findViewById(R.id.img_top_back_logo));
		destroyView(Top.findViewById(R.id.img_top_menu_logo));
		destroyView(Top.findViewById(R.id.et_search_text));
		destroyView(Top.findViewById(R.id.img_search_clear));
		destroyView(Top.findViewById(R.id.img_top_share));
		destroyView(Top.findViewById(R.id.img_top_add));
		destroyView(Top.findViewById(R.id.img_top_preview));
		destroyView(Top.findViewById(R.id.img_top_find));

		Top.removeAllViews();
		Top.removeAllViewsInLayout();

		getResources().flushLayoutCache();

		// Pending tasks are cancelled so none of them posts to the handler after the screen is
		// gone.
		stopAllTask();

		super.onDestroy();
	}

	private void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				// Only views with a background are touched. Clearing the callback unlinks the
				// drawable from the view before the background is removed, and System.gc is only a
				// request to the runtime.
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
					System.gc();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void destroyImage(ImageButton v) {
		if (v != null) {
			try {

				// Clears the image set by getImageToView so the bitmap is no longer referenced by
				// the button.
				v.setImageResource(0);
				v.setImageDrawable(null);
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void stopAllTask() {
		// cancel(true) may interrupt a running task, and each field is nulled so the matching run
		// method can start a new request later.
		if (resetPwdTask != null) {
			resetPwdTask.cancel(true);
			resetPwdTask = null;
		}

		if (null != changePwdTask) {
			changePwdTask.cancel(true);
			changePwdTask = null;
		}

		if (null != forgetPwdTask) {
			forgetPwdTask.cancel(true);
			forgetPwdTask = null;
		}

		if (null != verifyPhoneNumberTask) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}

		if (null != verifySignCodeTask) {
			verifySignCodeTask.cancel(true);
			verifySignCodeTask = null;
		}

		if (null != verifyPasswordTask) {
			verifyPasswordTask.cancel(true);
			verifyPasswordTask = null;
		}

		if (null != createStoreTask) {
			createStoreTask.cancel(true);
			createStoreTask = null;
		}

		if (loginAsyncTask != null) {
			loginAsyncTask.cancel(true);
			loginAsyncTask = null;
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every reply dismisses the loading dialog first, whatever its code.
			LoadingDialog.dismissLoading();

			try {
				JSONObject jsonObject = null;
				// A null body or the literal "anyType{}" leaves jsonObject null; any other body
				// must parse as JSON or the catch below runs.
				if (null != msg.obj && !msg.obj.equals("anyType{}")) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				Log.i(TAG, "msg.what=" + msg.what);

				switch (msg.what) {
				// Code 0 is a failure: every task is stopped, and the toast depends on whether
				// this is a password change.
				case 0:
					stopAllTask();
					if (isChgPwd) {
						Toast.makeText(mContext, getString(R.string.RegActivity_modify_password_fail), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(
								mContext,
								mContext.getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
					}
					break;

				// Reply to the password task. Result code 1000 stores the account and opens the
				// shop step.
				case 1:
					verifyPasswordTask = null;
					toastResultMessage(jsonObject);
					int resultCode = jsonObject
							.getInt(Contents.HttpKey.ResultCode);
					if (resultCode == 1000) {
						SharedPreferencesHelper helper = SharedPreferencesHelper
								.getInstance(mContext);

						helper.putStringValue(Contents.Shared.username,
								username);
						helper.putStringValue(Contents.Shared.password,
								password);
						setNowView(TAG_REG_ADDSHOP);
					}
					break;

				// On success the Status field sets userState, defaulting to valid when the field
				// is missing; a valid user starts a store lookup whose reply is case 15.
				case 3:
					boolean result = false;
					String message = "";

					result = jsonObject
							.getBoolean(Contents.HttpResultKey.result);

					if (result) {
						try {
							userState = jsonObject.getInt("Status");
						} catch (JSONException e) {
							userState = TAG_USER_STATE_VALID;
						}
						if (TAG_USER_STATE_VALID == userState) {

							GetStoreTask getStoreTask = new GetStoreTask(
									handler, RegActivity.this);
							String[] par = { "" };
							getStoreTask.execute(par);
						}

						if (TAG_USER_STATE_ZTE_NOT_AGAIN == userState) {
							notZTEEmpAlertDialog();
						}

					} else {
						message = jsonObject
								.getString(Contents.HttpResultKey.message);
						Toast.makeText(RegActivity.this, message,
								Toast.LENGTH_SHORT).show();
						userState = TAG_USER_STATE_INVALID;
					}
					break;

				// Login reply after shop creation; the username and password pass on together with
				// the server's JSON.
				case 68:
					loginAsyncTask = null;
					LoginLogoutAction.onLoginSuccess(RegActivity.this,
							jsonObject, username, password);
					break;

				case 69:
					loginAsyncTask = null;
					Toast.makeText(RegActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;

				// Password change reply. On 1000 only the new password is stored, and the screen
				// closes.
				case 43:
					changePwdTask = null;
					toastResultMessage(jsonObject);
					int resultCode1 = jsonObject
							.getInt(Contents.HttpKey.ResultCode);
					if (resultCode1 == 1000) {
						SharedPreferencesHelper shelper = SharedPreferencesHelper
								.getInstance(RegActivity.this);

						shelper.putStringValue(Contents.Shared.password,
								password);
						isChgPwd = false;
						finish();
					}

					break;

				// Reset code sent: on 1000 the SMS step starts its countdown.
				case 41:
					forgetPwdTask = null;
					toastResultMessage(jsonObject);
					int resultCode2 = jsonObject
							.getInt(Contents.HttpKey.ResultCode);
					if (resultCode2 == 1000) {
						setNowView(6);
					}
					break;

				// Reset done. On 1000 the login screen opens with the isforgetPwd extra and this
				// screen closes.
				case 42:
					resetPwdTask = null;
					toastResultMessage(jsonObject);
					int resultCode6 = jsonObject
							.getInt(Contents.HttpKey.ResultCode);
					if (resultCode6 == 1000) {
						isforgetPwd = false;
						Intent intent = new Intent(RegActivity.this,
								LoginActivity.class);
						intent.putExtra("isforgetPwd", true);
						startActivity(intent);
						finish();
					}
					break;

				// Registration code sent: 1000 moves to the SMS step, otherwise the server message
				// is shown.
				case 5:
					verifyPhoneNumberTask = null;
					String resultMessage;
					int resultCode3 = jsonObject
							.getInt(Contents.HttpKey.ResultCode);
					if (resultCode3 == 1000) {
						setNowView(TAG_REG_SMS);
					} else {
						resultMessage = jsonObject
								.getString(Contents.HttpResultKey.message);
						Toast.makeText(RegActivity.this, resultMessage,
								Toast.LENGTH_SHORT).show();
					}
					break;

				// A correct SMS code stops the countdown before the password panel replaces the
				// phone panel.
				case 7:
					verifySignCodeTask = null;
					int resultCode4 = jsonObject
							.getInt(Contents.HttpKey.ResultCode);
					if (resultCode4 == 1000) {
						stopTimer();
						setNowView(TAG_REG_SET_PASS);
					} else {
						toastResultMessage(jsonObject);
					}
					break;
				case 11:
					boolean result1 = jsonObject
							.getBoolean(Contents.HttpResultKey.result);
					if (result1) {
						setNowView(TAG_REG_ADDSHOP);
						et_store_name.requestFocus();
					} else {
						Toast.makeText(RegActivity.this,
								jsonObject.getString(Contents.HttpResultKey.message),
								Toast.LENGTH_SHORT).show();
					}

					break;

				// Stores the first store of the reply and its id. Any failure, including an empty
				// array, stops the tasks, but finishReg still runs.
				case 15:
					try {
						JSONObject jo = jsonObject
								.getJSONArray(Contents.HttpResultKey.store)
								.getJSONObject(0);
						SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
								.getInstance(RegActivity.this);
						sharedPreferencesHelper.putStringValue(
								Contents.Shared.myshop, jo.toString());
						sharedPreferencesHelper.putStringValue(Contents.Shared.StoreId, jo.getString(Contents.HttpResultKey.id));
					} catch (Exception e) {
						stopAllTask();
					}
					finishReg();
					break;
				// Shop created: result code 1000 logs in through createStoreInfo, and its reply
				// comes back as case 68 or 69.
				case 19:
					createStoreTask = null;
					int resultCode5 = jsonObject.getInt(Contents.HttpKey.ResultCode);
					if (resultCode5 == 1000) {
						createStoreInfo();
					} else {
						toastResultMessage(jsonObject);
					}

					break;

				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	TextWatcher mynameOldTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_person_name_old.getText().toString();
			String str = FileUtils.stringFilter(editable);
			// If filtering changed the text, setText runs this watcher again. On that second pass
			// the text already equals the filtered form, so it does not recurse further.
			if (!editable.equals(str)) {
				et_person_name_old.setText(str);
				et_person_name_old.setSelection(start);
			} else {
				// An insertion (before is 0) puts the cursor one past start, and a deletion puts
				// it at start. For example, typing at index 3 of "abc" gives start 3 and length 4,
				// so the cursor goes to 4.
				if (start < editable.length() && before <= 0) {
					et_person_name_old.setSelection(start + 1);
				} else {
					et_person_name_old.setSelection(start);
				}
			}

			cou = et_person_name_old.length();

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher mysetPwdTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_set_pwd.getText().toString();
			String str = FileUtils.stringFilter(editable);
			// Same filter-and-cursor rule as the old-password watcher, applied to the new password
			// field.
			if (!editable.equals(str)) {
				et_set_pwd.setText(str);
				et_set_pwd.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_set_pwd.setSelection(start + 1);
				} else {
					et_set_pwd.setSelection(start);
				}
			}

			cou = et_set_pwd.length();

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	TextWatcher mysetRepeatpasswordTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_set_repeatpassword.getText().toString();
			String str = FileUtils.stringFilter(editable);
			// Same filter-and-cursor rule, applied to the retyped password field.
			if (!editable.equals(str)) {
				et_set_repeatpassword.setText(str);
				et_set_repeatpassword.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_set_repeatpassword.setSelection(start + 1);
				} else {
					et_set_repeatpassword.setSelection(start);
				}
			}

			cou = et_set_repeatpassword.length();

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

}
