/*
 * Fills one status tab of orders into the adapter and list it inherits, one page per request. A
 * visible tab or a pull-down asks for page 1 and, when rows come back, clears the adapter before
 * adding them. A pull-up asks for curPage and adds rows to the end. Rows are used only after
 * HttpHelper.isSuccess passes and the fastjson-parsed ResultCode is 1000, and each such page moves
 * curPage up by one.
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

public class YFHFragment extends BaseOrderFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * A static field, shared by all instances of this class and overwritten by each onCreate. It
	 * reaches the adapter with every page.
	 */
	private static int STATUS;
	/**
	 * The status code travels in the arguments and is read back in onCreate.
	 */
	public static YFHFragment newInstance(int mode_number) {
		YFHFragment fragmentONE = new YFHFragment();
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
	 * Becoming visible always reloads page 1 and shows a loading dialog that onFinish closes.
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

						// When no rows arrive, a fresh load leaves the current rows in place and a
						// pull-up only shows a toast; curPage stays the same in both cases. For
						// example, after two pull-ups with data curPage is 4, and an empty page 4
						// keeps it at 4.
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
						// A ResultCode other than 1000 only shows the server's Message.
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
				// Both the loading dialog and the pull-to-refresh animation are ended here, after
				// any request.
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
		// Pull-down requests page 1, as the visibility load does. On data, both reset curPage to 1
		// and then advance it to 2.
		runHttpDataTask(1, false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		runHttpDataTask(curPage, true);

	}

}
