/*
 * Removes background drawables from views: the activity route and the array route both end in the
 * single-view method, and each route prints any exception instead of throwing it.
 */
package com.chinamobile.shandong.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * 界面销毁时释放背景图，减少内存占用
 */
public class VpAux {

	/**
	 * 释放界面根布局（setContentView 设置的布局）的背景
	 */
	public static void destroyView(Activity activity) {
		if (activity == null) {
			return;
		}
		try {
			// android.R.id.content is the frame that holds the setContentView layout, so its first
			// child is that layout; only that view's background is removed, not the backgrounds of
			// its descendants.
			View content = activity.findViewById(android.R.id.content);
			if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
				destroyView(((ViewGroup) content).getChildAt(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 释放一组控件的背景，null 项跳过
	 */
	public static void destroyView(View[] views) {
		if (views == null) {
			return;
		}
		for (View v : views) {
			destroyView(v);
		}
	}

	/**
	 * 释放控件的背景：先清除 Drawable 的回调，再去掉背景；null 或无背景的控件不处理
	 */
	@SuppressWarnings("deprecation")
	public static void destroyView(View v) {
		if (v == null) {
			return;
		}
		try {
			Drawable d = v.getBackground();
			if (d != null) {
				// The callback is cleared before the background is removed, so the drawable no
				// longer refers back to the view.
				d.setCallback(null);
				v.destroyDrawingCache();
				v.setBackgroundDrawable(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
