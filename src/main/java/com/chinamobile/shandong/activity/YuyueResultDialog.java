/*
 * Shows the outcome of a booking: three message lines, the booker's name and phone, an order
 * number, an image and one or two buttons. The caller constructs the dialog, fills the content and
 * listeners through the setters, and then calls show; the dialog fills in no content itself.
 */
package com.chinamobile.shandong.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.shandong.R;

/**
 * 预约结果对话框
 */
public class YuyueResultDialog extends Dialog {
	private Context mContext = null;

	/**
	 * initView looks up every child view inside this layout, so it must be inflated before
	 * initView runs.
	 */
	private View mDialogView;
	private TextView tvContent1;
	private TextView tvContent2;
	private TextView tvContent3;
	private TextView tv_yuyue_name;
	private TextView tv_yuyue_tel;
	private TextView tv_order_num;

	private ImageView img;
	private Button tvNegative;
	private Button tvPositive;

	/**
	 * Values for setButtonNum: BUTTON_ONE hides the negative button and BUTTON_TWO shows it.
	 */
	public static final int BUTTON_ONE = 1;
	public static final int BUTTON_TWO = 2;

	public YuyueResultDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		// Inflated with no parent and set as the content view; view lookups then go through
		// mDialogView.
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_yuyue_result, null);
		this.setContentView(mDialogView);
		mContext = context;
		initView();
	}

	private void initView() {
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tvContent1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tvContent2);
		tvContent3 = (TextView) mDialogView.findViewById(R.id.tvContent3);
		tv_yuyue_name = (TextView) mDialogView.findViewById(R.id.tv_yuyue_name);
		tv_yuyue_tel = (TextView) mDialogView.findViewById(R.id.tv_yuyue_tel);
		tv_order_num = (TextView) mDialogView.findViewById(R.id.tv_order_num);

		img = (ImageView) mDialogView.findViewById(R.id.img);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
	}

	/**
	 * Any other number leaves the negative button's visibility unchanged.
	 */
	public void setButtonNum(int num) {
		switch (num) {
		case BUTTON_ONE:
			tvNegative.setVisibility(View.GONE);
			break;
		case BUTTON_TWO:
			tvNegative.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setFirstLineContent(String content) {
		tvContent1.setText(content);
	}

	public void setSecondLineContent(String content) {
		tvContent2.setText(content);
	}

	public void setThirdContent(String content) {
		tvContent3.setText(content);
	}

	public void setTvNameContent(String content) {
		tv_yuyue_name.setText(content);
	}

	public void setTvTelContent(String content) {
		tv_yuyue_tel.setText(content);
	}

	public void setTvOrderNumContent(String content) {
		tv_order_num.setText(content);
	}

	/**
	 * Sets the image's background rather than its source drawable; the booking screen uses this
	 * for the failure image.
	 */
	public void setImageBackground(int resId) {
		img.setBackgroundResource(resId);
	}

	/**
	 * Buttons get click handling only through these setters. Neither button closes the dialog
	 * unless its listener does so.
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		tvNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}



}
