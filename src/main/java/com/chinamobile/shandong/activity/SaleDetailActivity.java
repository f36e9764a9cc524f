/*
 * Shows seven days of order, amount or visit figures as a list and as a seven-bar chart, built
 * from a JSON string and an integer type passed in the launching Intent. onCreate sets up the
 * title bar and views, then posts a Runnable that calls initValue 199 ms later. initValue parses
 * the JSON, and dailyData fills the list's parallel key/value lists. It then builds one bar per
 * day, from six days ago up to today, through addDrawValue, and passes the bars to drawView.
 * drawView scales each bar from its view's measured height, which is zero until layout has run.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.chinamobile.shandong.util.Contents.HttpKey;
import com.chinamobile.shandong.util.Contents.HttpResultKey;
import com.chinamobile.shandong.util.MUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 7天数据
 */
public class SaleDetailActivity  extends BaseActivity implements  View.OnClickListener {
	LinearLayout Top;
	private ListView listview;

	private JSONObject json = null;

	private String title = null;
	LinearLayout item_view = null;
	TextView text_view = null;

	/**
	 * Parallel lists read by ListAdapter: the entry at index i of listkey is the date for the
	 * value at the same index of listvalue. They hold every entry of the JSON array, not only the
	 * seven charted days.
	 */
	private List<String> listkey = new ArrayList<String>();
	private List<String> listvalue = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_sale_detail);
		initTitleBar();
		initView();

		Handler handler = new Handler();
		// The chart code reads view heights with getHeight, so it is posted to run after onCreate
		// returns instead of running inline.
		handler.postDelayed(r, 199);
	}

	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout); 
		this.title = this.getIntent().getStringExtra("title");
		 
		TextView tvTopTitle=(TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(title);
		
		LinearLayout ll_back=(LinearLayout)findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		item_view = (LinearLayout) this.findViewById(R.id.ll_my_sales_view);
		this.listview = (ListView) this.findViewById(R.id.listview);
		text_view = (TextView) this.findViewById(R.id.tv_sale_info_tag);
		text_view.setText(this.title);
	}

	/**
	 * Any exception here, such as a missing "data" extra or no HttpKey.Data object, shows the
	 * network-failure toast, and no adapter is set. Failures inside dailyData are caught there and
	 * do not reach this catch.
	 */
	private void initValue() {
		try // 获取json格式数据
		{
			json = new JSONObject(this.getIntent().getStringExtra("data"));
			// The type selects the source array and field: 20 reads the integer orders count and
			// 22 reads the double amount, both from orderList. 21 reads the integer clicks from
			// dayvisits. Any other type adds nothing to the lists.
			int type = this.getIntent().getIntExtra("type", 0);
			JSONObject jsonObject = json.getJSONObject(HttpKey.Data);
			this.dailyData(jsonObject, type);
			listview.setAdapter(new ListAdapter(SaleDetailActivity.this));
		} catch (Exception e) {
			Toast.makeText(SaleDetailActivity.this,
					getString(R.string.common_network_data_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	private Runnable r = new Runnable() {
		public void run() {
			initValue();
		}
	};

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * Fills the list data first, then the chart. An error in the first part only prints a stack
	 * trace and leaves the lists partly filled. An error in the chart part falls back to
	 * dailyNull's all-zero chart plus an error toast.
	 */
	private void dailyData(JSONObject jsonObject, int type) {

		switch (type) {
		// 订单数
		case 20:
		case 22: {
			try {
				JSONArray orderjsonarray = jsonObject
						.getJSONArray(HttpResultKey.orderList);
				for (int i = 0; i < orderjsonarray.length(); i++) {
					JSONObject itemjson = orderjsonarray
							.getJSONObject(i);
					String orderdate = itemjson.getString(HttpResultKey.day);
					String addvalue = "";
					// Type 22 values go through String.valueOf(double), so an amount of 12 is
					// shown as "12.0".
					if (type == 20)
						addvalue = String.valueOf(itemjson
								.getInt(HttpResultKey.orders));
					else if (type == 22)
						addvalue = String.valueOf(itemjson
								.getDouble(HttpResultKey.amount));
					listkey.add(orderdate);
					listvalue.add(addvalue);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
			// 访问量
		case 21: {
			try {
				JSONArray jsonarray = jsonObject
						.getJSONArray(HttpResultKey.dayvisits);

				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject itemjson = jsonarray.getJSONObject(i);
					String clickdate = itemjson.getString(HttpResultKey.clickdate);
					listkey.add(clickdate);
					String clicks = String.valueOf(itemjson
							.getInt(HttpResultKey.clicks));
					listvalue.add(clicks);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

			break;
		}

		try {

			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();
			// 7天日期
			Date t = new Date();

			// Starts at zero and only grows. If all seven days are zero, max stays 0.0 and
			// drawView then computes 0/0.0 = NaN, which Java casts to an int height of 0.
			Double max = 0.0;
			// i runs from 6 down to 0, so the bars are ordered oldest first and end with today.
			for (int i = 6; i >= 0; i--) {

				// 86400000 * i is int arithmetic, and its largest value, 86400000 * 6 =
				// 518,400,000, stays under Integer.MAX_VALUE. It is then subtracted from the long
				// timestamp.
				String temp = MUtil.getStringDate(t.getTime() - 86400000 * i);// 格式化
																				// 日期
																				// 格式化显示
																				// 到天的格式
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				drawkey.add(temp);
				max = this.addDrawValue(drawvalue, jsonObject, type, tempdate,
						max);
			}
			// Exactly seven keys and seven values always reach drawView from here, because each
			// loop pass adds one of each.
			this.drawView(item_view, drawkey, drawvalue, max);

		} catch (Exception e) {
			e.printStackTrace();
			this.dailyNull();
			Toast.makeText(SaleDetailActivity.this,
					this.getString(R.string.SaleActivity_data_error),
					Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 把指定日期的数值加入drawvalue（无数据则为"0"），返回更新后的最大值
	 */
	private Double addDrawValue(ArrayList<String> drawvalue,
			JSONObject jsonObject, int type, Date date, Double max)
			throws JSONException {
		boolean iscontain = false;
		JSONArray orderjsonarray;
		JSONArray jsonarray;
		String containvalue = "";
		switch (type) {

		// 订单数
		case 20:
		case 22:
			// getJSONArray throws when the key is absent. The JSONException propagates to
			// dailyData's catch, which switches to the empty chart.
			orderjsonarray = jsonObject.getJSONArray(HttpResultKey.orderList);
			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = (JSONObject) orderjsonarray
						.getJSONObject(i);
				String orderdate = itemjson.getString(HttpResultKey.day);
				Date objorderdate = MUtil
						.strDate2ObjDate("yyyy-MM-dd", orderdate);
				// Both sides are Date objects parsed from day-only patterns, so equality matches
				// on the day. Order entries are parsed as yyyy-MM-dd, while visit entries below
				// use yyyy/MM/dd.
				if (date.equals(objorderdate)) {
					iscontain = true;
					if (type == 20)
						containvalue = String.valueOf(itemjson
								.getInt(HttpResultKey.orders));
					else if (type == 22)
						containvalue = String.valueOf(itemjson
								.getDouble(HttpResultKey.amount));
					break;
				}
			}
			break;

		// 访问量
		case 21:
			jsonarray = jsonObject.getJSONArray(HttpResultKey.dayvisits);

			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemjson = jsonarray.getJSONObject(i);
				String clickdate = itemjson.getString(HttpResultKey.clickdate);
				Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				if (date.equals(clickd)) {
					iscontain = true;
					containvalue = String.valueOf(itemjson
							.getInt(HttpResultKey.clicks));
					break;
				}
			}
			break;
		}
		if (iscontain) {
			drawvalue.add(containvalue);
			// Parsing the string back to a double handles both integer and decimal values. For
			// example, values 3, 7 and 5 leave max at 7.0.
			if (max < Double.parseDouble(containvalue))
				max = Double.parseDouble(containvalue);
		} else
			drawvalue.add("0");

		return max;
	}

	/**
	 * 没有数据时填充
	 */
	private void dailyNull() {
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();
		Date t = new Date();
		// Day keys here come straight from getStringDate without the round trip through
		// strDate2ObjDate used in dailyData.
		Double max = (double) 1;
		// 获取7天日期（yyyy-MM-dd）和新增数
		for (int i = 6; i >= 0; i--) {

			Date yesterday = new Date(t.getTime() - 86400000 * i);
			String temp = MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
		}
		this.drawView(item_view, drawkey, drawvalue, max);

	}

	/**
	 * 绘制7天柱状图，柱高按max比例缩放
	 */
	private void drawView(LinearLayout v, ArrayList<String> key,
			ArrayList<String> value, Double max) {
		try {

			// This local shadows the field of the same name. The field is the outer container, and
			// this is the chart panel found inside it.
			LinearLayout item_view = (LinearLayout) v
					.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			TextView t = (TextView) item_view
					.findViewById(R.id.ll_my_sales_title);
			t.setText(this.title);
			TextView text_view = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text1);
			TextView date_view = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date1);
			TextView image_view = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image1);
			// Measured height, which is zero if layout has not run yet, and then every computed
			// bar height is zero too.
			int Height = image_view.getHeight();
			String drawvalue;
			int size = value.size();

			if (size != 0)
				drawvalue = value.get(0);
			else// 补位显示
				drawvalue = "0";

			text_view.setText(drawvalue);
			// substring(5) drops the first five characters, which for a yyyy-MM-dd key is the year
			// and its dash, leaving month and day.
			date_view.setText(key.get(0).substring(5));
			// Only bars whose value differs from max are recoloured grey. The tallest bar, and
			// every bar tied with it, keeps the background set in the layout.
			if (Double.parseDouble(drawvalue) != max)
				image_view.setBackgroundResource(R.color.default_text_description);
			int h = (int) (Height * Double.parseDouble(drawvalue) / max);
			ViewGroup.LayoutParams p = image_view
					.getLayoutParams();
			// The computed height overwrites the layout height, so the bar's original measured
			// height is lost once it is set.
			p.height = h;
			image_view.setLayoutParams(p);
			image_view.setVisibility(View.VISIBLE);

			TextView text_view1 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text2);
			TextView date_view1 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date2);
			TextView image_view1 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image2);
			Height = image_view1.getHeight();
			// 数据是否填充满7天
			if (size != 0)
				drawvalue = value.get(1);
			else// 补位显示
				drawvalue = "0";
			text_view1.setText(drawvalue);
			date_view1.setText(key.get(1).substring(5));
			if (Double.parseDouble(drawvalue) != max)
				image_view1.setBackgroundResource(R.color.default_text_description);
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view1.getLayoutParams();
			p.height = h;
			image_view1.setLayoutParams(p);
			image_view1.setVisibility(View.VISIBLE);

			TextView text_view2 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text3);
			TextView date_view2 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date3);
			TextView image_view2 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image3);
			Height = image_view2.getHeight();
			// 数据是否填充满7天
			if (size != 0)
				drawvalue = value.get(2);
			else// 补位显示
				drawvalue = "0";
			text_view2.setText(drawvalue);
			date_view2.setText(key.get(2).substring(5));
			if (Double.parseDouble(drawvalue) != max)
				image_view2.setBackgroundResource(R.color.default_text_description);
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view2.getLayoutParams();
			p.height = h;
			image_view2.setLayoutParams(p);
			image_view2.setVisibility(View.VISIBLE);

			TextView text_view3 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text4);
			TextView date_view3 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date4);
			TextView image_view3 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image4);
			Height = image_view3.getHeight();
			// 数据是否填充满7天
			if (size != 0)
				drawvalue = value.get(3);
			else// 补位显示
				drawvalue = "0";
			text_view3.setText(drawvalue);
			date_view3.setText(key.get(3).substring(5));
			if (Double.parseDouble(drawvalue) != max)
				image_view3.setBackgroundResource(R.color.default_text_description);
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view3.getLayoutParams();
			p.height = h;
			image_view3.setLayoutParams(p);
			image_view3.setVisibility(View.VISIBLE);

			TextView text_view4 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text5);
			TextView date_view4 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date5);
			TextView image_view4 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image5);
			Height = image_view4.getHeight();
			// 数据是否填充满7天
			if (size != 0)
				drawvalue = value.get(4);
			else// 补位显示
				drawvalue = "0";
			text_view4.setText(drawvalue);
			date_view4.setText(key.get(4).substring(5));
			if (Double.parseDouble(drawvalue) != max)
				image_view4.setBackgroundResource(R.color.default_text_description);
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view4.getLayoutParams();
			p.height = h;
			image_view4.setLayoutParams(p);
			image_view4.setVisibility(View.VISIBLE);

			TextView text_view5 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text6);
			TextView date_view5 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date6);
			TextView image_view5 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image6);
			Height = image_view5.getHeight();
			image_view5.setVisibility(View.VISIBLE);
			// 数据是否填充满7天
			if (size != 0)
				drawvalue = value.get(5);
			else// 补位显示
				drawvalue = "0";
			text_view5.setText(drawvalue);
			date_view5.setText(key.get(5).substring(5));
			if (Double.parseDouble(drawvalue) != max)
				image_view5.setBackgroundResource(R.color.default_text_description);
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view5.getLayoutParams();
			p.height = h;
			image_view5.setLayoutParams(p);
			image_view5.setVisibility(View.VISIBLE);

			TextView text_view6 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_text7);
			TextView date_view6 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_date7);
			TextView image_view6 = (TextView) item_view
					.findViewById(R.id.ll_my_sales_image7);
			Height = image_view6.getHeight();
			// 数据是否填充满7天
			if (size != 0)
				drawvalue = value.get(6);
			else// 补位显示
				drawvalue = "0";
			text_view6.setText(drawvalue);
			date_view6.setText(key.get(6).substring(5));
			if (Double.parseDouble(drawvalue) != max)
				image_view6.setBackgroundResource(R.color.default_text_description);
			h = (int) (Height * Double.parseDouble(drawvalue) / max);
			p = image_view6.getLayoutParams();
			p.height = h;
			image_view6.setLayoutParams(p);
			image_view6.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds listkey and listvalue by position. getItem and getItemId return fixed placeholders, so
	 * callers cannot use them to look up data.
	 */
	public class ListAdapter extends BaseAdapter {

		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listkey.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView item = null;

			// Standard recycling: a new row is inflated only when no recycled view is offered, and
			// its ItemView holder is stored as the tag. Recycled rows reuse the holder instead of
			// calling findViewById again.
			if (convertView == null) {
				item = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales, null);
				item.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				item.tv_sales = (TextView) convertView
						.findViewById(R.id.tv_sales);
				convertView.setTag(item);
			} else {
				item = (ItemView) convertView.getTag();
			}
			// Both texts get a leading space before the date or value.
			item.tv_time.setText(" " + listkey.get(position));
			item.tv_sales.setText(" " + listvalue.get(position));
			return convertView;
		}

		class ItemView // 一个ItemView相当于一个Item的布局
		{
			TextView tv_time;
			TextView tv_sales;
		}

	}

	
	@Override
	protected void onDestroy() {
		destroyView(Top.findViewById(R.id.img_top_back_back));
		destroyView(Top.findViewById(R.id.img_top_back_logo));
		destroyView(Top.findViewById(R.id.img_top_menu_logo));
		destroyView(Top.findViewById(R.id.et_search_text));
		destroyView(Top.findViewById(R.id.img_search_clear));
		destroyView(Top.findViewById(R.id.img_top_share));
		destroyView(Top.findViewById(R.id.img_top_add));
		destroyView(Top.findViewById(R.id.img_top_preview));
		destroyView(Top.findViewById(R.id.img_top_find));
		
        // Empties the title bar so its child views are no longer attached to it once the activity
        // is gone.
        Top.removeAllViews();
        Top.removeAllViewsInLayout();
		this.getResources().flushLayoutCache();
		super.onDestroy();
	}
	
	
	private void destroyView(View v) {

		  // Acts only on views that have a background drawable. It clears the drawable's callback
		  // so the drawable no longer points back to the view, then drops the drawing cache and
		  // the background, and finally requests a garbage collection.
		  if (v != null) {
		   try {
		    Drawable d = v.getBackground();
		    if (d != null) {
		      d.setCallback(null);
		      v.destroyDrawingCache();
		      v.setBackgroundDrawable(null);
		      v.setBackgroundResource(0);
		      System.gc();
		    }
		   } catch (Exception e) {
		    e.printStackTrace();
		   }
		  }
	}
}
