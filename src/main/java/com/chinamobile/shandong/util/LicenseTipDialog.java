/*
 * Tip dialog built from the dialog_register_license layout; its content text view and positive
 * button are looked up once in the constructor and changed later through the three setters.
 * Nothing here dismisses the dialog, so a listener given to setPositiveBtnListener must do that if
 * the button should close it.
 */
package com.chinamobile.shandong.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.shandong.R;

/**
 * 弹出显示提醒对话框
 */
public class LicenseTipDialog extends Dialog {

    private Context context;

    private View mDialogView;
    

	public LicenseTipDialog(Context context) {
        super(context, R.style.WeidianAlertDialogTheme);
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_register_license, null);
        setContentView(mDialogView);
        this.context = context;

        // The layout must contain both ids; otherwise these fields stay null and every setter
        // throws.
        tvContent = (TextView) mDialogView.findViewById(R.id.tv_tip_dialog_content);
        tvPositive = (Button) mDialogView.findViewById(R.id.btn_tip_dialog_positive);
    }

    private TextView tvContent;
    

    private Button tvPositive;
    

    public void setOneContentViewText(String str) {
        tvContent.setText(str);
    }
    
    public void setPositiveBtnStr(String str){
    	tvPositive.setText(str);
    }

    public void setPositiveBtnListener(View.OnClickListener listener) {
        tvPositive.setOnClickListener(listener);
    }


}
