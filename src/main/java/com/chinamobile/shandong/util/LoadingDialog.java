/*
 * Shows and hides one app-wide loading dialog by posting messages to a static Handler, so show and
 * dismiss run on that handler's thread in the order they were posted. showLoading stores the
 * context, and optionally a caller handler, in static fields. The show message replaces any
 * existing dialog with a fresh one from createLoadingDialog. The dismiss message closes it and
 * clears both stored references. A back-key cancel sends message 155 to the caller handler if one
 * is registered.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.chinamobile.shandong.R;

/**
 * Dialog进度条
 *
 */
@SuppressLint("InflateParams")
public class LoadingDialog {

	/**
	 * Read when the show message is handled, not when showLoading runs, so two quick calls both
	 * build with the later context.
	 */
	private static Context context = null;
	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int DISMISS_PROGRESS_DIALOG = 2;
	private static Dialog mdialog = null;
	/**
	 * Changed only inside the handler, so it lags showLoading and dismissLoading by one message; a
	 * back-key cancel closes the dialog without resetting it.
	 */
	private static boolean isShowing = false;
	/**
	 * showLoading(Context) leaves this unchanged, so a handler from an earlier two-argument call
	 * stays registered until a dismiss message clears it.
	 */
	private static Handler mHandler = null;

	public static boolean isShowing() {
		return isShowing;
	}

	public static void setShowing(boolean isShowing) {
		LoadingDialog.isShowing = isShowing;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first initialises this class.
	 */
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
				
					try {
						// Dropping any earlier dialog first keeps at most one on screen when
						// showLoading is called twice.
						if(mdialog != null){
							if(mdialog.isShowing()){
								mdialog.dismiss();
							}
							mdialog = null;
						}
						mdialog = createLoadingDialog(context);
						mdialog.show();
						isShowing = true;
						
					} catch (Exception e) {
					}
					break;
				case DISMISS_PROGRESS_DIALOG:
					try {
						if (mdialog != null) {
							mdialog.dismiss();
							mdialog = null;
							isShowing = false;
						}
						// Cleared even when no dialog exists, so a later cancel cannot notify a
						// stale handler.
						context = null;
						mHandler = null;
					} catch (Exception e) {
						
					}

					break;
			}
		}
	};

	// 带进度外层dialog 被取消时发送消息通知上层
	public static void showLoading(final Context context, Handler h) {
		mHandler = h;
		showLoading(context);
	}

	/**
	 * 显示dialog
	 * 
	 * @param context
	 */
	public static void showLoading(Context context) {
		try {
			LoadingDialog.context = context;
			handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		} catch (Exception e) {

		}
	}

	/**
	 * 取消dialog
	 */
	public static void dismissLoading() {
		try {
			handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		} catch (Exception e) {

		}
	}

	/**
	 * 得到自定义的progressDialog
	 * 
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Dialog createLoadingDialog(Context context) {
		Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
		View v = LayoutInflater.from(context).inflate(
				R.layout.dialog_loading, null);// 得到加载view
		// Back key cancels the dialog and fires the listener below, while touches outside the
		// dialog are ignored.
		loadingDialog.setCancelable(true);// 可以用“返回键”取消
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// mHandler is read at cancel time, so whichever handler is registered then
				// receives message 155.
				if (mHandler != null) {
					// 通知上层加载已被取消
					mHandler.sendEmptyMessage(155);
				}
			}
		});
		loadingDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局

		return loadingDialog;

	}


}
