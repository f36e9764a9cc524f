/*
 * Handles the steps after a successful login, and the exit and logout dialogs, by storing or
 * clearing values through SharedPreferencesHelper and switching activities. A login from the login
 * screen first clears stored preferences, keeping HOT_TIME_SHARE and setting NETREMIND and oneint
 * to true, then runs onLoginSuccess. That method saves the credentials and either opens
 * RegActivity when the response's data object has no usable Id, or stores store fields and the
 * token and opens ActMain. Each entry point overwrites the static mContext, which the later
 * callbacks read and cast to Activity or BaseActivity.
 */
package com.chinamobile.shandong.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.ActMain;
import com.chinamobile.shandong.activity.LoginActivity;
import com.chinamobile.shandong.activity.RegActivity;
import com.chinamobile.shandong.download.DownloadExcutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录 退出登录 模块
 * 
 */
public class LoginLogoutAction {
	/**
	 * Holds the context of the last caller and is read later by the button callbacks and
	 * startAddShopActivity, so it must be an Activity.
	 */
	private static Context mContext = null;

	/**
	 * 登录成功
	 * 
	 * @throws JSONException
	 */
	public static void onLoginSuccessFromLoginActivity(Context ctx,
			JSONObject value, String username, String password)
			throws JSONException {
		// 清除缓存数据
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mContext);
		// Read before clearPreference so it survives the wipe; a null result means nothing is
		// written back.
		String hotTimeShare = sharedPreferencesHelper.getStringValue(
				Contents.Shared.HOT_TIME_SHARE);
		sharedPreferencesHelper.clearPreference();
		// After clearing, these two flags are restored to true before any login data is written.
		sharedPreferencesHelper.putBooleanValue(Contents.Shared.NETREMIND, true);
		sharedPreferencesHelper.putBooleanValue(Contents.Shared.oneint, true);

		if (hotTimeShare != null) {
			sharedPreferencesHelper.putStringValue(
					Contents.Shared.HOT_TIME_SHARE, hotTimeShare);
		}
		// 登录公共方法
		onLoginSuccess(ctx, value, username, password);
	}

	/**
	 * 登录成功
	 * 
	 * @throws JSONException
	 */
	public static void onLoginSuccess(Context ctx, JSONObject value,
			String username, String password) throws JSONException {
		// Must be set before startAddShopActivity and the Activity casts below run.
		mContext = ctx;
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mContext);
		sharedPreferencesHelper.putStringValue(Contents.Shared.username,
				username);
		sharedPreferencesHelper.putStringValue(Contents.Shared.password,
				password);

		// Throws JSONException if the response has no data object, after username and password are
		// already saved.
		JSONObject jsonObject = value.getJSONObject(Contents.HttpKey.Data);
		// A missing Id or an empty-string Id leads to RegActivity. Any other Id, such as "42",
		// stores the store fields. A missing storeMasterId, Token or STORE_NAME then throws
		// midway, leaving the earlier puts saved.
		if (!jsonObject.has(Contents.HttpKey.Id)
				|| "".equals(jsonObject.getString(Contents.HttpKey.Id))) {// 判断shop Id
			startAddShopActivity();
		} else {

			// myshop and SALES_JSON both receive the whole data object as a string.
			sharedPreferencesHelper.putStringValue(Contents.Shared.myshop,
					jsonObject.toString());
			sharedPreferencesHelper.putStringValue(Contents.Shared.StoreId,
					jsonObject.getString(Contents.HttpKey.Id));
			sharedPreferencesHelper.putStringValue(
					Contents.Shared.StoreMasterId,
					jsonObject.getString(Contents.HttpKey.storeMasterId));
			JSONObject j = new JSONObject();
			j.put(Contents.HttpResultKey.myorder,
					jsonObject.getString(Contents.HttpResultKey.SALES_MYORDER));
			j.put(Contents.HttpResultKey.totalStores,
					jsonObject
							.getString(Contents.HttpResultKey.totalStores));
			sharedPreferencesHelper.putStringValue(Contents.Shared.SALES_JSON,
					jsonObject.toString());
			sharedPreferencesHelper.putStringValue(Contents.Shared.token,
					jsonObject.getString(Contents.HttpKey.Token));
			// Stored under the HttpResultKey.STORE_NAME name as its preference key.
			sharedPreferencesHelper.putStringValue(
					Contents.HttpResultKey.STORE_NAME,
					jsonObject.getString(Contents.HttpResultKey.STORE_NAME));
			// 记录全局的 token
			Contents.TOKEN = jsonObject.getString(Contents.HttpKey.Token);

			// 启动主界面
			Intent intent = new Intent(mContext, ActMain.class);
			// Finishing the calling activity after the slide animation keeps it out of the back
			// stack.
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(
					R.anim.slide_right_in, R.anim.slide_left_out);
			(((Activity) mContext)).finish();
		}
	}

	/*
	 * 启动添加shopActivity
	 */
	private static void startAddShopActivity() {
		Intent intent = new Intent(mContext, RegActivity.class);

		// RegActivity receives the TAG extra set to 1; the calling activity is finished as on the
		// main-screen path.
		intent.putExtra(Contents.IntentKey.TAG, 1);
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(
				R.anim.slide_right_in, R.anim.slide_left_out);
		(((Activity) mContext)).finish();
	}

	/**
	 * 显示退出应用程序的dialog
	 */

	public static void showExitDialog(Context ctx) {
		mContext = ctx;
		// Final so the anonymous button listeners can refer to it.
		final CommonTipDialog mDialog = new CommonTipDialog(mContext);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(mContext
				.getString(R.string.common_exit_tip));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Cancel only closes the dialog and changes no stored state.
				mDialog.dismiss();
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (mDialog != null) {

					BulkUtils.clearSharedPreferences();
					BulkUtils.deleteOrderList();
					BulkUtils.setCurDate(0L);
					// The executor is shut down only when it reports a running thread. killProcess
					// then ends the process at once, so nothing after it runs.
					if (DownloadExcutor.getInstance().hasThread()) {
						DownloadExcutor.getInstance().shutdown();
					}
					android.os.Process.killProcess(android.os.Process.myPid());

				}
			}
		});
		mDialog.show();
	}

	/**
	 * 显示用户主动退出登录的dialog
	 */

	public static void showLogoutDialog(Context ctx) {
		mContext = ctx;
		final CommonTipDialog lmDialog = new CommonTipDialog(mContext);
		lmDialog.setContainHeadVisi(View.GONE);
		lmDialog.setOneContentViewVisi(View.VISIBLE);
		lmDialog.setOneContentViewText(ctx.getString(R.string.exit_me_xiaowei)
				+ " " + ctx.getString(R.string.exit_we_noplay));
		lmDialog.setNegativeBtnListener(new View.OnClickListener() {

			public void onClick(View v) {

				lmDialog.dismiss();
			}
		});
		lmDialog.setPositiveBtnListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (lmDialog != null) {
					// Username and HOT_TIME_SHARE are read before clearPreference and written back
					// after it. Password, token and store data are not restored.
					SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
							.getInstance(mContext);
					// 用户名需保留 所以先取出来 再清除缓存数据
					String username = sharedPreferencesHelper
							.getStringValue(Contents.Shared.username);
					String hotTimeShare = sharedPreferencesHelper
							.getStringValue(Contents.Shared.HOT_TIME_SHARE);
					sharedPreferencesHelper.clearPreference();
					sharedPreferencesHelper.putStringValue(
							Contents.Shared.username, username);
					sharedPreferencesHelper.putBooleanValue(
							Contents.Shared.NETREMIND, true);
					sharedPreferencesHelper.putBooleanValue(
							Contents.Shared.oneint, true);
					if (hotTimeShare != null) {
						sharedPreferencesHelper.putStringValue(
								Contents.Shared.HOT_TIME_SHARE, hotTimeShare);
					}
					// Matches the global token that onLoginSuccess sets from the response.
					Contents.TOKEN = "";
					// 退出登录 需要关闭后台下载线程
					if (DownloadExcutor.getInstance().hasThread()) {
						DownloadExcutor.getInstance().shutdown();
					}

					// The cast after startActivity requires mContext to be a BaseActivity.
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					((BaseActivity) mContext).queitActivitys();

				}
			}
		});
		lmDialog.show();
	}
}
