/*
 * One tab of the order list, showing orders with the status it was created with. Each time the tab
 * becomes visible it shows the loading dialog and loads page 1; pull-down reloads page 1, and
 * pull-up asks for curPage. A first-page result clears the adapter before adding rows, while later
 * pages are appended, and curPage moves on after each non-empty page. Whatever the outcome,
 * onFinish closes the dialog and ends the refresh animation.
 */
package com.chinamobile.shandong.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.anony.okhttp.BaseResponseHandler;
import com.chinamobile.shandong.bean.DFKorderBean;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.util.LoadingDialog;

/**
 * 按订单状态加载订单列表的 fragment
 */
public class DFHFragment extends BaseOrderFragment {

    /**
     * Held per instance, so each DFHFragment keeps the value from its own arguments.
     */
    private int STATUS;// 订单状态，由参数传入

    /**
     * The status is stored in the arguments; onCreate and runHttpDataTask read it back without a
     * null check, so instances need arguments set as here.
     */
    public static DFHFragment newInstance(int sectionNumber) {
        DFHFragment fragment = new DFHFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取传递的状态值
        STATUS = getArguments().getInt(ARG_SECTION_NUMBER);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible again reloads page 1, which replaces the list that was shown before.
        if (isVisibleToUser) {
            LoadingDialog.showLoading(getActivity());
            runHttpDataTask(1, false);
        }

    }

    private void runHttpDataTask(int postion, final boolean loadMore) {
        // Reading the status here keeps the request correct even when this runs before onCreate
        // has set STATUS.
        STATUS = getArguments().getInt(ARG_SECTION_NUMBER);
        onOrderHttpData(postion, STATUS, new BaseResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String responseString) {
                if (HttpHelper.isSuccess(getActivity(), responseString, false)) {
                    DFKorderBean obj = JSON.parseObject(responseString, DFKorderBean.class);
                    // Only ResultCode 1000 is treated as data; any other code just shows the
                    // response's Message.
                    if (obj.ResultCode==1000) {
                        if (obj.Data != null && obj.Data.size() > 0) {
                            Log.d("aaa", "success" + obj.Data.size());
                            // Example: the first load returns rows, so curPage is set to 1, the
                            // adapter is cleared and then filled, and curPage becomes 2. A pull-up
                            // then requests page 2 and appends it, making curPage 3. An empty page
                            // leaves curPage and the rows as they are.
                            if (!loadMore) {
                                curPage = 1;
                                mAdapter.clearDate();
                            }
                            mAdapter.setNewData(obj, STATUS);
                            curPage++;
                        } else {
                            // An empty first-page load shows nothing and does not clear the old
                            // rows.
                            if (loadMore) {
                                Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        Toast.makeText(getActivity(), obj.Message, Toast.LENGTH_SHORT).show();
                    }

                }
            }

            @Override
            public void onFailure(int statusCode, String responseString) {
                super.onFailure(statusCode, responseString);
                HttpHelper.httpFailure(getActivity(), statusCode, responseString);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismissLoading();
                // The list is null until onCreateView has run, and a visible-tab load can finish
                // before then.
                if (mPullListView != null) {
                    mPullListView.onRefreshComplete();
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The label is the current date and time in abbreviated form.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        // Pull-down reloads page 1, as the visible-tab load does. Both reset curPage to 1 before
        // advancing it.
        runHttpDataTask(1, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // curPage is the page after the last non-empty page loaded, and loadMore makes the result
        // append rather than replace.
        runHttpDataTask(curPage, true);
    }

}
