/*
 * Builds a row of equal-width tabs from a ViewPager's adapter and restyles them whenever the
 * selection or a colour changes. setViewPager rebuilds the tab list and, for a TabsPagerAdapter,
 * parallel lists of active and inactive icons. Every setter stores its value and calls updateTabs,
 * which reapplies background, bar, title colour and icon to each tab from the shared fields.
 * Colours set before setViewPager are kept and applied when the tabs are built.
 */
package com.chinamobile.shandong.order;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of equal-width tabs over a ViewPager: one per page, with the page's icon and title and
 * a bar under the selected one.
 */
public class TabsHolder extends LinearLayout {

	private ViewPager mViewPager;
	/**
	 * Index i here matches page i of the adapter; the two icon lists hold one entry per tab, or
	 * stay empty when the adapter gives no icons.
	 */
	private final List<TabView> mTabs = new ArrayList<TabView>();
	private final List<Drawable> mIcons = new ArrayList<Drawable>();
	private final List<Drawable> mInactiveIcons = new ArrayList<Drawable>();
	private int mCurrent;
	private int mTitleColor = Color.parseColor("#E8323C");
	private int mTitleInactiveColor = Color.parseColor("#333333");
	private int mSelectionColor = Color.parseColor("#E8323C");
	private boolean mSelectionVisible = true;
	/**
	 * Null until setBackgroundColor runs, so until then the tabs keep their default background.
	 */
	private Integer mTabBackgroundColor;

	public TabsHolder(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public TabsHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds one tab per page of the pager's adapter; tapping a tab shows its page. The page
	 * icons come from a TabsPagerAdapter. The pager's page changes are not followed: the caller
	 * reports them through setCurrentTabIndex.
	 */
	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		// Clears the old tabs and icon lists first, so a second call builds a fresh set instead of
		// appending to the old one.
		removeAllViews();
		mTabs.clear();
		mIcons.clear();
		mInactiveIcons.clear();
		PagerAdapter adapter = viewPager.getAdapter();
		// A pager with no adapter yields an empty strip.
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			TabView tab = new TabView(getContext());
			tab.setTitle(adapter.getPageTitle(i));
			if (adapter instanceof TabsPagerAdapter) {
				mIcons.add(((TabsPagerAdapter) adapter).getPageIcon(i));
				mInactiveIcons.add(((TabsPagerAdapter) adapter).getPageInactiveIcon(i));
			}
			// Copies i into a final local because the click listener runs later.
			final int index = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
					setCurrentTabIndex(index);
				}
			});
			mTabs.add(tab);
			// Width 0 with weight 1 gives every tab the same share of the strip: three tabs on a
			// 360 px strip get 120 px each.
			addView(tab.getView(), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Marks the pager's current page, which also applies all stored colours to the new tabs.
		setCurrentTabIndex(viewPager.getCurrentItem());
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		// Kept as well, so tabs rebuilt by a later setViewPager get the same colour.
		mTabBackgroundColor = color;
		updateTabs();
	}

	/** Title colour of the selected tab. */
	public void setTitleColor(int color) {
		mTitleColor = color;
		updateTabs();
	}

	/** Title colour of the other tabs. */
	public void setTitleInactiveColor(int color) {
		mTitleInactiveColor = color;
		updateTabs();
	}

	/** Colour of the bar under the selected tab. */
	public void setSelectionColor(int color) {
		mSelectionColor = color;
		updateTabs();
	}

	public void setSelectionVisible(boolean visible) {
		mSelectionVisible = visible;
		updateTabs();
	}

	/** Marks tab index as the selected one; it does not move the pager. */
	public void setCurrentTabIndex(int index) {
		mCurrent = index;
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < mTabs.size(); i++) {
			TabView tab = mTabs.get(i);
			// An index outside 0 to size-1 leaves every tab unselected.
			boolean selected = i == mCurrent;
			if (mTabBackgroundColor != null) {
				tab.setBackgroundColor(mTabBackgroundColor);
			}
			tab.setSelectionColor(mSelectionColor);
			tab.setSelectionVisible(mSelectionVisible);
			tab.setSelected(selected);
			tab.setTitleColor(selected ? mTitleColor : mTitleInactiveColor);
			// Adapters that are not a TabsPagerAdapter leave the icon lists empty, so their tabs
			// get no icon.
			if (i < mIcons.size()) {
				tab.setIcon(selected ? mIcons.get(i) : mInactiveIcons.get(i));
			}
		}
	}

	/** One tab: an icon over a title, with the selection bar along the bottom. */
	private static class TabView extends LinearLayout implements Tab {

		private final ImageView mIcon;
		private final TextView mTitle;
		private final View mSelection;
		private boolean mSelectionVisible = true;

		TabView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			// Sizes below are dp converted to pixels: at density 2.0 the icon is 48 px square and
			// the bar 4 px tall.
			float density = getResources().getDisplayMetrics().density;

			LinearLayout content = new LinearLayout(context);
			content.setOrientation(VERTICAL);
			content.setGravity(Gravity.CENTER);
			mIcon = new ImageView(context);
			// Hidden until an icon is set, so a tab without an icon centres its title alone.
			mIcon.setVisibility(GONE);
			content.addView(mIcon, new LayoutParams((int) (24 * density), (int) (24 * density)));
			mTitle = new TextView(context);
			mTitle.setTextSize(12);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setSingleLine(true);
			content.addView(mTitle, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The content takes all the height left after the fixed bar below it.
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

			mSelection = new View(context);
			// INVISIBLE rather than GONE keeps the bar's 2 dp reserved, so the title does not
			// shift when the selection changes.
			mSelection.setVisibility(INVISIBLE);
			addView(mSelection, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (2 * density)));
		}

		void setIcon(Drawable icon) {
			mIcon.setImageDrawable(icon);
			mIcon.setVisibility(icon == null ? GONE : VISIBLE);
		}

		void setSelectionVisible(boolean visible) {
			mSelectionVisible = visible;
			// Checks isSelected so that turning the bar back on shows it at once on the selected
			// tab.
			mSelection.setVisibility(mSelectionVisible && isSelected() ? VISIBLE : INVISIBLE);
		}

		@Override
		public void setTitle(CharSequence title) {
			mTitle.setText(title);
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			// The bar shows only when the tab is selected and bars are enabled.
			mSelection.setVisibility(mSelectionVisible && selected ? VISIBLE : INVISIBLE);
		}

		@Override
		public void setSelectionColor(int color) {
			mSelection.setBackgroundColor(color);
		}

		@Override
		public void setTitleColor(int color) {
			mTitle.setTextColor(color);
		}

		@Override
		public View getView() {
			return this;
		}

		@Override
		public CharSequence getTitle() {
			return mTitle.getText();
		}
	}
}
