/*
 * Lists product-library rows page by page so that goods can be added to or removed from the list
 * through per-row checkboxes. It also offers filters by brand or category, and sorting by stock,
 * rebate, price or sales. Each way of filtering writes the shared fields page, jgid, catalogueid
 * and sequenceType, clears mItems and the checkbox map, and then calls runHttpData, which builds
 * the request from those fields. Pulling up at the list end increments page and appends the next
 * rows. freshfrom records which filter set the list so that later reloads can reuse it. On start
 * the brand list loads first; its finish handler then loads categories, from the SharedPreferences
 * cache or the network.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.bumptech.glide.Glide;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.HeJuHuiApplication;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.Business;
import com.chinamobile.shandong.util.Category;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.SubCategory;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class ActAddGoods extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Request code matched in onActivityResult; a matching result reloads the current filter.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	private String TAG = "lihe";
	// 价格
	private int priceCurrSequence = 1;
	// 返利
	private int rebateCurrSequence = 1;
	// 销量
	private int salenumCurrSequence = 1;
	// 库存
	private int stockCurrSequence = 1;
	// 价格
	private boolean clickPriceState = false;
	// 返利
	private boolean clickRebateState = false;
	// 销量
	private boolean clickSaleNumState = false;
	// 库存
	private boolean clickStockState = false;
	// 切换点击
	private boolean clickPriceSwift = false;
	private boolean clickRebateSwift = false;
	private boolean clickSaleNumSwift = false;
	private boolean clickStockSwift = false;
	// 记录上次点击状态
	private boolean clickPriceLastState = false;
	private boolean clickRebateLastState = false;
	private boolean clickSaleNumLastState = false;
	private boolean clickStockLastState = false;
	// 默认为1
	private int sequence = 1;
	// 排序 默认为0
	private int sequenceType = 0;
	/**
	 * One-based page index sent as pageindex. It is 1 after any filter change, raised by pull-up
	 * and lowered again when that load fails.
	 */
	private int page = 1;

	/**
	 * Kept as a public field; no shown code assigns or reads it.
	 */
	public String productId = null;
	private PullToRefreshListView mPullListView;
	private MyListAdapter mAdapter = null;
	private CheckBox tvStock = null, // 库存
			tvRebates = null, // 返利
			tvPrice = null, // 价格
			tvSales = null; // 销量

	private String categoryParentName = null, // 大分类名
			busParentName = null; // 大品牌名

	private boolean isAddProductsSeccess = false;
	private SharedPreferencesHelper mHelper;
	/**
	 * Rows currently shown by MyListAdapter. Page 1 replaces it; later pages are appended to it.
	 */
	private JSONArray mItems = new JSONArray();

	// 分类筛选列表
	private ListView mTypeListView = null, mBrandListView = null;
	private CatgFMenuListAdapter catgFlistAdp = null;
	private BusinessFMenuListAdapter busFlistAdp = null;
	private LinearLayout lay_menu_bg = null;

	/**
	 * Ids picked in the menus. The brand and category ids are first-level picks; smenu_select is
	 * the id of the second-level row last tapped.
	 */
	private String busifmenu_select = null, // 品牌一级选择
			catgfmenu_select = null, // 分类一级选择
			smenu_select = null; // 二级选择

	/**
	 * True while the brand or the category drop-down overlay is open. At most one is set at a time
	 * by the expand methods.
	 */
	private boolean busiBTselect = false, catgBTselect = false;
	private ArrayList<Business> business = null;
	private ArrayList<Category> category = null;
	/**
	 * Tells onActivityResult and onRefresh which of the selections above to pass when reloading.
	 */
	private int freshfrom = FRESH_FROM_DEFAULT;
	private static final int FRESH_FROM_DEFAULT = 1, FRESH_FROM_BUSINESS = 2,
			FRESH_FROM_CATEGORY = 3, FRESH_FROM_SEARCH = 4,
			FRESH_FROM_TYPE = 5;
	private String searchText = null;

	private int mSort = Contents.AddGoodSort.goods_sort_def;

	/**
	 * True when the second-level row at position 0 (all goods of the chosen parent) was picked, so
	 * the parent id is used instead of a sub id.
	 */
	private boolean secdall = false;

	private Activity mContext;
	private RadioGroup mMenuGroup;
	private RadioButton mRadioType;
	private RadioButton mRadioBrand;

	private boolean addgoodSuc = false;
	private boolean chChoiseChecked = false;
	/**
	 * Maps a list position to true for each checked row. Unchecked rows are removed rather than
	 * stored as false, so containsKey alone means checked. Keys are positions, so the map is
	 * cleared whenever mItems is replaced.
	 */
	private HashMap<Integer, Boolean> mCheckStatue = new HashMap<Integer, Boolean>();
	/**
	 * Brand and catalogue filters that runHttpData sends. "0" is the no-filter value written by
	 * every reset path.
	 */
	String jgid = "0";
	String catalogueid = "0";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with request code RESULT_ADD_GOODS triggers a reload; other results are
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case RESULT_ADD_GOODS: {
				addgoodSuc = true;
				// These locals mirror the current selection for the runHttpData call; the request
				// itself is built from the filter fields.
				String jgid_freshId = "0", catalogueid_freshId = "0",
						keywords_freshId = "";
				int sort_freshId = 0, sequence_freshId = 1;
				switch (freshfrom) {
				case FRESH_FROM_BUSINESS:// 品牌
					if (secdall) {
						jgid_freshId = busifmenu_select;
					} else {
						jgid_freshId = busifmenu_select;
						catalogueid_freshId = smenu_select;
					}

					break;
				case FRESH_FROM_CATEGORY:// 分类
					if (secdall) {
						catalogueid_freshId = catgfmenu_select;
					} else {
						catalogueid_freshId = smenu_select;
					}
					break;
				case FRESH_FROM_SEARCH:// 关键字搜索
					keywords_freshId = searchText;
					break;
				case FRESH_FROM_TYPE:// 排序
					keywords_freshId = searchText;
					sort_freshId = mSort;
					sequence_freshId = sequence;
					break;
				case FRESH_FROM_DEFAULT:
					break;
				default:
					break;

				}

				// mItems is swapped for a new array holding the same rows before the reload. page
				// is not reset, so with page at 3 the reloaded page-3 rows are appended after the
				// existing ones.
				JSONArray tmpJA = new JSONArray();
				int size = mItems.size();
				for (int i = 0; i < size; i++) {
					tmpJA.add(mItems.get(i));
				}
				mItems = tmpJA;
				runHttpData(jgid_freshId, catalogueid_freshId, keywords_freshId,
						sort_freshId, sequence_freshId);
			}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry, since the search field below is turned into a
		// disabled title.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.layout_addgoods);
		mContext = this;
		mHelper = SharedPreferencesHelper.getInstance(ActAddGoods.this);

		// Views must exist before the first load, because runHttpData reads the sort checkboxes
		// and the list to build its request and report completion.
		initView();
		mCheckStatue.clear();
		runHttpData("", "", "", 0, 1);
		// Category data is not requested here; the brand task's onFinish calls initCategoryData,
		// so the two loads run one after the other.
		runGetBusinessTask();// 查询品牌信息

		// The shared search bar is reused as a plain title: cleared background, fixed text,
		// disabled input and hidden search button.
		EditText titleTxt = ((EditText) findViewById(R.id.search_txt));
		titleTxt.setBackgroundColor(Color.TRANSPARENT);
		titleTxt.setText("添加商品");
		titleTxt.setEnabled(false);
		titleTxt.setTextSize(18);
		findViewById(R.id.search_btn).setVisibility(View.INVISIBLE);
		ImageButton backBtn = ((ImageButton) findViewById(R.id.back_btn));
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sets a flag on the application object before closing; the same flag is set on
				// the hardware back key.
				HeJuHuiApplication.isChanged = true;
				finish();
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean forward = true;
		switch (keyCode) {
		// Back is always consumed here (returns true), and onBackPressed decides whether to close
		// a menu or finish.
		case KeyEvent.KEYCODE_BACK:
			HeJuHuiApplication.isChanged = true;
			onBackPressed();
			forward = true;
			break;
		default:
			forward = super.onKeyDown(keyCode, event);
		}
		return forward;
	}

	private void initView() {

		mMenuGroup = (RadioGroup) findViewById(R.id.title_menu_group);
		mRadioType = (RadioButton) findViewById(R.id.type_radio);
		mRadioBrand = (RadioButton) findViewById(R.id.brand_radio);

		// Clicks call onCheckedChanged directly, so tapping an already checked radio button still
		// toggles its menu. RadioGroup would not report a re-check, and no group listener is
		// registered in the shown code.
		mRadioType.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCheckedChanged(mMenuGroup, R.id.type_radio);
			}
		});
		mRadioBrand.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCheckedChanged(mMenuGroup, R.id.brand_radio);
			}
		});

		lay_menu_bg = (LinearLayout) findViewById(R.id.lay_menu_bg);
		mTypeListView = (ListView) findViewById(R.id.list_menu_parents);
		mBrandListView = (ListView) findViewById(R.id.list_menu_son);
		// Tapping the dim area behind the drop-down closes both menus.
		lay_menu_bg.setOnClickListener(mListener);

		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_add_list);

		mPullListView.getRefreshableView().setEmptyView(
				findViewById(R.id.ll_null_goods));
		findViewById(R.id.img_tops).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Jumps to the top only once the fifth row or later is first visible, matching
				// when the button is shown below.
				int tem = ((ListView) mPullListView.getRefreshableView())
						.getFirstVisiblePosition();
				if (tem >= 5) {
					((ListView) mPullListView.getRefreshableView())
							.setSelection(0);
				}
			}
		});
		mPullListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Log.d("aaa",
						new StringBuilder(String
								.valueOf(((ListView) mPullListView
										.getRefreshableView())
										.getFirstVisiblePosition()))
								.append("first").toString());
				Log.d("aaa",
						new StringBuilder(String
								.valueOf(((ListView) mPullListView
										.getRefreshableView())
										.getLastVisiblePosition()))
								.append("last").toString());
				// Example: with first visible item 4 the button is hidden; at 5 it appears.
				if (firstVisibleItem >= 5) {
					findViewById(R.id.img_tops).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.img_tops).setVisibility(View.GONE);
				}
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// page is raised before the request; runHttpData's onFailure lowers it again when
				// the load fails, so a failed pull can be retried at the same page.
				page++;
				String jgid_freshId = "0", catalogueid_freshId = "0", keywords_freshId = "";
				int sort_freshId = 0, sequence_freshId = 1;
				switch (freshfrom) {
				case FRESH_FROM_BUSINESS:// 品牌
					if (secdall) {
						jgid_freshId = busifmenu_select;
					} else {
						jgid_freshId = busifmenu_select;
						catalogueid_freshId = smenu_select;
					}

					break;
				case FRESH_FROM_CATEGORY:// 分类
					if (secdall) {
						catalogueid_freshId = catgfmenu_select;
					} else {
						catalogueid_freshId = smenu_select;
					}
					break;
				case FRESH_FROM_SEARCH:// 关键字搜索
					keywords_freshId = searchText;
					break;
				case FRESH_FROM_TYPE:// 筛选
					keywords_freshId = searchText;
					sort_freshId = mSort;
					sequence_freshId = sequence;
					break;
				case FRESH_FROM_DEFAULT:
					break;
				default:
					break;

				}
				runHttpData(jgid_freshId, catalogueid_freshId, keywords_freshId,
						sort_freshId, sequence_freshId);
			}
		});
		mAdapter = new MyListAdapter();
		// Pull is only allowed from the list end, so a refresh always means loading the next page.
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		mPullListView.setAdapter(mAdapter);
		tvStock = ((CheckBox) findViewById(R.id.tv_stock));
		tvStock.setOnClickListener(mListener);
		tvRebates = ((CheckBox) findViewById(R.id.tv_rebates));
		tvRebates.setOnClickListener(mListener);
		tvPrice = ((CheckBox) findViewById(R.id.tv_price));
		tvPrice.setOnClickListener(mListener);
		tvSales = ((CheckBox) findViewById(R.id.tv_sales));
		tvSales.setOnClickListener(mListener);
	}

	private void initCategoryData() {

		// The category JSON array is cached as a string under "category_data"; a null or empty
		// value forces a network load.
		String list = mHelper.getStringValue("category_data");

		if (list == null || list.length() <= 0) {
			runGetCategoryTask();
		} else {
			try {
				// On this cached path the menu is not opened; the next tap on the type button
				// finds category filled and expands it.
				category = parseCategory(JSON.parseArray(list));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	private void runGetCategoryTask() {
		RequestParams params = new RequestParams();
		params.put("showself", 1);
		params.put("showref", 1);
		HttpHelper.loadHttpData(HttpRequestUrl.GetCategory, params,
				new BaseResponseHandler() {
					@Override
					public void onSuccess(int code, String responseString) {
						if (HttpHelper.isSuccess(ActAddGoods.this,
								responseString, true)) {
							JSONObject json;
							try {
								json = JSON.parseObject(responseString);
								// The raw Data string is cached before parsing, so it is stored
								// even when parseCategory then fails and returns null.
								String data = json.getString(Contents.HttpKey.Data);
								mHelper.putStringValue("category_data",
										data);
								category = parseCategory(json
										.getJSONArray(Contents.HttpKey.Data));

								// Opens the first-level menu only if the user asked for it while
								// the data was still loading.
								if (catgBTselect) {
									expandCatgMenu();// 触发一级显示
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						// Clears a loading dialog that may have been left by a list load.
						LoadingDialog.dismissLoading();
						HttpHelper.httpFailure(ActAddGoods.this, code,
								responseString);
					}

					public void onFinish() {
						super.onFinish();
						mPullListView.onRefreshComplete();
					}
				});
	}

	private void runGetBusinessTask() {
		HttpHelper.loadHttpData(HttpRequestUrl.GetBrandCategory,
				new BaseResponseHandler() {
					@Override
					public void onSuccess(int code, String responseString) {
						if (HttpHelper.isSuccess(ActAddGoods.this,
								responseString, true)) {
							JSONObject json;
							try {
								json = JSON.parseObject(responseString);

								// parseBusiness returns null on a parse error and an empty list
								// when Data is "null" or empty.
								business = parseBusiness(json);
								if (busiBTselect) {
									expendBusMenu();// 品牌触发一级显示
								}
							} catch (JSONException e) {
							}
						}
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						HttpHelper.httpFailure(ActAddGoods.this, code,
								responseString);
					}

					public void onFinish() {
						super.onFinish();
						mPullListView.onRefreshComplete();
						// Runs after success or failure, which chains the category load onto every
						// brand load.
						initCategoryData();
					}
				});
	}

	private void setTextColor2(int id) {

		// Sets which sort column is active and paints it white on menu_bg, the rest black on
		// transparent. The sort ids are stock = 1, rebates = 2, price = 3, sales = 4. The two
		// title cases clear all highlights and check a radio button but leave sequenceType
		// unchanged.
		switch (id) {
		case R.id.tv_stock:
			sequenceType = 1;
			tvStock.setTextColor(getResources().getColor(R.color.white));
			tvStock.setBackgroundResource(R.drawable.menu_bg);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			break;
		case R.id.tv_rebates:
			sequenceType = 2;
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.white));
			tvRebates.setBackgroundResource(R.drawable.menu_bg);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			break;
		case R.id.tv_price:
			sequenceType = 3;
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.white));
			tvPrice.setBackgroundResource(R.drawable.menu_bg);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			break;
		case R.id.tv_sales:
			sequenceType = 4;
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.white));
			tvSales.setBackgroundResource(R.drawable.menu_bg);
			break;
		case R.id.tv_title_type:
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			mRadioType.setChecked(true);
			break;
		case R.id.tv_title_brand:
			tvStock.setTextColor(getResources().getColor(R.color.black2));
			tvStock.setBackgroundResource(R.drawable.btn_transparent);
			tvRebates.setTextColor(getResources().getColor(R.color.black2));
			tvRebates.setBackgroundResource(R.drawable.btn_transparent);
			tvPrice.setTextColor(getResources().getColor(R.color.black2));
			tvPrice.setBackgroundResource(R.drawable.btn_transparent);
			tvSales.setTextColor(getResources().getColor(R.color.black2));
			tvSales.setBackgroundResource(R.drawable.btn_transparent);
			mRadioBrand.setChecked(true);
			break;
		}
	}

	private View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Shared click handler for the overlay and the four sort checkboxes.
			switch (v.getId()) {
			case R.id.lay_topbar:
			case R.id.lay_menu_bg:
				drawbackAllMenu();
				return;
			case R.id.tv_stock:
				// The Swift flag is true when another column was clicked since this one. In that
				// case the state is rolled back to its value before the last toggle, so returning
				// to a column repeats its last direction instead of flipping it. Example: stock
				// clicked once gives sequence 1; after clicking price and then stock again, the
				// state is restored to false and the toggle again gives 1.
				if (clickStockSwift) {
					clickStockState = clickStockLastState;
				}
				clickStockLastState = clickStockState;

				if (clickStockState == false) {
					stockCurrSequence = 1;
					clickStockState = true;
				} else {
					stockCurrSequence = 0;
					clickStockState = false;
				}
				// The direction actually sent by runHttpData comes from the checkbox's own checked
				// state, which the click has already toggled.
				sequence = stockCurrSequence;
				// Marks every other column as switched away from, so its next click uses the
				// rollback above.
				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickStockSwift = false;

				setTextColor2(R.id.tv_stock);
				// Any open drop-down is closed before the re-sorted list loads.
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_stock);
				break;

			case R.id.tv_rebates:

				// Same rollback and toggle as for stock, applied to the rebate column.
				if (clickRebateSwift) {
					clickRebateState = clickRebateLastState;
				}
				clickRebateLastState = clickRebateState;

				if (clickRebateState == false) {
					rebateCurrSequence = 1;
					clickRebateState = true;
				} else {
					rebateCurrSequence = 0;
					clickRebateState = false;
				}

				sequence = rebateCurrSequence;
				clickPriceSwift = true;
				clickRebateSwift = false;
				clickSaleNumSwift = true;
				clickStockSwift = true;

				setTextColor2(R.id.tv_rebates);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_rebates);
				break;

			case R.id.tv_price:

				// Same rollback and toggle as for stock, applied to the price column.
				if (clickPriceSwift) {
					clickPriceState = clickPriceLastState;
				}
				clickPriceLastState = clickPriceState;

				if (clickPriceState == false) {
					priceCurrSequence = 1;
					clickPriceState = true;
				} else {
					priceCurrSequence = 0;
					clickPriceState = false;
				}

				sequence = priceCurrSequence;
				clickPriceSwift = false;
				clickRebateSwift = true;
				clickSaleNumSwift = true;
				clickStockSwift = true;

				setTextColor2(R.id.tv_price);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_price);
				break;

			case R.id.tv_sales:

				// Same rollback and toggle as for stock, applied to the sales column.
				if (clickSaleNumSwift) {
					clickSaleNumState = clickSaleNumLastState;
				}
				clickSaleNumLastState = clickSaleNumState;

				if (clickSaleNumState == false) {
					salenumCurrSequence = 1;
					clickSaleNumState = true;
				} else {
					salenumCurrSequence = 0;
					clickSaleNumState = false;
				}

				sequence = salenumCurrSequence;
				clickPriceSwift = true;
				clickRebateSwift = true;
				clickSaleNumSwift = false;
				clickStockSwift = true;

				setTextColor2(R.id.tv_sales);
				if (busiBTselect) {
					drawbackBusinessBT();
				}
				if (catgBTselect) {
					drawbackCategoryBT();
				}
				getProductLibraryBySort(Contents.AddGoodSort.goods_sort_sales);
				break;

			default:
				break;
			}
		}
	};

	private void getProductLibraryBySort(int sort) {
		// A sort restarts from the full library: both menu titles are reset and the brand and
		// catalogue filters go back to "0".
		mRadioBrand.setText(R.string.CkGoods_title_brand);
		mRadioType.setText(R.string.CkGoods_title_type);
		freshfrom = FRESH_FROM_TYPE;
		mSort = sort;
		page = 1;
		jgid = "0";
		catalogueid = "0";
		// Clearing rows and checks and redrawing before the request stops stale rows or checks
		// from showing while page 1 loads.
		mItems = new JSONArray();
		mCheckStatue.clear();
		mAdapter.notifyDataSetChanged();
		runHttpData("", "", "", mSort, sequence);
	}

	/**
	 * Hides the overlay and clears both open flags; the list views inside are left as they are.
	 */
	private void drawbackAllMenu() {
		catgBTselect = false;
		busiBTselect = false;
		lay_menu_bg.setVisibility(View.GONE);
	}

	private void drawbackBusinessBT() {
		busiBTselect = false;
		lay_menu_bg.setVisibility(View.GONE);
	}

	private void drawbackCategoryBT() {

		catgBTselect = false;
		lay_menu_bg.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		// An open drop-down takes priority, so back first closes the menu and a second back
		// leaves.
		if (busiBTselect || catgBTselect) {
			drawbackAllMenu();
		} else {

			if (addgoodSuc) {
				addgoodSuc = false;
			}
			if (isAddProductsSeccess) {
				// With isAddProductsSeccess set, finishes with result code 1011 so the caller can
				// react; otherwise it finishes with no result set.
				this.setResult(1011);
				this.finish();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onDestroy() {

		if (addgoodSuc) {
			addgoodSuc = false;
		}

		super.onDestroy();
	}

	/**
	 * Opens the brand drop-down. The left list shows brands and the right list starts with the
	 * first entry's sub rows. Both open flags are set even when business is empty, though then the
	 * overlay stays hidden.
	 */
	public void expendBusMenu() {// 一级品牌选择触发
		busiBTselect = true;
		catgBTselect = false;
		if (business.size() > 0) {// 第一次进入选择所有商品
			// Entry 0 is the head item added by parseBusiness. Its sub list is rebuilt as a single
			// all-goods row with id "0" on every expand, so repeated opens never stack duplicates.
			business.get(0).subcategory = new ArrayList<SubCategory>();
			SubCategory subCategory = new SubCategory();
			subCategory.subCategoryName = "所有商品";
			subCategory.subCategoryId = "0";
			business.get(0).subcategory.add(subCategory);

			lay_menu_bg.setVisibility(View.VISIBLE);

			mTypeListView.setVisibility(View.VISIBLE);
			mBrandListView.setVisibility(View.VISIBLE);

			mTypeListView
					.setOnItemClickListener(new BusFirstMenuListOnItemClickListener());

			// The first-level adapter is kept across opens so its selectedPosition survives, and
			// the last picked brand stays highlighted.
			if (busFlistAdp == null) {
				busFlistAdp = new BusinessFMenuListAdapter(mContext);
			}
			// With the head row still selected, the brand filter is the no-filter value "0".
			if (busFlistAdp.selectedPosition == 0) {
				busifmenu_select = "0";
			}
			mTypeListView.setAdapter(busFlistAdp);

			freshfrom = FRESH_FROM_BUSINESS;

			mBrandListView.setVisibility(View.VISIBLE);
			mBrandListView
					.setOnItemClickListener(new SecdMenuListOnItemClickListener());
			mBrandListView.setAdapter(new SecondMenuListAdapter(mContext,
					business.get(0).subcategory));
		}
	}

	/**
	 * Opens the category drop-down the same way as expendBusMenu. The caller must ensure category
	 * is non-null, since size() is called on it directly.
	 */
	public void expandCatgMenu() {// 分类选择触发
		catgBTselect = true;
		busiBTselect = false;
		if (category.size() > 0) {
			category.get(0).subcategory = new ArrayList<SubCategory>();
			SubCategory subCategory = new SubCategory();
			subCategory.subCategoryName = "所有商品";
			subCategory.subCategoryId = "0";
			category.get(0).subcategory.add(subCategory);
			lay_menu_bg.setVisibility(View.VISIBLE);

			mTypeListView.setVisibility(View.VISIBLE);
			mBrandListView.setVisibility(View.VISIBLE);

			mTypeListView
					.setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());

			if (catgFlistAdp == null) {
				catgFlistAdp = new CatgFMenuListAdapter(mContext);
			}
			if (catgFlistAdp.selectedPosition == 0) {
				catgfmenu_select = "0";
			}
			mTypeListView.setAdapter(catgFlistAdp);
			freshfrom = FRESH_FROM_CATEGORY;

			// At this point categoryParentName holds the all-goods row's name, used as the type
			// title when the first sub row is picked before any parent.
			categoryParentName = subCategory.subCategoryName;

			mBrandListView.setVisibility(View.VISIBLE);
			mBrandListView
					.setOnItemClickListener(new SecdMenuListOnItemClickListener());
			mBrandListView.setAdapter(new SecondMenuListAdapter(mContext,
					category.get(0).subcategory));
		}
	}

	/**
	 * Used when the brand head row is tapped: resets filters and page, empties the list and
	 * checks, reloads, and closes the menus. freshfrom returns to the default, so later reloads
	 * send no filter.
	 */
	private void selectAllGoods() {

		page = 1;
		jgid = "0";
		catalogueid = "0";
		mItems = new JSONArray();
		mCheckStatue.clear();
		mAdapter.notifyDataSetChanged();
		runHttpData("0", "", "", 0, 1);
		freshfrom = FRESH_FROM_DEFAULT;
		drawbackAllMenu();
	}

	/*** 分类筛选数据解析 **/
	private ArrayList<Category> parseCategory(JSONArray ja) {
		// Builds the category menu model. An all-goods category with empty id is inserted once,
		// before the first server item, so an empty array gives an empty list. Each server
		// category gets an all-goods sub row (id "") ahead of its "Childs". Example: [A with
		// children x, y] becomes [All, A(All, x, y)]. Any exception returns null.
		try {
			ArrayList<Category> list = new ArrayList<Category>();

			for (int i = 0; i < ja.size(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				if (i == 0) {
					Category cg = new Category();
					cg.categoryId = "";
					cg.categoryName = getString(R.string.CkGoods_all_goods);
					cg.categoryParentId = "0";
					cg.categorySortId = "0";
					list.add(cg);
				}
				Category cg = new Category();

				cg.categoryId = jo.getString("Id");
				cg.categoryName = jo.getString("Name");
				cg.categoryParentId = jo.getString("Pid");
				cg.categorySortId = jo.getString("Id");
				// Childs is read as a string and parsed again, so it must hold a JSON array text
				// for each category.
				JSONArray subja = JSON.parseArray(jo.getString("Childs"));
				SubCategory scg = new SubCategory();
				scg.subCategoryId = "";
				scg.subCategoryName = getString(R.string.CkGoods_all_goods);
				scg.subCategorySortId = "0";
				cg.subcategory.add(scg);
				for (int j = 0; j < subja.size(); j++) {
					jo = subja.getJSONObject(j);
					SubCategory scg1 = new SubCategory();
					scg1.subCategoryId = jo.getString("Id");
					scg1.subCategoryName = jo.getString("Name");
					scg1.subCategoryParentId = jo.getString("Pid");
					scg1.subCategorySortId = "0";
					cg.subcategory.add(scg1);
				}
				list.add(cg);

			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*** 品牌筛选数据解析 **/
	HashMap<String, ArrayList<SubCategory>> subsMap = new HashMap<String, ArrayList<SubCategory>>();

	private ArrayList<Business> parseBusiness(JSONObject json) {
		JSONObject jo;
		try {
			subsMap.clear();
			ArrayList<Business> list = new ArrayList<Business>();

			jo = json;
			// The string "null" in any letter case, or an empty Data, yields an empty list with no
			// head entry.
			if (!jo.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")
					&& jo.getString(Contents.HttpKey.Data).length() > 0) {
				JSONArray ja = JSON.parseArray(jo.getString(Contents.HttpKey.Data));

				for (int i = 0; i < ja.size(); i++) {
					Business bs = new Business();
					bs.id = ja.getJSONObject(i).getString(
							Contents.HttpResultKey.BRAND_ID);
					bs.businessName = ja.getJSONObject(i).getString(
							Contents.HttpResultKey.BRAND_NAME);
					bs.businessSortId = ja.getJSONObject(i).getString(
							Contents.HttpResultKey.BRAND_ID);
					// Each brand must carry a Categorys array; a missing one raises an exception,
					// which makes the whole parse return null.
					JSONArray subja = ja.getJSONObject(i).getJSONArray(
							"Categorys");
					for (int j = 0; j < subja.size(); j++) {
						JSONObject temp = subja.getJSONObject(j);
						SubCategory scg = new SubCategory();
						scg.subCategoryId = temp
								.getString(Contents.HttpResultKey.CategoryId);
						scg.subCategoryName = temp
								.getString(Contents.HttpResultKey.CategoryName);
						scg.subCategorySortId = "0";
						bs.subcategory.add(scg);
					}
					SubCategory scg = new SubCategory();
					scg.subCategoryId = "0";
					scg.subCategoryName = getString(R.string.CkGoods_all_goods);
					scg.subCategorySortId = "0";
					// Each brand's all-goods sub row (id "0") goes first, because the second-level
					// listener treats position 0 as the whole parent.
					bs.subcategory.add(0, scg);
					list.add(bs);
				}

				Business bs = new Business();
				bs.id = "0";
				bs.businessName = getString(R.string.CkGoods_title_brand);
				bs.businessSortId = "0";

				// The head entry with id "0" goes at index 0; the brand listener treats position 0
				// as select-all.
				list.add(0, bs);
				return list;
			} else {
				return list;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sends the product id to the add endpoint with a loading dialog shown until the call
	 * finishes. The outcome is handled by HttpHelper.isSuccess2; the box argument is not read.
	 */
	private void onAddProducts(final CheckBox box, String productIds) {
		LoadingDialog.showLoading(this);
		RequestParams params = new RequestParams();
		params.put("productIds", productIds);
		HttpHelper.loadHttpData(HttpRequestUrl.AddProducts, params,
				new BaseResponseHandler() {

					@Override
					public void onSuccess(int code, String responseString) {
						Log.e("HttpHelper", "==========删除订单：  "
								+ responseString);
						HttpHelper.isSuccess2(ActAddGoods.this,
								responseString, true);
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						HttpHelper.httpFailure(ActAddGoods.this, code,
								responseString);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.dismissLoading();
					}
				});
	}

	/**
	 * Same flow as onAddProducts, but against the delete endpoint.
	 */
	private void onDeleteProducts(final CheckBox box, String productIds) {
		LoadingDialog.showLoading(this);
		RequestParams params = new RequestParams();
		params.put("productIds", productIds);
		HttpHelper.loadHttpData(HttpRequestUrl.DeleteProduct, params,
				new BaseResponseHandler() {

					@Override
					public void onSuccess(int code, String responseString) {
						Log.e("HttpHelper", "==========删除订单：  "
								+ responseString);
						HttpHelper.isSuccess2(ActAddGoods.this,
								responseString, true);
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						HttpHelper.httpFailure(ActAddGoods.this, code,
								responseString);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.dismissLoading();
					}
				});
	}

	/**
	 * Returns the stored check for a row, or chChoiseChecked (false unless changed) for rows never
	 * checked.
	 */
	private boolean setMarkCheckedState(int position) {
		return mCheckStatue == null ? chChoiseChecked
				: mCheckStatue.containsKey(Integer.valueOf(position)) ? (Boolean) mCheckStatue
						.get(Integer.valueOf(position)) : chChoiseChecked;
	}

	/**
	 * The request takes its filters from the fields page, jgid, catalogueid and sequenceType, not
	 * from these arguments. Keywords are always sent empty, with 20 rows per page. Callers
	 * therefore set the fields before calling.
	 */
	private void runHttpData(String jgid_httpData, String catalogueid_httpData,
			String keywords_httpData, int sort, int sequence) {

		LoadingDialog.showLoading(this);
		RequestParams params = new RequestParams();
		params.put("storeid", 0);
		params.put("pageindex", page);
		params.put("jgid", jgid);
		params.put("catalogueid", catalogueid);
		params.put("keywords", "");
		params.put("sort", sequenceType);
		params.put("pagesize", 20);
		// The direction is 0 when the active column's checkbox is checked, otherwise 1.
		// sequenceType 0, the default before any sort, falls through to the sales box. Example:
		// price active and checked gives sort 3, sequence 0.
		int tmpSequence = 1;
		if (sequenceType == 1) {
			tmpSequence = tvStock.isChecked() ? 0 : 1;
		} else if (sequenceType == 2) {
			tmpSequence = tvRebates.isChecked() ? 0 : 1;
		} else if (sequenceType == 3) {
			tmpSequence = tvPrice.isChecked() ? 0 : 1;
		} else {
			tmpSequence = tvSales.isChecked() ? 0 : 1;
		}
		params.put("sequence", tmpSequence);
		HttpHelper.loadHttpData(HttpRequestUrl.GetProductLibrary, params,
				new BaseResponseHandler() {

					@Override
					public void onSuccess(int code, String responseString) {
						// For pages after the first, an empty Data value means there is nothing
						// more to load. A short toast is shown and the current list is kept. If the
						// body cannot be parsed here, the check is skipped and the normal success
						// path below runs.
						if (page > 1) {
							try {

								org.json.JSONObject jresult = new org.json.JSONObject(
										responseString);
								// This is org.json, not fastjson, so a missing Data key throws and
								// the check is skipped.
								String datas = jresult.getString("Data");
								if (TextUtils.isEmpty(datas)) {
									Toast.makeText(getApplicationContext(),
											"没有更多数据", Toast.LENGTH_SHORT).show();
									return;
								}

							} catch (Exception e) {
							}
						}
						Log.e("HttpHelper", "============onSuccess====："
								+ "      " + page + responseString);
						if (HttpHelper.isSuccess(ActAddGoods.this,
								responseString, true)) {
							// The first page replaces mItems with the response's rows and later
							// pages are appended. notifyDataSetChanged makes the list redraw them.
							JSONObject json;
							try {
								json = JSON.parseObject(responseString);
								JSONArray rows = json
										.getJSONArray(Contents.HttpResultKey.data);
								if (page > 1) {
									mItems.addAll(rows);
								} else {
									// Page 1 replaces the list reference outright; checks in
									// mCheckStatue were already cleared by the caller.
									mItems = rows;
								}
								mAdapter.notifyDataSetChanged();

							} catch (JSONException e) {
							}
						}
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						Log.e("HttpHelper", "============onFailure====："
								+ "      " + responseString);
						if (page > 1) {
							page--;
						}
						mPullListView.onRefreshComplete();
						HttpHelper.httpFailure(ActAddGoods.this, code,
								responseString);
					}

					public void onFinish() {
						super.onFinish();
						// Runs on success and failure alike, so the pull indicator and loading
						// dialog are always cleared.
						mPullListView.onRefreshComplete();
						LoadingDialog.dismissLoading();
					}
				});
	}

	/**
	 * Adapter for the right-hand second-level list. Each row's view keeps its SubCategory in the
	 * tag, where SecdMenuListOnItemClickListener reads it.
	 */
	public class SecondMenuListAdapter extends BaseAdapter {
		ArrayList<SubCategory> subcategory = null;
		LayoutInflater layoutInflater;

		public SecondMenuListAdapter(Context context,
				ArrayList<SubCategory> subcategory) {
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
				convertView = layoutInflater.inflate(R.layout.item_son_menu,
						null);
				itemView.tv_son_munu = (TextView) convertView
						.findViewById(R.id.tv_son_munu);
				convertView.setTag(itemView);
			} else {
				itemView = (SonItemView) convertView.getTag();
			}
			convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			// The bound item is stored in the holder, because the click listener takes its data
			// from the view tag, not from getItem, which returns null.
			itemView.subCategory = subcategory.get(position);

			String name = itemView.subCategory.subCategoryName;
			itemView.tv_son_munu.setText("   " + name);

			return convertView;
		}
	}

	/*** 品牌筛选一级菜单 ***/
	@SuppressLint("InflateParams")
	public class BusinessFMenuListAdapter extends BaseAdapter {
		/**
		 * Position of the highlighted brand; 0, the head row, until another brand is tapped.
		 */
		private int selectedPosition = 0;
		LayoutInflater layoutInflater;

		public BusinessFMenuListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Assumes business is non-null; the adapter is only created from expendBusMenu after
			// business was checked.
			return business.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BusParsItemView itemView;
			if (convertView == null) {
				itemView = new BusParsItemView();
				convertView = layoutInflater.inflate(
						R.layout.item_parents_menu, null);
				itemView.tv_parents_munu = (TextView) convertView
						.findViewById(R.id.tv_parents_munu);
				convertView.setTag(itemView);
			} else {
				itemView = (BusParsItemView) convertView.getTag();
			}
			Business busin = business.get(position);
			String name = busin.businessName;
			itemView.tv_parents_munu.setText(" " + name);
			itemView.business = busin;
			// Highlight is set on every bind, because a recycled row may still carry another
			// position's highlight.
			setSelectBGColor(position, itemView);

			if (selectedPosition == position) {
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			return convertView;
		}

		private void setSelectBGColor(int position, BusParsItemView itemView) {
			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
			}

		}

	}

	/** 分类筛选一级菜单适配器 **/
	@SuppressLint("InflateParams")
	public class CatgFMenuListAdapter extends BaseAdapter {
		private int selectedPosition = 0;
		private LayoutInflater layoutInflater;

		public CatgFMenuListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Null-safe count, so the adapter can exist before category data arrives.
			return category == null ? 0 : category.size();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				o = category.get(position);
			} catch (Exception e) {

			}

			return o;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		public void setSelectedPosition(int pos) {
			selectedPosition = pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CatgParsItemView itemView;
			if (convertView == null) {
				itemView = new CatgParsItemView();
				convertView = layoutInflater.inflate(
						R.layout.item_parents_menu, null);
				itemView.tv_parents_munu = (TextView) convertView
						.findViewById(R.id.tv_parents_munu);
				convertView.setTag(itemView);
			} else {
				itemView = (CatgParsItemView) convertView.getTag();
			}
			itemView.category = category.get(position);

			String name = itemView.category.categoryName;
			// Names containing the substring "批量" are shown as empty text rather than hidden, so
			// the row still takes space and stays clickable.
			if (!name.contains("批量")) {
				itemView.tv_parents_munu.setText(name);
			} else {
				itemView.tv_parents_munu.setText("");
			}

			if (selectedPosition == position) {
				itemView.tv_parents_munu.setSelected(true);
				itemView.tv_parents_munu.setPressed(true);
				convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			} else {
				itemView.tv_parents_munu.setSelected(false);
				itemView.tv_parents_munu.setPressed(false);
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}

			return convertView;
		}

	}

	/** 分类一级选项点击事件 **/
	class CatgFirstMenuListOnItemClickListener implements
			AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long arg3) {
			catgFlistAdp.setSelectedPosition(pos);
			// Invalidating rather than just notifying forces every row to rebind, so the old
			// highlight is cleared.
			catgFlistAdp.notifyDataSetInvalidated();
			// The Category comes from the row tag set in getView. For the inserted all-goods row
			// its id is "", which becomes the catalogue filter if its first sub row is picked.
			Category category = ((CatgParsItemView) v.getTag()).category;
			catgfmenu_select = category.categoryId;

			// Without sub rows the right list keeps showing the previous parent's entries.
			if (category.subcategory.size() > 0) {// 有二级标签
				freshfrom = FRESH_FROM_CATEGORY;
				categoryParentName = category.categoryName;
				mBrandListView.setVisibility(View.VISIBLE);
				mBrandListView
						.setOnItemClickListener(new SecdMenuListOnItemClickListener());
				mBrandListView.setAdapter(new SecondMenuListAdapter(mContext,
						category.subcategory));
			}
		}
	}

	private class CatgParsItemView {
		TextView tv_parents_munu;
		Category category;
	}

	/** 品牌筛选一级选项点击事件 **/
	class BusFirstMenuListOnItemClickListener implements
			AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long arg3) {
			busFlistAdp.setSelectedPosition(pos);
			busFlistAdp.notifyDataSetInvalidated();
			// Row 0 is the head entry from parseBusiness. It selects all goods at once instead of
			// opening a sub list.
			if (pos == 0) {// 所有商品
				selectAllGoods();
				mRadioBrand.setText(R.string.CkGoods_title_brand);
				setTextColor2(R.id.tv_title_brand);
			} else {
				Business busniss = ((BusParsItemView) v.getTag()).business;
				busifmenu_select = busniss.id;
				busParentName = busniss.businessName;

				// Each parsed brand has at least its all-goods sub row, so this branch runs for
				// all of them.
				if (busniss.subcategory.size() > 0) {// 有二级标签
					freshfrom = FRESH_FROM_BUSINESS;
					mBrandListView.setVisibility(View.VISIBLE);
					mBrandListView
							.setOnItemClickListener(new SecdMenuListOnItemClickListener());
					mBrandListView.setAdapter(new SecondMenuListAdapter(
							mContext, busniss.subcategory));
				}
			}

		}
	}

	class SecdMenuListOnItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long arg3) {

			SubCategory subc = ((SonItemView) v.getTag()).subCategory;
			// The id is stored before the menu branches, so onActivityResult and onRefresh can
			// reuse it for FRESH_FROM_* reloads.
			smenu_select = subc.subCategoryId;
			String categoryName = subc.subCategoryName;
			if (pos == 0) {
				secdall = true;
			} else {
				secdall = false;
			}
			// In category mode the brand filter is cleared. catalogueid becomes the parent id for
			// row 0 and the sub id otherwise.
			if (catgBTselect) {
				if (pos == 0) {
					mRadioType.setText(categoryParentName);
				} else {
					mRadioType.setText(categoryName);
				}
				mRadioBrand.setText(R.string.CkGoods_title_brand);
				page = 1;
				if (secdall) {
					catalogueid = catgfmenu_select;
				} else {
					catalogueid = smenu_select;
				}
				jgid = "0";
			} else if (busiBTselect) {
				if (pos == 0) {
					if (!TextUtils.isEmpty(busParentName)) {
						mRadioBrand.setText(busParentName);
					} else {
						mRadioBrand.setText(R.string.CkGoods_all_goods);
					}
				} else {
					mRadioBrand.setText(categoryName);
				}
				mRadioType.setText(R.string.CkGoods_title_type);
				page = 1;
				if (secdall) {
					jgid = busifmenu_select;
					catalogueid = "0";
				} else {
					jgid = busifmenu_select;
					catalogueid = smenu_select;
				}
			}
			// Rows and checks are cleared before the reload; page was reset to 1 in either branch
			// above, so the response replaces the list.
			mItems = new JSONArray();
			mCheckStatue.clear();
			mAdapter.notifyDataSetChanged();
			runHttpData(jgid, catalogueid, "", 0, 1);
			drawbackAllMenu();
		}

	}

	private static class SonItemView {
		TextView tv_son_munu;
		SubCategory subCategory;
	}

	private class BusParsItemView {
		TextView tv_parents_munu;
		Business business;
	}

	/**
	 * Adapter for product rows backed by mItems. Row checks are kept in mCheckStatue by position,
	 * and each click on a checkbox calls the add or delete endpoint.
	 */
	class MyListAdapter extends BaseAdapter {
		/**
		 * A single holder reference shared by the adapter; it is overwritten on every getView
		 * call.
		 */
		ItemView itemView = null;

		@Override
		public int getCount() {
			return mItems == null ? 0 : mItems.size();
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = mItems.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return jsonObject;
		}

		/**
		 * Replaces the backing array outright; no shown code calls it.
		 */
		public void add(JSONArray array) {
			mItems = array;
			notifyDataSetChanged();
		}

		public void remove2(int index) {
			mItems.remove(index);
			notifyDataSetChanged();

		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				itemView = new ItemView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_add_goods_item, null);
				itemView.ll_goods = (LinearLayout) convertView
						.findViewById(R.id.ll_goods);
				itemView.iv_header = (ImageView) convertView
						.findViewById(R.id.iv_header);
				itemView.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				itemView.tv_sales = (TextView) convertView
						.findViewById(R.id.tv_sales);
				itemView.tv_price = (TextView) convertView
						.findViewById(R.id.tv_price);
				itemView.cb_add_good = (CheckBox) convertView
						.findViewById(R.id.cb_add_good);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			try {
				JSONObject json = mItems.getJSONObject(position);

				String productName = json
						.getString(Contents.HttpResultKey.productName);
				final String id = json.getString(Contents.HttpResultKey.id);
				String productPrice = json
						.getString(Contents.HttpResultKey.productPrice);
				String sales = json.getString(Contents.HttpResultKey.sales);
				String productImage = json.getString("productImage_300_300");
				Glide.with(((Activity) mContext)).load(productImage)
						.override(200, 200).centerCrop()
						.placeholder(R.drawable.load_a).crossFade()
						.into(itemView.iv_header);
				itemView.tv_name.setText(productName);
				// The second line shows the field that matches the active sort column; before any
				// sort (sequenceType 0) it shows sales.
				switch (sequenceType) {
				case 1:
					itemView.tv_sales.setText("库存：" + json.getString("stock")
							+ "件");
					break;
				case 2:
					itemView.tv_sales.setText("返利：" + json.getString("rebates")
							+ "元");
					break;
				case 3:
					itemView.tv_sales.setText("价格："
							+ json.getString("productPrice") + "元");
					break;
				case 4:
					itemView.tv_sales.setText("销量：" + sales + "件");
					break;
				default:
					itemView.tv_sales.setText("销量" + sales + "件");
					break;

				}
				itemView.tv_price.setText(getResources().getString(
						R.string.SortSaleActivity_unit_yuan)
						+ productPrice);
				itemView.ll_goods.setTag(position);
				itemView.ll_goods.setOnClickListener(new GoodsOnClickListener(
						id));
				// The checked-change listener is attached before setChecked. Restoring a recycled
				// row's state then writes to this row's own position with the value it already
				// has, instead of firing the previous row's listener with this row's value.
				itemView.cb_add_good
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {

								inputMarkCheckedState(position, isChecked);

							}
						});
				itemView.cb_add_good
						.setChecked(setMarkCheckedState(position));
				itemView.cb_add_good.setTag(position);
				itemView.cb_add_good
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Integer pos = (Integer) v.getTag();
								JSONObject json = mItems.getJSONObject(pos);
								String id = json
										.getString(Contents.HttpResultKey.id);
								// A CheckBox toggles and fires its checked-change listener before
								// onClick runs, so the map already reflects the new state. Present
								// means just checked and calls add; absent means just unchecked
								// and calls delete.
								boolean flage = mCheckStatue.containsKey(pos);
								if (flage) {
									onAddProducts(itemView.cb_add_good, id);
								} else {
									onDeleteProducts(itemView.cb_add_good, id);
								}
							}
						});
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}

		/**
		 * Only true values are stored, which keeps containsKey usable as the checked test in the
		 * click handler.
		 */
		private void inputMarkCheckedState(int position, boolean isCheck) {
			if (mCheckStatue.containsKey(Integer.valueOf(position))) {
				mCheckStatue.remove(Integer.valueOf(position));
			}
			if (isCheck)
				mCheckStatue.put(Integer.valueOf(position),
						Boolean.valueOf(isCheck));
		}

	}

	/**
	 * Opens the goods detail screen for the product id captured when the row was bound.
	 */
	class GoodsOnClickListener implements View.OnClickListener {
		String id;

		public GoodsOnClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			intent.putExtra(Contents.IntentKey.ID, id);
			startActivity(intent);
		}
	}

	private static class ItemView {
		LinearLayout ll_goods;
		ImageView iv_header;
		CheckBox cb_add_good;
		TextView tv_sales;
		TextView tv_price;
		TextView tv_name;
	}

	/**
	 * Toggles the drop-downs. Tapping the type button closes an open brand menu, then closes the
	 * category menu if it was open, otherwise opens it or loads the categories first; the brand
	 * button works the mirror way. If a load is needed, the menu opens from the task callback only
	 * when its open flag is already set.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.type_radio:
			if (busiBTselect) {
				drawbackBusinessBT();
			}
			if (catgBTselect) {
				drawbackCategoryBT();
			} else {
				if (category != null && category.size() > 0) {
					expandCatgMenu();// 触发一级显示
				} else {
					initCategoryData();
				}
			}
			break;
		case R.id.brand_radio:
			if (catgBTselect) {
				drawbackCategoryBT();
			}
			if (busiBTselect) {
				drawbackBusinessBT();
			} else {
				if (business != null && business.size() > 0) {
					expendBusMenu();
				} else {
					// Loading brands again also reloads categories through that task's onFinish.
					runGetBusinessTask();
				}
			}
			break;
		default:
			break;
		}

	}
}
