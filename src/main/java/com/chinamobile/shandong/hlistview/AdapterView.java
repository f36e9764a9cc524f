package com.chinamobile.shandong.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * Base of this package's horizontally scrolling adapter views: an adapter setter and the item click listener.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {

	/**
	 * Called when an item view is clicked.
	 */
	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener mOnItemClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Tells the item click listener, if any, that the item view at position was clicked.
	 */
	protected void performItemClick(View view, int position, long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(this, view, position, id);
		}
	}
}
