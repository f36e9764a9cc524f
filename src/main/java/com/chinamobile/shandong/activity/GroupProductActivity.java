/*
 * Shows the store's product groups in a grid that is filled by a background list task, which
 * reports back through a Handler using integer message codes. Each group cell shows a title, a
 * main image and up to four sub-images, and an "add" cell follows the groups while there are fewer
 * than five. Clicks are routed by view id: a cell or empty sub-slot opens the detail screen, the
 * delete icon starts a delete task, the share icon opens a share dialog, and the add cell opens
 * the add screen. jaGroupProduct is the state shared by the adapter, the handler and the click
 * listener, and the position tags on views index into it. Returning from the add or detail screen
 * with RESULT_OK reloads the list.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.task.DeleteStoreProductGroupTask;
import com.chinamobile.shandong.task.GetStoreProductGroupListTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupProductActivity extends FragmentActivity {

	/**
	 * Request codes for startActivityForResult. onActivityResult reloads the list for both of
	 * them.
	 */
	private static final int AddGroupProduct = 1;
	private static final int ModifyGroupProduct = 2;

	private Context mContext = null;
	private TextView tvTopTitle = null;

	private GridView gvGroupProductList = null;
	private GetStoreProductGroupListTask getStoreProductGroupListTask = null;
	private DeleteStoreProductGroupTask deleteStoreProductGroupTask = null;
	private MyListAdapter adapter = null;
	/**
	 * Starts empty, so the grid shows a single add cell until the first load completes. A load or
	 * a delete replaces the whole array rather than editing it.
	 */
	private JSONArray jaGroupProduct = new JSONArray();
	/**
	 * Index of the group whose delete request is in flight, or -1 when none is. onDelete sets it
	 * and onDeleteGroupSuccess reads it and then resets it.
	 */
	private int mDeleteidx = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_product);

		mContext = this;

		initTopBar();
		initView();
		// The adapter is created in initView before the load starts, so the handler's
		// notifyDataSetChanged call finds a non-null adapter.
		getGroupProductList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void getGroupProductList() {
		// The loading dialog is dismissed at the top of handleMessage, so any message from the
		// task closes it.
		LoadingDialog.showLoading(this, handler);
		getStoreProductGroupListTask = new GetStoreProductGroupListTask(
				this, handler);
		getStoreProductGroupListTask.execute("");
	}

	private void initView() {		
		gvGroupProductList = (GridView) findViewById(R.id.pull_ref_group_product_list);
		
		adapter = new MyListAdapter();
		gvGroupProductList.setAdapter(adapter);		
	}
	
	private void initTopBar() {
		tvTopTitle = (TextView)findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.group_title);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(listener);
		ll_back.setVisibility(View.VISIBLE);
	}

	public class MyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One extra cell is added for the add tile unless there are exactly five groups. With
			// 0 groups this gives 1 cell, with 3 groups 4 cells, and with 5 groups 5 cells and no
			// add tile.
			return jaGroupProduct.length() == 5 ? jaGroupProduct.length() : jaGroupProduct.length() + 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// With no groups, the only position (0) becomes the add cell. convertView is never
			// reused, so a fresh view is inflated for every position.
			if(jaGroupProduct.length() == 0) {
				convertView = addGroupProductNullView();
			} else if (position < jaGroupProduct.length()) {
				try {
					convertView = addGroupProductView(position);
				} catch (JSONException e) {
					e.printStackTrace();
					// If a group's JSON is malformed, a blank view keeps the grid cell count
					// consistent with getCount.
					convertView = new View(mContext);
				}
			} else if (jaGroupProduct.length() < 5) {
				convertView = addGroupProductNullView();
			}
			return convertView;
		}
		
		/**
		 * Reads the group at this position and its product array. Product 0 is read
		 * unconditionally, so a group with an empty product list makes getJSONObject throw, and
		 * getView then shows a blank cell.
		 */
		private View addGroupProductView(int position) throws JSONException {
			// get group info
			JSONObject json = jaGroupProduct.getJSONObject(position);
			JSONArray jaProduct = json.getJSONArray(Contents.HttpResultKey.product);
			int productNum = jaProduct.length();
			
			// new item view
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_product, null);
			ItemGroupProduct item = new ItemGroupProduct();
			
			// ll_group_product
			item.llGroupProduct = (LinearLayout) itemView.findViewById(R.id.ll_group_product);
			item.llGroupProduct.setVisibility(View.VISIBLE);
			item.llGroupProduct.setOnClickListener(listener);
			// The position tag is read back by the click listener through
			// Integer.parseInt(tag.toString()) to index jaGroupProduct. The delete, share and
			// empty sub-slot views below carry the same tag.
			item.llGroupProduct.setTag(position);
			
			// ll_group_product_null
			item.llGroupProductNull = (LinearLayout) itemView.findViewById(R.id.ll_group_product_null);
			// The same layout serves both group cells and the add tile, so the empty-tile panel is
			// hidden here.
			item.llGroupProductNull.setVisibility(View.GONE);
			
			// title
			item.tvGroupTitle = (TextView) itemView.findViewById(R.id.tv_group_title);
			item.tvGroupTitle.setText(json.getString(Contents.HttpResultKey.title));
			
			// delete
			item.ivGroupDelete = (ImageView) itemView.findViewById(R.id.iv_group_delete);
			item.ivGroupDelete.setOnClickListener(listener);
			item.ivGroupDelete.setTag(position);
			
			// share
			item.ivGroupShare = (ImageView) itemView.findViewById(R.id.iv_group_share);
			item.ivGroupShare.setTag(position);
			item.ivGroupShare.setOnClickListener(listener);
			
			item.ivGroupMain = (ImageView) itemView.findViewById(R.id.iv_group_main);
			// The main image uses Universal Image Loader with the app's shared options. The
			// sub-images below use Picasso, resized to 200x200, center-cropped, with the gray logo
			// as placeholder and error image.
			JSONObject jsonTmp = jaProduct.getJSONObject(0);
			String imgUrl = jsonTmp.getString(Contents.HttpResultKey.productImage);
			item.ivGroupMain.setTag(imgUrl);
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgUrl, item.ivGroupMain, options);
			
			// 1 sub
			item.ivGroupSub1 = (ImageView) itemView.findViewById(R.id.iv_group_sub1);
			item.ivGroupSub1Null = (ImageView) itemView.findViewById(R.id.iv_group_sub1_null);
			item.ivGroupSub1Null.setOnClickListener(listener);
			item.ivGroupSub1Null.setTag(position);
			// Sub-slot n shows product n only when the group has more than n products; otherwise
			// its placeholder image is left as the layout sets it. For example, with 3 products,
			// slots 1 and 2 show images and slots 3 and 4 keep their placeholders, which open the
			// detail screen when tapped.
			if(productNum > 1) {
				jsonTmp = jaProduct.getJSONObject(1);
				imgUrl = jsonTmp.getString(Contents.HttpResultKey.productImage);
				item.ivGroupSub1.setTag(imgUrl);
				Picasso.with(GroupProductActivity.this)
					.load(imgUrl)
					.resize(200, 200)
					.error(R.drawable.ic_logo_gray)
					.placeholder(R.drawable.ic_logo_gray)
					.centerCrop().into(item.ivGroupSub1);
				item.ivGroupSub1.setVisibility(View.VISIBLE);
				item.ivGroupSub1Null.setVisibility(View.GONE);
			}

			// 2 sub
			item.ivGroupSub2 = (ImageView) itemView.findViewById(R.id.iv_group_sub2);
			item.ivGroupSub2Null = (ImageView) itemView.findViewById(R.id.iv_group_sub2_null);
			item.ivGroupSub2Null.setOnClickListener(listener);
			item.ivGroupSub2Null.setTag(position);
			if(productNum > 2) {
				jsonTmp = jaProduct.getJSONObject(2);
				imgUrl = jsonTmp.getString(Contents.HttpResultKey.productImage);
				item.ivGroupSub2.setTag(imgUrl);
				Picasso.with(GroupProductActivity.this)
					.load(imgUrl)
					.resize(200, 200)
					.error(R.drawable.ic_logo_gray)
					.placeholder(R.drawable.ic_logo_gray)
					.centerCrop().into(item.ivGroupSub2);
				item.ivGroupSub2.setVisibility(View.VISIBLE);
				item.ivGroupSub2Null.setVisibility(View.GONE);
			}

			// 3 sub
			item.ivGroupSub3 = (ImageView) itemView.findViewById(R.id.iv_group_sub3);
			item.ivGroupSub3Null = (ImageView) itemView.findViewById(R.id.iv_group_sub3_null);
			item.ivGroupSub3Null.setOnClickListener(listener);
			item.ivGroupSub3Null.setTag(position);
			if(productNum > 3) {
				jsonTmp = jaProduct.getJSONObject(3);
				imgUrl = jsonTmp.getString(Contents.HttpResultKey.productImage);
				item.ivGroupSub3.setTag(imgUrl);
				Picasso.with(GroupProductActivity.this)
					.load(imgUrl)
					.resize(200, 200)
					.error(R.drawable.ic_logo_gray)
					.placeholder(R.drawable.ic_logo_gray)
					.centerCrop().into(item.ivGroupSub3);
				item.ivGroupSub3.setVisibility(View.VISIBLE);
				item.ivGroupSub3Null.setVisibility(View.GONE);
			}

			// 4 sub
			item.ivGroupSub4 = (ImageView) itemView.findViewById(R.id.iv_group_sub4);
			item.ivGroupSub4Null = (ImageView) itemView.findViewById(R.id.iv_group_sub4_null);
			item.ivGroupSub4Null.setOnClickListener(listener);
			item.ivGroupSub4Null.setTag(position);
			if(productNum > 4) {
				jsonTmp = jaProduct.getJSONObject(4);
				imgUrl = jsonTmp.getString(Contents.HttpResultKey.productImage);
				item.ivGroupSub4.setTag(imgUrl);
				Picasso.with(GroupProductActivity.this)
					.load(imgUrl)
					.resize(200, 200)
					.error(R.drawable.ic_logo_gray)
					.placeholder(R.drawable.ic_logo_gray)
					.centerCrop().into(item.ivGroupSub4);
				item.ivGroupSub4.setVisibility(View.VISIBLE);
				item.ivGroupSub4Null.setVisibility(View.GONE);
			}
			
			return itemView;
		}
		
		/**
		 * Inflates the shared layout and wires only the empty-tile panel, whose click opens the
		 * add screen. Panel visibility is left as the layout defines it.
		 */
		private View addGroupProductNullView() {
			// new item view
			View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_group_product, null);
			ItemGroupProduct item = new ItemGroupProduct();
			
			// ll_group_product_null
			item.llGroupProductNull = (LinearLayout) itemView.findViewById(R.id.ll_group_product_null);
			item.llGroupProductNull.setOnClickListener(listener);
			
			return itemView;
		}
	}

	/**
	 * Holds the view references for one cell. A new instance is made for each inflated view and is
	 * not stored on the view, so it is never reused.
	 */
	public class ItemGroupProduct {
		LinearLayout llGroupProduct;
		TextView tvGroupTitle;
		ImageView ivGroupDelete;
		ImageView ivGroupShare;
		
		ImageView ivGroupMain;
		ImageView ivGroupSub1;
		ImageView ivGroupSub1Null;
		ImageView ivGroupSub2;
		ImageView ivGroupSub2Null;
		ImageView ivGroupSub3;
		ImageView ivGroupSub3Null;
		ImageView ivGroupSub4;
		ImageView ivGroupSub4Null;
		
		LinearLayout llGroupProductNull;
	}

	/**
	 * msg.obj is parsed as JSON whenever it is present. What each code does here: 126 stores the
	 * new list, 127 clears the list task, 132 applies a successful delete, 133 clears the delete
	 * task and shows a failure toast, 0 shows a timeout toast and cancels tasks, and 155 cancels
	 * tasks. A JSON parse failure is handled like a timeout.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();

			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
				// 获取分组商品成功
				case 126:
					onGetProductGroupListSuccess(jsonObject);
					break;
				case 127:
					getStoreProductGroupListTask = null;
					break;
				case 132:
					onDeleteGroupSuccess();
					break;
				case 133:
					deleteStoreProductGroupTask = null;
					Toast.makeText(mContext,
							getString(R.string.delete_group_fail),
							Toast.LENGTH_SHORT).show();
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

		// Starts a fresh reload, and also removes the deleted entry locally so the grid updates at
		// once; the reload's result later replaces the array. For example, with 4 groups and
		// mDeleteidx 1, the entries at 0, 2 and 3 are kept. Redrawing reassigns the position tags,
		// so they match the shortened array.
		private void onDeleteGroupSuccess() throws JSONException {
			deleteStoreProductGroupTask = null;
			Toast.makeText(mContext,
					getString(R.string.delete_group_success),
					Toast.LENGTH_SHORT).show();
			getGroupProductList();
			
			JSONArray ja = new JSONArray();
			for(int i = 0; i < jaGroupProduct.length(); i++) {
				if(i != mDeleteidx) {
					ja.put(jaGroupProduct.get(i));
				}
			}
			jaGroupProduct = ja;
			adapter.notifyDataSetChanged();
			
			mDeleteidx = -1;
		}

		private void onGetProductGroupListSuccess(JSONObject jsonObject)
				throws JSONException {
			getStoreProductGroupListTask = null;
			// If the response lacks the group key, the current list and grid are left unchanged.
			if (jsonObject.has(Contents.HttpResultKey.ProductGroup)) {
				jaGroupProduct = jsonObject.getJSONArray(Contents.HttpResultKey.ProductGroup);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A group cell and its empty sub-slots share the group's position tag and all open the
			// same detail screen.
			switch (v.getId()) {
			case R.id.ll_group_product:
			case R.id.iv_group_sub1_null:
			case R.id.iv_group_sub2_null:
			case R.id.iv_group_sub3_null:
			case R.id.iv_group_sub4_null:
				// If the lookup fails, groupInfo stays empty and the detail screen is still opened
				// with it.
				String groupInfo = "";
				try {
					groupInfo = jaGroupProduct.getJSONObject(
							Integer.parseInt(v.getTag().toString())).toString();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("shb", "go to detail.");
				Intent intentGroupDetail = new Intent(mContext, GroupProductDetailActivity.class);
				intentGroupDetail.putExtra(Contents.IntentKey.GROUP_INFO, groupInfo);
				// Uses ModifyGroupProduct, so a RESULT_OK return triggers a reload.
				startActivityForResult(intentGroupDetail, ModifyGroupProduct);

				break;
			case R.id.iv_group_delete:
				onDelete(v);
				break;
			case R.id.iv_group_share:
				try {
					// The share data comes from the group's first product image, its share URL,
					// title and description. A missing key throws JSONException, which shows an
					// error toast and opens no dialog.
					JSONObject json = jaGroupProduct.getJSONObject(Integer.parseInt(v.getTag().toString()));
					JSONArray jaProduct = json.getJSONArray(Contents.HttpResultKey.product);
					JSONObject jsonTmp = jaProduct.getJSONObject(0);
					String imgUrl = jsonTmp.getString(Contents.HttpResultKey.productImage);
					String shareUrl = json.getString(Contents.HttpResultKey.share_url);
					String title = json.getString(Contents.HttpResultKey.title);
					json.getString(Contents.HttpResultKey.id);
					json.getString("storid");
					String des = json.getString(Contents.HttpResultKey.description);
					// The listener has an empty body, so taps reported through it have no effect
					// here.
					MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

						@Override
						public void onClick(int itembtn) {
						}
					};
					// With flag false, the share text is the title and description followed by the
					// URL. pid is empty, so no caller is set.
					final OnekeyShare oks = setshareParam(title + " " + des, imgUrl,
							shareUrl, shareDialogOnClickListener, false, "", "", "" , "");
					oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
					// Passing false keeps all four buttons visible, and this call also shows the
					// dialog.
					setShareFrameBtnVisibility(oks, false, false, false, false);
				} catch (JSONException e) {
					Toast.makeText(mContext, getString(R.string.MyShopActivity_task_error),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				
				break;
			case R.id.ll_group_product_null:
				Log.i("shb", "Enter AddGroupProductActivity");
				Intent nullIntent = new Intent(GroupProductActivity.this,
						AddGroupProductActivity.class);
				startActivityForResult(nullIntent, AddGroupProduct);
				break;
			case R.id.ll_back:
				finish();
				break;
			default:
				break;
			}
		}

		// Only one delete can run at a time. The task field is cleared by the handler on codes 132
		// and 133, or by stopAllTask.
		private void onDelete(View v) {
			if (deleteStoreProductGroupTask == null) {
				try {
					deleteStoreProductGroupTask = new DeleteStoreProductGroupTask(
							mContext, handler);
					mDeleteidx = Integer.parseInt(v.getTag().toString());
					JSONObject json = jaGroupProduct.getJSONObject(mDeleteidx);
					String groupId = json.getString(Contents.HttpResultKey.id);
					String[] params = { groupId };
					deleteStoreProductGroupTask.execute(params);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
	};
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes reload the list only on RESULT_OK. Any other request or result code
		// is ignored.
		switch (requestCode) {
		case AddGroupProduct:
		case ModifyGroupProduct:
			if(resultCode == RESULT_OK) {
				getGroupProductList();
			}
			break;
		default:
		}
	}

	/**
	 * Builds the share configuration but does not show it. With flag true, the text is the app
	 * share message plus the URL instead of info. An image that is null, empty or ends in ".gif"
	 * falls back to a default icon URL. A non-empty pid sets the caller to "shareAppGoods".
	 */
	public OnekeyShare setshareParam(
			String info, String img, String url, 
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
			boolean flag, String sid, String pid, String rebates, String integ) {
		final OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);

		oks.setShareDialogOnClickListener(shareDialogOnClickListener);

		// 消息通知
		oks.setNotification(R.drawable.ic_launcher, getResources()
				.getString(R.string.app_name));
		// title标题
		oks.setTitle(info);
		// titleUrl跳转链接
		oks.setTitleUrl(url);
		// text是分享文本
		if (flag) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " "
					+ url);
		} else {
			// text是分享文本
			oks.setText(info + " " + url);
		}
		// 标记是否是分享应用
		oks.setFlag(flag);
		// imageUrl是分享图片地址，为空或gif时使用默认图标
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
			oks.setImageUrl("http://images.example/images/ic_launcher.png");
		} else {
			oks.setImageUrl(img);
		}
		// url分享链接
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);
		// comment是对分享内容的评论
		oks.setComment(getString(R.string.MyShopActivity_share_des));

		oks.setProductId(pid);
		oks.setStoreId(sid);

		oks.setSilent(false);

		if (pid != null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	/**
	 * The button visibility must be set before show, because show displays the dialog with
	 * whatever flags are set at that point.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,
			boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		// 显示快捷分享列表
		oks.show(mContext);
	}
	
	/**
	 * Cancels both tasks with interruption and nulls them, so onDelete's null check allows a new
	 * delete and later results are not tied to a cancelled task.
	 */
	public void stopAllTask() {
		if (deleteStoreProductGroupTask != null) {
			deleteStoreProductGroupTask.cancel(true);
			deleteStoreProductGroupTask = null;
		}
		if (getStoreProductGroupListTask != null) {
			getStoreProductGroupListTask.cancel(true);
			getStoreProductGroupListTask = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		// The image cleanup runs before super.onDestroy, while the activity's views still exist.
		destoryImageBackGround();
		super.onDestroy();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
	
}
