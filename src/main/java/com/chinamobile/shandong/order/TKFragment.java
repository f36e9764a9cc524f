/*
 * Loads one status tab of orders page by page into the inherited adapter and pull-to-refresh list.
 * Becoming visible or pulling down requests page 1 and, if data comes back, replaces the rows;
 * pulling up requests curPage and appends to them. A response must pass HttpHelper.isSuccess, is
 * parsed with fastjson, and its rows are used only when ResultCode is 1000, after which curPage
 * goes up by one. The status comes from the "status_number" argument.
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

public class TKFragment extends BaseOrderFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Static, so it is shared by every instance of this class, and the last onCreate sets it. It
	 * is also handed to the adapter with each page.
	 */
	private static int STATUS;
	/**
	 * onCreate reads the status code back from these arguments.
	 */
	public static TKFragment newInstance(int mode_number) {
		TKFragment fragmentONE = new TKFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status_number", mode_number);
		fragmentONE.setArguments(bundle);
		return fragmentONE;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		STATUS = getArguments().getInt("status_number");
	}
	
	/**
	 * Each time the tab becomes visible it reloads page 1 behind a loading dialog, which onFinish
	 * closes.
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

						// An empty page changes nothing: a fresh load keeps the old rows, and a
						// pull-up only shows a toast and keeps curPage. For example, the visible
						// load leaves curPage at 2, a pull-up that gets page 2 makes it 3, and an
						// empty page 3 leaves it at 3.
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
						// Any other ResultCode only shows the server's Message.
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
				// Ends both the loading dialog and the pull animation, whichever action started
				// the request.
				super.onFinish();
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
		// Asks for page 1, as the visibility load does. Either one, on data, leaves curPage at 2.
		runHttpDataTask(1, false);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		runHttpDataTask(curPage, true);

	}

}
