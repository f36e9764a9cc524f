/*
 * Runs one SMS check inside a dialog. The get-code button starts a send task for the stored
 * username, and a successful reply starts a countdown that keeps the button disabled until it
 * ends. The OK button sends the typed code to a check task. Both tasks and the loading dialog
 * report to the private handler. The handler clears the finished task's field; after a timeout, a
 * cancel or an unreadable reply it re-enables the button unless a countdown is running; and when a
 * code is accepted it closes the dialog and notifies the caller.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.CheckContractStatusTask;
import com.chinamobile.shandong.task.SendSMSCodeTask;

import org.json.JSONObject;

/**
 * 下单短信验证对话框：向登录手机号发验证码，服务器核对通过后向调用方的 handler 发 220
 */
public class VerifyCodeDialog extends Dialog implements View.OnClickListener {
	/** Sent to the caller's handler once the server has accepted the code. */
	public static final int MSG_VERIFIED = 220;
	/** smstype of the order verification SMS, the same as the coupon order's. */
	private static final String SMS_TYPE = "4";
	private static final long COUNT_DOWN_MILLIS = 60 * 1000;

	private Context mContext;
	private Handler resultHandler;
	/**
	 * Read once in the constructor from the stored username. Both sending and checking use it, and
	 * an empty value blocks both with a toast.
	 */
	private String phone;
	private View mDialogView;
	private EditText et_code;
	private Button btn_get_code;
	/**
	 * Non-null while a send request is pending, so onClick starts no second send; the handler or
	 * stopAllTask sets it back to null.
	 */
	private SendSMSCodeTask sendSMSCodeTask = null;
	private CheckContractStatusTask checkCodeTask = null;
	/**
	 * Non-null only while the countdown runs. onFinish and dismiss set it back to null, and the
	 * handler reads it to decide whether the button may be re-enabled.
	 */
	private CountDownTimer countDownTimer = null;

	/**
	 * The tasks report here, not to the caller's handler: the caller's handler reads 5 and 7 as
	 * its own coupon steps. 155 is the loading dialog being cancelled.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each reply first hides the loading dialog, whichever task it came from.
			LoadingDialog.dismissLoading();
			try {
				switch (msg.what) {
				// On what 0, which shows the timeout message, every pending request is dropped.
				// The button is re-enabled only if no countdown is running, because a running
				// countdown re-enables it itself when it ends.
				case 0:
					stopAllTask();
					showToast(mContext.getString(R.string.common_network_timeout));
					setGetCodeEnabled(countDownTimer == null);
					break;
				case 5: // code sent
					sendSMSCodeTask = null;
					// msg.obj holds the reply text. A reply with no ResultCode makes getString
					// throw, which lands in the catch below.
					JSONObject sendReply = new JSONObject(msg.obj.toString());
					if (Contents.SUCCESS_CODE.equals(sendReply.getString(Contents.HttpKey.ResultCode))) {
						startCountDown();
					} else {
						// A refused send re-enables the button at once so the user can ask again.
						setGetCodeEnabled(true);
						showToast(sendReply.optString(Contents.HttpKey.Message));
					}
					break;
				case 7: // code checked
					checkCodeTask = null;
					JSONObject checkReply = new JSONObject(msg.obj.toString());
					if (Contents.SUCCESS_CODE.equals(checkReply.getString(Contents.HttpKey.ResultCode))) {
						// dismiss runs before the caller receives 220, so by then the tasks and
						// the timer are already stopped.
						dismiss();
						resultHandler.sendEmptyMessage(MSG_VERIFIED);
					} else {
						showToast(checkReply.optString(Contents.HttpKey.Message));
					}
					break;
				case 155:
					stopAllTask();
					setGetCodeEnabled(countDownTimer == null);
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				setGetCodeEnabled(countDownTimer == null);
				showToast(mContext.getString(R.string.common_network_data_fail));
			}
		}
	};

	/** handler gets what=220 (no obj) when the typed code is accepted. */
	public VerifyCodeDialog(Context context, Handler handler) {
		super(context, R.style.WeidianAlertDialogTheme);
		mContext = context;
		resultHandler = handler;
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_verify_code, null);
		setContentView(mDialogView);
		phone = SharedPreferencesHelper.getInstance(context).getStringValue(Contents.Shared.username);

		TextView tv_phone = (TextView) mDialogView.findViewById(R.id.tv_verify_phone);
		// A missing username is shown as an empty string rather than as the text null.
		tv_phone.setText(context.getString(R.string.dialog_verify_code_phone, phone == null ? "" : phone));
		et_code = (EditText) mDialogView.findViewById(R.id.et_verify_code);
		btn_get_code = (Button) mDialogView.findViewById(R.id.btn_get_verify_code);
		btn_get_code.setOnClickListener(this);
		mDialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
		mDialogView.findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_get_verify_code:
			if (TextUtils.isEmpty(phone)) {
				showToast(mContext.getString(R.string.aggrement_phone_null));
			} else if (sendSMSCodeTask == null) {
				// The button is disabled before the request goes out, so it cannot fire a second
				// send while the first is pending.
				setGetCodeEnabled(false);
				sendSMSCodeTask = new SendSMSCodeTask(mContext, handler);
				sendSMSCodeTask.execute(new String[] { SMS_TYPE, phone });
			}
			break;
		case R.id.btn_ok:
			String code = et_code.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				showToast(mContext.getString(R.string.aggrement_phone_null));
			} else if (TextUtils.isEmpty(code)) {
				showToast(mContext.getString(R.string.aggrement_code_hint));
			} else if (checkCodeTask == null) {
				// Only the check shows the loading dialog. Cancelling that dialog reaches the
				// handler as 155, which drops the request.
				LoadingDialog.showLoading(mContext, handler);
				checkCodeTask = new CheckContractStatusTask(mContext, handler);
				checkCodeTask.execute(new String[] { code, phone });
			}
			break;
		case R.id.btn_cancel:
			dismiss();
			break;
		}
	}

	/** The get-code button stays disabled for 60 s, showing the seconds left. */
	private void startCountDown() {
		setGetCodeEnabled(false);
		countDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining time is shown in whole seconds by integer division: 59,400 ms
				// shows as 59.
				btn_get_code.setText(mContext.getString(R.string.dialog_verify_code_wait,
						(int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				// The field is cleared before the button is re-enabled, so the handler's
				// countDownTimer == null checks hold from here on.
				countDownTimer = null;
				btn_get_code.setText(mContext.getString(R.string.aggrement_code_get));
				setGetCodeEnabled(true);
			}
		};
		countDownTimer.start();
	}

	/** Red when it can be tapped, grey while a code is on its way or the countdown runs. */
	private void setGetCodeEnabled(boolean enabled) {
		btn_get_code.setEnabled(enabled);
		btn_get_code.setBackgroundResource(enabled ? R.drawable.btn_default
				: R.drawable.btn_default_pressed);
	}

	private void stopAllTask() {
		if (sendSMSCodeTask != null) {
			sendSMSCodeTask.cancel(true);
			sendSMSCodeTask = null;
		}
		if (checkCodeTask != null) {
			checkCodeTask.cancel(true);
			checkCodeTask = null;
		}
	}

	private void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/** Closing stops the requests and the countdown, so no late reply reaches the caller. */
	@Override
	public void dismiss() {
		stopAllTask();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.dismiss();
	}
}
