/*
 * Shows a news screen: a date header and a two-column list of news items fetched by
 * GetNewsAsyncTask. onCreate builds the top bar, starts the task with a loading dialog, and then
 * binds the column and date views. The task reports back through handler, which parses the
 * response, fills the date labels and adds alternating items to the left and right columns through
 * getListItem. Tapping an item opens WebActivity with that item's URL, image and title.
 * stopAllTask cancels the task, and onDestroy detaches drawables and removes all child views
 * before the activity is destroyed.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.GetNewsAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageMainActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout viewTop;
	private ImageView img_top_back_back, img_top_back_logo, img_top_menu_logo, img_top_share;
	private ImageView img_search_clear, img_top_add, img_top_preview, img_top_find;

	private Context mContext = null;
	private LinearLayout llMesLeft = null;
	private LinearLayout llMesRight = null;
	private TextView tv_week, tv_date1, tv_date2, tv_calendar;
	/**
	 * Set from the informationList field when a response is handled; addListView and getListItem
	 * read items from it by index.
	 */
	private JSONArray jsonArray;
	/**
	 * Cancelled and cleared by stopAllTask after errors.
	 */
	private GetNewsAsyncTask getNewsAsyncTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_mes_main);
		mContext = this;
		initTopBar();
		// The views bound after this call are ready before any response is handled, because
		// handler is created on the main thread and processes messages only after onCreate
		// returns.
		initValue();
		llMesLeft = (LinearLayout) findViewById(R.id.ll_mes_left);
		llMesRight = (LinearLayout) findViewById(R.id.ll_mes_right);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_date1 = (TextView) findViewById(R.id.tv_date1);
		tv_date2 = (TextView) findViewById(R.id.tv_date2);
		tv_calendar = (TextView) findViewById(R.id.tv_calendar);
	}

	private void initValue() {
		LoadingDialog.showLoading(this, handler);
		getNewsAsyncTask = new GetNewsAsyncTask(this, handler);
		getNewsAsyncTask.execute();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		try {
			// Any exception abandons the remaining cleanup, but the finally block still runs
			// System.gc and super.onDestroy.
			destroyView(viewTop.findViewById(R.id.img_top_back_back));
			destroyView(viewTop.findViewById(R.id.img_top_back_logo));
			destroyView(viewTop.findViewById(R.id.img_top_menu_logo));
			destroyView(viewTop.findViewById(R.id.et_search_text));
			destroyView(viewTop.findViewById(R.id.img_search_clear));
			destroyView(viewTop.findViewById(R.id.img_top_share));
			destroyView(viewTop.findViewById(R.id.img_top_add));
			destroyView(viewTop.findViewById(R.id.img_top_preview));
			destroyView(viewTop.findViewById(R.id.img_top_find));

			viewTop.removeAllViews();
			viewTop.removeAllViewsInLayout();

			for (int i = 0; i < llMesLeft.getChildCount(); i++) {
				// Each child is an inflated item_news row, so its image and container are looked
				// up and released individually.
				View v = llMesLeft.getChildAt(i);
				destroyView(v.findViewById(R.id.iv_offersImages));
				destroyView(v.findViewById(R.id.ll_news));
			}
			llMesLeft.removeAllViews();
			llMesLeft.removeAllViewsInLayout();

			for (int i = 0; i < llMesRight.getChildCount(); i++) {
				View v = llMesRight.getChildAt(i);
				destroyView(v.findViewById(R.id.iv_offersImages));
				destroyView(v.findViewById(R.id.ll_news));
			}
			llMesRight.removeAllViews();
			llMesRight.removeAllViewsInLayout();

			getResources().flushLayoutCache();

		} catch (Exception e) {
			// cleanup failures are ignored; the activity is finishing anyway
		} finally {
			System.gc();
			super.onDestroy();
		}
	}

	/**
	 * 删除View
	 */
	private void destroyView(View v) {
		if (v != null) {
			try {
				// Clearing the drawable's callback stops the background drawable from keeping a
				// reference to this view.
				v.getBackground().setCallback(null); // 清空Drawable

				// 销毁View
				v.destroyDrawingCache(); // 先清除缓存
				v.setBackgroundDrawable(null); // 清空背景Drawable
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initTopBar() {
		/** 初始化 顶部栏 */
		viewTop = (LinearLayout) findViewById(R.id.view_top);// 返回 / 标题 更多
		img_top_back_back = (ImageView) findViewById(R.id.img_top_back_back);
		img_top_back_logo = (ImageView) findViewById(R.id.img_top_back_logo);
		img_top_menu_logo = (ImageView) findViewById(R.id.img_top_menu_logo);
		img_search_clear = (ImageView) findViewById(R.id.img_search_clear);
		img_top_share = (ImageView) findViewById(R.id.img_top_share);
		img_top_add = (ImageView) findViewById(R.id.img_top_add);
		img_top_preview = (ImageView) findViewById(R.id.img_top_preview);
		img_top_find = (ImageView) findViewById(R.id.img_top_find);
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.MessageMainActivity_title);

		LinearLayout ll_menu = (LinearLayout) findViewById(R.id.ll_back);
		ll_menu.setVisibility(View.VISIBLE);
		ll_menu.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Log.i("mainactivity", "onClick");
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		}
	}

	private void addTime(JSONObject jsonObject) {
		try {
			tv_week.setText(jsonObject.getString("week"));
			tv_calendar.setText(jsonObject.getString("lunarCalendar"));
			String date = jsonObject.getString("date");
			// The text before the last hyphen goes to tv_date1 and the rest to tv_date2; for
			// "a-b-c" these are "a-b" and "c". Without a hyphen, substring(0, -1) throws, and this
			// is caught after the week and calendar labels are already set.
			tv_date1.setText(date.substring(0, date.lastIndexOf('-')));
			tv_date2.setText(date.substring(date.lastIndexOf('-') + 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addListView() {
		// Even indexes go to the left column and odd ones to the right; with 5 items, the left
		// column gets 0, 2 and 4 and the right gets 1 and 3.
		for (int i = 0; i < jsonArray.length(); i += 2) {
			llMesLeft.addView(getListItem(i));
			if (i + 1 < jsonArray.length()) {
				llMesRight.addView(getListItem(i + 1));
			}
		}
	}

	private View getListItem(final int position) {
		ItemView itemView;
		itemView = new ItemView();
		// Inflated without a parent; addListView attaches the result to a column.
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_news, null);
		itemView.ll_news = (LinearLayout) convertView.findViewById(R.id.ll_news);
		itemView.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		itemView.tv_effectiveTime = (TextView) convertView.findViewById(R.id.tv_effectiveTime);
		itemView.iv_offersImages = (ImageView) convertView.findViewById(R.id.iv_offersImages);
		try {
			JSONObject jsonObject = jsonArray.getJSONObject(position);
			final String title = jsonObject.getString(Contents.HttpResultKey.title);
			itemView.tv_title.setText(title + "");
			itemView.tv_effectiveTime.setText(jsonObject.getString(Contents.HttpResultKey.effectiveTime) + "");
			final String url = jsonObject.getString(Contents.HttpResultKey.url);
			String imgurl = null;
			JSONArray array = jsonObject.getJSONArray(Contents.HttpResultKey.Images);
			// Only the first image is used. With no images, the launcher icon is shown and imgurl
			// stays null, so the img extra passed to WebActivity is null.
			if (array.length() > 0) {
				imgurl = array.getJSONObject(0).getString(Contents.HttpResultKey.offersImages);
				// The image view is tagged with its URL.
				itemView.iv_offersImages.setTag(imgurl);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imgurl, itemView.iv_offersImages, options);
			} else {
				itemView.iv_offersImages.setImageResource(R.drawable.ic_launcher);
			}
			// A final copy is needed so the anonymous listener can capture the possibly reassigned
			// imgurl.
			final String imgurl2 = imgurl;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WebActivity.class);
					intent.putExtra(Contents.IntentKey.url, url);
					intent.putExtra(Contents.IntentKey.img, imgurl2);
					intent.putExtra(Contents.IntentKey.info, title);

					// Both flags are always true for news items opened from this screen.
					intent.putExtra(Contents.IntentKey.PREVIEW, true);
					intent.putExtra(Contents.IntentKey.SHARE_NEWS, true);
					
					startActivity(intent);
				}
			});
		} catch (JSONException e) {
			// On a JSON error, the row is still returned: fields set before the failure remain,
			// and no click listener is attached if the failure happens before it.
			e.printStackTrace();
		}

		return convertView;
	}

	class ItemView {
		LinearLayout ll_news;
		TextView tv_title;
		TextView tv_effectiveTime;
		ImageView iv_offersImages;
	}

	/**
	 * Clearing the reference makes repeated calls harmless no-ops.
	 */
	public void stopAllTask() {
		if (getNewsAsyncTask != null) {
			getNewsAsyncTask.cancel(true);
			getNewsAsyncTask = null;
		}
	}

	/**
	 * The loading dialog is dismissed first for every message, whatever its what code.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();

			switch (msg.what) {
			case 25:
				try {
					// For what 25, obj holds the response text. The date header is filled before
					// the list, and an empty list adds no rows. A parse failure is reported with
					// the same timeout toast as code 0.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					addTime(jsonObject);
					jsonArray = jsonObject.getJSONArray(Contents.HttpResultKey.informationList);
					if (jsonArray.length() != 0) {
						addListView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
				}
				break;

			case 0:
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
				break;
			// Code 155 stops the task without showing a message.
			case 155:
				stopAllTask();
				break;
			default:
				break;
			}
		}
	};

}
