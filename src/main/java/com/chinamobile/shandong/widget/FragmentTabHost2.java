package com.chinamobile.shandong.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 底部标签栏: the support FragmentTabHost, declared in layout_main under android.R.id.tabhost.
 */
public class FragmentTabHost2 extends FragmentTabHost {

	public FragmentTabHost2(Context context) {
		super(context);
	}

	public FragmentTabHost2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
