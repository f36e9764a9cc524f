/*
 * Shows a user's sales profit: on create it reads cached sales and profit JSON from shared
 * preferences, renders whatever is cached, and starts a background profit request whose results
 * arrive as messages on a Handler. The handler dispatches on message codes. A profit reply updates
 * the total and current-month labels and rewrites the profit cache, while a sales reply replaces
 * the cached sales JSON and re-renders. The two panels open detail screens, passing the current
 * month or the profit JSON. At most one request task is held in a field at a time; stopAllTask
 * cancels and clears it, and onDestroy calls it before releasing the scroll panel's background.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.MyProfitAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.MUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySalesActivity extends BaseActivity {
	private static final String TAG = "salesdev";
	private Activity mContext = null;

	private JSONObject SALES_JSON = null;
	private JSONObject PROFIT_JSON = null;
	
	/**
	 * Order rate taken from SALES_JSON with any "%" suffix removed; it keeps "0.0" when no cached
	 * sales data can be parsed.
	 */
	private String ordernum="0.0";
	/**
	 * Current month from MUtil, refreshed on every reflashSalesProfit call; it is null until then
	 * and is passed as the "month" extra to the detail screen.
	 */
	private String now = null;
	
	private TextView tv_sales_profit_total;
	private TextView tv_sales_profit_month;
	private LinearLayout ll_month_profit;
	private LinearLayout ll_scroll;
	SharedPreferencesHelper sharedPreferencesHelper = null;
	private MyProfitAsyncTask myProfitAsyncTask = null;
	private boolean TAG_VISIBLE = false;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		allActivity.add(this);
		setContentView(R.layout.fragment_mysales);
		mContext = this;
		initTopView();
		initView();
		initValue();
	}

	private void initTopView() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.view_bottom_my_sales);
		
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	private void initView() {
		ll_month_profit = (LinearLayout) findViewById(R.id.ll_month_profit);
		ll_scroll = (LinearLayout) findViewById(R.id.ll_scroll);
		ll_scroll.setOnClickListener(clickListener);
		ll_month_profit.setOnClickListener(clickListener);
		
		tv_sales_profit_total = (TextView) findViewById(R.id.tv_sales_profit_total);
		tv_sales_profit_month = (TextView) findViewById(R.id.tv_sales_profit_month);
	}

	private void initValue() {
		try {
			sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
			// Missing or unreadable cached sales data is skipped; the profit request still runs.
			try {
				SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue(Contents.Shared.SALES_JSON));
				reflashSalesOrderForNewData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String profit =sharedPreferencesHelper.getStringValue(Contents.Shared.PROFIT_JSON);
			Log.i(TAG, "zy profit = " + profit) ;
			// With no cached profit there is nothing to show, so a loading dialog covers the
			// request. With a cache, cached values are drawn first and the request still runs to
			// refresh them. Every handler message dismisses the dialog.
			if (profit == null) {
				LoadingDialog.showLoading(mContext, handler);
				myProfitTasktask();
			} else {
				PROFIT_JSON = new JSONObject(profit);
				reflashSalesProfit();
				myProfitTasktask();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void reflashSalesOrderForNewData() {
		try {
			String strMyRate = SALES_JSON.getString(Contents.HttpResultKey.myorderrate);
			Log.i(TAG, "strMyRate="+strMyRate) ;
			// Strips the percent sign and anything after it, e.g. "12.5 %" becomes "12.5"; values
			// without one are only trimmed.
			if (strMyRate.contains("%")) {
				int posi = strMyRate.indexOf("%");
				strMyRate = strMyRate.substring(0, posi);
				strMyRate = strMyRate.trim();
			}
			else{
				strMyRate = strMyRate.trim();
			}// 这些的作用是排除 % 这个符号
			ordernum=strMyRate;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理销售利润
	 * @param value
	 */
	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			// A non-success result code shows the server message and leaves PROFIT_JSON and the
			// cache unchanged.
			if (!jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
				Toast.makeText(mContext, jo.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			} else {
				PROFIT_JSON = jo.getJSONObject(Contents.HttpKey.Data);
				Log.i(TAG, "handlerSalesProfit zy PROFIT_JSON="+PROFIT_JSON) ;
				reflashSalesProfit();
				// The cache is written after rendering; reflashSalesProfit catches its own errors,
				// so this line still runs when rendering fails.
				sharedPreferencesHelper.putStringValue(Contents.Shared.PROFIT_JSON, PROFIT_JSON.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新销售利润
	 */
	private void reflashSalesProfit() {
		try {
			tv_sales_profit_total.setText(this.getString(R.string.menu_sliding_unit)
					+ PROFIT_JSON.getString(Contents.HttpResultKey.profit));
			// MONTH_SUMMARY is read as a string and then parsed, so it must hold the array's JSON
			// text.
			JSONArray ja = new JSONArray(PROFIT_JSON.getString(Contents.HttpResultKey.MONTH_SUMMARY));
			JSONArray value = new JSONArray();
			now = MUtil.getStringMonth();
			for (int i = 0, l = ja.length(); i < l; i++) {
				JSONObject j = ja.getJSONObject(i);
				String month = j.getString("month");
				// Pads a single-digit month to match the form of now, assuming five characters of
				// year and separator come first: "yyyy-m" becomes "yyyy-0m".
				if(month.length() < 7) {
					month = month.substring(0, 5) + "0" + month.substring(5);
					j.remove("month");
					j.put("month", month);
				}
				value.put(i, j);
				// Only the entry whose month equals now sets the month label; if none matches, the
				// label keeps its previous text.
				if(now != null && now.equals(month)) {
					tv_sales_profit_month.setText(this.getString(R.string.menu_sliding_unit) + j.getString("monthProfit"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A malformed profit payload is reported as a network timeout and the pending request
			// is cancelled.
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	// 销售利润接口
	private void myProfitTasktask() {
		// This guard prevents a second concurrent request. The field is cleared by stopAllTask and
		// by handler codes 0 and 36, which allows a later call to start a new task.
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute(new String[] {});
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Intent intent = null;
				switch (v.getId()) {
				case R.id.ll_back:
					MySalesActivity.this.onBackPressed();
					break;
				case R.id.ll_month_profit: // 月销售利润
					intent = new Intent(mContext, ProfitDetailActivity.class);
					intent.putExtra("month", now);
					startActivity(intent);
					break;
				case R.id.ll_scroll: // totalprofit
					intent = new Intent(mContext, TotalProfitActivity.class);
					// Before any profit data loads, PROFIT_JSON is null; the resulting exception
					// is caught below, so the click opens nothing.
					intent.putExtra(Contents.IntentKey.SALES_JSON, PROFIT_JSON.toString());
					startActivity(intent);
					break;
				}
			} catch (Exception e) {
			}
		}
	};
	@SuppressLint("NewApi")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissed before dispatch, so any reply code, including unhandled ones, ends the
			// loading state.
			LoadingDialog.dismissLoading();
			try {
				switch (msg.what) {
				case 28: // 销售利润
					handlerSalesProfit(msg.obj.toString());
					// The profit reply finishes the request, so the task is cancelled and the
					// field cleared for the next call.
					stopAllTask();
					break;
				case 0:
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 36:
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_data_success), Toast.LENGTH_SHORT)
							.show();
					// The order list and total-sales entries are removed before caching, so only
					// the remaining summary fields persist for the next launch.
					SALES_JSON = new JSONObject(msg.obj.toString());
					SALES_JSON.remove(Contents.HttpResultKey.Countorderlist);
					SALES_JSON.remove(Contents.HttpResultKey.TOTAL_SALES);
					
					sharedPreferencesHelper.putStringValue(Contents.Shared.SALES_JSON, SALES_JSON.toString());

					reflashSalesProfit();
					reflashSalesOrderForNewData();
					break;
				case 1036:
					Toast.makeText(mContext, getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// Code 155 only ends the task, with no message to the user.
				case 155:
					stopAllTask();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		};
	};

	/**
	 * Draws a white pie wedge starting at fromDegree and sweeping toDegree degrees (drawArc treats
	 * the third argument as a sweep, clockwise from three o'clock). SRC_IN then keeps source
	 * pixels only where the wedge is opaque. For example, getSector(b, -90, 90) returns a
	 * same-sized bitmap showing only b's top-right quarter.
	 */
	public Bitmap getSector(Bitmap bitmap, float fromDegree, float toDegree) {
		Paint paint = new Paint();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clearing to fully transparent keeps everything outside the wedge transparent after the
		// SRC_IN pass.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawArc(rectF, fromDegree, toDegree, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	private void stopAllTask() {
		if (myProfitAsyncTask != null) {
			// cancel(true) may interrupt the worker thread. Nulling the field lets
			// myProfitTasktask start a fresh task.
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// The task is stopped before the base class tears down, so no further result is handled
		// for a destroyed screen.
		destroyValue();
		super.onDestroy();
	}

	/**
	 * 销毁所有的Value
	 */
	private void destroyValue() {
		try {
			stopAllTask();
			destroyView(ll_scroll);
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 销毁VIEW
	 */
	private void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					// Detaching the callback stops the drawable from referencing the view, and
					// through it this activity, after destruction.
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
