/*
 * Backs a ViewPager with one full-size image page per entry of a JSONArray, loading each entry's
 * "thumb_path" URL over a placeholder drawable. instantiateItem adds each page view to the
 * container and destroyItem removes it. The view itself is the page key, which isViewFromObject
 * checks by identity.
 */
package com.chinamobile.shandong.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chinamobile.shandong.R;

import org.json.JSONArray;
import org.json.JSONException;

public class PreviewAdapter extends PagerAdapter {
	
	private JSONArray mItems;
	private Context mContext;
	
	public PreviewAdapter(Context context, JSONArray items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.length();
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
	    ImageView iv = new ImageView(container.getContext());
	    iv.setImageResource(R.drawable.load_b);
	    android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
	    iv.setLayoutParams(params);
	    
	    // An entry without thumb_path is logged, and its view is returned without being added to
	    // the container, so that page stays empty.
	    try {
			String url = mItems.getJSONObject(position).getString("thumb_path");
			Glide.with(mContext).load(url).placeholder(R.drawable.load_b).crossFade().into(iv);
			
	    	iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    container.addView(iv);
		} catch (JSONException e) {
			Log.e("PhotoView", "==========：  " + e.getMessage());
		}
	    
	    return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

}
