/*
 * On each connectivity broadcast, shuts down the shared DownloadExcutor whenever the Wi-Fi network
 * is reported as not connected. The mobile network info is fetched but not consulted.
 */
package com.chinamobile.shandong.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.chinamobile.shandong.download.DownloadExcutor;

public class NetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		@SuppressWarnings("unused")
		NetworkInfo mobNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// shutdown is called without the hasThread check used in LoginLogoutAction.
		if (!wifiNetInfo.isConnected()) {
			DownloadExcutor.getInstance().shutdown();
		}
	}

}
