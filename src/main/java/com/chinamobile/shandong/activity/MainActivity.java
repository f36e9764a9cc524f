/*
 * Runs the app's main screen: a four-page ViewPager whose pages are four fragments, added once and
 * then shown or hidden, plus a bottom tab bar and a title bar that follow the selected page. A tab
 * click only calls setCurrentItem. The page-change listener then recolors the tabs, switches the
 * title bar between a search box and title text, and sets each fragment's user-visible hint.
 * onCreate sets up statistics, sharing, views, the stored shop id and update checks. onResume
 * starts an InitAppTask whose result reaches the Handler as message 222, and stopAllTask cancels
 * and clears that task after handling and on pause.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.download.DownloadSharedPreferences;
import com.chinamobile.shandong.task.InitAppTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.HttpUtil;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.NetworkReceiver;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.UpdateOperation;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "NewApi", "ResourceAsColor", "ResourceAsColor",
		"ResourceAsColor", "ResourceAsColor", "ResourceAsColor",
		"ResourceAsColor", "HandlerLeak" })
public class MainActivity extends BaseActivity {
	// Same object as the activity; passed to InitAppTask as its context.
	private Context mContext = null;

	// Read from shared preferences by getStroeID; stays 0 when nothing is stored or the stored
	// JSON cannot be read.
	public int storeId;

	private ViewPager mViewPager = null;
	private TabPagerAdapter mTabPagerAdapter = null;
	private final TabPagerListener mTabPagerListener = new TabPagerListener();
	private InitAppTask initAppTask = null;
	// Last page reported by onPageSelected; InitAppSuccess clears the shop cache at once only when
	// this is 1.
	private int index = 0;

	private static final String TAG = "MainActivity";

	private RecommendFragmentNew recommendFragment;
	private MyShopFragment myshopFragment;
	private MyInfoFragment myinfoFragment;
	private FragmentTransaction fragmentTransaction;
	private MyactiveFragment2 myactiveFragment2;

	private ImageView ivHome;
	private ImageView ivShop;
	private ImageView ivMy;
	private ImageView ivActive;
	private TextView tvShop;
	private TextView tvHome;
	private TextView tvMy;
	private TextView tvActive;

	private LinearLayout ll_enter_recommend;
	private LinearLayout ll_my_shop;
	private LinearLayout ll_my_info;
	private LinearLayout ll_my_active;

	private SharedPreferencesHelper sharedPreferencesHelper;

	private LinearLayout ll_menu;
	private LinearLayout img_cart;
	private TextView tv_top_title;
	private RelativeLayout top_search_bar;
	private TextView tv_search_text = null;
	/**
	 * 修改手机号请求码
	 */
	public static final int MODIFY_PHONE_REQUEST = 1;
	// Set to false in onPause; nothing in this class sets it to true.
	public static boolean isForeground = false;

	public static final String MESSAGE_RECEIVED_ACTION = "com.chinamobile.shandong.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static NotificationManager messageNotificatioManager = null;
	public static NotificationManager messageNewNotificatioManager = null;

	// Maps the bottom tabs to pager positions 0 to 3 in the order recommend, shop, active, info;
	// tab highlighting is done by onPageSelected, not here.
	private View.OnClickListener mActionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_enter_recommend:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.ll_my_shop:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.ll_my_active:
				mViewPager.setCurrentItem(2);
				break;
			case R.id.ll_my_info:
				mViewPager.setCurrentItem(3);
				break;
			case R.id.top_search_bar: {
				Intent intent = new Intent(MainActivity.this,
						SearchActivity.class);
				// Only the shop page (position 1) passes false for TAG_SEARCH_ALL; every other
				// page passes true.
				if (mViewPager.getCurrentItem() == 1) {
					intent.putExtra(Contents.IntentKey.TAG_SEARCH_ALL, false);
				} else {
					intent.putExtra(Contents.IntentKey.TAG_SEARCH_ALL, true);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
				break;
			case R.id.img_cart:
				// The URL built from storeId is only logged; the cart activity is started with no
				// extras.
				String url = Contents.url_update + "cart/" + storeId
						+ "/1.html";

				Log.i("zzzz", "img_cart:" + url);
				Intent intentCart = new Intent(MainActivity.this,
						ShoppingCart.class);
				startActivity(intentCart);
				break;
			}
		}
	};

	/**
	 * Handler消息处理
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Only what == 222 is handled, with msg.obj parsed as JSON text. Any exception,
			// including a parse error or a missing key thrown from InitAppSuccess, is swallowed,
			// and the finally block always runs stopAllTask, so every message dismisses the
			// loading dialog and leaves initAppTask null for the next onResume.
			try {
				JSONObject value;
				switch (msg.what) {

				/************************ 初始化函数 **********************************/
				case 222: {
					value = new JSONObject(msg.obj.toString());
					InitAppSuccess(value);
				}
					break;
				}
			} catch (Exception e) {
			} finally {
				stopAllTask();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		mContext = MainActivity.this;

		setContentView(R.layout.activity_main);

		// The image loader is set up only if the application reports it has not been initialized
		// yet.
		if (!UILApplication.getInitState()) {
			UILApplication.initImageLoader(this);
		}

		StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
		StatService.setSessionTimeOut(30);
		StatService.setDebugOn(true);
		
		ShareSDK.initSDK(this);
		// The title bar is set up before initView, so the fields onPageSelected touches already
		// exist when the pager starts reporting pages.
		initTitleBar();
		initView();

		// The shop id is loaded after the views are built; only the cart click reads it.
		getStroeID();
		backgroundUpadte();
		checkUpdateEveryday();

	}
	
	/**
	 * 每天检查一次更新
	 */
	private void checkUpdateEveryday() {
		// A separate UpdateOperation from the one in backgroundUpadte, so on Wi-Fi both the
		// immediate check and the daily check run from onCreate.
		UpdateOperation Update = new UpdateOperation(MainActivity.this);
		Update.checkUpdateOnceADay();
	}

	/**
	 * 在有WIFI的情况下，后台更新新的版本
	 */
	private void backgroundUpadte() {
		// Only on Wi-Fi: registers a connectivity receiver and stores download flags (background
		// download on, notification off, not user-initiated) before the immediate update check,
		// which can then read them.
		if (HttpUtil.isWiFiActive(MainActivity.this)) {
			initReceiver();
			UpdateOperation update = new UpdateOperation(MainActivity.this);

			DownloadSharedPreferences.getInstance(MainActivity.this)
					.putBooleanValue(Contents.download.BACKDOWN, true);
			DownloadSharedPreferences.getInstance(MainActivity.this)
					.putBooleanValue(Contents.download.SHOWNOTIFY, false);
			DownloadSharedPreferences.getInstance(MainActivity.this)
					.putBooleanValue(Contents.download.USERCHECK, false);

			update.checkUpdateNow();
		}
	}

	// 监听广播
	private void initReceiver() {

		// Each call registers a new NetworkReceiver for connectivity-change broadcasts.
		BroadcastReceiver mReceiver = new NetworkReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(mReceiver, mFilter);

	}

	@Override
	public void onDestroy() {
		// Paired with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	private void initView() {
		ll_enter_recommend = (LinearLayout) findViewById(R.id.ll_enter_recommend);
		ll_my_shop = (LinearLayout) findViewById(R.id.ll_my_shop);
		ll_my_info = (LinearLayout) findViewById(R.id.ll_my_info);
		ll_my_active = (LinearLayout) findViewById(R.id.ll_my_active);

		initImageViewAndTextView();
		// The recommend tab starts highlighted. This must follow initImageViewAndTextView, because
		// changeState dereferences those icons and labels.
		changeState(R.id.ll_enter_recommend);

		// 设置4个view的监听事件
		ll_enter_recommend.setOnClickListener(mActionBarListener);
		ll_my_shop.setOnClickListener(mActionBarListener);
		ll_my_info.setOnClickListener(mActionBarListener);
		ll_my_active.setOnClickListener(mActionBarListener);

		// 初始化ViewPaper
		mViewPager = (ViewPager) findViewById(R.id.vPages);
		// A limit of 4 with only 4 pages keeps every page attached, so pages switch by show and
		// hide rather than being destroyed.
		mViewPager.setOffscreenPageLimit(4);
		mTabPagerAdapter = new TabPagerAdapter();
		mViewPager.setAdapter(mTabPagerAdapter);
		mViewPager.setOnPageChangeListener(mTabPagerListener);

		// 初始化fragment
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		recommendFragment = new RecommendFragmentNew();
		myshopFragment = new MyShopFragment();
		myinfoFragment = new MyInfoFragment();
		myactiveFragment2 = new MyactiveFragment2();

		fragmentTransaction.add(R.id.vPages, recommendFragment, "recomend");
		fragmentTransaction.add(R.id.vPages, myshopFragment, "myshop");
		fragmentTransaction.add(R.id.vPages, myactiveFragment2, "myactive");
		fragmentTransaction.add(R.id.vPages, myinfoFragment, "myinfo");

		fragmentTransaction.hide(recommendFragment);
		fragmentTransaction.hide(myshopFragment);
		fragmentTransaction.hide(myactiveFragment2);
		fragmentTransaction.hide(myinfoFragment);
		// The commit is asynchronous; the pager's later finishUpdate runs
		// executePendingTransactions, which also applies this add.
		fragmentTransaction.commit();

	}

	private void initImageViewAndTextView() {
		ivHome = (ImageView) findViewById(R.id.image_recommend);
		tvHome = (TextView) findViewById(R.id.text_recommend);
		tvShop = (TextView) findViewById(R.id.text_shop);
		ivShop = (ImageView) findViewById(R.id.image_shop);
		ivMy = (ImageView) findViewById(R.id.image_myinfo);
		tvMy = (TextView) findViewById(R.id.text_myinfo);
		ivActive = (ImageView) findViewById(R.id.image_myactive);
		tvActive = (TextView) findViewById(R.id.text_myactive);
	}

	/**
	 * @方法描述:切换底部button及image的状态
	 * @参数:@param 所按下的按钮
	 * @返回类型:void
	 */
	private void changeState(int region) {
		// Exactly one icon is selected and its label gets the highlight color, while the other
		// three are reset; an id outside the four tabs changes nothing.
		switch (region) {

		case R.id.ll_enter_recommend: {
			ivHome.setSelected(true);
			tvHome.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			tvShop.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivShop.setSelected(false);
			tvMy.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivMy.setSelected(false);
			tvActive.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivActive.setSelected(false);
		}
			break;
		case R.id.ll_my_shop: {
			ivHome.setSelected(false);
			tvHome.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tvShop.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			ivShop.setSelected(true);
			tvMy.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivMy.setSelected(false);
			tvActive.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivActive.setSelected(false);
		}
			break;

		case R.id.ll_my_active: {

			ivHome.setSelected(false);
			tvHome.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tvShop.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivShop.setSelected(false);
			tvMy.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivMy.setSelected(false);
			tvActive.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			ivActive.setSelected(true);
		}
			break;

		case R.id.ll_my_info: {
			ivHome.setSelected(false);
			tvHome.setTextColor(getResources().getColor(
					R.color.default_text_description));
			tvShop.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivShop.setSelected(false);
			tvMy.setTextColor(getResources().getColor(
					R.color.bottom_selected));
			ivMy.setSelected(true);
			tvActive.setTextColor(getResources().getColor(
					R.color.default_text_description));
			ivActive.setSelected(false);
		}
			break;
		}
	}

	private void initTitleBar() {
		ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
		img_cart = (LinearLayout) findViewById(R.id.img_cart);
		top_search_bar = (RelativeLayout) findViewById(R.id.top_search_bar);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);

		// The cart and search bar start visible to match page 0; onPageSelected toggles them
		// afterwards.
		img_cart.setVisibility(View.VISIBLE);
		img_cart.setOnClickListener(mActionBarListener);

		top_search_bar.setVisibility(View.VISIBLE);
		tv_search_text = (TextView) findViewById(R.id.tv_search_text);
		tv_search_text.setVisibility(View.VISIBLE);

		ll_menu.setOnClickListener(mActionBarListener);
		top_search_bar.setOnClickListener(mActionBarListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(MainActivity.this);
		// A task starts only when none is pending. Because stopAllTask nulls the field after each
		// result and in onPause, every resume after a pause starts a new initialization.
		if (initAppTask == null) {
			// 启动初始化线程
			initAppTask = new InitAppTask(mContext, handler);
			initAppTask.execute("");
		}
	}

	@Override
	protected void onPause() {
		// Pausing cancels any running init task and dismisses the loading dialog.
		isForeground = false;
		super.onPause();
		StatService.onPause(MainActivity.this);
		stopAllTask();
	}



	@Override
	public void onBackPressed() {
		
		// The active fragment gets the back key first; true means it consumed it. Otherwise an
		// open shop filter menu is dismissed if it is showing and TAG_VISIBLE is set, and only
		// when neither applies is the exit dialog shown.
		boolean is = myactiveFragment2.onKeyDown();
		if (!is) {
			if (myshopFragment.pwGoodCtgLeftMenu != null && myshopFragment.pwGoodCtgLeftMenu.isShowing() && myshopFragment.TAG_VISIBLE) {
				myshopFragment.dismissGoodsFilterDropMenu();
				return;
			}else {
				LoginLogoutAction.showExitDialog(MainActivity.this);
			}
			
		}
		
		
		
	}

	/**
	 * @描述：从存储区获取商铺id
	 */
	private void getStroeID() {
		// Reads the stored shop JSON. A null string leaves storeId unchanged, and a JSON error is
		// printed and also leaves it unchanged. For example, a stored object whose id field is 12
		// gives storeId 12.
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(MainActivity.this);
		String s = sharedPreferencesHelper
				.getStringValue(Contents.Shared.myshop);
		if (s != null) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(s);
				if (jsonObject != null) {
					storeId = jsonObject
							.getInt(Contents.HttpResultKey.id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case MODIFY_PHONE_REQUEST:// 手机号修改后
			// Result code 1 means the phone number changed, so the user is sent to login and this
			// screen finishes; any other result is ignored.
			if (resultCode == 1) {// 账号已修改，重新登陆
				Intent i = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(i);
				finish();
			}
			break;

		default:
			break;
		}
	}

	/************************ 初始化函数 ******************************************************/
	/**
	 * @描述：成功的处理函数
	 * @参数：@param value
	 * @参数：@throws Exception
	 */
	private void InitAppSuccess(JSONObject value) throws Exception {
		System.out.println("InitAppSuccess");
		// Checked left to right: the result code must equal SUCCESS_CODE, and Data must be neither
		// the text "null" nor empty. The Data object's IsClear must also equal "1". For example,
		// Data {"IsClear":"0"} does nothing. A missing key throws, and the Handler swallows the
		// exception.
		if (value.getString(Contents.HttpKey.ResultCode).equals(
				Contents.SUCCESS_CODE)
				&& !value.getString(Contents.HttpKey.Data).equalsIgnoreCase(
						"null")
				&& value.getString(Contents.HttpKey.Data).length() > 0
				&& value.getJSONObject(Contents.HttpKey.Data)
						.getString("IsClear").equals("1")) {
			// Always flags the shop goods for refresh; the cache is cleared immediately only when
			// the shop page (index 1) is current.
			MyShopFragment.setRefreshGoods();
			if (index != 0 && index == 1) {
				myshopFragment.clearCache();
			}
		}
	}

	/**
	 * @描述：停止所有线程
	 */
	private void stopAllTask() {

		// Passes true to cancel so a running task may be interrupted; nulling the field lets
		// onResume start a fresh one.
		LoadingDialog.dismissLoading();
		if (initAppTask != null) {
			initAppTask.cancel(true);
			initAppTask = null;
		}
	}

	// 底部标签页的适配器，通过显示/隐藏切换fragment
	private class TabPagerAdapter extends PagerAdapter {

		/**
		 * One transaction collects the show and hide calls made during a pager update and is
		 * committed in finishUpdate, then reset to null.
		 */
		private FragmentTransaction mCurTransaction = null;
		private final FragmentManager mFragmentManager = getSupportFragmentManager();

		public TabPagerAdapter() {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Detach the item by committing it as hidden, so that it remains in
			// the fragment manager but is not auto-destroyed.
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}

			// The fragment is hidden rather than removed, so it stays in the fragment manager with
			// its state.
			mCurTransaction.hide((Fragment) object);
		}

		@Override
		public void finishUpdate(View container) {
			if (mCurTransaction != null) {
				// commitAllowingStateLoss avoids an exception if state was already saved.
				// Executing at once means a shown fragment's view exists before the pager matches
				// it in isViewFromObject.
				mCurTransaction.commitAllowingStateLoss();
				mCurTransaction = null;
				mFragmentManager.executePendingTransactions();
			}
		}

		@Override
		public int getCount() {
			// Fixed at 4; this must match the positions getFragment accepts and the branches in
			// onPageSelected.
			return 4;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			if (mCurTransaction == null) {
				mCurTransaction = mFragmentManager.beginTransaction();
			}

			// Returns the same fragment instance each time for a position and only makes it
			// visible.
			final Fragment f = getFragment(position);
			mCurTransaction.show(f);

			return f;
		}

		private Fragment getFragment(int position) {
			Fragment fragment = null;
			Log.i(TAG, "getFragment-position=" + position);
			if (position == 0) {
				fragment = recommendFragment;
			} else if (position == 1) {
				fragment = myshopFragment;
			} else if (position == 2) {
				fragment = myactiveFragment2;
			} else if (position == 3) {
				fragment = myinfoFragment;
			} else {
				// Positions outside 0 to 3 are rejected, which cannot happen while getCount
				// returns 4.
				throw new IllegalArgumentException("position: " + position);
			}

			return fragment;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// A page matches only when the view is the fragment's own root view, compared by
			// identity.
			return ((Fragment) object).getView() == view;
		}

	}

	private class TabPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.i("mActionBarListener", "onPageSelected-position=" + position);
			// Stored for InitAppSuccess before the UI is updated.
			index = position;

			// Pages 0 and 1 show the cart and search bar with different hint text; pages 2 and 3
			// hide them and show a title instead. Each branch sets all four user-visible hints so
			// only the current fragment gets true, and any other position changes nothing.
			if (position == 0) {

				changeState(R.id.ll_enter_recommend);
				img_cart.setVisibility(View.VISIBLE);
				top_search_bar.setVisibility(View.VISIBLE);
				tv_top_title.setVisibility(View.GONE);
				tv_search_text
						.setText(getString(R.string.layout_activitysearch_key));

				recommendFragment.setUserVisibleHint(true);
				myshopFragment.setUserVisibleHint(false);
				myinfoFragment.setUserVisibleHint(false);
				myactiveFragment2.setUserVisibleHint(false);

			} else if (position == 1) {
				changeState(R.id.ll_my_shop);
				img_cart.setVisibility(View.VISIBLE);
				top_search_bar.setVisibility(View.VISIBLE);
				tv_top_title.setVisibility(View.GONE);
				tv_search_text
						.setText(getString(R.string.layout_activitysearch_myshop));

				recommendFragment.setUserVisibleHint(false);
				myshopFragment.setUserVisibleHint(true);
				myinfoFragment.setUserVisibleHint(false);

				myactiveFragment2.setUserVisibleHint(false);
			} else if (position == 2) {
				changeState(R.id.ll_my_active);
				img_cart.setVisibility(View.GONE);
				top_search_bar.setVisibility(View.GONE);
				tv_top_title.setVisibility(View.VISIBLE);
				tv_top_title.setText(getString(R.string.view_bottom_myactive));

				recommendFragment.setUserVisibleHint(false);
				myshopFragment.setUserVisibleHint(false);
				myinfoFragment.setUserVisibleHint(false);
				myactiveFragment2.setUserVisibleHint(true);
			} else if (position == 3) {
				changeState(R.id.ll_my_info);
				img_cart.setVisibility(View.GONE);
				top_search_bar.setVisibility(View.GONE);
				tv_top_title.setVisibility(View.VISIBLE);
				tv_top_title.setText(getString(R.string.view_bottom_myinfo));

				recommendFragment.setUserVisibleHint(false);
				myshopFragment.setUserVisibleHint(false);
				myinfoFragment.setUserVisibleHint(true);
				myactiveFragment2.setUserVisibleHint(false);
			}

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

}
