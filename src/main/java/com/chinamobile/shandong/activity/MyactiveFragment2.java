/*
 * Shows the store's custom activity page in a WebView: onCreateView loads the address built by
 * getActiveUrl, onKeyDown lets the host step back through the page's history, and onDestroyView
 * tears the WebView down. The webview field links the three; it is null before the view exists and
 * after it is destroyed, and onKeyDown then returns false.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

/**
 * 活动：本店的定制活动页面（Contents.Url.CoustomActivityIndex）
 */
@SuppressLint("SetJavaScriptEnabled")
public class MyactiveFragment2 extends Fragment {

	private WebView webview = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_myactive, container, false);
		webview = (WebView) v.findViewById(R.id.wv_myactive);
		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// 页面中的链接在本页打开
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps it in this same WebView, so each
				// followed link adds a history entry that onKeyDown can go back through.
				view.loadUrl(url);
				return true;
			}
		});
		webview.loadUrl(getActiveUrl());
		return v;
	}

	/**
	 * 活动页面地址：CoustomActivityIndex 以 "?" 结尾，后接店铺ID和令牌
	 */
	private String getActiveUrl() {
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(getActivity());
		String token = Contents.TOKEN;
		if (TextUtils.isEmpty(token)) {
			token = sharedPreferencesHelper.getStringValue(Contents.Shared.token, "");
		}
		// For store id 12 and token abc the text appended to the base address is
		// storeId=12&token=abc; a missing value leaves its part empty, as in token=.
		return Contents.Url.CoustomActivityIndex + "storeId="
				+ sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId, "") + "&token=" + token;
	}

	/**
	 * 返回键：活动页面能后退时后退并返回 true，否则返回 false（由界面处理返回）
	 */
	public boolean onKeyDown() {
		// MainActivity 在任何一页都会调用，只在本页显示时后退
		if (webview != null && isVisible() && getUserVisibleHint() && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {
		if (webview != null) {
			// The WebView is stopped and taken out of its parent before destroy(), and the field
			// is cleared so later calls find no view.
			webview.stopLoading();
			if (webview.getParent() != null) {
				((ViewGroup) webview.getParent()).removeView(webview);
			}
			webview.destroy();
			webview = null;
		}
		super.onDestroyView();
	}
}
