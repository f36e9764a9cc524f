/*
 * Builds a tip dialog from one inflated layout. The constructor looks up the title area, the
 * message, an optional check box and two buttons once, and the setters then change those views in
 * place. Both buttons start out dismissing the dialog. Setting a button listener replaces that
 * default, so the new listener must call dismiss itself if the dialog should close.
 */
package com.chinamobile.shandong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.R;

/**
 * 通用提示对话框：标题区、一段提示文字、可选的复选框，一个或两个按钮
 */
public class CommonTipDialog extends Dialog {

	private View mDialogView;
	private LinearLayout llHead;
	private TextView tvContent;
	private CheckBox cbTip;
	private Button tvNegative;
	private Button tvPositive;

	public CommonTipDialog(Context context) {
		// Uses the app's own dialog theme. The layout is inflated with no parent and set as the
		// whole content view.
		super(context, R.style.WeidianAlertDialogTheme);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_common_tip, null);
		setContentView(mDialogView);

		llHead = (LinearLayout) mDialogView.findViewById(R.id.ll_tip_dialog_head);
		tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
		cbTip = (CheckBox) mDialogView.findViewById(R.id.cb_tip_dialog);
		tvNegative = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_negative);
		tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
		// Until the caller sets its own listeners, both buttons just close the dialog.
		View.OnClickListener dismissListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Used by both buttons until setNegativeBtnListener or setPositiveBtnListener
				// replaces it.
				dismiss();
			}
		};
		tvNegative.setOnClickListener(dismissListener);
		tvPositive.setOnClickListener(dismissListener);
	}

	/** View.VISIBLE or View.GONE for the title area. */
	public void setContainHeadVisi(int visibility) {
		llHead.setVisibility(visibility);
	}

	public void setOneContentViewVisi(int visibility) {
		tvContent.setVisibility(visibility);
	}

	public void setOneContentViewText(String str) {
		tvContent.setText(str);
	}

	/** A Gravity value, e.g. Gravity.LEFT; the text is centred by default. */
	public void setOneContentViewGravity(int gravity) {
		tvContent.setGravity(gravity);
	}

	public void setCheckBoxVisible(boolean visible) {
		// False uses GONE rather than INVISIBLE, so a hidden box takes no room in the layout.
		cbTip.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getCheckBoxChecked() {
		return cbTip.isChecked();
	}

	/** 1 shows only the positive button; 2 (the default) shows both. */
	public void setButtonNum(int num) {
		// Any value other than 1 shows the negative button. The positive button's visibility is
		// never changed here.
		tvNegative.setVisibility(num == 1 ? View.GONE : View.VISIBLE);
	}

	public void setNegativeBtnStr(String str) {
		tvNegative.setText(str);
	}

	public void setPositiveBtnStr(String str) {
		tvPositive.setText(str);
	}

	public void setNegativeBtnListener(View.OnClickListener listener) {
		tvNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		tvPositive.setOnClickListener(listener);
	}
}
