/*
 * Supplies category cells from a JSONArray to a list-type view: setData swaps the array and
 * notifies the view, getCount and getItem read from it, and getView inflates or reuses a cell,
 * sets its name and has the shared ImageLoader fill its picture. mItems is never null, because it
 * starts as an empty array and setData turns null into one.
 */
package com.chinamobile.shandong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页分类条adapter: one cell per category object, its picture over its name.
 */
public class HotAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private JSONArray mItems = new JSONArray();

	public HotAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the categories and redraws the list; null empties it.
	 */
	public void setData(JSONArray items) {
		mItems = items == null ? new JSONArray() : items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.length();
	}

	@Override
	public JSONObject getItem(int position) {
		// optJSONObject gives null instead of throwing when the position is out of range or the
		// element there is not an object.
		return mItems.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_hot_category, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.iv_hot_category);
			holder.name = (TextView) convertView.findViewById(R.id.tv_hot_category);
			convertView.setTag(holder);
		} else {
			// A reused cell carries its ViewHolder as its tag, so the child views are looked up
			// only when a cell is first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = getItem(position);
		if (item == null) {
			// A null item is replaced by an empty object, so optString yields empty strings for
			// the name and the image address rather than failing.
			item = new JSONObject();
		}
		holder.name.setText(item.optString(Contents.HttpResultKey.CategoryName));
		ImageLoader.getInstance().displayImage(item.optString(Contents.HttpResultKey.CategoryImgUrl), holder.image, UILApplication.setOptions());
		return convertView;
	}

	private static class ViewHolder {
		ImageView image;
		TextView name;
	}
}
