/*
 * Loads one status tab of orders, page by page, into the inherited adapter and pull-to-refresh
 * list. Page 1 is requested when the tab becomes visible or is pulled down, and any rows returned
 * replace the old ones. A pull-up requests curPage and appends the rows it gets. A reply is used
 * only if HttpHelper.isSuccess passes and the fastjson-parsed ResultCode is 1000, and then curPage
 * goes up by one. The status is taken from the "status_number" argument in onCreate.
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

public class YWCFragment extends BaseOrderFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Static, so all instances of this class share it and the latest onCreate decides its value.
	 * It is passed to the adapter with each page.
	 */
	private static int STATUS;
	// page counter of its own, hiding the one in BaseOrderFragment
	private int curPage = 1;
	/**
	 * The status code is stored in the arguments and read back in onCreate.
	 */
	public static YWCFragment newInstance(int mode_number) {
		YWCFragment fragmentONE = new YWCFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status_number", mode_number);
		fragmentONE.setArguments(bundle);
		return fragmentONE;
	}

	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STATUS = getArguments().getInt("status_number");
	}
	/**
	 * Each switch to visible reloads page 1 behind a loading dialog that onFinish closes.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			LoadingDialog.showLoading(getActivity());
			runHttpDataTask(1, false);
		}
	}

    private void runHttpDataTask(final int page, final boolean loadMore) {
		onOrderHttpData(page,STATUS, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (HttpHelper.isSuccess(getActivity(), content,false)) {
					DFKorderBean obj = JSON.parseObject(content, DFKorderBean.class);
					if (obj.ResultCode== 1000) {

						// With no rows, a fresh load keeps what is shown and a pull-up shows a
						// toast, and curPage is unchanged. For example, a first visible load with
						// data moves curPage from 1 to 2, so the next pull-up asks for page 2.
						if (obj.Data!= null && obj.Data.size()> 0) {

							Log.d("aaa","success"+obj.Data.size());
							if (!loadMore) {
                                curPage = 1;
								mAdapter.clearDate();
							}
							mAdapter.setNewData(obj,STATUS);
                            curPage++;
						} else {
							if (loadMore) {
								Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
						// Any ResultCode but 1000 only shows the server's Message.
						Toast.makeText(getActivity(), obj.Message, Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				super.onFailure(statusCode, content);
				HttpHelper.httpFailure(getActivity(), statusCode, content);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the loading dialog and completes the pull-to-refresh, whichever action
				// sent the request.
				LoadingDialog.dismissLoading();
				if (null != mPullListView) {
					mPullListView.onRefreshComplete();
				}
			}
		});
	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		String label = DateUtils.formatDateTime(getActivity(),
				System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Requests page 1 here, as the visibility load does.
		runHttpDataTask(1, false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Sends this class's curPage, which starts at 1, so a pull-up before any data arrives
		// requests page 1.
		runHttpDataTask(curPage, true);
	}

}
