/*
 * Base activity that gives each screen its own VpHttpClient, reports pause and resume to
 * MobclickAgent, and offers toolbar setup helpers. The helpers look up shared view ids such as
 * back_btn, search_txt, ll_search and shopcar_btn, so they work only after setContentView has
 * loaded a layout that holds those views. Subclasses that add themselves to allActivity in
 * onCreate can all be finished at once through queitActivitys, and onDestroy takes each one back
 * out. The client is created once in onCreate and has cancelAll called on it in onDestroy.
 */
package com.chinamobile.shandong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.activity.SearchActivity;
import com.chinamobile.shandong.activity.ShoppingCart;
import com.chinamobile.shandong.util.Contents;
import com.umeng.analytics.MobclickAgent;
import com.vpnet.VpHttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {
	/**
	 * Created in onCreate only when still null, and has cancelAll called on it in onDestroy, so
	 * subclasses can use it from onCreate (after super.onCreate) until they are destroyed.
	 */
	public VpHttpClient mClient;
	/**
	 * Shared by every subclass that adds itself in onCreate. An activity leaves it when it is
	 * destroyed, and queitActivitys empties it.
	 */
	protected static final List<Activity> allActivity = new ArrayList<Activity>();

	/**
	 * A null or empty prompt leaves the layout's own hint in place. The back button always
	 * finishes this screen, and the search button runs the caller's listener unchanged.
	 */
	public void setToolbarSearch(String promp, View.OnClickListener saerchListener) {
		final EditText titleTxt = (EditText) findViewById(R.id.search_txt);
		if (!TextUtils.isEmpty(promp)) {
			titleTxt.setHint(promp);
		}
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ImageButton saerchBtn = (ImageButton) findViewById(R.id.search_btn);
		saerchBtn.setOnClickListener(saerchListener);
	}

	/**
	 * Walks the shared list by index and calls finish on each entry, swallowing any exception so
	 * one failing entry does not stop the rest. finish only schedules destruction, so onDestroy's
	 * remove does not run during the loop, and the list is emptied once at the end.
	 */
	public void queitActivitys() {

		if (allActivity != null && allActivity.size() > 0) {

			for (int i = 0; i < allActivity.size(); i++) {
				try {
					allActivity.get(i).finish();
				} catch (Exception e) {

				}
			}
			allActivity.clear();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume, so each visible period of the screen is
		// reported to the analytics library.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Logs the short class name on every resume, under the tag activityresume.
		Log.i("activityresume", getComponentName().getShortClassName() + "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mClient == null)
			mClient = new VpHttpClient(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops this instance from the static list so it is not kept alive or finished again after
		// destruction.
		allActivity.remove(this);
		if (mClient != null) {
			mClient.cancelAll();
		}
	}

	/**
	 * Plain title mode: it hides the search row and shows title2_txt with the given text. The back
	 * and cart buttons are made INVISIBLE rather than GONE, so they still take their space and
	 * keep the title in place.
	 */
	public void setToolbar(String txt) {
		findViewById(R.id.ll_search).setVisibility(View.GONE);
		TextView titleTxt = (TextView) findViewById(R.id.title2_txt);
		titleTxt.setVisibility(View.VISIBLE);
		titleTxt.setText(txt);
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.INVISIBLE);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ImageButton shareBtn = (ImageButton) findViewById(R.id.shopcar_btn);
		shareBtn.setVisibility(View.INVISIBLE);
	}

	/**
	 * The search field starts disabled, showing titleTxtcontent at size 18. Tapping the search
	 * button turns it into an editable box with the search hint, empty text and size 12. Editor
	 * actions such as the IME search key go to the caller's listener.
	 */
	public void setSearchToolbar(String titleTxtcontent, TextView.OnEditorActionListener act) {

		final EditText titleTxt = (EditText) findViewById(R.id.search_txt);
		titleTxt.setBackgroundColor(Color.TRANSPARENT);
		titleTxt.setText(titleTxtcontent);
		titleTxt.setEnabled(false);

		titleTxt.setOnEditorActionListener(act);
		titleTxt.setTextSize(18);

		ImageButton searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				titleTxt.setBackgroundResource(R.drawable.edit_shape2);
				titleTxt.setHint(getString(R.string.layout_activitysearch_key));
				titleTxt.setEnabled(true);
				titleTxt.setText(null);
				titleTxt.setTextSize(12);
			}
		});
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Cart mode: the whole ll_search row acts as a search button and shows content as its title.
	 * The back button is set up but left GONE, and the cart button is made visible.
	 */
	public void setToolbarCart(final boolean isSearchAll, String content) {

		findViewById(R.id.ll_search).setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.title_txt)).setText(content);
		findViewById(R.id.iv_search).setVisibility(View.VISIBLE);

		final ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setVisibility(View.GONE);

		findViewById(R.id.title2_txt).setVisibility(View.GONE);
		backBtn.setImageResource(R.drawable.ic_menu_back);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		LinearLayout searchBtn = (LinearLayout) findViewById(R.id.ll_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSearchAll is handed to SearchActivity under TAG_SEARCH_ALL, and the new screen
				// slides in from the right.
				Intent search = new Intent(BaseActivity.this, SearchActivity.class);
				search.putExtra(Contents.IntentKey.TAG_SEARCH_ALL, isSearchAll);
				startActivity(search);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		ImageButton cartBtn = (ImageButton) findViewById(R.id.shopcar_btn);
		cartBtn.setVisibility(View.VISIBLE);
		cartBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent buyIntent = new Intent();
				buyIntent.setClass(BaseActivity.this, ShoppingCart.class);
				// isToCart set to true is passed to ShoppingCart together with the plain start.
				buyIntent.putExtra(Contents.HttpResultKey.isToCart, true);
				startActivity(buyIntent);
			}
		});
	}
}
