/*
 * Lets the user pick one of four payment rows and records the pick as an int code in the public
 * field payment. The chosen row's text turns top_background_red and the other three turn black.
 * The constructor caches the views and wires all four rows to one shared listener. The two buttons
 * get caller-supplied listeners, so a caller can read payment when a button is pressed. payment
 * stays 0 until a row is tapped, so 0 means no choice was made.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.R;

@SuppressLint("InflateParams")
public class PayTypeDialog extends Dialog {

	private View mDialogView;
	private Context context;
	/**
	 * Each tap overwrites it: ll_zhifubao gives 14, ll_yinlian 97, ll_weixin 16 and ll_huodao 100.
	 */
	public int payment = 0;

	private TextView tv_zhifubao;
	private TextView tv_yinlian;
	private TextView tv_weixin;
	private TextView tv_huodao;

	private LinearLayout ll_zhifubao;
	private LinearLayout ll_yinlian;
	private LinearLayout ll_weixin;
	private LinearLayout ll_huodao;

	private Button btn_common_dialog_negative;
	private Button btn_common_dialog_positive;

	public PayTypeDialog(Context context) {
		// Uses the loading_dialog style, not the alert theme that PayDialog uses.
		super(context, R.style.loading_dialog);
		mDialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_pay_type, null);
		setContentView(mDialogView);

		this.context = context;

		tv_zhifubao = (TextView) mDialogView.findViewById(R.id.tv_zhifubao);
		tv_yinlian = (TextView) mDialogView.findViewById(R.id.tv_yinlian);
		tv_weixin = (TextView) mDialogView.findViewById(R.id.tv_weixin);
		tv_huodao = (TextView) mDialogView.findViewById(R.id.tv_huodao);

		ll_zhifubao = (LinearLayout) mDialogView.findViewById(R.id.ll_zhifubao);
		ll_yinlian = (LinearLayout) mDialogView.findViewById(R.id.ll_yinlian);
		ll_weixin = (LinearLayout) mDialogView.findViewById(R.id.ll_weixin);
		ll_huodao = (LinearLayout) mDialogView.findViewById(R.id.ll_huodao);

		btn_common_dialog_negative = (Button) mDialogView
				.findViewById(R.id.btn_common_dialog_negative);
		btn_common_dialog_positive = (Button) mDialogView
				.findViewById(R.id.btn_common_dialog_positive);

		// listener is already non-null here, because instance field initialisers run before the
		// constructor body even though the field is declared below.
		ll_zhifubao.setOnClickListener(listener);
		ll_yinlian.setOnClickListener(listener);
		ll_weixin.setOnClickListener(listener);
		ll_huodao.setOnClickListener(listener);
	}

	/**
	 * Reads context and the four text views, which are set by the time any row can be tapped.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping ll_weixin, for example, sets payment to 16, colours tv_weixin red and the
			// other three black; repeating the tap gives the same state.
			switch (v.getId()) {
				case R.id.ll_zhifubao:
					payment = 14;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.top_background_red));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.black));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.black));
					tv_huodao.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case R.id.ll_yinlian:
					payment = 97;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.black));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.top_background_red));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.black));
					tv_huodao.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case R.id.ll_weixin:
					payment = 16;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.black));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.black));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.top_background_red));
					tv_huodao.setTextColor(context.getResources().getColor(R.color.black));
					break;
				case R.id.ll_huodao:
					payment = 100;
					tv_zhifubao.setTextColor(context.getResources().getColor(R.color.black));
					tv_yinlian.setTextColor(context.getResources().getColor(R.color.black));
					tv_weixin.setTextColor(context.getResources().getColor(R.color.black));
					tv_huodao.setTextColor(context.getResources().getColor(R.color.top_background_red));
					break;
			}
		}
	};

	/**
	 * With no listener set, the button does nothing and the dialog stays open.
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_common_dialog_negative.setOnClickListener(listener);
	}

	/**
	 * The listener decides what to do with payment; this class neither checks it nor dismisses the
	 * dialog.
	 */
	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_common_dialog_positive.setOnClickListener(listener);
	}
}
