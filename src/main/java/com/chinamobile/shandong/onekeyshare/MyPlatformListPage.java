/*
 * Shows the share panel in a bottom dialog and shares the content map through ShareSDK when the
 * panel reports platform taps. show must run before finish can close anything. onPlatformIconClick
 * builds one ShareParams per platform from reqData, lets the customize callback adjust it,
 * registers this object as the listener and starts the share. The three listener callbacks each
 * turn one outcome into a toast.
 */
package com.chinamobile.shandong.onekeyshare;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.chinamobile.shandong.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享面板页：在屏幕底部的对话框里放 MySharePlatformView，并把分享内容发到所选平台。
 */
public class MyPlatformListPage implements PlatformActionListener {
	private Context mContext;
	/**
	 * Held by reference and read by key only at click time, so later edits to the caller's map are
	 * what gets shared.
	 */
	private HashMap<String, Object> reqData;
	private ShareContentCustomizeCallback customizeCallback;
	/**
	 * Null until show runs, so calling finish first does nothing.
	 */
	private Dialog mDialog;

	public MyPlatformListPage(Context context, HashMap<String, Object> reqData,
			ShareContentCustomizeCallback customizeCallback) {
		mContext = context;
		this.reqData = reqData;
		this.customizeCallback = customizeCallback;
	}

	/** Shows panel in a full-width dialog at the bottom of the screen. */
	public void show(View panel) {
		mDialog = new Dialog(mContext, R.style.WeidianAlertDialogTheme);
		mDialog.setContentView(panel);
		mDialog.setCanceledOnTouchOutside(true);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.ChooseInfoDialog);
		mDialog.show();
	}

	public Context getContext() {
		return mContext;
	}

	/** Closes the panel. */
	public void finish() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Shares reqData, as the panel left it, on each platform (Platform objects), after the
	 * customize callback has had its say; then closes the panel. The result comes back as a
	 * toast.
	 */
	public void onPlatformIconClick(View v, ArrayList<Object> platforms) {
		for (Object o : platforms) {
			// Each element must be a Platform; any other type throws ClassCastException here.
			Platform plat = (Platform) o;
			Platform.ShareParams sp = new Platform.ShareParams();
			sp.setTitle(getValue("title"));
			sp.setTitleUrl(getValue("titleUrl"));
			sp.setText(getValue("text"));
			sp.setImageUrl(getValue("imageUrl"));
			sp.setUrl(getValue("url"));
			sp.setSite(getValue("site"));
			sp.setSiteUrl(getValue("siteUrl"));
			sp.setComment(getValue("comment"));
			// Runs after the defaults are set, so the callback can override any field for this
			// platform alone.
			if (customizeCallback != null) {
				customizeCallback.onShare(plat, sp);
			}
			plat.setPlatformActionListener(this);
			plat.share(sp);
		}
		// Closes the panel right after the shares start; their results arrive later through the
		// listener methods.
		finish();
	}

	private String getValue(String key) {
		Object value = reqData.get(key);
		// A missing key and a null value both become null, leaving that share field unset;
		// non-string values such as numbers are shared as their toString text.
		return value == null ? null : value.toString();
	}

	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> result) {
		showToast(R.string.MyPlatformListPage_share_success);
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		showToast(R.string.MyShopActivity_task_error);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		showToast(R.string.MyPlatformListPage_share_cancel);
	}

	private void showToast(int resId) {
		Toast.makeText(mContext.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}
}
