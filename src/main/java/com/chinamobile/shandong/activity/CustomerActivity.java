/*
 * Shows the store's customer list and opens one customer's detail page on tap. onCreate sets up
 * the title bar and views, shows a loading dialog bound to handler and starts one
 * GetCustomerListTask. The task's reply arrives as a Message on handler, which parses the JSON and
 * then either fills the list through MyListAdapter or shows the empty view or a toast.
 * getCustomerListTask is shared by runGetCustomerListTask, handler and stopAllTask: it is non-null
 * only while a request is in flight, and onDestroy cancels any that remains.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.GetCustomerListTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.VpAux;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售管理-客户管理页
 */
public class CustomerActivity extends BaseActivity implements View.OnClickListener {

	private ListView listview;
	private LinearLayout ll_null;
	private GetCustomerListTask getCustomerListTask = null;
	/**
	 * Rows from the last successful reply; the adapter is given this same array.
	 */
	private JSONArray jsonArray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_customer);
		initTopView();
		initView();
		initValue();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopView() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.fragment_mysales_customer);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
		ll_null = (LinearLayout) findViewById(R.id.ll_null);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// Every message reaching handler dismisses this loading dialog first, whichever case
		// follows.
		LoadingDialog.showLoading(this, handler);
		runGetCustomerListTask();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissLoading();
				// Case 0 toasts the timeout text and cancels the task, 155 cancels silently, and
				// 14 carries the list reply in msg.obj; any other code only dismisses the dialog.
				switch (msg.what) {
				case 0:
					Toast.makeText(
							CustomerActivity.this,
							CustomerActivity.this
									.getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 14:
					// Clearing the reference first lets runGetCustomerListTask start a new request
					// later, since it only runs when the field is null.
					getCustomerListTask = null;
					JSONObject jsonObject = null;
					try {
						// A null or empty reply swaps the list for ll_null and returns without
						// parsing.
						if (msg.obj == null || msg.obj.toString().equals("")) {
							ll_null.setVisibility(View.VISIBLE);
							listview.setVisibility(View.GONE);
							return;
						}
						jsonObject = new JSONObject(msg.obj.toString());
						// Only a result code of 1000 fills the list; any other code shows the
						// server's message text and leaves the views as they were.
						if (jsonObject.getInt(Contents.HttpKey.ResultCode) == 1000) {
							jsonArray = jsonObject
									.getJSONArray(Contents.HttpKey.Data);
							ll_null.setVisibility(View.GONE);
							listview.setVisibility(View.VISIBLE);
							listview.setAdapter(new MyListAdapter(
									CustomerActivity.this, jsonArray));
						} else {
							Toast.makeText(
									CustomerActivity.this,
									jsonObject
											.getString(Contents.HttpKey.Message),
									Toast.LENGTH_SHORT).show();
						}

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(
								CustomerActivity.this,
								CustomerActivity.this
										.getString(R.string.common_network_timeout),
								Toast.LENGTH_SHORT).show();
						stopAllTask();
					}

					break;
				}

			} catch (Exception e) {
				// Any non-JSON exception thrown while handling ends up here and is treated like a
				// timeout.
				e.printStackTrace();
				Toast.makeText(
						CustomerActivity.this,
						CustomerActivity.this
								.getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};

	/**
	 * 通过任务请求获取客户列表
	 */
	private void runGetCustomerListTask() {
		// The null check keeps at most one request in flight; a second call while one runs does
		// nothing.
		if (getCustomerListTask == null) {
			getCustomerListTask = new GetCustomerListTask(this, handler);
			getCustomerListTask.execute("");
		}
	}

	/**
	 * 停止所有任务并销毁
	 */
	private void stopAllTask() {
		if (getCustomerListTask != null) {
			getCustomerListTask.cancel(true);
			getCustomerListTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	/**
	 * Binds each customer object of a reply to an item_customer row; it holds the array it was
	 * built with, and each new reply sets a new adapter.
	 */
	public class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		JSONArray jsonArray = null;

		public MyListAdapter(Context context, JSONArray mjsonArray) {
			layoutInflater = LayoutInflater.from(context);
			jsonArray = mjsonArray;
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				// An index outside the array throws JSONException, which is logged, and null is
				// returned.
				jsonObject = jsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// A row is inflated only when none is recycled; its three text views are cached in an
			// ItemView tag so recycled rows skip the lookups.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_customer, null);
				itemView.tv_consignee = (TextView) convertView
						.findViewById(R.id.tv_consignee);
				itemView.tv_phoneNumber = (TextView) convertView
						.findViewById(R.id.tv_phoneNumber);
				itemView.tv_deliveryAddress = (TextView) convertView
						.findViewById(R.id.tv_deliveryAddress);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			try {
				// On a JSONException, the row's texts and click listener are cleared so nothing
				// from its previous binding remains.
				final JSONObject jsonobj = jsonArray.getJSONObject(position);
				// The id is read before any text is set, so a row whose id is missing or not
				// numeric goes straight to the catch.
				final int id = jsonobj.getInt(Contents.HttpResultKey.id);
				itemView.tv_consignee.setText(""
						+ jsonobj.getString(Contents.HttpResultKey.consignee));
				itemView.tv_phoneNumber.setText(""
						+ jsonobj.getString(Contents.HttpResultKey.phoneNumber));
				itemView.tv_deliveryAddress.setText(""
						+ jsonobj.getString(Contents.HttpResultKey.deliveryAddress));

				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CustomerActivity.this,
								CustomerInfoActivity.class);
						// CustomerInfoActivity reads this extra back with getInt under the same
						// key and sends it as the id of its request.
						intent.putExtra(Contents.IntentKey.customerid, id);
						startActivity(intent);
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
				itemView.tv_consignee.setText("");
				itemView.tv_phoneNumber.setText("");
				itemView.tv_deliveryAddress.setText("");
				convertView.setOnClickListener(null);
			}

			return convertView;
		}

		class ItemView {
			TextView tv_consignee;
			TextView tv_phoneNumber;
			TextView tv_deliveryAddress;
		}
	}

	@Override
	protected void onDestroy() {
		// Views are released through VpAux before the activity's own teardown, and any request
		// still running is cancelled afterwards.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

}
