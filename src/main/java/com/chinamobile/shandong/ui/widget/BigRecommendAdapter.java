/*
 * Feeds a ViewPager with pages that each hold up to three products, and fakes an endless loop once
 * there are more than three products. getCount reports a huge virtual count. instantiateItem maps
 * each virtual position back to a real page through pages() and builds a fresh
 * IndexSubjectItemWidget for it, and destroyItem removes it again. mViews holds the live widget
 * for each real page index.
 */
package com.chinamobile.shandong.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.shandong.bean.IndexSubjectBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BigRecommendAdapter extends PagerAdapter {
    public static final String TAG = "BigRecommendAdapter";

    Context mContext;
    List<IndexSubjectBean.DataBean.ActivitiesProductsBean> mValues;
    LayoutInflater mInflater;
    DisplayImageOptions options;

    Map<Integer, View> mViews;

    /**
     * The list is kept by reference, not copied, and HomeBigRecommendView builds a new adapter for
     * each new list rather than reusing this one.
     */
    public BigRecommendAdapter(List<IndexSubjectBean.DataBean.ActivitiesProductsBean> data, Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mValues = data;
        mViews = new HashMap<>();
    }

    /**
     * With three or fewer products everything fits on one page, so a count of 1 leaves nothing to
     * swipe to and stops auto scrolling. With four or more, the count is large enough that a user
     * never reaches either end.
     */
    @Override
    public int getCount() {
        //设置成最大，使用户看不到边界
        if (mValues != null && mValues.size() <= 3)
            return 1;
        else
            return 1000000;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void startUpdate(View container) {
        super.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Maps the huge virtual position back to a page. For example, position 1000001 with 7
        // products (3 pages) gives page 2, which shows product 6.
        int index = position % pages();
        IndexSubjectItemWidget view = new IndexSubjectItemWidget(mContext);
        ArrayList<IndexSubjectBean.DataBean.ActivitiesProductsBean> arrayList = new ArrayList<>();

        // Takes products index*3 up to index*3+2 and stops at the end of the list, so the last
        // page can be short: with 5 products, page 1 gets products 3 and 4.
        for (int i = 0; i < 3; i++) {
            if (index * 3 + i < mValues.size()) {
                try {
                    IndexSubjectBean.DataBean.ActivitiesProductsBean activitiesProductsBean = mValues.get(index * 3 + i);
                    arrayList.add(activitiesProductsBean);
                } catch (Exception e) {
                    // A failed lookup still fills the slot, with null, which
                    // IndexSubjectItemWidget then shows as a hidden slot.
                    arrayList.add(null);
                }
            } else {
                break;
            }
        }
        view.setData(arrayList);
        container.addView(view);
        // Keyed by position modulo the page count, not by position, so destroyItem removes the
        // entry only while it still holds the view being destroyed.
        mViews.put(index, view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        if (mViews.get(position % pages()) == object)
            mViews.remove(position % pages());
    }

    /** The number of real pages: three products to a page. */
    int pages() {
        // Rounds up: 7 products give (7+2)/3 = 3 pages, 6 give 2, and 1 gives 1.
        // HomeBigRecommendView only builds the adapter for a non-empty list.
        return (mValues.size() + 2) / 3;
    }

}
