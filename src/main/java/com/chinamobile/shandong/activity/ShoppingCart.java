/*
 * Shows the user's shopping cart and lets them tick lines, change quantities, delete lines and
 * pass the ticked lines on to order confirmation. Cart loads and changes run as tasks on a
 * two-thread pool and report back by message code to cartHandler. A successful load goes through
 * getGainCartListSuccess, which splits the server list into normal lines (type "1", the only ones
 * listed), gifts ("2") and companion items ("3") grouped by parentid. Tick state lives in
 * markCheckStatue and per-line subtotals in markPrice, both keyed by the cart line "id";
 * doMarkPrice rebuilds the subtotals, then changeTotalPrice sums the ticked ones and rebuilds
 * checkedCartArray and delProId, which the settle and delete buttons read. The title-bar edit
 * toggle swaps settling for deleting, while a long press deletes a single line through a direct
 * HTTP call.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.baidu.mobstat.StatService;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.ClearShopCartByProductIdTask;
import com.chinamobile.shandong.task.ClearShopCartTask;
import com.chinamobile.shandong.task.GainCartListTask;
import com.chinamobile.shandong.task.ModifyProductNumTask;
import com.chinamobile.shandong.task.SetProductNumTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShoppingCart extends BaseActivity implements OnClickListener {

	private PullToRefreshListView ll_pullview = null;

	private LinearLayout viewTop = null;

	private LinearLayout viewBottom = null;

	private CartListAdapter adapter = null;

	private ListView actualListView = null;

	// 购物车全部数据
	private JSONArray shoppingCartJsonArray = new JSONArray();

	// 购物车普通商品数据
	private JSONArray mainShoppingJsonArray = new JSONArray();

	// 购物车赠品数据
	private HashMap<String, JSONArray> giveShoppingHm = new HashMap<String, JSONArray>();

	// 购物车配套商品数据
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();

	private Activity mContext = null;

	/**
	 * Latest scroll state recorded by scrollListener.
	 */
	private int viewStatus = 0;

	private GainCartListTask getGainCartListTask = null;

	private ModifyProductNumTask modifyProductNumTask = null;

	private ClearShopCartByProductIdTask clearShopCartByProductIdTask = null;

	private SetProductNumTask setProductNumTask = null;

	private ClearShopCartTask clearShopCartTask = null;

	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	private LinearLayout ll_back = null;

	private TextView tv_top_title = null;

	/**
	 * Server-side cart total from the last successful load, or 0 after a parse failure; the price
	 * label is computed from markPrice instead.
	 */
	private double totalPrice = 0;

	/**
	 * Row holders collected as rows are first bound, capped at the current row count;
	 * setPriceVisible walks them to show or hide the quantity controls.
	 */
	private ArrayList<ProductItemView> lstItemView = null;

	/**
	 * Tick state per cart line id. Entries stay after a line leaves the cart, and changeTotalPrice
	 * ignores them because they have no markPrice entry.
	 */
	private HashMap<String, Boolean> markCheckStatue = new HashMap<String, Boolean>();

	/**
	 * Subtotal per cart line id, cleared and refilled by doMarkPrice on each recompute.
	 */
	private HashMap<String, Double> markPrice = new HashMap<String, Double>();

	private Button btn_pay_bill = null;

	private Button btn_pay_del = null;

	private CheckBox chChoise = null; // 全选的

	private TextView tvPrice = null;

	private TextView tv_free_shipping = null;

	private boolean isEdit = false; // 是否编辑

	/**
	 * Last value the select-all box passed through its listener; lines with no entry in
	 * markCheckStatue take this as their tick state.
	 */
	private boolean chChoiseChecked = true;

	private LinearLayout ll_right_title = null;

	private TextView tv_right_title = null;

	/**
	 * Ticked normal lines, each followed by its gifts and companion items, rebuilt by
	 * changeTotalPrice and sent as JSON to order confirmation.
	 */
	private JSONArray checkedCartArray = null;
	
    /**
     * Mirror of the adapter's row count, refreshed on every getCount call.
     */
    private int countAll = 0;
    
    /**
     * When true, the next cart load ticks the select-all box so every line starts ticked. It is
     * set on create and after a batch delete, and cleared after each load so that quantity reloads
     * keep the user's choices.
     */
    private boolean isLoadData = true;
    
    /**
     * Ticked line ids, each followed by a comma, for example "12,15,"; the delete button strips
     * the last comma before sending.
     */
    private String delProId = "";
    
    /**
     * Request code for the goods detail screen; onActivityResult reloads the cart when that screen
     * returns with RESULT_OK.
     */
    private static final int RESULT_ADD_CART=3;
    
    private TextView tv_null_info = null;
    
    // 勾选购物车全部产品时 用以 点击操作
	private boolean isAllNotChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		mContext = this;
		// Created before the adapter so that getView can add holders to it.
		this.lstItemView = new ArrayList<ShoppingCart.ProductItemView>();
		isLoadData=true;
		// initView must run before the load starts because it creates the adapter the result is
		// shown in.
		initView();
		initValue();
		initBottom();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 百度统计
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 百度统计
		StatService.onPause(this);
	}

	private void initView() {

		viewTop = (LinearLayout) findViewById(R.id.view_top);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);

		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.shoppingcart));

		ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.GONE);
		
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.cart_edit));
		tv_right_title.setOnClickListener(this);

		tv_null_info = (TextView) findViewById(R.id.tv_null_info);
		ll_pullview = (PullToRefreshListView) this
				.findViewById(R.id.pull_shopping_cart);
		// Pull gestures are off, so the cart reloads only through initValue or a quantity-change
		// response.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		// The empty-list label shows automatically while the adapter reports zero rows.
		actualListView.setEmptyView(this.findViewById(R.id.tv_null_info));
		adapter = new CartListAdapter();
		actualListView.setAdapter(adapter);
	}

	private void initBottom() {
		viewBottom = (LinearLayout) findViewById(R.id.view_shopping_choise);
		chChoise = (CheckBox) findViewById(R.id.chChoise);

		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_del = (Button) findViewById(R.id.btn_pay_del);
		btn_pay_del.setText(getString(R.string.choise_delete));
		btn_pay_del.setVisibility(View.GONE);
		btn_pay_bill.setText(getString(R.string.cart_commfit));

		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);

		chChoise
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Skipped while a row listener is unticking the box, so unticking one line
						// does not untick all the others. Otherwise every listed line gets the new
						// state, rows are redrawn, and the total and selection are recomputed.
						if (!isAllNotChecked) {
							chChoiseChecked = isChecked;
							allCheckMardCheckedState(isChecked);
							adapter.notifyDataSetChanged();

							ll_pullview.onRefreshComplete();

							changeTotalPrice();
						}
					}
				});

		// 结算
		btn_pay_bill.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkedCartArray reflects the last changeTotalPrice. With nothing ticked, the
				// message depends on whether the cart has any normal lines at all.
				if (checkedCartArray.size() <= 0) {
					if (mainShoppingJsonArray.size() <= 0) {
						Toast.makeText(mContext,
								getString(R.string.please_add_cart),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext,
								getString(R.string.check_pay_goods),
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Intent intent = new Intent(mContext,
							ConfirmOrderActivity.class);
					// The ticked lines and their gifts and companion items travel as one JSON
					// string, with isBuy set to false.
					intent.putExtra("data", checkedCartArray.toString());
					intent.putExtra("isBuy", false);
					mContext.startActivity(intent);
				}
			}
		});

		// 删除所选
		btn_pay_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example "12,15," becomes "12,15", and both lines are deleted in one request.
				if(delProId.length()>0){
					delProId = delProId.substring(0, delProId.length()-1);
					runClearShopCartByProductIdTask(delProId);
				}else{
					Toast.makeText(mContext,
							getString(R.string.please_choise_pro),
							Toast.LENGTH_SHORT).show();
				}
				// Cleared in both branches; the next changeTotalPrice rebuilds it from the tick
				// state.
				delProId = "";
			}
		});
	}

	/**
	 * 获得购物车列表
	 */
	private void getGainCartListSuccess(JSONObject jsonObject) {
		// Parses a cart response whose "Data" field holds a JSON string with "CartList" and
		// "totalPrice". An empty Data only shows a toast and leaves the current list as it is.
		// Otherwise the three collections are replaced, never merged, so lines gone from the
		// server disappear here too.
		Log.i("wh", "获取购物车 jsonObject：" + jsonObject.toString());
		if (TextUtils.isEmpty(jsonObject.getString("Data"))) {
			Toast.makeText(ShoppingCart.this, "购物车空空如也，快去购物吧", Toast.LENGTH_SHORT).show();
		} else {
			try{
			JSONObject json=JSON.parseObject(jsonObject.getString("Data"));
			shoppingCartJsonArray = json.getJSONArray("CartList");
			mainShoppingJsonArray = new JSONArray();
			giveShoppingHm = new HashMap<String, JSONArray>();
			saleShoppingHm = new HashMap<String, JSONArray>();
			int j = 0;
			// Normal lines keep server order in mainShoppingJsonArray. Gifts and companion items
			// go into per-parent arrays keyed by parentid, which are later looked up by a normal
			// line's "id". Lines of any other type are kept only in shoppingCartJsonArray.
			for (int i = 0; i < shoppingCartJsonArray.size(); i++) {
				JSONObject jsonItem = shoppingCartJsonArray.getJSONObject(i);
				if (jsonItem.getString("type").equals("1")) {// 普通商品
					mainShoppingJsonArray.add(j, shoppingCartJsonArray.getJSONObject(i));
					j++;
				} else if (jsonItem.getString("type").equals("2")) {// 赠品
					if (giveShoppingHm.containsKey(jsonItem
							.getString("parentid"))) {
						JSONArray giveJsonArray = giveShoppingHm.get(jsonItem
								.getString("parentid"));
						giveJsonArray.add(giveJsonArray.size(),
								shoppingCartJsonArray.getJSONObject(i));
						giveShoppingHm.put(jsonItem.getString("parentid"),
								giveJsonArray);
					} else {
						JSONArray giveJsonArray = new JSONArray();
						giveJsonArray.add(giveJsonArray.size(),
								shoppingCartJsonArray.getJSONObject(i));
						giveShoppingHm.put(jsonItem.getString("parentid"),
								giveJsonArray);
					}
				} else if (jsonItem.getString("type").equals("3")) {// 配套商品
					if (saleShoppingHm.containsKey(jsonItem
							.getString("parentid"))) {
						JSONArray saleJsonArray = saleShoppingHm.get(jsonItem
								.getString("parentid"));
						saleJsonArray.add(saleJsonArray.size(),
								shoppingCartJsonArray.getJSONObject(i));
						saleShoppingHm.put(jsonItem.getString("parentid"),
								saleJsonArray);
					} else {
						JSONArray saleJsonArray = new JSONArray();
						saleJsonArray.add(saleJsonArray.size(),
								shoppingCartJsonArray.getJSONObject(i));
						saleShoppingHm.put(jsonItem.getString("parentid"),
								saleJsonArray);
					}
				}
			}
			adapter.notifyDataSetChanged();
			totalPrice = Double.valueOf(json.getString("totalPrice"));
			// Ticking select-all fires its listener, which ticks every line. If the box is already
			// ticked no listener runs, but lines without an entry still default to ticked.
			if(isLoadData){
				chChoise.setChecked(true);
			}
			}catch(JSONException e){
				e.printStackTrace();
				mainShoppingJsonArray = new JSONArray();
				adapter.notifyDataSetChanged();
				totalPrice = 0;
				chChoise.setChecked(false);
			}
			// From here on, reloads leave existing tick state alone.
			isLoadData=false;
			// Subtotals must be rebuilt before the total, since changeTotalPrice only sums ids
			// that have a markPrice entry.
			doMarkPrice();
			changeTotalPrice();
			ll_pullview.onRefreshComplete();
			if (mainShoppingJsonArray.size() <= 0) {
				tv_null_info.setVisibility(View.VISIBLE);
			}else{
				tv_null_info.setVisibility(View.GONE);
			}
		}
	}

	Handler cartHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = null;
				// Codes 180 and 186 read jsonObject, so for them obj must carry the JSON text.
				if (msg.obj != null) {
					jsonObject = JSON.parseObject(msg.obj.toString());
				}
				switch (msg.what) {
				// 超时
				case 0:
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// Cancelling and nulling every task lets the next user action start fresh
					// requests.
					stopAllTask();
					break;
				// 获得购物列表
				case 180:
					LoadingDialog.dismissLoading();
					// Nulling the field reopens the single-task guard in runGetGainCartListTask.
					getGainCartListTask = null;
					if (jsonObject.getString(Contents.HttpKey.Data) != null) {
						getGainCartListSuccess(jsonObject);
					}
					break;
				// 获得购物列表失败
				case 181:
					LoadingDialog.dismissLoading();
					getGainCartListTask = null;
					break;
				/************************************ 加减产品 *********************************************/
				case 186:
					LoadingDialog.dismissLoading();
					modifyProductNumTask = null;
					// The quantity response carries the refreshed cart, so it is parsed like a
					// load result without a separate reload.
					getGainCartListSuccess(jsonObject);
					break;
				case 187:
					LoadingDialog.dismissLoading();
					modifyProductNumTask = null;
					// isClick is true only after the add button, so a failed decrease shows
					// nothing.
					if (isClick) {
						Toast.makeText(mContext, "库存不足",
								Toast.LENGTH_SHORT).show();
					}
					break;
				/************************************ 删除所选 *********************************************/
				case 200:
					LoadingDialog.dismissLoading();
					clearShopCartByProductIdTask = null;

					getGainCartListTask = null;
					// After a batch delete all tick state is dropped and isLoadData is set, so the
					// reload ticks every remaining line. Unticking select-all first runs its
					// listener over the old lines, whose entries are then discarded with the map.
					isLoadData=true;
					chChoise.setChecked(false);
					markCheckStatue=new HashMap<String, Boolean>();
					initValue();
					Toast.makeText(mContext,
							getString(R.string.cart_delete_seccuss),
							Toast.LENGTH_SHORT).show();
					break;
				case 201:
					LoadingDialog.dismissLoading();
					clearShopCartByProductIdTask = null;
					Toast.makeText(mContext,
							getString(R.string.cart_delete_fail),
							Toast.LENGTH_SHORT).show();
					break;
				/************************************ 删除所有 *********************************************/
				case 202:
					LoadingDialog.dismissLoading();
					clearShopCartTask = null;	
					getGainCartListTask = null;
					Toast.makeText(mContext,
							getString(R.string.cart_del_all_seccuss),
							Toast.LENGTH_SHORT).show();
					initValue();
					break;
				case 203:
					LoadingDialog.dismissLoading();
					clearShopCartTask = null;
					Toast.makeText(mContext, getString(R.string.cart_del_all_fail),
							Toast.LENGTH_SHORT).show();
					break;
				/************************************ 修改数量 *********************************************/
				case 204:
					LoadingDialog.dismissLoading();
					setProductNumTask = null;
					// A successful quantity set or clear-all reloads the whole cart;
					// getGainCartListTask is nulled first so the guard lets the reload start.
					getGainCartListTask = null;
					Toast.makeText(mContext,
							getString(R.string.cart_num_seccuss),
							Toast.LENGTH_SHORT).show();
					initValue();
					break;
				case 205:
					LoadingDialog.dismissLoading();
					setProductNumTask = null;
					Toast.makeText(mContext, getString(R.string.cart_num_fail),
							Toast.LENGTH_SHORT).show();
					break;
				}

				// Runs after every message, failures included, so subtotals and the total follow
				// the data currently held.
				doMarkPrice();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * Every reload of the cart goes through here.
	 */
	private void initValue() {
		runGetGainCartListTask();
	}

	/**
	 * type is "add" or "plus" as passed by the row buttons; productId here is the line's goodsid.
	 */
	private void runModifyPrpductNumTask(String productId, String type, String skuid) {
		LoadingDialog.showLoading(mContext, this.cartHandler);
		// The loading dialog is shown even when this guard skips the request because a task of
		// this kind is still running. The add and minus buttons null the field first, so their
		// request always starts.
		if (modifyProductNumTask == null) {
			modifyProductNumTask = new ModifyProductNumTask(mContext,
					cartHandler);
			String[] par = { productId, type, skuid };
			modifyProductNumTask.executeOnExecutor(threadPool, par);
		}
	}

	private void runGetGainCartListTask() {
		LoadingDialog.showLoading(mContext, this.cartHandler);
		if (getGainCartListTask == null) {
			getGainCartListTask = new GainCartListTask(mContext, cartHandler);
			String[] par = { "" };
			getGainCartListTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * Sends an absolute quantity num for one goodsid and skuid; success reloads the cart through
	 * message 204.
	 */
	private void runSetPrpductNumTask(String productId, String num, String skuid) {
		LoadingDialog.showLoading(mContext, this.cartHandler);
		if (setProductNumTask == null) {
			setProductNumTask = new SetProductNumTask(mContext, cartHandler);
			Log.i("lihe", "num:" + num);
			String[] par = { productId, num, skuid };
			setProductNumTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * @param productId
	 *            例如：1,2,3
	 */
	private void runClearShopCartByProductIdTask(String productId) {
		// The whole comma-separated id list goes as one task parameter; messages 200 and 201
		// report the result.
		LoadingDialog.showLoading(mContext, this.cartHandler);
		if (clearShopCartByProductIdTask == null) {
			clearShopCartByProductIdTask = new ClearShopCartByProductIdTask(
					mContext, cartHandler);
			String[] par = { productId };
			clearShopCartByProductIdTask.executeOnExecutor(threadPool, par);
		}
	}

	private void runClearShopCartTask() {
		LoadingDialog.showLoading(mContext, this.cartHandler);
		if (clearShopCartTask == null) {
			clearShopCartTask = new ClearShopCartTask(mContext, cartHandler);
			String[] par = { "" };
			clearShopCartTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * 读取checked的json内容
	 */
	private void getCheckedProductJson(String id) {
		// Appends the normal line whose id matches, then its gifts, then its companion items, so
		// checkedCartArray keeps each line next to its extras.
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.size(); i++) {
				String productid = jsoncartArray.getJSONObject(i).getString(
						"goodsid");
				String idtmp = jsoncartArray.getJSONObject(i).getString("id");

				if (idtmp.equals(id)) {
					checkedCartArray.add(jsoncartArray.getJSONObject(i));
					getCheckedGiveProductJson(id);
					getCheckedSaleProductJson(id);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getCheckedGiveProductJson(String id) {
		// The bucket was grouped by this same parentid, so every entry passes the check and all
		// gifts of the line are appended.
		if (giveShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = giveShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.size(); i++) {// 遍历当前含有此id的所有赠品
					String productid = jsoncartArray.getJSONObject(i)
							.getString("parentid");
					if (productid.equals(id)) {
						checkedCartArray.add(jsoncartArray.getJSONObject(i));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getCheckedSaleProductJson(String id) {
		// Same as for gifts, over the companion items of the line.
		if (saleShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.size(); i++) {
					String productid = jsoncartArray.getJSONObject(i)
							.getString("parentid");
					if (productid.equals(id)) {
						checkedCartArray.add(jsoncartArray.getJSONObject(i));
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/***
	 * 删除购物车中的订单
	 * 
	 * @param id
	 *            购物车id
	 * @param index
	 *            position
	 */
	private void onDeleteOrder(String id, final int index) {
		// Long-press delete sends the cart line id as "productid" directly over HTTP rather than
		// through a task. On success the row is removed from the local list by its bound position
		// and subtotals are recomputed without a reload, so the line's gifts and companion items
		// stay in the maps.
		LoadingDialog.showLoading(this);
		RequestParams params = new RequestParams();
		params.put("productid", id);
		HttpHelper.loadHttpData(Contents.Url.ClearShopCartByProductId, params,
				new BaseResponseHandler() {
					@Override
					public void onSuccess(int code, String responseString) {
						Log.e("HttpHelper", "============onSuccess====：      "
								+ responseString, null);
						if (HttpHelper.isSuccess2(ShoppingCart.this,
								responseString, true)) {
							adapter.remove(index);
							doMarkPrice();
						}
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						Log.e("HttpHelper", "============onFailure====：      "
								+ responseString, null);
						ll_pullview.onRefreshComplete();
						HttpHelper.httpFailure(ShoppingCart.this, code,
								responseString);
					}

					@Override
					public void onFinish() {
						// Runs after either outcome and closes the dialog shown at the start.
						super.onFinish();
						ll_pullview.onRefreshComplete();
						LoadingDialog.dismissLoading();
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Running tasks are cancelled, then the pool stops accepting new work.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
		threadPool.shutdown();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}

	/**
	 * Cancels each running task with interruption and nulls its field so the run methods can start
	 * new ones.
	 */
	private void stopAllTask() {
		if (getGainCartListTask != null) {
			getGainCartListTask.cancel(true);
			getGainCartListTask = null;
		}
		if (modifyProductNumTask != null) {
			modifyProductNumTask.cancel(true);
			modifyProductNumTask = null;
		}
		if (setProductNumTask != null) {
			setProductNumTask.cancel(true);
			setProductNumTask = null;
		}
		if (clearShopCartByProductIdTask != null) {
			clearShopCartByProductIdTask.cancel(true);
			clearShopCartByProductIdTask = null;
		}
		if (clearShopCartTask != null) {
			clearShopCartTask.cancel(true);
			clearShopCartTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		case R.id.tv_right_title:
			// The label text itself carries the mode: while it reads cart_edit_gone the screen is
			// in edit mode, and this click leaves it.
			if (tv_right_title.getText().equals(
					getString(R.string.cart_edit_gone))) {
				tv_right_title.setText(getString(R.string.cart_edit));
				isEdit = false;
				btn_pay_del.setVisibility(View.GONE);
				btn_pay_bill.setVisibility(View.VISIBLE);
			} else {
				tv_right_title.setText(getString(R.string.cart_edit_gone));
				tv_right_title.setFocusable(true);
				tv_right_title.requestFocus();
				isEdit = true;
				btn_pay_del.setVisibility(View.VISIBLE);
				btn_pay_bill.setVisibility(View.GONE);
				// Entering edit mode unticks select-all, which unticks every line, so deletion
				// starts from an empty selection.
				chChoise.setChecked(false);
			}
			// Quantity controls appear only in edit mode and only on rows whose holders are in
			// lstItemView.
			setPriceVisible(isEdit);
			break;
		
		}
	}

	/**
	 * A normal line's subtotal is currentPrice × goodsnum plus its companion items; gifts add
	 * nothing. For example 12.50 × 2 plus one companion item at 3.00 gives 28.0.
	 */
	private void doMarkPrice() {
		JSONArray jsoncartArray = mainShoppingJsonArray;
		android.util.Log.d("shopact", " " + jsoncartArray);
		try {
			markPrice.clear();
			for (int i = 0; i < jsoncartArray.size(); i++) {
				String productid = jsoncartArray.getJSONObject(i).getString(
						"goodsid");
				String CurrentPrice = jsoncartArray.getJSONObject(i).getString(
						"currentPrice");
				String Goodsnum = jsoncartArray.getJSONObject(i).getString(
						"goodsnum");
				double dPrice = Double.valueOf(CurrentPrice)
						* Double.valueOf(Goodsnum);
				String id = jsoncartArray.getJSONObject(i).getString("id");
				dPrice += getProducePrice(id);
				markPrice.put(id, dPrice);
			}
			// The total is refreshed from the new subtotals at once.
			changeTotalPrice();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sums currentPrice × goodsnum over the companion items whose parentid is id; returns 0.0 when
	 * the line has none.
	 */
	private double getProducePrice(String id) {
		double dPrice = 0.0;
		if (saleShoppingHm.containsKey(id)) {
			JSONArray jsoncartArray = saleShoppingHm.get(id);
			try {
				for (int i = 0; i < jsoncartArray.size(); i++) {
					String productid = jsoncartArray.getJSONObject(i)
							.getString("parentid");
					if (productid.equals(id)) {
						String CurrentPrice = jsoncartArray.getJSONObject(i)
								.getString("currentPrice");
						String Goodsnum = jsoncartArray.getJSONObject(i)
								.getString("goodsnum");
						dPrice += Double.valueOf(CurrentPrice)
								* Double.valueOf(Goodsnum);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return dPrice;
	}

	

	/**
	 * Writes the same tick state for every listed normal line; entries for lines no longer listed
	 * keep their old value.
	 */
	private void allCheckMardCheckedState(boolean isChecked) {
		JSONArray jsoncartArray = mainShoppingJsonArray;
		try {
			for (int i = 0; i < jsoncartArray.size(); i++) {
				String productid = jsoncartArray.getJSONObject(i).getString(
						"goodsid");
				String id = jsoncartArray.getJSONObject(i).getString("id");
				String skuId = jsoncartArray.getJSONObject(i).getString("skuid");
				inputMarkCheckedState(id, isChecked);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void inputMarkCheckedState(String id, boolean isCheck) {
		if (markCheckStatue.containsKey(id)) {
			markCheckStatue.remove(id);
		}
		markCheckStatue.put(id, isCheck);
	}

	/**
	 * An explicit entry wins; otherwise the line follows the last select-all value.
	 */
	private boolean setMarkCheckedState(String id) {
		if (markCheckStatue == null) {
			return chChoiseChecked;
		}
		if (markCheckStatue.containsKey(id)) {
			return markCheckStatue.get(id);
		} else {
			return chChoiseChecked;
		}
	}

	/**
	 * Rows whose holders are not in lstItemView are left unchanged.
	 */
	private void setPriceVisible(boolean isVisible) {
		for (int i = 0; i < lstItemView.size(); i++) {
			if (isVisible) {
				lstItemView.get(i).llDynamicInfoLayout
						.setVisibility(LinearLayout.VISIBLE);
			} else {
				lstItemView.get(i).llDynamicInfoLayout
						.setVisibility(LinearLayout.GONE);
			}
		}
	}
	
	/**
	 * Starts from zero and an empty selection each time. For every ticked id that has a subtotal,
	 * it adds the subtotal, appends the line and its extras to checkedCartArray and appends the id
	 * to delProId. HashMap order, not list order, decides the order of both.
	 */
	private void changeTotalPrice() {
		delProId="";
		double dTotalPrice = 0;
		checkedCartArray = new JSONArray();
		Iterator<Map.Entry<String, Boolean>> it = markCheckStatue.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Boolean> entry = it.next();
			String id = entry.getKey();
			Boolean isCheck = entry.getValue();
			if (isCheck) {
				if (markPrice.containsKey(id)) {
					dTotalPrice += markPrice.get(id);
					getCheckedProductJson(id);
					this.delProId+=id+",";
				}
			}
		}
		// The pattern prints no leading zero, so 0.5 would read ".50" and 0 would read ".00";
		// hence the two special cases. For example 28.0 shows as 28.00 after the currency label
		// and 0.5 as 0.50.
		DecimalFormat df = new DecimalFormat("########.00");
		if(dTotalPrice==0){
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
					+ "0.00");
		}else if(dTotalPrice<1){
				tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
						+ "0"+df.format(dTotalPrice));
		}else{
		tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan)
				+ df.format(dTotalPrice));
		}
	}

	/**
	 * Counts map entries (i), unticked ones (j) and ticked ones (p). When all are unticked the
	 * select-all box is unticked, when all are ticked it is ticked, and a mix leaves it alone. Ids
	 * of removed lines are counted too.
	 */
	private void controlChoise() {
		int i = 0;
		int j = 0;
		int p = 0;
		Boolean[] arrKey = new Boolean[markCheckStatue.size()];
		Iterator<Map.Entry<String, Boolean>> it = markCheckStatue.entrySet()
				.iterator();
		while (it.hasNext()) {
			i = i + 1;
			Map.Entry<String, Boolean> entry = it.next();

			arrKey[j] = entry.getValue();
			if (arrKey[j] == false) {
				j++;
			} else {
				p++;
			}
		}
		if (i == j) {
			chChoise.setChecked(false);
			isAllNotChecked = false;
		}
		if (i == p) {
			chChoise.setChecked(true);
			isAllNotChecked = false;
		}
	}
    
    private void openGoodsDetailActivity(String productId) {
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra(Contents.IntentKey.ID, productId);
		// The request code lets onActivityResult reload the cart after the detail screen returns.
		startActivityForResult(intent, RESULT_ADD_CART);
	}
	
	

	/**
	 * Grey minus image exactly when the field reads "1", matching the minimum the minus button
	 * enforces.
	 */
	private void changeBtnMinusImage(EditText et_num, ImageButton ib_minus){
		if (et_num.getText().toString().equals("1")) {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
		} else {
			ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
		}
	}
	/**
	 * Lists only normal lines; gifts appear as text on their parent row.
	 */
	private class CartListAdapter extends BaseAdapter {

		/**
		 * Row count from the last getCount call; it caps lstItemView.
		 */
		private int count = 0;

		ProductItemView itemView = null;

		@Override
		public int getCount() {
			count = mainShoppingJsonArray.size();
			countAll = count;
			return count;
		}

		@Override
		public Object getItem(int position) {
			// Returns null if the entry cannot be read as an object.
			JSONObject jsonObject = null;
			try {
				jsonObject = mainShoppingJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Used by the long-press delete; only the normal-line list changes.
		 */
		public void remove(int index) {
			mainShoppingJsonArray.remove(index);
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			convertView = addProductView(position, convertView);
			return convertView;
		}

		private View addProductView(final int position, View convertView) {
			ItemTag tag;
			// A recycled row is reused only when its tag marks a product row; otherwise a new row
			// is inflated and its holder stored in the tag.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_PRODUCT_TYPE)) {
				tag = (ItemTag) convertView.getTag();
				itemView = tag.item;
			} else {
				itemView = new ProductItemView();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_cart_good, null);

				itemView.llProduct = (LinearLayout) convertView
						.findViewById(R.id.ll_product);
				itemView.cbSelect = (CheckBox) convertView
						.findViewById(R.id.cb_select);
				itemView.ivGoodInfo = (ImageView) convertView
						.findViewById(R.id.iv_good_info);
				itemView.tvGoodInfo = (TextView) convertView
						.findViewById(R.id.tv_good_info);
				itemView.llStaticInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_good_static_info);

				itemView.tvGoodSizeTextView = (TextView) convertView
						.findViewById(R.id.tv_good_size);
				itemView.tvGoodColorTextView = (TextView) convertView
						.findViewById(R.id.tv_good_color);
				itemView.tvGoodPriceTextView = (TextView) convertView
						.findViewById(R.id.tv_good_prices);
				itemView.tvGoodAmountTextView = (TextView) convertView
						.findViewById(R.id.tv_good_amount);
				itemView.tvGoodGiftTextView = (TextView) convertView
						.findViewById(R.id.tv_good_gift);
				itemView.tvGoodPackage = (TextView) convertView
						.findViewById(R.id.tv_good_package);
				itemView.llDynamicInfoLayout = (LinearLayout) convertView
						.findViewById(R.id.ll_good_dynamic_info);
				itemView.ib_minus = (ImageButton) convertView
						.findViewById(R.id.ib_minus);
				itemView.ib_add = (ImageButton) convertView
						.findViewById(R.id.ib_add);
				itemView.et_num = (EditText) convertView
						.findViewById(R.id.et_num);
				// The quantity field is not focusable, so the user changes it with the add and
				// minus buttons.
				itemView.et_num.setFocusable(false);

				tag = new ItemTag();
				tag.type = ItemType.TYPE_PRODUCT_TYPE;
				tag.item = itemView;
				convertView.setTag(tag);
			}

			try {
				JSONObject json = mainShoppingJsonArray.getJSONObject(position);
				Log.i("aaa", "sss" + json.toJSONString());
				String type=json.getString("type");
				String img_url = json.getString("img_url");
				String zhaiyao = json.getString("title");
				String currentPrice = json.getString("currentPrice");
				String goodsNum = json.getString("goodsnum");
				final String productId = json.getString("goodsid");
				final String id = json.getString("id");
				final String skuiId = json.getString("skuid");

				String color = json.getString("color_title");
				String unit_id = json.getString("unit_id");
				String unit_basetitle = json.getString("unit_basetitle");
				String unit_title = json.getString("unit_title");
				String color_id = json.getString("color_id");
				String color_title = json.getString("color_title");
				String color_basetitle = json.getString("color_basetitle");
				String package_id = json.getString("package_id");
				String package_title = json.getString("package_title");
				String package_basetitle = json.getString("package_basetitle");
				int[] llRes = { R.id.ll_gift1, R.id.ll_gift2, R.id.ll_gift3,
						R.id.ll_gift4, R.id.ll_gift5 };
				int[] chRes = { R.id.cb_gift_select1, R.id.cb_gift_select2,
						R.id.cb_gift_select3, R.id.cb_gift_select4,
						R.id.cb_gift_select5 };
				int[] ivRes = { R.id.iv_gift_info1, R.id.iv_gift_info2,
						R.id.iv_gift_info3, R.id.iv_gift_info4,
						R.id.iv_gift_info5 };
				int[] tvRes = { R.id.tv_gift_info1, R.id.tv_gift_info2,
						R.id.tv_gift_info3, R.id.tv_gift_info4,
						R.id.tv_gift_info5 };
				
				// The gift text lists the titles of every cart entry whose parentid equals this
				// line's id.
				if (haveGift(json)) {
					String giftString = getGiftFromList(json
							.getString("id"));
					itemView.tvGoodGiftTextView
							.setText(Html
									.fromHtml("<font color=#ff0000>"
											+ getString(R.string.ConfirmOrderActivity_have_gift)
											+ "</font> "
											+ "<font color=#000000>"
											+ giftString + "</font>"));
					itemView.tvGoodGiftTextView.setVisibility(View.VISIBLE);
					
				} else {
					itemView.tvGoodGiftTextView.setVisibility(View.GONE);
				}
				itemView.ivGoodInfo.setTag(img_url);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(img_url, itemView.ivGoodInfo, options);
				// Tapping the picture opens the goods detail for this goodsid.
				itemView.ivGoodInfo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						openGoodsDetailActivity(productId);
					}
				});
				// A long press asks for confirmation, then deletes this single line; returning
				// false leaves the event unconsumed.
				itemView.llProduct.setOnLongClickListener(new OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						new AlertDialog.Builder(mContext)
						.setMessage(
								"确认删除此订单吗？")
						.setNegativeButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onDeleteOrder(id, position);
									}
								})
						.setNeutralButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create().show();
						
						return false;
					}
				});

				itemView.tvGoodInfo.setText(zhaiyao);
				itemView.et_num.setText(goodsNum);

				// An id of "0" hides the size label. Otherwise a non-empty base title gets a colon
				// appended and is shown before the value. Colour and package follow the same rule.
				if (unit_id.equals("0")) {
					itemView.tvGoodSizeTextView.setVisibility(View.GONE);
				} else {
					if (unit_basetitle.length() > 0) {
						unit_basetitle = unit_basetitle
								+ getString(R.string.good_colon);
					}
					itemView.tvGoodSizeTextView.setText(Html
							.fromHtml("<font color=#000000>" + unit_basetitle
									+ "</font> " + "<font color=#ff0000>"
									+ unit_title + "</font>"));
					itemView.tvGoodSizeTextView.setVisibility(View.VISIBLE);
				}
				if (color_id.equals("0")) {
					itemView.tvGoodColorTextView.setVisibility(View.GONE);
				} else {
					if (color_basetitle.length() > 0) {
						color_basetitle = color_basetitle
								+ getString(R.string.good_colon);
					}
					itemView.tvGoodColorTextView.setText(Html
							.fromHtml("<font color=#000000>" + color_basetitle
									+ "</font> " + "<font color=#ff0000>"
									+ color_title + "</font>"));
					itemView.tvGoodColorTextView.setVisibility(View.VISIBLE);
				}
				if (package_id.equals("0")) {
					itemView.tvGoodPackage.setVisibility(View.GONE);
				} else {
					itemView.tvGoodPackage.setVisibility(View.VISIBLE);
					if (package_basetitle.length() > 0) {
						package_basetitle = package_basetitle
								+ getString(R.string.good_colon);
					}
					itemView.tvGoodPackage.setText(Html
							.fromHtml("<font color=#000000>" + package_basetitle
									+ "</font> " + "<font color=#ff0000>"
									+ package_title + "</font>"));
				}
				itemView.tvGoodPriceTextView.setText(Html
						.fromHtml("<font color=#000000>"
								+ getString(R.string.good_prices) + "</font> "
								+ "<font color=#ff0000>" + currentPrice
								+ "</font>"));
				itemView.tvGoodAmountTextView.setText(Html
						.fromHtml("<font color=#000000>"
								+ getString(R.string.good_amount) + "</font> "
								+ "<font color=#ff0000>" + goodsNum
								+ "</font>"));
				// The amount label stays invisible but keeps its space; the number is shown in
				// et_num instead.
				itemView.tvGoodAmountTextView.setVisibility(View.INVISIBLE);
				if (goodsNum.equals("1")) {
					itemView.ib_minus
							.setBackgroundResource(R.drawable.bt_minus_num_gray);
				} else {
					itemView.ib_minus
							.setBackgroundResource(R.drawable.bt_minus_num);
				}

				itemView.cbSelect
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								// Unticking a line sets isAllNotChecked before unticking
								// select-all, so the select-all listener does not untick every
								// other line. The line's state is then stored, the total
								// recomputed and the select-all box brought in line with all rows.
								if (!isChecked) {
									isAllNotChecked = true;
									chChoise.setChecked(false);
								}
								inputMarkCheckedState(id, isChecked);
								changeTotalPrice();
								controlChoise();
								isAllNotChecked = false;
							}
						});

				itemView.ib_minus.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// goodsNum is the quantity at bind time. Above 1, this sends type "plus"
						// for this goodsid and skuid. isClick is cleared so a failure stays
						// silent, and the task field is nulled so the single-task guard does not
						// block the request.
						if (Integer.parseInt(goodsNum) > 1) {
							isClick = false;
							modifyProductNumTask = null;
							runModifyPrpductNumTask(productId, "plus", skuiId);
						} else {
							Toast.makeText(mContext, "最小为1", Toast.LENGTH_SHORT)
									.show();
						}

					}
				});

				itemView.et_num.addTextChangedListener(new TextWatcher() {


					@Override
					public void afterTextChanged(Editable arg0) {
						changeBtnMinusImage(itemView.et_num,itemView.ib_minus);
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
						changeBtnMinusImage(itemView.et_num,itemView.ib_minus);

					}

					@Override
					public void onTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {

					}
				});

				itemView.ib_add.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isClick is set so a failure answer (187) shows the stock toast; the
						// request uses type "add".
						isClick = true;
						modifyProductNumTask = null;
						runModifyPrpductNumTask(productId, "add", skuiId);
					}
				});
				new Handler() {
					@Override
					public void handleMessage(Message msg) {

						if (msg.what == 215
								&& msg.obj != null
								&& msg.obj.toString().length() > 0) {
							if (!msg.obj.toString().equals(goodsNum)) {
								itemView.et_num.setText(msg.obj.toString());
								runSetPrpductNumTask(productId, msg.obj.toString(), skuiId);
							}
						}
					}
				};
				
				// Set after the listener is attached, so the listener also runs when binding
				// changes the box, recording the state and refreshing the total.
				itemView.cbSelect.setChecked(setMarkCheckedState(id));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Adds holders until the list holds as many as there are rows.
			if (lstItemView.size() < count) {
				lstItemView.add(itemView);
			}
			return convertView;
		}

		/**
		 * Scans the whole cart list, so companion items count as well as gifts. Any exception,
		 * such as an entry without parentid, yields false.
		 */
		private Boolean haveGift(JSONObject jsonObject) {
			Boolean result = false;
			try {
				Log.i("song", "======" + shoppingCartJsonArray);
				for (int i = 0; i < shoppingCartJsonArray.size(); i++) {
					String productid = shoppingCartJsonArray.getJSONObject(i)
							.getString("parentid");
					
					if (productid.equals(jsonObject.getString("id"))) {
						return true;
					}
				}
			} catch (Exception e) {
				return result;
			}
			return result;
		}

		/**
		 * Joins the titles of matching entries, each followed by a space, for example "A B ";
		 * returns null if reading fails.
		 */
		private String getGiftFromList(String parentid) {
			String giftString = "";
			try {
				for (int i = 0; i < shoppingCartJsonArray.size(); i++) {
					String productid = shoppingCartJsonArray.getJSONObject(i)
							.getString("parentid");
					if (productid.equals(parentid)) {
						giftString += shoppingCartJsonArray.getJSONObject(i)
								.getString("title")
								+ " ";
					}
				}
			} catch (Exception e) {
				giftString = null;
			}
			return giftString;
		}
		
		/**
		 * True only when the view carries a tag whose type equals the requested one.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean rc = false;
			if (convertView == null || convertView.getTag() == null) {
				rc = false;
			} else {
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type) {
					rc = true;
				}
			}
			return rc;
		}  
	}
	
	/**
	 * The only row type, stored in ItemTag so recycled rows can be checked.
	 */
	private class ItemType {
		public static final int TYPE_PRODUCT_TYPE = 2;
	}

	/**
	 * Holder for one cart row's views, kept in the row's tag.
	 */
	private class ProductItemView {
		LinearLayout llProduct;
		CheckBox cbSelect;
		ImageView ivGoodInfo;
		TextView tvGoodInfo;
		LinearLayout llStaticInfoLayout;
		TextView tvGoodSizeTextView;
		TextView tvGoodColorTextView;
		TextView tvGoodPackage;
		TextView tvGoodPriceTextView;
		TextView tvGoodAmountTextView;
		TextView tvGoodGiftTextView;
		LinearLayout llDynamicInfoLayout;
		EditText et_num;
		ImageButton ib_minus;
		ImageButton ib_add;
		ImageView ll_null_wishes;
	}
	
	/**
	 * Tag placed on each row view, holding its type and holder.
	 */
	private class ItemTag {
		int type;
		ProductItemView item;
	}

	/**
	 * Set by the add button and cleared by the minus button; message 187 shows the stock toast
	 * only when it is set.
	 */
	public boolean isClick = false;
	/**
	 * Stores each new scroll state in viewStatus.
	 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_ADD_CART:
			// Reloads only when the detail screen finished with RESULT_OK and returned an Intent.
			if (resultCode == Activity.RESULT_OK && data != null) {
				initValue();
			}
			break;
		}
	}

}
