/*
 * Common base for the order-list tabs: it builds a pull-to-refresh list backed by an
 * OrdersAdapter, sends paged order requests filtered by status, and opens ActOrderInfo for a
 * tapped order. It is abstract because the pull-down and pull-up callbacks of OnRefreshListener2
 * are left to subclasses. Subclasses call onOrderHttpData with their own page number and status,
 * and they update curPage. Row taps and image taps both end in onItemClick.
 */
package com.chinamobile.shandong.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.bean.DFKorderBean;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.DensityUtil;

public abstract class BaseOrderFragment extends Fragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Argument key under which newInstance in the subclass stores the order status for the tab.
     */
    static final String ARG_SECTION_NUMBER = "status_number";
    PullToRefreshListView mPullListView;
    public OrdersAdapter mAdapter;
    /**
     * Next page to request, starting at 1; it is package-visible so subclasses can reset and
     * advance it.
     */
    int curPage = 1;

    @Override
    public void onClick(View v) {
        // Clicks on any other view type are ignored. Example: an image tagged 0 becomes list
        // position 1, which onItemClick maps back to adapter index 0.
        if (v instanceof ImageView) {
            // Image clicks need their tag to hold an Integer adapter position. They are forwarded
            // as an item click with no parent view, at the list position (after the header row).
            int postiont = (Integer) v.getTag();
            onItemClick(null, v, postiont + 1, 0L);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_order, container, false);
        mPullListView = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        // The 10 is in dp and is converted to pixels for the gap between rows.
        mPullListView.getRefreshableView().setDividerHeight(DensityUtil.dip2px(getActivity(), 10.0F));
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh on this listener.
        mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The ll_null view is shown in place of the list while the adapter has no rows.
        mPullListView.setEmptyView(rootView.findViewById(R.id.ll_null));
        mPullListView.setOnRefreshListener(this);
        mPullListView.getRefreshableView().setOnItemClickListener(this);
        // The adapter receives this fragment, the same object that handles the list's item and
        // click events.
        mAdapter = new OrdersAdapter(this);
        mPullListView.setAdapter(mAdapter);
        return rootView;
    }

    public void onOrderHttpData(int postion, int orderstatus, BaseResponseHandler rh) {
        Log.e("HttpHelper", "=======================page：  " + postion);
        Log.e("HttpHelper", "=======================orderStatus：  " + orderstatus);
        RequestParams params = new RequestParams();
        // The page size is fixed at 20; pageindex is the caller's page number, which starts at 1
        // in the callers.
        params.put("pagesize", Integer.valueOf(20));
        params.put("pageindex", Integer.valueOf(postion));
        params.put("orderStatus", Integer.valueOf(orderstatus));
        HttpHelper.loadHttpData(HttpRequestUrl.NEWGETORDERLIST, params, rh);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header row is position 0, so order rows start at 1.
        DFKorderBean.DFKdateBean obj = mAdapter.getNewItem(position - 1);
        long productID = obj.productId;
        String orderNo = obj.orderNo;
        int status = obj.status;
        Log.d("aaa", "status" + status);
        // The intent carries the product id, status and order number. LOAD_INFO is not set, so
        // ActOrderInfo defaults to loading the order by its number.
        Intent intent = new Intent(getActivity(), ActOrderInfo.class);
        intent.putExtra(Contents.IntentKey.orderid, productID);
        intent.putExtra(Contents.IntentKey.order_type, obj.status);
        intent.putExtra(Contents.IntentKey.order_type, status);
        intent.putExtra(Contents.IntentKey.ORDER_NO, orderNo);
        startActivity(intent);
    }


}
