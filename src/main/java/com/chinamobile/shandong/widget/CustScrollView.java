/*
 * A plain ScrollView subclass that adds no behaviour; its three constructors pass straight to the
 * platform ones, so layouts can inflate it with or without a style.
 */
package com.chinamobile.shandong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The vertical scroller of the goods detail page (activity_goods_detail).
 */
public class CustScrollView extends ScrollView {

	public CustScrollView(Context context) {
		super(context);
	}

	public CustScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
