/*
 * Loads the sales orders for the moment 24 hours before now and shows them as a list whose rows
 * can be tapped. initValue starts GetSalesOrderAsyncTask with that day string and shows a loading
 * dialog, handing both the shared handler. The handler dismisses the dialog and, for message 36,
 * passes the message text to reflashOrder. reflashOrder checks the result code, stores the order
 * array in jsonArray and attaches a ListAdapter. Messages 0, 155 and 1036, a parse failure and
 * onDestroy all cancel and drop the task through stopAllTask, and each row opens WebActivity with
 * its store's URL and name.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.chinamobile.shandong.task.GetSalesOrderAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.MUtil;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售订单
 */
public class SalesOrderActivity extends BaseActivity implements View.OnClickListener{
	private GetSalesOrderAsyncTask salesOrderAsyncTask = null;
	private ListView listview;
	private JSONArray jsonArray;
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissLoading();
			// Every message, including a successful one, first shows the network-check toast
			// whenever WiFi is not active.
			if(!HttpUtil.isWiFiActive(SalesOrderActivity.this)){
				Toast.makeText(SalesOrderActivity.this ,getString(R.string.Default_check_net_conact), Toast.LENGTH_SHORT).show();
			}
			String info = "";
        	// info stays empty when msg.obj is null, so for message 36 the JSONObject constructor
        	// throws and reflashOrder ends in its catch branch.
        	if(msg.obj != null) info = msg.obj.toString();
			switch (msg.what) {
			case 0:
				LoadingDialog.dismissLoading();
				Toast.makeText(SalesOrderActivity.this ,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			// These codes only cancel the task, and codes not listed here do nothing beyond
			// dismissing the dialog.
			case 155:
				stopAllTask();
				break;
			case 1036:
				stopAllTask();
				break;
			case 36:
				reflashOrder(info);
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		allActivity.add(this);
		setContentView(R.layout.activity_sales_order);
		
		initTopBar();
		initView();
		// initView runs first so listview is already set when a result reaches reflashOrder.
		initValue();
	}
	
	private void initTopBar() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.n_sales_order);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		listview = (ListView) findViewById(R.id.listview);
	}

	private void initValue() {
		// orders of the previous day
		String day = MUtil.getStringTime(new Date().getTime()-24*60*60*1000);
		LoadingDialog.showLoading(this, handler);
		salesOrderAsyncTask = new GetSalesOrderAsyncTask(this, handler);
		salesOrderAsyncTask.execute(day);
	}
	
	private void reflashOrder(String json){
		try {
			JSONObject j = new JSONObject(json);
			// A non-success result code shows the server's message and leaves the list as it was.
			if(!j.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)){
				Toast.makeText(this, j.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
				return;
			}
			// jsonArray must be assigned before the adapter is built, because getCount reads it
			// directly, and a missing key throws here and goes to the catch below.
			jsonArray = j.getJSONObject(Contents.HttpKey.Data).getJSONArray(Contents.HttpResultKey.Countorderlist);
			listview.setAdapter(new ListAdapter(this));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this ,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the task with interruption allowed when the activity is destroyed.
		stopAllTask();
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
	
	private void stopAllTask() {
		if (salesOrderAsyncTask != null) {
			salesOrderAsyncTask.cancel(true);
			// Setting the field to null means later calls from the handler or onDestroy skip the
			// cancel.
			salesOrderAsyncTask = null;
		}
	}
	
	/**
	 * Reads rows straight from the outer jsonArray; getItem returns null and getItemId returns 0
	 * for every position.
	 */
	public class ListAdapter  extends BaseAdapter {

        LayoutInflater layoutInflater ;
        public ListAdapter(Context context){
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return jsonArray.length();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("NewApi")
		@Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ItemView itemView ;
            // A recycled row keeps its four TextViews in an ItemView tag, so findViewById runs
            // only when a row is first inflated.
            if(convertView == null){
                itemView = new ItemView();
                convertView = layoutInflater.inflate(R.layout.item_sales_order, null);
                itemView.tv_order = (TextView) convertView.findViewById(R.id.tv_order);
                itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                itemView.tv_sale_money = (TextView) convertView.findViewById(R.id.tv_sale_money);
                itemView.tv_sales_num = (TextView) convertView.findViewById(R.id.tv_sales_num);
                convertView.setTag(itemView);
            }else{
                itemView = (ItemView) convertView.getTag();
            }
            
            JSONObject json;
			try {
				json = jsonArray.getJSONObject(position);
				itemView.tv_order.setText(" "+json.getString(Contents.HttpResultKey.SALE_ORDER));
				itemView.tv_name.setText(" "+json.getString(Contents.HttpResultKey.STORE_NAME));
				itemView.tv_name.setTextDirection(View.TEXT_DIRECTION_FIRST_STRONG);
				itemView.tv_name.setGravity(Gravity.LEFT);
				itemView.tv_sale_money.setText(" "+json.getString(Contents.HttpResultKey.SALES));
				String sales_num=json.getString(Contents.HttpResultKey.MONEY_COUNT);
				// Removes every ".00" from the count, for example "12.00" becomes "12" while
				// "3.50" stays unchanged.
				if(sales_num.contains(".00")){
					sales_num = sales_num.replace(".00","");
				}
				itemView.tv_sales_num.setText(" "+sales_num);
				json.getString(Contents.HttpResultKey.STORE_ID);
				// Captured as finals for the click listener, which is set again on each bind so a
				// reused view opens the store of its current row.
				final String storeName=json.getString(Contents.HttpResultKey.STORE_NAME);
				final String storeurl=json.getString(Contents.HttpResultKey.storeurl);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SalesOrderActivity.this, WebActivity.class);
						intent.putExtra(Contents.IntentKey.url ,storeurl);
						intent.putExtra(Contents.IntentKey.img, "");
						intent.putExtra(Contents.IntentKey.info, storeName);
						startActivity(intent);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
            return convertView;
        }
        
        class ItemView{
        	TextView tv_order;
        	TextView tv_name;
        	TextView tv_sales_num;
        	TextView tv_sale_money;
        }
    }
	
}
