/*
 * Draws a row of page circles for a ViewPager, sized either by a fixed loop count or by the
 * adapter's own count. Attaching a pager makes this view its page change listener. A page
 * selection updates mCurrentPage and redraws, and every event is passed on to the listener given
 * to setOnPageChangeListener. onDraw reduces the stored page modulo the circle count, so a pager
 * whose adapter repeats the real pages still fills the right circle. setViewPagerLoop sets the
 * count before attaching, because attaching already reads the current item and redraws.
 */
package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 轮播圆点: one circle per real page of a looping ViewPager, the current one (position modulo
 * the real count) filled.
 */
public class LoopCirclePageIndicator extends View implements PageIndicator {

    /**
     * Null until a pager is attached; setCurrentItem and getCircleCount check for that.
     */
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /** Pages in one turn of the loop; 0 means the adapter's own count. */
    private int mRealCount;
    private int mCurrentPage;
    private boolean mCentered;
    private float mRadius;
    /**
     * Paint starts black, so unless setStrokeColor and setFillColor are called, both the rings and
     * the filled circle are black.
     */
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopCirclePageIndicator(Context context) {
        this(context, null);
    }

    public LoopCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults scale with screen density: a 3 dp radius and a 1 dp ring, so at a density of 2
        // that is a 6 px radius and a 2 px ring.
        float density = getResources().getDisplayMetrics().density;
        mRadius = 3 * density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintFill.setStyle(Paint.Style.FILL);
    }

    public void setCentered(boolean centered) {
        mCentered = centered;
        invalidate();
    }

    public void setRadius(float radius) {
        mRadius = radius;
        invalidate();
    }

    /** Colour of the ring drawn for every page. */
    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    /** Colour of the current page's circle. */
    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    /**
     * Follows a pager whose adapter repeats realCount pages; page p is shown as circle
     * p % realCount.
     */
    public void setViewPagerLoop(ViewPager view, int realCount) {
        // Stored before attaching so that the redraw inside setViewPager already uses realCount
        // circles.
        mRealCount = realCount;
        setViewPager(view);
    }

    @Override
    public void setViewPager(ViewPager view) {
        mViewPager = view;
        // This takes the pager's only page change listener; setOnPageChangeListener passes the
        // events on.
        mViewPager.setOnPageChangeListener(this);
        // Starts from the pager's raw position, which may be a looped index larger than the circle
        // count; onDraw reduces it.
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(item);
        }
        // Stored even with no pager attached, so the indicator can still be moved by hand.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The raw position is kept; the modulo is applied only when drawing.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    private int getCircleCount() {
        // A positive loop count wins. Otherwise the adapter's count is used, and a missing pager
        // or adapter gives 0 circles, so nothing is drawn.
        if (mRealCount > 0) {
            return mRealCount;
        }
        PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCircleCount();
        if (count == 0) {
            return;
        }
        // Example: with realCount 4 and pager position 9, circle 1 is filled.
        int current = mCurrentPage % count;
        // Centre to centre is three radii, which leaves one radius between circles.
        float step = mRadius * 3;
        // The row runs from the left edge of the first circle to the right edge of the last: 4
        // circles of radius 6 give 3 × 18 + 12 = 66 px.
        float rowWidth = (count - 1) * step + mRadius * 2;
        float left = getPaddingLeft();
        if (mCentered) {
            // Centring splits the free width equally. If the row is wider than the padded area,
            // this goes negative and the row spills past both sides.
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
        }
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + mRadius + i * step;
            // The filled disc is drawn first, so the ring is painted on top of it.
            if (i == current) {
                canvas.drawCircle(cx, cy, mRadius, mPaintFill);
            }
            canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
        }
    }
}
