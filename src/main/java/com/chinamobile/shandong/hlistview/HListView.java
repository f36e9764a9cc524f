package com.chinamobile.shandong.hlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row showing all of a ListAdapter's item views side by side.
 */
public class HListView extends AdapterView<ListAdapter> {

	private final LinearLayout mItemsLayout;
	private ListAdapter mAdapter;

	/** Rebuilds the row whenever the adapter's data changes. */
	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillItems();
		}

		@Override
		public void onInvalidated() {
			fillItems();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mItemsLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		fillItems();
	}

	/**
	 * This row has no header views, so there is no divider after them to turn on or off.
	 */
	public void setHeaderDividersEnabled(boolean headerDividersEnabled) {
	}

	/**
	 * This row has no footer views, so there is no divider before them to turn on or off.
	 */
	public void setFooterDividersEnabled(boolean footerDividersEnabled) {
	}

	/**
	 * Puts one view per adapter item in the row; a click on a view reports its position.
	 */
	private void fillItems() {
		mItemsLayout.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View item = mAdapter.getView(position, null, mItemsLayout);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, mAdapter.getItemId(position));
				}
			});
			mItemsLayout.addView(item);
		}
	}
}
