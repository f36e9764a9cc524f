/*
 * Lets the user change either the account phone number or the bound email address; an int extra
 * read in onCreate picks the flow, which sets the title and the input section shown. Input is
 * checked locally first. Then a loading dialog is shown and a background task is started with the
 * values. Every task replies through the shared handler, which dismisses the dialog, shows the
 * server message for any result code other than 1000, and otherwise dispatches on the message
 * code. In the phone flow a successful SMS code request starts a countdown, and the request label
 * stays disabled until it reaches zero. On success the activity returns the new value to its
 * caller and finishes.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.BindingEmailTask;
import com.chinamobile.shandong.task.ChangePhoneNumTask;
import com.chinamobile.shandong.task.VerifyPhoneNumberTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.FileUtils;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.VpAux;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改手机号码
 * 修改邮箱地址
 * 邮箱地址目前不需要发送验证码，故页面上做一个验证地方，两次地址是否相同。
 */
public class ModifyPhoneEmailActivity extends BaseActivity implements View.OnClickListener {

	private static final String EMAIL_FORMAT = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";

	/**
	 * Accepted values of the MODIFY_TYPE extra; any other value, including the default 0, shows
	 * neither section and leaves the title unset.
	 */
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_EMAIL = 2;

	/**
	 * Set once in onCreate and read by initTopView, initView and the save click to choose the
	 * phone or email branch.
	 */
	private int mType = 0;
	private boolean mGetVerifyCode = false;
	private Timer time;
	/**
	 * Seconds counted down after a code is sent; startTimer copies it into timenum.
	 */
	private static final int VERIFYCODE_VALID_TIME = 60; //获取验证码的有效时间
	/**
	 * Filled when a request is sent, so the success paths return the submitted value rather than
	 * whatever the field holds by then.
	 */
	private String mPhoneNum = "";
	private String mEmail ="";

	private LinearLayout llModifyPhone = null;
	private LinearLayout llGetVeriyCode = null;
	private LinearLayout llModifyEmail = null;
	private EditText etPhoneNum = null;
	private EditText etVerifyCode = null;
	/**
	 * tvSmsTimeWarning is the clickable code-request label; tvSmsTimeWarning1 shows the remaining
	 * seconds while the countdown runs.
	 */
	private TextView tvSmsTimeWarning = null;
	private TextView tvSmsTimeWarning1 = null;
	private TextView tvSave = null;
	private EditText etEmail = null;
	private EditText etEmailConfirm = null;

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_modify_phone_email);
		mContext = this;
		// The starting intent must carry extras; when the key is missing the type falls back to 0.
		mType = getIntent().getExtras().getInt(Contents.IntentKey.MODIFY_TYPE,0);
		initTopView();
		initView();
	}

	private void initView() {
		llModifyPhone = (LinearLayout) findViewById(R.id.view_modify_phone);
		llModifyEmail = (LinearLayout) findViewById(R.id.view_modify_email);
		llGetVeriyCode = (LinearLayout) findViewById(R.id.modify_phone_get_verifycode);
		if (mType == TYPE_PHONE) {
			llModifyPhone.setVisibility(View.VISIBLE);
		}else if (mType == TYPE_EMAIL) {
			llModifyEmail.setVisibility(View.VISIBLE);
		}
		etPhoneNum = (EditText) findViewById(R.id.modify_phone_num);
		etVerifyCode = (EditText) findViewById(R.id.modify_phone_verify_code);
		tvSmsTimeWarning = (TextView) findViewById(R.id.modify_phone_sms_time_warning);
		tvSmsTimeWarning1=(TextView)findViewById(R.id.modify_phone_sms_time_warning1);
		tvSave = (TextView) findViewById(R.id.modify_phone_email_save);
		etEmail = (EditText) findViewById(R.id.modify_email);
		etEmailConfirm = (EditText) findViewById(R.id.modify_email_confirm);

		tvSmsTimeWarning.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		etEmail.addTextChangedListener(myetEmailTextWatcher);
		etEmailConfirm.addTextChangedListener(myetEmailConfirmTextWatcher);
	}

	private void initTopView() {
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		if (mType == TYPE_PHONE) {
			tvTopTitle.setText(R.string.modify_phone_title);
		}else if(mType == TYPE_EMAIL){
			tvTopTitle.setText(R.string.modify_email_title);
		}
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_phone_email_save:
			//隐藏软键盘
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the focused view's window token before the save
			// branch runs.
			im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			if (mType == TYPE_PHONE) {
				savePhoneNum();
			}else if(mType == TYPE_EMAIL){
				saveEmail();
			}
			break;

		case R.id.modify_phone_sms_time_warning:
			getVerifyCode();
			break;
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * An empty string counts as valid and any other text must match EMAIL_FORMAT completely;
	 * saveEmail rejects empty input before it gets here.
	 */
	private boolean isEmailValid(String email) {
		boolean isValid = true;
		if (email == null || !email.equals("")) {
			Pattern patternEmail = Pattern.compile(EMAIL_FORMAT);
			Matcher matcherEmail  = patternEmail.matcher(email);
			isValid = matcherEmail.matches();
		}
		return isValid;
	}
	
	// 保存邮箱
	private void saveEmail() {
		// Checks run in order (non-empty, format, confirmation present, both equal), and the first
		// failure shows its toast and stops. Only when all pass is the trimmed address kept in
		// mEmail and sent to the binding task, whose reply arrives on handler.
		String email = etEmail.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_input_email), Toast.LENGTH_SHORT).show();
		}else if(!isEmailValid(email)){
			Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_input_email_error), Toast.LENGTH_SHORT).show();
		}else{
			String emailConfirm = etEmailConfirm.getText().toString().trim();
			if (TextUtils.isEmpty(emailConfirm)) {
				Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_input_email_confirm), Toast.LENGTH_SHORT).show();
			}else {
				if (!email.equals(emailConfirm)) {
					Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_input_email_wrong), Toast.LENGTH_SHORT).show();
				}else {
					LoadingDialog.showLoading(ModifyPhoneEmailActivity.this, handler);
					mEmail = email;
					String[] param = { email };
					bindingEmailTask = new BindingEmailTask(this, handler);
					bindingEmailTask.execute(param);
				}
			}
		}
	}

	// 判断手机号码是否合法，保存手机号码
	private void savePhoneNum() {
		// Only the length is checked: any trimmed 11-character entry passes, a 10-character one
		// gets the error toast, and the characters themselves are not inspected.
		String phoneNum = etPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)||phoneNum.length()!=11) {
			Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_input_right_phone), Toast.LENGTH_SHORT).show();
		}else {
			String verifyCode = etVerifyCode.getText().toString().trim();
			if ("".equals(verifyCode)) {
				Toast.makeText(this, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
			}else {
				LoadingDialog.showLoading(ModifyPhoneEmailActivity.this, handler);
				mPhoneNum = phoneNum;
				String[] param = { phoneNum, verifyCode };
				changePhoneNumTask = new ChangePhoneNumTask(this, handler);
				changePhoneNumTask.execute(param);
				// Once the change request is sent, the countdown is cancelled and the request
				// label gets back its initial text, click handling and red background, so a new
				// code can be requested right away.
				mGetVerifyCode = false;
				stopTimer();
				tvSmsTimeWarning1.setText("");
				tvSmsTimeWarning1.setVisibility(View.GONE);
				tvSmsTimeWarning.setText(getString(R.string.reg_btn_verify_code));
				tvSmsTimeWarning.setVisibility(View.VISIBLE);
				tvSmsTimeWarning.setClickable(true);
				llGetVeriyCode.setBackgroundResource(R.drawable.bg_btn_login_red);
			}
		}
	}

	// 获取验证码
	private void getVerifyCode() {
		// Same 11-character rule as savePhoneNum. The task receives the change-purpose SMS type
		// and the number, and the countdown starts only when handler later receives message 5.
		String phoneNum = etPhoneNum.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNum)||phoneNum.length()!=11) {
			Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_input_right_phone), Toast.LENGTH_SHORT).show();
		}else {
			LoadingDialog.showLoading(ModifyPhoneEmailActivity.this, handler);
			String[] param = { Contents.VeriyCodeType.SMSTYPE_CHANGE, phoneNum };
			getVerifyCodeTask = new VerifyPhoneNumberTask(this, handler);
			getVerifyCodeTask.execute(param);
			mGetVerifyCode = true;
		}
	}

	/**
	 * 修改邮箱地址，邮箱控件输入文字同步判断。
	 */
	TextWatcher myetEmailTextWatcher = new TextWatcher() {
		private int cou = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
				// Each edit passes the text through FileUtils.stringFilter. If that changes it,
				// the filtered text replaces the field and the caret goes to the edit's start;
				// that setText fires this watcher again, and the second pass sees unchanged text.
				// Otherwise a pure insertion before the end moves the caret one past start, e.g.
				// typing at position 3 of abc gives abcd with the caret at 4, while replacements
				// and deletions put it at start.
				String editable = etEmail.getText().toString();
				String str = FileUtils.stringFilter(editable);
				if(!editable.equals(str)){
					etEmail.setText(str);
					etEmail.setSelection(start);
				}else{
					if(start < editable.length() && before <= 0)
						etEmail.setSelection(start + 1);
					else{
						etEmail.setSelection(start);
					}
				}
				cou = etEmail.length();
		}

		int selectionEnd = 0;

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Same filtering and caret handling as the email watcher, applied to the confirmation field.
	 */
	TextWatcher myetEmailConfirmTextWatcher = new TextWatcher() {
		private int cou = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
				String editable = etEmailConfirm.getText().toString();
				String str = FileUtils.stringFilter(editable);
				if(!editable.equals(str)){
					etEmailConfirm.setText(str);
					etEmailConfirm.setSelection(start);
				}else{
					if(start < editable.length() && before <= 0)
						etEmailConfirm.setSelection(start + 1);
					else{
						etEmailConfirm.setSelection(start);
					}
				}
				cou = etEmailConfirm.length();
		}

		int selectionEnd = 0;

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, including those that end in an
			// error toast.
			LoadingDialog.dismissLoading();
			JSONObject jsonob = null;
			try {
				// A non-null obj must be JSON text. A result code other than 1000 shows the
				// server's message and returns before the switch, so no success branch runs.
				if( msg.obj != null )
				{
					jsonob = new JSONObject( msg.obj.toString() );
					if( jsonob.getInt(Contents.HttpKey.ResultCode) != 1000){
						Toast.makeText(mContext, jsonob.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				switch (msg.what) {
				// Code 0 is reported as a network timeout and cancels all outstanding tasks.
				case 0: {
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}
				// Code 97 completes the phone change through savePhoneNumSuccess, which calls
				// finish, then still toasts the server message.
				case 97: {
					savePhoneNumSuccess(jsonob);
					Toast.makeText(ModifyPhoneEmailActivity.this, jsonob.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
					break;
				}
				// Code 5 starts the resend countdown.
				case 5: {
					sendGetVerifyCodeMsgSuccess(jsonob);
					break;
				}
				// Code 99 ends the email flow with result code 2 and the address kept in mEmail.
				case 99: {
					Toast.makeText(ModifyPhoneEmailActivity.this, getString(R.string.modify_phone_email_save_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					intent.putExtra(Contents.IntentKey.MODIFY_RESULT, mEmail);
					ModifyPhoneEmailActivity.this.setResult(2, intent);
					ModifyPhoneEmailActivity.this.finish();
					break;
				}
				case 155: {
					stopAllTask();
					break;
				}
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// JSON that cannot be parsed or lacks a key is handled like a timeout: toast and
				// cancel all tasks.
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		}
	};

	/**
	 * 修改手机号码成功
	 */
	private void savePhoneNumSuccess(JSONObject jsonob) {
		// The new number replaces the stored username in shared preferences before the caller
		// receives result code 1 with the number; the email flow uses code 2, so callers can tell
		// the two apart.
		SharedPreferencesHelper.getInstance(this).putStringValue(Contents.Shared.username, mPhoneNum);
		Intent intent = new Intent();
		intent.putExtra(Contents.IntentKey.MODIFY_RESULT, mPhoneNum);
		ModifyPhoneEmailActivity.this.setResult(1, intent);
		ModifyPhoneEmailActivity.this.finish();
	}
	
	/**
	 * 发送验证码成功后，开始倒计时
	 * @param jsonob
	 * @throws JSONException
	 */
	private void sendGetVerifyCodeMsgSuccess(JSONObject jsonob)
			throws JSONException {

		// Disables the request label, shows the seconds field and switches to the pressed
		// background until timerHandler restores them at zero.
		tvSmsTimeWarning.setText(getString(R.string.layout_viewregsms_second));
		tvSmsTimeWarning.setClickable(false);
		tvSmsTimeWarning1.setVisibility(View.VISIBLE);
		llGetVeriyCode.setBackgroundResource(R.drawable.btn_default_pressed);
		startTimer();
	}
	/**
	 * Created on the activity's thread, so the TimerTask's background ticks reach the views only
	 * through it. Each message 0 shows timenum, or at zero stops the timer and turns the label
	 * into a clickable resend button.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if (timenum == 0) {
					stopTimer();
					tvSmsTimeWarning1.setText("");
					tvSmsTimeWarning1.setVisibility(View.GONE);
					tvSmsTimeWarning.setText(getString(R.string.modify_phone_email_resend));
					tvSmsTimeWarning.setClickable(true);
					llGetVeriyCode.setBackgroundResource(R.drawable.bg_btn_login_red);
				} else {
					tvSmsTimeWarning1.setText(timenum + "");
				}
				break;
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Seconds left, decremented on the timer thread and read by timerHandler; stopTimer resets it
	 * to 0.
	 */
	private int timenum = 0;

	/**
	 * 开启计时器
	 */
	private void startTimer() {
		// Cancelling first keeps at most one timer ticking when a code is requested again.
		stopTimer();
		time = new java.util.Timer();
		timenum = VERIFYCODE_VALID_TIME;// 60S
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				timenum--;
				timerHandler.sendEmptyMessage(0);
			}
		};
		// The first tick runs at once, so the label shows 59 immediately; tick k fires after k-1
		// seconds and shows 60-k, so zero is reached on the 60th tick, about 59 seconds after
		// start.
		time.schedule(task, 0, 1000);
	}

	/**
	 * 停止计时器
	 */
	private void stopTimer() {
		// Does nothing when no timer exists, so timenum is reset only when a timer was running.
		if (time != null) {
			time.cancel();
			time = null;
			timenum = 0;
		}
	}

	private BindingEmailTask bindingEmailTask = null;    //绑定邮箱的TASK
	private ChangePhoneNumTask changePhoneNumTask = null;	// 修改手机号码的TASK
	private VerifyPhoneNumberTask getVerifyCodeTask = null;

	/**
	 * 停止所有的TASK
	 */
	public void stopAllTask() {
		// Each task is cancelled and its field cleared, so later calls from handler or onDestroy
		// skip it.
		if (bindingEmailTask != null) {
			bindingEmailTask.cancel(true);
			bindingEmailTask = null;
		}
		if (changePhoneNumTask != null) {
			changePhoneNumTask.cancel(true);
			changePhoneNumTask = null;
		}
		if (getVerifyCodeTask != null) {
			getVerifyCodeTask.cancel(true);
			getVerifyCodeTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		stopTimer();
		stopAllTask();
		// Pending messages are removed from both handlers so a late tick or task reply does not
		// touch this activity's views after destruction.
		timerHandler.removeCallbacksAndMessages(null);
		handler.removeCallbacksAndMessages(null);
		destoryImageBackGround();
		super.onDestroy();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.modify_phone_email_save));
	}
}
