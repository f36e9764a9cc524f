/*
 * Shows a horizontally paged product carousel with a dot indicator pinned to its bottom, and
 * advances it one page every five seconds. setData stores the list, and updateViewShow rebuilds a
 * BigRecommendAdapter, ties the indicator to the real page count and jumps to the middle of the
 * virtual range. Auto scrolling is a self-rescheduling message loop on MyHandler, gated by
 * isAutoScroll: each SCROLL_WHAT message moves one page and posts the next one. Attaching to a
 * window starts the loop, detaching stops it, and a touch restarts the countdown.
 */
package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.chinamobile.shandong.bean.IndexSubjectBean;
import com.chinamobile.shandong.util.DensityUtil;

import java.util.List;

/**
 * 轮播控件
 */
public class HomeBigRecommendView extends RelativeLayout {
    public String uuid;
    public Handler mRequestHandler;
    public ViewPager viewPager;
    public boolean clickRefresh = false;
    public LoopCirclePageIndicator circlePageIndicator;
    /**
     * Gates both scrollOnce and sendScrollMessage, so clearing it ends the loop even while a
     * message is being handled.
     */
    boolean isAutoScroll = true;
    /**
     * Built with the view, so it binds to the looper of the thread that constructs the view, and
     * every scroll step runs on that thread.
     */
    MyHandler handler = new MyHandler();

    public static final int SCROLL_WHAT = 111111;
    public static final int interval = 5000;  //循环播放时间

    BigRecommendAdapter adapter;

    public HomeBigRecommendView(Context context) {
        super(context);
        initView();
    }

    public HomeBigRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }


    private void initView() {
        viewPager = new ViewPager(getContext());

        addView(viewPager);
        RelativeLayout.LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, //宽度
                LayoutParams.MATCH_PARENT); //轮播图高度
        // Each touch event reposts the scroll message with the full 5000 ms delay, so the next
        // automatic move comes 5000 ms after the last touch event. Returning false leaves the
        // event to the ViewPager for swiping.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                startAutoScroll();
                return false;
            }
        });
        // 增加圓點
        circlePageIndicator = new LoopCirclePageIndicator(getContext());
        // The dot strip is 12 dp tall and full width, sits 5 dp above the bottom edge, and is
        // drawn over the pager.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 12));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.bottomMargin = DensityUtil.dip2px(getContext(), 5);

        circlePageIndicator.setCentered(true);
        float radius = DensityUtil.dip2px(getContext(), 3.5f);
        circlePageIndicator.setRadius(radius);
        circlePageIndicator.setPadding(DensityUtil.dip2px(getContext(), 20), 0, 0, 0);
        circlePageIndicator.setStrokeColor(Color.GRAY);
        circlePageIndicator.setFillColor(Color.RED);
        circlePageIndicator.setLayoutParams(params);

        addView(circlePageIndicator);
    }

    List<IndexSubjectBean.DataBean.ActivitiesProductsBean> data;

    /**
     * 设置数据, 更新底部小圆点
     */
    public void setData(List<IndexSubjectBean.DataBean.ActivitiesProductsBean> activitiesProducts) {
        this.data = activitiesProducts;
        updateViewShow();
    }

    /**
     * 更新并显示界面
     */
    public void updateViewShow() {
        if (data == null || data.size() == 0)
            return;


        // Detaching first makes the pager destroy the pages built by the old adapter before the
        // new one is attached.
        viewPager.setAdapter(null);
        adapter = new BigRecommendAdapter(data, getContext());
        viewPager.setAdapter(adapter);
        viewPager.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();

        // The indicator gets the real page count from pages(), not the virtual count from
        // getCount, so it draws one dot for each page of three products.
        circlePageIndicator.setViewPagerLoop(viewPager, adapter.pages());
        circlePageIndicator.setVisibility(View.VISIBLE);
        circlePageIndicator.notifyDataSetChanged();
        circlePageIndicator.invalidate();

        // Starts in the middle so the user can swipe both ways. With 7 products (3 pages) this is
        // 500000 % 3 = 2, not the first page.
        viewPager.setCurrentItem(adapter.getCount() / 2);
        isAutoScroll = true;
        startAutoScroll();
    }

    /**
     * With three or fewer products getCount is 1, so the first tick stops auto scrolling and
     * handleMessage then posts nothing more. Otherwise it moves to the next virtual position, for
     * example from 500000 to 500001, and wraps to 0 only after 999999.
     */
    private void scrollOnce() {
        if (adapter != null && viewPager != null && isAutoScroll) {
            int cur = viewPager.getCurrentItem();
            int sum = adapter.getCount();
            if (sum <= 1) {
                stopAutoScroll();
            } else {
                int next = (cur + 1) % sum;
                viewPager.setCurrentItem(next);
            }
        }
    }


    /**
     * 开始自动轮播
     */
    public void startAutoScroll() {
        isAutoScroll = true;
        sendScrollMessage(interval);
    }

    /**
     * 停止自动轮播
     */
    public void stopAutoScroll() {
        isAutoScroll = false;
        handler.removeMessages(SCROLL_WHAT);
    }

    /**
     * Does nothing while auto scrolling is off, so a tick that has just stopped the loop cannot
     * post itself again.
     */
    private void sendScrollMessage(long delayTimeInMills) {
        /** remove messages before, keeps one message is running at most **/
        if (isAutoScroll) {
            handler.removeMessages(SCROLL_WHAT);
            handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
        }
    }

    public void showLoading() {
    }

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick moves first and then reschedules, so the loop runs until stopAutoScroll
            // clears the flag and removes the pending message.
            switch (msg.what) {
                case SCROLL_WHAT:
                    scrollOnce();
                    sendScrollMessage(interval);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //界面移除时停止自动轮播
        Log.d("auto", "销毁");
        stopAutoScroll();
    }
}
