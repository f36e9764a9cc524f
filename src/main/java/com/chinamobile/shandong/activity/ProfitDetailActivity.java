/*
 * Shows one month's profit records as a paged, pull-to-refresh list, and lets the user request a
 * cash withdrawal by tapping the profit banner. Both background tasks get the same handler, which
 * dismisses the loading dialog and dispatches on msg.what: list replies go to handlerProfit and
 * withdrawal replies go to handlerCash. The shared state is value, the list of raw JSON record
 * strings that the adapter reads directly, plus the page counter and the two task fields, which
 * are non-null while a request is pending. The pull listeners and the adapter are only set up
 * after the first list reply has been handled.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.order.ActOrderInfo;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshBase.Mode;
import com.chinamobile.shandong.refresh.PullToRefreshBase.OnRefreshListener;
import com.chinamobile.shandong.refresh.PullToRefreshBase.OnRefreshListener2;
import com.chinamobile.shandong.refresh.PullToRefreshBase.State;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.GetProfitDetailsAsyncTask;
import com.chinamobile.shandong.task.WithdrawCashAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.VpAux;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 利润详情界面
 */
public class ProfitDetailActivity extends BaseActivity {
	/**
	 * Tapping this banner starts a withdrawal request (see initView).
	 */
	LinearLayout ll_bg_profit = null;
	TextView tv_top_title;
	private ImageView img_back;
	private PullToRefreshListView ll_pullview = null;
	/**
	 * Non-null while a page load is pending; it is cleared by the handler on reply or timeout, and
	 * by stopAllTask.
	 */
	private GetProfitDetailsAsyncTask task_detail = null;
	/**
	 * Non-null while a withdrawal is pending, which blocks a second tap from starting another one.
	 */
	private WithdrawCashAsyncTask task_cash = null;
	/**
	 * Month taken from the "month" intent extra and sent as the second parameter of every page
	 * request.
	 */
	private String month = null;
	/**
	 * Page number starting at 1; it is incremented before a pull-up request and decremented again
	 * when that request fails or returns nothing.
	 */
	private int page = 1;
	/**
	 * Each entry is one record's JSON text; the list is re-sorted by addTime after every load, and
	 * status rewrites replace entries in place.
	 */
	private ArrayList<String> value = null;
	/**
	 * Guards initPullFreshView so the listeners and the adapter are set up only once.
	 */
	private boolean initFreshListView = false;
	private boolean isToast = false;
	/**
	 * Stays null until the first reply is handled, so notifyDataSetChanged is skipped before then.
	 */
	private ListAdapter listAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_profit_detail);
		initTitleBar();
		// initView must run before initValue, because the reply to the first load uses
		// ll_pullview.
		initView();
		initValue();
	}

	private void initTitleBar() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.ProfitDetailActivity_title);
		tv_top_title.setVisibility(View.VISIBLE);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		ll_pullview = (PullToRefreshListView) findViewById(R.id.ll_pullview);
		ll_bg_profit = (LinearLayout) findViewById(R.id.ll_bg_profit);
		ll_bg_profit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// If a withdrawal is already pending, a toast is shown instead of starting a
				// second request.
				if (task_cash == null) {
					LoadingDialog.showLoading(ProfitDetailActivity.this,
							handler);
					task_cash = new WithdrawCashAsyncTask(
							ProfitDetailActivity.this, handler);
					task_cash.execute();
				} else {
					Toast.makeText(ProfitDetailActivity.this,
							getString(R.string.ProfitDetailActivity_task_exist),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * Loads page 1 of the month; the loading dialog stays up until the handler receives any
	 * message.
	 */
	private void initValue() {

		month = getIntent().getStringExtra("month");
		value = new ArrayList<String>();
		LoadingDialog.showLoading(this, handler);
		task_detail = new GetProfitDetailsAsyncTask(this, handler);
		String[] param = new String[] { String.valueOf(page), month };
		task_detail.execute(param);
	}

	/**
	 * Pull-down reloads from page 1, and pull-up requests page + 1 after cancelling any pending
	 * load; both send the same month.
	 */
	private void initPullFreshView() {

		// 设置刷新的监听器
		ll_pullview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 每次下拉刷新的时候，重置page值
						page = 1;
						task_detail = new GetProfitDetailsAsyncTask(
								ProfitDetailActivity.this, handler);
						String[] param = new String[] { String.valueOf(page),
								month };
						task_detail.execute(param);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						page++;
						if (task_detail != null && !task_detail.isCancelled()) {
							task_detail.cancel(true);
							task_detail = null;
						}
						task_detail = new GetProfitDetailsAsyncTask(
								ProfitDetailActivity.this, handler);
						String[] param = new String[] { String.valueOf(page),
								month };
						task_detail.execute(param);

					}
				});
		// 上下都可以刷新
		ll_pullview.setMode(Mode.BOTH);
		// 获取到具体的listview
		ListView actualListView = ll_pullview.getRefreshableView();
		// 注册一个菜单
		registerForContextMenu(actualListView);
		// The adapter reads the value field on each call, so reassigning value in handlerProfit is
		// picked up by the next notifyDataSetChanged.
		listAdapter = new ListAdapter(this);
		actualListView.setAdapter(listAdapter);
	}

	/**
	 * Success needs both the success result code and non-empty Data; page 1 replaces the list, and
	 * any later page appends to it. An empty array undoes the page increment: an empty first page
	 * gives page 0 and the "tip" toast, while an empty page 3 returns to page 2 with the "no more
	 * data" toast. Any exception, including a null json from a message without obj, clears the
	 * list and cancels the tasks, then falls through to refresh the adapter.
	 */
	private void handlerProfit(JSONObject json) {

		try {
			if (Contents.SUCCESS_CODE.equals(json
					.getString(Contents.HttpKey.ResultCode))
					&& json.getString(Contents.HttpKey.Data).length() > 0) {
				// 如果是第一页的数据，清空集合
				if (page == 1) {
					value = new ArrayList<String>();
					// 如果正在刷新下拉控件，则关闭
					if (ll_pullview.getState() == State.REFRESHING) {
						ll_pullview.onRefreshComplete();
					}
				}

				JSONArray jsonArray = json.getJSONArray(Contents.HttpKey.Data);
				ArrayList<String> data = new ArrayList<>();
				HashMap<String, String> map = new HashMap<>();
				// 服务端如果返回空的数据，则提示用户
				if (jsonArray.length() == 0) {
					page--;
					if (page == 0) {
						Toast.makeText(this,
								getString(R.string.ProfitDetailActivity_tip),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								this,
								getString(R.string.ProfitDetailActivity_no_moredata),
								Toast.LENGTH_SHORT).show();
					}

				}

				for (int i = 0; i < jsonArray.length(); i++) {
					value.add(jsonArray.getString(i));
				}

				// The whole list is re-sorted, so appended records mix into the existing order
				// instead of simply following it.
				Collections.sort(value, comparator);

				// 提示本次加载的条数
				if (page >= 1 && jsonArray.length() > 0) {
					Toast.makeText(
							this,
							new StringBuilder(
									getString(R.string.ProfitDetailActivity_start))
									.append(jsonArray.length())
									.append(getString(R.string.ProfitDetailActivity_end))
									.toString(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, json.getString(Contents.HttpKey.Message),
						Toast.LENGTH_SHORT).show();
				// A failed request rolls back the page++ of a pull-up, but page 1 is kept at 1.
				// The listeners are still installed and the refresh completed before returning.
				if (page != 1) {
					page--;
				}
				if (!initFreshListView) {
					initPullFreshView();
					initFreshListView = true;
				}
				ll_pullview.onRefreshComplete();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = new ArrayList<String>();
			Toast.makeText(this, getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
		// Reached after success or after an exception, so the list becomes pullable only after the
		// first reply.
		if (!initFreshListView) {
			initPullFreshView();
			initFreshListView = true;
		}
		ll_pullview.onRefreshComplete();
		if (listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only the success code has an effect. Every record whose status is not "1" is rewritten to
	 * status "3" at the same index, so "2" becomes "3" and the rows switch to the third layout.
	 * The refresh listener is then replaced by one that only loads the next page, the mode is
	 * limited to pull-from-end, and a fresh adapter is attached.
	 */
	private void handlerCash(String result) {
		JSONObject json;
		try {
			if (result != null && result.equals(Contents.SUCCESS_CODE)) {
				for (int i = 0; i < value.size(); i++) {
					json = new JSONObject(value.get(i));
					String status = json.getString("status");
					if (status != null && !status.equals("1")) {
						json.remove("status");
						json.put("status", "3");
					}
					// Removing and re-adding at i keeps the list order and its size, so the loop
					// index stays valid.
					value.remove(i);
					value.add(i, json.toString());
				}

				ll_pullview
						.setOnRefreshListener(new OnRefreshListener<ListView>() {

							@Override
							public void onRefresh(
									PullToRefreshBase<ListView> refreshView) {
								page++;
								if (task_detail != null
										&& !task_detail.isCancelled()) {
									task_detail.cancel(true);
									task_detail = null;
								}
								task_detail = new GetProfitDetailsAsyncTask(
										ProfitDetailActivity.this, handler);
								String[] param = new String[] {
										String.valueOf(page), month };
								task_detail.execute(param);
							}
						});
				// 上拉刷新
				ll_pullview.setMode(Mode.PULL_FROM_END);
				// 获取到具体的listview
				ListView actualListView = ll_pullview.getRefreshableView();
				// 注册一个菜单
				registerForContextMenu(actualListView);
				listAdapter = new ListAdapter(this);
				actualListView.setAdapter(listAdapter);

			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	private OnClickListener clickListener = new OnClickListener() {
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_back:
					onBackPressed();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Every message first dismisses the loading dialog. msg.obj, when present, is parsed as JSON
	 * before the switch. A JSONException raised in any case is reported as a timeout and cancels
	 * all tasks.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissLoading();
			JSONObject json = null;
			try {
				if (msg.obj != null) {
					json = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {

				// 获取利润清单超时
				case 0: {
					// Ends the pull animation only if a refresh is actually in progress.
					if (ll_pullview.getState() == State.REFRESHING) {
						ll_pullview.onRefreshComplete();
					}
					task_detail = null;
					// Undoes a pull-up increment, but page 1 is never lowered.
					if (page != 1) {
						page--;
					}

					Toast.makeText(ProfitDetailActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();

					break;
				}

				// 获取利润清单的业务处理
				case 101: {
					// 101 and 102 are handled the same way for the list; 102 also resets isToast.
					task_detail = null;
					handlerProfit(json);
					break;
				}
				case 102: {
					task_detail = null;
					handlerProfit(json);
					isToast = false;
					break;
				}

				// 停止所有任务
				case 155: {
					stopAllTask();
					break;
				}

				// 提现申请的业务处理
				case 135: {
					task_cash = null;
					Toast.makeText(ProfitDetailActivity.this,
							json.getString(Contents.HttpKey.Message),
							Toast.LENGTH_SHORT).show();
					// The server message has already been toasted, so handlerCash only acts on the
					// result code.
					handlerCash(json.getString(Contents.HttpKey.ResultCode));
					break;
				}
				// 提现申请超时
				case 136: {
					task_cash = null;
					Toast.makeText(ProfitDetailActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(ProfitDetailActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};

	@Override
	public void onDestroy() {
		// Cancels pending requests before the activity is torn down.
		stopAllTask();
		destoryImageBackGround();
		super.onDestroy();

	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/**
	 * Each task is cancelled with interruption and its field cleared, which also lets a new
	 * withdrawal or page load start.
	 */
	private void stopAllTask() {
		if (task_cash != null) {
			task_cash.cancel(true);
			task_cash = null;
		}
		if (task_detail != null) {
			task_detail.cancel(true);
			task_detail = null;
		}
	}

	/**
	 * Rows map one-to-one onto value, and each item id is its index.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position is logged and returns null instead of throwing.
			try {
				return value.get(position);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(
						R.layout.item_profit_detail, null);
				itemView.profit_money = (TextView) convertView
						.findViewById(R.id.profit_money);
				itemView.profit_order = (TextView) convertView
						.findViewById(R.id.profit_order);
				itemView.profit_des = (TextView) convertView
						.findViewById(R.id.profit_des);
				itemView.profit_time = (TextView) convertView
						.findViewById(R.id.profit_time);
				itemView.ll_profit1 = (LinearLayout) convertView
						.findViewById(R.id.ll_profit1);
				itemView.ll_profit2 = (LinearLayout) convertView
						.findViewById(R.id.ll_profit2);
				itemView.ll_profit3 = (LinearLayout) convertView
						.findViewById(R.id.ll_profit3);
				itemView.ll_profit_info = (LinearLayout) convertView
						.findViewById(R.id.ll_profit_info);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			JSONObject json;
			try {
				json = new JSONObject(value.get(position));

				itemView.profit_money.setText(json.getString("profit"));
				final String order_No = json.getString("order_no");
				itemView.profit_order.setText(new StringBuilder(
						getString(R.string.ProfitActivity_order)).append(
						order_No).toString());
				itemView.profit_des.setText(new StringBuilder(
						getString(R.string.ProfitActivity_des)).append(
						json.getString("description")).toString());

				itemView.profit_time.setText(new StringBuilder(
						getString(R.string.ProfitActivity_time)).append(
						json.getString("addTime")).toString());

				// 订单类型
				String order_type = json.getString("status");
				// 将订单状态从String 转int
				final int order_id = Integer.parseInt(order_type);
				// The order id and the status both come through Integer.parseInt, so non-numeric
				// text ends the bind in the catch.
				final int id = Integer.parseInt(json.getString("order_id"));

				// Opens ActOrderInfo with the parsed order id, the numeric status as order type,
				// and the order number.
				itemView.ll_profit_info
						.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										ProfitDetailActivity.this,
										ActOrderInfo.class);

								intent.putExtra(Contents.IntentKey.orderid,
										id);
								intent.putExtra(Contents.IntentKey.order_type,
										order_id);
								intent.putExtra(Contents.IntentKey.ORDER_NO,
										order_No);
								
								startActivity(intent);
							}

						});

				String status = json.getString("status");
				// Statuses "1", "2" and "3" each show one of the three panels; any other value
				// leaves the visibility from the recycled view unchanged.
				if (status.equals("1")) {
					itemView.ll_profit1.setVisibility(View.VISIBLE);
					itemView.ll_profit2.setVisibility(View.GONE);
					itemView.ll_profit3.setVisibility(View.GONE);
				} else if (status.equals("2")) {
					itemView.ll_profit1.setVisibility(View.GONE);
					itemView.ll_profit2.setVisibility(View.VISIBLE);
					itemView.ll_profit3.setVisibility(View.GONE);
				} else if (status.equals("3")) {
					itemView.ll_profit1.setVisibility(View.GONE);
					itemView.ll_profit2.setVisibility(View.GONE);
					itemView.ll_profit3.setVisibility(View.VISIBLE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ItemView {
			LinearLayout ll_profit1, ll_profit2, ll_profit3, ll_profit_info;
			TextView profit_money, profit_order, profit_des, profit_time;
		}
	}

	/**
	 * Orders records by addTime descending, by comparing rhs to lhs as plain strings. For example,
	 * "9" sorts ahead of "10", because '9' is greater than '1'. If either record fails to parse,
	 * the result is 0 and the two count as equal.
	 */
	Comparator<String> comparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			int i = 0;
			JSONObject json;
			try {
				json = new JSONObject(lhs);
				JSONObject json2 = new JSONObject(rhs);
				i = json2.getString("addTime").compareTo(
						json.getString("addTime"));

			} catch (Exception e) {

			}
			return i;
		}
	};

}
