/*
 * Binds a fastjson array of bulk-purchase products to list rows showing image, name and a styled
 * price line with the minimum purchase quantity. The array is held by reference: setData swaps it,
 * while clearDate and remove change it in place, so the caller's array changes too. Each of these
 * calls notifies the list.
 */
package com.chinamobile.shandong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.widget.Spanny;

@SuppressLint("InflateParams")
public class BulkBuyingAdapter extends BaseAdapter {

	private Context mContext;
	private JSONArray mItems;

	public BulkBuyingAdapter(Context context) {
		mContext = context;
		// Always true here; the adapter starts with an empty array so getCount and getView have
		// something to read before setData.
		if (mItems == null) {
			mItems = new JSONArray();
		}
	}

	public JSONArray getData() {
		return mItems;
	}

	/**
	 * A null array is accepted; getCount then reports 0.
	 */
	public void setData(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();
	}

	public void clearDate() {
		if (mItems != null) {
			mItems.clear();
			notifyDataSetChanged();
		}
	}

	public void remove(int index) {
		mItems.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public JSONObject getItem(int position) {
		// Returns null instead of throwing when the position is out of range or the element is not
		// a JSONObject.
		JSONObject object = null;
		try {
			object = (JSONObject) mItems.get(position);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent with attachToRoot false keeps the row's layout params from
			// the XML.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bulkbuying_item,
					parent, false);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mInfo = (TextView) convertView.findViewById(R.id.info);
			convertView.setTag(holder);
		} else {
			holder = (BulkBuyingAdapter.ViewHolder) convertView.getTag();
		}
		JSONObject item = mItems.getJSONObject(position);
		Log.e("JSONObject", "==========item==："+"  "+item);
		String price = item.getString(Contents.HttpResultKey.productPrice);
		String buyLimit = item.getString("BuyLimit");
		String name = item.getString(Contents.HttpResultKey.productName);
		
		holder.mTitle.setText(name);
		String url=item.getString(Contents.HttpResultKey.productImage_300_300);
		Glide.with(mContext).load(url).centerCrop().placeholder(R.drawable.load_a).crossFade().into(holder.mImage);
		// Example: price "12.5" and BuyLimit "3" give "¥ 12.5\t\t\t起/3个". The price part is red at
		// full size, and the limit part is dark grey at 0.9 size.
		Spanny spanny = new Spanny();
		spanny.append("¥ " + price,
				new RelativeSizeSpan(1.0f),
				new ForegroundColorSpan(Color.parseColor("#ED2328")));
		spanny.append("\t\t\t起/" + buyLimit + "个",
				new RelativeSizeSpan(0.9f),
				new ForegroundColorSpan(Color.parseColor("#333333")));
		holder.mInfo.setText(spanny);
		return convertView;
	}

	/**
	 * Caches the row's three views in the view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mInfo;
	}
}
