/*
 * EditText that, when a back key reaches it before the input method, may hide the view three
 * parents up; the event is always passed on to super afterwards, so normal handling continues.
 */
package com.chinamobile.shandong.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class LineEditText extends EditText {

	private Paint mPaint;

	private Context mcontext;

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		mcontext = context;
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.RED);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		View llComment = (View) this.getParent().getParent().getParent();
		Log.i("devuser", "高度：" + ZteUtil.px2dip(mcontext, llComment.getHeight()));
		int[] location = new int[2];
		llComment.getLocationOnScreen(location);
		WindowManager wm = ((Activity) mcontext).getWindowManager();
		int screenHeight = wm.getDefaultDisplay().getHeight();
		if(event.getKeyCode()== KeyEvent.KEYCODE_BACK && 
				ZteUtil.px2dip(mcontext, llComment.getHeight()) != 196 
					&& (screenHeight - location[1]) > ZteUtil.dip2px(mcontext, 57.0F)){
			
			llComment.setVisibility(View.GONE);
		}		
		return super.dispatchKeyEventPreIme(event);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
