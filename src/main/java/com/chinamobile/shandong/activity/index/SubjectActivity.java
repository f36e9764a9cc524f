/*
 * Shows one subject's products, handed over whole through the launching intent, as a
 * pull-to-refresh list that pages locally: no request is made, and pulls only change how many of
 * the held products the adapter exposes. The page counter and limit feed shownCount, which the
 * adapter uses as its row count, so a pull-up grows the list by limit rows and a pull-down shrinks
 * it back to the first page. Tapping a row opens the product detail screen with that product's id.
 */
package com.chinamobile.shandong.activity.index;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.GoodsDetailActivity;
import com.chinamobile.shandong.bean.IndexSubjectBean;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

/**
 * 主题
 *
 */

public class SubjectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener{
	/**
	 * Subject read from the "obj" extra; null when the extra is missing, in which case initDatas
	 * sets no title and no adapter.
	 */
	private IndexSubjectBean.DataBean data;
	private PullToRefreshListView listView;
	private TextView mTitle;
	private ImageView mIvBack;
	/**
	 * 1-based count of pages shown; together with limit it caps the visible rows at page * limit.
	 */
	private int page=1;
	private int limit=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.index_subject_info_activity);
		initViews();
		initDatas();
	}


	private void initViews(){
		data = (IndexSubjectBean.DataBean) getIntent().getSerializableExtra("obj");
		listView= (PullToRefreshListView) findViewById(R.id.listview);
		mTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.iv_good_back);
		listView.setOnRefreshListener(this);
		// BOTH enables pull-down, which goes back to the first page, and pull-up, which shows the
		// next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mIvBack.setOnClickListener(this);




	}
	private SubjectAdapter adapter;

	/**
	 * Shows the subject's name and the first page (limit products) of its products.
	 */
	private void initDatas(){
		if (data == null) {
			return;
		}
		mTitle.setText(data.name);
		adapter = new SubjectAdapter();
		listView.setAdapter(adapter);
	}

	/** How many products all pages up to page hold. */
	private int shownCount() {
		// Example with 23 products and limit 10: page 1 gives 10, page 2 gives 20, page 3 gives
		// min(23, 30) = 23. A missing subject or product list counts as 0.
		int size = data == null || data.ActivitiesProducts == null ? 0 : data.ActivitiesProducts.size();
		return Math.min(size, page * limit);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only rewinds the counter; the same products stay held and just the first limit rows are
		// shown again. onRefreshComplete runs on every path so the refresh header is hidden.
		page = 1;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		listView.onRefreshComplete();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// A next page only while the shown rows are fewer than the products.
		if (data != null && data.ActivitiesProducts != null && shownCount() < data.ActivitiesProducts.size()) {
			page++;
			adapter.notifyDataSetChanged();
		} else {
			// With 23 products, once page 3 shows all 23 the check fails, page stays put and this
			// toast is shown instead. It is also reached when data is null, so the adapter, which
			// is null then, is never touched.
			Toast.makeText(this, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
		}
		listView.onRefreshComplete();
	}

	/**
	 * One row per shown product: picture, name and price; a tap opens the product.
	 */
	private class SubjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownCount();
		}

		@Override
		public Object getItem(int position) {
			// Valid positions stay inside the product list because shownCount never exceeds its
			// size.
			return data.ActivitiesProducts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SubjectActivity.this).inflate(R.layout.item_search_view, parent, false);
			}
			// No view holder is used: each bind looks the child views up again and replaces the
			// click listener, so a recycled row opens the product it now shows. A SellPrice of 5
			// is shown as the money-unit string followed by "5.00".
			final IndexSubjectBean.DataBean.ActivitiesProductsBean product = data.ActivitiesProducts.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(product.ProductName);
			((TextView) convertView.findViewById(R.id.tv_price)).setText(getString(R.string.common_money_unit)
					+ new DecimalFormat("0.00").format(product.SellPrice));
			ImageLoader.getInstance().displayImage(product.Image_300_300,
					(ImageView) convertView.findViewById(R.id.iv_image), UILApplication.setOptions());
			convertView.findViewById(R.id.ll_product).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SubjectActivity.this, GoodsDetailActivity.class);
					// The id is passed as a string under Contents.IntentKey.ID.
					intent.putExtra(Contents.IntentKey.ID, product.Id + "");
					startActivity(intent);
				}
			});
			return convertView;
		}
	}
	@Override
	public void onClick(View v) {
		if(v.equals(mIvBack)){
			finish();
		}
	}

}
