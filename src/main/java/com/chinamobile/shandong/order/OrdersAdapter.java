/*
 * Shows a list of order rows in a ListView and runs the order actions behind each row's buttons. A
 * fragment feeds in pages of rows through setNewData, together with a status code. getView uses
 * that status to label and wire the two action buttons. It also shows either one product image or
 * a scrolling strip of thumbnails, with a total. Button taps either go back to the owning fragment
 * or start a request here. A successful cancel or confirm removes that row from mData and
 * refreshes the list. STATUS is one value for the whole adapter, so every row is drawn and handled
 * for the same status.
 */
package com.chinamobile.shandong.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.WebActivity;
import com.chinamobile.shandong.bean.DFKorderBean;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.util.BulkUtils;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Rows are read only from mData. mItems is a separate JSONArray kept through setData, getData and
 * clearDate, and getCount and getView never read it.
 */
@SuppressLint("InflateParams")
public class OrdersAdapter extends BaseAdapter {

	/**
	 * Holds the row's child views in the row view's tag, so a recycled convertView skips the
	 * findViewById lookups.
	 */
	static class ViewHolder {
		ImageView mImage;
		TextView mTitle;
		TextView mInfo;
		TextView mActionA;
		TextView mActionB;
		public TextView mTotPrice;
		public HorizontalScrollView horizontal;
		public LinearLayout top_layout;
		public LinearLayout root;
		public LinearLayout ivContainer;
	}


	/**
	 * Receives thumbnail taps and, for status 1, taps on the second button. Its activity is the
	 * context for dialogs, images and requests.
	 */
	private BaseOrderFragment mFragment;
	private Activity mContext;
	/**
	 * Null until the first setNewData. After that the same list object is kept and appended to.
	 */
	List<DFKorderBean.DFKdateBean> mData ;
	private JSONArray mItems;
	/**
	 * Set by setData and setNewData, and read again when a button is tapped, so it is not fixed
	 * per row.
	 */
	private int STATUS;

	/**
	 * mItems is still null here, so the adapter always starts with an empty JSONArray. mContext is
	 * read once, so the fragment must already have its activity.
	 */
	public  OrdersAdapter(BaseOrderFragment fragment) {

		mFragment=fragment;
		this.mContext=mFragment.getActivity();
		if(mItems==null) {
			mItems = new JSONArray();
		}
	}
	public JSONArray  getData() {
		return mItems;
	}
	public List<DFKorderBean.DFKdateBean>  getNewData() {
		return mData;
	}
	/**
	 * Changes the status used by later binds and taps, but not which rows show, because rows come
	 * from mData.
	 */
	public void setData(JSONArray array,int status) {
		STATUS=status;
		mItems=array;
		notifyDataSetChanged();

	}
	/**
	 * Appends this page's rows (a fresh load clears the list first). obj.Data must be non-null,
	 * or the size log throws.
	 */
	public void setNewData(DFKorderBean obj ,final int status) {
		STATUS=status;
		if (mData == null) {
			// The first page's list object itself becomes mData, so later pages, clearDate and
			// remove all change that list.
			mData = obj.Data;
		} else {
			mData.addAll(obj.Data);
		}
		Log.d("aaa","sizi"+mData.size());
		notifyDataSetChanged();
		
	}
	/**
	 * mData is emptied but stays non-null, so the next setNewData appends to the emptied list
	 * instead of adopting a new one.
	 */
	public void clearDate() {
		if (mItems != null) {
			mItems.clear();
			notifyDataSetChanged();
		}
		if(mData!=null){
			mData.clear();
		}
		
	}

	/**
	 * position must be a valid index into mData, or List.remove throws. The request callbacks
	 * below remove rows by object instead.
	 */
	public void remove(int position) {
		if(mData!=null){
			mData.remove(position);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before the first page the adapter reports zero rows.
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mData != null ? (mData.get(position)) : null;
	}

	public DFKorderBean.DFKdateBean getNewItem(int position) {
		return mData != null ? (mData.get(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row index serves as the id, so an id moves to another order once a row above it is
		// removed.
		return position;
	}

	/**
	 * Each bind writes STATUS and the row index onto the bean, so the fragment can read both from
	 * the bean it gets as the second button's tag.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_order_item, parent, false);
			holder.mImage = (ImageView) convertView.findViewById(R.id.image);
			holder.mTitle = (TextView) convertView.findViewById(R.id.title);
			holder.mInfo = (TextView) convertView.findViewById(R.id.info);
			holder.mTotPrice = (TextView) convertView.findViewById(R.id.tot_price);
			holder.horizontal = (HorizontalScrollView) convertView.findViewById(R.id.scroll_horizontal);
			holder.ivContainer = (LinearLayout)convertView.findViewById(R.id.iv_container);
			holder.top_layout = (LinearLayout)convertView.findViewById(R.id.top_layout);
			holder.root = (LinearLayout)convertView.findViewById( R.id.root);

			holder.mActionA = (TextView) convertView.findViewById(R.id.action_a);
			holder.mActionB = (TextView) convertView.findViewById(R.id.action_b);
			holder.mActionB.setBackgroundResource(R.drawable.edit_bg3);
			holder.mActionB.setTextColor(Color.WHITE);
			// Labels and visibility are set only when a row is inflated, using STATUS at that
			// moment; a recycled row keeps them. Status 4 hides only the second button, and codes
			// outside 1 to 5 keep the layout's defaults.
			switch (STATUS) {
				case 1:
					holder.mActionA.setVisibility(View.VISIBLE);
					holder.mActionA.setText("取消订单");
					holder.mActionB.setText("确认付款");

					break;
				case 2:
					holder.mActionB.setText("催发货");
					break;
				case 3:
					holder.mActionA.setVisibility(View.VISIBLE);
					holder.mActionA.setText("查看物流");
					holder.mActionB.setText("确认收货");
					break;
				case 4:
					holder.mActionB.setVisibility(View.GONE);
					break;
				case 5:
					holder.mActionA.setVisibility(View.GONE);
					holder.mActionB.setVisibility(View.VISIBLE);
					holder.mActionB.setBackground(null);
					holder.mActionB.setTextColor(Color.RED);
					holder.mActionB.setText("退款完成");
					break;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DFKorderBean.DFKdateBean bean = (DFKorderBean.DFKdateBean) getNewItem(position);
		bean.status=STATUS;
		bean. POSITION=position;
		final String orderStatusUrl= bean.orderStatusUrl;
		final String orderNo= bean.orderNo;
		// Price and quantity become strings because the single-product total below passes them to
		// BulkUtils.multiplyBigDecimal.
		final String price=new StringBuilder(String.valueOf(bean.productPrice)).toString();

		final String quantity=new StringBuilder(String.valueOf(bean.quantity)).toString();
		final String name = bean.product;
		// Any failure here, such as a null productList or a non-numeric order_amount, is only
		// printed. Title, image and buttons below still bind, the total is cleared, and a row
		// with no productList shows top_layout without thumbnails.
		try {


			List<DFKorderBean.DFKproductBean> ivProductContainers = bean.productList;
			int liveProductSize = ivProductContainers.size();
			// More than one product shows the horizontal thumbnail strip with a total from
			// order_amount. One product or none shows top_layout with a total from price and
			// quantity.
			if (liveProductSize > 1) {
				holder.horizontal.setVisibility(View.VISIBLE);
				holder.top_layout.setVisibility(View.GONE);

			// Clears thumbnails left over from the row this recycled view showed before.
			holder.ivContainer.removeAllViews();
				for (int j = 0; j < liveProductSize; j++) {
					// Each thumbnail is 70 dp square, and each one after the first gets a 3 dp
					// left gap. At density 2.0 that is 140 px, and the gap is 3*2+0.5 = 6.5, cut
					// to 6 px.
					LinearLayout.LayoutParams ly = new LinearLayout.LayoutParams(convertDipOrPx(mContext, 70), convertDipOrPx(mContext, 70));
					if (j != 0) {
						ly.leftMargin = convertDipOrPx(mContext, 3);
					}
					DFKorderBean.DFKproductBean liveProduct = ivProductContainers.get(j);
					ImageView liveProductImageView = new ImageView(mContext);
					// The row index in the tag lets the fragment's click handler tell which order
					// was tapped.
					liveProductImageView.setTag(position);
					liveProductImageView.setOnClickListener(mFragment);
					Picasso.with(mContext).load(liveProduct.productImage_300_300).resize(90, 90).error(R.drawable.ic_logo_gray).placeholder(R.drawable.ic_logo_gray).centerCrop().into(liveProductImageView);
					holder.ivContainer.addView(liveProductImageView, ly);
				}
				String total_price = BulkUtils.priceNumberFormat(Double.valueOf(bean.order_amount));
				holder.mTotPrice.setText("合计：" + total_price);
			} else {
				holder.horizontal.setVisibility(View.GONE);
				holder.top_layout.setVisibility(View.VISIBLE);
				String total_price= BulkUtils.priceNumberFormat(Double.valueOf(BulkUtils.multiplyBigDecimal(price,quantity)));
				holder.mTotPrice.setText("合计：" + total_price);
			}

		} catch (Exception e) {
			 e.printStackTrace();
			holder.mTotPrice.setText("");
			if (bean.productList == null) {
				holder.ivContainer.removeAllViews();
				holder.horizontal.setVisibility(View.GONE);
				holder.top_layout.setVisibility(View.VISIBLE);
			}
		}

		holder.mTitle.setText(name);

		final String url  = bean.productImage;
		Picasso.with(mContext).load(url).resize(90, 90).error(R.drawable.ic_logo_gray).placeholder(R.drawable.ic_logo_gray).centerCrop().into(holder.mImage);
		holder.mActionA.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// STATUS is read at tap time, so a later setData or setNewData with another status
				// changes what the tap does. Statuses other than 1 and 3 do nothing.
				if (STATUS == 1) {
					onCancelOrder(bean.orderNo,position);
				} else if (STATUS == 3) {
					Intent i = new Intent(mContext, WebActivity.class);
					i.putExtra(Contents.IntentKey.url, orderStatusUrl);
					// The info text is the order number placed between two string resources.
					i.putExtra(Contents.IntentKey.info, mContext.getString(R.string.order_info_order_num) + orderNo + mContext.getString(R.string.layout_activityorderinfo_shipinfo));
					mContext.startActivity(i);
				}
			}
		});
		// For status 1 the fragment handles the tap and gets the bean through the tag. Otherwise a
		// listener here checks STATUS again at tap time and acts only on 2 and 3.
		if (STATUS == 1) {
			holder.mActionB.setTag(bean);
			holder.mActionB.setOnClickListener(mFragment);
		} else {
			holder.mActionB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (STATUS == 2) {
						//催发货
						onUrgeOrder(bean.orderNo_sub);
					} else if (STATUS == 3) {

						onConfirmReceipt(bean.orderNo_sub, position);
					}
				}
			});
		}
		return convertView;
	}


	/**
	 * Converts dp to pixels with the display density and rounds half away from zero. For example,
	 * 70 dp at density 1.5 gives 105.5, cut to 105; -3 dp gives -4.5 - 0.5 = -5.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + ((dip >= 0) ? 0.5f : -0.5f));
	}


		private void onConfirmReceipt(String orderNo, final int position) {
		// The bean is looked up before the request, so on success the row is removed by object,
		// not by an index that may point elsewhere by then. If the bean is already gone, no
		// refresh happens.
		final DFKorderBean.DFKdateBean target = getNewItem(position);
		LoadingDialog.showLoading(mContext);

		RequestParams params = new RequestParams();
		params.put("suborderno", orderNo);

		HttpHelper.loadHttpData(HttpRequestUrl.ConfirmReceipt, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (HttpHelper.isSuccess2(mContext, content, true)) {
					if (mData != null && mData.remove(target)) {
						notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The loading dialog shown above is closed here.
				LoadingDialog.dismissLoading();
			}
		});
	}

	/**
	 * Only passes the server's reply to HttpHelper.isSuccess2 and logs it; the list stays as it
	 * is.
	 */
	private void onUrgeOrder(String orderID) {

		LoadingDialog.showLoading(mContext);

		RequestParams params = new RequestParams();
		params.put("suborderno", orderID);

		HttpHelper.loadHttpData(HttpRequestUrl.Expedite, params, new BaseResponseHandler() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d("http", "result:" + content);
				HttpHelper.isSuccess2(mContext, content, true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
			}

		});
	}

	/**
	 * Asks for confirmation first, and the negative button only closes the dialog. The neutral
	 * button confirms: it sends the delete request with the order number and, on success, removes
	 * the bean captured here from mData.
	 */
	private void onCancelOrder(final String orderID,final int position) {
		final DFKorderBean.DFKdateBean target = getNewItem(position);
		new AlertDialog.Builder(mContext).setMessage(mContext.getString(R.string.Order_del_dialog_mes)).setNegativeButton(mContext.getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}

		}).setNeutralButton(mContext.getString(R.string.common_confirm), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int arg1) {
				//删除订单
				LoadingDialog.showLoading(mContext);
				RequestParams params = new RequestParams();
				params.put("orderno", orderID);

				HttpHelper.loadHttpData(HttpRequestUrl.DeleteOrder, params, new BaseResponseHandler() {
					@Override
					public void onSuccess(int statusCode, String content) {

						Log.d("aaa", "success" + content);

						Log.e("HttpHelper", "==========删除订单：  " + content);

						if (HttpHelper.isSuccess2(mContext, content, true)) {
							if (mData != null && mData.remove(target)) {
								notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.dismissLoading();
					}

				});

			}

		}).create().show();
	}



}
