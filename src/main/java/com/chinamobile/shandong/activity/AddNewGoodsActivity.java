/*
 * Shows a store's product library as a paged list and lets the user put products into the shop or
 * take them out, narrowed by brand, category, search text or a sort column. Each network task
 * posts its reply to the shared handler, which switches on msg.what and replaces or extends
 * allJsonArray; MyGridAdapter draws rows straight from that array. freshfrom records which query
 * filled the list, so pull-to-refresh and the reloads after an add rebuild the same seven-slot
 * parameter array for the current page. Row checkboxes call the add and delete endpoints through
 * HttpHelper and write a flag into the row JSON. addgoodSuc makes leaving the screen ask the shop
 * and recommend pages to refresh.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.baidu.mobstat.StatService;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GetBusinessTask;
import com.chinamobile.shandong.task.GetCategoryTask;
import com.chinamobile.shandong.task.getProductLibraryTask;
import com.chinamobile.shandong.util.Business;
import com.chinamobile.shandong.util.Category;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.SubCategory;
import com.chinamobile.shandong.util.UiUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "InflateParams" }) public class AddNewGoodsActivity
    extends BaseActivity
{
    private String TAG = "lihe";
    // Values for freshfrom. Each names the query that produced the visible list, so the switch
    // blocks in onRefresh, onActivityResult and handler case 124 can rebuild the matching
    // parameters for another page.
    private static final int FRESH_FROM_DEFAULT = 1;
    private static final int FRESH_FROM_BUSINESS = 2;
    private static final int FRESH_FROM_CATEGORY = 3;
    private static final int FRESH_FROM_SEARCH = 4;
    private static final int FRESH_FROM_Type = 5;
    
    // Request code passed to startActivityForResult when a product detail screen is opened;
    // onActivityResult only acts on this code.
    private static final int RESULT_ADD_GOODS = 1;
    
    private PullToRefreshListView mPullListView;
    private LinearLayout ll_title_left;//上方类目菜单按钮
    private LinearLayout ll_title_right;//上方品牌菜单按钮
    private TextView tv_title_type = null; //左上角菜单名
    private TextView tv_title_brand = null; //右上角菜单名
    private LinearLayout ll_null_goods;
    
    private Intent cbintent;
    
    private LinearLayout ll_back;
    
    // Sort direction per column, 1 or 0. The column's click handler sets it and copies it into
    // sequence, which is sent in parameter slot 6.
    private int priceCurrSequence = 1;
    private int rebateCurrSequence = 1;
    private int salenumCurrSequence = 1;
    private int stockCurrSequence = 1;
    
    // Toggle state per sort column: false means the next click on this column sends 1, true means
    // it sends 0.
    private boolean clickPriceState = false;// 价格 升，降
    private boolean clickRebateState = false;// 返利 升，降
    private boolean clickSaleNumState = false;// 销量 升，降
    private boolean clickStockState = false;// 库存 升，降
    
    // Set to true when a different sort column is clicked. Returning to this column then restores
    // the saved state instead of flipping the current one.
    private boolean clickPriceSwift = false;// 是否切换点击价格
    private boolean clickRebateSwift = false;// 是否切换点击返利
    private boolean clickSaleNumSwift = false;// 是否切换点击销量
    private boolean clickStockSwift = false;// 是否切换点击库存
    
    // The toggle state before the most recent click on this column; it is restored when the column
    // is clicked again after another column.
    private boolean clickPriceLastState = false;// 价格 最后状态
    private boolean clickRebateLastState = false;// 返利 最后状态
    private boolean clickSaleNumLastState = false;// 销量 最后状态
    private boolean clickStockLastState = false;// 库存 最后状态
    
    // Direction of the active sort column; getProductLibraryBySort and the FRESH_FROM_Type refresh
    // branches put it in parameter slot 6.
    private int sequence = 1; // 排序类型
    
    private TextView tvTopTitle = null;
    private LinearLayout ivSearch = null;
    
    private RelativeLayout topSearchBar = null;
    private EditText etSearchText = null;
    private ImageView ivSearchClear = null;
    private boolean isTopSearchBarShown = false;
    
    // Comes from the "storeId" intent extra; a value of -1 in shop mode is replaced by the id
    // saved in shared preferences.
    private int storeId = 0;
    // Mode passed by the caller. Contents.IntentValue.myshop means products are loaded from the
    // server and confirmed through AddProductsTask; any other value reads the selection from a
    // JSON extra and returns it with setResult.
    private int item = 0;
    // One-based page number of the last page requested. Pull-to-refresh raises it before sending,
    // reply code 77 and an empty page from code 76 lower it again, and every new query sets it
    // back to 1.
    private int page = 1;
    // Row that is dropped from allJsonArray when an add succeeds (code 124) or when the detail
    // screen returns an id.
    private int pop_index=0;//需要删除的下标的值
    // Row position read from the clicked view's tag in GoodsOnClickListener; it becomes pop_index
    // only after the detail screen reports an added id.
    private int pop_index_for_addbackground=0;//需要删除的下标的值
    public String productId=null;//商品id
    private MyGridAdapter adapter = null;
    
    private TextView tvStock = null;
    private TextView tvRebates = null;
    private TextView tvPrice = null;
    private TextView tvSales = null;
    
    private String categoryParentName = null;
    private String busParentName = null;
    
    // Products chosen for confirmation. Only the non-shop path of initValue fills it; reply code
    // 74 clears it, and the confirm button either joins its ids or returns it to the caller.
    private List<JSONObject> listjson = new ArrayList<JSONObject>();
    // The only data source for MyGridAdapter. A new query replaces it, and load-more appends to
    // it; the adapter reads its length on every layout pass.
    private JSONArray allJsonArray = new JSONArray();
    
    // listview_pars shows the first level of whichever drop-down is open (brands or categories)
    // and listview_son shows the second level; both sit inside lay_menu_bg.
    private ListView listview_pars = null;
    private ListView listview_son = null;
    private CatgFMenuListAdapter catgFlistAdp = null;
    private BusinessFMenuListAdapter busFlistAdp = null;
    private LinearLayout lay_menu_bg = null;
    private LinearLayout lay_menu = null;
    
    // busifmenu_select goes into parameter slot 2. catgfmenu_select and smenu_select go into slot
    // 3, depending on the menu and on secdall.
    private String busifmenu_select = null;// 品牌一级
    private String catgfmenu_select = null;// 类目一级
    private String smenu_select = null;// 二级
    
    // Which drop-down is open. Reply codes 70 and 72 expand a menu only while its flag is set, and
    // SecdMenuListOnItemClickListener picks the parameter builder from these flags.
    private boolean busiBTselect = false;
    private boolean catgBTselect = false;
    
    // Parsed menu data. Both stay null until the first reply, and become null again if parsing
    // throws. The title buttons fetch again when a list is null or empty.
    private ArrayList<Business> business = null;
    private ArrayList<Category> category = null;
    
    private int freshfrom = FRESH_FROM_DEFAULT;
    private String searchText = null;
    // Sort column code from Contents.AddGoodSort, sent as a string in parameter slot 5 when
    // freshfrom is FRESH_FROM_Type.
    private int mSort = Contents.AddGoodSort.goods_sort_def;
    
    // True when the first row of the second-level menu (the "all goods" entry) was chosen; the
    // builders then filter by the parent only and leave the subcategory out.
    private boolean secdall = false;
    
    // Set whenever the shop contents change here; the back button and onBackPressed use it to ask
    // the shop (and, in onBackPressed, the recommend page) to refresh, then clear it.
    private boolean addgoodSuc = false;
    
    // Handles of the running tasks. stopAllTask cancels and nulls them. A non-null addProductsTask
    // blocks a second confirm, and a non-null getCategoryTask stops getMenuInitValue from fetching
    // categories again.
    private AddProductsTask addProductsTask = null;
    private GetBusinessTask getBusinessTask = null;
    private GetCategoryTask getCategoryTask = null;
    private getProductLibraryTask getProductLibraryTask_ = null;
    
    private SharedPreferencesHelper sharedPreferencesHelper;
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
        // Only the detail screen started by GoodsOnClickListener is handled. The row is removed
        // and the list reloaded only when it returns RESULT_OK.
        switch (requestCode)
        {
            case RESULT_ADD_GOODS:
                if (resultCode == RESULT_OK)
                {
                    int addproductid=0;
                    if(data!=null){
                    // The detail screen reports the product it added as a string extra. When the
                    // extra is absent, addproductid stays 0 and no row is dropped, though the list
                    // is still reloaded.
                    String addid=data.getStringExtra("add_goods_id");
                    if(addid!=null)
                    {
                    	addproductid=Integer.parseInt(addid);
                    }
                    }
					//将对应的商品信息删除
                    if(addproductid>0){
                    // pop_index takes the row position saved when the user opened the detail
                    // screen, so the copy loop below skips exactly that row.
                    pop_index=pop_index_for_addbackground;
                    }
                    
                    addgoodSuc = true;
                    
                    // 刷新商品列表
                    String[] par = null;
                    // Rebuilds the parameters of the current query for the current page, as in
                    // onRefresh. For example, after searching "tea" and loading page 2: {storeId,
                    // "2", null, null, "tea", null, null}.
                    switch (freshfrom)
                    {
                        case FRESH_FROM_DEFAULT:
                            par = new String[7];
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
                            par = new String[7];
                            par[0] = String.valueOf(storeId);
                            par[1] = String.valueOf(page);
                            par[4] = searchText;
                            break;
                        case FRESH_FROM_Type:
                            par = new String[7];
                            par[0] = String.valueOf(storeId);
                            par[1] = String.valueOf(page);
                            par[4] = searchText;
                            par[5] = mSort+"";
                            par[6] = String
                                .valueOf(sequence);
                            break;
                    }
                    // Copies every row except pop_index (only when an id came back) into a new array,
                    // which is how the row is dropped; a pop_index outside the array drops nothing.
                    JSONArray tmpJA=new JSONArray();
					for(int i = 0; i < allJsonArray.length(); i++){  
	                   if(addproductid<=0 || i!=pop_index){
	                   try {
						tmpJA.put(allJsonArray.get(i));
					} catch (JSONException e) {
						e.printStackTrace();
					}
	                   }
					}
					allJsonArray=tmpJA;
                    // The dialog is dismissed by whichever handler case receives the reply;
                    // getProductLibraryTask gets the handler so its result arrives there.
                    LoadingDialog.showLoading(this, handler);
                    getProductLibraryTask_ = new getProductLibraryTask(this, handler);
                    getProductLibraryTask_.execute(par);
                }
                break;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The views must exist before initValue runs, because initValue shows the loading dialog
        // and starts tasks whose replies update the adapter and views.
        allActivity.add(this);
        // Keeps the soft keyboard closed on entry even though the layout contains the search
        // EditText.
        this.getWindow().setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_add_newgoods);
        initTitleBar();
        initView();
        initValue();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // StatService page statistics are paired: onResume here and onPause below mark the time
        // the screen is visible.
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        StatService.onPause(this);
    }
    
    private void initTitleBar()
    {
        tvTopTitle = (TextView)findViewById(R.id.tv_top_title);
        tvTopTitle.setText(R.string.addgoods_activity_add_goods);
        
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(mListener);
        ll_back.setVisibility(View.VISIBLE); 
        
        // The screen opens with the title visible and the search bar hidden; showTopSearchBar and
        // hideTopSearchBar swap the two and keep this flag in step.
        isTopSearchBarShown = false;
        topSearchBar = (RelativeLayout)findViewById(R.id.top_search_bar);
        
        ivSearch=(LinearLayout)findViewById(R.id.img_search);
        ivSearch.setOnClickListener(mListener);
        ivSearch.setVisibility(View.VISIBLE);
        
        etSearchText=(EditText)findViewById(R.id.et_search_text);
        etSearchText.setOnKeyListener(new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the key-down of Enter runs the search, so one press sends one request;
                // returning true consumes that event so the EditText does not also handle it.
                if (KeyEvent.KEYCODE_ENTER == keyCode
                    && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    searchProduct();
                    return true;
                }
                return false;
            }
        });
        
        ivSearchClear = (ImageView)findViewById(R.id.img_search_clear);
        ivSearchClear.setOnClickListener(mListener);
    }
    
    // Wires the title menus, the drop-down backdrop, the pull list and the four sort columns to
    // the shared mListener, and attaches the list adapter.
    private void initView()
    {
        ll_title_left = (LinearLayout)findViewById(R.id.title_layout_left);
        ll_title_right = (LinearLayout)findViewById(R.id.title_layout_right);
        
        ll_null_goods = (LinearLayout)findViewById(R.id.ll_null_goods);
        tv_title_type = (TextView)findViewById(R.id.tv_title_type);
        tv_title_brand = (TextView)findViewById(R.id.tv_title_brand);
        
        ll_title_left.setOnClickListener(mListener);
        ll_title_right.setOnClickListener(mListener);
        
        lay_menu_bg = (LinearLayout)findViewById(R.id.lay_menu_bg);
        lay_menu = (LinearLayout)findViewById(R.id.lay_menu);
        listview_pars = (ListView)findViewById(R.id.list_menu_parents);
        listview_son = (ListView)findViewById(R.id.list_menu_son);
        lay_menu_bg.setOnClickListener(mListener);
        lay_menu.setOnClickListener(mListener);
        
        mPullListView =
            (PullToRefreshListView)findViewById(R.id.pull_add_list);
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                // The page number is raised before the parameters are built, so the request asks
                // for the next page. Reply code 77, or an empty page in code 76, lowers it again
                // so the next pull asks for the same page.
                page += 1;
                Log.i(TAG, "page=" + page + ",freshfrom=" + freshfrom);
                
                String[] par = null;
                switch (freshfrom)
                {
                    case FRESH_FROM_DEFAULT:
                        par = new String[7];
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
                        par = new String[7];
                        par[0] = String.valueOf(storeId);
                        par[1] = String.valueOf(page);
                        par[4] = searchText;
                        break;
                    case FRESH_FROM_Type:
                        par = new String[7];
                        par[0] = String.valueOf(storeId);
                        par[1] = String.valueOf(page);
                        par[4] = searchText;
                        par[5] = mSort+"";    
                        par[6] = String.valueOf(sequence);
                        break;
                }
                
                // The reply to this request arrives as code 76 (append with de-duplication) or 77
                // (error).
                getProductLibraryTask_ = new getProductLibraryTask(AddNewGoodsActivity.this, handler);
                getProductLibraryTask_.execute(par);            
            }
        });
        
        Log.i(TAG, "call-MyListAdapter=");
        adapter = new MyGridAdapter(AddNewGoodsActivity.this);
        // Pulling only works at the bottom of the list; there is no pull-down reload. New queries
        // come from the menus, search and sort columns.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullListView.getRefreshableView().setAdapter(adapter);
        
        tvStock = (TextView) findViewById(R.id.tv_stock);
        tvStock.setOnClickListener(mListener);
        
        tvRebates = (TextView) findViewById(R.id.tv_rebates);
        tvRebates.setOnClickListener(mListener);
        
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvPrice.setOnClickListener(mListener);
        
        tvSales = (TextView) findViewById(R.id.tv_sales);
        tvSales.setOnClickListener(mListener);
    }
    
    // Reads the mode and store from the intent. Shop mode starts the first server loads; the other
    // mode loads the caller's current selection into listjson from a JSON string extra.
    private void initValue()
    {
        cbintent = getIntent();
        Bundle bundle = cbintent.getExtras();
        item = bundle.getInt(Contents.IntentKey.addgoods);
        storeId = bundle.getInt("storeId");
        
        Log.i("AddGoodsActivity", "storeId=" + storeId + ",item=" + item);
        
        if (Contents.IntentValue.myshop == item)
        {
            LoadingDialog.showLoading(this, handler);
            
            // A value of -1 is the caller's way of saying "use the saved store"; getStroeID reads
            // it from shared preferences before any request uses storeId.
            if (-1 == storeId)
                storeId = getStroeID();
            
            page = 1;
            getMenuInitValue();
        }
        else
        {
            String jsons = bundle.getString(Contents.IntentKey.jsongoods);
            JSONObject js = null;
            JSONArray jsa = null;
            
            try
            {
                // The extra is expected to look like {product: [...]}; a parse failure is only
                // printed, leaving listjson with whatever rows were added before the error.
                js = new JSONObject(jsons);
                jsa = js.getJSONArray(Contents.HttpResultKey.product);
                
                for (int i = 0; i < jsa.length(); i++)
                {
                    listjson.add(jsa.getJSONObject(i));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    // Reads the saved store id string and converts it with Integer.parseInt, so the stored value
    // must be a decimal integer.
    private int getStroeID()
    {
        sharedPreferencesHelper =
            SharedPreferencesHelper.getInstance(AddNewGoodsActivity.this);
        String id = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);
        return Integer.parseInt(id);
    }
    
    // 加载菜单列表
    private void getMenuInitValue()
    {
        // Starts three requests at once: the first page of the unfiltered library (slots 0 and 1
        // only), the brand list (reply code 70) and the category list (code 72). Their replies can
        // arrive in any order.
        String[] par =
            new String[7];
        par[0] =
            String.valueOf(storeId);
        par[1] = String.valueOf(page);
        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
        
        getBusinessTask = new GetBusinessTask(this, handler);
        getBusinessTask.execute();
        
        // Categories are fetched here only when no category task exists yet; stopAllTask clears
        // the handle, which allows a later fetch.
        if (null == getCategoryTask)
        {
            String[] categoryPar = new String[2];
            categoryPar[0] = "1";
            categoryPar[1] = "1";
            getCategoryTask = new GetCategoryTask(this, handler);
            getCategoryTask.execute(categoryPar);
        }
    }
    
    // 显示顶部搜索条
    private void showTopSearchBar() {
        isTopSearchBarShown=true;
        tvTopTitle.setVisibility(View.GONE);
        topSearchBar.setVisibility(View.VISIBLE);
    }    
    // Puts the default labels back on both title menus. Used when a sort column replaces any brand
    // or category filter.
    private void initMenu()
    {
        tv_title_brand.setText(R.string.CkGoods_title_brand);
        tv_title_type.setText(R.string.CkGoods_title_types);
    }
    
    // Turns one title label red and the other the default color: the category label for
    // tv_title_type, the brand label for tv_title_brand.
    private void setTextColor(int id)
    {
        switch (id)
        {
            case R.id.tv_title_type:
                tv_title_brand.setTextColor(getResources().getColor(
                    R.color.default_text_content));
                tv_title_type.setTextColor(getResources().getColor(
                    R.color.AddNewGoodsActivity_red));
                break;
            case R.id.tv_title_brand:
                tv_title_brand.setTextColor(getResources().getColor(
                    R.color.AddNewGoodsActivity_red));
                tv_title_type.setTextColor(getResources().getColor(
                    R.color.default_text_content));
                
                break;
        }
    }
    
    private View.OnClickListener mListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                // With the search bar open, Back clears the text, runs a search with the empty
                // text and closes the bar instead of leaving. Otherwise it requests a shop refresh
                // if anything changed and finishes.
                case R.id.ll_back:
                    if(isTopSearchBarShown){
                        String text = "";
                        etSearchText.setText(text);
                        searchProduct();
                        hideTopSearchBar();
                    }else{
                        if (addgoodSuc)
                        {
                            MyShopFragment.setRefreshGoods();
                            addgoodSuc = false;
                        }
                        finish();
                    }
                    break;
                // The first tap only reveals the search bar; a tap while it is shown runs the
                // search.
                case R.id.img_search:
                    if(isTopSearchBarShown){
                        searchProduct();
                    }else{
                        showTopSearchBar();
                    }
                    break;
                case R.id.img_search_clear:
                    String text = "";
                    etSearchText.setText(text);
                    searchProduct();
                    break;
                // Tapping the dimmed backdrop closes whichever drop-down is open.
                case R.id.lay_topbar:
                case R.id.lay_menu_bg:
                    drawbackAllMenu();
                    break;
                // Closes the brand menu if open, then toggles the category menu: closes it when
                // open, otherwise opens it or, when no categories are loaded yet, requests them
                // instead.
                case R.id.title_layout_left:
                    setTextColor(R.id.title_layout_left);
                    
                    if (busiBTselect)
                    {
                        drawbackBusinessBT();
                    }
                    if (catgBTselect)
                    {
                        drawbackCategoryBT();
                    }
                    else
                    {
                        if (category == null || category.size() == 0)
                        {
                            getCategoryInitValue();
                        }
                        else
                        {
                            expandCatgMenu();
                        }
                    }
                    
                    break;
                // Mirror of the category button for brands: closes the category menu, then toggles
                // the brand menu or requests the brand list when none is loaded.
                case R.id.title_layout_right:
                    setTextColor(R.id.title_layout_right);
                    if (catgBTselect)
                    {
                        drawbackCategoryBT();
                    }
                    if (busiBTselect)
                    {
                        drawbackBusinessBT();
                    }
                    else
                    {
                        if (business == null || business.size() == 0)
                        {
                            getBusinessInitValue();
                        }
                        else
                        {
                            expendBusMenu();
                        }
                    }
                    
                    break;
                case R.id.tv_stock:
                {
                	// Example: click stock (sends 1), click stock again (sends 0), click price,
                	// click stock again. The saved state (true) is restored, so 0 is sent again;
                	// returning to a column repeats its last direction, and only repeated clicks
                	// flip it.
                	if(clickStockSwift){
        				clickStockState=clickStockLastState;
        			}
        			clickStockLastState=clickStockState;
                    if (!clickStockState)
                    {
                        stockCurrSequence = 1;
                        clickStockState = true;
                    }
                    else
                    {
                        stockCurrSequence = 0;
                        clickStockState = false;
                    }
                    sequence=stockCurrSequence;
                    // Marks the other three columns as switched away from, so their next click
                    // restores their saved state instead of toggling.
                    clickPriceSwift = true;
                    clickRebateSwift = true;
                    clickSaleNumSwift = true;
                    clickStockSwift = false;
                    
                    // 选中库存按钮
                    setTextColor(R.id.tv_stock);
                    if (busiBTselect)
                    {
                        drawbackBusinessBT();
                    }
                    if (catgBTselect)
                    {
                        drawbackCategoryBT();
                    }
                    
                    // The chosen column is drawn white on the black button background and the
                    // other three are reset to black text on the light background.
                    tvStock.setTextColor(getResources().getColor(R.color.white));
                    tvStock.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
                    
                    tvRebates.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvRebates.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvPrice.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvPrice.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvSales.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvSales.setBackgroundColor(getResources().getColor(R.color.background_material_light));
  
                    // Loads page 1 sorted by stock with the direction just chosen; this also
                    // resets the title menus and sets freshfrom to FRESH_FROM_Type.
                    getProductLibraryBySort(Contents.AddGoodSort.goods_sort_stock);
                    break;
                }
                case R.id.tv_rebates:
                {
                	if(clickRebateSwift){
        				clickRebateState=clickRebateLastState;
        			}
        			clickRebateLastState=clickRebateState;
                    if (!clickRebateState)
                    {
                        rebateCurrSequence = 1;
                        clickRebateState = true;
                    }
                    else
                    {
                        rebateCurrSequence = 0;
                        clickRebateState = false;
                    }
                    sequence=rebateCurrSequence;
                    clickPriceSwift = true;
                    clickRebateSwift = false;
                    clickSaleNumSwift = true;
                    clickStockSwift = true;
                    
                    setTextColor(R.id.tv_rebates);
                    if (busiBTselect)
                    {
                        drawbackBusinessBT();
                    }
                    if (catgBTselect)
                    {
                        drawbackCategoryBT();
                    }
                    
                    tvRebates.setTextColor(getResources().getColor(R.color.white));
                    tvRebates.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
                    
                    tvStock.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvStock.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvPrice.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvPrice.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvSales.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvSales.setBackgroundColor(getResources().getColor(R.color.background_material_light));

                    getProductLibraryBySort(Contents.AddGoodSort.goods_sort_rebates);
                    break;
                }
                case R.id.tv_price:
                {
        			if(clickPriceSwift){
        				clickPriceState=clickPriceLastState;
        			}
        			clickPriceLastState=clickPriceState;
                    if (!clickPriceState)
                    {
                        priceCurrSequence = 1;
                        clickPriceState = true;
                    }
                    else
                    {
                        priceCurrSequence = 0;
                        clickPriceState = false;
                    }
                    sequence=priceCurrSequence;
                    
                    clickPriceSwift = false;
                    clickRebateSwift = true;
                    clickSaleNumSwift = true;
                    clickStockSwift = true;
                    
                    setTextColor(R.id.tv_price);
                    if (busiBTselect)
                    {
                        drawbackBusinessBT();
                    }
                    if (catgBTselect)
                    {
                        drawbackCategoryBT();
                    }
                    tvPrice.setTextColor(getResources().getColor(R.color.white));
                    tvPrice.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
                    
                    tvStock.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvStock.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvRebates.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvRebates.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvSales.setTextColor( getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvSales.setBackgroundColor(getResources().getColor(R.color.background_material_light));
  
                    getProductLibraryBySort(Contents.AddGoodSort.goods_sort_price);
                    break;
                }
                case R.id.tv_sales:
                {
                	if(clickSaleNumSwift){
        				clickSaleNumState=clickSaleNumLastState;
        			}
        			clickSaleNumLastState=clickSaleNumState;
                    if (!clickSaleNumState)
                    {
                        salenumCurrSequence = 1;
                        clickSaleNumState = true;
                    }
                    else
                    {
                        salenumCurrSequence = 0;
                        clickSaleNumState = false;
                    }
                    sequence=salenumCurrSequence;
                    
                    clickPriceSwift = true;
                    clickRebateSwift = true;
                    clickSaleNumSwift = false;
                    clickStockSwift = true;
                    
                    setTextColor(R.id.tv_sales);
                    if (busiBTselect)
                    {
                        drawbackBusinessBT();
                    }
                    if (catgBTselect)
                    {
                        drawbackCategoryBT();
                    }
                    tvSales.setTextColor(getResources().getColor(R.color.white));
                    tvSales.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_black));
                    
                    tvStock.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvStock.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvRebates.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvRebates.setBackgroundColor(getResources().getColor(R.color.background_material_light));
                    tvPrice.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_black));
                    tvPrice.setBackgroundColor(getResources().getColor(R.color.background_material_light));

                    getProductLibraryBySort(Contents.AddGoodSort.goods_sort_sales);
                    break;
                }
                // With a menu open or nothing selected, confirm only closes the menus. Otherwise
                // shop mode sends the selected ids to AddProductsTask, and the other mode returns
                // the selection to the caller.
                case R.id.tv_bottom_confirm:
                    if (busiBTselect || catgBTselect || listjson.size() == 0)
                    {
                        drawbackAllMenu();
                    }
                    else
                    {
                        if (Contents.IntentValue.myshop == item)
                        {
                            // Joins the ids with commas and no trailing comma; for ids "12" and
                            // "15" the task receives "12,15".
                            String ids = "";
                            JSONObject json;
                            String productId;
                            int allidsize = listjson.size();
                            for (int i = 0; i < allidsize; i++)
                            {
                                try
                                {
                                    json = listjson.get(i);
                                    productId = json.getString(Contents.HttpResultKey.id);
                                    ids += productId;
                                }
                                catch (JSONException e)
                                {
                                    e.printStackTrace();
                                }
                                if (i != allidsize - 1)
                                {
                                    ids += ",";
                                }
                            }
                            // While a submission is in flight, further confirms are ignored; reply
                            // codes 124 and 125 set the handle back to null.
                            if (null == addProductsTask)
                            {
                                LoadingDialog.showLoading(AddNewGoodsActivity.this, handler);
                                addProductsTask = new AddProductsTask(AddNewGoodsActivity.this, handler);
                                String par[] = { ids };
                                addProductsTask.execute(par);
                            }
                        }
                        else
                        {
                            try
                            {
                                // Returns the selection in the same {product: [...]} form
                                // initValue reads, under result code 3, reusing the launching
                                // intent.
                                JSONObject jsonobject = new JSONObject();
                                JSONArray arrar = new JSONArray();
                                for (int k = 0; k < listjson.size(); k++)
                                    arrar.put(listjson.get(k));
                                jsonobject.put(Contents.HttpResultKey.product, arrar);
                                cbintent.putExtra(Contents.IntentKey.jsongoods, jsonobject.toString());
                                setResult(3, cbintent);
                                finish();
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
    };
    
    // All task replies arrive here. msg.obj is parsed as JSON when present, then msg.what selects
    // the action. Any exception, including a case that reads jsonObject when msg.obj was null,
    // falls into the outer catch, which shows the timeout toast and stops every task.
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            Log.i(TAG, "msg.what=" + msg.what);
            try
            {
                JSONObject jsonObject = null;
                if (msg.obj != null)
                {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what)
                {
                    // Timeout: closes the dialog, tells the user and cancels every running task.
                    case 0:// 处理超时的异常
                        LoadingDialog.dismissLoading();
                        UiUtils.ToastMessage(AddNewGoodsActivity.this, getString(R.string.common_network_timeout));
                        stopAllTask();
                        break;
                    // On page 1 the reply array becomes the whole list; on later pages its rows
                    // are appended. An empty array changes nothing.
                    case 18:// 追加商品数据
                    {
                        LoadingDialog.dismissLoading();
                        JSONArray array = jsonObject.getJSONArray(Contents.HttpResultKey.product);
                        if (array.length() != 0)
                        {
                            if (page == 1)
                            {
                                allJsonArray = array;
                                break;
                            }
                            int arraylength = array.length();
                            if (arraylength > 0)
                            {
                                for (int i = 0; i < arraylength; i++)
                                {
                                    allJsonArray.put(array.getJSONObject(i));
                                }
                            }
                        }
                        break;
                    }
                    // Category reply: the parsed list replaces the old one and the menu opens only
                    // if the category button is marked as open.
                    case 72:// 成功体现在上方类目菜单
                        category = parseCategory(jsonObject);
                        if (catgBTselect)
                        {
                            expandCatgMenu();
                        }
                        break;
                    case 70:
                        business = parseBusiness(jsonObject);
                        if (busiBTselect)
                        {
                            expendBusMenu();
                        }
                        break;
                    // Add succeeded: clears the in-flight guard, asks the recommend and shop pages
                    // to refresh, drops the row at pop_index and reloads the current query for the
                    // current page, then shows the server's message.
                    case 124:
                        LoadingDialog.dismissLoading();
                        addgoodSuc = true;
                        addProductsTask = null;
                        // 刷新商品列表
                        String[] par = null;
                        RecommendFragment.setRefreshRecommendGoods();// 推荐页刷新
                        MyShopFragment.setRefreshGoods();
                        switch (freshfrom)
                        {
                            case FRESH_FROM_DEFAULT:
                                par = new String[7];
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
                                par = new String[7];
                                par[0] = String.valueOf(storeId);
                                par[1] = String.valueOf(page);
                                par[4] = searchText;
                                break;
                            case FRESH_FROM_Type:
                                par = new String[7];
                                par[0] = String.valueOf(storeId);
                                par[1] = String.valueOf(page);
                                par[4] = searchText;
                                par[5] = mSort+"";    
                                par[6] = String.valueOf(sequence);
                                break;
                        }
                        JSONArray tmpJA=new JSONArray();
    					for(int i = 0; i < allJsonArray.length(); i++){  
    	                   // Unlike onActivityResult, this copy skips pop_index without checking
    	                   // for a returned id; an index outside the array drops nothing.
    	                   if(i!=pop_index){
    	                   tmpJA.put(allJsonArray.get(i));
    	                   }
    					}
    					allJsonArray=tmpJA;
                        getProductLibraryTask_ = new getProductLibraryTask(AddNewGoodsActivity.this, handler);
                        getProductLibraryTask_.execute(par);
                        
                        // 添加成功后，提示成功信息
                        UiUtils.ToastMessage(AddNewGoodsActivity.this, jsonObject.getString(Contents.HttpKey.Message));
                        break;
                    // Add refused: clears the in-flight guard so confirm can be pressed again, and
                    // shows the server's message.
                    case 125:
                        LoadingDialog.dismissLoading();
                        addProductsTask = null;
                        // 添加失败后，提示错误信息
                        UiUtils.ToastMessage(AddNewGoodsActivity.this, jsonObject.getString(Contents.HttpKey.Message));
                        break;
                    // Full-list reply: the selection and list are cleared, and the "data" array
                    // replaces them only when the Data field is non-empty and not the text "null".
                    // For example, Data "null" leaves the list empty and shows ll_null_goods
                    // instead of the list.
                    case 74:
                        try
                        {
                            LoadingDialog.dismissLoading();
                            listjson.clear();
                            allJsonArray = new JSONArray();
                            JSONArray ja = null;
                            if (!jsonObject.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")
                                && jsonObject.getString(Contents.HttpKey.Data).length() > 0)
                            {
                                ja = jsonObject.getJSONArray(Contents.HttpResultKey.data);
                                allJsonArray = ja;
                            }
                            
                            page = 1;
                            if (allJsonArray.length() == 0)
                            {
                                ll_null_goods.setVisibility(View.VISIBLE);
                                mPullListView.setVisibility(View.GONE);
                            }
                            else
                            {
                                ll_null_goods.setVisibility(View.GONE);
                                mPullListView.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        catch (Exception e)
                        {
                            Log.i("lihe", "yichang :" + e.toString());
                            UiUtils.ToastMessage(AddNewGoodsActivity.this, getString(R.string.common_network_timeout));
                        }
                        break;
                    // Failure of a full reload: the page goes back to 1 and any pull animation is
                    // stopped.
                    case 75:
                        LoadingDialog.dismissLoading();
                        page = 1;
                        UiUtils.ToastMessage(AddNewGoodsActivity.this, getString(R.string.common_network_timeout));
						mPullListView.onRefreshComplete();
                        break;
                    // Load-more error: the page number raised in onRefresh is lowered again, so
                    // the next pull asks for the same page.
                    case 77:// 处理错误的异常
                        LoadingDialog.dismissLoading();
                        page = page - 1;
                        mPullListView.onRefreshComplete();
                        UiUtils.ToastMessage(AddNewGoodsActivity.this, getString(R.string.common_network_timeout));
                        break;
                    case 155:// 结束
                        stopAllTask();
                        break;
                    // Load-more reply: an empty page means no more data, so the page number is
                    // rolled back and the user is told. Otherwise the new rows are appended after
                    // the existing ones.
                    case 76:
                        LoadingDialog.dismissLoading();
                        try
                        {
                            JSONArray j = new JSONArray();
                            if (!jsonObject.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")
                                && jsonObject.getString(Contents.HttpKey.Data).length() > 0)
                            {
                                j = jsonObject.getJSONArray(Contents.HttpResultKey.data);
                            }
                            Log.i(TAG, "REFRASH_PRODUCT_LIBRARY_SUCCESSj.length()" + j.length());
                            //页码达不到需要的页数时，提示消息后并终止loadMore继续往组装数组
                            if(j.length() == 0){
                                UiUtils.ToastMessage(AddNewGoodsActivity.this,getString(R.string.addgoods_nomore_goods));
                                page = page - 1;
                                mPullListView.onRefreshComplete();
                                break;
                            }
                            if (j.length() > 0)
                            {
                                int index = allJsonArray.length();
                                for (int i = 0; i < j.length(); i++)
                                {
                                    // A row is skipped when its JSON text already occurs inside
                                    // the text of the whole list. For example, with 20 rows shown
                                    // and 3 of 20 new rows already present, 17 rows are written at
                                    // indexes 20 to 36.
                                    if(!allJsonArray.toString().contains(j.get(i).toString())){
                                        allJsonArray.put(index,j.get(i));
                                        index ++;
                                    }                                   
                                }
                                adapter.notifyDataSetChanged();
                                mPullListView.onRefreshComplete();
                            }
                        }
                        catch (Exception e)
                        {
                            Log.i("lihe", "这是咋啦？");
                            UiUtils.ToastMessage(AddNewGoodsActivity.this,e.getMessage());
                        }
                        break;
                    // Unlisted codes only close the dialog and stop the pull animation.
                    default:
                        LoadingDialog.dismissLoading();
                        mPullListView.onRefreshComplete();
                        break;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                LoadingDialog.dismissLoading();
                UiUtils.ToastMessage(AddNewGoodsActivity.this, getString(R.string.common_network_timeout));
                stopAllTask();
            }
        }
    };
    
    // Click handler for opening a product's detail screen in add mode. The view's tag must hold
    // the row position as an integer string; it is saved so onActivityResult can drop that row
    // after an add.
    class GoodsOnClickListener
        implements View.OnClickListener
    {
        JSONObject json;
        String id;
        
        public GoodsOnClickListener(JSONObject json, String id)
        {
            this.json = json;
            this.id = id;
        }
        
        @Override
        public void onClick(View v)
        {   
            pop_index_for_addbackground=Integer.parseInt(v.getTag().toString());
            Intent intent = new Intent(AddNewGoodsActivity.this, GoodsDetailActivity.class);
            intent.putExtra(Contents.IntentKey.addgoods, true);
            intent.putExtra(Contents.IntentKey.ID, id);
            startActivityForResult(intent, RESULT_ADD_GOODS);
        }
    }
    
    // Renders allJsonArray row by row using the view-holder pattern: each inflated row keeps an
    // ItemView in its tag, so recycled rows skip the findViewById calls.
    private class MyGridAdapter extends BaseAdapter
    {
        ItemView itemView = null;
        public MyGridAdapter(Context context)
        {
            
        }
        
        @Override
        public int getCount()
        {
            return allJsonArray.length();
        }
        
        @Override
        public Object getItem(int position)
        {
            // Returns null instead of throwing when the entry at this position is not a JSON
            // object.
            JSONObject jsonObject;
            try
            {
                jsonObject = allJsonArray.getJSONObject(position);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                jsonObject = null;
            }
            return jsonObject;
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                itemView = new ItemView();
                convertView =
                    LayoutInflater.from(AddNewGoodsActivity.this).inflate(R.layout.item_sort_goods,
                        null);
                itemView.iv_sort_good = (ImageView)convertView.findViewById(R.id.iv_sort_good);
                itemView.iv_goods_add = (CheckBox)convertView.findViewById(R.id.iv_goods_add);
                itemView.tv_goods_name = (TextView)convertView.findViewById(R.id.tv_goods_name);
                itemView.tv_goods_price = (TextView)convertView.findViewById(R.id.tv_goods_price);
                itemView.tv_goods_sales = (TextView)convertView.findViewById(R.id.tv_goods_sales);
                
                convertView.setTag(itemView);
            }
            else
            {
                itemView = (ItemView)convertView.getTag();
            }
            
            try
            {
                JSONObject json = allJsonArray.getJSONObject(position);
                String productName = json.getString(Contents.HttpResultKey.productName);
                String sales = json.getString(Contents.HttpResultKey.sales);
                String productImage = json.getString(Contents.HttpResultKey.productImage);
                final String id = json.getString(Contents.HttpResultKey.id);
                String productPrice = json.getString(Contents.HttpResultKey.productPrice);
                // Detaches and clears any old background on the recycled image view before Picasso
                // loads the new picture.
                Drawable d = itemView.iv_sort_good.getBackground();
                if (null != d)
                {
                    d.setCallback(null);
                    itemView.iv_sort_good.destroyDrawingCache();
                    itemView.iv_sort_good.setBackgroundDrawable(null);
                }
                
                // Loads the product image resized to 200 by 200 and centre-cropped, with the grey
                // logo shown while loading and on error.
                Picasso.with(AddNewGoodsActivity.this)
                    .load(productImage)
                    .resize(200, 200)
                    .error(R.drawable.ic_logo_gray)
                    .placeholder(R.drawable.ic_logo_gray)
                    .centerCrop()
                    .into(itemView.iv_sort_good);
                
                itemView.tv_goods_name.setText(productName + "\n");
                itemView.tv_goods_price.setText(getResources().getString(R.string.SortSaleActivity_unit_yuan) + productPrice);
                itemView.tv_goods_sales.setText(getResources().getString(R.string.CkGoods_sold_goods)+sales);
                // 绑定本行的勾选框，避免点击时操作到最后绑定的行
                final CheckBox addBox = itemView.iv_goods_add;
                // The checked state comes from the row's flage value "1"; setRowFlag updates that
                // value after each server reply, so a recycled row shows the correct state when it
                // is bound again.
                addBox.setChecked("1".equals(json.optString(Contents.HttpResultKey.flage)));
                addBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // 点击时勾选框已切换：现在勾选表示要添加，取消勾选表示要删除
                        boolean isChecked = addBox.isChecked();
                        if (!isChecked)
                        {
                            // 已添加，删除商品操作
                            onDeleteProducts(addBox, id);
                        }
                        else
                        {
                            // 未添加，新增商品操作
                            onAddProducts(addBox, id);
                        }
                    }
                });
                
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return convertView;
        }
    }
    
    @Override
    public void onBackPressed()
    {
        // An open drop-down is closed first; Back only leaves the screen when no menu is open, and
        // then requests refreshes if the shop changed.
        if (busiBTselect || catgBTselect)
        {
            drawbackAllMenu();
        }
        else
        {
            if (addgoodSuc)
            {
                RecommendFragment.setRefreshRecommendGoods();//推荐页刷新
                MyShopFragment.setRefreshGoods();//店铺刷新 
                addgoodSuc = false;
            }
            
            super.onBackPressed();
        }
    }
    
    // 隐藏顶部搜索条
    private void hideTopSearchBar() {
        isTopSearchBarShown=false;
        topSearchBar.setVisibility(View.GONE);
        tvTopTitle.setVisibility(View.VISIBLE);
    }    
    
    // Fetches the brand list again; the reply (code 70) opens the menu only if busiBTselect is set
    // at that time.
    private void getBusinessInitValue()
    {
        getBusinessTask = new GetBusinessTask(AddNewGoodsActivity.this, handler);
        getBusinessTask.execute();
    }
    
    private void getCategoryInitValue()
    {
        getCategoryTask = new GetCategoryTask(AddNewGoodsActivity.this, handler);
        getCategoryTask.execute("1", "1");
    }
    
    // Clears both open flags and hides the backdrop that holds both menu lists, so no drop-down
    // remains visible.
    private void drawbackAllMenu()
    {
        catgBTselect = false;
        busiBTselect = false;
        lay_menu_bg.setVisibility(View.GONE);
    }
    
    private void drawbackBusinessBT()
    {
        busiBTselect = false;
        lay_menu_bg.setVisibility(View.GONE);
    }
    
    private void drawbackCategoryBT()
    {
        catgBTselect = false;
        lay_menu_bg.setVisibility(View.GONE);
    }
    
    // Switches to search mode with the trimmed text and asks for page 1. The list is emptied at
    // once, so old rows disappear before the reply comes in.
    private void searchProduct()
    {
        freshfrom = FRESH_FROM_SEARCH;
        searchText = etSearchText.getText().toString().trim();
        Log.i(TAG, "text_search=" + searchText);
        
        drawbackAllMenu();
        
        page = 1;
        
        LoadingDialog.showLoading(this, handler);
        
        String[] par = new String[7];
        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[4] = searchText;
        allJsonArray = new JSONArray();
        adapter.notifyDataSetChanged();
        
        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
    }

    // Marks the brand menu open and, when brands exist, shows the first level with a new adapter,
    // so no row starts highlighted; the second level stays hidden until a brand is picked.
    public void expendBusMenu()
    {
        busiBTselect = true;
        if (business.size() > 0)
        {
            lay_menu_bg.setVisibility(View.VISIBLE);
            listview_pars.setVisibility(View.VISIBLE);
            listview_son.setVisibility(View.GONE);
            listview_pars.setOnItemClickListener(new BusFirstMenuListOnItemClickListener());
            busFlistAdp = new BusinessFMenuListAdapter(AddNewGoodsActivity.this);
            listview_pars.setAdapter(busFlistAdp);
        }
    }
    
    // Turns the brand reply into menu entries. A header entry with id "0" goes first, followed by
    // each brand with its categories, and each brand's subcategories start with an "all goods"
    // entry with id "0". Empty or "null" Data gives an empty list, and any parse error gives null.
    private ArrayList<Business> parseBusiness(JSONObject json)
    {
        try
        {
            subsMap.clear();
            ArrayList<Business> list = new ArrayList<Business>();
            
            JSONObject jo = json;
            if (!jo.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")
                && jo.getString(Contents.HttpKey.Data).length() > 0)
            {
                JSONArray ja = new JSONArray(jo.getString(Contents.HttpKey.Data));
                Log.i("shb", "abc:" + ja.length());
                for (int i = 0; i < ja.length(); i++)
                {
                    Business bs = new Business();
                    bs.id = ja.getJSONObject(i).getString(Contents.HttpResultKey.BRAND_ID);
                    bs.businessName = ja.getJSONObject(i).getString(Contents.HttpResultKey.BRAND_NAME);
                    bs.businessSortId = ja.getJSONObject(i).getString(Contents.HttpResultKey.BRAND_ID);
                    JSONArray subja = ja.getJSONObject(i).getJSONArray("Categorys");
                    for (int j = 0; j < subja.length(); j++)
                    {
                        JSONObject temp = subja.getJSONObject(j);
                        SubCategory scg = new SubCategory();
                        scg.subCategoryId = temp.getString(Contents.HttpResultKey.CategoryId);
                        scg.subCategoryName = temp.getString(Contents.HttpResultKey.CategoryName);
                        scg.subCategorySortId = "0";
                        bs.subcategory.add(scg);
                    }
                    
                    SubCategory scg = new SubCategory();
                    scg.subCategoryId = "0";
                    scg.subCategoryName = getString(R.string.CkGoods_all_goods);
                    scg.subCategorySortId = "0";
                    bs.subcategory.add(0, scg);
                    list.add(bs);
                }
                
                // For example, two brands in Data produce three entries: the header at position 0,
                // which the first-level listener treats as "all goods", then the two brands.
                Business bs = new Business();
                bs.id = "0";
                bs.businessName = getString(R.string.CkGoods_title_brand);
                bs.businessSortId = "0";
                list.add(0, bs);
                return list;
            }
            else
            {
                return list;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("shb", e.toString());
            return null;
        }
    }
    
    // Cleared at the start of each parseBusiness call.
    private HashMap<String, ArrayList<SubCategory>> subsMap =
        new HashMap<String, ArrayList<SubCategory>>();
    
    // Same as expendBusMenu but for categories; the open flag is set even when the list is empty,
    // in which case nothing is shown.
    public void expandCatgMenu()
    {
        catgBTselect = true;
        
        if (category.size() > 0)
        {
            lay_menu_bg.setVisibility(View.VISIBLE);
            listview_pars.setVisibility(View.VISIBLE);
            listview_son.setVisibility(View.GONE);
            
            listview_pars.setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());
            catgFlistAdp = new CatgFMenuListAdapter(AddNewGoodsActivity.this);
            listview_pars.setAdapter(catgFlistAdp);
        }
    }
    
    /**
     * 选择全部商品，即商品库 重新加载数据
     */
    private void selectAllGoods()
    {
        // Reloads page 1 with brand slot 2 set to "0", then switches to default mode, so later
        // pages of this list are requested with the store and page only.
        LoadingDialog.showLoading(this, handler);
        
        page = 1;
        String[] par = new String[7];
        par[0] = String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[2] = "0";
        
        allJsonArray = new JSONArray();
        adapter.notifyDataSetChanged();
        
        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
        
        freshfrom = FRESH_FROM_DEFAULT;
        drawbackAllMenu();
    }
    
    // Slot 2 always carries the chosen brand; slot 3 carries the chosen subcategory unless the
    // "all" row was picked. Example: brand "7", subcategory "31", page 2 gives {storeId, "2", "7",
    // "31", null, null, null}.
    private String[] buildRefreshParmsFromBusi()
    {
        String[] par = null;
        if (secdall)
        {
            par = new String[7];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[2] = busifmenu_select;
        }
        else
        {
            par = new String[7];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[2] = busifmenu_select;
            par[3] = smenu_select;
        }
        return par;
    }
    // Category queries use slot 3 only: the parent category when the "all" row was picked,
    // otherwise the chosen subcategory; slot 2 stays null.
    private String[] buildRefreshParmsFromCatg()
    {
        String[] par = null;
        if (secdall)
        {
            par = new String[7];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[3] = catgfmenu_select;
        }
        else
        {
            par = new String[7];
            par[0] = String.valueOf(storeId);
            par[1] = String.valueOf(page);
            par[3] = smenu_select;
        }
        return par;
    }
    
    // Any sort click clears brand and category filters, resets the titles and empties the list
    // before requesting page 1 with slots 5 and 6 set.
    private void getProductLibraryBySort(int openMethod){
        LoadingDialog.showLoading(this, handler);
        initMenu();
        freshfrom=FRESH_FROM_Type;
        this.mSort=openMethod;
        page=1;
        String[] par =
            new String[7];
        par[0] =
            String.valueOf(storeId);
        par[1] = String.valueOf(page);
        par[5] = mSort+"";
        par[6] = String.valueOf(sequence);
        allJsonArray = new JSONArray();
        adapter.notifyDataSetChanged();

        getProductLibraryTask_ = new getProductLibraryTask(this, handler);
        getProductLibraryTask_.execute(par);
    }

    class BusFirstMenuListOnItemClickListener
        implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3)
        {
            // The highlight follows the tapped row; notifyDataSetInvalidated makes the list redraw
            // every row with the new selectedPosition.
            busFlistAdp.setSelectedPosition(pos);
            busFlistAdp.notifyDataSetInvalidated();
            // Row 0 is the header entry from parseBusiness, so it reloads the whole library
            // instead of opening a second level.
            if (pos == 0) // 商品库 全部商品商品
            {
                selectAllGoods();
                tv_title_brand.setText(R.string.CkGoods_title_brand);
                setTextColor(R.id.tv_title_brand);
            }
            else
            {
                // The tapped row's Business comes from the holder its adapter stored in the view
                // tag. Picking a brand only opens the second level; no request is sent until a
                // second-level row is chosen.
                BusParsItemView itemView = (BusParsItemView)v.getTag();
                Business busniss = itemView.business;
                busifmenu_select = busniss.id;
                busParentName = busniss.businessName;
                if (busniss.subcategory.size() > 0)
                {
                    freshfrom = FRESH_FROM_BUSINESS;
                    listview_son.setVisibility(View.VISIBLE);
                    listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());
                    listview_son.setAdapter(new SecondMenuListAdapter(AddNewGoodsActivity.this,
                        busniss.subcategory));
                }
            }
        }
    }
    
    private static class BusParsItemView
    {
        Business business;
        TextView tv_parents_munu;
    }
    
    class CatgFirstMenuListOnItemClickListener
        implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3)
        {
            catgFlistAdp.setSelectedPosition(pos);
            catgFlistAdp.notifyDataSetInvalidated();
            // Row 0 is the "all goods" category added by parseCategory, so it reloads the whole
            // library.
            if (pos == 0)
            {
                selectAllGoods();
                tv_title_type.setText(R.string.CkGoods_title_types);
                tv_title_type.setTextColor(getResources().getColor(
                    R.color.AddNewGoodsActivity_red));
                setTextColor(R.id.tv_title_type);
            }
            else
            {
                // The category id is saved for secdall queries. Parsed categories always include
                // at least their "all" subcategory, so the second level opens for every real
                // category.
                CatgParsItemView itemView = (CatgParsItemView)v.getTag();
                Category category = itemView.category;
                catgfmenu_select = category.categoryId;
                if (category.subcategory.size() > 0)
                {
                    freshfrom = FRESH_FROM_CATEGORY;
                    categoryParentName = category.categoryName;
                    listview_son.setVisibility(View.VISIBLE);
                    listview_son.setOnItemClickListener(new SecdMenuListOnItemClickListener());
                    SecondMenuListAdapter sondapter =
                        new SecondMenuListAdapter(AddNewGoodsActivity.this, category.subcategory);
                    listview_son.setAdapter(sondapter);
                }
            }
        }
    }
    
    private static class CatgParsItemView
    {
        Category category;
        TextView tv_parents_munu;
    }
    
    class SecdMenuListOnItemClickListener
        implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3)
        {
            SonItemView itemView = (SonItemView)v.getTag();
            SubCategory subc = itemView.subCategory;
            smenu_select = subc.subCategoryId;
            String categoryName = subc.subCategoryName;
            
            String[] par = null;
            // Row 0 of every second-level list is the "all goods" entry, so it switches the
            // builders to filter by the parent alone.
            if (0 == pos)
            {
                secdall = true;
            }
            else
            {
                secdall = false;
            }
            // The open menu decides which filter applies and which title shows the choice: the
            // parent name for row 0, otherwise the subcategory name. The other title is reset to
            // its default label.
            if (catgBTselect)
            {
                tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
                tv_title_type.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_red));
                if (0 == pos)
                {
                    tv_title_type.setText(categoryParentName);
                }
                else
                {
                    tv_title_type.setText(categoryName);
                }
                tv_title_brand.setText(R.string.CkGoods_title_brand);
                page = 1;
                LoadingDialog.showLoading(AddNewGoodsActivity.this, handler);
                par = buildRefreshParmsFromCatg();
            }
            else if (busiBTselect)
            {
                tv_title_brand.setTextColor(getResources().getColor(R.color.AddNewGoodsActivity_red));
                tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
                if (0 == pos)
                {
                    tv_title_brand.setText(busParentName);
                }
                else
                {
                    tv_title_brand.setText(categoryName);
                }
                tv_title_type.setText(R.string.CkGoods_title_types);
                page = 1;
                LoadingDialog.showLoading(AddNewGoodsActivity.this, handler);
                
                par = buildRefreshParmsFromBusi();
            }
            // The old rows are cleared before the request, so the list shows nothing until the new
            // reply fills it; the menus close right after sending.
            allJsonArray = new JSONArray();
            adapter.notifyDataSetChanged();
            
            getProductLibraryTask_ = new getProductLibraryTask(AddNewGoodsActivity.this, handler);
            getProductLibraryTask_.execute(par);
            drawbackAllMenu();// 置空
        }
    }
    
    // First-level brand list. selectedPosition starts at -1, so no row is highlighted until
    // setSelectedPosition is called from the click listener.
    @SuppressLint("InflateParams")
    private class BusinessFMenuListAdapter
        extends BaseAdapter
    {
        LayoutInflater layoutInflater;
        private int selectedPosition = -1;// 选中的位置
        
        public BusinessFMenuListAdapter(Context context)
        {
            this.layoutInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount()
        {
            return business.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        public void setSelectedPosition(int pos)
        {
            selectedPosition = pos;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            BusParsItemView itemView;
            if (convertView == null)
            {
                itemView = new BusParsItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
                itemView.tv_parents_munu = (TextView)convertView.findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            }
            else
            {
                itemView = (BusParsItemView)convertView.getTag();
            }
            // The row's Business is stored in the holder so BusFirstMenuListOnItemClickListener
            // can read it from the tapped view.
            Business busin=business.get(position);
            itemView.tv_parents_munu.setText(" " + busin.businessName);
            itemView.business =busin;
            
            // Selected and pressed are both set so the row drawable's highlighted state persists
            // after the touch ends, and both are cleared on other rows because views are recycled.
            if (selectedPosition == position)
            {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);
            }
            else
            {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);
            }
            return convertView;
        }
    }
    
    // Same row logic as BusinessFMenuListAdapter, driven by the category list.
    @SuppressLint("InflateParams")
    private class CatgFMenuListAdapter
        extends BaseAdapter
    {
        LayoutInflater layoutInflater;
        private int selectedPosition = -1;// 选中的位置
        
        public CatgFMenuListAdapter(Context context)
        {
            this.layoutInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount()
        {
            return category.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        public void setSelectedPosition(int pos)
        {
            selectedPosition = pos;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CatgParsItemView itemView;
            if (convertView == null)
            {
                itemView = new CatgParsItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
                itemView.tv_parents_munu = (TextView)convertView.findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            }
            else
            {
                itemView = (CatgParsItemView)convertView.getTag();
            }
            itemView.category = (Category)category.get(position);
            itemView.tv_parents_munu.setText(" " + itemView.category.categoryName);
            if (selectedPosition == position)
            {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);
            }
            else
            {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);
            }
            return convertView;
        }
    }
    
    private class ItemView
    {
        ImageView iv_sort_good;
        CheckBox iv_goods_add;
        TextView tv_goods_name;
        TextView tv_goods_price;
        TextView tv_goods_sales;
    }
    
    // Second-level list for either menu; it shows the subcategory list it was built with and
    // stores each row's SubCategory in the tag for SecdMenuListOnItemClickListener.
    @SuppressLint("InflateParams")
    private class SecondMenuListAdapter
        extends BaseAdapter
    {
        LayoutInflater layoutInflater;
        ArrayList<SubCategory> subcategory = null;
        
        public SecondMenuListAdapter(Context context, ArrayList<SubCategory> subcategory)
        {
            this.layoutInflater = LayoutInflater.from(context);
            this.subcategory = subcategory;
        }
        
        @Override
        public int getCount()
        {
            return subcategory.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            return null;
        }
        
        @Override
        public long getItemId(int position)
        {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SonItemView itemView;
            if (convertView == null)
            {
                itemView = new SonItemView();
                convertView = layoutInflater.inflate(R.layout.item_son_menu, null);
                itemView.tv_son_munu = (TextView)convertView.findViewById(R.id.tv_son_munu);
                convertView.setTag(itemView);
            }
            else
            {
                itemView = (SonItemView)convertView.getTag();
            }
            
            itemView.subCategory = (SubCategory)subcategory.get(position);
            itemView.tv_son_munu.setText("   " + itemView.subCategory.subCategoryName);
            return convertView;
        }
        
    }
    
    private static class SonItemView
    {
        SubCategory subCategory;
        TextView tv_son_munu;
    }
    
    // Cancels each running task with interruption allowed and nulls its handle, which lets the
    // guarded requests (confirm, category fetch) start again.
    private void stopAllTask()
    {
        if (null != addProductsTask)
        {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }
        if (null != getBusinessTask)
        {
            getBusinessTask.cancel(true);
            getBusinessTask = null;
        }
        if (null != getCategoryTask)
        {
            getCategoryTask.cancel(true);
            getCategoryTask = null;
        }
        if (null != getProductLibraryTask_)
        {
            getProductLibraryTask_.cancel(true);
            getProductLibraryTask_ = null;
        }
    }
    
    // 获取类目数据
    private ArrayList<Category> parseCategory(JSONObject json)
    {
        // Builds the category menu from the "data" array. An "all goods" category with an empty id
        // is placed before the first real one, and each category's children follow an "all goods"
        // subcategory with an empty id. Empty or "null" Data gives an empty list, and any error,
        // such as a non-numeric Id, gives null.
        try
        {
            ArrayList<Category> list = new ArrayList<Category>();
            
            JSONObject jo = (JSONObject)json;
            if (!jo.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")
                && jo.getString(Contents.HttpKey.Data).length() > 0)
            {
                JSONArray ja = new JSONArray(jo.getString(Contents.HttpResultKey.data));
               
                Log.i(TAG, "parseCategory-size="+ja.length());
                for (int i = 0; i < ja.length(); i++)
                {
                    JSONObject jo1 = ja.getJSONObject(i);
                    if (i == 0)
                    {
                        Category cg = new Category();
                        cg.categoryId = "";
                        cg.categoryName = getString(R.string.CkGoods_all_goods);
                        cg.categoryParentId = "0";
                        cg.categorySortId = "0";
                        list.add(cg);
                    }
                    
                    Category cg = new Category();
                    cg.categoryId = jo1.getString("Id");
                    cg.categoryName = jo1.getString("Name");
                    cg.categoryParentId = jo1.getString("Pid");
                    // The numeric Id doubles as the sort key, so categories end up ordered by id;
                    // the "all goods" entry's sort id "0" keeps it ahead of any positive id.
                    cg.categorySortId = jo1.getString("Id");
                    
                    JSONArray subja = new JSONArray(jo1.getString("Childs"));
                    
                    SubCategory scg = new SubCategory();
                    scg.subCategoryId = "";
                    scg.subCategoryName = getString(R.string.CkGoods_all_goods);
                    scg.subCategorySortId = "0";
                    cg.subcategory.add(scg);
                    for (int j = 0; j < subja.length(); j++)
                    {
                        jo1 = subja.getJSONObject(j);
                        SubCategory scg1 = new SubCategory();
                        scg1.subCategoryId = jo1.getString("Id");
                        scg1.subCategoryName = jo1.getString("Name");
                        scg1.subCategoryParentId = jo1.getString("Pid");
                        scg1.subCategorySortId = "0";
                        cg.subcategory.add(scg1);
                    }
                    sortCategorySubCategory(cg);
                    list.add(cg);
                }
                sortCategory(list);
                return list;
            }
            else
            {
                return list;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
            
        }
    }

    // Keeps the "all goods" entry first. Every other subcategory has sort id "0" and compares
    // equal, and Collections.sort is stable, so those keep the order they had in the reply.
    private void sortCategorySubCategory(Category cg)
    {
        Comparator<SubCategory> subCategory = new Comparator<SubCategory>()
        {
            @Override
            public int compare(SubCategory lhs, SubCategory rhs)
            {
                int s1 = 0, s2 = 0;
                if (lhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods)))
                {
                    return -1;
                }
                else if (rhs.subCategoryName.equals(getString(R.string.CkGoods_all_goods)))
                {
                    return 1;
                }
                else
                {
                    s1 = Integer.parseInt(lhs.subCategorySortId);
                    s2 = Integer.parseInt(rhs.subCategorySortId);
                    if (s1 != s2)
                    {
                        return s1 - s2;
                    }
                    else
                    {
                        return 0;
                    }
                }
            }
        };
        Collections.sort(cg.subcategory, subCategory);
    }
    
    // Sorts categories by ascending numeric sort id; equal ids keep their existing order because
    // Collections.sort is stable.
    private void sortCategory(ArrayList<Category> result)
    {
        Comparator<Category> Category = new Comparator<Category>()
        {
            @Override
            public int compare(Category lhs, Category rhs)
            {
                int s1 = 0, s2 = 0;
                s1 = Integer.parseInt(lhs.categorySortId);
                s2 = Integer.parseInt(rhs.categorySortId);
                if (s1 != s2)
                {
                    return s1 - s2;
                }
                return 0;
            }
        };
        Collections.sort(result, Category);
    }
    
    // Updates every row whose id matches: adding stores flage "1", removing deletes the key, so
    // optString returns "" and the checkbox is unchecked when the row is bound again.
    private void setRowFlag(String productId, boolean added)
    {
        for (int i = 0; i < allJsonArray.length(); i++)
        {
            JSONObject row = allJsonArray.optJSONObject(i);
            if (row != null && productId.equals(row.optString(Contents.HttpResultKey.id)))
            {
                if (added)
                {
                    try
                    {
                        row.put(Contents.HttpResultKey.flage, "1");
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    row.remove(Contents.HttpResultKey.flage);
                }
            }
        }
    }
    
    // Sends one product id to the add endpoint; the box is set from the reply, so a failed request
    // leaves it unchecked. A success marks the shop for refresh on leaving.
    private void onAddProducts(final CheckBox checkBox, final String productId)
    {
        LoadingDialog.showLoading(this);
        RequestParams params = new RequestParams();
        params.put("productIds", productId);
        HttpHelper.loadHttpData(HttpRequestUrl.AddProducts, params, new BaseResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, String responseString)
            {
                Log.e("HttpHelper", "==========删除订单：  " + responseString);
                // The checkbox already shows the new state from the tap; the reply confirms it or
                // sets it back.
                boolean isSusses = HttpHelper.isSuccess2(AddNewGoodsActivity.this, responseString, true);
                if(isSusses){
                    checkBox.setChecked(true);
                    // The row's flag is updated too, because a recycled view is rebound from the
                    // JSON and would otherwise show the old state.
                    setRowFlag(productId, true);
                    addgoodSuc = true;
                }else{
                    checkBox.setChecked(false);
                }
            }
            
            @Override
            public void onFailure(int code, String responseString)
            {
                super.onFailure(code, responseString);
                checkBox.setChecked(false);
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                LoadingDialog.dismissLoading();
            }
        });
    }
    
    private void onDeleteProducts(final CheckBox checkBox, final String productId)
    {
        // Sends one product id to the delete endpoint; a refused request leaves the box checked.
        LoadingDialog.showLoading(this);
        RequestParams params = new RequestParams();
        params.put("productIds", productId);
        HttpHelper.loadHttpData(HttpRequestUrl.DeleteProduct, params, new BaseResponseHandler()
        {
            
            @Override
            public void onSuccess(int code, String responseString)
            {
                Log.e("HttpHelper", "==========删除订单：  " + responseString);
                boolean isSusses = HttpHelper.isSuccess2(AddNewGoodsActivity.this, responseString, true);
                // 删除成功后取消勾选，失败时商品仍在店铺中
                if(isSusses){
                    checkBox.setChecked(false);
                    setRowFlag(productId, false);
                    // Removing a product also changes the shop, so the same flag triggers the
                    // refresh on leaving.
                    addgoodSuc = true;
                }else{
                    checkBox.setChecked(true);
                }
            }
            
            @Override
            public void onFailure(int code, String responseString)
            {
                super.onFailure(code, responseString);
                checkBox.setChecked(true);
            }
            
            @Override
            public void onFinish()
            {
                super.onFinish();
                // Runs after success and failure alike, so the dialog opened before the request is
                // closed in every case.
                LoadingDialog.dismissLoading();
            }
        });
    }
}
