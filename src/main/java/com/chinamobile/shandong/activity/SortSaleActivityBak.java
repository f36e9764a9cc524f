/*
 * An Android screen that lists goods in a grid for one category, lets the user narrow the list by
 * category, brand and sort order, and lets them preview, add or share each item. onCreate reads
 * the starting category from the intent and starts two requests: one for the category and brand
 * tree, which fills allJson for the dropdown popups, and one for the first page of goods. Each
 * background task reports back through the single handler, keyed on msg.what. Goods replies are
 * appended to allJsonArray, which MyListAdapter renders. Every filter or sort change resets mPage
 * to 1, empties allJsonArray and fetches again; pulling at the end of the grid asks for mPage + 1.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshGridView;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GetCategoryTask;
import com.chinamobile.shandong.task.GetProuctByListTask;
import com.chinamobile.shandong.task.GetRoamProuctByListTask;
import com.chinamobile.shandong.util.Business;
import com.chinamobile.shandong.util.Category;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:商品分类页面
 * 1、点击返回按钮返回上一页面
 * 2、点击商品图片跳转到商品详情页
 * */
@SuppressLint("HandlerLeak")
public class SortSaleActivityBak extends BaseActivity {

	/**
	 * Set to this in onCreate and used as the context for tasks, dialogs and intents; it is null
	 * until then.
	 */
	private Activity mContext = null;
	/**
	 * Page number sent with each list request, starting at 1. It is raised before a pull-to-load
	 * request and lowered again when that page comes back empty or fails, but never below 1.
	 */
	private int mPage = 1;

	/**
	 * Category tree handed to every dropdown popup. onCreate seeds it from the intent or from
	 * shared preferences, and getCategorySuccess replaces it with the server tree once that reply
	 * arrives.
	 */
	private JSONArray allJson = new JSONArray();  //获取所有分类的JSONArray
	private LinearLayout menuCategories = null;
	private LinearLayout menuBrands = null;
	private LinearLayout menuSort = null;
	
	
	//商铺商品分类和品牌泡泡
	private LinearLayout  ll_fenlei_title= null;
	private LinearLayout ll_fenlei_bottom= null;
	
	
	private TextView menuSortName = null;
	private TextView tvLatest = null;//最新排序
	private TextView tvRebates = null;///获利排序
	private TextView tvPrice = null;//价格排序
	private TextView tvSales = null;//销量排序
	
	private TextView tv_title_type = null;
	private TextView tv_title_brand = null;
	
	private Button btn_check = null;
	private  LinearLayout Top = null;// 页面title指向
	View goto_top_view;
	
	private PullToRefreshGridView ll_pullview = null;//下啦刷新控件对象
	private GetProuctByListTask getProuctByListTask = null;//列表取数任务
	private GetRoamProuctByListTask getRoamProuctByListTask = null;//跨店列表取数任务
	private GetCategoryTask getCategoryTask = null;
	private MyListAdapter adapter = null;//商品
	
	/**
	 * Every goods row loaded so far, in display order; the adapter reads it directly, so it must
	 * be swapped or cleared on the main thread and then followed by notifyDataSetChanged.
	 */
	private JSONArray allJsonArray = new JSONArray();//商品总JSON
	private JSONArray newJsonArray = null;
	/**
	 * Value of an item's flage key meaning it is already added; addGoodView shows the share button
	 * instead of the add button for such items, and onPreview opens the detail page with addgoods
	 * false.
	 */
	private String TAG_RECOMMEND_EXIST = "1";
	/**
	 * Grid position of the item last tapped, read from the clicked view's tag. onPreview,
	 * onAddGoods, onShare and addProductSuccess all index allJsonArray with it, so it must still
	 * match the list when the add result comes back.
	 */
	private int pop_index = 0;//当前选择的商品POP
	
	/**
	 * 0 means no category filter; doSearch sets it from the popup and resets brand and sort with
	 * it.
	 */
	private int mCategoryId = 0;
	private String mCategoryName = "";
	/**
	 * 0 means no brand filter; a category change resets it to 0.
	 */
	private int mBrandId = 0;
	/**
	 * Sort code sent to the server: 1 is the default order, and the buttons send 6 for latest, 4
	 * for rebates, 2 for price and 3 for sales.
	 */
	private int mSort = 1;
	
	private String addProID = null;
	
	private ArrayList<TextView> mArrayList = new ArrayList<TextView>();//存放排序方式集合
	private AddProductsTask addProductsTask = null;
	private PopupWindow popMenuCategories = null;
	private PopupWindow popMenuBrands = null;
	private PopupWindow popMenuSort = null;
	
	private static final int RESULT_ADD_GOODS = 1;
	private GoodNullView mGoodNullView = null;	
	private View mNoGoodView = null;
	
	/**
	 * Read from the isRoamShop intent extra; when true, the first page comes from the roaming list
	 * task and previews open a web page instead of the detail screen.
	 */
	Boolean isRoamShop = false;
	
	/**
	 * Last scroll state reported by either scroll listener.
	 */
	int viewStatus = 0;
	GridView actualListView = null;
	SharedPreferencesHelper sharedPreferencesHelper = null;
	private String categoryParentName = null;
	private String busParentName = null;
	private boolean isAddProductsSeccess=false;
	
	private JSONArray mItems = new JSONArray();//存放分类JSON列表
	
	private ListView mTypeListView = null;
	private ListView mBrandListView = null;
	
	private ActAddGoods.CatgFMenuListAdapter catgFlistAdp = null;
	private ActAddGoods.BusinessFMenuListAdapter busFlistAdp = null;
	private LinearLayout lay_menu_bg = null;
	private String busifmenu_select = null;
	private String catgfmenu_select = null;
	private String smenu_select = null;
	private boolean busiBTselect = false;
	private boolean catgBTselect = false;
	private ArrayList<Business> business = null;
	private ArrayList<Category> category = null;
	
	
	private int freshfrom = FRESH_FROM_DEFAULT;
	private String searchText = null;
	private boolean secdall = false;
	private boolean addgoodSuc = false;

	
	private static final int FRESH_FROM_DEFAULT = 1;
	private static final int FRESH_FROM_BUSINESS = 2;
	private static final int FRESH_FROM_CATEGORY = 3;
	private static final int FRESH_FROM_SEARCH = 4;
	
	private static final int FRESH_FROM_TYPE = 5;
	private boolean chChoiseChecked = false;
	
	
	private HashMap<Integer, Boolean> mCheckStatue = new HashMap<Integer, Boolean>();
	//线程池配置处理
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	
		/**
		 *@Description:屏幕滚动监听
		 *@param:view 当前视图
		 *@param:scrollState int 滚动状态量
		 */
		AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
		{
			// Only records the scroll state; initView later sets a second listener on the same
			// grid.
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				viewStatus = scrollState;
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount)
			{
				
			}
		};

		/** 
		 *@Description 接收消息处理操作
		 *@Return Null
		 */
		private Handler handler = new Handler()
		{
			// Runs on the main thread, so it can touch the views and the shared list fields
			// directly. The loading dialog is closed first for every message, whatever its code.
			public void handleMessage(Message msg)
			{
				LoadingDialog.dismissLoading();
				JSONObject jsonObject = null;
				try{
					// Messages without an object leave jsonObject null, so cases that read it need
					// a reply body.
					if (null != msg.obj)
					{
						jsonObject = new JSONObject(msg.obj.toString());
					}
					// Any JSONException thrown by a case, including from the success methods,
					// lands in the catch below, which clears the list task, shows the timeout
					// toast, stops the tasks and ends the pull animation.
					switch (msg.what)
					{
						// A timeout stops the running tasks and ends the pull animation so the
						// user can pull again.
						case 0://超时访问
							stopAllTask();
							ll_pullview.onRefreshComplete();
							Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
							break;
						// A goods page arrived. The task field is cleared before parsing so that
						// the next request can start.
						case 139:
							LoadingDialog.dismissLoading();
							getProuctByListTask = null;
							getProductByListSuccess(jsonObject);//获取商品成功
							break;
						// The add request succeeded, so the current item is marked as added.
						case 124:
							addProductsTask = null;
							addProductSuccess();//添加商品成功
							break;
						// The add request failed; the server's Message text is shown after the
						// tasks are stopped.
						case 125:
							stopAllTask();
							Toast.makeText(mContext,jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT)
								.show();//添加商品失败
							break;
						case 155:
							LoadingDialog.dismissLoading();
							stopAllTask();
							break;
						// The category tree arrived and replaces allJson.
						case 72:
							getCategorySuccess(jsonObject);
							break;
						// A choice made in one of the dropdown popups, which are built with this
						// handler.
						case 108:
							doSearch(jsonObject);
							break;
		
						default:
							break;
					}
				}catch (JSONException e){
                    getProuctByListTask = null;
					e.printStackTrace();
					Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					ll_pullview.onRefreshComplete();
				}
			}

			// Applies the popup choice. The reply carries type, id and title; type selects which
			// filter changes, and each branch returns to page 1.
			private void doSearch(JSONObject jsonObject) throws JSONException
			{
				hidePopupMenu();
				int type = jsonObject.getInt(Contents.HttpResultKey.type);
				int id = jsonObject.getInt(Contents.HttpResultKey.id);
				String title = jsonObject.getString(Contents.HttpResultKey.title);
				// A new category resets brand and sort to their defaults, since a brand or sort
				// from the old category may not apply. For example, picking category 12 titled
				// "Phones" gives mCategoryId 12, mBrandId 0 and mSort 1.
				if(type == RecommendGoodsPopupWindow.TYPE_CATEGORIES)
				{
					mCategoryId = id;
					tv_title_type.setText(title);
					
					mBrandId = 0;
					tv_title_brand.setText(getString(R.string.Goods_brand));
					
					mSort = 1;
					menuSortName.setText(getString(R.string.myshop_default));
					
					mPage = 1;
					
				}else if(type == RecommendGoodsPopupWindow.TYPE_BRAND){
					// A brand change keeps the category but resets the sort to the default.
					mBrandId = id;
					tv_title_brand.setText(title);
					
					mSort = 1;
					menuSortName.setText(getString(R.string.myshop_default));
					
					mPage = 1;
					
				}else if(type == RecommendGoodsPopupWindow.TYPE_SORT){
					// A sort change keeps both filters; the id is the sort code sent to the
					// server.
					mSort = id;
					menuSortName.setText(title);
					mPage = 1;

				}
				// The accumulated list is dropped and the grid refreshed before the fetch, and a
				// page still on its way for the old filter is cancelled, so items from the old
				// filter never mix with the new page 1.
				allJsonArray = new JSONArray();
				adapter.notifyDataSetChanged();
				if (getProuctByListTask != null)
				{
					getProuctByListTask.cancel(true);
					getProuctByListTask = null;
				}
				runGetProductByListTask();
				
			}

			// Closes whichever popup is open and drops its reference, so the next menu tap builds
			// a new popup instead of toggling a stale one.
			private void hidePopupMenu()
			{
				if(popMenuCategories != null && popMenuCategories.isShowing())
				{
					popMenuCategories.dismiss();
					popMenuCategories = null;
				}
				if(popMenuBrands != null && popMenuBrands.isShowing()){
					popMenuBrands.dismiss();
					popMenuBrands = null;
				}
				if(popMenuSort != null && popMenuSort.isShowing())
				{
					popMenuSort.dismiss();
					popMenuSort = null;
				}
			
				
			}
		};
		
		/**
		 * Order matters here: the views must exist before the intent values are written into them,
		 * and the goods request needs mCategoryId from the intent. The starting intent must carry
		 * extras, because getExtras() is dereferenced directly; a missing id gives 0 and a missing
		 * title gives an empty name.
		 */
		@SuppressLint("NewApi")
		/**
		 * @Description:onCreate
		 * @param:savedInstanceState Bundle
		 * */
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// 加入到队列中以便退出所有Activity
			allActivity.add(this);
			setContentView(R.layout.activity_sort_sale);
			
			mContext = this;
			sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
			//获取页面显示基本参数
			initTitleBar();
			initView();
			
			// Started before the intent is read. Its reply is handled on the main thread only
			// after onCreate returns, so a successful reply overwrites whatever allJson is set to
			// below.
			runGetCategoryTask();
			allJsonArray = new JSONArray();//商品总JSON
			mPage = 1;
			Log.i("wh", "分类mCategoryId："+mCategoryId);
			mCategoryId = getIntent().getExtras().getInt(Contents.HttpResultKey.id,0);
			mCategoryName = getIntent().getExtras().getString(Contents.HttpResultKey.title,"");
			isRoamShop = getIntent().getExtras().getBoolean("isRoamShop");
			
			tv_title_type.setText(mCategoryName);
			
			//如果分类title是批量则显示出品牌，否则显示出商品分类
			if(mCategoryName.contains("批量")){
				// A title containing 批量 shows the bottom bar and hides the title bar; any other
				// title does the reverse. onPreview uses the same test to set isBulk.
				ll_fenlei_title.setVisibility(View.GONE);
				ll_fenlei_bottom.setVisibility(View.VISIBLE);
				
			}else{
				ll_fenlei_title.setVisibility(View.VISIBLE);
				ll_fenlei_bottom.setVisibility(View.GONE);
				
			}
			
			if(isRoamShop)
			{
				try
				{
					// The roaming list comes from the intent; if it is missing or malformed,
					// allJson keeps its empty initial array and the fetch still runs.
					String list = getIntent().getExtras().getString("list","");
					JSONObject json=new JSONObject(list);
					allJson=json.getJSONArray(Contents.HttpKey.Data);
				} catch (JSONException e1) 
				{
					e1.printStackTrace();
				}
				runGetRoamProductByListTask();
			}else{
				try {
					// Otherwise allJson is seeded from the saved recommend list, and a null value
					// skips the parse.
					SharedPreferencesHelper mSharedPreferencesHelper = SharedPreferencesHelper
							.getInstance(this);
					String list = mSharedPreferencesHelper
							.getStringValue(Contents.Shared.today_recomend_list);
					if (list!= null) {
					JSONObject	json = new JSONObject(list);
						allJson=json.getJSONArray(Contents.HttpKey.Data);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				runGetProductByListTask();
			}
			
			// Starts with the category title highlighted.
			setColor(1);
		}
		
		/**
		 * At most one category request runs at a time; getCategorySuccess clears the field.
		 */
		private void runGetCategoryTask()
		{
			if(getCategoryTask == null)
			{
				getCategoryTask = new GetCategoryTask(mContext,handler);
				String params[] = {"1","1"};
				getCategoryTask.executeOnExecutor(threadPool, params);
			}
		}
		
		/**
		 *@Description 回调页面，
		 * */
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{

			// Only the goods detail screen is started for a result, with RESULT_ADD_GOODS. An OK
			// result with data marks the item at pop_index as added, without reloading the list.
			switch (requestCode)
			{
			case RESULT_ADD_GOODS:
				if (resultCode == RESULT_OK && data != null)
				{
					addProductSuccess();//判断表述商品添加成功，刷新页面
				}
				break;
			}
		}
		
	/** 
	 *@Description 显示页面
	 * */
		@Override
		public void onResume()
		{
			super.onResume();
			// Page statistics are started in onResume and stopped in onPause so each visit is
			// counted.
			StatService.onResume(this);
		}
		
		@Override
		protected void onPause() 
		{
			super.onPause();
			StatService.onPause(this);
		}
				
		/** 
		 *@Description 刷新列表商品信息
		 *@Return Null
		 * */
		private void runGetProductByListTask()
		{
			// The blocking loading dialog is shown only for a first page; later pages rely on the
			// pull-to-refresh indicator.
			if(mPage<=1)
			{
				LoadingDialog.showLoading(mContext,handler);
			}
			// Only one list request runs at a time. While getProuctByListTask is set, a call
			// starts nothing, even though mPage may already have been changed. The field is
			// cleared in case 139, in getProductByListSuccess, on the JSON error path and by
			// stopAllTask; a sort or filter change cancels the old task and clears it first.
			if(getProuctByListTask == null)
			{
				
				// stopAllTask shuts the pool down for good, so a new one is made first.
				if (threadPool.isShutdown()) {
					threadPool = Executors.newFixedThreadPool(2);
				}
				getProuctByListTask = new GetProuctByListTask(mContext,handler);
				// Parameter order is category, brand, sort, page, all as strings; for example
				// {"12","0","1","1"}.
				String[] params =
				{ "" + mCategoryId, "" + mBrandId, "" + mSort, "" + mPage };
				getProuctByListTask.executeOnExecutor(threadPool, params);
			}
		}
			
		/** 
		 *@Description 跨店列表
		 *@Return Null
		 * */
		private void runGetRoamProductByListTask()
		{
			// Sends the same four parameters as the normal list request, but through the roaming
			// task.
			if(mPage<=1)
			{
				LoadingDialog.showLoading(mContext,handler);
			}
			if(getRoamProuctByListTask == null)
			{
				//刷新加载商品动画
				LoadingDialog.showLoading(mContext,handler);
				// The task gets the handler so its reply arrives as a message.
				getRoamProuctByListTask = new GetRoamProuctByListTask(mContext,handler);
				String[] params =
					{ "" + mCategoryId, "" + mBrandId, "" + mSort, "" + mPage };
				getRoamProuctByListTask.executeOnExecutor(threadPool, params);
			}
		}
			
		/** 
		 *@Description 初始化页面显示内容
		 * */
		private void initView()
		{
			
			// The title bar must already be set up by initTitleBar, because ll_title_left and
			// ll_title_right are bound here and given the shared click listener.
			ll_pullview = (PullToRefreshGridView)findViewById(R.id.pull_ref_recommend_list_sale);
			tv_title_type = (TextView)findViewById(R.id.tv_title_type);
			tv_title_brand = (TextView)findViewById(R.id.tv_title_brand);
			ll_title_left = (LinearLayout)findViewById(R.id.title_layout_left);
			ll_title_right = (LinearLayout)findViewById(R.id.title_layout_right);

			ll_title_left.setOnClickListener(listener);
			ll_title_right.setOnClickListener(listener);
			
			
			ll_fenlei_title=(LinearLayout)findViewById(R.id.ll_fenlei_title);
			ll_fenlei_bottom=(LinearLayout)findViewById(R.id.ll_fenlei_bottom);
			
			
			btn_check = (Button)findViewById(R.id.btn_check);
			btn_check.setOnClickListener(listener);
			//获取加载分类和品牌面板
			menuCategories = (LinearLayout)findViewById(R.id.menu_categories_sale);
			menuCategories.setOnClickListener(listener);
			menuBrands = (LinearLayout)findViewById(R.id.menu_brands_sale);
			menuBrands.setOnClickListener(listener);
			menuSort = (LinearLayout)findViewById(R.id.menu_sort_sale);
			//获取页面排序和默认数据
			menuSortName = (TextView)findViewById(R.id.menu_sort_name_sale);
			menuSort.setOnClickListener(listener);
			//获取商品为空时显示的空与有快速录入的模块
			mGoodNullView = new GoodNullView();
			//获取无商品布局
			mNoGoodView = (View)findViewById(R.id.goodNull);
			
			// The adapter reads allJsonArray at draw time, so it can be attached before any data
			// exists.
			adapter = new MyListAdapter();
			//设置上拉加载的模式
			ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			
			// PULL_FROM_END makes a pull at the bottom of the grid trigger the refresh listener
			// that addListview registers, which asks for the next page.
			actualListView = ll_pullview.getRefreshableView();
			registerForContextMenu(actualListView);
			
			//如果创建adapter后就加入到ListView中
			actualListView.setAdapter(adapter);
			//滚动与显示状态监听
			actualListView.setOnScrollListener(scrollListener);
			
			// The four sort buttons are added to mArrayList in this order so that setTextViewColor
			// can highlight one and reset the others.
			tvLatest = (TextView)findViewById(R.id.tv_latest);
			tvLatest.setOnClickListener(listener);
			mArrayList.add(tvLatest);
			
			tvRebates = (TextView)findViewById(R.id.tv_rebates);
			tvRebates.setOnClickListener(listener);
			mArrayList.add(tvRebates);
			
			tvPrice = (TextView)findViewById(R.id.tv_price);
			tvPrice.setOnClickListener(listener);
			mArrayList.add(tvPrice);
			
			tvSales = (TextView)findViewById(R.id.tv_sales);
			tvSales.setOnClickListener(listener);
			mArrayList.add(tvSales);
			
			// Hidden at first and shown only after the user has scrolled past the sixth item.
			goto_top_view = (View)findViewById(R.id.goto_top_view);
			goto_top_view.setOnClickListener(listener);
			goto_top_view.setVisibility(View.INVISIBLE);
			
			// An AbsListView keeps one scroll listener, so setting this on the grid returned by
			// getRefreshableView replaces scrollListener; it records the state as well and also
			// drives the back-to-top button.
			AbsListView.OnScrollListener scrollListener_top = new AbsListView.OnScrollListener()
			{
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					viewStatus = scrollState;
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount)
				{

					// For example, firstVisibleItem 6 shows the button and 5 hides it with GONE.
					if(firstVisibleItem > 5)
					{
						goto_top_view.setVisibility(View.VISIBLE);
					}else{
						goto_top_view.setVisibility(View.GONE);
					}
				}
				
			};
			ll_pullview.getRefreshableView().setOnScrollListener(scrollListener_top);
			

		}
			
		/**
		 * Bound in initView and routed to the same cases as the category and brand menus.
		 */
		private LinearLayout ll_title_left = null;
		private LinearLayout ll_title_right = null;
		
		/** 
		 *@Description 初始化页面title
		 * */
	private void initTitleBar()
		{
			
			// Top is kept so that onDestroy can release the images of its child views.
			Top = (LinearLayout)findViewById(R.id.view_top);
			
			TextView tv_top_title = (TextView)findViewById(R.id.tv_top_title);
			tv_top_title.setText(R.string.SortSaleActivity_title);
			LinearLayout llBack = (LinearLayout)findViewById(R.id.ll_back);
			llBack.setOnClickListener(listener);
			llBack.setVisibility(View.VISIBLE);
			
		}
			
		/** 
		 *@Description 清空任务,取消网络访问 
		 *@Return Null
		 * */
		private void stopAllTask()
		{
			// Only the list task and the add-product task are cancelled here; each field is
			// cleared so its run method can start a new one.
			if (getProuctByListTask != null)
			{
				getProuctByListTask.cancel(true);
				getProuctByListTask = null;
			}
			if(addProductsTask != null){
				addProductsTask.cancel(true);
				addProductsTask = null;
			}
			// Shutting the pool down cannot be undone; runGetProductByListTask makes a new pool
			// before its next request. This is reached from a timeout, messages 125 and 155, JSON
			// errors and onDestroy.
			if(threadPool != null && !threadPool.isShutdown())
			{
				threadPool.shutdown();
			}
		}

	/**
	 * 页面按钮/界面点击事件监听器
	 */	
			private View.OnClickListener listener = new View.OnClickListener()
			{
				// Item rows carry their grid position as the tag, so the three item cases parse
				// the tag into pop_index before acting on that item.
				@Override
				public void onClick(View v)
				{
					
					switch (v.getId())
					{
						// Each sort button highlights itself and reloads from page 1 with its sort
						// code: rebates 4, price 2, sales 3, latest 6.
						case R.id.tv_rebates://获利排行榜
				            setTextViewColor(tvRebates);
							reflashGoods(4);
							break;
						case R.id.tv_price://价格排行榜
							setTextViewColor(tvPrice);
							reflashGoods(2);
							break;
						case R.id.tv_sales://销量排行榜
							setTextViewColor(tvSales);
							reflashGoods(3);
							break;
						// The title bar entries and the filter bar menus share handling: they
						// highlight the matching title and toggle the same popup.
						case R.id.title_layout_left:
						case R.id.menu_categories_sale:
							setColor(1);
							showCategoriesList(v);
							break;
						case R.id.title_layout_right:
						case R.id.menu_brands_sale:
							setColor(2);
							showBrandsList(v);
							break;
						case R.id.menu_sort_sale:
							showSortList(v);
							break;
						case R.id.tv_latest://最新排行榜
							setTextViewColor(tvLatest);
							reflashGoods(6);
							break;
						case R.id.btn_check://进入购物车
							Intent intent = new Intent(mContext,ActShopCartLocal.class);
							startActivity(intent);
							break;
						// Jumps the grid back to its first item.
						case R.id.goto_top_view:
							((GridView)ll_pullview.getRefreshableView()).setSelection(0);
							break;
						case R.id.ll_goods_main_sale://进入商品详情页面
							pop_index= Integer.parseInt(v.getTag().toString());
							onPreview();
							break;
						case R.id.ll_sort_good_add:
							pop_index= Integer.parseInt(v.getTag().toString());
							onAddGoods();
							break;
						case R.id.ll_sort_good_share:
							pop_index= Integer.parseInt(v.getTag().toString());
							onShare();
							break;
						case R.id.ll_back:
							finish();
							break;

						default:
							break;
					}
				}

			/** 
			 *@Description 设置选择文字颜色
			 *@param tv 当前选择的文字
			 * */
				private void setTextViewColor(TextView tv)
				{
					// The match is by reference, so only the views held in mArrayList are styled;
					// the chosen one is drawn white on black and the rest are reset.
					for(int i=0;i<mArrayList.size();i++){
						if(mArrayList.get(i) == tv)
						{
							tv.setTextColor(getResources().getColor(R.color.white));
							tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
						}
						else
						{
							mArrayList.get(i).setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
							mArrayList.get(i).setBackgroundColor(getResources().getColor(R.color.background_material_light));
						}
					}
				}
			
			/** 
			 *@Description 商品排序
			 *@param sort int 排序号
			 * */
				private void reflashGoods(int sort)
				{
					// Sort changes always use the non-roaming list task. A page still on its way
					// for the old sort is cancelled, so its reply cannot fill the new list.
					mSort = sort;
					mPage = 1;
					allJsonArray = new JSONArray();
					adapter.notifyDataSetChanged();
					if (getProuctByListTask != null)
					{
						getProuctByListTask.cancel(true);
						getProuctByListTask = null;
					}
					runGetProductByListTask();
				}

				// Tapping the menu again while its popup is showing closes it. Otherwise a new
				// popup is built from allJson, the current category and the current label, so that
				// it can mark the active choice.
				private void showBrandsList(View v)
				{
					if(popMenuBrands != null && popMenuBrands.isShowing())
					{
						popMenuBrands.dismiss();
						popMenuBrands = null;
					}else{
						popMenuBrands = new RecommendGoodsPopupWindow(mContext,handler ,RecommendGoodsPopupWindow.TYPE_BRAND,
								mCategoryId,allJson,tv_title_brand.getText().toString());
						popMenuBrands.showAsDropDown(v,5,5);
					}
				}

				private void showSortList(View v)
				{
					if(popMenuSort != null && popMenuSort.isShowing())
					{
						popMenuSort.dismiss();
						popMenuSort = null;
					}else{
						popMenuSort = new RecommendGoodsPopupWindow(mContext,handler ,RecommendGoodsPopupWindow.TYPE_SORT,
								mCategoryId,allJson,menuSortName.getText().toString());
						popMenuSort.showAsDropDown(v,5,5);
					}
				}

				private void showCategoriesList(View v)
				{
					if(popMenuCategories != null && popMenuCategories.isShowing())
					{
						popMenuCategories.dismiss();
						popMenuCategories = null;
					}else{
						popMenuCategories = new RecommendGoodsPopupWindow(mContext,handler ,RecommendGoodsPopupWindow.TYPE_CATEGORIES,
								mCategoryId,allJson,tv_title_type.getText().toString());
						popMenuCategories.showAsDropDown(v,5,5);
					}
				}
			};
		
		/** 
		 *@Description 获取分类成功
		 *@Param value 服务器返回的JSON
		 * */ 
		protected void getCategorySuccess(JSONObject value) throws JSONException
		{
			// Cleared first so the category request can be run again even when the reply is
			// rejected below.
			getCategoryTask = null;
			// The reply is used only when ResultCode matches success and Data is neither empty nor
			// the text "null"; otherwise allJson keeps its earlier value.
			if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)
					&& value.getString(Contents.HttpKey.Data).length() > 0
					&& !value.getString(Contents.HttpKey.Data).equalsIgnoreCase("null"))
			{

				JSONArray jo;
				jo = value.getJSONArray(Contents.HttpKey.Data);
				// Brands from all categories are gathered for the synthetic all-categories entry.
				// Each category must carry a brand array, or the JSONException goes to the
				// handler's catch.
				JSONArray brand = new JSONArray();
				for(int i=0;i<jo.length();i++){
					JSONObject temp = jo.getJSONObject(i);
					
					JSONArray tmpJa = temp.getJSONArray(Contents.HttpResultKey.BRAND_ARRAY);
					for(int j=0;j<tmpJa.length();j++)
					{
						brand.put(tmpJa.get(j));
					}
				}
				// For example, categories A with brands [b1, b2] and B with [b3] become [{all, id
				// 0, brands [b1, b2, b3]}, A, B].
				JSONObject temp = new JSONObject();
				temp.put(Contents.HttpResultKey.CategoryName, getString(R.string.myshop_type_all));
				temp.put(Contents.HttpResultKey.CategoryId, 0 );
				temp.put(Contents.HttpResultKey.BRAND_ARRAY, brand);
				
				JSONArray result = new  JSONArray();
				result.put(0,temp);
				// The real categories follow the all entry with their Childs key removed, so the
				// popup sees a flat list.
				for(int i=0;i<jo.length();i++)
				{
					temp = jo.getJSONObject(i);
					temp.remove("Childs");
					result.put(temp);
				}
				this.allJson = result;
			}
			
			
		}
		/** 
		 *@Description 获取商品成功
		 *@Param json 服务器返回的JSON
		 * */
		private void getProductByListSuccess(JSONObject json) throws JSONException
		{
			// The list task is cleared, so a pull can start the next page.
			getProuctByListTask = null;
			if (json.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)
					&& json.getString(Contents.HttpKey.Data).length() > 0
					&& !json.getString(Contents.HttpKey.Data).equalsIgnoreCase("null"))
			{
				// The success test is the same as for the category reply; on success the new page
				// is appended to the rows already shown.
				JSONArray temp = allJsonArray;
				try
				{
					newJsonArray = json.getJSONArray(Contents.HttpKey.Data);
					if(newJsonArray.length()>0)
					{
						for(int i=0;i<newJsonArray.length();i++)
						{
							allJsonArray.put(newJsonArray.getJSONObject(i));
						}
					}else{
						// An empty page means there are no more items; stepping mPage back means
						// the next pull asks for the same page number again. For example, page 3
						// comes back empty, mPage becomes 2, and the next pull asks for 3 again.
						if(mPage > 1)
						{
							mPage--;
						}
					}
				} catch (Exception e)
				{
					// A failure while parsing the page also steps the page number back and shows
					// the timeout toast.
					if(mPage > 1)
					{
						mPage--;
					}
					allJsonArray = temp;
					e.printStackTrace();
					Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				}
				
				// With no rows at all, the grid is hidden and the empty-goods layout is shown with
				// its quick-add part hidden.
				if(allJsonArray.length() == 0)
				{
					ll_pullview.setVisibility(View.GONE);
					mGoodNullView.ll_null = (LinearLayout)mNoGoodView.findViewById(R.id.ll_null_good);
					mGoodNullView.ll_null.setVisibility(View.VISIBLE);
					
					mGoodNullView.ll_null_add = (LinearLayout)mNoGoodView.findViewById(R.id.ll_null_add);
					mGoodNullView.ll_null_add.setVisibility(View.GONE);
					
					mNoGoodView.setVisibility(View.VISIBLE);
				}else{
					ll_pullview.setVisibility(View.VISIBLE);
					mNoGoodView.setVisibility(View.GONE);
				}
				
				// Registers the pull listener, refreshes the grid and ends the pull animation.
				addListview();//处理商品列表内容显示

				
				
			}else{
				// On a rejected reply the server message is shown and the pending page number is
				// undone.
				Toast.makeText(mContext,json.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
				ll_pullview.onRefreshComplete();
				if(mPage > 1)
				{
					mPage--;
				}
			}
		}
		
		/**
		 * 添加商品成功
		 * */
		private void addProductSuccess()
		{
			// The two fragments are flagged first so that they reload their goods later.
			try
			{
				MyShopFragment.setRefreshGoods();
				RecommendFragment.setRefreshRecommendGoods();
				// The list is rebuilt with only the item at pop_index changed: its flage is set to
				// TAG_RECOMMEND_EXIST. For example, with three rows and pop_index 1, only row 1
				// gets flage "1", so its add button turns into a share button on redraw.
				JSONArray ja = new JSONArray();
				for(int i=0;i<allJsonArray.length();i++)
				{
					if(i == pop_index){
						JSONObject jo = allJsonArray.getJSONObject(i);
						jo.remove(Contents.HttpResultKey.flage);
						jo.put(Contents.HttpResultKey.flage,TAG_RECOMMEND_EXIST);
						ja.put(jo);
					}else{
						ja.put(allJsonArray.get(i));
					}
					
				}
				allJsonArray = ja;
				adapter.notifyDataSetChanged();
				ll_pullview.onRefreshComplete();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		/**
		 * 刷新商品列表监听
		 * */
		
		public void addListview() throws JSONException
		{
			// Called after every goods reply, so the listener is replaced each time. Each pull
			// raises mPage by one before the request.
			ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>(){

				@Override
				public void onRefresh(PullToRefreshBase<GridView> refreshView)
				{
					mPage=mPage+1;
					runGetProductByListTask();
					
				}
				
			});
			// Ends the pull animation even when the page brought no new rows.
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
			
			
		}
		
		/**
		 * 分享商品
		 * */
		public void onShare() 
		{
			shareAppGoods();
			
			
		}
		/**
		 * Any missing key in the chosen item throws inside the try, and no share dialog opens.
		 */
		private void shareAppGoods()
		{
			try
			{
				JSONObject json = allJsonArray.getJSONObject(pop_index);
					String rebates=json.getString(Contents.HttpResultKey.rebates);
					String id = json.getString(Contents.HttpResultKey.id);
					String productName = json.getString(Contents.HttpResultKey.productName);
					String productImage = json.getString(Contents.HttpResultKey.productImage);
					String url = json.getString(Contents.HttpResultKey.url);
					String productPrice = json.getString(Contents.HttpResultKey.productPrice);
					String storeId = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);
					MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener=new MySharePlatformView.ShareDialogOnClickListener()
					{
						
						@Override
						public void onClick(int itembtn)
						{
						}
					};

					// The share title is the product name, then the price label, then the price.
					String name=productName + " "+ getString(R.string.MyShopActivity_price)+ productPrice;
					OnekeyShare oks = setshareParam(name, productImage, url,
							shareDialogOnClickListener,true, String.valueOf(storeId),id,rebates,null);
					
					oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
					// All four optional buttons are passed as not hidden, and this call also opens
					// the dialog.
					setShareFrameBtnVisibility(oks, false, false, false, false);
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			
		}
		
		
		/**
		 * Builds the share object without showing it. flag true makes a product share and false a
		 * store share; pid is sent along, and only a non-empty pid sets the caller to
		 * shareAppGoods.
		 */
		public OnekeyShare setshareParam(String name,
				String imagePath, String url,
				MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid,String rebates,String integral)
		{
			OnekeyShare oks = new OnekeyShare();
			oks.setMyShopActvity(mContext);
			oks.setShareDialogOnClickListener(shareDialogOnClickListener);
			 // 设置通知的图标、内容
			oks.setNotification(R.drawable.ic_launcher,getResources().getString(R.string.app_name));
			// title标题
			oks.setTitle(name);			
			// titleUrl是标题的网络链接
			oks.setTitleUrl(url);
			// text是分享文本
			if(flag){
				// A product share uses the fixed share message plus the link, while a store share
				// uses the name plus the link.
				oks.setText(getString(R.string.MyShopActivity_share_msg)+" "+url);
				oks.setShareType("product");
			}else{
				oks.setText(name+" "+url);
				oks.setShareType("store");
			}
			oks.setFlag(flag);
			
			// 非gif的图片地址直接使用，否则使用默认图片
			if(imagePath != null && !TextUtils.isEmpty(imagePath)&&!imagePath.endsWith(".gif"))
			{
				// Only a non-empty, non-gif image path is used; anything else falls back to the
				// fixed default image.
				oks.setImageUrl(imagePath);
			}else
			{
				oks.setImageUrl("http://images.example/images/ic_launcher.png" );// 默认图片
			}
			
			oks.setUrl(url);
			
			// site是分享此内容的网站名称
			oks.setSite(getResources().getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl(url);
			
			// comment是我对这条分享的评论
			oks.setComment(getString(R.string.MyShopActivity_share_des));
			
			oks.setProductId(pid);
			oks.setStoreId(sid);
			oks.setSilent(false);
			if(pid!=null&&!pid.equals("")){
				oks.setCaller("shareAppGoods");
			}
			oks.setRebate(rebates);
			oks.setIntegral(integral);
			// 重写分享回调
			oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
			
			return oks;
		}
			
		
		/**
		 * Sets the four button flags on the share dialog and then opens it in this activity.
		 */
		public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden,
				boolean isBtnPreHidden,boolean isBtnEditHidden,boolean isBtnDelHidden){
			oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
			oks.setBtnPreHidden(isBtnPreHidden);
			oks.setBtnEditHidden(isBtnEditHidden);
			oks.setBtnDelHidden(isBtnDelHidden);
			oks.show(mContext);
		}
				
		/** 
		 *@Description 处理跳转到商品详情页面动画及跳转
		 * */
		public void onPreview()
		{
			
			// Any missing key throws inside the try, and nothing opens.
			try
			{
				JSONObject json = allJsonArray.getJSONObject(pop_index);
				
				// Roaming items open a web page built from the item's preview URL, with the item
				// JSON and a store object whose id is the item's storeid.
				if (isRoamShop)
				{
					Intent intent = new Intent(mContext,WebActivity.class);
					JSONObject jo = new JSONObject();
					jo.put(Contents.HttpResultKey.id, json.getString("storeid"));
					intent.putExtra(Contents.IntentKey.SHARE_GOOD, true);
					intent.putExtra(Contents.IntentKey.storeinfo,jo.toString());
					intent.putExtra(Contents.IntentKey.jsongoods,json.toString());
					intent.putExtra("showShareCredit",false);
					intent.putExtra(Contents.IntentKey.url, json.getString(Contents.HttpResultKey.PREVIEW_URL));
					startActivity(intent);
				}else{
					Intent intent = new Intent(mContext,GoodsDetailActivity.class);
						
					// The detail screen offers adding only when the item is not already flagged as
					// added.
					if(TAG_RECOMMEND_EXIST.equals(json.getString(Contents.HttpResultKey.flage)))
					{
						intent.putExtra(Contents.IntentKey.addgoods,false);
					}else{
						intent.putExtra(Contents.IntentKey.addgoods,true);
					}
					if(mCategoryName.contains("批量")){
						intent.putExtra("isBulk", true);
					}else{
						intent.putExtra("isBulk", false);
					}
						
						
					intent.putExtra(Contents.IntentKey.ID, json.getString(Contents.HttpKey.Id));
					// Started for a result so that onActivityResult can mark the item as added
					// when the detail screen returns OK.
					this.startActivityForResult(intent,RESULT_ADD_GOODS);
					
					mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				
			} catch (Exception e)
			{
				e.printStackTrace();
			}			
		}
		
		
		/**
		 * Shows the loading dialog, takes the item id from the row at pop_index and starts the add
		 * request; an item without an id shows the data-failure toast instead.
		 */
		private void onAddGoods()
		{
			try
			{
				if(!LoadingDialog.isShowing()){
				LoadingDialog.showLoading(mContext,handler);
				}
				JSONObject json = allJsonArray.getJSONObject(pop_index);
				addProID = json.getString(Contents.HttpResultKey.id);
				runAddProductsTask();
			} catch (JSONException e)
			{
				Toast.makeText(this,getString(R.string.common_network_data_fail), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
		/**
		 * 添加商品
		 * */
		private void runAddProductsTask()
		{
			// Only one add request runs at a time; a second tap while one is running only shows
			// the already-running toast.
			if(addProductsTask == null)
			{
				if(!LoadingDialog.isShowing()){
					LoadingDialog.showLoading(mContext,handler);
					}
				addProductsTask = new AddProductsTask(mContext,handler);
				String[] params =
				{ addProID };
				// Runs on AsyncTask's default executor rather than threadPool, so stopping the
				// pool does not affect it.
				addProductsTask.execute(params);
			}else{
				Toast.makeText(this,getString(R.string.common_network_exist), Toast.LENGTH_SHORT).show();
			}
			
		}
		
		/**
		 * View cleanup is wrapped so that a failure there still lets stopAllTask and
		 * super.onDestroy run.
		 */
		public void onDestroy()
		{
			try {
				// Only the rows currently attached to the grid are visited; each row's product
				// image is released.
				for(int i=0;i<actualListView.getChildCount();i++)
				{

					destroyView(actualListView.getChildAt(i).findViewById(R.id.iv_sort_good));
					
				}
				actualListView.removeAllViewsInLayout();
				actualListView.destroyDrawingCache();
				ll_pullview.removeAllViewsInLayout();
				ll_pullview.destroyDrawingCache();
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
			
			// Shuts the thread pool down after cancelling the running list and add tasks.
			stopAllTask();
			super.onDestroy();
		
		}
		
		/**
		 * A null view, or one without a background, is left as it is. Otherwise the drawable's
		 * callback is removed before the background is dropped.
		 */
		private void destroyView(View v)
		{
			if(v != null)
			{
				try
				{
					Drawable d = v.getBackground();
					if(d != null)
					{
						d.setCallback(null);//先取消之前设置的绘图回调对象,不然下面无法回收
						v.destroyDrawingCache();
						v.setBackgroundDrawable(null);
						v.setBackgroundResource(0);
						System.gc();
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		/** 
		 *@Description 设置字体及选项颜色
		 *@Param type 类型
		 * */
		private void setColor(int type){
			// 1 highlights the category title and 2 the brand title; any other value leaves both
			// colors unchanged.
			switch (type) {
			case 1:
				tv_title_type.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_red));
				tv_title_brand.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
				break;
			case 2:
				tv_title_type.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
				tv_title_brand.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_red));
				break;

			default:
				break;
			}
		}
		
		/**
		 * Reads allJsonArray live, so every change to that field must be followed by
		 * notifyDataSetChanged on the main thread.
		 */
		@SuppressLint("InflateParams")
		private class MyListAdapter extends BaseAdapter{

		/** 
		 *@Description 获取商品数量
		 * */	
			@Override
			public int getCount()
			{
				return allJsonArray.length();
			}

			@Override
			public Object getItem(int position)
			{
				// Returns null when the position cannot be read as an object.
				JSONObject jo = null;
				try
				{
					jo = allJsonArray.getJSONObject(position);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				return jo;
			}

			@Override
			public long getItemId(int position)
			{
				return position;
			}
			
		/** 
		 *@Description 显示商品
		 *@param position 当前点击商品
		 * */	
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				return addGoodView(position,convertView);
			}
			
		/**
		 * A recycled row is used only when it carries a GoodItemView tag; otherwise a new row is
		 * inflated and its child views are cached in the tag.
		 */
		private View addGoodView(int position, View convertView)
			{
			
			GoodItemView itemView;
			if(convertView == null ||(GoodItemView)convertView.getTag() == null)
			{
				itemView = new GoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_sale, null);
				
				itemView.tv_goods_name = (TextView)convertView.findViewById(R.id.tv_sort_good);
				itemView.iv_image = (ImageView)convertView.findViewById(R.id.iv_sort_good);
				itemView.tv_price = (TextView)convertView.findViewById(R.id.tv_sort_good_price);				
				itemView.tv_rebates = (TextView)convertView.findViewById(R.id.tv_sort_good_rebate);
				itemView.ll_goods_main_sale = (LinearLayout)convertView.findViewById(R.id.ll_goods_main_sale);			
				itemView.ll_sort_good_add = (LinearLayout)convertView.findViewById(R.id.ll_sort_good_add);
				itemView.ll_sort_good_share = (LinearLayout)convertView.findViewById(R.id.ll_sort_good_share);
				
			
				convertView.setTag(itemView);
			}else{
				itemView = (GoodItemView)convertView.getTag();
			}
			
			// The three click targets get their position on every bind, because a recycled row may
			// have shown a different item.
			itemView.ll_goods_main_sale.setTag(position);
			itemView.ll_sort_good_share.setTag(position);
			itemView.ll_sort_good_add.setTag(position);
			
			try
			{
				JSONObject json = allJsonArray.getJSONObject(position);
				String goodname = json.getString(Contents.HttpResultKey.productName);//获取商品名
				String rebates = json.getString(Contents.HttpResultKey.rebates);//获取商品获利
				String goodImageUrl = json.getString(Contents.HttpResultKey.productImage_300_300);//获取商品图片URL
				String goodPrice = json.getString(Contents.HttpResultKey.productPrice);//获取商品价格
				
				// The old background of a recycled image view is released before the new image is
				// loaded.
				Drawable d = itemView.iv_image.getBackground();
				if(d != null)
				{
					d.setCallback(null);//先取消之前设置的绘图回调对象,不然下面无法回收
					itemView.iv_image.destroyDrawingCache();
					itemView.iv_image.setBackgroundDrawable(null);
				}
				// The URL tag records which image this row expects.
				itemView.iv_image.setTag(goodImageUrl);
				//显示商品图片
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(goodImageUrl, (ImageView)itemView.iv_image, options);
				
				// flage decides which action is shown: items already added show share, the rest
				// show add. If any key is missing, the catch leaves the remaining fields of a
				// recycled row showing the previous item.
				boolean exist = TAG_RECOMMEND_EXIST.equals(json.getString(Contents.HttpResultKey.flage));
				itemView.ll_sort_good_share.setVisibility(exist ? View.VISIBLE : View.GONE);
				itemView.ll_sort_good_add.setVisibility(exist ? View.GONE : View.VISIBLE);
				
				itemView.ll_sort_good_share.setOnClickListener(listener);
				itemView.ll_sort_good_add.setOnClickListener(listener);
				itemView.ll_goods_main_sale.setOnClickListener(listener);
					
				itemView.tv_goods_name.setText(goodname);
				itemView.tv_price.setText(getResources().getString(R.string.SortSaleActivity_unit_yuan) + goodPrice);
				itemView.tv_rebates.setText(getResources().getString(R.string.SortSaleActivity_rebate) + rebates);
				
			} catch (JSONException e1)
			{
				e1.printStackTrace();
			}
			
			return convertView;
			}
			
			
		
		}
		
		
		/** 
		 *@Description 商品空布局
		 * */
		private class GoodNullView
		{
			/**
			 * Filled in getProductByListSuccess when an empty list needs the empty layout.
			 */
			LinearLayout ll_null = null;//无商品右部空布局
			LinearLayout ll_null_add = null;//快速添加商品布局
		}
		
		/** 
		 *@Description 商品列表项视图
		 * */	
		private class GoodItemView
		{
			/**
			 * Cached child views of one grid row, stored as the row's tag so that recycled rows
			 * skip findViewById.
			 */
			ImageView iv_image = null;//商品图片
			TextView tv_goods_name = null;//商品名称
			TextView tv_price;//商品价格
			TextView tv_rebates;//获利
			LinearLayout ll_goods_main_sale=null;
			LinearLayout ll_sort_good_add = null;
			LinearLayout ll_sort_good_share = null;
		}
		
}
