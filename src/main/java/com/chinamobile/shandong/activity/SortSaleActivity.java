/*
 * Shows a paged grid of products for the category passed in by the launching Intent, and lets the
 * user narrow it with a category menu, a brand menu, a keyword search or one of four sort columns.
 * Every load goes through runHttpData, which reads the shared fields catalogueid, page and
 * sequenceType and the sort check boxes, so callers set those fields first and then call it. Page
 * 1 replaces the rows in mItems, and later pages, fetched by pulling past the end of the grid, are
 * appended. Brands are fetched on start, and when that request finishes the categories are read
 * from a cached copy held through mHelper or fetched. The two radio buttons toggle a drop-down of
 * a first-level and a second-level ListView over a backdrop; a second-level pick starts a fresh
 * load and closes it. freshfrom records which filter produced the list, so the pull handler can
 * rebuild that filter for the next page.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshGridView;
import com.chinamobile.shandong.util.Business;
import com.chinamobile.shandong.util.Category;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.SubCategory;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分类售卖商品列表
 * */
@SuppressLint("UseSparseArrays")
public class SortSaleActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Compared with each product's flage value: a match opens the detail screen with addgoods
     * false, and any other value opens it with addgoods true.
     */
    private String TAG_RECOMMEND_EXIST ="1";
    /**
     * The activity itself, used by the inner classes to build intents, adapters, loading dialogs
     * and transition animations.
     */
    private Activity mContext;
    
    /**
     * Product grid that loads more only when pulled from the end; its empty view is ll_null_goods.
     */
    private PullToRefreshGridView mPullListView;
    /**
     * Holds the cached category JSON under the key category_data.
     */
    private SharedPreferencesHelper mHelper;
    
    /**跳转到添加产品界面*/
    private final static int RESULT_ADD_GOODS = 1;
    private String TAG="lihe";
    
    /**
     * Group handed to onCheckedChanged by the two buttons' click listeners.
     */
    private RadioGroup mMenuGroup;
    /**
     * Opens the category menu, and its label shows the picked category or subcategory name.
     */
    private RadioButton mRadioType;
    /**
     * Opens the brand menu, and its label shows the picked brand or subcategory name.
     */
    private RadioButton mRadioBrand;
    /**价格排序*/
    private int priceCurrSequence = 1;
    /**返利排序*/
    private int rebateCurrSequence = 1;
    /**销量排序*/
    private int salenumCurrSequence = 1;
    /**库存排序*/
    private int stockCurrSequence = 1;
    /**用于切换排序按钮点击状态*/
    private boolean clickPriceState = false;
    /**
     * Like clickPriceState, each flag holds the direction that its column's next tap gives: false
     * gives 1 and then flips to true, true gives 0 and then flips to false.
     */
    private boolean clickRebateState = false;
    private boolean clickSaleNumState = false;
    private boolean clickStockState = false;
    /**用于切换排序按钮*/
    private boolean clickPriceSwift = false;
    /**
     * Set true on a column whenever another column is tapped, so that this column's next tap first
     * restores its State flag from its LastState flag.
     */
    private boolean clickRebateSwift = false;
    private boolean clickSaleNumSwift = false;
    private boolean clickStockSwift = false;
    
    /**
     * State value as it stood just before the column's last tap. Restoring it makes a return to a
     * column send the same direction as its last tap. Example: one tap on sales sends 1 and leaves
     * LastState false; after a tap on price, the next sales tap restores State to false and sends
     * 1 again.
     */
    private boolean clickPriceLastState = false;
    private boolean clickRebateLastState = false;
    private boolean clickSaleNumLastState = false;
    private boolean clickStockLastState = false;

    /**
     * Sort direction, 1 or 0. runHttpData overwrites it before each request from the check box of
     * the current sort column, where checked gives 0.
     */
    private int sequence = 1;
    /**
     * Sort column code sent as sortid: 2 price, 3 sales, 4 rebates, 5 stock. Any other value,
     * including the starting 0, makes runHttpData take the direction from the sales check box.
     */
    private int sequenceType = 0;
    /**
     * 1-based page index. It is reset to 1 for each new filter, raised by each pull and lowered
     * again if that page's request fails.
     */
    private int page = 1;

    public String productId = null;

    /**
     * Adapter that draws the rows held in mItems.
     */
    private MyListAdapter mAdapter = null;
    
    /**
     * Sort column check boxes. Each tap toggles a box, and runHttpData turns the checked state
     * into the direction it sends.
     */
    private CheckBox tvStock=null;
    private CheckBox tvRebates=null;
    private CheckBox tvPrice=null;
    private CheckBox tvSales=null;
    
    /**
     * Label put on mRadioType when the all row of a category's second-level list is picked.
     */
    private String categoryParentName = null;
    /**
     * Label put on mRadioBrand when the all row of a brand's second-level list is picked; when it
     * is null or empty the all-goods label is shown.
     */
    private String busParentName = null;
    
    /**判断是否有商品添加成功*/
    private boolean isAddProductsSeccess = false;
    
    /**存取二维商品展示集合*/
    private JSONArray mItems = new JSONArray();
    /**顶部分类列表*/
    private ListView mTypeListView = null;
    /**顶部品牌列表*/
    private ListView mBrandListView = null;
    /**左侧菜单的列表*/
    private CatgFMenuListAdapter catgFlistAdp  = null;
    /**
     * Built the first time the brand menu opens and kept afterwards, so the highlighted row
     * survives closing and reopening the menu.
     */
    private BusinessFMenuListAdapter busFlistAdp   = null;

    /**
     * Backdrop holding the menus. It is shown when a menu opens, hidden by each drawback method,
     * and a tap on it closes both menus.
     */
    private LinearLayout lay_menu_bg=null;
    
    /**用来记录一级菜单选中的id*/
    private String busifmenu_select = null;
    /**
     * Id of the picked first-level category, "0" for the first row. It becomes catalogueid when
     * the all row of the second-level list is picked.
     */
    private String catgfmenu_select = null;
    /**用来记录二级菜单选中的id*/
    private String smenu_select = null;
    
    /**用来记录左侧布局是否展开*/
    private boolean busiBTselect = false;
    /**
     * The expand methods set at most one of busiBTselect and catgBTselect true, and each radio tap
     * reads them to decide whether to open or to close.
     */
    private boolean catgBTselect = false;
    
    /**
     * Brand tree built by parseBusiness, with a header entry at index 0; null until the brand
     * request succeeds.
     */
    private ArrayList<Business> business = null;
    /**
     * Category tree built by parseCategory, with an all-goods entry at index 0; null until cached
     * or fetched data parses.
     */
    private ArrayList<Category> category = null;
    
    //商品添加后要刷新的界面  默认刷新全部界面
    private int freshfrom = 1;
    
    private String searchText = null;
    
    /**
     * Values of freshfrom, naming the filter behind the current list so onRefresh can ask for its
     * next page. FRESH_FROM_TYPE is the value set by the sort columns.
     */
    private static final int FRESH_FROM_DEFAULT = 1;
    private static final int FRESH_FROM_BUSINESS = 2;
    private static final int FRESH_FROM_CATEGORY = 3;
    private static final int FRESH_FROM_SEARCH = 4;
    private static final int FRESH_FROM_TYPE = 5;
    
    /**
     * Sort code of the last column tap; onRefresh passes it to runHttpData as the sort argument.
     */
    private int mSort = Contents.AddGoodSort.goods_sort_def;
    
    /**
     * Brand id passed to runHttpData. It is set to "0" by all-goods and category picks, to empty
     * by sort taps, and to the picked brand in brand mode.
     */
    String jgid = "0";
    /**
     * Category id that runHttpData sends as categoryId. onCreate sets it from the Intent, and sort
     * taps and searches leave it as it is, so they stay inside the current category.
     */
    String catalogueid = "0";
    /**
     * True when the first (all) row of a second-level list was picked, so the parent's id is used
     * in place of a subcategory id.
     */
    private boolean secdall = false;
    // The text of the last search, sent again with each later page while freshfrom is FRESH_FROM_SEARCH.
    private String searchKey = "";
    
    /**
     * Only ever cleared, in onBackPressed and onDestroy.
     */
    private boolean addgoodSuc = false;
    
    /**
     * Answer setMarkCheckedState gives for a position with no entry in mCheckStatue.
     */
    private boolean chChoiseChecked = false;
    /** 列表项的选中状态 **/
    private HashMap<Integer, Boolean> mCheckStatue = new HashMap<Integer, Boolean>();
    
    /**
     * Category id and title from the launching Intent. The title labels the search toolbar, and a
     * title containing 批量 marks opened products as bulk.
     */
    private int mCategoryId = 0;
    private String mCategoryName = "";
    /**
     * When true, a product tap opens WebActivity with the preview URL instead of
     * GoodsDetailActivity.
     */
    Boolean isRoamShop = false;
    
    
    
    /**
     * Every request code, RESULT_ADD_GOODS included, falls to default and returns without calling
     * super, so a result from the detail screen changes nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        default:
            return;
        }
    }

    /**
     * Order matters here: initView runs before the Intent values are read because the type
     * button's label is set from them, and the first runHttpData call comes after catalogueid
     * already holds the Intent's category id.
     */
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 禁用软键盘
        setContentView(R.layout.activity_layout_sort_sale);
        mContext = this;
        
        mHelper = SharedPreferencesHelper.getInstance(this);
        
        initView();
        mCheckStatue.clear();

        Log.i("wh", "分类mCategoryId："+mCategoryId);
        // getExtras() returns null when the Intent carries no extras, so the launching Intent must
        // carry them. Missing keys fall back to 0, an empty title and false.
        mCategoryId = getIntent().getExtras().getInt(Contents.HttpResultKey.id,0);
        mCategoryName = getIntent().getExtras().getString(Contents.HttpResultKey.title,"");
        isRoamShop = getIntent().getExtras().getBoolean("isRoamShop");

        // The first load and any later search or sort use this category, because runHttpData reads
        // this field rather than its own argument.
        catalogueid =mCategoryId+"";
        if (!isBulk) {
            mRadioType.setText(mCategoryName);
        }
        
        // A search restarts at page 1 and switches freshfrom to search mode, so later pulls resend
        // the stored keyword. The category stays the one in catalogueid, and the brand argument is
        // empty.
        setSearchToolbar(mCategoryName, new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 关闭软键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    LoadingDialog.showLoading(mContext);
                    String key_word = v.getText().toString().trim();

                    page = 1;
                    freshfrom = FRESH_FROM_SEARCH;
                    searchKey = key_word;
                    runHttpData("","",key_word,0,1);
                    flag = true;
                }
                // Returning true only for the search action leaves every other editor action to
                // its default handling.
                return flag;
            }
        });
        
        // First page with no brand and no keyword. sequenceType is still 0 here, so the direction
        // comes from the sales check box.
        runHttpData("","","",0,1);
        // The brand request's onFinish also loads the categories, so the data for both menus
        // starts loading from this call.
        runGetBusinessTask();
    }
    
    private void initView() {
        mMenuGroup = (RadioGroup) findViewById(R.id.title_menu_group);
        mRadioType = (RadioButton) findViewById(R.id.type_radio);
        mRadioBrand = (RadioButton) findViewById(R.id.brand_radio);
        mRadioType.setChecked(true);
        
        // Taps go straight to onCheckedChanged because a RadioGroup reports no change when its
        // already checked button is tapped; this way every tap toggles its menu.
        mRadioType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortSaleActivity.this.onCheckedChanged(mMenuGroup, R.id.type_radio);
            }
        });
        mRadioBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SortSaleActivity.this.onCheckedChanged(mMenuGroup, R.id.brand_radio);
            }
        });
        
        findViewById(R.id.search_btn).setVisibility(View.INVISIBLE);
        
        lay_menu_bg = (LinearLayout) findViewById(R.id.lay_menu_bg);
        
        mTypeListView  = (ListView) findViewById(R.id.list_menu_parents);
        mBrandListView    = (ListView) findViewById(R.id.list_menu_son);
        
        lay_menu_bg.setOnClickListener(mListener);
        
        mPullListView = (PullToRefreshGridView) findViewById(R.id.pull_add_list);
        mPullListView.getRefreshableView().setEmptyView(findViewById(R.id.ll_null_goods));
        mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // page is raised before the request goes out, and onFailure lowers it again so the
                // next pull asks for the same page.
                page++;
                // Rebuilds the filter of the current list. Default, search and sort modes keep
                // jgid and catalogueid unchanged. Brand and category modes reapply the last menu
                // pick, and leave the ids unchanged while no second-level row has been picked.
                switch (freshfrom) {
                case FRESH_FROM_DEFAULT:
                    break;
                case FRESH_FROM_BUSINESS:
                    if (smenu_select == null)
                        break;
                    // An all pick sets only the brand, and the category keeps its current value.
                    if(secdall){
                        jgid= busifmenu_select;
                    }else{
                        jgid= busifmenu_select;
                        catalogueid = smenu_select;
                    }
                    break; 
                case FRESH_FROM_CATEGORY:
                    if (smenu_select == null)
                        break;
                    if(secdall){
                        catalogueid = catgfmenu_select;
                    }else{
                        catalogueid = smenu_select;
                    }
                    break; 
                case FRESH_FROM_SEARCH:
                    break; 
                case FRESH_FROM_TYPE:
                   break;
                }
                // The keyword is resent only in search mode; in any other mode it is dropped.
                runHttpData(jgid,catalogueid,freshfrom == FRESH_FROM_SEARCH ? searchKey : "",mSort,sequence);
            }
            
        });
        mAdapter = new MyListAdapter();
        // PULL_FROM_END means a pull only loads the next page; there is no pull to reload from the
        // top.
        mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullListView.setAdapter(mAdapter);
        
        tvStock=(CheckBox) findViewById(R.id.tv_stock);
        // All four sort boxes share mListener, which tells them apart by view id.
        tvStock.setOnClickListener(mListener);
        
        tvRebates=(CheckBox) findViewById(R.id.tv_rebates);
        tvRebates.setOnClickListener(mListener);
        
        tvPrice=(CheckBox) findViewById(R.id.tv_price);
        tvPrice.setOnClickListener(mListener);
        
        tvSales=(CheckBox) findViewById(R.id.tv_sales);
        tvSales.setOnClickListener(mListener);
    }
    
    /**
     * When false, onCreate labels the type button with the category title.
     */
    public boolean isBulk;
    
    
    /**
     * Parses the cached category JSON if there is any, and fetches only when nothing is cached. A
     * cached parse never opens the menu, while a fetch opens it only if catgBTselect is already
     * true. A parse error from the cached text is only logged.
     */
    private void initCategoryData() {
        String data = mHelper.getStringValue("category_data");
        if (data != null && data.length() > 0) {
            try {
                category =parseCategory(JSON.parseArray(data));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            runGetCategoryTask();
        }
    }
    
    /**
     * Requests the categories with showself and showref both set to 1. It caches the raw Data
     * array so later starts skip the request, then parses the array into category.
     */
    private void runGetCategoryTask() {
        RequestParams params = new RequestParams();
        params.put("showself", 1);
        params.put("showref", 1);
        HttpHelper.loadHttpData(HttpRequestUrl.GetCategory, params, new BaseResponseHandler() {

            @Override
            public void onSuccess(int action, String content) {
                // 解析请求
                if (HttpHelper.isSuccess(SortSaleActivity.this, content, true)) {
                    try {
                        JSONObject json = JSON.parseObject(content);
                        String Data=json.getString(Contents.HttpKey.Data);
                        // The raw text is cached before parsing, so it is kept even if parsing
                        // then fails.
                        mHelper.putStringValue("category_data",Data);
                        SortSaleActivity.this.category = SortSaleActivity.this.parseCategory(json.getJSONArray(Contents.HttpKey.Data));
                        // Reopens the menu only when it is already marked open.
                        if (SortSaleActivity.this.catgBTselect) {
                            SortSaleActivity.this.expandCatgMenu();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            @Override
            public void onFailure(int action, String content) {
                super.onFailure(action, content);
                LoadingDialog.dismissLoading();
                HttpHelper.httpFailure(SortSaleActivity.this, action, content);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                // Ends any pull-to-refresh in progress, as each request in this class does when it
                // finishes.
                mPullListView.onRefreshComplete();
            }
        });
    }
    
    /**
     * Fetches brands together with their categories. On success it parses them into business and
     * opens the brand menu only if that menu is already marked open. Whatever the outcome,
     * onFinish then loads the categories, so categories always follow brands.
     */
    private void runGetBusinessTask() {
        HttpHelper.loadHttpData(HttpRequestUrl.GetBrandCategory, new BaseResponseHandler() {
            
            @Override
            public void onSuccess(int action, String content) {
                Log.d("aaa", HttpRequestUrl.GetBrandCategory+" "+content);
                // 解析请求
                if (HttpHelper.isSuccess(SortSaleActivity.this, content, true)) {
                    try {
                        JSONObject json = JSON.parseObject(content);
                        SortSaleActivity.this.business = SortSaleActivity.this.parseBusiness(json);
                        if (SortSaleActivity.this.busiBTselect) {
                            SortSaleActivity.this.expendBusMenu();
                        }
                    } catch (JSONException e) {
                    }
                    
                }
            }
            
            @Override
            public void onFailure(int action, String content) {
                super.onFailure(action, content);
                HttpHelper.httpFailure(SortSaleActivity.this, action, content);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                mPullListView.onRefreshComplete();
                // Runs after success and failure alike, which chains the category load after the
                // brand request.
                initCategoryData();
            }
        });
    }
    
    /**
     * Highlights the tapped sort column with white text on menu_bg and resets the other three to
     * black2 on a transparent background. For the four sort ids it also sets sequenceType (stock
     * 5, rebates 4, price 2, sales 3). The two title ids reset all four columns and check the
     * matching radio button, leaving sequenceType unchanged.
     */
    private void setTextColor2(int id){
        switch(id){
        case R.id.tv_stock:
            sequenceType =  5;
            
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
            sequenceType =  4;
            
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
            sequenceType =  2;
            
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
            sequenceType =  3;
            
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
    
    /**
     * A sort tap flips that column's direction, marks the other three columns for restoring,
     * highlights the column, closes any open menu and reloads from page 1 through
     * getProductLibraryBySort. Example: the first tap on price with every flag false sets sequence
     * to 1 and clickPriceState to true, and a second tap sets 0.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            
            //商品销量排序
            case R.id.tv_sales:
                //点击之前的状态为false时候，当前状态和上一次状态相与，此时得到下降排序
                //  点击之前的状态为true时候，当前状态和上一次状态相与，此时得到上升排序
                if(clickSaleNumSwift)
                    clickSaleNumState = clickSaleNumLastState;
               
                //默认点击为下降排序
                clickSaleNumLastState = clickSaleNumState;
                // false gives 1 and primes the next tap for 0; true gives 0 and primes it for 1.
                if(!clickSaleNumState){
                    salenumCurrSequence = 1;
                    clickSaleNumState = true;
                }else{
                    salenumCurrSequence = 0;
                    clickSaleNumState = false;
                }
                // runHttpData replaces this value from tvSales' checked state once sequenceType is
                // 3.
                sequence = salenumCurrSequence;

                //其他坚挺重新开始
                clickPriceSwift = true;
                clickRebateSwift = true;
                clickSaleNumSwift = false;
                clickStockSwift = true;
                setTextColor2(R.id.tv_sales);
                if(busiBTselect)
                    drawbackBusinessBT();
                if(catgBTselect)
                    drawbackCategoryBT();
                getProductLibraryBySort(Contents.AddGoodSort.goods_sort_sales);
                break;
            //商品价格排序
            case R.id.tv_price:
                //点击之前的状态为false时候，当前状态和上一次状态相与，此时得到下降排序
                //  点击之前的状态为true时候，当前状态和上一次状态相与，此时得到上升排序
                if(clickPriceSwift)
                    clickPriceState = clickPriceLastState;
                
                //默认点击为下降排序
                clickPriceLastState = clickPriceState;
                if(!clickPriceState){
                    priceCurrSequence = 1;
                    clickPriceState = true;
                }else{
                    priceCurrSequence = 0;
                    clickPriceState = false;
                }
                sequence = priceCurrSequence;
                clickPriceSwift = false;
                clickRebateSwift = true;
                clickSaleNumSwift = true;
                clickStockSwift = true;
                setTextColor2(R.id.tv_price);
                if(busiBTselect)
                    drawbackBusinessBT();
                if(catgBTselect)
                    drawbackCategoryBT();
                getProductLibraryBySort(Contents.AddGoodSort.goods_sort_price);
                break;
            //商品返利排序
            case R.id.tv_rebates:
                //点击之前的状态为false时候，当前状态和上一次状态相与，此时得到下降排序
                //  点击之前的状态为true时候，当前状态和上一次状态相与，此时得到上升排序
                if(clickRebateSwift)
                    clickRebateState = clickRebateLastState;
                
                //默认点击为下降排序
                clickRebateLastState = clickRebateState;
                if(!clickRebateState){
                    rebateCurrSequence = 1;
                    clickRebateState = true;
                }else{
                    rebateCurrSequence = 0;
                    clickRebateState = false;
                }
                sequence = rebateCurrSequence;

                clickPriceSwift = true;
                clickRebateSwift = false;
                clickSaleNumSwift = true;
                clickStockSwift = true;
                setTextColor2(R.id.tv_rebates);
                if(busiBTselect)
                    drawbackBusinessBT();
                if(catgBTselect)
                    drawbackCategoryBT();
                getProductLibraryBySort(Contents.AddGoodSort.goods_sort_rebates);
                break;
            //商品库存排序
            case R.id.tv_stock:
                //点击之前的状态为false时候，当前状态和上一次状态相与，此时得到下降排序
                //  点击之前的状态为true时候，当前状态和上一次状态相与，此时得到上升排序
                if(clickStockSwift)
                    clickStockState = clickStockLastState;
                
                //默认点击为下降排序
                clickStockLastState = clickStockState;
                if(!clickStockState){
                    stockCurrSequence = 1;
                    clickStockState = true;
                    
                }else{
                    stockCurrSequence = 0;
                    
                    clickStockState = false;
                }
                
                sequence = stockCurrSequence;
                clickPriceSwift = true;
                clickRebateSwift = true;
                clickSaleNumSwift = true;
                clickStockSwift = false;
                
                setTextColor2(R.id.tv_stock);
                if(busiBTselect)
                    drawbackBusinessBT();
                if(catgBTselect)
                    drawbackCategoryBT();
                
                getProductLibraryBySort(Contents.AddGoodSort.goods_sort_stock);
                
                break;
                
            // A backdrop tap closes both menus without reloading.
            case R.id.lay_topbar:
            case R.id.lay_menu_bg:
            	drawbackAllMenu();
                break;
            }
        }
    };
    
    /**
     * Starts a sorted list from page 1. The button labels go back to their defaults, freshfrom
     * becomes FRESH_FROM_TYPE (5), and the rows and check states are cleared at once so old rows
     * vanish before the response arrives. The brand filter is dropped by emptying jgid, but
     * catalogueid is kept and runHttpData still sends it.
     */
    private void getProductLibraryBySort(int Sort) {
        mRadioBrand.setText(R.string.CkGoods_title_brand);
        mRadioType.setText(R.string.CkGoods_title_type);
        freshfrom = 5;
        mSort = Sort;
        page = 1;
        mItems = new JSONArray();
        mCheckStatue.clear();
        mAdapter.notifyDataSetChanged();
        jgid = "";
        runHttpData("","","",mSort,sequence);
    }

    /**
     * Closing only clears the open flags and hides the backdrop; adapters and selections are kept
     * for the next time a menu opens.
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
    
    /**
     * Back closes an open menu first. Only with both menus closed does it finish, and it returns
     * result 1011 when isAddProductsSeccess is set.
     */
    @Override
    public void onBackPressed() {
        if(busiBTselect || catgBTselect){
        	drawbackAllMenu();
        }else{
            if(addgoodSuc){
                addgoodSuc = false;
            }
            if(isAddProductsSeccess){
                setResult(1011);
                finish();
            }else{
                finish();
            }
        }
    }
    
    @Override
    public void onDestroy(){
        if(addgoodSuc){
            addgoodSuc = false;
        }
        
        super.onDestroy();
    }
    
    /** 
     * 显示品牌菜单 
     * */
    public void expendBusMenu() {
        // Marks the brand menu open and the category menu closed, even when business is empty and
        // nothing is shown. business must be non-null by the time this runs.
        busiBTselect = true;
        catgBTselect = false;
        
        if(business.size() > 0){
            // Each opening gives the header entry at index 0 a fresh one-row list with id "0", so
            // the second-level list starts with a single all-goods row.
            business.get(0).subcategory = new ArrayList<SubCategory>();
            SubCategory subCategory = new  SubCategory();
            subCategory.subCategoryName = "所有商品";
            subCategory.subCategoryId ="0";
            business.get(0).subcategory.add(subCategory);
            lay_menu_bg.setVisibility(View.VISIBLE);
            mTypeListView.setVisibility(View.VISIBLE);
            mBrandListView.setVisibility(View.VISIBLE);
            mTypeListView.setOnItemClickListener(new BusFirstMenuListOnItemClickListener());
            // Reusing the adapter keeps the highlighted row, and while that row is the first one
            // busifmenu_select is reset to "0".
            if(busFlistAdp == null)
            	busFlistAdp = new BusinessFMenuListAdapter(mContext);
            if (busFlistAdp.selectedPosition == 0) {
            	busifmenu_select = "0";
			}
            
            mTypeListView.setAdapter(busFlistAdp);

            // Opening the menu switches later pulls to brand mode, even before anything is picked.
            freshfrom = 2;

            mBrandListView.setVisibility(View.VISIBLE);
            mBrandListView.setOnItemClickListener(new SecdMenuListOnItemClickListener());
            // The second-level list shows the header's single row until a first-level brand is
            // tapped.
            SecondMenuListAdapter bitsAdp = new SecondMenuListAdapter(mContext,business.get(0).subcategory);
            mBrandListView.setAdapter(bitsAdp);
        }
    }

    /**
     * Same steps as expendBusMenu for categories, and category must be non-null here. freshfrom
     * becomes 3, and categoryParentName becomes the all-goods row's name, which labels the type
     * button if that row is picked before any category is chosen.
     */
    public void expandCatgMenu() {
    	catgBTselect = true;
    	busiBTselect = false;
        if(category.size() > 0){
            category.get(0).subcategory = new ArrayList<SubCategory>();
            SubCategory subCategory = new  SubCategory();
            subCategory.subCategoryName = "所有商品";
            subCategory.subCategoryId ="0";
            category.get(0).subcategory.add(subCategory);
            
            lay_menu_bg.setVisibility(View.VISIBLE);
            mTypeListView.setVisibility(View.VISIBLE);
            mBrandListView.setVisibility(View.VISIBLE);
            
            mTypeListView.setOnItemClickListener(new CatgFirstMenuListOnItemClickListener());
            if(catgFlistAdp == null)
            	catgFlistAdp = new CatgFMenuListAdapter(mContext);
            if (catgFlistAdp.selectedPosition == 0) {
            	catgfmenu_select = "0";
            }
            mTypeListView.setAdapter(catgFlistAdp);

            freshfrom = 3;
            categoryParentName = subCategory.subCategoryName;
            mBrandListView.setVisibility(View.VISIBLE);
            mBrandListView.setOnItemClickListener(new SecdMenuListOnItemClickListener());
            SecondMenuListAdapter cggdAdp = new SecondMenuListAdapter(mContext,category.get(0).subcategory);
            mBrandListView.setAdapter(cggdAdp);
        }
    }
    
    /**
     * Clears every filter: both ids go back to "0" and freshfrom to default, the first page is
     * requested, and then the menus close. The "0" argument is the brand, and categoryId "0" comes
     * from the field.
     */
    private void selectAllGoods() {
        page = 1;
        mItems = new JSONArray();
        mCheckStatue.clear();
        mAdapter.notifyDataSetChanged();
        jgid = "0";
        catalogueid = "0";
        runHttpData("0","","",0,1);
        freshfrom = 1;
        drawbackAllMenu();
    }
    
  //解析二级分类
    private  ArrayList<Category> parseCategory(JSONArray ja) {
        // Builds the two-level category list. An all-goods Category with id "" goes in before the
        // first server entry, and each server entry gets an all-goods subcategory with id "" ahead
        // of its Childs. Example: [A with children x and y, B with none] gives [all, A{all, x, y},
        // B{all}]. An empty array gives an empty list, and any exception gives null.
        try {
            ArrayList<Category> list = new ArrayList<Category>();
            
            for(int i=0;i<ja.size();i++){
                JSONObject jo=ja.getJSONObject(i);
                
                if(i==0){
                    Category cg=new Category();
                    cg.categoryId="";
                    cg.categoryName=getString(R.string.CkGoods_all_goods);
                    cg.categoryParentId="0";
                    cg.categorySortId="0";
                    list.add(cg);
                }
                Category cg = new Category();
                cg.categoryId=jo.getString("Id");
                cg.categoryName=jo.getString("Name");
                cg.categoryParentId=jo.getString("Pid");
                cg.categorySortId=jo.getString("Id");
                
                // Childs is read as text and then parsed again into an array.
                JSONArray subja=JSON.parseArray(jo.getString("Childs"));
                
                SubCategory scg=new SubCategory();
                scg.subCategoryId="";
                scg.subCategoryName= getString(R.string.CkGoods_all_goods);
                scg.subCategorySortId="0";
                cg.subcategory.add(scg);
                
                for(int j=0;j<subja.size();j++){
                    jo=subja.getJSONObject(j);
                    
                    SubCategory scg1=new SubCategory();
                    scg1.subCategoryId=jo.getString("Id");
                    scg1.subCategoryName=jo.getString("Name");
                    scg1.subCategoryParentId=jo.getString("Pid");
                    scg1.subCategorySortId="0";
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
    
    HashMap<String, ArrayList<SubCategory>> subsMap = new HashMap<String, ArrayList<SubCategory>>();
    
    //解析一级品牌
    private  ArrayList<Business> parseBusiness(JSONObject json) {
        // Builds the brand list. Each brand uses its id as both id and sort id, its Categorys
        // become subcategories, and an all-goods row with id "0" goes first among them. A header
        // Business with id "0" and the brand title then goes in at index 0, so two brands give
        // three entries. A Data value of "null" or empty gives an empty list, and any exception
        // gives null.
        ArrayList<Business> list = new ArrayList<Business>();
        subsMap.clear();
        JSONObject jo;
        JSONArray ja;
        try {
            jo = json;
            if (!jo.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")&&jo.getString(Contents.HttpKey.Data).length() > 0) {
                ja = JSON.parseArray(jo.getString(Contents.HttpKey.Data));
                

                for(int i=0;i<ja.size();i++){
                    Business bs = new Business();   
                    bs.id              = ja.getJSONObject(i).getString(Contents.HttpResultKey.BRAND_ID);
                    bs.businessName    = ja.getJSONObject(i).getString(Contents.HttpResultKey.BRAND_NAME);
                    bs.businessSortId    = ja.getJSONObject(i).getString(Contents.HttpResultKey.BRAND_ID);
                  
                    
                    JSONArray subja=ja.getJSONObject(i).getJSONArray("Categorys");
                    for(int j=0;j<subja.size();j++){
                        JSONObject temp=subja.getJSONObject(j);
                        SubCategory scg=new SubCategory();
                        scg.subCategoryId=temp.getString(Contents.HttpResultKey.CategoryId);
                        scg.subCategoryName=temp.getString(Contents.HttpResultKey.CategoryName);
                        scg.subCategorySortId="0";
                        bs.subcategory.add(scg);
                    }
                    SubCategory scg=new SubCategory();
                    scg.subCategoryId="0";
                    scg.subCategoryName=getString(R.string.CkGoods_all_goods);
                    scg.subCategorySortId="0";
                    bs.subcategory.add(0,scg);
                    list.add(bs);
                }
                    Business bs = new  Business();
                    bs.id              = "0";
                    bs.businessName    = getString(R.string.CkGoods_title_brand);
                    bs.businessSortId  = "0";
                    // Index 0 is therefore the header, which BusFirstMenuListOnItemClickListener
                    // treats as all goods.
                    list.add(0,bs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    } 
    
    /**
     * Returns the stored checked state for a list position, or chChoiseChecked when that position
     * has no entry.
     */
    private boolean setMarkCheckedState(int position) {
        if (mCheckStatue == null) {
            return chChoiseChecked;
        }
        return mCheckStatue.containsKey(position) ? mCheckStatue.get(position) : chChoiseChecked;
    }
    
    /**
     * Loads one page of 20 products. The request is built from fields: categoryId from the
     * catalogueid field, plus page, sequenceType and the sort check boxes; the brand is the jgid
     * argument. Callers must set those fields before calling.
     */
    private void runHttpData(String jgid, String catalogueid, String keywords, int sort, int sequence2) {
        LoadingDialog.showLoading(this);
        RequestParams params = new RequestParams();
        // 请求始终使用当前记录的分类id
        params.put("categoryId", this.catalogueid + "");
        params.put("jgid", jgid);
        params.put("keywords", keywords);
        params.put("sortid", sequenceType);
        // The direction comes from the check box of the column in sequenceType, with checked
        // giving 0 and unchecked 1, and it overwrites the field. A tap toggles the box before
        // mListener runs, so the first tap on an unchecked box sends 0.
        if (sequenceType == 5) {
            sequence = tvStock.isChecked() ? 0 : 1;
        } else if (sequenceType == 4) {
            sequence = tvRebates.isChecked() ? 0 : 1;
        } else if (sequenceType == 2) {
            sequence = tvPrice.isChecked() ? 0 : 1;
        } else {
            sequence = tvSales.isChecked() ? 0 : 1;
        }
        params.put("sequence", sequence);
        params.put("pageIndex", page);
        // 20 rows per page.
        params.put("pagesize", 20);
        HttpHelper.loadHttpData(HttpRequestUrl.GetProductByList, params, new BaseResponseHandler() {

            @Override
            public void onSuccess(int action, String content) {
                Log.d("aaa", HttpRequestUrl.GetProductLibrary + " = " + content);
                if (HttpHelper.isSuccess(SortSaleActivity.this, content, true)) {
                    try {
                        // Page 1 replaces mItems; a later page is appended to it.
                        if (page == 1) {
                            mItems = new JSONArray();
                        }
                        JSONObject json = JSON.parseObject(content);
                        // Rows come under the data key. A parse failure is reported the same way
                        // as an HTTP failure.
                        mItems.addAll(json.getJSONArray(Contents.HttpResultKey.data));
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        HttpHelper.httpFailure(SortSaleActivity.this, action, content);
                    }
                }
            }

            @Override
            public void onFailure(int action, String content) {
                super.onFailure(action, content);
                Log.e("HttpHelper", "============onFailure====：      " + content);
                // Undoes the raise made in onRefresh so the next pull asks for the same page; page
                // 1 is never lowered.
                if (page > 1) {
                    page--;
                }
                mPullListView.onRefreshComplete();
                HttpHelper.httpFailure(SortSaleActivity.this, action, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure and closes both the pull animation and the loading
                // dialog.
                mPullListView.onRefreshComplete();
                LoadingDialog.dismissLoading();
            }
        });
    }
    
    /**
     * Each tap toggles one menu. The other menu is closed first; the tapped menu then closes if it
     * is open, opens if its data is loaded, or starts loading its data otherwise. Loading alone
     * does not open it, because the success handlers expand only a menu already marked open.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.type_radio:
            if (busiBTselect)
                drawbackBusinessBT();
            if (catgBTselect) {
                drawbackCategoryBT();
            } else if (category != null && category.size() > 0) {
                expandCatgMenu();
            } else {
                initCategoryData();
            }
            break;
        case R.id.brand_radio:
            if (catgBTselect)
                drawbackCategoryBT();
            if (busiBTselect) {
                drawbackBusinessBT();
            } else if (business != null && business.size() > 0) {
                expendBusMenu();
            } else {
                runGetBusinessTask();
            }
            break;
        }
    }
    
    /**
     * 左侧列表分类的adapter
     * */
    @SuppressLint("InflateParams") 
    public class CatgFMenuListAdapter extends  BaseAdapter {
        private LayoutInflater layoutInflater;
        /**
         * Row drawn as selected, with a darker #eeeeee background and selected, pressed text; it
         * starts at the first row.
         */
        private int selectedPosition = 0;
        public CatgFMenuListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        public void setSelectedPosition(int pos) {
            selectedPosition = pos;
        }

        @Override
        public int getCount() {
            // Reads the outer category list on each call, so replacing that list and notifying the
            // adapter updates the menu.
            return  category == null ? 0 :  category.size() ;
        }

        @Override
        public Object getItem(int position)  {
            Category Category = null;
            try {
                // An out-of-range position or a null list gives null instead of throwing.
                Category =  category.get(position) ;
            } catch (Exception e) {}
            return Category;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CatgParsItemView itemView = null;
            if (convertView == null) {
                itemView = new CatgParsItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
                itemView.tv_parents_munu = (TextView) convertView.findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            } else {
                itemView = (CatgParsItemView) convertView.getTag();
            }
            // The Category is kept in the row's holder so the item click handler can read it from
            // the view tag.
            itemView.category =  category.get(position) ; 
            String name = itemView.category.categoryName;
            // A name containing 批量 is shown as empty text.
            if (!name.contains("批量")) {
                itemView.tv_parents_munu.setText( name);
            } else {
                itemView.tv_parents_munu.setText("");
            }
            
            if (selectedPosition == position) {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);
                convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }else {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }

    }

    /**
     * First-level brand rows. business must be non-null while this adapter is attached, because
     * getCount reads its size directly.
     */
    @SuppressLint("InflateParams") 
    public class BusinessFMenuListAdapter extends  BaseAdapter {

        private int selectedPosition= 0;
        LayoutInflater layoutInflater;


        public BusinessFMenuListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return business.size();
        }

        @Override
        public Object getItem(int position) {
            // No item objects are exposed; the click handler reads the Business from the row's
            // holder instead.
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
            if(convertView  == null){
                itemView = new BusParsItemView();
                convertView = layoutInflater.inflate(R.layout.item_parents_menu, null);
                itemView.tv_parents_munu = (TextView)convertView.findViewById(R.id.tv_parents_munu);
                convertView.setTag(itemView);
            }else{
                itemView = (BusParsItemView)convertView.getTag();
            }
            Business busin = business.get(position);
            // The leading space indents the brand name.
            itemView.tv_parents_munu.setText( " " + busin.businessName);
            itemView.business = busin;

            setSelectBGColor(position, itemView);
            if (selectedPosition == position) {
                convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
            }else {
                convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            return convertView;
        }


        /**
         * Sets the text's selected and pressed state only on the selected row, so a recycled row
         * loses a stale highlight.
         */
        private void setSelectBGColor(int pos, BusParsItemView itemView) {
            if (selectedPosition == pos) {
                itemView.tv_parents_munu.setSelected(true);
                itemView.tv_parents_munu.setPressed(true);

            }else {
                itemView.tv_parents_munu.setSelected(false);
                itemView.tv_parents_munu.setPressed(false);

            }

        }

    }
    
    /**
     * View holders kept as row tags; each also carries the row's model object for the click
     * listeners.
     */
    private class CatgParsItemView {
        TextView tv_parents_munu;
        Category category;
    }
    private class BusParsItemView {
        TextView tv_parents_munu;
        Business business;
    }
    
    /**
     * Second-level rows for one parent's subcategory list. Every row gets the same #eeeeee
     * background and no selection highlight.
     */
    public class SecondMenuListAdapter  extends  BaseAdapter {
        LayoutInflater layoutInflater;
        ArrayList<SubCategory> subcategory = null;
        
        public SecondMenuListAdapter(Context context ,ArrayList<SubCategory> subcategory) {
            layoutInflater = LayoutInflater.from(context);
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
            convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
            itemView.subCategory = subcategory.get(position);
            // Three leading spaces indent the subcategory under its parent.
            itemView.tv_son_munu.setText( "   " +  itemView.subCategory.subCategoryName);
            return convertView;
        }
    }
    
    private static class SonItemView {
        TextView tv_son_munu;
        SubCategory subCategory;

    }
    
    /**
     * Row 0 is the header entry and loads all goods at once. Any other row only records the brand
     * and its name and shows its second-level list; the load waits for a pick there.
     */
    class BusFirstMenuListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
            busFlistAdp.setSelectedPosition(pos);
            busFlistAdp.notifyDataSetInvalidated();
            if(pos == 0){
                selectAllGoods();
                mRadioBrand.setText(R.string.CkGoods_title_brand);
            }else{
                BusParsItemView itemView = (BusParsItemView) v.getTag();
                Business busniss = itemView.business;
                busifmenu_select = busniss.id;
                busParentName = busniss.businessName;
                // parseBusiness gives each parsed brand an all-goods row, so those brands reach
                // this branch.
                if(busniss.subcategory.size() > 0){
                    freshfrom = 2;
                    mBrandListView.setVisibility(View.VISIBLE);
                    mBrandListView.setOnItemClickListener(new SecdMenuListOnItemClickListener());
                    SecondMenuListAdapter sAdp = new SecondMenuListAdapter(mContext,busniss.subcategory);
                    mBrandListView.setAdapter(sAdp);
                }
            }
        }
    }
    
    /**
     * Records the picked category and shows its subcategories, and the load waits for a pick in
     * the second-level list. Row 0, whose id is empty, is recorded as "0".
     */
    class CatgFirstMenuListOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos, long arg3) {
            catgFlistAdp.setSelectedPosition(pos);
            catgFlistAdp.notifyDataSetInvalidated();
            CatgParsItemView itemView = (CatgParsItemView) v.getTag();
            Category category = itemView.category;
            catgfmenu_select = category.categoryId;
            if(pos == 0)
               catgfmenu_select = "0";
            if(category.subcategory.size() > 0){
                freshfrom = 3;
                categoryParentName = category.categoryName;

                mBrandListView.setVisibility(View.VISIBLE);
                mBrandListView.setOnItemClickListener(new SecdMenuListOnItemClickListener());
                SecondMenuListAdapter sAdp = new SecondMenuListAdapter(mContext,category.subcategory);
                mBrandListView.setAdapter(sAdp);
            }
        }
    }
    
    /**
     * Applies a second-level pick: row 0 means the whole parent, any other row its subcategory. In
     * category mode the brand is reset to "0"; in brand mode the category becomes "0" or the
     * subcategory. Example: category 12 with subcategory 34 sends categoryId 34 for that row and
     * 12 for the all row. The list is then cleared, the first page loaded and the menus closed.
     */
    class SecdMenuListOnItemClickListener implements
    AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int pos,
                long arg3) {
            SonItemView itemView = (SonItemView) v.getTag();
            SubCategory subc = itemView.subCategory;
            smenu_select = subc.subCategoryId;
            String categoryName = subc.subCategoryName;
            if(pos == 0){
                secdall = true;
            }else{
                secdall = false;
            }
            
            if(catgBTselect){
                if(pos == 0){
                    mRadioType.setText(categoryParentName);
                }else{
                    mRadioType.setText(categoryName);
                }
                mRadioBrand.setText(R.string.CkGoods_title_brand);
                page = 1;
                if(secdall){
                    catalogueid = catgfmenu_select;
                }else{
                    catalogueid = smenu_select;
                }
                jgid = "0";
            }else if(busiBTselect){
                if(pos == 0){
                    if (!TextUtils.isEmpty(busParentName)) {
                        mRadioBrand.setText( busParentName);
                    }else{
                        mRadioBrand.setText(R.string.CkGoods_all_goods);
                    }
                }else{
                    mRadioBrand.setText( categoryName);
                }
                mRadioType.setText(R.string.CkGoods_title_type);
                page = 1;
                if(secdall){
                    jgid = busifmenu_select;
                    catalogueid ="0";
                }else{
                    jgid = busifmenu_select;
                    catalogueid = smenu_select;
                }
            }
            mItems =new JSONArray();
            mCheckStatue.clear();
            mAdapter.notifyDataSetChanged();
            // The 0 and 1 passed here do not reset the sort, because runHttpData reads
            // sequenceType and the check boxes.
            runHttpData(jgid, catalogueid, "",0,1);
            drawbackAllMenu();
        }
    }
    
    /**
     * Opens the product at the given position in mItems; any JSON or launch error is only logged.
     */
    public void goToActivity(int post) {
        try {
            JSONObject json = mItems.getJSONObject(post);
            if(isRoamShop){
            	 Intent intent = new Intent(mContext, WebActivity.class);
                 // storeinfo carries only the store id, under the id key.
                 JSONObject jo = new JSONObject();
                 jo.put(Contents.HttpResultKey.id, json.getString("storeid"));
                 intent.putExtra(Contents.IntentKey.SHARE_GOOD, true);
                 intent.putExtra(Contents.IntentKey.storeinfo, jo.toString());
                 intent.putExtra(Contents.IntentKey.jsongoods, json.toString());
                 intent.putExtra("showShareCredit", false);
                 intent.putExtra(Contents.IntentKey.url, json.getString(Contents.HttpResultKey.PREVIEW_URL));
                 startActivity(intent);
            }else{
            	Intent intent = new Intent(mContext, GoodsDetailActivity.class);
                if(TAG_RECOMMEND_EXIST.equals(json.getString(Contents.HttpResultKey.flage))){
                	intent.putExtra(Contents.IntentKey.addgoods, false);
                }else{
                	intent.putExtra(Contents.IntentKey.addgoods, true);
                }
                if (mCategoryName.contains("批量")) {
    				intent.putExtra("isBulk", true);
    			}else{
    				intent.putExtra("isBulk", false);
    			}
                intent.putExtra(Contents.IntentKey.ID, json.getString(Contents.HttpKey.Id));
                startActivityForResult(intent, RESULT_ADD_GOODS);
                // The slide animation applies only in this branch; the web page opens with the
                // default transition.
                mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**添加产品到远程公众商城*/
    private void onAddProducts(final CheckBox box, String productIds) {
        // Posts productIds to AddProducts with the loading dialog shown until the request
        // finishes. The response is only checked and reported through isSuccess2, and no list
        // state changes.
        LoadingDialog.showLoading(SortSaleActivity.this);
        RequestParams params = new RequestParams();
        params.put("productIds", productIds);

        HttpHelper.loadHttpData(HttpRequestUrl.AddProducts, params, new BaseResponseHandler() {

            @Override
            public void onSuccess(int action, String content) {
                Log.e("HttpHelper", "==========删除订单：  " + content);
                HttpHelper.isSuccess2(SortSaleActivity.this, content, true);
            }
            @Override
            public void onFailure(int action, String content) {
                super.onFailure(action, content);
                HttpHelper.httpFailure(SortSaleActivity.this, action, content);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismissLoading();
            }
        });
    }
    
    /**从远端商城删除产品*/
    private void onDeleteProducts(final CheckBox box, String productIds) {
        // Posts productIds to DeleteProduct the same way as onAddProducts; the reply is only
        // reported and the list is left as it is.
        LoadingDialog.showLoading(SortSaleActivity.this);
        RequestParams params = new RequestParams();
        params.put("productIds", productIds);

        HttpHelper.loadHttpData(HttpRequestUrl.DeleteProduct, params, new BaseResponseHandler() {

            @Override
            public void onSuccess(int action, String content) {
                Log.e("HttpHelper", "==========删除订单：  " + content);
                HttpHelper.isSuccess2(SortSaleActivity.this, content, true);
            }
            @Override
            public void onFailure(int action, String content) {
                super.onFailure(action, content);
                HttpHelper.httpFailure(SortSaleActivity.this, action, content);
            }
            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismissLoading();
            }
        });
    }
    
    /**
     * Opens the detail screen for a product id fixed at construction, started without a request
     * code.
     */
    class GoodsOnClickListener implements View.OnClickListener {
        String id;

        public GoodsOnClickListener(String ID) {
            id = ID;

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, GoodsDetailActivity.class);
            intent.putExtra(Contents.IntentKey.ID, id);

            startActivity(intent);
        }

    }
    
    /**
     * 商品列表
     * */
    @SuppressLint("InflateParams") 
    private class MyListAdapter extends BaseAdapter {

        /**
         * getCount reads mItems directly, so each replacement of mItems has to be followed by
         * notifyDataSetChanged, as the resets in this class do.
         */
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            JSONObject jsonObject = null;
            try {
                jsonObject=mItems.getJSONObject(position);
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
        	return addGoodView(position, convertView);
        }
        
        private View addGoodView(int position, View convertView) {
        	
        	GoodItemView itemView = null;
            // A recycled view without a holder tag is inflated again from scratch.
            if (convertView == null || (GoodItemView)convertView.getTag() == null) {
                
                itemView = new GoodItemView();
                
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sort_sale, null);
                itemView.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_sort_good);
                itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_sort_good);
                itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_sort_good_price);
                itemView.tv_rebates = (TextView) convertView.findViewById(R.id.tv_sort_good_rebate);
                itemView.ll_goods_main_sale = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale);
                itemView.ll_sort_good_add = (LinearLayout) convertView.findViewById(R.id.ll_sort_good_add);
                itemView.ll_sort_good_share = (LinearLayout)convertView.findViewById(R.id.ll_sort_good_share);
                
                convertView.setTag(itemView);
            } else {
                itemView = (GoodItemView) convertView.getTag();
            }
            
            // Each clickable area carries its current position in its tag, updated on every bind,
            // so the shared click handlers open the right item after rows are recycled.
            itemView.ll_goods_main_sale.setTag(position);
            itemView.ll_sort_good_share.setTag(position);
            itemView.ll_sort_good_add.setTag(position);

            try {
                JSONObject json = mItems.getJSONObject(position);
                String productName = json.getString(Contents.HttpResultKey.productName);
                String rebates = json.getString(Contents.HttpResultKey.rebates);
                String image = json.getString(Contents.HttpResultKey.productImage_300_300);
                String price = json.getString(Contents.HttpResultKey.productPrice);
                
                // Detaches and clears the old background before the new image loads into the
                // reused view.
                Drawable b = itemView.iv_image.getBackground();
                if(b != null) {
                	b.setCallback(null);
                	itemView.iv_image.destroyDrawingCache();
                	itemView.iv_image.setBackgroundDrawable(null);
                }
                
                // The image URL is stored as the view's tag.
                itemView.iv_image.setTag(image);
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader.getInstance().displayImage(image, itemView.iv_image, options);
                
                TAG_RECOMMEND_EXIST.equals(json.getString(Contents.HttpResultKey.flage));
                itemView.ll_sort_good_share.setOnClickListener(listener);

                itemView.ll_sort_good_add.setOnClickListener(listener);

                itemView.ll_goods_main_sale.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                    	Integer pos = (Integer) v.getTag();
                    	goToActivity(pos);
                    }
                });
                
                itemView.tv_goods_name.setText(productName);
                // The price follows the currency unit text, and the rebate follows its label.
                itemView.tv_price.setText(getResources().getString(R.string.SortSaleActivity_unit_yuan) + price);
                itemView.tv_rebates.setText(getResources().getString(R.string.SortSaleActivity_rebate) + rebates);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            return convertView;
        }
    }
    
    /**
     * Holder for one product row's views, kept as the row's tag.
     */
    private class GoodItemView {
        ImageView iv_image;
        TextView tv_goods_name;
        TextView tv_rebates;
        TextView tv_price;
        
        LinearLayout ll_goods_main_sale;
        LinearLayout ll_sort_good_add;
        LinearLayout ll_sort_good_share;
    }
    
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
     };
}
