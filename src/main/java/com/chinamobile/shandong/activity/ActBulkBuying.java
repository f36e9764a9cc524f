/*
 * Bulk ordering screen for one category, whose id comes from the launching intent. It pages
 * products from GetProductByList into a two-column pull-to-refresh grid, 20 per page, sorted by
 * whichever of four check boxes was picked last. Pulling down or picking a sort reloads from page
 * 1 and replaces the list, and pulling up appends the next page, with curPage tracking the next
 * page to ask for. Tapping a product opens GoodsDetailActivity, and a refresh result from there
 * updates the order count that BulkUtils keeps and that the balance line and button use.
 */
package com.chinamobile.shandong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.adapter.BulkBuyingAdapter;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshGridView;
import com.chinamobile.shandong.util.BulkUtils;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;

/**
 * 批量订货
 */
public class ActBulkBuying extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private PullToRefreshGridView mPullListView;
	private BulkBuyingAdapter mAdapter;

	private int mCategoryId;
	/**
	 * Next page to request. 0 is a reset marker that runHttpData turns into 1, and each request
	 * leaves it one past the page it sent.
	 */
	private int curPage = 1;
	private int pagesize = 20;
	/** 是否加载跟多 */
	public boolean isLoadEnd = false;

	private TextView mBalanceTxt;
	private Button mBalanceBtn;
	/** 库存、返利比例、价格、销量 **/
	private CheckBox tvStock = null, tvRebates = null, tvPrice = null, tvSales = null;
	/**
	 * Recomputed on every request: 0 when the check box for the active sort is checked, otherwise
	 * 1.
	 */
	private int sequence = 1;
	/**
	 * '5：库存（框线）' '4：返利比例（框线）' '2：价格（框线）' '3：销量（框线）'
	 */
	private int sequenceType = 0;

	/**
	 * A CheckBox flips its checked state before this listener runs, so tapping the same box again
	 * reverses the order. For example, a first tap on price checks it and sends sortid 2 with
	 * sequence 0, and a second tap unchecks it and sends sequence 1. Each tap reloads from page 1
	 * and replaces the list.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_stock:
				curPage = 0;
				setTextColor2(R.id.tv_stock);
				runHttpData(curPage, false);
				break;
			case R.id.tv_rebates:
				curPage = 0;
				setTextColor2(R.id.tv_rebates);
				runHttpData(curPage, false);
				break;
			case R.id.tv_price:
				curPage = 0;
				setTextColor2(R.id.tv_price);
				runHttpData(curPage, false);
				break;
			case R.id.tv_sales:
				curPage = 0;
				setTextColor2(R.id.tv_sales);
				runHttpData(curPage, false);
				break;
			}
		}
	};

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_bulk);
		allActivity.add(this);
		// getExtras must not be null here. A missing id falls back to category 0.
		mCategoryId = getIntent().getExtras().getInt(Contents.HttpResultKey.id, 0);
		initTitleBar();

		mBalanceTxt = (TextView) findViewById(R.id.balance_txt);
		mBalanceBtn = (Button) findViewById(R.id.balance_btn);
		mBalanceBtn.setOnClickListener(this);

		mPullListView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_list);
		mPullListView.getRefreshableView().setNumColumns(2);
		mPullListView.getRefreshableView().setHorizontalSpacing(5);
		mPullListView.getRefreshableView().setVerticalSpacing(5);
		// BOTH turns on pull-down reload and pull-up paging. ll_null is shown whenever the adapter
		// is empty.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setEmptyView(findViewById(R.id.ll_null));
		mPullListView.setOnRefreshListener(this);
		mPullListView.getRefreshableView().setOnItemClickListener(this);
		mAdapter = new BulkBuyingAdapter(this);
		mPullListView.setAdapter(mAdapter);

		tvStock = (CheckBox) findViewById(R.id.tv_stock);
		tvStock.setOnClickListener(mListener);
		tvRebates = (CheckBox) findViewById(R.id.tv_rebates);
		tvRebates.setOnClickListener(mListener);
		tvPrice = (CheckBox) findViewById(R.id.tv_price);
		tvPrice.setOnClickListener(mListener);
		tvSales = (CheckBox) findViewById(R.id.tv_sales);
		tvSales.setOnClickListener(mListener);

		// The dialog is dismissed in the request's onFinish, which runs after either success or
		// failure.
		LoadingDialog.showLoading(this);
		initBalanceTxt();
		// sequenceType is still 0 at this point, so the first request sends sortid 0 and takes its
		// order from the sales box.
		runHttpData(1, false);
	}

	/**
	 * Maps the chosen box to a sortid (stock 5, rebates 4, price 2, sales 3) and highlights it
	 * white on menu_bg, setting the other three to black2 on a transparent background. Any other
	 * id changes nothing.
	 */
	private void setTextColor2(int paramInt) {
		switch (paramInt) {
		case R.id.tv_stock:
			sequenceType = 5;
			tvStock.setTextColor(getResources().getColor(R.color.white));
			tvStock.setBackgroundResource(R.drawable.menu_bg);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			break;
		case R.id.tv_rebates:
			sequenceType = 4;
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.white));
			tvRebates.setBackgroundResource(R.drawable.menu_bg);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			break;
		case R.id.tv_price:
			sequenceType = 2;
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.white));
			tvPrice.setBackgroundResource(R.drawable.menu_bg);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			break;
		case R.id.tv_sales:
			sequenceType = 3;
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.white));
			tvSales.setBackgroundResource(R.drawable.menu_bg);
			break;
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_top_title)).setText("批量订货");
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llBack.setVisibility(View.VISIBLE);
	}

	private boolean isOrderNull = false;

	/**
	 * isOrderNull is set to true exactly when BulkUtils reports more than zero chosen items, and
	 * the balance button checks it later.
	 */
	private void initBalanceTxt() {
		int count = BulkUtils.getOrderCount();
		if (count > 0) {
			isOrderNull = true;
			mBalanceTxt.setText("已选购" + count + "件商品。");
		} else {
			isOrderNull = false;
			mBalanceTxt.setText("还未选购商品。");
		}
	}

	/** pagesize, sortid,categoryId， jgid ,sequence */
	private void runHttpData(final int page, final boolean loadMore) {
		// The page argument is only logged. The page actually sent is taken from curPage below.
		Log.e("HttpHelper", "=======================page：  " + page);

		RequestParams params = new RequestParams();
		params.put("categoryId", mCategoryId);
		params.put("jgid", 0);
		params.put("sortid", sequenceType);
		// Any sequenceType other than 5, 4 or 2, including the initial 0, takes its order from the
		// sales box.
		if (sequenceType == 5) {
			sequence = tvStock.isChecked() ? 0 : 1;
		} else if (sequenceType == 4) {
			sequence = tvRebates.isChecked() ? 0 : 1;
		} else if (sequenceType == 2) {
			sequence = tvPrice.isChecked() ? 0 : 1;
		} else {
			sequence = tvSales.isChecked() ? 0 : 1;
		}
		if (curPage == 0) {
			curPage = 1;
		}
		// The page is captured before curPage advances. For example, curPage 1 sends page 1 and
		// leaves 2 for the next pull-up. A failed request steps curPage back to its page.
		final int dpage = curPage;
		params.put("sequence", sequence);
		params.put("pageIndex", dpage);
		params.put("pagesize", pagesize);
		curPage++;

		HttpHelper.loadHttpData(HttpRequestUrl.GetProductByList, params, new BaseResponseHandler() {

			@Override
			public void onSuccess(int code, String responseString) {
				if (HttpHelper.isSuccess(ActBulkBuying.this, responseString, false)) {
					JSONObject json = JSON.parseObject(responseString);
					JSONArray items = json.getJSONArray(Contents.HttpKey.Data);
					// An empty or missing Data array clears the list on page 1 and otherwise
					// leaves the adapter untouched.
					if (items == null || items.size() == 0) {
						if (dpage == 1) {
							mAdapter.setData(new JSONArray());
							mAdapter.notifyDataSetChanged();
						}
						return;
					}
					int size = items.size();
					// Page 1 starts a fresh array, so a reload replaces the old items, while later
					// pages append to the existing data. A null data array also starts fresh.
					if (dpage == 1 || mAdapter.getData() == null) {
						mAdapter.setData(new JSONArray());
					}
					Log.e("HttpHelper", "=======================responseString：  " + size + items.toJSONString());

					if (size > 0) {
						// Appends the new items in server order after those already shown.
						mAdapter.getData().addAll(items);
						Log.e("HttpHelper", "=======================loding page：  " + (curPage + 1));
					} else if (loadMore) {
						Log.e("HttpHelper", "=======================loading DONE。");
					} else if (!loadMore) {
						Log.e("HttpHelper", "=======================loading EMPTY。");
					}

					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(int code, String responseString) {
				super.onFailure(code, responseString);
				// Steps back only if no later request has moved curPage since. For example, with
				// dpage 3 and curPage 4 it resets to 3 so the next pull-up retries page 3, but if
				// curPage has reached 5 it is left alone.
				if (curPage == dpage + 1) {
					curPage = dpage;
				}
				HttpHelper.httpFailure(ActBulkBuying.this, code, responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
				if (mPullListView != null) {
					mPullListView.onRefreshComplete();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sends the item's Id with isBulk set to true. The request code is 323, and
		// onActivityResult checks the result code against the same number.
		JSONObject json = mAdapter.getItem(position);

		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra(Contents.IntentKey.ID, json.getString(Contents.HttpKey.Id));
		intent.putExtra("isBulk", true);
		startActivityForResult(intent, 323);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 323 with isRefresh true shows the toast, stores the current time
		// through BulkUtils.setCurDate and recounts the balance line.
		if (resultCode == 323) {
			boolean isRefresh = data.getBooleanExtra("isRefresh", false);
			Log.e("onActivityResult", "===========isRefresh==：   " + isRefresh);
			if (isRefresh) {
				Toast.makeText(this, "成功放入结算车", Toast.LENGTH_SHORT).show();
				BulkUtils.setCurDate(System.currentTimeMillis());
				initBalanceTxt();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume", "================isRemoveData===：  " + BulkUtils.isRemoveData());
		// When BulkUtils reports that the data should be removed, the stored orders, the count and
		// the date are all reset before the balance line is redrawn.
		if (BulkUtils.isRemoveData()) {
			BulkUtils.clearSharedPreferences();
			BulkUtils.deleteOrderList();
			BulkUtils.setOrderCount(0);
			BulkUtils.setCurDate(0);
		}

		try {
			initBalanceTxt();
		} catch (Exception e) {
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
				| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Pulling down resets to page 1, so the response replaces the list. The update label shows
		// the current date and time.
		curPage = 0;
		runHttpData(curPage, false);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		// Requests the page held in curPage, which is already one past the last page sent, and
		// appends it.
		runHttpData(curPage, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.balance_btn:
			// The local cart opens only if the last count check found at least one item; otherwise
			// a toast says nothing has been chosen.
			if (isOrderNull) {
				startActivity(new Intent(this, ActShopCartLocal.class));
			} else {
				Toast.makeText(this, "您还未选购商品！", Toast.LENGTH_LONG).show();
			}

			break;
		}
	}

}
