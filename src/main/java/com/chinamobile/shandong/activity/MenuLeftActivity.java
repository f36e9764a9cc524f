/*
 * Shows the slide-out side menu with the current shop's name and logo, and routes taps on its rows
 * to other screens or actions. onCreate sets the layout, stores the activity as context, then
 * calls initView to bind views and attach the shared clickListener, then initData to fill the shop
 * header from the stored shop JSON. The one listener dispatches on the tapped view's id. The cache
 * row goes through clearImageFile, which recursively deletes files under the image directory.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoginLogoutAction;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuLeftActivity extends BaseActivity {
	/**
	 * Parsed in initData from the string stored under Contents.Shared.myshop; it stays null if
	 * that string cannot be parsed.
	 */
	JSONObject SHOP_JSON = null;
	TextView tv_menu_theme2;
	TextView tv_profit;
	TextView tv_level_name;
	TextView tv_menu_theme1;
	TextView tv_shop;
	/**
	 * Always this activity; the listener casts it to Activity for startActivityForResult and
	 * overridePendingTransition.
	 */
	Context context;
	LinearLayout ll_titleshop;
	ImageView img_titleshop;
	LinearLayout ll_help;
	LinearLayout ll_myinfo;
	LinearLayout ll_update;
	LinearLayout ll_feedback;
	LinearLayout ll_cleancache;
	LinearLayout ll_changepw;
	ImageView img_shop;
	ImageView img_sales;
	ImageView img_information;
	ImageView img_order;
	ImageView img_set;
	ImageView img_logout;

	ImageView img_level;

	LinearLayout ll_logout;
	LinearLayout ll_exit;

	/**
	 * A single listener serves every clickable row and the shop logo, choosing the action by view
	 * id. Ids with no case fall to default and do nothing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_help:
				Intent intent = new Intent(context, HelpActivity.class);
				context.startActivity(intent);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.ll_myinfo:
				Intent intent1 = new Intent(context, MyProfileActivity.class);
				((Activity) context).startActivityForResult(intent1, 1);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.ll_feedback:
				Intent intentfeedback = new Intent(context,
						FeedbackActivity.class);
				context.startActivity(intentfeedback);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.ll_changepw:
				Intent intentChgPwd = new Intent(context, RegActivity.class);
				intentChgPwd.putExtra("TAG", 5);
				intentChgPwd.putExtra("isChangePwd", true);
				context.startActivity(intentChgPwd);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.ll_update:
				Intent intentAboutUs = new Intent(context,
						AboutUsActivity.class);
				context.startActivity(intentAboutUs);
				((Activity)context).overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
				break;
			case R.id.img_titleshop:
				// Unlike the other navigation cases, no slide transition is applied here.
				Intent intentEditShop = new Intent(context,
						EditShopActivity.class);
				context.startActivity(intentEditShop);
				break;
			case R.id.ll_cleancache:
				// The toast is shown unconditionally, because clearImageFile reports no outcome
				// for individual deletions.
				MenuLeftActivity.this.clearImageFile();
				Toast.makeText(context,
						context.getString(R.string.set_menu_clear_cache_success), Toast.LENGTH_SHORT)
						.show();
				break;
			case R.id.ll_logout:
				LoginLogoutAction.showLogoutDialog(context);
				break;
			case R.id.ll_exit:
				LoginLogoutAction.showExitDialog(context);
				break;
			case R.id.cb_menu_theme:
				// Flips which of the two theme labels is shown, so after each tap exactly one of
				// them is visible.
				if(tv_menu_theme1.getVisibility() == View.GONE){
					tv_menu_theme1.setVisibility(View.VISIBLE);
					tv_menu_theme2.setVisibility(View.GONE);
				}else{
					tv_menu_theme1.setVisibility(View.GONE);
					tv_menu_theme2.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			} //end switch
		} // end onClick()
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Adds this activity to BaseActivity's allActivity collection.
		allActivity.add(this);
		setContentView(R.layout.view_slide_menu);
		// Must be set before initView and initData, since initData passes context to
		// SharedPreferencesHelper and the listener relies on it.
		context = this;
		initView();
		initData();
	}

	private void initView() {
		tv_shop = (TextView) findViewById(R.id.tv_shop);
		tv_profit = (TextView) findViewById(R.id.tv_profit);
		tv_level_name = (TextView) findViewById(R.id.tv_level_name);
		img_level = (ImageView) findViewById(R.id.img_level);
		img_titleshop = (ImageView) findViewById(R.id.img_titleshop);
		ll_titleshop = (LinearLayout) findViewById(R.id.ll_titleshop);
		ll_changepw = (LinearLayout) findViewById(R.id.ll_changepw);
		ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		ll_update = (LinearLayout) findViewById(R.id.ll_update);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		ll_cleancache = (LinearLayout) findViewById(R.id.ll_cleancache);
		img_shop = (ImageView) findViewById(R.id.img_shop);
		img_sales = (ImageView) findViewById(R.id.img_sales);
		img_information = (ImageView) findViewById(R.id.img_information);
		img_set = (ImageView) findViewById(R.id.img_set);
		img_logout = (ImageView) findViewById(R.id.img_logout);
		img_order = (ImageView) findViewById(R.id.img_order);

		ll_changepw.setOnClickListener(clickListener);
		ll_myinfo.setOnClickListener(clickListener);
		ll_help.setOnClickListener(clickListener);
		ll_cleancache.setOnClickListener(clickListener);
		ll_update.setOnClickListener(clickListener);
		ll_feedback.setOnClickListener(clickListener);
		ll_logout = (LinearLayout) findViewById(R.id.ll_logout);
		ll_logout.setOnClickListener(clickListener);
		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);
		ll_exit.setOnClickListener(clickListener);
	}

	/**
	 * If the stored string is missing, malformed or lacks a key, the JSONException is only printed
	 * and the header keeps its layout defaults.
	 */
	private void initData() {
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(context);
		// 读取当前商铺信息
		try {
			SHOP_JSON = new JSONObject(sharedPreferencesHelper
					.getStringValue(Contents.Shared.myshop));
			tv_shop.setText(SHOP_JSON.getString(Contents.HttpResultKey.storeName));
			String Logo = SHOP_JSON.getString(Contents.HttpResultKey.storeLogo);
			DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
			ImageLoader imageLoader = ImageLoader.getInstance();
			// The logo is loaded asynchronously with options built for DEGREE_90.
			imageLoader.displayImage(Logo, img_titleshop, options);
			// Registered inside the try, so the logo becomes clickable only when the name and logo
			// keys were read successfully.
			img_titleshop.setOnClickListener(clickListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 清除Image缓存目录中文件
	 */
	private void clearImageFile() {
		File file = new File(Contents.imagepath);
		// Only files are removed; the directory tree itself is left in place.
		deleteFile(file);
	}

	/**
	 * 文件夹路径调用删除文件方法
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
	}

}
