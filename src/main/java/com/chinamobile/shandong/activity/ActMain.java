/*
 * Hosts the app's main screen, with four bottom tabs built from three parallel arrays: fragment
 * class, icon and title. Each tab's title string is also its tag, and onTabChanged compares the
 * tag with the same strings to set up the toolbar. onCreate runs in a fixed order: it loads the
 * image loader if it is not loaded yet, then builds the tabs, then starts statistics, sharing and
 * the daily update check. Last, it registers the push alias and tags, but only when a store id is
 * saved. Back presses on the third tab go to that tab's fragment first, and fall back to an exit
 * dialog.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.UpdateOperation;
import com.chinamobile.shandong.util.ZteUtil;
import com.chinamobile.shandong.widget.FragmentTabHost2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 底部 的4个 菜单
 */
@SuppressLint("HandlerLeak")
public class ActMain extends BaseActivity implements TabHost.OnTabChangeListener {
	private FragmentTabHost2 mTabHost;
	/**
	 * Index i in mFragments, mDrawables and mTabTitles describes tab i, so all three arrays must
	 * keep the same length and order. initView loops up to mFragments.length.
	 */
	private Class<?>[] mFragments = { RecommendFragmentNew.class, MyShopFragment.class, MyactiveFragment2.class, MyInfoFragment.class };
	private int[] mDrawables = { R.drawable.bottom_home_selector, R.drawable.bottom_shop_selector, R.drawable.bottom_my_active_selector, R.drawable.bottom_my_selector };
	/**
	 * These strings double as tab tags. onTabChanged matches on them, and onBackPressed uses the
	 * current tag to find the fragment.
	 */
	private int[] mTabTitles = { R.string.view_bottom_recommend, R.string.view_bottom_enter_store, R.string.view_bottom_myactive, R.string.view_bottom_myinfo };

	public static final int MODIFY_PHONE_REQUEST = 1;
	private Set<String> tagSet = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_main);
		allActivity.add(this);
		if (!UILApplication.getInitState()) {
			UILApplication.initImageLoader(this);// 注意要首先加载
		}
		initView();
		initData();
		// The stored store id must be a decimal integer string for getStroeID; an account without
		// a shop has none, and so no push alias.
		if (!TextUtils.isEmpty(SharedPreferencesHelper.getInstance(this).getStringValue(Contents.Shared.StoreId))) {
			initJPush(getStroeID());
		}
	}
	
	
	/**
	 * 初始化极光推送
	 */
	public void initJPush(int storeId) {
		// alias 和 tag 都设置为 storeId
		if(!JPushInterface.isPushStopped(getApplicationContext())) {
			// This is reached only while push is running. Alias and tag are both the store id,
			// e.g. id 37 gives alias "37" and tags {"37"}. tagSet is a set kept across calls, so
			// repeating the same id adds no duplicate.
			JPushInterface.setDebugMode(true);
			tagSet.add(String.valueOf(storeId));
			JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(storeId), tagSet, mAliasCallback);
		
		}
		
		
	}
	
    /**
     * Parses the saved store id as an int. onCreate calls this only when that value is non-empty.
     */
    private int getStroeID(){
    	SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
    	String id = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);
    	return Integer.parseInt(id);
    }
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			// Code 0 is success and needs nothing. Code 6002 gets one resend of the tags, with a
			// null alias, and only while a network is connected. Any other code is not acted on.
			switch (code) {
			case 0:	
				break;
			case 6002:
				// 有网络时重新设置 tag
				if(ZteUtil.isConnected(getApplicationContext())) {
					// This overload takes no callback, so the resend does not come back through
					// gotResult.
					JPushInterface.setAliasAndTags(getApplicationContext(), null, tags);
				} 
				break;
			default:
				String logs = "Failed with errorCode = " + code;
				break;
			}
		}
		
	};
	
	@Override
	public void onResume() {
		super.onResume();
		/** 设置Activity */
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** 设置Activity */
		StatService.onPause(this);
	}

	@Override
	public void onDestroy() {
		// Pairs with ShareSDK.initSDK in initData. Clearing mTabHost makes any later setIndex call
		// do nothing.
		ShareSDK.stopSDK(this);
		mTabHost = null;
		super.onDestroy();
	}
	
	private void initData() {
		/** 设置您apk在百度mtj上的app_key */
		StatService.setAppKey("YOUR_BAIDU_MTJ_APP_KEY");
		/** 设置自定义session持续时间，时间单位为秒 */
		StatService.setSessionTimeOut(30);
		/** 调试信息 */
		StatService.setDebugOn(true);
		// 参数为Context
		ShareSDK.initSDK(this);
	
		UpdateOperation updateOperation = new UpdateOperation(this);
		updateOperation.checkUpdateOnceADay();
	}

	private void initView() {
		mTabHost = (FragmentTabHost2) findViewById(android.R.id.tabhost);
		// setup must come before addTab. Tab fragments are placed in the android.R.id.tabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);
		mTabHost.setOnTabChangedListener(this);

		int length = mFragments.length;
		for (int i = 0; i < length; i++) {
			// The tab's tag is its title text, and its indicator is the inflated icon-and-label
			// view from getBottomView.
			mTabHost.addTab(mTabHost.newTabSpec(getString(mTabTitles[i])).setIndicator(getBottomView(i)), mFragments[i], null);
		}
	}

	@Override
	public void onBackPressed() {
		// Index 2 is MyactiveFragment2, as ordered in mFragments. If its onKeyDown returns true,
		// the back press is used up; otherwise the exit dialog shows.
		if(mTabHost.getCurrentTab()==2){
			MyactiveFragment2 myFragment2 =(MyactiveFragment2) getSupportFragmentManager().findFragmentByTag(mTabHost.getCurrentTabTag());
			boolean is =myFragment2.onKeyDown();
			if(true == is)
				return;
		}
		LoginLogoutAction.showExitDialog(this);
	}

	/**
	 * 获取底部导航
	 * @param position
	 * @return
	 */
	private View getBottomView(int position) {
		View view = View.inflate(this, R.layout.item_tab_main, null);
		ImageView iv_tab = (ImageView) view.findViewById(R.id.iv_tab);
		TextView tv_tab = (TextView) view.findViewById(R.id.tv_tab);
		iv_tab.setImageResource(mDrawables[position]);
		tv_tab.setText(mTabTitles[position]);
		return view;
	}

	/**
	 * 设置当前显示的界面
	 * @param index
	 */
	public void setIndex(int index)
	{
		// Calls that arrive after onDestroy find mTabHost null and are ignored.
		if (mTabHost != null)
			mTabHost.setCurrentTab(index);
	}

	@Override
	public void onTabChanged(String tabId) {
		if (TextUtils.equals(tabId, getString(R.string.view_bottom_recommend))) {
			// The first two tabs go to setToolbarCart, with true for recommend and false for the
			// store tab. The last two get a plain titled toolbar.
			setToolbarCart(true, getString(R.string.layout_activitysearch_key));
		} else if (TextUtils.equals(tabId, getString(R.string.view_bottom_enter_store))) {
			setToolbarCart(false, getString(R.string.layout_activitysearch_myshop));
		} else if (TextUtils.equals(tabId, getString(R.string.view_bottom_myactive))) {
			setToolbar(getString(R.string.view_bottom_myactive));
		} else if (TextUtils.equals(tabId, getString(R.string.view_bottom_myinfo))) {
			setToolbar(getString(R.string.view_bottom_myinfo));
		} 
		// The toolbar is hidden only on the "my active" tab and is shown again on any other tab.
		if (getString(R.string.view_bottom_myactive).equals(tabId)) {
			findViewById(R.id.toolbar).setVisibility(View.GONE);
		} else
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
	}
}
