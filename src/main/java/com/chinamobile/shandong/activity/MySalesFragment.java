/*
 * Shows the user's sales ranking as a percentage with a pie-wedge chart, plus total and
 * current-month profit, inside a pager page. Cached JSON from SharedPreferencesHelper fills the
 * screen first, then a MyProfitAsyncTask fetches fresh data and reports back through the handler,
 * which updates the views and rewrites the cache. Becoming visible runs initValue. Being hidden
 * after a show runs destroyValue, which cancels the task and releases the view backgrounds. The
 * task field doubles as a guard so only one request runs at a time.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.MyProfitAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.MUtil;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySalesFragment extends Fragment  {
	
	/* 共用 */
	private Activity mContext = null;
	
	/**
	 * Ranking data. It is read from the cache in initValue and replaced by message 36 with two
	 * list keys removed.
	 */
	private JSONObject SALES_JSON = null;/*我的销售--我的排名*/
	/**
	 * Profit data from the cache or from message 28. It feeds the profit texts and is passed whole
	 * to the total-profit screen.
	 */
	private JSONObject PROFIT_JSON = null;
	
	/**
	 * Last percentage text shown in tv_rank. reflashSalesOrder compares against it to skip
	 * redrawing an unchanged zero.
	 */
	private String ordernum = "0.0";
	/**
	 * Current month string set by reflashSalesProfit. It stays null until profit data has been
	 * parsed once, and is the extra sent to the month detail screen.
	 */
	private String now=null;
	SharedPreferencesHelper sharedPreferencesHelper = null;
	private MyProfitAsyncTask myProfitAsyncTask = null;
	
	/**
	 * Set when the page becomes visible, so a hide only tears down a page that was actually shown.
	 */
	private boolean TAG_VISIBLE = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mysales, container,false);
		mContext=getActivity();
		initView(v);
		// A pager can give the visible hint before the view exists; the page then loads here.
		if (getUserVisibleHint()) {
			initValue();
		}
		return v;
	}

 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			initValue();
		} else {
			// Without this flag, the pager's initial false hint would run destroyValue before any
			// views exist.
			if (TAG_VISIBLE) {
				TAG_VISIBLE = false;
				destroyValue();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
 
	private LinearLayout ll_month_profit,ll_scroll,ll_total_profit;
	private TextView tv_sales_profit_total, tv_sales_profit_month,tv_rank;/*我的销售收益总额*/
	private ImageView img_color_ground,img_color,img_total,img_total_next,img_month,img_month_next,img_bank,img_bank_next,img_sales,img_sales_next,img_customer,img_customer_next,img_rank;
	private RelativeLayout img_ground;


	/* 初始化 */
	private void initView(View v) {
		/*收益汇总 - 本月*/
		ll_month_profit=(LinearLayout) v.findViewById(R.id.ll_month_profit);

		/*滚动*/
		ll_scroll= (LinearLayout) v.findViewById(R.id.ll_scroll);
		ll_total_profit = (LinearLayout) v.findViewById(R.id.ll_total_profit);
		tv_rank = (TextView) v.findViewById(R.id.tv_rank);
		img_color_ground = (ImageView) v.findViewById(R.id.img_color_ground);
		img_color = (ImageView) v.findViewById(R.id.img_color);
		img_total = (ImageView) v.findViewById(R.id.img_total);
		img_total_next = (ImageView) v.findViewById(R.id.img_total_next);

		ll_total_profit.setOnClickListener(clickListener);
		ll_month_profit.setOnClickListener(clickListener);

		/*我的收益*/
		tv_sales_profit_total = (TextView) v.findViewById(R.id.tv_sales_profit_total);
		tv_sales_profit_month = (TextView) v.findViewById(R.id.tv_sales_profit_month);

		/*月收益*/
		img_month=(ImageView) v.findViewById(R.id.img_month);
		img_month_next=(ImageView) v.findViewById(R.id.img_month_next);

	}

	private void initValue() {
		try {
			// Backgrounds are set again on every show, because destroyValue clears them on hide.
			ll_scroll.setBackgroundResource(R.drawable.bg_activity_sales1);
			img_color_ground.setBackgroundResource(R.drawable.ic_sales_ground_color_white);
			img_month.setBackgroundResource(R.drawable.ic_activity_sales_total);
			img_month_next.setBackgroundResource(R.drawable.ic_activity_sales_preview);
			img_total.setBackgroundResource(R.drawable.ic_activity_sales_month);
			img_total_next.setBackgroundResource(R.drawable.ic_activity_sales_preview);
			/* 初始化 */
			sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
			// Missing or unreadable cached sales data is skipped; the profit request still runs.
			try {
				SALES_JSON = new JSONObject(sharedPreferencesHelper.getStringValue(Contents.Shared.SALES_JSON));	/*销量*/
				reflashSalesOrderForNewData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String profit=sharedPreferencesHelper.getStringValue(Contents.Shared.PROFIT_JSON);
			// With no cached profit, the loading dialog covers the screen until the handler
			// dismisses it on the first message.
			if(profit==null){
				LoadingDialog.showLoading(mContext,handler);
				myProfitTasktask(); /*销售收益*/
			}else{/*PROFIT_JSON*/
				PROFIT_JSON= new JSONObject(profit);	/*收益*/
				reflashSalesProfit();
				// Cached profit is drawn at once, then refreshed from the network.
				myProfitTasktask(); /*销售收益*/
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Strips a trailing "%", e.g. "85.5 %" gives "85.5". That draws a sweep of (int)(360*85.5/100)
	 * = 307 degrees. A missing or non-numeric rate leaves the chart as it is.
	 */
	private void reflashSalesOrderForNewData(){
		try {
			String strMyRate=SALES_JSON.getString(Contents.HttpResultKey.myorderrate);
			Log.i("sales_dev", "strMyRate="+strMyRate);
			double percent = 0.0;
			String myrate=null;
			if(strMyRate.contains("%")){
				int posi=strMyRate.indexOf("%");
				myrate=strMyRate.substring(0,posi).trim();
			}else{
				myrate=strMyRate.trim();
			}
			ordernum=myrate;
			percent = Double.valueOf(myrate);
			
			tv_rank.setText(myrate);

			Drawable drawable=getResources().getDrawable(R.drawable.ic_sales_ground_color);
			img_color.setBackgroundDrawable(new BitmapDrawable(getSector(((BitmapDrawable)drawable).getBitmap(),-90,(int)(360*percent/100))));
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Percentage of participants at or below this rank. For example, with 200 total and rank 11:
	 * (200-10)/200*100 = 95.0. A rank or total of 0 gives 0.0.
	 */
	private void reflashSalesOrder(){
		try {
			int myOrder=1;
			if(SALES_JSON.getString(Contents.HttpResultKey.myorder)!=null){
				myOrder=Integer.parseInt(SALES_JSON.getString(Contents.HttpResultKey.myorder));	/*我的排名*/
			}
			double percent = 0.0,totalPerson=1;
			String totalSales=SALES_JSON.getString(Contents.HttpResultKey.totalStores);	/*人数*/
			if(totalSales!=null&&!"".equals(totalSales)){
				totalPerson=Double.valueOf(totalSales);
			}
			/*如果我名次为0，占比为0%*/
			if( totalPerson==0){
				percent = 0.0;
			}
			else if( myOrder==0){
				percent = 0.0;
			}else{ 
				percent =(totalPerson-(myOrder-1))/totalPerson*100;
			}
			final String strReturn=String.format("%.1f",percent);
			// Redraws unless both the new and the previous value are "0.0".
			if(!ordernum.equals(strReturn)||!strReturn.equals("0.0")){
				ordernum=strReturn;
				tv_rank.setText(strReturn);
				
				Drawable drawable=getResources().getDrawable(R.drawable.ic_sales_ground_color);
				img_color.setBackgroundDrawable(new BitmapDrawable(getSector(((BitmapDrawable)drawable).getBitmap(),-90,(int)(360*percent/100))));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* 显示我的销售收益 */
	private void handlerSalesProfit(String value) {
		try {
			JSONObject jo = new JSONObject(value);
			// Any non-success code shows the server's message and keeps the old PROFIT_JSON and
			// cache.
			if (!jo.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
				Toast.makeText(mContext,jo.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			} else {
				PROFIT_JSON = jo.getJSONObject(Contents.HttpKey.Data);
				reflashSalesProfit();
				// The cache is written only after the views refresh without throwing.
				sharedPreferencesHelper.putStringValue(Contents.Shared.PROFIT_JSON, PROFIT_JSON.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/* 刷新我的销售收益 */
	private void reflashSalesProfit() {
		try {
			tv_sales_profit_total.setText(new StringBuilder().append(getString(R.string.menu_sliding_unit)).append(PROFIT_JSON.getString(Contents.HttpResultKey.profit)).toString());/*累计收益*/
			// MONTH_SUMMARY is stored as a JSON string inside PROFIT_JSON, so it is parsed a
			// second time.
			JSONArray ja = new JSONArray(PROFIT_JSON.getString(Contents.HttpResultKey.MONTH_SUMMARY));
			JSONArray value = new JSONArray();
			now=MUtil.getStringMonth();
			for(int i=0;i<ja.length();i++){
				JSONObject j=ja.getJSONObject(i);
				String month=j.getString("month");
				// Pads a single-digit month, turning "YYYY-M" into "YYYY-0M" by inserting "0"
				// after the fifth character, so it matches the current-month string.
				if(month.length()<7){
					month=new StringBuilder().append(month.substring(0, 5)).append("0").append(month.substring(5)).toString();
					j.remove("month");
					j.put("month", month);
				}
				value.put(i,j);
				/*本月收益*/
				if(now!=null &&now.equals(month)){
					tv_sales_profit_month.setText(new StringBuilder().append(getString(R.string.menu_sliding_unit)).append(j.getString("monthProfit")).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse or missing-key failure here is reported as a network timeout and cancels
			// the request.
			Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();	
			stopAllTask();
		}
	}


	/* 显示我的销售 */
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// Every message dismisses the loading dialog first, whichever case follows.
			LoadingDialog.dismissLoading();
			try {
				switch (msg.what) {
				//-----------------------返回错误-------------------
				case 0://TIMEOUT
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				case 1036://失败
					Toast.makeText(mContext, getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 36: /*我的排名*/
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_data_success), Toast.LENGTH_SHORT).show();
					SALES_JSON = new JSONObject(msg.obj.toString());
					SALES_JSON.remove(Contents.HttpResultKey.Countorderlist);/*删除*/
					SALES_JSON.remove(Contents.HttpResultKey.TOTAL_SALES);
					sharedPreferencesHelper.putStringValue(Contents.Shared.SALES_JSON, SALES_JSON.toString());/*我的排名*/
					// Redraws profit from the existing PROFIT_JSON, then the ranking from the new
					// SALES_JSON.
					reflashSalesProfit();/*我的销售收益*/
					reflashSalesOrderForNewData(); 
					break;
				case 28:/*我的销售收益*/
					handlerSalesProfit(msg.obj.toString());
					stopAllTask();
					break; 
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();	
				stopAllTask();
			}
		}
	};

	/* 启动我的收益Task */
	private void myProfitTasktask() {
		// A live task reference blocks a second request. stopAllTask and the timeout and ranking
		// cases clear it.
		if (myProfitAsyncTask == null) {
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute();
		}
	}
	
 	/* 获取扇形图 */
	public Bitmap getSector(Bitmap bitmap,float fromDegree,float toDegree){
		Paint paint =new Paint();
		// The output matches the source size, so the wedge fits the image's bounding oval.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), Config.ARGB_8888);
		Canvas							canvas = new Canvas(output);
		RectF rectF = new RectF(0, 0,bitmap.getWidth(),bitmap.getHeight());
		Rect rect = new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		canvas.drawArc(rectF, fromDegree, toDegree, true, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	
	/* 取消AsyncTask */
	private void stopAllTask() {
		if (myProfitAsyncTask != null) {
			// cancel(true) allows the running task to be interrupted. Nulling the field lets
			// myProfitTasktask start a fresh one.
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}

	private void destroyValue() {
		try {
			stopAllTask();
			destroyView(ll_scroll);
			destroyView(img_color_ground);
			destroyView(img_color);
			destroyView(img_total);
			destroyView(img_month);
			destroyView(img_total_next);
			destroyView(img_month_next);
 			// After backgrounds are released, the resource layout cache is flushed as well.
 			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void destroyView(View v) {
		if (v != null) {
			try{
				Drawable d = ((View) v).getBackground();
				if (d != null) {
					// Detaching the callback before removing the background stops the drawable
					// from holding a reference to the view.
					d.setCallback(null);
					((View) v).destroyDrawingCache();
					((View) v).setBackgroundDrawable(null);
					((View) v).setBackgroundResource(0);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}			
		}
	}
	/**
	 * 点击本月收益下的详情
	 */
	@SuppressWarnings("deprecation")
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_month_profit: /*销售收益 - 查看详情*/{
					Intent intent = new Intent(mContext, ProfitDetailActivity.class);
					try {
					    // Sends now, which is null if profit data has not been parsed yet.
					    intent.putExtra("month", now);	
						startActivity(intent);
					}
					catch (Exception e) {
					}
				} break;
				case R.id.ll_total_profit: /*总收益 - 每月明细*/{
					Intent intent = new Intent(mContext, TotalProfitActivity.class);
					// A null PROFIT_JSON throws here into the empty catch, so this screen opens
					// only after profit data has loaded.
					intent.putExtra(Contents.IntentKey.SALES_JSON, PROFIT_JSON.toString());
					startActivity(intent);
				} break;

				}
			} catch (Exception e) {
			}
		}
	};
}
