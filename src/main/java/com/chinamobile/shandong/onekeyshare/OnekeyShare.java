package com.chinamobile.shandong.onekeyshare;

import android.content.Context;

import java.util.HashMap;

/**
 * 快捷分享：收集分享内容，show 时弹出分享面板（MyPlatformListPage + MySharePlatformView）。
 */
public class OnekeyShare {
	/**
	 * The share content, under the keys MySharePlatformView and MyPlatformListPage read. The panel
	 * gets this same map, so its rewrites (text, url) are what is shared.
	 */
	private HashMap<String, Object> shareParamsMap = new HashMap<String, Object>();
	private boolean silent;
	private Context myShopActvity;
	private MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener;
	private ShareContentCustomizeCallback customizeCallback;
	private int notifyIcon;
	private String notifyTitle;
	private boolean flag;
	private String rebate;
	private String tvShareTitle;
	private boolean isBtnCopyInfoHidden;
	private boolean isBtnPreHidden;
	private boolean isBtnEditHidden;
	private boolean isBtnDelHidden;

	public OnekeyShare() {
	}

	public void setMyShopActvity(Context context) {
		myShopActvity = context;
	}

	/** Told when the panel's copy (5) or preview (6) button is pressed. */
	public void setShareDialogOnClickListener(
			MySharePlatformView.ShareDialogOnClickListener listener) {
		shareDialogOnClickListener = listener;
	}

	/**
	 * Kept only: the share result is reported with a toast, not a notification.
	 */
	public void setNotification(int icon, String title) {
		notifyIcon = icon;
		notifyTitle = title;
	}

	public void setTitle(String title) {
		shareParamsMap.put("title", title);
	}

	public void setTitleUrl(String titleUrl) {
		shareParamsMap.put("titleUrl", titleUrl);
	}

	public void setText(String text) {
		shareParamsMap.put("text", text);
	}

	public void setImageUrl(String imageUrl) {
		shareParamsMap.put("imageUrl", imageUrl);
	}

	public void setUrl(String url) {
		shareParamsMap.put("url", url);
	}

	public void setSite(String site) {
		shareParamsMap.put("site", site);
	}

	public void setSiteUrl(String siteUrl) {
		shareParamsMap.put("siteUrl", siteUrl);
	}

	public void setComment(String comment) {
		shareParamsMap.put("comment", comment);
	}

	/** true for a product share; the callers have already built the text from it. */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setProductId(String productId) {
		shareParamsMap.put("productid", productId);
	}

	/** Kept only: the panel reads the store id from the preferences. */
	public void setStoreId(String storeId) {
		shareParamsMap.put("storeid", storeId);
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	/** "shareAppGoods" makes the panel register the share with the server first. */
	public void setCaller(String caller) {
		shareParamsMap.put("caller", caller);
	}

	/** "product" or "store", sent with a goods share. */
	public void setShareType(String shareType) {
		shareParamsMap.put("sharetype", shareType);
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	/** Kept only: the panel sends credit id "1". */
	public void setIntegral(String integral) {
		shareParamsMap.put("integral", integral);
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	public void setTvShareTitle(String title) {
		tvShareTitle = title;
	}

	public void setBtnCopyInfoHidden(boolean hidden) {
		isBtnCopyInfoHidden = hidden;
	}

	public void setBtnPreHidden(boolean hidden) {
		isBtnPreHidden = hidden;
	}

	public void setBtnEditHidden(boolean hidden) {
		isBtnEditHidden = hidden;
	}

	public void setBtnDelHidden(boolean hidden) {
		isBtnDelHidden = hidden;
	}

	/**
	 * Opens the share panel over context (an Activity: the panel is a Dialog and may show the
	 * loading dialog). Call it after every setter.
	 */
	public void show(Context context) {
		MyPlatformListPage page = new MyPlatformListPage(context, shareParamsMap,
				customizeCallback);
		MySharePlatformView panel = new MySharePlatformView(context);
		panel.setData(shareParamsMap, silent);
		panel.setParent(page);
		panel.setShareDialogOnClickListener(shareDialogOnClickListener);
		panel.setRebate(rebate);
		panel.setTvShareTitle(tvShareTitle);
		// The panel's setters hide a button only for true; every caller passes false.
		panel.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		panel.setBtnPreHidden(isBtnPreHidden);
		panel.setBtnEditHidden(isBtnEditHidden);
		panel.setBtnDelHidden(isBtnDelHidden);
		panel.setVisible();
		page.show(panel);
	}
}
