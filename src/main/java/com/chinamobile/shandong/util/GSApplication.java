package com.chinamobile.shandong.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;

/**
 * 应用基类：保存全局实例，提供版本信息和保存的登录信息
 */
public class GSApplication extends UILApplication {

	private static GSApplication instance;

	public static GSApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Screens other than ActMain/MainActivity show images through ImageLoader without
		// initialising it; initialising here keeps them working when one of them is the first
		// screen of a process. ActMain and MainActivity check getInitState() and skip a second init.
		if (!UILApplication.getInitState()) {
			UILApplication.initImageLoader(this);
		}
	}

	/**
	 * 退出：结束传入的界面（调用方随后结束进程）
	 */
	public void exit(Activity activity) {
		if (activity != null) {
			activity.finish();
		}
	}

	/**
	 * 保存的用户名和密码，作为后台登录的参数
	 */
	public static HashMap<String, Object> getLoginvalue(Context context) {
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(context);
		HashMap<String, Object> hm = new HashMap<String, Object>();
		hm.put(Contents.HttpKey.Username,
				sharedPreferencesHelper.getStringValue(Contents.Shared.username));
		hm.put(Contents.HttpKey.Password,
				sharedPreferencesHelper.getStringValue(Contents.Shared.password));
		return hm;
	}

	/**
	 * 版本名称，取不到时返回""
	 */
	public String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null || info.versionName == null) {
			return "";
		}
		return info.versionName;
	}

	/**
	 * 版本号，取不到时返回0
	 */
	public int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		if (info == null) {
			return 0;
		}
		return info.versionCode;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
