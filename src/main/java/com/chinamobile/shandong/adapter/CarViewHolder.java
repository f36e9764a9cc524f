/*
 * Holds the child views of one cart row; CarAdapter fills it once per inflated view and keeps it
 * in that view's tag.
 */
package com.chinamobile.shandong.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CarViewHolder {
	ImageView mImage;
	TextView mTitle;
	TextView mInfo;
	RelativeLayout rootView;
	TextView mPrice;
	public CheckBox mSelect;
	TextView mAddCount;
	TextView mReduceCount;
	TextView mCountBtn;
	View topView;

}
