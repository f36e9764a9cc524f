/*
 * Shows the user's orders as five swipeable pages, with a TabsHolder strip kept in step with the
 * ViewPager. The page to open first comes from the "selected" intent extra. The adapter makes a
 * numbered fragment for each page and keeps a reference to the first page's DFKFragment.
 * onActivityResult uses that reference to pass a UnionPay result, returned under request code 10,
 * to that fragment.
 */
package com.chinamobile.shandong.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.order.DFHFragment;
import com.chinamobile.shandong.order.DFKFragment;
import com.chinamobile.shandong.order.TKFragment;
import com.chinamobile.shandong.order.TabsHolder;
import com.chinamobile.shandong.order.TabsPagerAdapter;
import com.chinamobile.shandong.order.YFHFragment;
import com.chinamobile.shandong.order.YWCFragment;

public class ActOrder extends BaseActivity {
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private ViewPager mViewPager;
	private TabsHolder tabsHolder;
	/**
	 * Set both in getItem and in onAttachFragment, so it also covers a DFKFragment that was
	 * attached without getItem being called. It stays null until the first page's fragment exists.
	 */
	private DFKFragment mDFKFragment;
	/**
	 * The number of titles sets getCount, so the pager has positions 0 to 4.
	 */
	private int[] mTabTitles = { R.string.activity_order_not_paid, R.string.activity_order_paid, R.string.activity_order_ship, R.string.activity_order_close, R.string.activity_order_return };
	private boolean isUnionPayCallBack = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.layout_order);
		initTitleBar();
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		tabsHolder = (TabsHolder) findViewById(R.id.tabs);
		// Binds the strip to the pager before styling it. The active and inactive title colors and
		// the selection color are set after this.
		tabsHolder.setViewPager(mViewPager);
		tabsHolder.setBackgroundColor(getResources().getColor(R.color.white));
		tabsHolder.setTitleColor(getResources().getColor(R.color.accent_color));
		tabsHolder.setTitleInactiveColor(getResources().getColor(R.color.black2));
		tabsHolder.setSelectionColor(getResources().getColor(R.color.accent_color));
		tabsHolder.setSelectionVisible(true);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted tab in step when the user swipes instead of tapping a tab.
				tabsHolder.setCurrentTabIndex(position);
			}

		});

		// A missing extra gives 0, the first page. For example, selected=2 opens the third page
		// with a smooth scroll.
		int showIndex = getIntent().getIntExtra("selected", 0);
		mViewPager.setCurrentItem(showIndex, true);
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_top_title)).setText("我的订单");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ll_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 返回唤起银联的程序，获取支付结果
		case 10:
			// The pay_result string is passed on only when the fragment, the data and its extras
			// are all present. Otherwise the result is dropped.
			if (mDFKFragment != null && data != null && data.getExtras() != null) {
				mDFKFragment.runUnionPayCallBack(data.getExtras().getString("pay_result"));
			}
			break;
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Catches DFKFragment instances that the fragment manager attaches, including ones it
		// re-creates itself.
		if (fragment instanceof DFKFragment) {
			mDFKFragment = (DFKFragment) fragment;
		}
	}

	class SectionsPagerAdapter extends TabsPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Drawable getPageIcon(int position) {
			// Positions 0 to 4 map to the five active icons. Any other position falls back to the
			// first page's icon, and getPageInactiveIcon follows the same scheme.
			return (position == 0) ? getResources().getDrawable(R.drawable.dfk_table1) : (position == 1) ? getResources().getDrawable(R.drawable.dfh_table1) : (position == 2) ? getResources().getDrawable(R.drawable.yfh_table1) : (position == 3) ? getResources().getDrawable(R.drawable.ywc_table1) : (position == 4) ? getResources().getDrawable(R.drawable.tk_table1) : getResources().getDrawable(R.drawable.dfk_table1);
		}
		
		@Override
		public Drawable getPageInactiveIcon(int position) {
			return (position == 0) ? getResources().getDrawable(R.drawable.dfk_table) : (position == 1) ? getResources().getDrawable(R.drawable.dfh_table) : (position == 2) ? getResources().getDrawable(R.drawable.yfh_table) : (position == 3) ? getResources().getDrawable(R.drawable.ywc_table) : (position == 4) ? getResources().getDrawable(R.drawable.tk_table) : getResources().getDrawable(R.drawable.dfk_table);
		}

		@Override
		public Fragment getItem(int position) {
			// Pager positions start at 0 but fragment numbers start at 1. For example, position 0
			// becomes 1 and gives DFKFragment.newInstance(1), and position 4 becomes 5 and gives
			// TKFragment.newInstance(5).
			position = position + 1;
			if(position == 1) {
				isUnionPayCallBack = false;
				mDFKFragment = DFKFragment.newInstance(position);
				return mDFKFragment;
			} else if(position == 2) {
				isUnionPayCallBack = false;
				return DFHFragment.newInstance(position);
			} else if(position == 3) {
				isUnionPayCallBack = false;
				return YFHFragment.newInstance(position);
			} else if(position == 4) {
				isUnionPayCallBack = false;
				return YWCFragment.newInstance(position);
			} else if(position == 5) {
				isUnionPayCallBack = false;
				return TKFragment.newInstance(position);
			} else {
				isUnionPayCallBack = false;
				return DFHFragment.newInstance(position);
			}
		}

		@Override
		public int getCount() {
			return mTabTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Indexes mTabTitles directly, so position must be below getCount.
			return getString(mTabTitles[position]);
		}

	}

}
