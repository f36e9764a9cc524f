/*
 * Read-only list of order items for confirmation that reuses the cart row layout with the quantity
 * controls and checkbox hidden. Each row shows the name, a grey line with unit price and quantity,
 * the subtotal and an image loaded by Picasso. The data arrives as one fastjson array through
 * addJsonArray.
 */
package com.chinamobile.shandong.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.widget.Spanny;
import com.squareup.picasso.Picasso;

@SuppressLint("InflateParams")
public class ConfirmListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until addJsonArray; getCount reports 0 meanwhile, so no rows are requested.
	 */
	private JSONArray mItems;


	public ConfirmListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		Object object = null;
		try {
			object = mItems.get(position);
		} catch (JSONException e) {
		}
		return object;
	}

	/**
	 * Replaces the held array rather than appending to it, and keeps the caller's reference.
	 */
	public void addJsonArray(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, which the class-level InflateParams suppression covers;
			// the layout params declared on the XML root are then not applied.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_car_item, null);
			holder = new ViewHolder();
			holder.mImage = (ImageView) convertView.findViewById(R.id.image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mInfo = (TextView) convertView.findViewById(R.id.info);
			holder.mPrice = (TextView) convertView.findViewById(R.id.price);
			// Hidden once at inflation; recycled views keep them hidden because every row uses
			// this same layout.
			convertView.findViewById(R.id.count_layout).setVisibility(View.GONE);
			convertView.findViewById(R.id.cb_select).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject item = mItems.getJSONObject(position);
		String price = item.getString("SellPrice");
		String count = item.getString("ShopCount2");
		String name = item.getString("ProductName");
		String tolPrice = item.getString("OrderPrice2");
		holder.mTitle.setText(name);
		Spanny spanny = new Spanny();
		// Example: SellPrice "9.90" and ShopCount2 "2" give "单价:  ¥9.90\t\t\t数量:  2", with the
		// second part at 0.9 size.
		spanny.append( "单价:  ¥" + price,
				new RelativeSizeSpan(1.0f),
				new ForegroundColorSpan(Color.parseColor("#999999")));
		spanny.append("\t\t\t数量:  " + count,
				new RelativeSizeSpan(0.9f),
				new ForegroundColorSpan(Color.parseColor("#999999")));
		holder.mInfo.setText(spanny);

		holder.mPrice.setText("小计:  ¥" + tolPrice);
		String url =item.getString("Image_300_300");
		// Resized to 450x450 and center-cropped, with the grey logo shown while loading and on
		// error.
		Picasso.with(mContext).load(url)
		.resize(450, 450)
		.error(R.drawable.ic_logo_gray)
		.placeholder(R.drawable.ic_logo_gray)
		.centerCrop()
		.into(holder.mImage);

		return convertView;
	}

	class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mInfo;
		TextView mPrice;
	}

}
