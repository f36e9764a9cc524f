package com.chinamobile.shandong;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/**
 * Robolectric's own TabHost shadow puts tab indicators outside the TabWidget; these empty
 * shadows (named in robolectric.properties) let the real TabHost code run instead.
 */
@Implements(TabHost.class)
public class RealTabHost extends org.robolectric.shadows.ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
