package com.chinamobile.shandong.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of small circles under a ViewPager, one per page, the current page's filled red.
 */
public class CircleIndicator extends View {

	private ViewPager mViewPager;
	private int mCurrent;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private final float mGap;

	public CircleIndicator(Context context) {
		this(context, null);
	}

	public CircleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3.5f * density;
		mGap = 8 * density;
		mPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Follows the pager: the pager's adapter gives the number of circles and each page change
	 * moves the highlight. This takes the pager's page change listener.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		mCurrent = viewPager.getCurrentItem();
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrent = position;
				invalidate();
			}
		});
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null) {
			return;
		}
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		float step = mRadius * 2 + mGap;
		float rowWidth = count * mRadius * 2 + (count - 1) * mGap;
		float x = (getWidth() - rowWidth) / 2 + mRadius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			mPaint.setColor(i == mCurrent ? Color.parseColor("#E8323C") : Color.parseColor("#CCCCCC"));
			canvas.drawCircle(x + i * step, y, mRadius, mPaint);
		}
	}
}
