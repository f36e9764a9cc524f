/*
 * Entry screen that shows a data-usage notice first, unless the user earlier accepted it with the
 * checkbox ticked, and then either plays a five-page guide on the very first run or goes straight
 * to automatic login. The notice's positive button and the already-accepted path both reach
 * initialization, which sets up the guide or login and then creates the storage folders. The
 * guide's last page and the returning-user path both call initLogin. initLogin posts the saved
 * credentials for verification and ends in LoginLogoutAction or LoginActivity. A shared Handler
 * advances the guide once after a delay, the page listener cancels that advance, and onDestroy
 * releases the page backgrounds built in initGuidePage.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.util.CommonTipDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.FileUtils;
import com.chinamobile.shandong.util.GSHandler;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.SDCardPathHelper;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.ZteUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 引导页
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class FirstPageActivity extends BaseActivity implements
		OnClickListener {

	private Context mContext;

	// What code of the single delayed message that moves the guide from page 0 to page 1. INTERVAL
	// is that delay in milliseconds, so the move happens 2000 ms after the guide appears unless
	// the user has already left page 0.
	private static final int CHANGE_PAGE = 1000;
	private static final int INTERVAL = 2000;
	private ViewPager guidePages;
	public static final String fistload = "firstload";
	SharedPreferencesHelper mHelper = null;
	// Guide pages in display order, filled only in initGuidePage. The same list object is handed
	// to GuidePageAdapter and walked again in onDestroy. It stays empty when the guide is skipped.
	ArrayList<View> pageViews = new ArrayList<View>();

	private Button btn_first_register = null;// 注册
	private Button btn_first_Preview = null;// 产品预览
	private Button btn_first_login = null;// 已有账号？立刻登入
	// Row holding the register, preview and login buttons. It is hidden while the guide sits on
	// page 0 and shown once the pager moves past it.
	private LinearLayout ll_button = null;

	// 自动登录所需
	String username;
	// Filled in initLogin and kept as fields so the asynchronous response handler can pass the
	// same credentials on to LoginLogoutAction.
	String password;
	// Code of a login-timeout message that is cleared from handler when Back is pressed.
	private static final int MSG_LOGIN_TIMEOUT = 2000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		allActivity.add(this);
		// initView must run before initGuidePage, because initGuidePage hides ll_button and would
		// fail on a null field.
		initView();
		mContext = this;
		Contents.VERSION_CODE = ZteUtil.GetVersionCode(mContext);
		mHelper = SharedPreferencesHelper.getInstance(this);
		// NETREMIND is stored as true only when the user ticks the checkbox and confirms. Until
		// then the notice appears on every launch, and initialization waits for the positive
		// button.
		if (!mHelper.getBooleanValue(Contents.Shared.NETREMIND)) {
			showDataChargeDialog();
		} else {
			mHelper = SharedPreferencesHelper.getInstance(this);
			if (!mHelper.getBooleanValue(Contents.Shared.NETREMIND)) {
				showDataChargeDialog();
			} else {
				initialization();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/****************************************
	 * 清除缓存图片
	 ***************************************/
	public void clearCache() {
		// Deletes the cached image folder on a background thread so file deletion does not block
		// the UI. Any exception is only logged. It is called only after the data notice is
		// accepted.
		if (FileUtils.isFolderExist(Contents.imagepath)) {
			new Thread() {
				@Override
				public void run() {
					try {
						FileUtils.deleteFile(Contents.imagepath);
						super.run();
					} catch (Exception e) {
						Log.i("eeee", "catch:" + e.getMessage());
					}
				}
			}.start();
		} else {
			Log.i("eeee", "step 3");
		}
	}

	// The guide or auto-login is started first, then the folders are created. Folder creation also
	// installs the crash handler, so the handler is only active once this has run.
	private void initialization() {
		initGuidePage();
		createFileDir();
	}

	@Override
	public void onBackPressed() {
		removeLoginTimeoutMsg();
		super.onBackPressed();
	}

	/*************************************************************************
	 * 创建data文件
	 **************************************************************************/
	private void createFileDir() {
		// 增加异常捕获
		GSHandler crashHandler = GSHandler.getInstance();
		crashHandler.init(this);
		/* 创建手机报专属Image目录 */
		File fileapp, filememo;
		// With external storage mounted, the paths come from Contents. Otherwise the second entry
		// of SDCardPathHelper's list is used, which requires that list to hold at least two paths.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Log.i("FirstPage", "Enter 1");
			fileapp = new File(Contents.HOME_DIR);
			filememo = new File(Contents.imagepathmemo);

		} else {
			Log.i("FirstPage", "Enter 2");
			String[] SDCardPath = SDCardPathHelper.StorePathList(this);
			String pathString = SDCardPath[1] + "/zteweidian/";
			fileapp = new File(pathString.trim());
			filememo = new File(SDCardPath[1] + "/zteweidian/image/memo/");
		}
		Log.i("LoginActivity", "YBB1-createFileDir-fileapp" + fileapp);
		if (!fileapp.exists()) {
			Log.i("FirstPage", "1 not exist");
			fileapp.mkdirs();
		}
		// mkdirs also creates missing parents, so the memo folder is built in one call even when
		// the app folder is new.
		if (!filememo.exists()) {
			Log.i("FirstPage", "2 not exist");
			filememo.mkdirs();
		}
	}

	private void initGuidePage() {
		Log.i("", "initGuidePage");
		guidePages = (ViewPager) findViewById(R.id.guidePages);
		// oneint is false only on the first run and is set to true at once, so every later launch
		// goes straight to initLogin, even if the user left midway through the guide.
		if (!mHelper.getBooleanValue(Contents.Shared.oneint)) {
			{
				System.out.println("check true");
				mHelper.putBooleanValue(Contents.Shared.oneint, true);
				guidePages.setVisibility(View.VISIBLE);
				ll_button.setVisibility(View.GONE);

				// Each page is a plain full-size View whose only content is a background image.
				// The order of adding is the page order.
				View view1 = new View(this);
				view1.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				view1.setBackgroundResource(R.drawable.image_ing_1);
				pageViews.add(view1);

				View view2 = new View(this);
				view2.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				view2.setBackgroundResource(R.drawable.image_ing_2);
				pageViews.add(view2);

				View view3 = new View(this);
				view3.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				view3.setBackgroundResource(R.drawable.image_ing_3);
				pageViews.add(view3);

				View view33 = new View(this);
				view33.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				view33.setBackgroundResource(R.drawable.image_ing_4);
				pageViews.add(view33);

				View view4 = new View(this);
				view4.setLayoutParams(new LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.MATCH_PARENT));
				view4.setBackgroundResource(R.drawable.image_ing_5);
				pageViews.add(view4);
				// Only the fifth page reacts to taps; tapping it hides the pager and starts
				// auto-login.
				view4.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						guidePages.setVisibility(View.GONE);
						initLogin();
					}
				});
				Log.i("", "initGuidePage-onPageSelected(0)");
				guidePageChangeListener = new GuidePageChangeListener();
				guidePages.setAdapter(new GuidePageAdapter(pageViews));
				guidePages.setOnPageChangeListener(guidePageChangeListener);
				// Position 0 removes nothing here, since only positions above 0 cancel the pending
				// change, so the delayed move to page 1 below stays queued.
				guidePageChangeListener.onPageSelected(0);

				// 2秒后切换
				handler.sendEmptyMessageDelayed(CHANGE_PAGE, INTERVAL);
			}
		} else {
			initLogin();
		}
	}

	private void initView() {
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		btn_first_register = (Button) findViewById(R.id.btn_first_register);
		btn_first_register.setOnClickListener(this);
		btn_first_login = (Button) findViewById(R.id.btn_first_login);
		btn_first_login.setOnClickListener(this);
		btn_first_Preview = (Button) findViewById(R.id.btn_first_Preview);
		btn_first_Preview.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Register and login replace this screen by calling finish. Preview opens a web page on
		// top without finishing, so Back returns here.
		switch (v.getId()) {
		case R.id.btn_first_register:
			// 注册
			Intent intent = new Intent(this, RegActivity.class);
			intent.putExtra(Contents.IntentKey.login,
					Contents.IntentValue.reg);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_first_Preview:
			// 产品预览
			Intent intentPreview = new Intent(this, WebActivity.class);
			intentPreview.putExtra(Contents.IntentKey.url,
					"http://preview.example/app/137.html");
			intentPreview.putExtra(Contents.IntentKey.WEB_TITLE,
					getString(R.string.login_preview_title));
			startActivity(intentPreview);
			break;
		case R.id.btn_first_login:
			// 立刻登入
			Intent intentLogin = new Intent(this, LoginActivity.class);
			startActivity(intentLogin);
			finish();
			break;
		default:
			break;
		}
	}

	private GuidePageChangeListener guidePageChangeListener;
	// Created on the main thread during construction, so messages are handled there. Every message
	// first dismisses any loading dialog. CHANGE_PAGE only jumps to page 1, so the guide
	// auto-advances once rather than cycling.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LoadingDialog.dismissLoading();
			switch (msg.what) {
			case CHANGE_PAGE:
				guidePages.setCurrentItem(1);
				break;
			}
		}
	};

	/**
	 * 自动登录
	 */
	private void initLogin() {
		username = mHelper.getStringValue(Contents.Shared.username);// 账号
		password = mHelper.getStringValue(Contents.Shared.password);// 密码
		// Missing or empty saved credentials skip the network call entirely.
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			// 账号或密码不存在，直接进入登录页面
			startLoginActivity();
			return;
		}

		RequestParams params = new RequestParams();
		params.put(Contents.HttpKey.Username, username);
		params.put(Contents.HttpKey.Password, password);
		BaseResponseHandler requestHandler = new BaseResponseHandler() {
			@Override
			public void onSuccess(int code, String responseString) {
				Log.e("HttpHelper", "==========删除订单：  " + responseString);
				// HttpHelper.isSuccess judges the reply. On success the parsed JSON plus the saved
				// credentials go to LoginLogoutAction, which handles what follows. A JSON parse
				// error is only printed, and no navigation happens.
				if (HttpHelper.isSuccess(FirstPageActivity.this,
						responseString, true)) {
					try {
						JSONObject json = new JSONObject(responseString);
						LoginLogoutAction.onLoginSuccessFromLoginActivity(
								FirstPageActivity.this, json, username,
								password);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// 登录判断不成功
					startLoginActivity();
				}
			}

			@Override
			public void onFailure(int code, String responseString) {
				super.onFailure(code, responseString);
				startLoginActivity();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// 去除Loading蒙版
				LoadingDialog.dismissLoading();
			}
		};
		// 登陆验证
		HttpHelper.loadHttpData(HttpRequestUrl.VerifyAccount, params,
				requestHandler);
	}

	// Slides LoginActivity in from the right and finishes this screen, so Back from login does not
	// return to the guide.
	private void startLoginActivity() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		// 结束改界面
		finish();
	}

	// 流量确认弹出框
	private void showDataChargeDialog() {
		final CommonTipDialog mDialog = new CommonTipDialog(this);
		// With cancel disabled, Back cannot close the notice, so the user must press one of its
		// two buttons.
		mDialog.setCancelable(false);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewGravity(0x03);
		mDialog.setOneContentViewText(getString(R.string.common_remind_info));
		mDialog.setCheckBoxVisible(true);
		// Declining closes this screen without initializing anything.
		mDialog.setNegativeBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
				finish();
			}
		});
		// Accepting stores the flag only when the box is ticked. It then runs initialization and
		// clears the cached images.
		mDialog.setPositiveBtnListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.cancel();
				if (mDialog.getCheckBoxChecked()) {
					mHelper.putBooleanValue(Contents.Shared.NETREMIND, true);
				}
				initialization();
				clearCache();
			}
		});
		mDialog.show();
	}

	private void removeLoginTimeoutMsg() {
		if (handler.hasMessages(MSG_LOGIN_TIMEOUT)) {
			handler.removeMessages(MSG_LOGIN_TIMEOUT);
		}
	}

	// Each page object is the View itself. instantiateItem adds the list entry to the pager and
	// returns it as the key, which is why isViewFromObject compares by identity. destroyItem
	// removes the same view. The older View-container overloads are used.
	class GuidePageAdapter extends PagerAdapter {
		ArrayList<View> mlistview;

		public GuidePageAdapter(ArrayList<View> listview) {
			this.mlistview = listview;
		}

		@Override
		public int getCount() {
			return mlistview.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mlistview.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mlistview.get(position));
			return mlistview.get(position);
		}

	}

	private class GuidePageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// position is the leftmost visible page, so while dragging away from page 0 it stays 0
			// and the buttons only appear once page 1 or later fully settles.
			if (position == 0) {
				ll_button.setVisibility(View.GONE);
			} else {
				ll_button.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Leaving page 0 by swipe or by the delayed message itself cancels any pending
			// CHANGE_PAGE. Otherwise a user already on page 3 would be pulled back to page 1.
			if (position > 0) {
				if (handler.hasMessages(CHANGE_PAGE)) {
					handler.removeMessages(CHANGE_PAGE);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The catch lets super.onDestroy still run if cleanup throws, for example when guidePages
		// is still null because initialization never ran.
		try {
			for (int i = 0; i < pageViews.size(); i++) {
				View v = pageViews.get(i);
				destroyView(v);
			}
			guidePages.removeAllViews();
			guidePages.removeAllViewsInLayout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	// Clears the background drawable's callback before removing it, so the drawable no longer
	// points back at the view. A view without a background throws here, and the exception is only
	// printed.
	private void destroyView(View v) {
		if (v != null) {
			try {
				v.getBackground().setCallback(null);
				v.destroyDrawingCache();
				v.setBackgroundDrawable(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

}
