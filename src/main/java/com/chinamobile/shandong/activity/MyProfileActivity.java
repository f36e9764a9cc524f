/*
 * Shows and edits the signed-in user's profile. On creation it starts a background task to load
 * the profile and fills the fields from the JSON reply. It checks the birthday, then sends the
 * edited values through a second task. Both tasks report back through one shared Handler, which
 * hides the loading dialog and branches on the message code. Running tasks are held in fields so
 * the timeout path, the cancel message and onDestroy can cancel them.
 */
package com.chinamobile.shandong.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.GetMyProfileTask;
import com.chinamobile.shandong.task.ModifyProfileTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.FileUtils;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.VpAux;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的资料
 */
public class MyProfileActivity extends BaseActivity implements
		View.OnClickListener {
	
	/**
	 * The stored birthday is split on this separator and only the first token is shown, so a value
	 * like "date time" shows just the date part.
	 */
	private static final String BIRTHDAY_SEPERATER = " ";

	/**
	 * Gender codes as they appear in the profile JSON; saveMyProfile sends the same numbers, or
	 * "0" when no button is checked.
	 */
	private static final int GENDER_MAIL = 1;

	private static final int GENDER_FEMAIL = 2;

	/**
	 * Non-null only while a load or save is in flight; the handler clears it when the result
	 * arrives, and stopAllTask cancels whatever is still set.
	 */
	private GetMyProfileTask getMyProfileTask = null;
	
	private ModifyProfileTask modifyProfileTask = null;

	private EditText etPhoneNum = null;
	
	private EditText etEmail = null;
	
	private EditText etNickName = null;
	
	private EditText etID = null;
	
	private EditText etBirthday = null;
	
	private RadioGroup rgGender = null;
	private RadioButton rbMale = null;
	private RadioButton rbFemail = null;
	private EditText etIncomeRange = null;
	
	private TextView tvSave = null;
	
	private TextView tvModifyPhone = null;
	private TextView tvModifyEmail = null;
	private Context mContext = null;
	private TextView tv_profile_gender=null;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// initTopBar and initView must run before initValue, because the loaded result is written
		// into the views found here.
		allActivity.add(this);
		setContentView(R.layout.activity_myprofile);
		mContext = this;
		initTopBar();
		initView();
		initValue();
	}
	
	/**
	 * 初始化页面控件
	 */
	private void initView() {
		etPhoneNum = (EditText) findViewById(R.id.my_profile_phone_num);
		etEmail = (EditText) findViewById(R.id.my_profile_email);
		etNickName = (EditText) findViewById(R.id.my_profile_nickname);
		etID = (EditText) findViewById(R.id.my_profile_id);
		etBirthday = (EditText) findViewById(R.id.my_profile_birthday);
		
		rgGender = (RadioGroup) findViewById(R.id.my_profile_gender);
		rbMale = (RadioButton) findViewById(R.id.my_profile_gender_male);
		rbFemail = (RadioButton) findViewById(R.id.my_profile_gender_female);
		etIncomeRange = (EditText) findViewById(R.id.my_profile_income_range);
		
		tvSave = (TextView) findViewById(R.id.my_profile_save);

		tvModifyPhone = (TextView) findViewById(R.id.my_profile_modify_phone);
		tvModifyEmail = (TextView) findViewById(R.id.my_profile_modify_email);
		tv_profile_gender=(TextView) findViewById(R.id.tv_profile_gender);
		etNickName.addTextChangedListener(mynickNameTextWatcher);
		etIncomeRange.addTextChangedListener(myincomTextWatcher);
		
		etBirthday.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		tvModifyPhone.setOnClickListener(this);
		tvModifyEmail.setOnClickListener(this);
		
		// The field opens the date picker when it gains focus, and through onClick on later taps
		// while it already has focus.
		etBirthday.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 输入框获取焦点
				if (hasFocus) {
					modifyBirthday();
				}
			}
		});
	}

	/**
	 * 初始化页面的数据
	 */
	private void initValue() {
		// Shows the spinner before starting the task; every handler message dismisses it, whatever
		// the outcome.
		LoadingDialog.showLoading(this, handler);
		getMyProfileTask = new GetMyProfileTask(this, handler);
		getMyProfileTask.execute();
		// Captures "today" once, when the screen opens; dateListener and checkBirthday both
		// compare against this snapshot.
		nowCal=Calendar.getInstance();
	}
	
	/**
	 * 关闭所有的任务
	 */
	private void stopAllTask() {
		// Cancels with interruption and drops the reference, so calling this twice, or after a
		// task finished, is harmless.
		if(getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		}
		
		if(modifyProfileTask != null) {
			modifyProfileTask.cancel(true);
			modifyProfileTask = null;
		}
	}
	
	/**
	 * 获取后台信息后，更新页面
	 * @param jsonObject
	 * @throws JSONException
	 */
	private void setViewValue(JSONObject jsonObject) throws JSONException {
		// Each field has its own try block, so a missing key (getString throws) or a bad value
		// skips only that field. Empty strings and the literal text "null" leave the view
		// unchanged.
		try {
			String phoneNum = jsonObject.getString(Contents.HttpResultKey.phoneNumber);
			if(!"".equals(phoneNum) && !"null".equals(phoneNum)) {
				etPhoneNum.setText(phoneNum);
			}
		} catch (Exception e1) {
		}
		
		try {
			String email = jsonObject.getString(Contents.HttpResultKey.email);
			if(!"".equals(email) && !"null".equals(email)) {
				etEmail.setText(email);
			}
		} catch (Exception e1) {
		}
		
		try {
			String nickname = jsonObject.getString(Contents.HttpResultKey.nickname);
			if(!"".equals(nickname) && !"null".equals(nickname)) {
				etNickName.setText(nickname);
			}
		} catch (Exception e1) {
		}
		
		try {
			String id = jsonObject.getString(Contents.HttpResultKey.passPort);
			if(!"".equals(id) && !"null".equals(id)) {
				etID.setText(id);
			}
		} catch (Exception e1) {
		}
		
		try {
			String birthday = jsonObject.getString(Contents.HttpResultKey.birthday);
			if(!"".equals(birthday) && !"null".equals(birthday)) {
				etBirthday.setText(birthday.split(BIRTHDAY_SEPERATER)[0]);
			}
		} catch (Exception e1) {
		}
		
		try {
			String incomeRange = jsonObject.getString(Contents.HttpResultKey.incomeRange);
			if(!"".equals(incomeRange) && !"null".equals(incomeRange)) {
				etIncomeRange.setText(incomeRange);
			}
		} catch (Exception e1) {
		}
		
		try {
			String gender = jsonObject.getString(Contents.HttpResultKey.gender);
			if(!"".equals(gender) && !"null".equals(gender)) {
				// Values other than 1 or 2 leave both buttons unchecked, and a non-numeric value
				// is swallowed by the catch.
				if(Integer.parseInt(gender) == GENDER_MAIL) {
					rbMale.setChecked(true);
				}
				else if(Integer.parseInt(gender) == GENDER_FEMAIL) {
					rbFemail.setChecked(true);
				}
			}
		} catch (Exception e1) {
		}
	}
	
	/**
	 * 初始化顶部公用ViewBar
	 */
	private void initTopBar() {
		TextView topTitle = (TextView) findViewById(R.id.tv_top_title);
		topTitle.setText(R.string.my_profile_title);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.my_profile_modify_phone:
			Intent modifyPhoneIntent = new Intent(this, ModifyPhoneEmailActivity.class);
			Bundle bundle=new Bundle();
			// The same constants serve as the request-type extra and, in onActivityResult, as the
			// result codes that the child screen returns.
			bundle.putInt(Contents.IntentKey.MODIFY_TYPE, MODIFY_PHONE_SUCCESS);
			modifyPhoneIntent.putExtras(bundle);
			startActivityForResult(modifyPhoneIntent, 0);
			break;
		case R.id.my_profile_modify_email:
			Intent modifyEmailIntent = new Intent(this, ModifyPhoneEmailActivity.class);
			Bundle modifyEmailbundle=new Bundle();
			modifyEmailbundle.putInt(Contents.IntentKey.MODIFY_TYPE, MODIFY_EMAIL_SUCCESS);
			modifyEmailIntent.putExtras(modifyEmailbundle);
			startActivityForResult(modifyEmailIntent, 0);
			break;
		case R.id.my_profile_birthday:
			modifyBirthday();
			break;
		case R.id.my_profile_save:
			saveMyProfile();
			break;
		default:
			break;
		}
	}
	public static final int MODIFY_PHONE_SUCCESS=1;
	public static final int MODIFY_EMAIL_SUCCESS=2;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Branches on resultCode, not requestCode. After a phone change, this screen passes the
		// code to its own caller and closes. After an email change, it only updates the email
		// field from the returned extra.
		switch (resultCode) {
		case MODIFY_PHONE_SUCCESS:
			Intent i=new Intent();
			setResult(MODIFY_PHONE_SUCCESS, i);
			finish();
			break;
		case MODIFY_EMAIL_SUCCESS:
			String email = intent.getExtras().getString(Contents.IntentKey.MODIFY_RESULT);
			etEmail.setText(email);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * 修改生日
	 */
	private void modifyBirthday() {
		// Defaults to today. If the field has text, it must be in "year/month/day" form with a
		// 1-based month, as dateListener writes it. The month is turned back to 0-based for the
		// dialog.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar
				.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String date = etBirthday.getText().toString().trim();
		if (!"".equals(date)) {
			String tmp[] = date.split("/");
			year = Integer.parseInt(tmp[0]);
			month = Integer.parseInt(tmp[1]);
			day = Integer.parseInt(tmp[2]);
		}

		new DatePickerDialog(this, dateListener, year, month - 1, day).show();
	}
	
	/**
	 * 生日控件
	 */
	DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			// Setting the flag makes checkBirthday validate the field on the next save, even if
			// this pick is rejected below.
			birthdayClick=true;
			int nowYear=nowCal.get(Calendar.YEAR);
			int nowMonth=nowCal.get(Calendar.MONTH);
			int nowDay=nowCal.get(Calendar.DAY_OF_MONTH);
			// The picker month is 0-based, so it is compared directly with Calendar.MONTH. Years
			// at least 100 back, future dates and today itself are rejected. Example: with today
			// in year Y, month index 5, day 10, a pick of Y/5/10 fails because dayOfMonth >=
			// nowDay, while Y/5/9 is stored as "Y/6/9".
			if(year<=nowYear-100||year>nowYear||(year==nowYear&&month>nowMonth)||
					(year==nowYear&&month==nowMonth&&dayOfMonth>=nowDay)){
				String mes=mContext.getString(R.string.my_profile_birhtday_right);
				Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
			}else{
				// The month is written 1-based, which is the format that modifyBirthday and
				// checkBirthday parse.
				etBirthday.setText(year + "/" + (month + 1) + "/" + dayOfMonth);
			}
		}
	};
	
	/**
	 * 保存用户信息
	 */
	private void saveMyProfile() {
		String birthday = etBirthday.getText().toString().trim();
		// Saving checks only the birthday rule. When it fails, a toast is shown and no task
		// starts.
		if(!checkBirthday()){
			String mes=mContext.getString(R.string.my_profile_birhtday_right);
			Toast.makeText(mContext, mes, Toast.LENGTH_SHORT).show();
		}else{
			LoadingDialog.showLoading(this, handler);
			String id = etID.getText().toString().trim();
	
			String gender = "";
			int checkedId = rgGender.getCheckedRadioButtonId();
			if(R.id.my_profile_gender_male == checkedId) {
				// String concatenation turns the int into "1" or "2"; an unchecked group sends
				// "0".
				gender += 1;
			}
			else if(R.id.my_profile_gender_female == checkedId) {
				gender += 2;
			}
			else {
				gender += "0";
			}
			
			String incomeRange = etIncomeRange.getText().toString().trim();
			
			String nickname = etNickName.getText().toString().trim();
			
			// ModifyProfileTask receives the values by position, so this order must match what the
			// task reads.
			String[] param = {id, gender, birthday, incomeRange, nickname};
			modifyProfileTask = new ModifyProfileTask(this, handler);
			modifyProfileTask.execute(param);
		}
	}
	/**
	 * When no new date has been picked since the last successful check, this returns true without
	 * parsing. A failure returns early and leaves the flag set, so the next save checks again.
	 */
	private boolean checkBirthday(){
		boolean isRight=true;
		if(birthdayClick){
			String date = etBirthday.getText().toString().trim();
			System.out.println("birthday  ="+date);
			if (!"".equals(date)) {
				String tmp[] = date.split("/");
				int year = Integer.parseInt(tmp[0]);
				int month = Integer.parseInt(tmp[1]);
				int day = Integer.parseInt(tmp[2]);
				int nowYear=nowCal.get(Calendar.YEAR);
				int nowMonth=nowCal.get(Calendar.MONTH);
				int nowDay=nowCal.get(Calendar.DAY_OF_MONTH);
				// Same rule as dateListener, but the text month is 1-based, so it is compared with
				// nowMonth + 1. Example: today month index 5 day 10; text "Y/6/10" fails and
				// "Y/6/9" passes.
				if(year<=nowYear-100||year>nowYear||(year==nowYear&&month>nowMonth+1)||
						(year==nowYear&&month==nowMonth+1&&day>=nowDay)){
					return false;
				}
			}
			birthdayClick=false;
		}
		return isRight;
	}
	
	/**
	 * 校验页面必须填写的内容
	 * @return
	 */
	private boolean checkControlData() {
		// Checks fields in a fixed order and toasts only the first empty one. Text fields use the
		// input prompt; the birthday and gender use the choose prompt.
		String toastInput = mContext.getString(R.string.my_profile_input_mes);
		String toastCheck = mContext.getString(R.string.my_profile_check_mes);
		String toastMes = "";
		if(etPhoneNum.length() <= 0) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_phone_num);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if((etEmail.length() <= 0)) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_email);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if((etNickName.length() <= 0)) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_nickname);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if((etID.length() <= 0)) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_id);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if((etBirthday.length() <= 0)) {
			toastMes = toastCheck + mContext.getString(R.string.my_profile_birthday);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if((etIncomeRange.length() <= 0)) {
			toastMes = toastInput + mContext.getString(R.string.my_profile_income_range);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		else if(!rbMale.isChecked() && !rbFemail.isChecked()) {
			toastMes = toastCheck + mContext.getString(R.string.my_profile_gender);
			Toast.makeText(mContext, toastMes, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * handler：界面内统一Handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 隐藏转轮
			LoadingDialog.dismissLoading();

			JSONObject jsonObject = null;
			switch (msg.what) {
			// Reports a timeout and cancels both tasks, not only the one that failed.
			case 0:
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			case 95:
				// The load result. Only a success result code fills the views; any other code is
				// ignored without a message.
				getMyProfileTask = null;
				try {
					if(msg.obj != null) {
						jsonObject = new JSONObject(msg.obj.toString());
						String result = jsonObject
								.getString(Contents.HttpKey.ResultCode);
						if (Contents.SUCCESS_CODE.equals(result)) {
							setViewValue(jsonObject.getJSONObject(Contents.HttpKey.Data));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					return;
				}
				break;
			case 96:
				// The save result. Both branches toast the server message, and the screen closes
				// only on success.
				modifyProfileTask = null;
				try {
					if(msg.obj != null) {
						jsonObject = new JSONObject(msg.obj.toString());
						
						String code = jsonObject
								.getString(Contents.HttpKey.ResultCode);
						if (Contents.SUCCESS_CODE.equals(code)) {
							Toast.makeText(mContext,
									jsonObject.getString(Contents.HttpKey.Message),
									Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(mContext,
									jsonObject.getString(Contents.HttpKey.Message),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					return;
				}
				break;
			// Cancels any running task without showing a message.
			case 155:
				stopAllTask();
				break;
			default:
				break;
			}
		}
	};
	private Calendar nowCal=null;
	/**
	 * Set by dateListener and cleared by checkBirthday after a successful check; it decides
	 * whether the birthday text is checked at all.
	 */
	private Boolean birthdayClick=false;
	

	
	/**
	 * nickName输入框监听
	 */
	TextWatcher mynickNameTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String result = etNickName.getText().toString();
			// FileUtils.stringFilter returns the allowed form of the text. Calling setText with it
			// calls this watcher again, but the filtered text then matches and no further setText
			// happens.
			String later = FileUtils.stringFilter(result);
			if (!result.equals(later)) {
				etNickName.setText(later);
				etNickName.setSelection(start);
			}else{
				// For a plain insert (before is 0) the caret moves just past the new character.
				// Example: typing one char at position 3 gives start 3, length 4, so the selection
				// becomes 4. Deletions put the caret at start.
				if(start<result.length()&&before<=0){
					etNickName.setSelection(start+1);
				}else{
					etNickName.setSelection(start);
				}
				
			}
			cou = etNickName.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	
	/**
	 * incomeRange输入框监听
	 */
	TextWatcher myincomTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String result = etIncomeRange.getText().toString();
			// Same filtering and caret handling as the nickname watcher, applied to the income
			// field.
			String later = FileUtils.stringFilter(result);
			if (!result.equals(later)) {
				etIncomeRange.setText(later);
				etIncomeRange.setSelection(start);
			} else {
				if(start<result.length()&&before<=0){
					etIncomeRange.setSelection(start+1);
				}else{
					etIncomeRange.setSelection(start);
				}
			}
			cou = etIncomeRange.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	@Override
	protected void onDestroy() {
		// Cancels pending tasks before teardown so no result is delivered to this activity after
		// it is destroyed.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();
	}
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
}
