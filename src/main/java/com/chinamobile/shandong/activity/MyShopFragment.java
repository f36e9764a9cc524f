/*
 * Shows my shop: a header built from the shop JSON saved in shared preferences, and a
 * pull-to-refresh list of the shop's products loaded page by page. Clicks and async task replies
 * both end up on the main thread: clickListener routes taps, and handler switches on msg.what to
 * process task results and the choices posted by the sort and category popups. The sort, sequence,
 * categoryId and page fields together define each list request, and getFirstPage resets paging
 * whenever they change. Each task field doubles as a busy flag that the result handler or
 * stopAllTask clears. The static flags make the next reflashValue or onCreateView reload the
 * header and the first page.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.DeleteProductAsyncTask;
import com.chinamobile.shandong.task.EditProductAsyncTask;
import com.chinamobile.shandong.task.GetProductCategoryAsyncTask;
import com.chinamobile.shandong.task.GetStoreProductListAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的店铺：店铺头部、货架上的商品（排序、分类、分页），以及商品的详情、分享、编辑描述和删除
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class MyShopFragment extends Fragment {

	/**
	 * 货架上的商品已变化（加入商品、点赞、商品库更新等），店铺页再显示时重新加载
	 */
	private static boolean isRefreshGoods = false;

	/**
	 * 店铺信息已修改（EditShopActivity 保存后置为 true），店铺页再显示时重新加载头部和商品
	 */
	public static boolean isNeedRefreshMyShop = false;

	/**
	 * 左边的排序菜单（GoodsLeftDropdownMenuWindow）。MainActivity 按返回键时先关闭它
	 */
	public PopupWindow pwGoodCtgLeftMenu = null;

	/**
	 * 右边的升序排序菜单（GoodsRightDropdownMenuWindow）
	 */
	private PopupWindow pwGoodCtgRightMenu = null;

	/**
	 * 分类菜单（GoodsTypeDropdownMenuWindow）
	 */
	private PopupWindow pwGoodTypeMenu = null;

	/**
	 * 店铺页当前是否显示给用户
	 */
	public boolean TAG_VISIBLE = false;

	// Set from getActivity in onCreateView, and used for intents, toasts, dialogs and every task.
	private Activity mContext = null;
	private SharedPreferencesHelper sharedPreferencesHelper = null;

	/**
	 * 查询时需要的页码
	 */
	private int page = 1;

	/**
	 * 排序方式（Contents.ShopGoodsSort）
	 */
	private int sort = Contents.ShopGoodsSort.goods_sort_def;

	/**
	 * 排序方向：0 左边菜单（从高到低），1 右边菜单（升序）
	 */
	private int sequence = 0;

	/**
	 * 分类排序时的分类ID，其他排序为 null
	 */
	private String categoryId = null;

	/**
	 * 当前排序的名称，菜单中以蓝色显示
	 */
	private String curshow = null;

	/**
	 * 选分类时所在的菜单（0 左边，1 右边）
	 */
	private int typeSequence = 0;

	/**
	 * 货架上的商品
	 */
	private JSONArray goodsJsonArray = new JSONArray();

	/**
	 * 店铺商品分类（分类菜单的数据）
	 */
	private JSONObject myShopTypeJson = null;

	/**
	 * 正在删除/编辑的商品ID，编辑的新描述
	 */
	private String deleteProID = null;
	// Saved when the edit starts, because onEditResult reads only the result code and message from
	// the reply and must patch the local row with these values.
	private String editProID = null;
	private String editDescription = null;

	// Non-null while a list request runs; pull-up loading, page rollback in case 0 and
	// reflashValue all test it.
	private GetStoreProductListAsyncTask getStoreProductListAsyncTask = null;
	// While either of these is non-null, a second delete or edit is refused with a toast; the
	// result handler or stopAllTask sets it back to null.
	private DeleteProductAsyncTask deleteProductAsyncTask = null;
	private EditProductAsyncTask editProductAsyncTask = null;
	// Only started when null, so at most one category fetch runs; cases 113 and 114 clear it so a
	// later call can fetch again.
	private GetProductCategoryAsyncTask getMyShopCategoryTask = null;

	private TextView tv_myshop_name;
	private ImageView iv_myshop_logo;
	private TextView tv_myshop_all;
	private TextView tv_preference;
	// Empty-state container; showGoods picks which of its two children is shown.
	private View goodNull;
	private LinearLayout ll_null_add;
	private LinearLayout ll_null_good;
	private PullToRefreshListView mPullListView = null;
	// Reads goodsJsonArray directly, so every replacement of that array must be followed by
	// notifyDataSetChanged, which showGoods does.
	private MyListAdapter adapter = null;

	/**
	 * 商品被加入、删除或修改后调用，店铺页再显示时重新加载商品
	 */
	public static void setRefreshGoods() {
		// Static so it works without an instance and survives view rebuilds; onCreateView,
		// reflashValue and clearCache reset it once they reload.
		isRefreshGoods = true;
	}

	// Shared by the header, both sort headers and every list row button; row views carry their
	// list position as their tag.
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any exception, such as a stale position or a missing JSON field, is printed and
			// swallowed, so a tap never crashes the page.
			try {
				switch (v.getId()) {
				case R.id.ll_myshop_header:
					startActivity(new Intent(mContext, EditShopActivity.class));
					mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.tv_myshop_all:
					showLeftMenu(v);
					break;
				case R.id.tv_preference:
					showRightMenu(v);
					break;
				case R.id.tv_myshop_group:
					startActivity(new Intent(mContext, GroupProductActivity.class));
					mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.ll_null_add:
				case R.id.tv_myshop_add:
					onAddGoods();
					break;
				case R.id.tv_myshop_share:
					onShareShop();
					break;
				case R.id.ll_myshop_goods:
					// The adapter stores an Integer tag, and toString plus parseInt turn it back
					// into an index into goodsJsonArray.
					onPreview(Integer.parseInt(v.getTag().toString()));
					break;
				case R.id.tv_myshop_goods_share:
					onShareGoods(Integer.parseInt(v.getTag().toString()));
					break;
				case R.id.tv_myshop_goods_edit:
					onEditGoods(Integer.parseInt(v.getTag().toString()));
					break;
				case R.id.tv_myshop_goods_delete:
					onDeleteGoods(Integer.parseInt(v.getTag().toString()));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// Runs on the main thread, so every field it touches is only changed on that thread.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 视图已销毁（ActMain 切走了标签）后到达的消息不再处理
			if (mPullListView == null) {
				LoadingDialog.dismissLoading();
				return;
			}
			try {
				// obj is re-parsed from its string form, so it may be a JSONObject or JSON text; a
				// null obj leaves jsonObject null, which the menu codes do not use.
				JSONObject jsonObject = null;
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Codes 78 and 80 differ only in the firstPage flag, which decides between
				// replacing and appending.
				case 78:// 第一页
					LoadingDialog.dismissLoading();
					onGetGoodsSuccess(jsonObject, true);
					break;
				case 80:// 下一页
					LoadingDialog.dismissLoading();
					onGetGoodsSuccess(jsonObject, false);
					break;
				case 0:
					// 上拉加载失败时退回页码，下次仍请求同一页
					if (getStoreProductListAsyncTask != null && page > 1) {
						page--;
					}
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels every task and clears its field, so the next pull or reshow can
					// start a new request.
					stopAllTask();
					break;
				case 155:// 加载框被取消
					stopAllTask();
					break;
				case 40:// 删除成功
					LoadingDialog.dismissLoading();
					onDeleteSuccess(jsonObject);
					break;
				case 170:// 删除失败
					LoadingDialog.dismissLoading();
					deleteProductAsyncTask = null;
					Toast.makeText(mContext, jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
					break;
				case 38:// 编辑描述
					LoadingDialog.dismissLoading();
					onEditResult(jsonObject);
					break;
				case 113:// 店铺商品分类
					// Kept for the next showTypeMenu, which builds the category popup from it.
					myShopTypeJson = jsonObject;
					getMyShopCategoryTask = null;
					break;
				// The fetch ended without data; clearing the field lets showTypeMenu retry.
				case 114:
					getMyShopCategoryTask = null;
					break;
				/************************ 左边菜单：从高到低 **********************************/
				case 88:
					// The last argument becomes sequence: 0 for the codes in the left-menu block,
					// 1 for those in the right-menu block.
					onSortSelect(Contents.ShopGoodsSort.goods_sort_def, R.string.myshop_default, 0);
					break;
				case 89:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_sales, R.string.myshop_sales, 0);
					break;
				case 90:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_rebates, R.string.myshop_rebates, 0);
					break;
				case 93:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_addtime, R.string.myshop_addtime, 0);
					break;
				case 94:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_price, R.string.myshop_price, 0);
					break;
				case 111:
					// Opens the category popup under the left header (111) or the right header
					// (107); the choice comes back as 108.
					showTypeMenu(0);
					break;
				/************************ 右边菜单：升序 **********************************/
				case 91:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_def, R.string.myshop_default, 1);
					break;
				case 115:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_sales, R.string.myshop_sales, 1);
					break;
				case 116:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_price, R.string.myshop_price, 1);
					break;
				case 117:
					onSortSelect(Contents.ShopGoodsSort.goods_sort_addtime, R.string.myshop_addtime, 1);
					break;
				case 107:
					showTypeMenu(1);
					break;
				// 分类菜单选中的分类
				case 108:
					// obj is the category row JSONObject that GoodsTypeDropdownMenuWindow posts,
					// holding categoryId.
					onTypeSelect(jsonObject);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// A parse or JSON failure in any branch is handled like a network error: a timeout
				// toast, then all tasks are stopped.
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			} finally {
				// Ends the pull animation for every message that reaches the try; the null check
				// is needed because onDestroyView nulls the list.
				if (mPullListView != null) {
					mPullListView.onRefreshComplete();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mContext and the preferences helper must be set before initView, initShopHeader and
		// setSortTitle, which use them.
		View v = inflater.inflate(R.layout.fragment_myshop, container, false);
		mContext = getActivity();
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		initView(v);
		initShopHeader();
		// The sort fields outlive the view, so the rebuilt headers show the sort that was last
		// chosen.
		setSortTitle();
		// ActMain 切换标签时视图会重建：保留的商品仍有效时直接显示，否则加载第一页
		if (goodsJsonArray.length() == 0 || isRefreshGoods || isNeedRefreshMyShop) {
			isRefreshGoods = false;
			isNeedRefreshMyShop = false;
			getFirstPage(true);
		} else {
			showGoods();
		}
		// Started on every view creation unless a fetch is already running.
		runGetMyShopCategoryTask();
		return v;
	}

	private void initView(View v) {
		v.findViewById(R.id.ll_myshop_header).setOnClickListener(clickListener);
		tv_myshop_name = (TextView) v.findViewById(R.id.tv_myshop_name);
		iv_myshop_logo = (ImageView) v.findViewById(R.id.iv_myshop_logo);
		tv_myshop_all = (TextView) v.findViewById(R.id.tv_myshop_all);
		tv_preference = (TextView) v.findViewById(R.id.tv_preference);
		tv_myshop_all.setOnClickListener(clickListener);
		tv_preference.setOnClickListener(clickListener);
		v.findViewById(R.id.tv_myshop_group).setOnClickListener(clickListener);
		v.findViewById(R.id.tv_myshop_add).setOnClickListener(clickListener);
		v.findViewById(R.id.tv_myshop_share).setOnClickListener(clickListener);

		goodNull = v.findViewById(R.id.goodNull);
		ll_null_add = (LinearLayout) goodNull.findViewById(R.id.ll_null_add);
		ll_null_good = (LinearLayout) goodNull.findViewById(R.id.ll_null_good);
		ll_null_add.setOnClickListener(clickListener);

		mPullListView = (PullToRefreshListView) v.findViewById(R.id.pull_ref_myshop_list);
		adapter = new MyListAdapter();
		mPullListView.setAdapter(adapter);
		// BOTH enables pull-down, which reloads the header and page 1, and pull-up, which loads
		// the next page.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				initShopHeader();
				// false: no loading dialog, because the pull animation already shows progress.
				getFirstPage(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 正在加载时不再请求下一页
				if (getStoreProductListAsyncTask != null) {
					mPullListView.onRefreshComplete();
					return;
				}
				// 先加页码再请求，这一页没有商品时 onGetGoodsSuccess 退回
				page++;
				runGetStoreProductListTask(false);
			}
		});
	}

	/**
	 * 店铺头部：名称和标志取自登录时保存的店铺信息
	 */
	private void initShopHeader() {
		if (tv_myshop_name == null) {
			return;
		}
		try {
			// A missing or invalid saved shop JSON throws; the error is printed and the header
			// keeps its old text.
			JSONObject json = new JSONObject(sharedPreferencesHelper.getStringValue(Contents.Shared.myshop));
			String name = json.optString(Contents.HttpResultKey.storeName);
			// Falls back to the STORE_NAME key when storeName is empty.
			if (TextUtils.isEmpty(name)) {
				name = json.optString(Contents.HttpResultKey.STORE_NAME);
			}
			tv_myshop_name.setText(name);
			// Universal Image Loader loads the logo asynchronously with the shared display
			// options.
			ImageLoader.getInstance().displayImage(json.optString(Contents.HttpResultKey.storeLogo), iv_myshop_logo,
					UILApplication.setOptions());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Visible only when the fragment is not hidden and its user visible hint is set; both
		// kinds of tab switching affect it.
		TAG_VISIBLE = !isHidden() && getUserVisibleHint();
		reflashValue();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before the view exists; reflashValue then returns early, and
		// onCreateView does the loading.
		TAG_VISIBLE = isVisibleToUser;
		if (isVisibleToUser) {
			reflashValue();
		} else {
			// Popups are dismissed on hide so they do not stay over another tab.
			dismissGoodsFilterDropMenu();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		TAG_VISIBLE = !hidden && getUserVisibleHint();
		if (hidden) {
			dismissGoodsFilterDropMenu();
		} else {
			reflashValue();
		}
	}

	/**
	 * 店铺页再显示时：商品或店铺信息变过（或还没有商品）就重新加载头部和第一页
	 */
	private void reflashValue() {
		// 视图还没建立时由 onCreateView 加载
		if (mPullListView == null) {
			return;
		}
		// Example: flags false and an empty list with a request running skips the reload, because
		// starting one would cancel the running request; with no request running, the empty list
		// triggers a load.
		if (isRefreshGoods || isNeedRefreshMyShop || (goodsJsonArray.length() == 0 && getStoreProductListAsyncTask == null)) {
			isRefreshGoods = false;
			isNeedRefreshMyShop = false;
			// The header is reloaded too, since isNeedRefreshMyShop means the shop info changed.
			initShopHeader();
			getFirstPage(true);
		}
	}

	/**
	 * 商品库已更新（MainActivity 收到 IsClear）：清掉保留的商品并重新加载
	 */
	public void clearCache() {
		// The flag is reset because the reload below covers it; if there is no view yet, the empty
		// array makes onCreateView load page 1.
		isRefreshGoods = false;
		goodsJsonArray = new JSONArray();
		if (mPullListView != null) {
			// Notify before loading so the old rows disappear right away.
			adapter.notifyDataSetChanged();
			getFirstPage(true);
		}
	}

	/**
	 * 关闭排序和分类菜单
	 */
	public void dismissGoodsFilterDropMenu() {
		// Each popup is checked separately because any of them may never have been opened or may
		// already be closed.
		if (pwGoodCtgLeftMenu != null && pwGoodCtgLeftMenu.isShowing()) {
			pwGoodCtgLeftMenu.dismiss();
		}
		if (pwGoodCtgRightMenu != null && pwGoodCtgRightMenu.isShowing()) {
			pwGoodCtgRightMenu.dismiss();
		}
		if (pwGoodTypeMenu != null && pwGoodTypeMenu.isShowing()) {
			pwGoodTypeMenu.dismiss();
		}
	}

	private void showLeftMenu(View v) {
		// Closing all popups first keeps at most one open at a time.
		dismissGoodsFilterDropMenu();
		// The popup gets the current sort name only when its own side is active, so it can
		// highlight it; otherwise it gets null.
		pwGoodCtgLeftMenu = new GoodsLeftDropdownMenuWindow(mContext, handler, sequence == 0 ? getCurshow() : null,
				tv_myshop_all, tv_preference);
		pwGoodCtgLeftMenu.showAsDropDown(v);
	}

	private void showRightMenu(View v) {
		dismissGoodsFilterDropMenu();
		pwGoodCtgRightMenu = new GoodsRightDropdownMenuWindow(mContext, handler, sequence == 1 ? getCurshow() : null,
				tv_preference, tv_myshop_all);
		pwGoodCtgRightMenu.showAsDropDown(v);
	}

	/**
	 * 分类菜单：列出店铺商品的分类，选中后发 108
	 */
	private void showTypeMenu(int seq) {
		dismissGoodsFilterDropMenu();
		// The 108 reply carries only the category row, so the side that opened the menu is kept
		// here for onTypeSelect.
		typeSequence = seq;
		// null curshow means no category is highlighted; a null myShopTypeJson gives an empty
		// list.
		pwGoodTypeMenu = new GoodsTypeDropdownMenuWindow(mContext, handler, null, myShopTypeJson);
		pwGoodTypeMenu.showAsDropDown(seq == 0 ? tv_myshop_all : tv_preference);
		// 分类还没取到时再取一次，下次打开菜单时可用
		if (myShopTypeJson == null) {
			runGetMyShopCategoryTask();
		}
	}

	private void onSortSelect(int s, int nameId, int seq) {
		// Every plain sort clears categoryId, so the request stops filtering by category.
		sort = s;
		sequence = seq;
		categoryId = null;
		curshow = getString(nameId);
		setSortTitle();
		getFirstPage(true);
	}

	private void onTypeSelect(JSONObject json) {
		if (pwGoodTypeMenu != null && pwGoodTypeMenu.isShowing()) {
			pwGoodTypeMenu.dismiss();
		}
		// The same key that GoodsTypeDropdownMenuWindow requires before it posts 108.
		String id = json.optString("categoryId");
		// 没有分类ID（如“全部分类”）时按默认排序列出全部商品
		if (TextUtils.isEmpty(id)) {
			onSortSelect(Contents.ShopGoodsSort.goods_sort_def, R.string.myshop_default, typeSequence);
			return;
		}
		// A category filter is kept as the type sort plus categoryId, on the side that opened the
		// menu.
		sort = Contents.ShopGoodsSort.goods_sort_type;
		sequence = typeSequence;
		categoryId = id;
		curshow = getString(R.string.myshop_type);
		setSortTitle();
		getFirstPage(true);
	}

	/**
	 * 两个菜单头：当前所用的一边显示排序名称并为蓝色，另一边为灰色
	 */
	private void setSortTitle() {
		int text_blue = getResources().getColor(R.color.default_color_main);
		int text_gray = getResources().getColor(R.color.default_text_content);
		String name = getCurshow();
		// Example: sequence 1 with curshow set to the sales name gives the left header the default
		// name in gray, and the right header fragment_myshop_asc filled with the sales name in the
		// highlight color.
		if (sequence == 0) {
			tv_myshop_all.setText(name);
			tv_myshop_all.setTextColor(text_blue);
			tv_preference.setText(R.string.fragment_myshop_preference);
			tv_preference.setTextColor(text_gray);
		} else {
			tv_myshop_all.setText(R.string.myshop_default);
			tv_myshop_all.setTextColor(text_gray);
			tv_preference.setText(getString(R.string.fragment_myshop_asc, name));
			tv_preference.setTextColor(text_blue);
		}
	}

	/**
	 * 当前排序的名称，还没选过时为默认排序
	 */
	private String getCurshow() {
		return curshow == null ? getString(R.string.myshop_default) : curshow;
	}

	private void getFirstPage(boolean showLoading) {
		// Every sort change and reload comes through here, so paging always restarts at 1.
		page = 1;
		runGetStoreProductListTask(showLoading);
	}

	/**
	 * 获取店铺商品列表（当前的排序、方向、分类和页码）。正在进行的请求被新的取代
	 */
	private void runGetStoreProductListTask(boolean showLoading) {
		// A running request is cancelled and dropped first, so the newest request is the one
		// tracked.
		if (getStoreProductListAsyncTask != null) {
			getStoreProductListAsyncTask.cancel(true);
			getStoreProductListAsyncTask = null;
		}
		// Checked first so a pull-up during an open dialog does not stack a second one.
		if (showLoading && !LoadingDialog.isShowing()) {
			LoadingDialog.showLoading(mContext, handler);
		}
		// The parameter order is sort, page, an unused null slot, and categoryId, which is null
		// unless the type sort is active.
		String[] par = { String.valueOf(sort), String.valueOf(page), null, categoryId };
		getStoreProductListAsyncTask = new GetStoreProductListAsyncTask(handler, mContext);
		// The direction goes to the task through a field, not through the parameters.
		getStoreProductListAsyncTask.sequence = sequence;
		getStoreProductListAsyncTask.execute(par);
	}

	private void runGetMyShopCategoryTask() {
		if (getMyShopCategoryTask == null) {
			getMyShopCategoryTask = new GetProductCategoryAsyncTask(mContext, handler, "1");
			getMyShopCategoryTask.execute(new String[] {});
		}
	}

	/**
	 * 第一页替换列表，以后的页追加（已有的商品不重复）；没有更多商品或出错时页码退回
	 */
	private void onGetGoodsSuccess(JSONObject value, boolean firstPage) throws JSONException {
		// Cleared before checking the result, so pull-up and reflashValue see no running request
		// even after an error reply.
		getStoreProductListAsyncTask = null;
		// getString throws if ResultCode is missing; the handler's catch then stops all tasks.
		if (Contents.SUCCESS_CODE.equals(value.getString(Contents.HttpKey.ResultCode))) {
			// Rows are read from Data, then from product, and otherwise taken as an empty array.
			JSONArray newJsonArray = value.optJSONArray(Contents.HttpKey.Data);
			if (newJsonArray == null) {
				newJsonArray = value.optJSONArray(Contents.HttpResultKey.product);
			}
			if (newJsonArray == null) {
				newJsonArray = new JSONArray();
			}
			if (firstPage) {
				goodsJsonArray = newJsonArray;
				// Only a category filter with no results toasts; an unfiltered empty shop gets the
				// add-goods empty page from showGoods.
				if (newJsonArray.length() == 0 && categoryId != null) {
					Toast.makeText(mContext, getString(R.string.layout_activitysearch_none), Toast.LENGTH_SHORT).show();
				}
			} else if (newJsonArray.length() == 0) {
				// Example: page 3 comes back empty, so page returns to 2 and the next pull-up asks
				// for page 3 again.
				if (page > 1) {
					page--;
				}
				Toast.makeText(mContext, getString(R.string.addgoods_nomore_goods), Toast.LENGTH_SHORT).show();
			} else {
				// A row whose id already appears in the list is skipped, so appending never
				// duplicates a product.
				for (int i = 0; i < newJsonArray.length(); i++) {
					JSONObject json = newJsonArray.getJSONObject(i);
					if (indexOfGoods(json.optString(Contents.HttpResultKey.id)) < 0) {
						goodsJsonArray.put(json);
					}
				}
			}
			showGoods();
		} else {
			// 服务器返回的是约定好的异常，提示服务器返回的信息
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			// A failed first page stays on page 1; a failed later page is rolled back like an
			// empty one.
			if (!firstPage && page > 1) {
				page--;
			}
		}
	}

	/**
	 * 刷新列表；没有商品时显示空页面（全部商品为空时引导添加商品）
	 */
	private void showGoods() {
		adapter.notifyDataSetChanged();
		// Example: no rows with categoryId null shows the add-goods prompt; no rows under a
		// category shows the no-goods view.
		if (goodsJsonArray.length() == 0) {
			goodNull.setVisibility(View.VISIBLE);
			if (categoryId == null) {
				ll_null_add.setVisibility(View.VISIBLE);
				ll_null_good.setVisibility(View.GONE);
			} else {
				ll_null_add.setVisibility(View.GONE);
				ll_null_good.setVisibility(View.VISIBLE);
			}
		} else {
			goodNull.setVisibility(View.GONE);
		}
	}

	// Linear scan comparing ids as strings; returns -1 when no row matches.
	private int indexOfGoods(String id) {
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			if (goodsJsonArray.optJSONObject(i).optString(Contents.HttpResultKey.id).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 添加商品到我的店铺
	 */
	private void onAddGoods() {
		Intent intent = new Intent(mContext, AddNewGoodsActivity.class);
		// Tells AddNewGoodsActivity that it was opened from my shop.
		intent.putExtra(Contents.IntentKey.addgoods, Contents.IntentValue.myshop);
		// -1：AddNewGoodsActivity 从存储中取店铺ID
		intent.putExtra("storeId", -1);
		startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void onPreview(int index) throws JSONException {
		// getJSONObject throws for a stale index; clickListener catches it.
		JSONObject json = goodsJsonArray.getJSONObject(index);
		Intent intent = new Intent(mContext, GoodsDetailActivity.class);
		intent.putExtra(Contents.IntentKey.ID, json.getString(Contents.HttpResultKey.id));
		intent.putExtra(Contents.IntentKey.ISFROM_MYSHOP, true);
		intent.putExtra("FromMyShop", true);
		startActivity(intent);
		mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private void onShareGoods(int index) {
		try {
			JSONObject json = goodsJsonArray.getJSONObject(index);
			// getString throws if any of these fields is missing, and the catch then skips the
			// whole share.
			String rebates = json.getString(Contents.HttpResultKey.rebates);
			String id = json.getString(Contents.HttpResultKey.id);
			String productName = json.getString(Contents.HttpResultKey.productName);
			String productImage = json.getString(Contents.HttpResultKey.productImage);
			String url = json.getString(Contents.HttpResultKey.url);
			String productPrice = json.getString(Contents.HttpResultKey.productPrice);
			String storeId = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);

			MySharePlatformView.ShareDialogOnClickListener listener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itemsbtn) {
					// The product url is captured for the preview button.
					onShareFrameClick(itemsbtn, url);
				}
			};
			// The share title is the product name, the price label and the price.
			OnekeyShare oks = setshareParam(
					productName + " " + getString(R.string.MyShopActivity_price) + productPrice, productImage, url,
					listener, true, storeId, id, rebates, null);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// All four buttons stay visible (false means not hidden), and this call also opens the
			// panel.
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享店铺：店铺的名称、标志和地址取自登录时保存的店铺信息
	 */
	private void onShareShop() {
		try {
			// Uses the same saved shop JSON as the header.
			JSONObject json = new JSONObject(sharedPreferencesHelper.getStringValue(Contents.Shared.myshop));
			MySharePlatformView.ShareDialogOnClickListener listener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itemsbtn) {
					onShareFrameClick(itemsbtn, json.optString(Contents.HttpResultKey.storeUrl));
				}
			};
			OnekeyShare oks = setshareParam(
					getString(R.string.MyShopActivity_welcome_start) + json.optString(Contents.HttpResultKey.storeName)
							+ getString(R.string.MyShopActivity_welcome_end),
					json.optString(Contents.HttpResultKey.storeLogo), json.optString(Contents.HttpResultKey.storeUrl),
					listener, false, sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId), "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分享框的按钮：5 复制链接（面板已复制），6 预览链接
	 */
	private void onShareFrameClick(int itemsbtn, String url) {
		// Codes other than 5 and 6 are ignored.
		switch (itemsbtn) {
		case 5:
			Toast.makeText(mContext, getString(R.string.Order_copy_link_success), Toast.LENGTH_SHORT).show();
			break;
		case 6:
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra(Contents.IntentKey.url, url);
			startActivity(intent);
			break;
		}
	}

	/**
	 * a disposable object for one-touch-sharing
	 */
	private OnekeyShare setshareParam(String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener listener, boolean isgoods, String storeId, String productId,
			String rebate, String integral) {
		// A new OnekeyShare is built for each share, so no settings carry over between shares.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(listener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(info);
		oks.setTitleUrl(url);
		// A goods share uses a fixed message plus the url, and a store share repeats the title
		// plus the url.
		if (isgoods) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
			oks.setShareType("product");
		} else {
			oks.setText(info + " " + url);
			oks.setShareType("store");
		}
		oks.setFlag(isgoods);
		// GIFs and missing images are replaced by the fixed launcher icon.
		if (img != null && !TextUtils.isEmpty(img) && (!img.endsWith(".gif"))) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl("http://shop.example/images/ic_launcher.png");
		}
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(productId);
		oks.setStoreId(storeId);
		oks.setSilent(false);
		// Only goods shares have a non-empty productId, so only they set a caller.
		if (productId != null && !productId.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebate);
		// null for goods shares, empty for store shares.
		oks.setIntegral(integral);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	private void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		// true hides the matching button.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		// Shown only after the button flags are set, so the panel opens with them applied.
		oks.show(mContext);
	}

	/**
	 * 编辑商品在本店的描述：输入框中是现在的描述
	 */
	private void onEditGoods(int index) throws JSONException {
		final JSONObject json = goodsJsonArray.getJSONObject(index);
		final EditText et = new EditText(mContext);
		et.setHint(R.string.fragment_myshop_edit_hint);
		et.setText(json.optString(Contents.HttpResultKey.description));
		// Puts the cursor at the end of the current description.
		et.setSelection(et.getText().length());
		new AlertDialog.Builder(mContext).setTitle(R.string.fragment_myshop_edit_title).setView(et)
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The description is trimmed, and an empty one is still sent.
						runEditProductTask(json.optString(Contents.HttpResultKey.id), et.getText().toString().trim());
					}
				}).setNegativeButton(R.string.common_cancel, null).create().show();
	}

	private void runEditProductTask(String id, String description) {
		// 同一时间只编辑一个商品
		if (editProductAsyncTask == null) {
			LoadingDialog.showLoading(mContext, handler);
			// Kept until onEditResult, which matches the row by this id.
			editProID = id;
			editDescription = description;
			editProductAsyncTask = new EditProductAsyncTask(mContext, handler);
			editProductAsyncTask.execute(new String[] { id, description });
		} else {
			Toast.makeText(mContext, getString(R.string.MyShopActivity_task_exist), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 38 不区分成败，按返回码处理：成功时把新描述写入列表
	 */
	private void onEditResult(JSONObject value) throws JSONException {
		editProductAsyncTask = null;
		// The local row is patched instead of reloading the list; if the list was reloaded and the
		// product is gone, the index is -1 and nothing is written.
		if (Contents.SUCCESS_CODE.equals(value.getString(Contents.HttpKey.ResultCode))) {
			int index = indexOfGoods(editProID);
			if (index >= 0) {
				goodsJsonArray.getJSONObject(index).put(Contents.HttpResultKey.description, editDescription);
			}
			adapter.notifyDataSetChanged();
		}
		// The server message is shown on success and failure alike.
		Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 确认后把商品从店铺中删除
	 */
	private void onDeleteGoods(int index) throws JSONException {
		final JSONObject json = goodsJsonArray.getJSONObject(index);
		new AlertDialog.Builder(mContext)
				.setMessage(getString(R.string.fragment_myshop_delete_confirm, json.optString(Contents.HttpResultKey.productName)))
				.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						runDeleteProductTask(json.optString(Contents.HttpResultKey.id));
					}
				}).setNegativeButton(R.string.common_cancel, null).create().show();
	}

	private void runDeleteProductTask(String id) {
		// Only one delete at a time, so deleteProID stays matched to its request.
		if (deleteProductAsyncTask == null) {
			LoadingDialog.showLoading(mContext, handler);
			deleteProID = id;
			deleteProductAsyncTask = new DeleteProductAsyncTask(mContext, handler);
			deleteProductAsyncTask.execute(new String[] { id });
		} else {
			Toast.makeText(mContext, getString(R.string.MyShopActivity_task_exist), Toast.LENGTH_SHORT).show();
		}
	}

	private void onDeleteSuccess(JSONObject value) throws JSONException {
		deleteProductAsyncTask = null;
		// The list is rebuilt without every row whose id equals deleteProID, duplicates included.
		JSONArray newJsonArray = new JSONArray();
		for (int i = 0; i < goodsJsonArray.length(); i++) {
			JSONObject json = goodsJsonArray.getJSONObject(i);
			if (!json.optString(Contents.HttpResultKey.id).equals(deleteProID)) {
				newJsonArray.put(json);
			}
		}
		goodsJsonArray = newJsonArray;
		showGoods();
		// 推荐页上该商品的“已加入”状态也变了
		RecommendFragment.setRefreshRecommendGoods();
		Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 停止所有异步任务
	 */
	private void stopAllTask() {
		// Dismissed before cancelling, so the dialog does not outlive the tasks.
		LoadingDialog.dismissLoading();
		if (getStoreProductListAsyncTask != null) {
			getStoreProductListAsyncTask.cancel(true);
			getStoreProductListAsyncTask = null;
		}
		if (deleteProductAsyncTask != null) {
			deleteProductAsyncTask.cancel(true);
			deleteProductAsyncTask = null;
		}
		if (editProductAsyncTask != null) {
			editProductAsyncTask.cancel(true);
			editProductAsyncTask = null;
		}
		if (getMyShopCategoryTask != null) {
			getMyShopCategoryTask.cancel(true);
			getMyShopCategoryTask = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Popups and tasks are stopped before the view fields are nulled; handleMessage then drops
		// late replies because mPullListView is null.
		dismissGoodsFilterDropMenu();
		stopAllTask();
		mPullListView = null;
		// A null tv_myshop_name makes initShopHeader return without doing anything.
		tv_myshop_name = null;
		super.onDestroyView();
	}

	// Rows come straight from goodsJsonArray by position.
	private class MyListAdapter extends BaseAdapter {
		// ItemView用来缓存列表项的控件
		class ItemView {
			LinearLayout ll_myshop_goods;
			ImageView iv_image;
			TextView tv_name;
			TextView tv_price;
			TextView tv_stock;
			TextView tv_description;
			TextView tv_share;
			TextView tv_edit;
			TextView tv_delete;
		}

		@Override
		public int getCount() {
			return goodsJsonArray.length();
		}

		@Override
		public Object getItem(int position) {
			// Row data is read by position from goodsJsonArray, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			if (convertView == null) {
				itemView = new ItemView();
				// Listeners are attached only when a row view is first inflated.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myshop_goods, null);
				itemView.ll_myshop_goods = (LinearLayout) convertView.findViewById(R.id.ll_myshop_goods);
				itemView.iv_image = (ImageView) convertView.findViewById(R.id.iv_myshop_goods_image);
				itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_myshop_goods_name);
				itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_myshop_goods_price);
				itemView.tv_stock = (TextView) convertView.findViewById(R.id.tv_myshop_goods_stock);
				itemView.tv_description = (TextView) convertView.findViewById(R.id.tv_myshop_goods_description);
				itemView.tv_share = (TextView) convertView.findViewById(R.id.tv_myshop_goods_share);
				itemView.tv_edit = (TextView) convertView.findViewById(R.id.tv_myshop_goods_edit);
				itemView.tv_delete = (TextView) convertView.findViewById(R.id.tv_myshop_goods_delete);
				itemView.ll_myshop_goods.setOnClickListener(clickListener);
				itemView.tv_share.setOnClickListener(clickListener);
				itemView.tv_edit.setOnClickListener(clickListener);
				itemView.tv_delete.setOnClickListener(clickListener);
				convertView.setTag(itemView);
			} else {
				// A recycled view keeps its listeners, but the tags below are reset on every bind,
				// so taps map to the current position.
				itemView = (ItemView) convertView.getTag();
			}
			// 按钮的 tag 是商品在列表中的位置
			itemView.ll_myshop_goods.setTag(position);
			itemView.tv_share.setTag(position);
			itemView.tv_edit.setTag(position);
			itemView.tv_delete.setTag(position);

			JSONObject json = goodsJsonArray.optJSONObject(position);
			// A null row leaves the recycled view showing its old text.
			if (json != null) {
				itemView.tv_name.setText(json.optString(Contents.HttpResultKey.productName));
				// The price is shown after the unit string.
				itemView.tv_price.setText(getString(R.string.menu_sliding_unit)
						+ json.optString(Contents.HttpResultKey.productPrice));
				itemView.tv_stock.setText(getString(R.string.fragment_myshop_stock_sales,
						json.optString(Contents.HttpResultKey.stock), json.optString(Contents.HttpResultKey.sales)));
				String description = json.optString(Contents.HttpResultKey.description);
				itemView.tv_description.setText(description);
				// The description line is hidden when it is empty.
				itemView.tv_description.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
				// The 300x300 image is used first, then productImage.
				String image = json.optString(Contents.HttpResultKey.productImage_300_300);
				if (TextUtils.isEmpty(image)) {
					image = json.optString(Contents.HttpResultKey.productImage);
				}
				ImageLoader.getInstance().displayImage(image, itemView.iv_image, UILApplication.setOptions());
			}
			return convertView;
		}
	}
}
