/*
 * Screen for building or editing a product group: the user picks products from a paged, sortable,
 * searchable store list, sees each pick as a thumbnail strip, names the group and submits it.
 * Submission needs a title and at least two products, and the list lets no more than five be
 * picked. Background tasks post their replies to one Handler, which parses msg.obj as JSON and
 * dispatches on msg.what. Each task field also serves as an in-flight guard, which the handler
 * clears when that task's reply arrives. The adapter draws a header row (sort labels, category
 * button, search box) at position 0 and stores its holder in itemViewTopView, which the color and
 * category methods reuse. Picks live in mProductIds and are mirrored, matched by product id, by
 * the thumbnail views in llGroupItem.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.AddStoreProductGroupTask;
import com.chinamobile.shandong.task.EditStoreProductGroupTask;
import com.chinamobile.shandong.task.GetProductCategoryAsyncTask;
import com.chinamobile.shandong.task.GetStoreProductListAsyncTask;
import com.chinamobile.shandong.task.PublicAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加商品分组
 */
public class AddGroupProductActivity extends BaseActivity {
	private Activity mContext = null;
	private PullToRefreshListView lvStoreProduct = null;
	private LinearLayout llGroupItem = null;
	private EditText etGroupName = null;
	private TextView tvOkBtn = null;

	private MyListAdapter adapter = null;

	/**
	 * Non-null while a product-list request is pending. getProductListTask refuses to start
	 * another, and the handler clears it on every first-page, load-more or failure reply.
	 */
	private GetStoreProductListAsyncTask getStoreProductListTask = null;
	/**
	 * Category request guard, cleared when the handler receives the category reply (113) or its
	 * failure (114).
	 */
	private PublicAsyncTask getMyShopCategoryTask = null;

	/**
	 * Submit guards: a new add or edit request starts only while the matching field is null, and
	 * the success and failure callbacks clear it so the user can retry.
	 */
	private AddStoreProductGroupTask addStoreProductGroupTask = null;
	private EditStoreProductGroupTask editStoreProductGroupTask = null;
	private PopupWindow typeGoodMenu = null;

	/**
	 * Page of the last list request. onRefresh raises it before fetching, and the failure and
	 * empty-page paths lower it again, so the next pull asks for the same page.
	 */
	private int page = 1;// 当前页
	/**
	 * Sort mode sent as the first request parameter. When it is goods_sort_type, load-more also
	 * sends the categoryId from lastTypeMenu.
	 */
	private int sort = 1;// 当前排序状态
	/**
	 * Null means no local filter is applied. An empty string, set by clearing the search, makes
	 * searchGoods copy every row. The value is sent with each list request and reapplied locally
	 * after each reply.
	 */
	private String keyword = null;
	/**
	 * Every product loaded so far across pages, while visibleJsonArray holds what the adapter
	 * shows. Row tags store indices into visibleJsonArray, not into this array.
	 */
	private JSONArray allJsonArray = new JSONArray();
	private JSONArray visibleJsonArray = new JSONArray();
	/**
	 * Category reply handed to the dropdown. It stays null until the category task succeeds.
	 */
	private JSONObject myshoptypejson = null;
	/**
	 * Category object chosen last, read again for its categoryId on each load-more while category
	 * sorting is active.
	 */
	private JSONObject lastTypeMenu = null;// 记录上个种类对象
	/**
	 * Chosen products, always compared by id. The thumbnail strip holds one view per entry, tagged
	 * with the same ProductInfo.
	 */
	private List<ProductInfo> mProductIds = new ArrayList<ProductInfo>();
	/**
	 * True selects the edit task on submit. initValue forces it false when no group info was
	 * passed.
	 */
	private boolean mIsModify = false;
	private String mGroupInfo = "";
	/**
	 * Filled from the passed group info. The add path sends mGroupDesc too, so it goes out empty
	 * when no group was given.
	 */
	private String mGroupId = "";
	private String mGroupDesc = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		allActivity.add(this);
		setContentView(R.layout.activity_add_group_product);
		mContext = this;
		// initView must run before initValue, because initValue writes into etGroupName and
		// llGroupItem.
		initTitle();
		initView();
		initValue();
	}

	@SuppressLint("NewApi")
	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mIsModify = bundle.getBoolean(Contents.IntentKey.MODIFY_GROUP, false);
			mGroupInfo = bundle.getString(Contents.IntentKey.GROUP_INFO, "");
		}
		if (!"".equals(mGroupInfo)) {
			try {
				// Expects the group's product array (each entry with an id and productImage), a
				// title, an id and an optional description.
				JSONObject json = new JSONObject(mGroupInfo);
				JSONArray ja = json.getJSONArray(Contents.HttpResultKey.product);
				for (int i=0; i<ja.length(); i++) {
					JSONObject tmp = ja.getJSONObject(i);
					ProductInfo info = new ProductInfo();
					info.id = tmp.getString(Contents.HttpResultKey.id);
					info.url = tmp.getString(Contents.HttpResultKey.productImage);
					mProductIds.add(info);
					// Each preset product also gets a thumbnail, so the strip matches mProductIds
					// from the start.
					addItemImage(info);
				}
				etGroupName.setText(json.getString(Contents.HttpResultKey.title));
				mGroupId = json.getString(Contents.HttpResultKey.id);
				mGroupDesc = json.optString(Contents.HttpResultKey.description);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mIsModify = false;
		}
		// Loads the first page with no category and starts the category fetch alongside it.
		getProductListTask(null);
		getMyShopCategoryTask();
	}

	/**
	 * 添加已经选择好的图片
	 * @param info
	 */
	private void addItemImage(ProductInfo info) {
		// The item root carries the ProductInfo, which the removal paths read to find this view by
		// id. The image's click goes to the shared listener, where a tap removes the pick.
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_group_product_small, null);
		view.setTag(info);
		ImageView iv = (ImageView) view.findViewById(R.id.iv_productImage);
		iv.setTag(info.url);
		iv.setOnClickListener(listener);
		DisplayImageOptions options = UILApplication.setOptions();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(info.url, iv, options);
		llGroupItem.addView(view);
	}

	/**
	 * 获取店铺商品列表
	 */
	private void getProductListTask(String categoryid) {
		if (getStoreProductListTask == null) {
			LoadingDialog.showLoading(mContext, handler);
			// The order sort, page, keyword, category is kept by every list request, including
			// load-more.
			String[] par = { String.valueOf(sort),String.valueOf(page), keyword ,categoryid};
			getStoreProductListTask = new GetStoreProductListAsyncTask(handler, mContext);
			getStoreProductListTask.execute(par);
		} else {
			// While a request is pending, only a toast is shown and nothing is sent.
			Toast.makeText(mContext,
					getString(R.string.MyShopActivity_getproducttask_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 库存
	 */
	private void getStockList() {
		// Each sort method sets its mode, goes back to page 1 and reloads with no category. The
		// handler's first-page path then replaces both lists.
		sort = Contents.ShopGoodsSort.goods_sort_stock;
		page = 1;
		getProductListTask(null);
	}

	/**
	 * 佣金
	 */
	private void getRebatesList() {
		sort = Contents.ShopGoodsSort.goods_sort_rebates;
		page = 1;
		getProductListTask(null);
	}

	/**
	 * 价格
	 */
	private void getPriceList() {
		sort = Contents.ShopGoodsSort.goods_sort_price;
		page = 1;
		getProductListTask(null);
	}

	/**
	 * 销量
	 */
	private void getMySalesList() {
		sort = Contents.ShopGoodsSort.goods_sort_sales;
		page = 1;
		getProductListTask(null);
	}

	/**
	 * Runs when the handler receives 108 with a chosen category object. It closes an open
	 * dropdown, highlights the category label, switches to category sorting from page 1 and
	 * fetches that category's first page. It needs itemViewTopView, which exists only once the
	 * header row has been drawn.
	 */
	private void getTypeList(JSONObject json) throws JSONException {

		if (typeGoodMenu != null && typeGoodMenu.isShowing()) {
			typeGoodMenu.dismiss();
			typeGoodMenu = null;
		}
		itemViewTopView.tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
		itemViewTopView.tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
		itemViewTopView.tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
		itemViewTopView.tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
		itemViewTopView.tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
		itemViewTopView.tv_title_type.setTextColor(getResources().getColor(R.color.default_color_main));
		// 切换分类加载数据
		page = 1;// 当前页
		sort = Contents.ShopGoodsSort.goods_sort_type;
		// Kept so that load-more can resend the same categoryId.
		lastTypeMenu = json;
		getProductListTask(json.getString("categoryId"));
	}

	/**
	 * 搜索
	 */
	private void getKeywordList() {
		// Uses the default sort. The search term travels in the keyword field.
		sort = Contents.ShopGoodsSort.goods_sort_def;
		page = 1;
		getProductListTask(null);
	}

	/**
	 * 获取分类
	 */
	private void getMyShopCategoryTask() {
		// Starts only when no category request is pending. The "1" argument is passed through as
		// given.
		if (getMyShopCategoryTask == null) {
			getMyShopCategoryTask = new GetProductCategoryAsyncTask(mContext, handler,"1");
			getMyShopCategoryTask.execute(new String[] {});
		}
	}

	/**
	 * 更换字体颜色
	 * 
	 * @param id
	 */
	private void setTextColor(int id) {
		// Paints the chosen sort label in the main color and the other five header labels in the
		// content color. Any other id changes nothing.
		switch (id) {
		case R.id.tv_stock:
			itemViewTopView.tvStock.setTextColor(getResources().getColor(R.color.default_color_main));
			itemViewTopView.tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		case R.id.tv_rebates:
			itemViewTopView.tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvRebates.setTextColor(getResources().getColor(R.color.default_color_main));
			itemViewTopView.tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		case R.id.tv_price:
			itemViewTopView.tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvPrice.setTextColor(getResources().getColor(R.color.default_color_main));
			itemViewTopView.tvSales.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		case R.id.tv_sales:
			itemViewTopView.tvStock.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvRebates.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvPrice.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tvSales.setTextColor(getResources().getColor(R.color.default_color_main));
			itemViewTopView.tv_title_brand.setTextColor(getResources().getColor(R.color.default_text_content));
			itemViewTopView.tv_title_type.setTextColor(getResources().getColor(R.color.default_text_content));
			break;
		default:
			break;
		}
	}

	/**
	 * 停止当前所有任务
	 */
	private void stopAllTask() {
		// Each task is cancelled and then nulled so the guards let fresh requests start. It runs
		// on destroy, on time-out and on handler JSON errors.
		if (addStoreProductGroupTask != null) {
			addStoreProductGroupTask.cancel(true);
			addStoreProductGroupTask = null;
		}
		if (getStoreProductListTask != null) {
			getStoreProductListTask.cancel(true);
			getStoreProductListTask = null;
		}
		if (getMyShopCategoryTask != null) {
			getMyShopCategoryTask.cancel(true);
			getMyShopCategoryTask = null;
		}
		if (editStoreProductGroupTask != null) {
			editStoreProductGroupTask.cancel(true);
			editStoreProductGroupTask = null;
		}
	}

	private void initView() {
		lvStoreProduct = (PullToRefreshListView) findViewById(R.id.pull_ref_add_group_product_list);
		adapter = new MyListAdapter();
		// PULL_FROM_END enables loading more from the bottom. The refresh listener itself is
		// attached only in addListview, after the first non-empty page.
		lvStoreProduct.setMode(PullToRefreshBase.Mode.PULL_FROM_END);// 设置上拉加载更多
		ListView actualListView = (ListView) lvStoreProduct.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		llGroupItem = (LinearLayout) findViewById(R.id.ll_group_item);
		etGroupName = (EditText) findViewById(R.id.et_group_name);
		tvOkBtn = (TextView) findViewById(R.id.tv_ok_btn);
		tvOkBtn.setOnClickListener(listener);
	}

	private void initTitle() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.add_group_product_title);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(listener);
		ll_back.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_add_goods));
		VpAux.destroyView(findViewById(R.id.et_group_name));
		VpAux.destroyView(findViewById(R.id.tv_ok_btn));
	}
	
	
	/**
	 * view点击事件监听
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		// One listener serves the header labels, product rows, checkboxes, thumbnails and the back
		// and OK buttons, dispatching by view id.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_stock:
				setTextColor(R.id.tv_stock);
				getStockList();
				break;
			case R.id.tv_rebates:
				setTextColor(R.id.tv_rebates);
				getRebatesList();
				break;
			case R.id.tv_price:
				setTextColor(R.id.tv_price);
				getPriceList();
				break;
			case R.id.tv_sales:
				setTextColor(R.id.tv_sales);
				getMySalesList();
				break;
			case R.id.tv_ok_btn:
				addStoreProductGroup();
				break;
			case R.id.iv_productImage:
				// The thumbnail's parent is the item root inflated in addItemImage, whose tag is
				// the ProductInfo.
				View v1 = (View) v.getParent();
				ProductInfo info = (ProductInfo) v1.getTag();
				// Removes the matching pick and its thumbnail, then refreshes the list so that
				// product's checkbox is redrawn unchecked.
				for (int i=0; i<mProductIds.size(); i++) {
					if (mProductIds.get(i).id.equals(info.id)) {
						mProductIds.remove(i);
						int num = llGroupItem.getChildCount();
						for (int j=0; j<num; j++) {
							ProductInfo tmp = (ProductInfo) llGroupItem.getChildAt(j).getTag();
							if (tmp.id.equals(info.id)) {
								llGroupItem.removeViewAt(j);
								break;
							}
						}
						adapter.notifyDataSetChanged();
						lvStoreProduct.onRefreshComplete();
					}
				}
				break;
			case R.id.ll_group_store_product:
				try {
					// The tag is the row's index in visibleJsonArray, set while binding. The
					// product's url is opened in WebActivity.
					JSONObject json = visibleJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()));
					String url = json.getString(Contents.HttpResultKey.url);
					// 跳转至商品详情页面
					Intent intent = new Intent(AddGroupProductActivity.this, WebActivity.class);
					intent.putExtra(Contents.IntentKey.url, url);
					startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.iv_add:
				addGroupProduct(v);
				break;
			case R.id.ll_type: // 分类图标
				showTypePopupWindow(v);
				break;
			case R.id.iv_search_clear: // 清除搜索信息
				onSearchClear();
				break;
			case R.id.iv_search_btn: // 搜索
				onSearch();
				break;
			case R.id.ll_back:
				finish();
				break;
			}
		}

		/**
		 * 显示下拉框内容
		 * 
		 * @param v
		 */
		private void showTypePopupWindow(View v) {
			// A new dropdown is built on every tap from myshoptypejson. A chosen category comes
			// back through the handler.
			typeGoodMenu = new GoodsTypeDropdownMenuWindow(mContext, handler,null, myshoptypejson);
			if (!typeGoodMenu.isShowing()) {
				int[] location = new int[2];
				v.getLocationOnScreen(location);
				int x = location[0];
				// Places the menu 5 px under the view: a view at y=300 with height 40 puts the
				// menu at y=345.
				int y = location[1] + 5 + v.getHeight();
				typeGoodMenu.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
				
			}
		}

		/**
		 * 搜索
		 */
		private void onSearch() {
			// The search box is inside the header row of the list, so it is looked up through the
			// list view.
			EditText etSearch = (EditText) lvStoreProduct.findViewById(R.id.et_search_text);
			keyword = etSearch.getText().toString().trim();
			// An empty query sends nothing; clearing goes through onSearchClear instead.
			if (!"".equals(keyword)) {
				getKeywordList();
			}
		}

		/**
		 * 清除搜索
		 */
		private void onSearchClear() {
			EditText etSearch = (EditText) lvStoreProduct.findViewById(R.id.et_search_text);
			etSearch.setText("");
			// Sets the keyword to empty rather than null, so searchGoods copies all rows instead
			// of skipping the filter.
			keyword = "";
			getKeywordList();
		}

		/**
		 * 添加商品或取消已经添加的商品
		 * @param v
		 */
		private void addGroupProduct(View v) {
			// Toggles a pick. An id already chosen is unchecked and removed along with its
			// thumbnail. Otherwise it is added only while fewer than five are chosen. Example:
			// with five chosen, a sixth shows the over-size toast and is not added, while any
			// chosen one can still be removed.
			ProductInfo info = (ProductInfo) v.getTag();
			CheckBox view = (CheckBox) v;
			for (int i=0; i<mProductIds.size(); i++) {
				if (mProductIds.get(i).id.equals(info.id)) {
					view.setChecked(false);
					mProductIds.remove(i);
					int num = llGroupItem.getChildCount();
					for (int j=0; j<num; j++) {
						ProductInfo tmp = (ProductInfo) llGroupItem.getChildAt(j).getTag();
						if (tmp.id.equals(info.id)) {
							llGroupItem.removeViewAt(j);
							return;
						}
					}
					return;
				}
			}
			if (mProductIds.size() < 5) {
				view.setChecked(true);
				mProductIds.add(info);// 放入已经选中集合中
				addItemImage(info);// 显示
			} else {
				Toast.makeText(mContext, getString(R.string.add_group_over_size), Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 添加商品分组
		 */
		private void addStoreProductGroup() {
			// Checks in order: a non-empty title, then at least one pick, then at least two. Each
			// failing check shows its own toast, and nothing is sent.
			String title = etGroupName.getText().toString().trim();
			if ("".equals(title)) {
				Toast.makeText(mContext, getString(R.string.add_group_input_name), Toast.LENGTH_SHORT).show();
			} else if (mProductIds.size() == 0) {
				Toast.makeText(mContext, getString(R.string.add_group_product), Toast.LENGTH_SHORT).show();
			} else {
				if (mProductIds.size() >= 2) {
					LoadingDialog.showLoading(mContext, handler);
					// 组织商品ID
					String ids = "";
					// Joins the ids: picks 12 and 34 build "12,34,", and the substring below drops
					// the trailing comma to give "12,34".
					for (int i = 0; i < mProductIds.size(); i++) {
						ids += mProductIds.get(i).id + ",";
					}
					ids = ids.substring(0, ids.length() - 1);
					if (mIsModify) {
						// Edit sends the group id first, then the title, ids and the group's own
						// description. Add, below, sends the title, ids and an empty description.
						// Each task starts only if none of its kind is pending.
						String[] params = new String[] {mGroupId, title, ids, mGroupDesc };
						if (editStoreProductGroupTask == null) {
							editStoreProductGroupTask = new EditStoreProductGroupTask(AddGroupProductActivity.this, handler);
							editStoreProductGroupTask.execute(params);
						}
					} else {
						String[] params = new String[] { title, ids, mGroupDesc };
						if (addStoreProductGroupTask == null) {
							addStoreProductGroupTask = new AddStoreProductGroupTask(AddGroupProductActivity.this, handler);
							addStoreProductGroupTask.execute(params);
						}
					}
				} else {
					Toast.makeText(mContext, getString(R.string.add_group_insufficient_num), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	/**
	 * 获取数据处理
	 */
	private Handler handler = new Handler() {
		// Every reply dismisses the loading dialog first. msg.obj, when present, is then parsed as
		// a JSON object. A parse error, or a JSON error in any case handler, shows the time-out
		// toast and stops all tasks.
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();
			JSONObject jsonObject = null;
			try {
				
				if (null != msg.obj) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				// 78 replaces the list with a first page, 80 appends a load-more page and 81
				// undoes the page step. 79 and 114 only clear their guards, 113 stores the
				// categories, and 155 and 0 stop all tasks.
				switch (msg.what) {
				case 78:
					onGetStoreProductSuccess(jsonObject);
					break;
				case 79:
					getStoreProductListTask = null;
					break;
				case 80:
					onRefreshStoreProductSuccess(jsonObject);
					break;
				case 81:
					onRefreshStoreProductListFailed();
					break;

				case 108:
					getTypeList(jsonObject);
					break;
				case 129:// 添加分组失败
					onAddStoreGroupFail();
					break;
				case 128:// 添加分组成功
					onAddStoreProductGroupSuccess(jsonObject);
					break;
				case 114:
					getMyShopCategoryTask = null;
					break;
				case 113:
					myshoptypejson = jsonObject;
					getMyShopCategoryTask = null;
					break;
				case 131:// 修改分组失败
					onEditStoreGroupFail();
					break;
				case 130:// 修改分组成功
					onEditStoreProductGroupSuccess(jsonObject);
					break;
				case 155:
					stopAllTask();
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// 停止当前所有网络连接任务
					stopAllTask();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AddGroupProductActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				// 停止当前所有网络连接任务
				stopAllTask();
			}

		}

		/**
		 * 添加分组失败
		 */
		private void onAddStoreGroupFail() {
			// Clearing the guard lets the user submit again.
			addStoreProductGroupTask = null;
			Toast.makeText(mContext, getString(R.string.add_group_fail), Toast.LENGTH_SHORT).show();
		}

		/**
		 * 添加分组成功
		 * @param json
		 * @throws JSONException
		 */
		private void onAddStoreProductGroupSuccess(JSONObject json) throws JSONException {
			addStoreProductGroupTask = null;
			// A false result shows the server's message and keeps the screen open. The guard was
			// cleared first, so a retry can start.
			if (!json.getBoolean(Contents.HttpResultKey.result)) {
				Toast.makeText(mContext, json.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
			} else {
				
				Toast.makeText(mContext, getString(R.string.add_group_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				// Add returns RESULT_OK with an empty intent.
				finish();
			}
		}

		/**
		 * 修改分组失败
		 */
		private void onEditStoreGroupFail() {
			editStoreProductGroupTask = null;
			Toast.makeText(mContext, getString(R.string.edit_group_fail), Toast.LENGTH_SHORT).show();
		}

		/**
		 * 修改分组成功
		 * @param json
		 * @throws JSONException
		 */
		private void onEditStoreProductGroupSuccess(JSONObject json) throws JSONException {
			editStoreProductGroupTask = null;
			if (!json.getBoolean(Contents.HttpResultKey.result)) {
				Toast.makeText(mContext, json.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, getString(R.string.edit_group_success), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Edit returns the first entry of the reply's ProductGroup array under GROUP_INFO,
				// so the caller receives the updated group.
				intent.putExtra(Contents.IntentKey.GROUP_INFO, json.getJSONArray(Contents.HttpResultKey.ProductGroup).getJSONObject(0).toString());
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}

		private void onRefreshStoreProductListFailed() {
			getStoreProductListTask = null;
			// Undoes the increment made in onRefresh, so the next pull requests the same page
			// again.
			page -= 1;
			lvStoreProduct.onRefreshComplete();
		}

		/**
		 * 刷新处理
		 */
		private void onRefreshStoreProductSuccess(JSONObject jsonObject) {
			// Clearing this lets the next first-page load start. The catch below also covers a
			// null or malformed reply, shows an error toast and completes the refresh.
			getStoreProductListTask = null;
			try {
				JSONArray j = jsonObject.getJSONArray(Contents.HttpResultKey.product);
				if (j.length() == 0) {
					// Example: an empty page 3 sets page back to 2 and keeps the list unchanged.
					page -= 1;
					Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
					lvStoreProduct.onRefreshComplete();
				} else {
					handleRefreshStoreProdListRet(j);
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.CkGoods_refresh_error), Toast.LENGTH_SHORT).show();
				lvStoreProduct.onRefreshComplete();
			}
		}

		/**
		 * 刷新数据展示的商品信息
		 * 
		 * @param j
		 * @throws JSONException
		 */
		private void handleRefreshStoreProdListRet(JSONArray j)
				throws JSONException {
			if (j.length() > 0) {
				// Writing from the current length appends the new page after the items already
				// loaded.
				int index = allJsonArray.length();
				for (int i = 0; i < j.length(); i++) {
					// An item is skipped when its JSON text already appears in the text of the
					// accumulated array, which drops items repeated across pages.
					if (!allJsonArray.toString().contains(j.get(i).toString())) {
						allJsonArray.put(index, j.get(i));
						index++;
					}
				}
				// Shares the same array reference. When keyword is non-null, searchGoods replaces
				// it with a filtered array.
				visibleJsonArray = allJsonArray;
				if (keyword != null) {
					searchGoods(keyword);
				}
				adapter.notifyDataSetChanged();
				lvStoreProduct.onRefreshComplete();
			}
		}

		/**
		 * 获取数据展示的商品信息
		 * @param jsonObject
		 * @throws JSONException
		 */
		private void onGetStoreProductSuccess(JSONObject jsonObject)
				throws JSONException {
			getStoreProductListTask = null;
			// A first-page reply resets paging and replaces both arrays outright.
			page = 1;// 第一页开始
			// 全部列表详细数据
			allJsonArray = jsonObject.getJSONArray(Contents.HttpResultKey.product);
			visibleJsonArray = jsonObject.getJSONArray(Contents.HttpResultKey.product);
			if (keyword != null) { // 保持原先搜索状态
				searchGoods(keyword);
			}
			// An empty result shows the no-results toast, and no load-more listener is attached.
			if (visibleJsonArray.length() <= 0) {
				Toast.makeText(mContext, getString(R.string.layout_activitysearch_none),
						Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				lvStoreProduct.onRefreshComplete();
			} else {// 获取数据成功后添加listview
				addListview();
			}
		}

		/**
		 * 筛选数据，获取我要查询的商品到visibleJsonArray
		 * @param keywords
		 */
		public void searchGoods(String keywords) {
			// A null keyword leaves visibleJsonArray untouched. An empty or blank keyword copies
			// every row. Otherwise only rows whose productName contains the term, ignoring case,
			// are kept.
			int index = 0;
			keyword = keywords;
			if (keyword != null) {
				String temp = keyword.trim().toLowerCase();
				visibleJsonArray = new JSONArray();
				try {
					if (temp.equals("")) {// 没有查询条件，得到全部
						for (int i = 0; i < allJsonArray.length(); i++) {
							visibleJsonArray.put(index, allJsonArray.get(i));
							index++;
						}
					} else {// 得到部分
						for (int i = 0; i < allJsonArray.length(); i++) {
							// Each entry is reparsed from its string form. An error ends the loop
							// and leaves the rows matched so far.
							if (new JSONObject(allJsonArray.getString(i)).getString(
									Contents.HttpResultKey.productName).toLowerCase()
									.contains(temp)) {
								visibleJsonArray.put(index, allJsonArray.get(i));
								index++;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * 添加listview
		 * @throws JSONException
		 */
		public void addListview() throws JSONException {
			// Each pull raises page and starts a list request. Under category sorting it resends
			// the categoryId from lastTypeMenu; otherwise the category is null.
			lvStoreProduct.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					try {
						page += 1;
						if (sort == Contents.ShopGoodsSort.goods_sort_type) {
							String[] par = {String.valueOf(sort),String.valueOf(page), keyword , lastTypeMenu.getString("categoryId")};
							getStoreProductListTask = new GetStoreProductListAsyncTask(handler, mContext);
							getStoreProductListTask.execute(par);
						}else{
							String[] par = {String.valueOf(sort),String.valueOf(page), keyword, null };
							getStoreProductListTask = new GetStoreProductListAsyncTask(handler, mContext);
							getStoreProductListTask.execute(par);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			adapter.notifyDataSetChanged();
			lvStoreProduct.onRefreshComplete();
		}
	};

	/**
	 * The two row kinds. ItemTag records the kind and holder so that a recycled view is reused
	 * only for a row of the same kind.
	 */
	private class ItemType {
		public static final int TYPE_TOP_VIEW = 0;
		public static final int TYPE_PRODUCT_ITEM = 1;
	}

	private class ItemTag {
		int type;
		Object item;
	}
	
	/**
	 * The id is what every selection match compares; the url is the thumbnail image.
	 */
	public class ProductInfo {
		private String id;
		private String url;
	}

	/**
	 * listview开放两种布局
	 */
	public class MyListAdapter extends BaseAdapter {
		/**
		 * The count includes one extra header row, and product row n shows index n-1 of
		 * visibleJsonArray. Example: three visible products give a count of four.
		 */
		@Override
		public int getCount() {
			return visibleJsonArray.length() + 1;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (position==0) {
				convertView = addStoreProductTopView(convertView);
			}else {
				int i = position-1;
				try {
					convertView = addStoreProductView(convertView, i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		private View addStoreProductTopView(View convertView) {
			// A reused header view restores its holder into itemViewTopView, so the color methods
			// always reach the views currently on screen.
			if (convertView!=null && isTypeCorrect(convertView, ItemType.TYPE_TOP_VIEW)) {
				ItemTag tag = (ItemTag)convertView.getTag();
				itemViewTopView = (StoreProductTopView) tag.item;
			}
			else{
				itemViewTopView = new StoreProductTopView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.view_store_group_product_top, null);
				itemViewTopView.tvStock = (TextView) convertView.findViewById(R.id.tv_stock);
				itemViewTopView.tvRebates = (TextView) convertView.findViewById(R.id.tv_rebates);
				itemViewTopView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				itemViewTopView.tvSales = (TextView) convertView.findViewById(R.id.tv_sales);
				itemViewTopView.llType = (LinearLayout) convertView.findViewById(R.id.ll_type);	
				itemViewTopView.llBrand = (LinearLayout) convertView.findViewById(R.id.ll_brand);
				itemViewTopView.etSearchText = (EditText) convertView.findViewById(R.id.et_search_text);
				itemViewTopView.ivSearchClear = (ImageView) convertView.findViewById(R.id.iv_search_clear);
				itemViewTopView.ivSearchBtn = (ImageView) convertView.findViewById(R.id.iv_search_btn);
				itemViewTopView.tv_title_brand = (TextView) convertView.findViewById(R.id.tv_brand);
				itemViewTopView.tv_title_type = (TextView) convertView.findViewById(R.id.tv_type);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_TOP_VIEW;
				tag.item = itemViewTopView;
				convertView.setTag(tag);
			}
			// Listeners and the keyword text are bound again on every call, whether the view was
			// reused or new.
			itemViewTopView.tvStock.setOnClickListener(listener);
			itemViewTopView.tvRebates.setOnClickListener(listener);
			itemViewTopView.tvPrice.setOnClickListener(listener);
			itemViewTopView.tvSales.setOnClickListener(listener);
			itemViewTopView.llType.setOnClickListener(listener);
			itemViewTopView.llBrand.setOnClickListener(listener);
			itemViewTopView.etSearchText.setText(keyword);
			itemViewTopView.ivSearchClear.setOnClickListener(listener);
			itemViewTopView.ivSearchBtn.setOnClickListener(listener);
			return convertView;
		}

		private View addStoreProductView(View convertView, int position) throws JSONException {
			StoreProductView itemView;
			if (convertView!=null && isTypeCorrect(convertView, ItemType.TYPE_PRODUCT_ITEM)) {
				ItemTag tag = (ItemTag)convertView.getTag();
				itemView = (StoreProductView) tag.item;
			}
			else{
				itemView = new StoreProductView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_store_group_product, null);
				itemView.llGroupStoreProduct = (LinearLayout) convertView.findViewById(R.id.ll_group_store_product);
				itemView.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
				itemView.tvProductName = (TextView) convertView.findViewById(R.id.tv_product_name);
				itemView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
				itemView.tvRebates = (TextView) convertView.findViewById(R.id.tv_rebates);
				itemView.llAdd = (LinearLayout) convertView.findViewById(R.id.ll_add);
				itemView.ivAdd = (CheckBox) convertView.findViewById(R.id.iv_add);	
				itemView.tvFavour = (TextView) convertView.findViewById(R.id.tv_favour);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PRODUCT_ITEM;
				tag.item = itemView;
				convertView.setTag(tag);
			}
			
			itemView.llGroupStoreProduct.setOnClickListener(listener);
			// The tag is the index into visibleJsonArray that the row click reads.
			itemView.llGroupStoreProduct.setTag(position);
			
			JSONObject json = visibleJsonArray.getJSONObject(position);
			
			final String imgUrl = json.getString(Contents.HttpResultKey.productImage);
			itemView.llAdd.setOnClickListener(listener);
			itemView.ivAdd.setOnClickListener(listener);
			
			String id = json.getString(Contents.HttpResultKey.id);
			ProductInfo info = new ProductInfo();
			info.id = id;
			info.url = imgUrl;
			itemView.llAdd.setTag(info);
			itemView.ivAdd.setTag(info);
			// The checkbox is reset, then rechecked from mProductIds, because a recycled row keeps
			// the checked state of the product it showed before.
			itemView.ivAdd.setChecked(false);
			for (int i=0; i<mProductIds.size(); i++) {
				if (mProductIds.get(i).id.equals(info.id)) {
					itemView.ivAdd.setChecked(true);
					break;
				}
			}
			
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(imgUrl, itemView.ivImage, options);

			itemView.tvProductName.setText(json.getString(Contents.HttpResultKey.productName));
			itemView.tvPrice.setText(json.getString(Contents.HttpResultKey.productPrice));
			itemView.tvRebates.setText(json.getString(Contents.HttpResultKey.rebates));
			itemView.tvFavour.setText(json.getString(Contents.HttpResultKey.Superb));
			
			return convertView;
		}

		/**
		 * Returns false for a null view or tag, or for a tag of the other kind.
		 */
		private boolean isTypeCorrect(View convertView, int type) {
			boolean ok = false;
			if (convertView!=null && convertView.getTag()!=null) {
				ItemTag tag = (ItemTag)convertView.getTag();
				if (tag.type == type) {
					ok = true;
				}
			}
			return ok;
		}
	}

	/**
	 * Holder for the header row's views. The adapter stores the current instance in
	 * itemViewTopView.
	 */
	public class StoreProductTopView {
		private TextView tvStock;
		private TextView tvRebates;
		private TextView tvPrice;
		private TextView tvSales;
		private LinearLayout llType;
		private LinearLayout llBrand;
		private EditText etSearchText;
		private ImageView ivSearchClear;
		private ImageView ivSearchBtn;
		private TextView tv_title_brand;
		private TextView tv_title_type;
	}

	public class StoreProductView {
		private LinearLayout llGroupStoreProduct;
		private ImageView ivImage;
		private TextView tvProductName;
		private TextView tvPrice;
		private TextView tvRebates;
		private LinearLayout llAdd;
		private CheckBox ivAdd;
		private TextView tvFavour;
	}

	/**
	 * Set each time the header row is bound and null until then. setTextColor and getTypeList
	 * dereference it.
	 */
	StoreProductTopView itemViewTopView = null;
}
