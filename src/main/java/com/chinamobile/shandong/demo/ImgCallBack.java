package com.chinamobile.shandong.demo;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

	/**
	 * 异步加载图片成功后的回调
	 * 
	 * @param view
	 *           Item
	 * @param bitmap
	 *           加载的图片
	 */
	void resultImgCall( ImageView view , Bitmap bitmap);
}
