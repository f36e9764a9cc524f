/*
 * Builds a styled dialog from the dialog_pay layout that shows order details through one text
 * setter per field, an image background and one or two buttons. The constructor inflates the
 * layout and caches each view once, and the setters only write into those cached views. Callers
 * attach both button listeners; nothing here dismisses the dialog when a button is pressed.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.shandong.R;

@SuppressLint("InflateParams")
public class PayDialog extends Dialog {

	/**
	 * The values setButtonNum acts on; any other value leaves the negative button as it is.
	 */
	public static final int BUTTON_ONE = 1;
	public static final int BUTTON_TWO = 2;

	private View mDialogView;

	private TextView tvContent1;
	private TextView tvContent2;
	private TextView tvName;
	private TextView tvTel;
	private TextView tvAddress;
	private TextView tvMoney;
	private TextView tvPayDes;
	private TextView tvOrderNo;

	private ImageView img;

	private Button tvNegative;
	private Button tvPositive;
	private Context context;

	public PayDialog(Context context) {
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_pay, null);
		setContentView(mDialogView);

		this.context = context;

		// Each id must exist in dialog_pay, or the matching setter throws NullPointerException.
		tvContent1 = (TextView) mDialogView.findViewById(R.id.tvContent1);
		tvContent2 = (TextView) mDialogView.findViewById(R.id.tvContent2);
		tvName = (TextView) mDialogView.findViewById(R.id.tvName);
		tvTel = (TextView) mDialogView.findViewById(R.id.tvTel);
		tvAddress = (TextView) mDialogView.findViewById(R.id.tvAddress);
		tvMoney = (TextView) mDialogView.findViewById(R.id.tvMoney);
		tvOrderNo = (TextView) mDialogView.findViewById(R.id.tvOrderNo);
		// The pay-description text comes from the view with id tvDes.
		tvPayDes = (TextView) mDialogView.findViewById(R.id.tvDes);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);


		img = (ImageView) mDialogView.findViewById(R.id.img);
	}

	/**
	 * BUTTON_ONE hides the negative button with GONE, so its space collapses, and BUTTON_TWO shows
	 * it. The positive button is never changed here.
	 */
	public void setButtonNum(int num) {
		switch (num) {
			case BUTTON_ONE: {
				tvNegative.setVisibility(View.GONE);
				break;
			}
			case BUTTON_TWO:
				tvNegative.setVisibility(View.VISIBLE);
				break;
		}
	}

	public void setFirstLineContent(String str) {
		tvContent1.setText(str);
	}

	public void setSecondLineContent(String str) {
		tvContent2.setText(str);
	}

	public void setTvNameContent(String str) {
		tvName.setText(str);
	}

	public void setTvTelContent(String str) {
		tvTel.setText(str);
	}

	public void setTvAddressContent(String str) {
		tvAddress.setText(str);
	}

	public void setPayDes(String str){
		tvPayDes.setText(str);
	}
	public void setTvMoneyContent(String str) {
		tvMoney.setText(str);
	}

	public void setTvOrderNoContent(String str) {
		tvOrderNo.setText(str);
	}

	/**
	 * Sets the view's background resource, not its image source.
	 */
	public void setImageBackground(int resid) {
		img.setBackgroundResource(resid);
	}

	/**
	 * 设置negativeButton 单击消息
	 * 
	 * @param listener
	 */

	public void setNegativeBtnListener(View.OnClickListener listener) {

		// Replaces any listener set earlier; the dialog stays open unless the listener dismisses
		// it.
		tvNegative.setOnClickListener(listener);
	}

	/**
	 * 设置positiveButton 单击消息
	 * 
	 * @param listener
	 */

	public void setPositiveBtnListener(View.OnClickListener listener) {

		tvPositive.setOnClickListener(listener);
	}
}
