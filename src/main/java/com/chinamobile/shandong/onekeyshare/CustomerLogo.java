/*
 * Plain data holder pairing a label with enabled and disabled bitmaps and a click listener.
 */
package com.chinamobile.shandong.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

public class CustomerLogo
{

	public String label;

	public Bitmap enableLogo;

	public Bitmap disableLogo;

	public View.OnClickListener listener;

}
