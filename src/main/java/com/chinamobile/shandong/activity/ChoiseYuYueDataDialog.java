/*
 * Lets the user pick one of the seven days that follow a given date. The constructor inflates the
 * layout, then initView wires the radio group so that each check copies that button's label into
 * date, and initValue labels the seven buttons from currentDate. Callers attach their own ok and
 * cancel listeners and read the pick through getDate afterwards, since the dialog neither
 * dismisses itself nor reports a choice on its own.
 */
package com.chinamobile.shandong.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.TimeUtil;

/**
 * 选择日期的窗体
 */
public class ChoiseYuYueDataDialog extends Dialog {
	private Context mContext = null;
	private String currentDate;
	ListView lv_date;

	private Button btn_cancel = null;
	private Button btn_ok = null;

	private View mDialogView;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private RadioButton radioBtn3;
	private RadioButton radioBtn4;
	private RadioButton radioBtn5;
	private RadioButton radioBtn6;
	private RadioButton radioBtn7;
	private RadioGroup raGroup1 = null;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private Long DAY = 86400000L;
	/**
	 * Label of the checked button; it stays null until the user checks one, so getDate returns
	 * null if nothing was picked.
	 */
	private String date;
	private int index;

	public String getDate() {
		return date;
	}

	public ChoiseYuYueDataDialog(Context context, String currentDate) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_choise_date, null);
		setContentView(mDialogView);

		mContext = context;
		this.currentDate = currentDate;
		// initView must run before initValue, because initValue sets text on the buttons that
		// initView looks up.
		initView();
		initValue();

	}

	private void initView() {

		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		this.radioBtn1 = ((RadioButton) findViewById(R.id.radioBtn1));
		this.radioBtn2 = ((RadioButton) findViewById(R.id.radioBtn2));
		this.radioBtn3 = ((RadioButton) findViewById(R.id.radioBtn3));
		this.radioBtn4 = ((RadioButton) findViewById(R.id.radioBtn4));
		this.radioBtn5 = ((RadioButton) findViewById(R.id.radioBtn5));
		this.radioBtn6 = ((RadioButton) findViewById(R.id.radioBtn6));
		this.radioBtn7 = ((RadioButton) findViewById(R.id.radioBtn7));
		this.raGroup1 = ((RadioGroup) findViewById(R.id.radioGroup1));
		this.raGroup1 = ((RadioGroup) findViewById(R.id.radioGroup1));
		this.raGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radioBtn1) {
							date = radioBtn1.getText().toString();

						} else if (checkedId == R.id.radioBtn2) {
							date = radioBtn2.getText().toString();
						} else if (checkedId == R.id.radioBtn3) {
							date = radioBtn3.getText().toString();
						} else if (checkedId == R.id.radioBtn4) {
							date = radioBtn4.getText().toString();
						} else if (checkedId == R.id.radioBtn5) {
							date = radioBtn5.getText().toString();
						} else if (checkedId == R.id.radioBtn6) {
							date = radioBtn6.getText().toString();
						} else {
							// Any other id, including -1 when the group is cleared, falls through
							// to the seventh button's label.
							date = radioBtn7.getText().toString();
						}
					}
				});
	}

	/**
	 * 显示当前日期之后的七天
	 */
	private void initValue() {
		// The first button is the day after currentDate, not currentDate itself; each later time
		// adds one more DAY, so time7 lies 7 × 86,400,000 = 604,800,000 ms after the parsed start.
		Long time1 = TimeUtil.getTime(currentDate) + DAY;

		Long time2 = time1 + DAY;
		Long time3 = time2 + DAY;
		Long time4 = time3 + DAY;
		Long time5 = time4 + DAY;
		Long time6 = time5 + DAY;
		Long time7 = time6 + DAY;

		// Only the text before the first space of the formatted value is kept, so any part after a
		// space is dropped; these labels are what onCheckedChanged later copies into date.
		radioBtn1.setText(TimeUtil.getDateTime(time1).split(" ")[0]);
		radioBtn2.setText(TimeUtil.getDateTime(time2).split(" ")[0]);
		radioBtn3.setText(TimeUtil.getDateTime(time3).split(" ")[0]);
		radioBtn4.setText(TimeUtil.getDateTime(time4).split(" ")[0]);
		radioBtn5.setText(TimeUtil.getDateTime(time5).split(" ")[0]);
		radioBtn6.setText(TimeUtil.getDateTime(time6).split(" ")[0]);
		radioBtn7.setText(TimeUtil.getDateTime(time7).split(" ")[0]);

	}

	/**
	 * 设置取消按钮监听事件
	 */
	public void setCancelBtnListener(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}

	/**
	 * 设置确认按钮监听事件
	 */
	public void setOkBtnListener(View.OnClickListener listener) {
		// The ok button has no other handler, so reading getDate and dismissing are left to this
		// listener.
		btn_ok.setOnClickListener(listener);
	}
}
