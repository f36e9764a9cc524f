/*
 * Shows a pull-to-refresh grid of products that is filled from one network request started when
 * the screen opens. initValue starts GainActivityByIdTask with the handler as its callback; the
 * handler parses each reply and, on success, swaps in a new visibleJsonArray and refreshes
 * MyGridAdapter. The adapter builds each cell from that array and stores the cell's position in
 * its clickable views' tags. A click copies that position into pop_index, and onPreview then opens
 * the detail screen for that item. onDestroy cancels the task and drops pending handler messages
 * before the views are released.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshGridView;
import com.chinamobile.shandong.task.GainActivityByIdTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 精品活动
 * 
 * 
 */
public class RoamSalesBestActivity extends BaseActivity {

	private LinearLayout Top = null;
	private PullToRefreshGridView ll_pullview = null;
	private Activity mContext = null;
	private MyGridAdapter adapter = null;// MyGridAdapter
	int viewStatus = 0;
	/**
	 * Starts empty, so getCount returns 0 and the grid stays blank until a successful reply
	 * replaces the whole array.
	 */
	private JSONArray visibleJsonArray = new JSONArray();// json
	private GridView actualGridView = null;// GridView
	/**
	 * Index into visibleJsonArray, written by the click listener from a view tag and read by
	 * onPreview.
	 */
	private int pop_index = 0;// 选择
	private boolean isRoam=false;
	/**
	 * Set only when the ISHOTSALE extra equals "5"; passed on to the detail screen as a boolean.
	 */
	private boolean HOT_TAG = false;// 为true是热销
	// //////////////Task///////////////
	private GainActivityByIdTask gainActivityByIdTask = null;// 获取网络数据

	// //////对应Handler///////
	Handler handler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message. If msg.obj is null, jsonObject
			// stays null; a body that is not valid JSON falls to the catch below and shows the
			// timeout toast.
			LoadingDialog.dismissLoading();
			JSONObject jsonObject = null;
			try {
				if (null != msg.obj) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				// Codes other than the three handled here are ignored apart from dismissing the
				// dialog.
				switch (msg.what) {
				case 0:
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					// Ends the pull refresh so the grid does not stay in its refreshing state;
					// case 155 does not do this.
					ll_pullview.onRefreshComplete();
					break;
				case 155:
					LoadingDialog.dismissLoading();
					stopAllTask();
					break;
				case 169:
					LoadingDialog.dismissLoading();
					// If msg.obj was null, this call throws on the null object, and the catch
					// shows the timeout toast instead.
					getActivitySuccess(jsonObject);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissLoading();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	// //////////////Listener///////////
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_goods_main:
				// The tag is the adapter position set in addGoodView; both clickable areas of a
				// cell open the same preview.
				pop_index = Integer.parseInt(v.getTag().toString()); // 取得position值
				onPreview();
				break;
			case R.id.ll_image_addnow:
				pop_index = Integer.parseInt(v.getTag().toString()); // 取得position值
				onPreview();
				break;
			case R.id.ll_back:// back
				RoamSalesBestActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		mContext = this;
		setContentView(R.layout.activity_sale_best);
		// initTitleBar runs before initValue so the hot-sale title set there replaces the default
		// one. initView runs before initValue so ll_pullview and the adapter exist before any
		// reply can reach the handler.
		initTitleBar();
		initView();
		initValue();
	}

	private void initValue() {
		try {
			isRoam=getIntent().getBooleanExtra("isRoam", false);
			// Checked for null first because the extra may be absent; only the exact string "5"
			// switches to hot-sale mode.
			if (getIntent().getStringExtra(Contents.IntentKey.ISHOTSALE)!=null&&getIntent().getStringExtra(Contents.IntentKey.ISHOTSALE).equals("5")) {// 是否热销
				HOT_TAG = true;
				((TextView) findViewById(R.id.tv_top_title)).setText(R.string.FragmentRecommend_hot5);
			}
			LoadingDialog.showLoading(mContext, handler);
			gainActivityByIdTask = new GainActivityByIdTask(mContext, handler);
			// The task gets two parameters in this order, HOT_VIEW then ISHOTSALE, and either may
			// be null.
			String[] p = new String[] {
					getIntent().getStringExtra(Contents.IntentKey.HOT_VIEW),
					getIntent().getStringExtra(Contents.IntentKey.ISHOTSALE) };
			gainActivityByIdTask.execute(p);// 获取网络数据
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() { // titleBar
		Top = (LinearLayout) findViewById(R.id.view_top);
		((TextView) findViewById(R.id.tv_top_title))
				.setText(R.string.FragmentRecommend_hot2);// 设置标题
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(listener);
		llBack.setVisibility(View.VISIBLE);
	}

	/** 加载页面 **/
	private void initView() {
		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);
		adapter = new MyGridAdapter();
		// 利用PULL_FROM_END模式
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		actualGridView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualGridView);
		// 把adapter添加到GridView列表中
		actualGridView.setAdapter(adapter);
	}

	/** http请求成功 */
	private void getActivitySuccess(JSONObject value) throws Exception {
		// Success needs the result code to equal SUCCESS_CODE and the data field to be something
		// other than the literal text "null". Otherwise the server's message is shown. A missing
		// key makes getString throw, and that reaches the handler's catch.
		if (value.getString(Contents.HttpKey.ResultCode).equals(
				Contents.SUCCESS_CODE)
				&& !value.getString(Contents.HttpKey.Data).equalsIgnoreCase(
						"null")) {
			visibleJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();// 取消刷新
		} else {
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message),
					Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();// 取消刷新
		}
	}

	public void onPreview() {
		try {
			Intent intent = new Intent(mContext, RoamGoodsDetailActivity.class);
			// An index outside the array or a non-numeric id throws; the catch swallows it and no
			// screen opens.
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			intent.putExtra(Contents.IntentKey.ID, json.getString("productId"));
			intent.putExtra(Contents.IntentKey.ISHOTSALE, HOT_TAG);
			intent.putExtra(Contents.IntentKey.ACTIVITY_ID,
					Integer.parseInt(json.getString(Contents.HttpKey.Id)));
			startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onAddGoods() {
		// 这个按钮是用来添加商品？
		Toast.makeText(this, "这个按钮是用来添加商品？", Toast.LENGTH_SHORT).show();
	}

	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() { // 数量
			// Logs on every call, and the grid calls this often while laying out.
			Log.i("dev", "length:" + visibleJsonArray.length());
			return visibleJsonArray.length();
		}

		@Override
		public Object getItem(int position) { // 获取项
			JSONObject jsonObject = null;
			try {
				// Returns null for a position outside the array.
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) { // 获取项ID
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) { // View
			return addGoodView(position, convertView);
		}

		/** 添加一栏商品UI */
		private View addGoodView(final int position, View convertView) {
			BestGoodItemView itemView = null;
			// A recycled view is reused only if its tag holds a holder; otherwise a new row is
			// inflated with no parent and its child views are cached.
			if (convertView == null || (BestGoodItemView) convertView.getTag() == null) { // 判空
				itemView = new BestGoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_salebest_good, null);
				// findViewById
				itemView.ll_goods_main = (LinearLayout) convertView.findViewById(R.id.ll_goods_main);// 上部分（标题+图片+折扣）
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);// 标题
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);// 图片
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);// 价格
				itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_rebates);// 折扣
				itemView.ll_image_addnow = (LinearLayout) convertView.findViewById(R.id.ll_image_addnow);// 底部
				convertView.setTag(itemView);
			} else {// 数据复用
				itemView = (BestGoodItemView) convertView.getTag();
			}
			// 设置索引
			itemView.ll_goods_main.setTag(position);
			itemView.ll_image_addnow.setTag(position);
			try {
				// If any of the four keys is missing, the exception skips the rest of the binding,
				// and the row keeps the texts and image from its earlier use.
				JSONObject json = visibleJsonArray.getJSONObject(position);
				String productName = json.getString("title");// 名称
				String productImage = json.getString("img_url");// 图片
				String productPrice = json.getString("sell_price");// 价格
				String productRebates=json.getString("rebates");//折扣
				// set listener
				itemView.ll_goods_main.setOnClickListener(listener);
				itemView.ll_image_addnow.setOnClickListener(listener);
				// set value
				itemView.tv_goods_name.setText(productName);
				itemView.tv_price.setText(productPrice);
				// For example, rebates "8.5" is shown as the rebate label text followed directly
				// by 8.5.
				itemView.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate)+productRebates);
				// 隐藏立即抢购
				itemView.ll_image_addnow.setVisibility(View.GONE);
				// -----------------------set iamgeView background--------------------------------
				Drawable d = itemView.iv_image.getBackground();
				// Detaches the old background drawable from the view before the loader sets a new
				// image on the recycled ImageView.
				if (d != null) {
					d.setCallback(null);
					itemView.iv_image.destroyDrawingCache();
					itemView.iv_image.setBackgroundDrawable(null);
				}
				// Tags the ImageView with the URL it is about to show.
				itemView.iv_image.setTag(productImage);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, itemView.iv_image,options);// 为ImageView设置图片
				// -----------------------set iamgeView background end-----------------------------
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		// The task is cancelled and queued messages are removed first, so no late reply can reach
		// the handler and update views while they are being released.
		stopAllTask();
		handler.removeCallbacksAndMessages(null);
		destoryImageBackGround();
		super.onDestroy();
	}

	/** imageView与background 分离 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.iv_salebest));
		VpAux.destroyView(findViewById(R.id.pull_ref_recommend_list));
	}

	/**
	 * Clears the reference after cancelling, so a repeated call only dismisses the dialog.
	 */
	private void stopAllTask() {
		LoadingDialog.dismissLoading();
		if (gainActivityByIdTask != null) {
			gainActivityByIdTask.cancel(true);
			gainActivityByIdTask = null;
		}
	}

	/**
	 * 商品Item View
	 */
	class BestGoodItemView {
		/**
		 * Holder cached in a row's tag so a recycled row skips the findViewById lookups; it is
		 * filled once when the row is inflated.
		 */
		LinearLayout ll_goods_main;
		ImageView iv_image;
		TextView tv_price;
		TextView tv_rebates;
		TextView tv_goods_name;
		LinearLayout ll_image_addnow;
		LinearLayout ll_price;
	}
}
