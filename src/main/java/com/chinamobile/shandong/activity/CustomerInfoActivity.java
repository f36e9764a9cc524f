/*
 * Shows one customer's details and that customer's orders, with dial and SMS shortcuts. onCreate
 * sets up the title bar, looks up views, attaches MyListAdapter over an empty orders array, shows
 * a loading dialog and starts one GetCustomerTask with the id passed in the Intent. handler
 * receives the reply, fills the text fields and sales summary, swaps in the orders array and tells
 * the adapter to redraw. phonenumber, set by that reply, is what the call and SMS buttons use, and
 * getCustomerTask is non-null only while the request runs.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.GetCustomerTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.VpAux;
import com.chinamobile.shandong.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售管理-客户信息页
 */
public class CustomerInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_name;
	private TextView tv_phoneNumber;
	private TextView tv_address;
	private EditText et_add_remark;
	private TextView tv_sales;
	private ListView listview;
	private ImageView img_call;
	private ImageView img_sms;
	/**
	 * These fields hold the values of the last successful reply, so the click listener can reach
	 * the phone number.
	 */
	private String customer = null;
	private String phonenumber = null;
	private String address = null;
	private String buyerremark = null;
	private String total = null;
	private String totalprice = null;
	/** The customer's orders in this store, the rows of the list. */
	private JSONArray orders = new JSONArray();
	private GetCustomerTask getCustomerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_customer_info);
		initTopBar();
		initView();
		initValue();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		((TextView) findViewById(R.id.tv_top_title))
				.setText(R.string.fragment_mysales_customer);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		listview = (ListView) findViewById(R.id.customer_info_listview);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_add_remark = (EditText) findViewById(R.id.et_add_remark);
		tv_sales = (TextView) findViewById(R.id.tv_sales);
		img_call = (ImageView) findViewById(R.id.img_call);
		img_sms = (ImageView) findViewById(R.id.img_sms);
		img_call.setOnClickListener(mListener);
		img_sms.setOnClickListener(mListener);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		// The rows are the customer's orders, filled in when the reply arrives.
		listview.setAdapter(new MyListAdapter(this));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

			}
		});
		// Every message reaching handler dismisses this loading dialog before its case runs.
		LoadingDialog.showLoading(this, handler);
		runGetCustomerTask();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();
			// Case 0 toasts the timeout text and cancels the task, 155 cancels silently, and 13
			// carries the customer reply in msg.obj; other codes only dismiss the dialog.
			switch (msg.what) {
			case 0:
				Toast.makeText(
						CustomerInfoActivity.this,
						CustomerInfoActivity.this
								.getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			case 155:
				stopAllTask();
				break;
			case 13:
				// Clearing the reference first lets runGetCustomerTask send a new request later.
				getCustomerTask = null;
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					// Only result code 1000 updates the screen; any other code toasts the server's
					// message and leaves the views untouched.
					if (jsonObject.getInt(Contents.HttpKey.ResultCode) == 1000) {
						JSONObject jsonObj = jsonObject
								.getJSONObject(Contents.HttpKey.Data);

						// getString throws JSONException when a key is absent, so a reply missing
						// any of these fields goes to the catch and updates none of the views
						// below.
						customer = jsonObj
								.getString(Contents.HttpResultKey.consignee);
						phonenumber = jsonObj
								.getString(Contents.HttpResultKey.phoneNumber);
						address = jsonObj
								.getString(Contents.HttpResultKey.deliveryAddress);
						buyerremark = jsonObj
								.getString(Contents.HttpResultKey.buyerRemark);
						total = jsonObj
								.getString(Contents.HttpResultKey.totalBuyAmount);
						totalprice = jsonObj
								.getString(Contents.HttpResultKey.totalBuyMoney);

						// When ZteUtil.isEmpty reports a total as empty, it is shown as 0 so the
						// summary never starts with a blank count.
						if (ZteUtil.isEmpty(total)) {
							total = "0";
						}
						if (ZteUtil.isEmpty(totalprice)) {
							totalprice = "0";
						}

						tv_name.setText(customer);
						tv_phoneNumber.setText(phonenumber);
						tv_address.setText(address);
						et_add_remark.setText(buyerremark);
						// The summary reads count, sales unit, four spaces, money unit, then
						// amount; for total "3" and an empty totalprice it becomes 3, the unit
						// text, four spaces, the money unit and 0.
						tv_sales.setText(total
								+ getString(R.string.layout_activitycustomerinfo_sales_unit)
								+ "    "
								+ getString(R.string.common_money_unit)
								+ totalprice);
						// The adapter reads this field on every call, so replacing it is enough;
						// notifyDataSetChanged then makes the list redraw with the new count.
						orders = jsonObj.getJSONArray(Contents.HttpResultKey.orderList);
						((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();

					} else {
						Toast.makeText(
								CustomerInfoActivity.this,
								jsonObject.getString(Contents.HttpKey.Message),
								Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(
							CustomerInfoActivity.this,
							CustomerInfoActivity.this
									.getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
				}

				break;
			}
		};
	};

	/**
	 * 通过任务请求获取客户信息
	 */
	private void runGetCustomerTask() {
		if (getCustomerTask == null) {
			getCustomerTask = new GetCustomerTask(this, handler);
			// The id comes from the customerid int extra that the customer list puts on its
			// Intent, and it is sent to the task as a decimal string.
			String id = String.valueOf(getIntent().getExtras().getInt(
					Contents.IntentKey.customerid));
			getCustomerTask.execute(id);
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		// Any request still running is cancelled before the activity's own teardown.
		stopAllTask();
		super.onDestroy();
	}

	/** 销毁控件背景 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.img_call));
		VpAux.destroyView(findViewById(R.id.img_sms));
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
	 * Shared by the call and SMS images; both use phonenumber as last set by the reply handler.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_call:

				Intent intentDial = new Intent();
				intentDial.setAction(Intent.ACTION_DIAL);
				// ACTION_DIAL opens the dialer with the number filled in and does not place the
				// call itself.
				intentDial.setData(Uri.parse("tel:" + phonenumber));
				startActivity(intentDial);

				break;
			case R.id.img_sms:
				// ACTION_SENDTO with an smsto: URI opens a message addressed to the number and
				// leaves sending to the user.
				Uri smsToUri = Uri.parse("smsto:" + phonenumber);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				startActivity(sendIntent);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Reads the activity's orders field directly, so it keeps no data of its own and follows each
	 * replacement once notifyDataSetChanged is called.
	 */
	public class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Zero rows until the reply arrives, because orders starts as an empty array.
			return orders.length();
		}

		@Override
		public Object getItem(int position) {
			return orders.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView = null;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_customer_info, null);
				itemView.tv_goodsname = (TextView) convertView
						.findViewById(R.id.tv_goodsname);
				itemView.tv_ordernumber = (TextView) convertView
						.findViewById(R.id.tv_ordernumber);
				itemView.tv_deliver_time = (TextView) convertView
						.findViewById(R.id.tv_deliver_time);
				itemView.tv_deliver_state = (TextView) convertView
						.findViewById(R.id.tv_deliver_state);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			// optString yields an empty string for a missing key, so a partial order fills its row
			// with blanks instead of failing.
			JSONObject order = orders.optJSONObject(position);
			itemView.tv_goodsname.setText(order.optString(Contents.HttpResultKey.productName));
			// The order number text is the label string followed by orderNo.
			itemView.tv_ordernumber.setText(getString(R.string.layout_item_customer_info_number)
					+ order.optString(Contents.HttpResultKey.orderNo));
			itemView.tv_deliver_time.setText(order.optString(Contents.HttpResultKey.orderedTime));
			itemView.tv_deliver_state.setText(order.optString(Contents.HttpResultKey.orderStatusName));
			return convertView;
		}

		class ItemView {
			TextView tv_goodsname;
			TextView tv_ordernumber;
			TextView tv_deliver_time;
			TextView tv_deliver_state;
		}
	}

	/**
	 * 停止所有任务并销毁
	 */
	private void stopAllTask() {
		if (getCustomerTask != null) {
			getCustomerTask.cancel(true);
			getCustomerTask = null;
		}
	}
}
