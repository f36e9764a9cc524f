/*
 * Lists products from a library with a checkbox on each row so the user can pick several, then
 * either sends the picked ids to AddProductsTask or hands them back to the caller as JSON.
 * initValue picks the mode from the launch extras. Shop mode loads the brand, category and product
 * lists. The other mode seeds the selection from JSON it was given, then loads a product list.
 * Every task reports to the one handler, which replaces or extends allJsonArray (the rows shown)
 * while listjson holds the picked rows. page and freshfrom record which query the pull-up paging
 * must repeat, and the brand and category drop-downs share one parent and one child ListView, told
 * apart by busiBTselect and catgBTselect.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GetBusinessTask;
import com.chinamobile.shandong.task.GetCategoryTask;
import com.chinamobile.shandong.task.GetProductListAsyncTask;
import com.chinamobile.shandong.task.getProductLibraryTask;
import com.chinamobile.shandong.util.Business;
import com.chinamobile.shandong.util.Category;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.SubCategory;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品
 */
public class AddGoodsActivity extends BaseActivity {
	private String TAG = "AddGoodsActivity";
	/**
	 * Request code for the product detail page opened from a row; onActivityResult only acts on
	 * replies carrying this code.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	/** activity的顶部标题 */
	private TextView tvTopTitle = null;
	/** 搜索按钮 */
	private LinearLayout ivSearch = null;
	/**
	 * Search bar widgets; showTopSearchBar and hideTopSearchBar swap topSearchBar with the title
	 * text, and isTopSearchBarShown tracks which one is visible.
	 */
	private RelativeLayout topSearchBar = null;
	private EditText etSearchText = null;
	private ImageView ivSearchClear = null;
	/** 是否显示了topbar的搜索框 */
	private boolean isTopSearchBarShown = false;

	/**
	 * The launching intent, kept so the share-mode confirm can write the selection JSON back into
	 * it and return it with setResult(3).
	 */
	private Intent cbintent;
	/*** 选产品的图片列表 */
	private PullToRefreshListView ll_pullview;
	private ListView listview = null;
	private Button btn_business, btn_category, btn_search;
	/** 头部列表控件 */
	private TextView tvStock, tvRebates, tvPrice, tvSales;
	/** 返回按钮 */
	private LinearLayout ll_back = null;
	/** 店铺id */
	private int storeId = 0;
	/** 进入来源 */
	private int item = 0;
	/** 页数(从1开始) */
	private int page = 1;
	/**
	 * Number of rows currently in allJsonArray, refreshed by the handler whenever rows are
	 * replaced or appended; both checkbox listeners refuse to add once listjson.size() equals it.
	 */
	private int length = 0;
	/** 产品ID */
	public String productId = null;
	/** 商品列表adapter */
	private MyListAdapter adapter = null;
	/** 底部 总的选产品数量 */
	private TextView tv_bottom_num;
	/** 底部 确定按钮 */
	private TextView tv_bottom_confirm;
	/** 底部 全选按钮 */
	private TextView tv_select_all;

	/** 底部下来框 */
	private ImageView img_dropmenu_left, img_dropmenu_right;
	/** 下拉框标题*/
	private TextView tv_title_type, tv_title_brand;
	/** 下拉框整个标题区域 */
	private LinearLayout ll_title_left, ll_title_right, ll_null_goods;
	/*** 下拉框父菜单listview容器 */
	private ListView listview_pars = null;
	/*** 下拉框子菜单listview容器 */
	private ListView listview_son = null;
	/** 下拉框-类型-adapter */
	private CatgFMenuListAdapter catgFlistAdp = null;
	/** 下拉框-品牌-adapter */
	private BusinessFMenuListAdapter busFlistAdp = null;
	/*** 二级下拉框adapter */
	private SecondMenuListAdapter secdlistAdp = null;
	/*** 下拉框背面透明菜单 */
	private LinearLayout lay_menu_bg = null;
	/*** 产品ListView */
	private RelativeLayout lay_goods = null;
	/*** 下拉选框布局 */
	private LinearLayout lay_menu = null;
	/** 上方Title */
	private LinearLayout Top;
	/**
	 * Filled lazily by getStroeID, the only place that reads the stored store id.
	 */
	private SharedPreferencesHelper sharedPreferencesHelper;
	/** 品牌菜单的选择ID */
	private String busifmenu_select = null;
	/** 类型菜单的选择ID */
	private String catgfmenu_select = null;
	/** 二级菜单的选择ID */
	private String smenu_select = null;
	/** 品牌是否点击 */
	private boolean busiBTselect = false;
	/** 类型是否点击 */
	private boolean catgBTselect = false;
	/** 品牌集合 */
	private ArrayList<Business> business = null;
	/** 类型集合 */
	private ArrayList<Category> category = null;
	/** 选产品集合 */
	private List<JSONObject> listjson = new ArrayList<JSONObject>();
	/** 刷新集合 */
	private JSONArray allJsonArray = new JSONArray();
	
	private boolean isChecked = false;
	/** 记录上一次全选状态 */
	private boolean lastselectall = false;
	/*** 刷新来源（1.默认 2.品牌 3.类型 4.搜索 5.排序） */
	private int freshfrom = 1;
	/*** 查询文本 */
	private String searchText = null;
	/*** 刷新来源（1.默认 2.品牌 3.类型） */
	private static final int FRESH_FROM_DEFAULT = 1;
	/*** 刷新来源（1.默认 2.品牌 3.类型） */
	private static final int FRESH_FROM_BUSINESS = 2;
	/*** 刷新来源（1.默认 2.品牌 3.类型） */
	private static final int FRESH_FROM_CATEGORY = 3;
	/*** 刷新来源（4.搜索） */
	private static final int FRESH_FROM_SEARCH = 4;
	/*** 刷新来源（5.排序） */
	private static final int FRESH_FROM_Type = 5;
	/*** 商品展示时排序类型 */
	private int mSort = Contents.AddGoodSort.goods_sort_def;
	/** 选的是二级菜单的下的全部 */
	private boolean secdall = false;
	private boolean mTopSearch = false;
	/**
	 * Set when the add task reports success or the detail page reports an added product; while
	 * true, both back paths return RESULT_OK with mIds.
	 */
	private boolean addgoodSuc = false;
	private String mRebates;
	/**
	 * Comma-joined ids of the last submitted selection, built in the confirm branch of mListener
	 * and returned on back navigation.
	 */
	private String mIds;
	/** 添加商铺Task */
	private AddProductsTask addProductsTask = null;
	/** 普通首页刷新 */
	private GetProductListAsyncTask getProductListAsyncTask = null;
	/** 获取品牌 */
	private GetBusinessTask getBusinessTask = null;
	/** 获取类型 */
	private GetCategoryTask getCategoryTask = null;
	/** 查产品 */
	private getProductLibraryTask getProductLibraryTask_ = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.setContentView(R.layout.activity_add_goods);

		// The layout must be set before these lookups, and initValue runs last because it starts
		// tasks whose replies write into the views found here.
		initTitleBar();
		initView();
		initValue();
	}

	/**
	 * Wires back, search and clear taps to mListener and starts with the search bar marked hidden,
	 * so the first search tap opens the bar instead of querying.
	 */
	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.addgoods_activity_add_goods);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(mListener);
		ll_back.setVisibility(View.VISIBLE);
		isTopSearchBarShown = false;
		topSearchBar = (RelativeLayout) findViewById(R.id.top_search_bar);
		ivSearch = (LinearLayout) findViewById(R.id.img_search);
		ivSearch.setOnClickListener(mListener);
		ivSearch.setVisibility(View.VISIBLE);
		etSearchText = (EditText) findViewById(R.id.et_search_text);
		ivSearchClear = (ImageView) findViewById(R.id.img_search_clear);
		ivSearchClear.setOnClickListener(mListener);
	}

	/**
	 * Looks up the bottom bar, the drop-down titles and lists, and the pull list, routing every
	 * tap through mListener; the row list adapter is attached later, by addGoodsListView, once
	 * data arrives.
	 */
	private void initView() {
		/*** 底部bottom */
		tv_bottom_num = (TextView) findViewById(R.id.tv_bottom_num);
		tv_bottom_confirm = (TextView) findViewById(R.id.tv_bottom_confirm);
		tv_select_all = (TextView) findViewById(R.id.tv_select_all);
		/*** 下拉框 */
		img_dropmenu_left = (ImageView) findViewById(R.id.img_drop_menu_left);		
		img_dropmenu_right = (ImageView) findViewById(R.id.img_drop_menu_right);	
		ll_title_left = (LinearLayout) findViewById(R.id.title_layout_left);
		ll_title_right = (LinearLayout) findViewById(R.id.title_layout_right);
		ll_null_goods = (LinearLayout) findViewById(R.id.ll_null_goods);
		
		tv_title_type = (TextView) findViewById(R.id.tv_title_type);
		tv_title_brand = (TextView) findViewById(R.id.tv_title_brand);
		
		ll_title_left.setOnClickListener(mListener);
		ll_title_right.setOnClickListener(mListener);
		tv_bottom_confirm.setOnClickListener(mListener);
		tv_select_all.setOnClickListener(mListener);

		lay_menu_bg = (LinearLayout) findViewById(R.id.lay_menu_bg);
		lay_menu = (LinearLayout) findViewById(R.id.lay_menu);
		listview_pars = (ListView) findViewById(R.id.list_menu_parents);
		listview_son = (ListView) findViewById(R.id.list_menu_son);
		lay_menu_bg.setOnClickListener(mListener);
		lay_menu.setOnClickListener(mListener);

		/**
		 * 初始化下拉控件
		 * 
		 */

		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_ref_add_list);
		listview = (ListView) findViewById(R.id.listview);
		// The four sort headers; each tap highlights itself through setTextColor and reloads page
		// 1 with its sort constant through getProductLibraryBySort.
		tvStock = (TextView) findViewById(R.id.tv_stock);// 默认
		tvStock.setOnClickListener(mListener);
		tvRebates = (TextView) findViewById(R.id.tv_rebates);// 折扣
		tvRebates.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tv_price);// 价格
		tvPrice.setOnClickListener(mListener);
		tvSales = (TextView) findViewById(R.id.tv_sales);// 销量
		tvSales.setOnClickListener(mListener);
	}

	private void initValue() {
		cbintent = getIntent();
		Bundle bundle = cbintent.getExtras();
		// item selects the mode: the shop value loads menus and the library, and any other value
		// is treated as share mode with a preset selection.
		item = bundle.getInt(Contents.IntentKey.addgoods);
		
		storeId = bundle.getInt("storeId");
		Log.i("AddGoodsActivity", "storeId="+storeId+",item="+item);
		if (Contents.IntentValue.myshop == this.item) {
			LoadingDialog.showLoading(this, handler);
			
			// A store id of -1 in the extras falls back to the id saved in shared preferences.
			if (-1 == storeId) {
				storeId = getStroeID();
			}
			page = 1;
			getMenuInitValue();// 获取下拉菜单的数据
		} else {
			// The caller's previous selection is parsed and its product array copied into listjson
			// so those rows appear ticked; a parse failure leaves the selection empty but the list
			// is still requested.
			String jsons = bundle.getString(Contents.IntentKey.jsongoods);
			try {
				JSONObject jsonObject = new JSONObject(jsons);
				JSONArray jsonArray = jsonObject.getJSONArray(Contents.HttpResultKey.product);
				for (int i = 0; i < jsonArray.length(); i++) {
					listjson.add(jsonArray.getJSONObject(i));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			getProductListTask();
		}
	}

	/**
	 * 获取默认商店id
	 * 
	 * @return
	 */
	private int getStroeID() {
		// Reads the saved store id as a string and parses it; a value that isn't a decimal integer
		// makes parseInt throw out of initValue.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		String id = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);
		return Integer.parseInt(id);
	}

	/**
	 * 添加选中产品
	 * 
	 * @param json
	 */
	private void addCbList(JSONObject json) {
		// Scans the whole selection comparing ids as strings and adds json only when no entry
		// shares its id, so listjson never holds two rows with one id. Example: ids {3,7} plus a
		// row with id 7 leaves the list unchanged; a row with id 8 makes it {3,7,8}.
		boolean flag = true;
		for (JSONObject cbjson : listjson) {
			if (cbjson.optString(Contents.HttpResultKey.id).equals(json.optString(Contents.HttpResultKey.id))) {
				flag = false;
			}
		}
		Log.i(TAG, "addCbList-json=" + json);
		if (flag) {
			listjson.add(json);
		}
	}

	/**
	 * 取消选中产品
	 * 
	 * @param json
	 */
	private void removeCbList(JSONObject json) {
		Log.i(TAG, "removeCbList-json=" + json);

		// Finds the last index whose id string matches and removes that one entry; with no match
		// itemid stays -1 and nothing is removed. Example: ids {3,7,9} and a row with id 7 gives
		// itemid 1 and leaves {3,9}.
		int itemid = -1;
		for (int i = 0; i < listjson.size(); i++) {
			if (listjson.get(i).optString(Contents.HttpResultKey.id).equals(json.optString(Contents.HttpResultKey.id))) {
				itemid = i;
			}
		}
		Log.i(TAG, "removeCbList-itemid=" + itemid);
		if (itemid > -1) {
			listjson.remove(itemid);
		}
	}

	/**
	 * 获取Listview商品
	 */
	private void getProductListTask() {
		LoadingDialog.showLoading(this, handler);
		// Requests the store's product list in the recommended order; the reply replaces
		// allJsonArray in the handler and builds the row list.
		String[] par = { String.valueOf(storeId), String.valueOf(Contents.ShopGoodsSort.goods_sort_rec) };
		getProductListAsyncTask = new GetProductListAsyncTask(handler, this);
		getProductListAsyncTask.execute(par);
	}

	/**
	 * 获取下拉菜单数据和商品列表
	 */
	private void getMenuInitValue() {
		// Starts the brand, category and library requests together, so their replies can arrive in
		// any order; the brand and category replies only store data and open a menu if its flag is
		// already set.
		getBusinessTask = new GetBusinessTask(this, handler);
		getBusinessTask.execute();
		getCategoryTask = new GetCategoryTask(this, handler);
		getCategoryTask.execute("1", "1");
		// Only the store id and page are filled; the slots other queries use for brand, category
		// and search text stay null, giving an unfiltered first page.
		String[] par = new String[5];
		par[0] = String.valueOf(storeId);
		par[1] = String.valueOf(page);

		getProductLibraryTask_ = new getProductLibraryTask(this, handler);
		getProductLibraryTask_.execute(par);
	}

	/**
	 * 显示搜索框
	 */
	private void showTopSearchBar() {
		isTopSearchBarShown = true;
		tvTopTitle.setVisibility(View.GONE);
		topSearchBar.setVisibility(View.VISIBLE);
	}

	/**
	 * @param id
	 *            设置点击后排序标题的颜色
	 */
	private void setTextColor(int id) {
		// Highlights the tapped sort header in the main color and resets the other three headers
		// and both drop-down titles; an id outside these four cases, such as a drop-down title,
		// changes nothing.
		switch (id) {
		case R.id.tv_stock:
			tvStock.setTextColor(getResources().getColor(R.color.default_color_main));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));

			break;
		case R.id.tv_rebates:
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_color_main));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		case R.id.tv_price:
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_color_main));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		case R.id.tv_sales:
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_color_main));
			tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		}
	}

	/** 退出搜索 */
	private void hideTopSearchBar() {
		isTopSearchBarShown = false;
		topSearchBar.setVisibility(View.GONE);
		tvTopTitle.setVisibility(View.VISIBLE);
	}

	/** 全部返回 */
	private void drawbackAllMenu() {
		// Clears both menu flags and hides the backdrop in one step, leaving the arrow icons
		// untouched, unlike the two single-menu versions below.
		catgBTselect = false;
		busiBTselect = false;
		lay_menu_bg.setVisibility(ViewGroup.GONE);
	}

	/** 改变品牌下拉框的未点击状态 */
	private void drawbackBusinessBT() {
		busiBTselect = false;
		img_dropmenu_right.setBackgroundResource(R.drawable.ic_menu);
		lay_menu_bg.setVisibility(ViewGroup.GONE);
	}

	/** 改变类型下拉框的未点击状态 */
	private void drawbackCategoryBT() {
		catgBTselect = false;
		img_dropmenu_left.setBackgroundResource(R.drawable.ic_menu);
		lay_menu_bg.setVisibility(ViewGroup.GONE);
	}

	/**
	 * 
	 * @param item
	 *            排序 根据item 去改变
	 */
	private void getProductLibraryBySort(int item) {

		// freshfrom is set to the sort mode so later pull-ups repeat this sort; page goes back to
		// 1 and the new rows replace the old ones.
		LoadingDialog.showLoading(this, handler);
		freshfrom = FRESH_FROM_Type;
		mSort = item;
		page = 1;
		// Six slots: slot 5 carries mSort and slot 4 the current search text, while the brand and
		// category slots stay null, so choosing a sort drops any drop-down filter.
		String[] par = new String[6];
		par[0] = String.valueOf(storeId);
		par[1] = String.valueOf(page);
		par[4] = searchText;
		par[5] =""+mSort;
		
		getProductLibraryTask_ = new getProductLibraryTask(this, handler);
		getProductLibraryTask_.execute(par);
	}

	/** 获取品牌的下拉值 */
	private void getBusinessInitValue() {
		// Refetches brands when the brand title is tapped before any were loaded; the handler
		// stores the parsed reply in business.
		getBusinessTask = new GetBusinessTask(this, handler);
		getBusinessTask.execute();
	}

	/** 获取类型的下拉值 */
	private void getCategoryInitValue() {
		getCategoryTask = new GetCategoryTask(this, handler);
		getCategoryTask.execute("1", "1");
	}

	private void changeViewRightDropdown() {
	}

	private void changeViewLeftDropdown() {
	}

	@Override
	public void onBackPressed() {
		// An open drop-down is closed instead of leaving the screen. Otherwise, after a successful
		// add, the result is set before super.onBackPressed finishes the activity, since a result
		// set after finishing would not reach the caller.
		if (busiBTselect || catgBTselect) {
			drawbackAllMenu();
		} else {
			if(addgoodSuc){
				Intent intent = new Intent();
				intent.putExtra(Contents.IntentKey.ID, mIds);
				setResult(RESULT_OK, intent);
			}
			super.onBackPressed();
		}
	}

	/** activity资源清除 和销毁 */
	@Override
	public void onDestroy() {
		try {
			// Outstanding tasks are cancelled before the views they report to are released.
			stopAllTask();
			// actualListView is only assigned once a non-empty list is shown; when it is null this
			// loop throws, the catch skips the remaining cleanup, and super.onDestroy still runs.
			for(int i=0;i<actualListView.getChildCount();i++){
				destroyView(actualListView.getChildAt(i).findViewById(R.id.iv_image));
			}
			actualListView.removeAllViewsInLayout();
			actualListView.destroyDrawingCache();
			ll_pullview.removeAllViewsInLayout();
			ll_pullview.destroyDrawingCache();
			destroyView(tvStock);
			destroyView(tvRebates);
			destroyView(tvPrice);
			destroyView(tvSales);
			destroyView(img_dropmenu_left);
			destroyView(img_dropmenu_right);
			destroyView(ll_title_left);
			destroyView(ll_title_right);
			destroyView(lay_menu);
			unregisterForContextMenu(actualListView);
			destroyView(Top.findViewById(R.id.img_top_back_back));
			destroyView(Top.findViewById(R.id.img_top_back_logo));
			destroyView(Top.findViewById(R.id.img_top_menu_logo));
			destroyView(Top.findViewById(R.id.et_search_text));
			destroyView(Top.findViewById(R.id.img_search_clear));
			destroyView(Top.findViewById(R.id.img_top_share));
			destroyView(Top.findViewById(R.id.img_top_add));
			destroyView(Top.findViewById(R.id.img_top_preview));
			destroyView(Top.findViewById(R.id.img_top_find));
			Top.removeAllViews();
			Top.removeAllViewsInLayout();
			getResources().flushLayoutCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Acts only on a non-null view with a background: detaches the drawable's callback, clears the
	 * background and drawing cache, then requests garbage collection. Any exception is printed and
	 * swallowed.
	 */
	private void destroyView(View v) {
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

	/** 搜索商品 */
	private void searchProduct() {
		// freshfrom is set before the request so pull-up paging keeps sending the same search
		// text; the select-all toggle is reset because the row set is about to change.
		freshfrom = FRESH_FROM_SEARCH;
		lastselectall = false;
		tv_select_all.setBackgroundResource(R.color.default_text_tab);
		// Trimmed text is sent as is; an empty field still queries, with "" in slot 4.
		searchText = etSearchText.getText().toString().trim();
		Log.i(TAG, "text_search=" + searchText);
		drawbackAllMenu();
		page = 1;
		LoadingDialog.showLoading(this, handler);
		String[] par = new String[5];
		par[0] = String.valueOf(storeId);
		par[1] = String.valueOf(page);
		par[4] = searchText;
		getProductLibraryTask_ = new getProductLibraryTask(this, handler);
		getProductLibraryTask_.execute(par);

	}

	/** 全选 */
	private void allSelect(boolean flag) {
		// true replaces the selection with every row loaded so far; false empties it. Only loaded
		// pages count, so with 20 rows shown, select-all picks exactly those 20. Redrawing the
		// adapter re-ticks rows through getView's scan of listjson.
		try {
			Log.i("addgoodsactivity", "flag=" + flag + ",allJsonArray.length()=" + allJsonArray.length());
			// 直接操作listjson
			if (flag) {
				listjson.clear();
				for (int i = 0; i < allJsonArray.length(); i++) {
					listjson.add(allJsonArray.getJSONObject(i));
				}
			} else {
				listjson.clear();
			}
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
			setBottomButtonText();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*** 展开品牌下拉菜单 */
	public void expendBusMenu() {
		// The flag is set even when there are no brands, but the backdrop and parent list are
		// shown only when business has entries. A fresh adapter each time starts with no row
		// highlighted, and the child list stays hidden until a parent is picked.
		busiBTselect = true;
		changeViewRightDropdown();
		if (business.size() > 0) {
			lay_menu_bg.setVisibility(ViewGroup.VISIBLE);
			listview_pars.setVisibility(ViewGroup.VISIBLE);
			listview_son.setVisibility(ViewGroup.GONE);
			listview_pars.setOnItemClickListener(new BusFirstMenuListOnItemClickListener());
			busFlistAdp = new BusinessFMenuListAdapter(this);
			listview_pars.setAdapter(busFlistAdp);
		}
	}

	/*** 展开类型下拉菜单 */
	public void expandCatgMenu() {
		// Same as the brand menu, but backed by category and the category click listener.
		catgBTselect = true;
		changeViewLeftDropdown();
		if (category.size() > 0) {
			lay_menu_bg.setVisibility(ViewGroup.VISIBLE);
			listview_pars.setVisibility(ViewGroup.VISIBLE);
			listview_son.setVisibility(ViewGroup.GONE);
			listview_pars.setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());
			catgFlistAdp = new CatgFMenuListAdapter(this);
			listview_pars.setAdapter(catgFlistAdp);
		}
	}

	/**
	 * 填充商品Listview
	 * @throws JSONException 
	 */
	private void addGoodsListView() throws JSONException {
		// An empty allJsonArray shows the empty-goods placeholder and hides the pull list;
		// otherwise the refresh listener, adapter and scroll listener are installed again on every
		// call.
		Log.i(TAG, "addGoodsListView=allJsonArray.length()=" + allJsonArray.length());
		if(allJsonArray.length() ==0){
			ll_null_goods.setVisibility(ViewGroup.VISIBLE);
			ll_pullview.setVisibility(ViewGroup.GONE);

		}	else{	
			ll_null_goods.setVisibility(ViewGroup.GONE);
			ll_pullview.setVisibility(ViewGroup.VISIBLE);
			ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// page is increased before the request is sent. Case 75 puts it back to 1;
					// case 77 and an empty case 76 reply take it back one page.
					page = page + 1;
					Log.i(TAG, "page=" + page + ",freshfrom=" + freshfrom);
					String[] par = null;
					// Builds the same query that produced the current rows, with only the page
					// changed, so the next page continues that listing.
					switch (freshfrom) { // 刷新从哪里来：默认、品牌、类型、搜索、排序
					case FRESH_FROM_DEFAULT:
						par = new String[5];
						par[0] = String.valueOf(storeId);
						par[1] = String.valueOf(page);
						break;
					case FRESH_FROM_BUSINESS:
						par = buildRefreshParmsFromBusi();
						break;
					case FRESH_FROM_CATEGORY:
						par = buildRefreshParmsFromCatg();
						break;
					case FRESH_FROM_SEARCH:
						par = new String[5];
						par[0] = String.valueOf(storeId);
						par[1] = String.valueOf(page);
						par[4] = searchText;
						break;
					case FRESH_FROM_Type:
						par = new String[6];
						par[0] = String.valueOf(storeId);
						par[1] = String.valueOf(page);
						// Sort paging sends the current search text in slot 4, as the first
						// sorted page does.
						par[4] = searchText;
						par[5] = ""+mSort;
						break;
					}
					getProductLibraryTask_ = new getProductLibraryTask(AddGoodsActivity.this, handler);
					getProductLibraryTask_.execute(par);
				}
			});

			Log.i(TAG, "call-MyListAdapter=");
			adapter = new MyListAdapter(this);
			// Only pulling up past the last row triggers the refresh listener, so pulling always
			// means the next page.
			ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			// actualListView is the inner ListView of the pull view; onDestroy and the adapter
			// work through it.
			actualListView = ll_pullview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
			actualListView.setOnScrollListener(scrollListener);
		}
		
		
	}
	/**
	 * Last scroll state reported by scrollListener; getView loads row images only while this is
	 * idle.
	 */
	int viewStatus = 0;
	ListView actualListView = null;
	/** 停止滚动时刷新列表以加载图片 */
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			 viewStatus = scrollState;
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				adapter.notifyDataSetChanged();
			}
			
		}
	};
	

	/** 取消全选图片 */
	private void cancelSelectAllImg() {
		// Resets only the select-all flag and its color; the rows already in listjson stay
		// selected.
		if (lastselectall) {
			lastselectall = false;
			tv_select_all.setBackgroundResource(R.color.default_text_tab);
		}
	}

	/** 选择全部商品 */
	private void selectAllGoods() {
		// Reloads the unfiltered first page and sets freshfrom to default so paging stays
		// unfiltered; the stored brand and category ids are kept but no longer sent.
		LoadingDialog.showLoading(this, handler);
		page = 1;
		String[] par = new String[5];
		par[0] = String.valueOf(storeId);
		par[1] = String.valueOf(page);
		getProductLibraryTask_ = new getProductLibraryTask(this, handler);
		getProductLibraryTask_.execute(par);
		freshfrom = FRESH_FROM_DEFAULT;
		drawbackAllMenu();
	}

	/**************** 分页时构建查询参数品牌 ******************/
	private String[] buildRefreshParmsFromBusi() {
		String[] par;
		// When "all" was picked in the child list, only the brand id goes in slot 2; otherwise the
		// chosen sub-entry id also goes in slot 3. Example: brand "12", sub "5", page 2 gives
		// [store, "2", "12", "5", null].
		if (secdall) {// 点全部，
			par = new String[5];
			par[0] = String.valueOf(storeId);
			par[1] = String.valueOf(page);
			par[2] = busifmenu_select;
		} else {
			par = new String[5];
			par[0] = String.valueOf(storeId);
			par[1] = String.valueOf(page);
			par[2] = busifmenu_select;
			par[3] = smenu_select;
		}
		return par;
	}

	/**************** 分页时构建查询参数类型 ******************/
	private String[] buildRefreshParmsFromCatg() {
		String[] par;
		// Slot 2 stays empty for categories; slot 3 carries the parent category id when "all" was
		// picked, otherwise the chosen sub-category id.
		if (secdall) { // 点全部，只有类型id
			par = new String[5];
			par[0] = String.valueOf(storeId);
			par[1] = String.valueOf(page);
			par[3] = catgfmenu_select;
		} else { // 否则，只有二级类型id
			par = new String[5];
			par[0] = String.valueOf(storeId);
			par[1] = String.valueOf(page);
			par[3] = smenu_select;
		}
		return par;
	}

	/** 设置底部按钮文字 */
	private void setBottomButtonText() {
		// The count shown is listjson.size() placed between two resource strings, so it follows
		// every add, remove and select-all.
		tv_bottom_num.setText(getString(R.string.CkGoods_add_btn) + listjson.size() + getString(R.string.CkGoods_add_btn_right));
	}

	/***
	 * 停止所有网络异步 Task
	 */
	private void stopAllTask() {
		// Each running task is cancelled with interruption and its field nulled. Nulling
		// addProductsTask matters because the confirm button only starts a new add when that field
		// is null, so after a timeout the user can submit again.
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
		if (getProductListAsyncTask != null) {
			getProductListAsyncTask.cancel(true);
			getProductListAsyncTask = null;
		}
		if (getBusinessTask != null) {
			getBusinessTask.cancel(true);
			getBusinessTask = null;
		}
		if (getCategoryTask != null) {
			getCategoryTask.cancel(true);
			getCategoryTask = null;
		}
		if (getProductLibraryTask_ != null) {
			getProductLibraryTask_.cancel(true);
			getProductLibraryTask_ = null;
		}

	}

	/**
	 * Reads the "category" text as an array and builds Category models. A synthetic "all" entry
	 * with empty id and sort id "0" is prepended, and every category gets its own synthetic "all"
	 * sub-entry. Any missing key or non-numeric sort id ends in the outer catch, and null is
	 * returned.
	 */
	private ArrayList<Category> parseCategory(JSONObject json) {
		try {
			ArrayList<Category> result = new ArrayList<Category>();
			JSONObject jo = json;
			JSONArray ja = null;
			try {
				// If this fails, ja stays null, and the length call below throws into the outer
				// catch, so the method returns null.
				ja = new JSONArray(jo.getString("category"));
			} catch (Exception e) {
				Log.i(TAG, "JSONArray-build-Exception");
				e.printStackTrace();
			}
			Log.i(TAG, "parseCategory-size=" + ja.length());
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);
				// The "all" entry is added only when i is 0, so an empty array yields an empty
				// list with no "all" entry.
				if (i == 0) {
					Category cg = new Category();
					cg.categoryId = "";
					cg.categoryName = getString(R.string.CkGoods_all_goods);
					cg.categoryParentId = "0";
					cg.categorySortId = "0";
					result.add(cg);
				}
				Category cg = new Category();
				cg.categoryId = jo.getString("categoryId");
				cg.categoryName = jo.getString("categoryName");
				cg.categoryParentId = jo.getString("categoryParentId");
				cg.categorySortId = jo.getString("categorySortId");
				JSONArray subja = new JSONArray(jo.getString("subCategory"));
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";
				cg.subcategory.add(scg);

				for (int j = 0; j < subja.length(); j++) {
					jo = subja.getJSONObject(j);
					SubCategory scg1 = new SubCategory();
					scg1.subCategoryId = jo.getString("subCategoryId");
					scg1.subCategoryName = jo.getString("subCategoryName");
					scg1.subCategoryParentId = jo.getString("subCategoryParentId");
					scg1.subCategorySortId = jo.getString("subCategorySortId");
					cg.subcategory.add(scg1);
				}

				// Sub-entries are ordered before the category is added, so every child list is
				// already sorted when shown.
				sortCategorySubCategory(cg);
				result.add(cg);
			}
			sortCategory(result);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void sortCategorySubCategory(Category cg) {
		Comparator<SubCategory> subCategory = new Comparator<SubCategory>() {

			@Override
			public int compare(SubCategory lhs, SubCategory rhs) {
				// An entry named with the "all" label sorts first; the rest go by numeric sort id
				// ascending. Example: sort ids 3, 1 plus "all" order as all, 1, 3.
				int i = 0;
				if (lhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					i = -1;
				} else if (rhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					i = 1;
				} else {

					int intLhs = Integer.parseInt(lhs.subCategorySortId);
					int intRhs = Integer.parseInt(rhs.subCategorySortId);

					if (intLhs != intRhs) {
						i = intLhs - intRhs;
					}
				}
				return i;
			}
		};

		Collections.sort(cg.subcategory, subCategory);
	}

	private void sortCategory(ArrayList<Category> result) {
		Comparator<Category> categoryComparator = new Comparator<Category>() {

			@Override
			public int compare(Category lhs, Category rhs) {
				// Ascending by numeric sort id. Collections.sort is stable, so the synthetic "all"
				// entry with id 0, inserted first, stays ahead of any real category that also has
				// sort id 0.
				int s1 = Integer.parseInt(lhs.categorySortId);
				int s2 = Integer.parseInt(rhs.categorySortId);
				if(s1 != s2){
					return  s1 -s2;
				}
				return 0;
			}
		};
		Collections.sort(result, categoryComparator);
	}

	/**
	 * Brand counterpart of parseCategory: a synthetic "all" brand leads, and each brand's
	 * sub-entries come from its own "category" array, read with categoryId, categoryName and
	 * categorySortId. Any parse failure returns null.
	 */
	private ArrayList<Business> parseBusiness(JSONObject json) {
		try {
			ArrayList<Business> list = new ArrayList<Business>();
			JSONObject jo = json;
			// A missing or unparsable "business" value throws here straight into the catch, so the
			// result is null rather than an empty list.
			JSONArray ja = new JSONArray(jo.getString("business"));
			for (int i = 0; i < ja.length(); i++) {
				jo = ja.getJSONObject(i);
				if (i == 0) {
					Business bs = new Business();
					bs.id = "";
					bs.businessName = getString(R.string.CkGoods_all_goods);
					bs.businessSortId = "0";
					list.add(bs);
				}
				Business bs = new Business();
				bs.id = jo.getString("id");
				bs.businessName = jo.getString("businessName");
				bs.businessSortId = jo.getString("businessSortId");

				JSONArray subja = new JSONArray(jo.getString("category"));
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";
				bs.subcategory.add(scg);

				for (int j = 0; j < subja.length(); j++) {
					jo = subja.getJSONObject(j);
					SubCategory scg1 = new SubCategory();
					scg1.subCategoryId = jo.getString("categoryId");
					scg1.subCategoryName = jo.getString("categoryName");
					scg1.subCategorySortId = jo.getString("categorySortId");
					bs.subcategory.add(scg1);
				}

				sortBussSubCategory(bs);

				list.add(bs);
			}
			sortBussiness(list);
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private void sortBussiness(ArrayList<Business> result) {
		Comparator<Business> bussinessComparator = new Comparator<Business>() {

			@Override
			public int compare(Business lhs, Business rhs) {
				// Same stable ascending order as sortCategory, so the "all" brand with sort id 0
				// stays ahead of real brands tied at 0.
				int s1 = Integer.parseInt(lhs.businessSortId);
				int s2 = Integer.parseInt(rhs.businessSortId);
				if(s1!=s2){
					return s1-s2;
				}
				return 0;
			}
		};
		Collections.sort(result, bussinessComparator);
	}

	private void sortBussSubCategory(Business bs) {

		Comparator<SubCategory> subCategoryComparator = new Comparator<SubCategory>() {

			@Override
			public int compare(SubCategory lhs, SubCategory rhs) {

				int i = 0;
				// Same rule as the category sub-sort: the "all" label first, then numeric sort id
				// ascending.
				if (lhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					i = -1;
				} else if (rhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods))) {
					i = 1;
				} else {

					int s1 = Integer.parseInt(lhs.subCategorySortId);
					int s2 = Integer.parseInt(rhs.subCategorySortId);
					if(s1!=s2){
						return s1-s2;
					}
					i = 0;
				}
				return i;
			}

		};
		Collections.sort(bs.subcategory, subCategoryComparator);
	}

	class BusFirstMenuListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			// The tapped row is highlighted and the list redrawn. Position 0 holds the synthetic
			// "all" brand, because sorting keeps it first, and it reloads the unfiltered list. Any
			// other row only opens its child list; the query starts when a child is picked.
			busFlistAdp.setSelectedPosition(pos);
			busFlistAdp.notifyDataSetInvalidated();
			if (pos == 0) { // 显示全部
				selectAllGoods();
				cancelSelectAllImg();
			} else {
				// 品牌id 作为查询条件
				BusParsItemView itemView;
				// The Business model is recovered from the row holder that getView filled; the
				// adapter's getItem returns null and can't be used for this.
				itemView = (BusParsItemView) v.getTag();
				Business busniss = itemView.business;
				busifmenu_select = busniss.id;
				// Every parsed brand carries at least its synthetic "all" sub-entry, so the child
				// list opens for every real brand.
				if (busniss.subcategory.size() > 0) {
					freshfrom = FRESH_FROM_BUSINESS;// 二级菜单从品牌刷新
					listview_son.setVisibility(ViewGroup.VISIBLE);
					listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());
					listview_son.setAdapter(new SecondMenuListAdapter(AddGoodsActivity.this, busniss.subcategory));
				}
			}
		}

	}

	/**
	 * Row holder for the parent menu; business is rebound in every getView so a click on a
	 * recycled row reads the brand it currently shows.
	 */
	private static class BusParsItemView {
		TextView tv_parents_munu;
		LinearLayout tvLayout;
		Business business;
	}

	public class BusinessFMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		/**
		 * -1 means no row highlighted; the click listener sets the tapped position before
		 * redrawing.
		 */
		private int selectedPosition = -1;

		public BusinessFMenuListAdapter(Context context) {

			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return business.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusParsItemView itemView;
			if (convertView == null) {
				itemView = new BusParsItemView();
				convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
				itemView.tvLayout = (LinearLayout) convertView.findViewById(R.id.LineLayParsItem);
				itemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
				convertView.setTag(itemView);
			} else {
				itemView = (BusParsItemView) convertView.getTag();
			}
			Business busin = business.get(position);
			itemView.tv_parents_munu.setText(" " + busin.businessName);
			itemView.business = busin;
			setSelectBGColor(position, itemView);
			return convertView;
		}

		// 判断改变颜色，实现单选的效果
		private void setSelectBGColor(int position, BusParsItemView itemView) {
			// Uses both selected and pressed states so exactly one row, the one at
			// selectedPosition, stays highlighted after redraws.
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}
		}
	}

	public class CatgFMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		/**
		 * Same single-highlight scheme as the brand adapter, over the category list.
		 */
		private int selectedPosition = -1;

		public CatgFMenuListAdapter(Context context) {

			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return category.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatgParsItemView itemView;
			if (convertView == null) {
				itemView = new CatgParsItemView();
				convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
				itemView.tvLayout = (LinearLayout) convertView.findViewById(R.id.LineLayParsItem);
				itemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
				convertView.setTag(itemView);
			} else {
				itemView = (CatgParsItemView) convertView.getTag();
			}
			itemView.category = (Category) category.get(position);
			itemView.tv_parents_munu.setText(" " + itemView.category.categoryName);
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}
			return convertView;
		}

	}

	class CatgFirstMenuListOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			// Mirrors the brand click: position 0 is the synthetic "all" category and reloads
			// unfiltered, while any other row stores its id and opens its sub-list without
			// querying yet.
			catgFlistAdp.setSelectedPosition(pos);
			catgFlistAdp.notifyDataSetInvalidated();
			if (pos == 0) { // 显示全部
				selectAllGoods();
				cancelSelectAllImg();
			} else {
				CatgParsItemView itemview = (CatgParsItemView) v.getTag();
				Category category = itemview.category;
				catgfmenu_select = category.categoryId;
				if (category.subcategory.size() > 0) {
					freshfrom = FRESH_FROM_CATEGORY;
					listview_son.setVisibility(ViewGroup.VISIBLE);
					listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());
					listview_son.setAdapter(new SecondMenuListAdapter(AddGoodsActivity.this, category.subcategory));
				}
			}
		}
	}

	private static class CatgParsItemView {
		TextView tv_parents_munu;
		LinearLayout tvLayout;
		Category category;
	}

	/**
	 * 商品列表adapter
	 */
	private class MyListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public MyListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads allJsonArray on every call, so rows swapped or appended by the handler appear
			// after the next notify.
			return allJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = allJsonArray.getJSONObject(position);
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
			Log.i(TAG, new StringBuilder("getView=position=").append(position).toString());
			ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(AddGoodsActivity.this).inflate(R.layout.item_add_goods, null);
				itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_rebates);
				itemView.tv_favour = (TextView) convertView.findViewById(R.id.tv_favour);
				itemView.cbAddGood = (CheckBox) convertView.findViewById(R.id.cb_add_good);
				itemView.ll_goods_add = (LinearLayout) convertView.findViewById(R.id.ll_goods_add);
				itemView.ll_goods = (LinearLayout) convertView.findViewById(R.id.ll_goods_info);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			// The click goes to mListener, whose switch has no case for this id; selection changes
			// come from the checked-change and row-area listeners set below.
			itemView.cbAddGood.setOnClickListener(mListener);
			try {

				// Every key read with getString must be present; a missing one throws, and the
				// rest of this row's binding is skipped by the catch at the end.
				JSONObject json = allJsonArray.getJSONObject(position);
				itemView.jsons = json;

				String productName = json.getString(Contents.HttpResultKey.productName);
				String stock = json.getString(Contents.HttpResultKey.stock);
				String sales = json.getString(Contents.HttpResultKey.sales);
				String rebates = json.getString(Contents.HttpResultKey.rebates);
				String productImage = json.getString(Contents.HttpResultKey.productImage);
				String id = json.getString(Contents.HttpResultKey.id);
				String productPrice = json.getString(Contents.HttpResultKey.productPrice);

				boolean ischeck = false;
				itemView.tv_goods_name.setText(new StringBuilder().append(productName).append("\n").toString());

				
				try{
				Integer.parseInt(id);
				}catch(Exception e){
					e.printStackTrace();
				}
				itemView.tv_price.setText(productPrice);

				itemView.tv_rebates.setText(rebates);
				itemView.tv_favour.setText(json.getString(Contents.HttpResultKey.Superb));
				

				if (TextUtils.isEmpty(stock)) {
				}
				if (TextUtils.isEmpty(sales)) {
				}

				// Images load only while the list is idle; during a scroll the image background is
				// cleared, and scrollListener redraws the list once scrolling stops.
				if (viewStatus == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					itemView.iv_image.setTag(productImage);
					DisplayImageOptions options =null;
					options = UILApplication.setOptions();
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(productImage, itemView.iv_image, options);
				} else {
					Drawable d = itemView.iv_image.getBackground();
					if (d != null) {
						d.setCallback(null);
					}
					itemView.iv_image.destroyDrawingCache();
					itemView.iv_image.setBackgroundDrawable(null);
					
				}

				// New listeners are made on every bind, so a recycled row always acts on the
				// product it currently shows.
				MyOnClickListener myClickListener = new MyOnClickListener(itemView.cbAddGood, json);
				itemView.ll_goods_add.setOnClickListener(myClickListener);

				// This listener is set before the tick state below, so the setChecked calls fire
				// it. Setting true re-adds an id already in listjson, which addCbList ignores;
				// setting false on a recycled row removes an id that isn't there, so drawing never
				// changes the selection.
				MyOnCheckedChangeListener myCheckedChangeListener = new MyOnCheckedChangeListener(json);
				itemView.cbAddGood.setOnCheckedChangeListener(myCheckedChangeListener);
				GoodsOnClickListener mygoodsListener = new GoodsOnClickListener(json, id);
				itemView.ll_goods.setOnClickListener(mygoodsListener);

				// A row shows as checked when any selected entry has the same numeric id.
				// addCbList and removeCbList compare by id too.
				for (JSONObject cbjson : listjson) {
					if (cbjson.getInt(Contents.HttpResultKey.id) == json.getInt(Contents.HttpResultKey.id)) {
						Log.i(TAG, "itemView.img_check.setChecked(true)");
						itemView.cbAddGood.setChecked(true);
						ischeck = true;
						break;
					}
				}
				if (!ischeck) {
					Log.i(TAG, "itemView.img_check.setChecked(false)-check=" + ischeck);
					itemView.cbAddGood.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * 多选按钮点击时监听器
		 */
		class MyOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

			JSONObject json = null;

			public MyOnCheckedChangeListener(JSONObject json) {
				this.json = json;
			}

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				try {
					Log.i(TAG, "setOnCheckedChangeListener-isChecked=" + isChecked + ",length=" + length);
					// Adding stops once the selection holds as many rows as are loaded, and
					// removing is skipped on an empty selection; both paths then update the bottom
					// count.
					if (isChecked) { // 需要选产品的个数
						if (listjson.size() == length) {
							return;
						}
						addCbList(json);
					} else { // 需要取消选产品的个数，不能为0
						if (listjson.size() == 0) {
							return;
						}
						removeCbList(json);
					}
					if (listjson.size() < length) {
						setBottomButtonText();
					} else {
						setBottomButtonText();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * item项点击监听器
		 */
		class MyOnClickListener implements View.OnClickListener {
			CheckBox cb_add;
			JSONObject json = null;

			public MyOnClickListener(CheckBox cb, JSONObject json) {
				cb_add = cb;
				this.json = json;
			}

			@Override
			public void onClick(View view) {
				try {
					Log.i(TAG, "MyOnClickListener-onClick-img length=" + length);
					// Tapping the row area flips the checkbox. That setChecked fires
					// MyOnCheckedChangeListener, which already adds or removes; the calls that
					// follow then find the id present or absent, so no duplicate and no second
					// removal happens.
					if (!cb_add.isChecked()) {
						cb_add.setChecked(true);
						if (listjson.size() == length) { // 需要选产品的个数
							return;
						}
						addCbList(json);
					} else {
						cb_add.setChecked(false);
						if (listjson.size() == 0) { // 需要取消选产品的个数，不能为0
							return;
						}
						removeCbList(json);
					}
					setBottomButtonText();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		class GoodsOnClickListener implements View.OnClickListener {
			JSONObject json;
			String id;

			public GoodsOnClickListener(JSONObject json, String id) {
				this.json = json;
				this.id = id;
			}

			@Override
			public void onClick(View v) {
				try {
					// Opens the detail page with the product url, the add flag and the id, using
					// RESULT_ADD_GOODS so onActivityResult can drop the row if the page reports
					// the product added.
					String url = json.getString(Contents.HttpResultKey.url);
					Intent intent = new Intent(AddGoodsActivity.this, WebActivity.class);
					intent.putExtra(Contents.IntentKey.url, url);
					intent.putExtra(Contents.IntentKey.addgoods, true);
					intent.putExtra(Contents.IntentKey.PRODUCTID, String.valueOf(id));
					startActivityForResult(intent, RESULT_ADD_GOODS);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	class SecdMenuListOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
			SonItemView same_item = (SonItemView) v.getTag();
			SubCategory subc = same_item.subCategory;
			// Position 0 is the synthetic "all" sub-entry with empty id; secdall makes the
			// parameter builders send the parent id instead of this one.
			smenu_select = subc.subCategoryId;
			String[] par = null;
			if (pos == 0) { // 判断为ChildPositon为0的情况
				secdall = true;
			} else {
				secdall = false;
			}
			tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			// Which builder runs depends on which menu is open; page is reset and the count
			// cleared because the reply replaces the rows.
			if (catgBTselect) {
				tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
				tv_title_type.setTextColor(getResources().getColor(R.color.default_color_main));
				page = 1;// 页数归一
				tv_bottom_num.setText("");
				LoadingDialog.showLoading(AddGoodsActivity.this, handler);
				par = buildRefreshParmsFromCatg();
			} else if (busiBTselect) {
				tv_title_brand.setTextColor(getResources().getColor(R.color.default_color_main));
				tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
				page = 1;//
				tv_bottom_num.setText("");
				LoadingDialog.showLoading(AddGoodsActivity.this, handler);
				par = buildRefreshParmsFromBusi();
			}
			getProductLibraryTask_ = new getProductLibraryTask(AddGoodsActivity.this, handler);
			getProductLibraryTask_.execute(par);
			tv_select_all.setBackgroundResource(R.color.default_text_tab);
			// drawbackAllMenu clears the menu flags, so it must come after the branch above, which
			// reads them to pick the query.
			drawbackAllMenu();
			cancelSelectAllImg();
		}
	}

	public class SecondMenuListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		/**
		 * The chosen parent's own sub-entry list, already sorted with its "all" entry first.
		 */
		ArrayList<SubCategory> subcategory = null;

		public SecondMenuListAdapter(Context context, ArrayList<SubCategory> subcategory) {
			this.layoutInflater = LayoutInflater.from(context);
			this.subcategory = subcategory;
		}

		@Override
		public int getCount() {
			return subcategory.size();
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
			SonItemView itemView;
			if (convertView == null) {
				itemView = new SonItemView();
				convertView = layoutInflater.inflate(R.layout.item_son_menu, null);
				itemView.tv_son_munu = (TextView) convertView.findViewById(R.id.tv_son_munu);
				convertView.setTag(itemView);
			} else {
				itemView = (SonItemView) convertView.getTag();
			}
			itemView.subCategory = subcategory.get(position);
			itemView.tv_son_munu.setText("   " + itemView.subCategory.subCategoryName);
			return convertView;
		}
	}

	private static class SonItemView {
		TextView tv_son_munu;
		SubCategory subCategory;
	}

	// 商品item选项
	private class ItemView {
		TextView tv_goods_name, tv_price, tv_rebates, tv_favour;
		ImageView iv_image;
		CheckBox cbAddGood;
		LinearLayout ll_goods_add, ll_goods;
		JSONObject jsons = null;
	}

	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.lay_topbar:
			case R.id.lay_menu_bg:
				drawbackAllMenu();
				break;
			case R.id.tv_stock:// 默认
				setTextColor(view.getId());
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_stock);
				break;
			case R.id.tv_rebates:// 返利
				setTextColor(view.getId());
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_rebates);
				break;
			case R.id.tv_price:// 价格
				setTextColor(view.getId());
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_price);
				break;
			case R.id.tv_sales:// 销量
				setTextColor(view.getId());
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_sales);
				break;
			// Category title: closes an open brand menu first so only one menu is ever open,
			// toggles the category menu, and fetches categories when none are loaded yet.
			case R.id.title_layout_left:
				setTextColor(view.getId());
				if (busiBTselect) {
					drawbackBusinessBT();// 如果品牌被点击 设置 回原样
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				} else if (null != category && category.size() > 0) {
					/* 类型不为空 */
					expandCatgMenu();
				} else {
					/* 类型为空 */
					getCategoryInitValue();
				}
				
				break;

			// Brand title, the mirror of the category title: closes the category menu, then
			// toggles brands or fetches them.
			case R.id.title_layout_right:// 品牌
				setTextColor(view.getId());
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				if (busiBTselect) {
					drawbackBusinessBT();
				} else if (null != business && business.size() > 0) {
					expendBusMenu();
				} else {
					getBusinessInitValue();
				}
				break;
			case R.id.tv_select_all:// 全选按钮
				Log.i("addgoodsactivity", "selectall=" + lastselectall);
				// Flips the select-all flag and its color, then applies it; a second tap empties
				// the selection.
				if (lastselectall) { // 上次全选过
					lastselectall = false;
					tv_select_all.setBackgroundResource(R.color.default_text_tab);
				} else { // 上次未全选过
					lastselectall = true;
					tv_select_all.setBackgroundResource(R.color.default_color_main);
				}
				allSelect(lastselectall); // 操作listjson
				break;
			case R.id.tv_bottom_confirm: // 确定
				// While a drop-down is open, the confirm tap only closes it. An empty selection
				// just closes menus and submits nothing.
				if (!busiBTselect && !catgBTselect) {
					if (listjson.size() == 0) {
						drawbackAllMenu();
						return;
					}
					if (Contents.IntentValue.myshop == item) {// 从我的商铺商品（选产品）进入
						int allidsize = listjson.size();
						// Joins the selected ids with commas and no trailing separator. Example:
						// ids 3, 7, 9 give "3,7,9"; a row without an id adds nothing but keeps its
						// comma.
						String ids ="";
						for (int i = 0; i < allidsize; i++) {

							try {
								ids += listjson.get(i).getString(Contents.HttpResultKey.id);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (i != allidsize - 1) {
								ids += ",";
							}
						}
						mIds = ids;
						// Only one add request runs at a time; the field is cleared again by
						// stopAllTask.
						if (null == addProductsTask) {
							LoadingDialog.showLoading(AddGoodsActivity.this, handler);
							addProductsTask = new AddProductsTask(AddGoodsActivity.this, handler);
							String[] par = new String[] { ids };
							addProductsTask.execute(par);
						}
					} else { // 从分享转发进入
						// Share mode returns the selection under the product key inside jsongoods,
						// the same shape initValue parses on entry, with result code 3.
						try {
							JSONObject jsonobject = new JSONObject();
							JSONArray jsonarray = new JSONArray();
							for (int i = 0; i < listjson.size(); i++) {
								jsonarray.put(listjson.get(i));
							}
							jsonobject.put(Contents.HttpResultKey.product, jsonarray);
							cbintent.putExtra(Contents.IntentKey.jsongoods, jsonobject.toString());
							setResult(3, cbintent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					drawbackAllMenu();
				}
				break;
			// Clearing the text also re-queries, so the list returns to the unsearched rows.
			case R.id.img_search_clear: // 顶部清空搜索文字
				String text = "";
				etSearchText.setText(text);
				searchProduct();
				break;
			case R.id.img_search: // 搜索商品
				if (isTopSearchBarShown) {
					searchProduct();
				} else {
					showTopSearchBar();
				}
				break;
			// With the search bar open, back clears the search, reloads and hides the bar;
			// otherwise it finishes with the same result rule as onBackPressed.
			case R.id.ll_back: // 返回
				if (isTopSearchBarShown) { // 如果顶部搜索框在显示，则关闭搜索框
					text = "";
					etSearchText.setText(text);
					searchProduct();
					hideTopSearchBar();
				} else { // 如果顶部搜索框已经隐藏，则正常退出
					if (addgoodSuc) {
						Intent intent = new Intent();
						intent.putExtra(Contents.IntentKey.ID, mIds);
						setResult(RESULT_OK, intent);
					}
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "msg.what=" + msg.what);
			try {
				// Any reply object is parsed as JSON first; a case that needs JSON but received
				// none throws and lands in the catch at the end.
				JSONObject jsonObject = null;
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				/** 停止所有关于网络请求的异步线程(超时) */
				case 0:
					// Timeout: closes the loading dialog, tells the user, and cancels every task
					// so the confirm button can start a new add.
					LoadingDialog.dismissLoading();
					Toast.makeText(AddGoodsActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				/** 请求商品列表成功 */
				case 16:
					LoadingDialog.dismissLoading();
					// Replaces the rows and rebuilds the list without clearing listjson, so a
					// selection preset in share mode stays ticked.
					allJsonArray = jsonObject.getJSONArray(Contents.HttpResultKey.product);
					// length caps the ticks at the number of products loaded
					length = allJsonArray.length();
					addGoodsListView();
					break;
				/** 分页追加商品列表 */
				case 18: {
					LoadingDialog.dismissLoading();
					JSONArray array = jsonObject.getJSONArray(Contents.HttpResultKey.product);
					// A non-empty reply on page 1 replaces the rows; later pages append every row
					// without checking for duplicates. An empty reply leaves the rows unchanged.
					if (array.length() != 0) {
						if (page == 1) {
							allJsonArray = array;
						} else {
							for (int i = 0; i < array.length(); i++) {
								allJsonArray.put(array.getJSONObject(i));
							}
						}
						length = allJsonArray.length();
					}
					setBottomButtonText();
					break;
				}
				/** 获取品牌信息 */
				case 70:
					// A parse failure stores null here. The menu opens only if the brand title is
					// already marked open.
					business = parseBusiness(jsonObject);
					if (busiBTselect) {
						expendBusMenu();
					}
					break;
				/** 获取类型信息 */
				case 72:
					category = parseCategory(jsonObject);
					if (catgBTselect) {
						expandCatgMenu();
					}
					break;
				/** 刷新商品列表成功 ,改为设置ListView的value（第一次初始化listview） */
				case 74:
					try {
						LoadingDialog.dismissLoading();
						// A fresh filtered or sorted first page: the selection is cleared, page
						// goes back to 1, and the list is rebuilt, showing the placeholder when
						// the reply is empty.
						listjson.clear();
						JSONArray ja = jsonObject.getJSONArray(Contents.HttpResultKey.product);
						allJsonArray = new JSONArray();
						page = 1;
						allJsonArray = ja;
						Log.i(TAG, "ja.length()" + ja.length());
						addGoodsListView();
						if (ja.length() == 0) {
							setBottomButtonText();
							return;
						}
						length = allJsonArray.length();
						setBottomButtonText();// 设置底部数字文字

					} catch (Exception e) {
						Toast.makeText(AddGoodsActivity.this, getString(R.string.CkGoods_refresh_error), Toast.LENGTH_SHORT).show();
					}
					break;
				/** 刷新商品列表失败 */
				case 75:
					LoadingDialog.dismissLoading();
					page = 1;
					Toast.makeText(AddGoodsActivity.this, getString(R.string.CkGoods_refresh_error), Toast.LENGTH_SHORT).show();
					break;
				/** 上拉加载更多成功 */
				case 76:
					try {
						LoadingDialog.dismissLoading();
						JSONArray j = jsonObject.getJSONArray(Contents.HttpResultKey.product);
						Log.i(TAG, "REFRASH_PRODUCT_LIBRARY_SUCCESSj.length()" + j.length());
						if (j.length() == 0) {
							Toast.makeText(AddGoodsActivity.this, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
							page = page - 1;
							ll_pullview.onRefreshComplete();
							return;
						} else if (j.length() > 0) {
							// Appends a row only if its JSON text doesn't already occur inside the
							// whole array's text. Example: 10 rows loaded and a reply of 3 where
							// one matches an existing row adds 2, giving index 12. put at index
							// equal to the length appends.
							int index = allJsonArray.length();
							// 去除allJsonArray与j中重复对象：应根据j中的所有json对象来遍历allJsonArray
							for (int i = 0; i < j.length(); i++) {
								// 如果allJsonArray尚未包含j中该索引的对象，则执行添加操作；否则，不做任何处理
								if (!allJsonArray.toString().contains(j.get(i).toString())) {
									allJsonArray.put(index, j.get(i));
									index++;
								}
							}

							length = allJsonArray.length();
							setBottomButtonText();// 设置底部数字文字
							adapter.notifyDataSetChanged();
							ll_pullview.onRefreshComplete();
						}

					} catch (Exception e) {
						Toast.makeText(AddGoodsActivity.this, getString(R.string.CkGoods_refresh_error), Toast.LENGTH_SHORT).show();
					}
					break;
				/** 上拉加载更多失败 */
				case 77:
					LoadingDialog.dismissLoading();
					page = page - 1;
					ll_pullview.onRefreshComplete();
					Toast.makeText(AddGoodsActivity.this, getString(R.string.CkGoods_refresh_error), Toast.LENGTH_SHORT).show();
					break;
				// *******************添加商品******************//
				/** 添加商品成功 */
				case 124:
					LoadingDialog.dismissLoading();
					// On success, addgoodSuc is set before onBackPressed so the RESULT_OK with
					// mIds is returned; the toast is still shown after the screen starts
					// finishing.
					if (jsonObject.getBoolean(Contents.HttpResultKey.result)) { // 添加成功
						addgoodSuc = true;
						onBackPressed();
						Toast.makeText(AddGoodsActivity.this, jsonObject.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
					} else { // 添加失败
						Toast.makeText(AddGoodsActivity.this, jsonObject.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
					}
					break;
				/** 停止所有关于网络请求的异步线程 */
				case 155:
					stopAllTask();
					break;
				default:
					// Any other code only closes the loading dialog.
					LoadingDialog.dismissLoading();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissLoading();
				Toast.makeText(AddGoodsActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "CkGoodsActivity requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		JSONObject json;
		JSONArray freshJsonArray;
		switch (requestCode) {
		// When the detail page returns RESULT_OK with a positive "add_goods_id", every row with
		// that id is dropped from allJsonArray and addgoodSuc is set. Example: rows [4, 9, 12]
		// with id 9 become [4, 12]. A missing or zero id leaves the list alone.
		case RESULT_ADD_GOODS:
			if (resultCode == RESULT_OK) {
				int addproductid = 0;
				freshJsonArray = new JSONArray();
				
				if(null != data){
					String addid = data.getStringExtra("add_goods_id");
					if(null != addid){
						addproductid = Integer.parseInt(addid);
					}
					
				}
				
				
				if(addproductid>0){
				try {
					for (int i = 0; i < allJsonArray.length(); i++) {
						json = allJsonArray.getJSONObject(i);
						int id = json.getInt(Contents.HttpResultKey.id);
						if (id == addproductid) {
							addgoodSuc = true;
							Log.i("addGood", "id=" + id+",i="+i);
						} else {
							freshJsonArray.put(json);
						}
					}
					allJsonArray = freshJsonArray;
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
			break;
		default:
			break;
		}
	}
	
}
