/*
 * Shows recommended goods two to a row in a list view, keeping the goods as one flat JSONArray
 * that callers replace, append to or shrink, and each of those changes refreshes the list.
 * getCount turns the item count into a row count, and getView maps row r to items 2r and 2r+1. It
 * binds that pair into one recycled two-column row and hides the right column when there is no
 * second item. When the last computed row count is zero, getView builds a placeholder view with an
 * add prompt instead. Each column hands clicks to the fragment and carries its item's JSON object
 * as its tag, and onPreview opens the goods detail screen for such an object.
 */
package com.chinamobile.shandong.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.GoodsDetailActivity;
import com.chinamobile.shandong.activity.RecommendFragmentNew;
import com.chinamobile.shandong.util.Contents;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页推荐商品adapter
 */
@SuppressLint({ "NewApi", "InflateParams" })
public class HomeRecommendAdapter extends BaseAdapter {

	private RecommendFragmentNew mFragment;
	private Context mContext;
	private LayoutInflater inflater;

	// Row count cached by getCount and read by getView to choose between a goods row and the
	// placeholder, so it reflects the latest getCount call rather than the array at that moment.
	private int mCount = 0;
	private CategoryGoodNullView mShopGoodNullView = null;

	// Flat list of goods objects in which each two consecutive entries form one displayed row;
	// addJsonArray keeps the caller's array itself rather than a copy of it.
	private JSONArray mItems;

	// Flag value meaning the recommended item is already added; onPreview compares the item's flag
	// string against it.
	private String TAG_RECOMMEND_EXIST = "1";// 推荐已添加

	// The context is the fragment's activity, so the fragment must be attached when the adapter is
	// built, and onPreview later casts this context to Activity.
	public HomeRecommendAdapter(RecommendFragmentNew fragment, ImageLoader loader) {
		if (mItems == null) {
			mItems = new JSONArray();
		}
		mFragment = fragment;
		mContext = fragment.getActivity();
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Rows are items halved and rounded up, so an odd last item still gets a row: 5 items give
		// (5+1)/2 = 3 rows and 4 give 2.
		if (mItems == null || mItems.length() == 0) {
			mCount = 0;
		} else {
			// 每行显示两个商品
			mCount = (mItems.length() + 1) / 2;
		}
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		JSONObject object = null;
		// Indexes the flat item array, not rows, and returns null when the index is out of range
		// or the entry is not an object, because the exception is swallowed.
		try {
			object = mItems.getJSONObject(position);
		} catch (Exception e) {
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		// A single view type is declared, so the list treats every recycled row as the same kind.
		return 1;
	}

	// The position is an index into the flat item array, not a row index; removing one item shifts
	// every later pairing by one.
	public void remove(int position) {
		mItems.remove(position);
		notifyDataSetChanged();
	}

	// Replaces the whole list rather than merging, dropping the earlier items; a null array makes
	// getCount return 0.
	public void addJsonArray(JSONArray array) {
		mItems = array;
		notifyDataSetChanged();
	}

	public void add(JSONObject item) {
		mItems.put(item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row r starts at item 2r, so row 2 binds items 4 and 5.
		if (mCount > 0) {
			return addViewShopGood(convertView, position * 2);
		} else {
			return initShopGoodNullView(convertView);
		}
	}

	// Inflates a new view on each call without reusing convertView, shows the add prompt and hides
	// the empty-goods panel; the holder is kept in a field, not set as a tag.
	private View initShopGoodNullView(View convertView) {
		View view = inflater.inflate(R.layout.view_shop_good_null, null);
		Log.i("lihe", view == null ? "true" : "false");
		mShopGoodNullView = new CategoryGoodNullView();
		mShopGoodNullView.ll_null_add = (LinearLayout) view.findViewById(R.id.ll_null_add);
		mShopGoodNullView.ll_null = (LinearLayout) view.findViewById(R.id.ll_null_good);
		mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
		mShopGoodNullView.ll_null.setVisibility(View.GONE);
		String addinfo = mContext.getString(R.string.myshop_add_info);
		mShopGoodNullView.tv_add_info = (TextView) view.findViewById(R.id.tv_add_info);
		mShopGoodNullView.tv_add_info.setText(addinfo);
		return view;
	}

	// The position here is the item index of the left column, and the right column uses the next
	// index.
	private View addViewShopGood(View convertView, int position) {
		GoodItemView itemView;
		if (convertView == null) {
			itemView = new GoodItemView();
			convertView = inflater.inflate(R.layout.item_home_recommend_product, null);
			itemView.tv_goods_name_left = (TextView) convertView.findViewById(R.id.tv_sort_good_left);
			itemView.iv_image_left = (ImageView) convertView.findViewById(R.id.iv_sort_good_left);
			itemView.tv_price_left = (TextView) convertView.findViewById(R.id.tv_price_left);
			itemView.tv_rebates_left = (TextView) convertView.findViewById(R.id.tv_rebates_left);
			itemView.ll_goods_main_sale_left = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_sale_left);
			itemView.ll_goods_main_right = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_right);
			itemView.tv_goods_name_right = (TextView) convertView.findViewById(R.id.tv_sort_good_right);
			itemView.iv_image_right = (ImageView) convertView.findViewById(R.id.iv_sort_good_right);
			itemView.tv_price_right = (TextView) convertView.findViewById(R.id.tv_price_right);
			itemView.tv_rebates_right = (TextView) convertView.findViewById(R.id.tv_rebates_right);
			// The right sale container is looked up with the same id as ll_goods_main_right, so
			// both fields refer to one view and hiding it hides the whole right column.
			itemView.ll_goods_main_sale_right = (LinearLayout) convertView.findViewById(R.id.ll_goods_main_right);
			// The holder is stored under a keyed tag, and the same key reads it back when the view
			// is recycled.
			convertView.setTag(R.string.app_downloading, itemView);
		} else {
			itemView = (GoodItemView) convertView.getTag(R.string.app_downloading);
		}

		try {
			// A missing key reads as an empty string, so a recycled row is still fully rebound
			// and keeps nothing from an earlier binding.
			JSONObject json = mItems.getJSONObject(position);
			final String productName = json.optString(Contents.HttpResultKey.productName);
			final String rebates = json.optString(Contents.HttpResultKey.rebates);
			final String productImage = json.optString(Contents.HttpResultKey.productImage_300_300);
			final String productPrice = json.optString(Contents.HttpResultKey.productPrice);

			// Glide replaces any pending load on a recycled image view, so an earlier item's
			// picture is not left in place while the new one loads.
			Glide.with(mContext).load(productImage).centerCrop().placeholder(R.drawable.load_a).crossFade().into(itemView.iv_image_left);
			itemView.tv_goods_name_left.setText(productName);
			// Price and rebate texts are a localized prefix followed by the raw string, so an
			// absent key shows only the prefix.
			itemView.tv_price_left.setText(mContext.getString(R.string.common_money_unit) + productPrice);
			itemView.tv_rebates_left.setText(mContext.getString(R.string.FragmentRecommend_rebate) + rebates);

			// Both columns share the fragment as click listener, and each column is told apart by
			// the JSON object put in its tag.
			itemView.ll_goods_main_sale_left.setOnClickListener(mFragment);
			itemView.ll_goods_main_sale_left.setTag(json);

			// The right column shows only if an item exists at position+1: with 5 items, row 2 has
			// position 4 and length-1 is 4, so the right column is hidden.
			if ((mItems.length() - 1) <= position) {
				itemView.ll_goods_main_sale_right.setVisibility(View.GONE);
			} else {
				json = mItems.getJSONObject(position + 1);
				itemView.ll_goods_main_sale_right.setVisibility(View.VISIBLE);

				final String productName1 = json.optString(Contents.HttpResultKey.productName);
				final String rebates1 = json.optString(Contents.HttpResultKey.rebates);
				final String productImage1 = json.optString(Contents.HttpResultKey.productImage_300_300);
				final String productPrice1 = json.optString(Contents.HttpResultKey.productPrice);

				Glide.with(mContext).load(productImage1).centerCrop().placeholder(R.drawable.load_a).crossFade().into(itemView.iv_image_right);
				itemView.tv_goods_name_right.setText(productName1);
				itemView.tv_price_right.setText(mContext.getString(R.string.common_money_unit) + productPrice1);
				itemView.tv_rebates_right.setText(mContext.getString(R.string.FragmentRecommend_rebate) + rebates1);

				itemView.ll_goods_main_sale_right.setTag(json);
				itemView.ll_goods_main_sale_right.setOnClickListener(mFragment);
			}

		} catch (JSONException e) {
			// A non-object entry stops binding at that point, so a recycled row can keep text from
			// its previous item.
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * 预览定制商品， 推荐单独处理
	 * 
	 * @param jsonObject
	 */
	public void onPreview(JSONObject jsonObject) {
		// A missing flag or ID key makes getString throw, which is caught, so no screen opens; a
		// flag equal to "1" sends addgoods false and any other value sends true.
		try {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			Log.i("zzzz", "json:" + jsonObject);
			if (TAG_RECOMMEND_EXIST.equals(jsonObject.getString(Contents.HttpResultKey.flage))) {
				intent.putExtra(Contents.IntentKey.addgoods, false);
			} else {
				intent.putExtra(Contents.IntentKey.addgoods, true);
			}
			intent.putExtra(Contents.IntentKey.ID, jsonObject.getString(Contents.IntentKey.ID));
			mContext.startActivity(intent);
			((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Holder for the placeholder view's panels and prompt text.
	class CategoryGoodNullView {
		LinearLayout ll_null;
		LinearLayout ll_null_add;
		TextView tv_add_info;
	}

	// Holds both columns' views so that a recycled row is rebound without looking its views up
	// again.
	private class GoodItemView {
		TextView tv_goods_name_left;
		ImageView iv_image_left;
		TextView tv_price_left;
		TextView tv_rebates_left;
		LinearLayout ll_goods_main_sale_left;
		LinearLayout ll_goods_main_right;
		TextView tv_goods_name_right;
		ImageView iv_image_right;
		TextView tv_price_right;
		TextView tv_rebates_right;
		LinearLayout ll_goods_main_sale_right;
		ImageView activeImg;

	}

}
