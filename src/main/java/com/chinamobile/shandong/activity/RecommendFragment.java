/*
 * Drives the recommendation tab: a pull-to-refresh list whose first row is an auto-advancing
 * banner pager, followed by rows holding two categories each and then one row per recommended
 * product. initValue first fills the list from the banner, hot and goods JSON cached in shared
 * preferences. runHttpTask then starts network tasks on a four-thread pool; their results come
 * back as messages on handler, whose branches pass them to success methods that replace the JSON
 * arrays, re-cache them with a fresh timestamp and refresh the adapter. Becoming visible or
 * resuming runs reflashValue, which refetches only the parts that are empty or flagged. Hiding or
 * stopping pauses the banner timer and cancels the fetches, shutting the pool, which the next
 * starter recreates. Product rows let the user preview, share or add a product, and a successful
 * add marks that product as present so its row swaps the add button for share.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.chinamobile.shandong.task.GainAdvertisementListTask;
import com.chinamobile.shandong.task.GetTodayRecommedCategoryTask;
import com.chinamobile.shandong.task.GetTodayRecommedTask;
import com.chinamobile.shandong.task.getGetIntegralListAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.MyViewPager;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.ZteUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State falls into three groups: JSON arrays holding server data, task fields that double as
 * "request running" markers, and the banner pager fields. The adapter reads the arrays directly,
 * so every change to them must be followed by notifyDataSetChanged.
 */
@SuppressLint("InflateParams")
public class RecommendFragment extends Fragment {

	/**
	 * Set in onCreateView from getActivity(); tasks, intents, toasts and inflation all use it, so
	 * none of the methods that read it may run before the view is created.
	 */
	private Activity mContext = null;
	private TextView tvTopTitle = null;

	private static final String TAG = "RecommendFragment";
	/**
	 * Request code matched in onActivityResult; a result under it may carry the id of the product
	 * that was added, as the add_goods_id extra.
	 */
	private static final int RESULT_ADD_GOODS = 1;
	private int page = 1;
	private ImageView imageView;
	private ImageView[] imageViews;
	private GuidePageChangeListener guidePageChangeListener;
	/**
	 * Full goods list from the server; refreshGoodsList walks this array to find the product that
	 * was just added.
	 */
	private JSONArray allJsonArray = new JSONArray();
	/**
	 * Goods the adapter actually draws, loaded from the same JSON as allJsonArray; product row
	 * positions and pop_index are indexes into this array.
	 */
	private JSONArray visibleJsonArray = new JSONArray();
	/**
	 * Raw category list from the server; getItemType turns it into lstType, and the list draws
	 * lstType rather than this array.
	 */
	private JSONArray categoryJsonArray = new JSONArray();
	/**
	 * Category rows, two categories per row, rebuilt from categoryJsonArray by getItemType; its
	 * size is the number of category rows in the list.
	 */
	private List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();
	/**
	 * Hot-sale entries; the hot click cases read them by the index stored in each frame's tag.
	 */
	private JSONArray hotJsonArray = new JSONArray();
	/**
	 * Index into visibleJsonArray of the product row last tapped; clickListener sets it from the
	 * view tag before onPreview, onShare or onAddGoods reads it.
	 */
	private int pop_index = 0;
	private String keyword = null;
	private PullToRefreshListView ll_pullview = null;
	private ListView actualListView = null;
	private MyListAdapter adapter = null;
	/**
	 * Static, so it is shared by all instances. setRefreshRecommendGoods sets it from outside, and
	 * reflashValue or runHttpTask consumes it and resets it, as does the live home tab
	 * (RecommendFragmentNew.onResume).
	 */
	static boolean isRefreshForRecommand = false;
	/**
	 * Static flag raised by setClearTag; reflashValue then forces a full refetch, and runHttpTask
	 * lowers it again once that refetch starts.
	 */
	private static boolean isClearCache = false;
	/**
	 * Each task field is non-null only while its request is in flight. Starters check for null so
	 * a second request of the same kind is not queued, and the success handlers or stopAllTask set
	 * it back to null.
	 */
	private getGetIntegralListAsyncTask integraltask = null;
	private AddProductsTask addProductsTask = null;
	private GetTodayRecommedCategoryTask getTodayRecommedCategoryTask = null;
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;
	private GainAdvertisementListTask gainAdvertisementListTask = null;
	private GetTodayRecommedTask getTodayRecommedTask = null;

	/**
	 * Banner entries; initViewPage builds one pager page and one indicator dot per entry.
	 */
	private JSONArray actJsonArray = new JSONArray();
	/**
	 * Banner page views built by initViewPage and shared with GuidePageAdapter, which holds the
	 * same list object.
	 */
	private ArrayList<View> pageViews;
	ImageView imageViewMyStore;
	ImageView imageViewWishes;
	ImageView imageViewMessage;
	ImageView img_top;
	/**
	 * Number of banners, set in initViewPage. The pager shows one extra page at index mpage that
	 * wraps back to 0, and the timer cycles curPageIndex within 0 to mpage - 1.
	 */
	private int mpage = 0;
	/**
	 * Starting banner page, passed to onPageSelected and setCurrentItem when the pager is built.
	 */
	private int defpagenum = 0;

	/**
	 * Banner currently shown; each ANIMATION message advances it, and onPageSelected syncs it when
	 * the user swipes, so the timer continues from the page the user chose.
	 */
	private int curPageIndex = 0;

	/**
	 * msg.what of the banner timer, distinct from the other codes the handler switches on, so
	 * timer messages can be checked and removed by what alone.
	 */
	private static final int ANIMATION = 1000;
	/**
	 * Delay before each automatic banner advance; StartAnimation and every handled ANIMATION
	 * message schedule the next one with it.
	 */
	private static final int ANIMATION_MAGIN_TIME = 4000;// 4 seconds

	/**
	 * Id of the product being added, kept as a string so the handler can pass it to
	 * refreshGoodsList once the add succeeds.
	 */
	private String addProID = null;
	/**
	 * Gate for the banner timer: pauseAnimation clears it, and an ANIMATION message that still
	 * arrives then neither moves the page nor queues the next one.
	 */
	private boolean startAnimation = false;

	/**
	 * Value of a product's flage field meaning the product is already in the user's store; it
	 * decides between the add and share buttons and sets the addgoods extra for the detail screen.
	 */
	private String TAG_RECOMMEND_EXIST = "1";
	/**
	 * Holds the pager and dot strip of the banner row. Both are assigned by addActivitiesView when
	 * list row 0 is built, so they are null until that row is first drawn.
	 */
	private RecommendView recommendView = null;

	private LinearLayout Top = null;
	private LinearLayout Bottom = null;
	private LinearLayout viewTop = null;
	private LinearLayout viewBottom = null;
	private LinearLayout llEnterStore = null;
	private LinearLayout llMySales = null;
	private LinearLayout llMessage = null;
	private LinearLayout typeView = null;

	private long ListValidInterval = 24 * 60 * 60 * 1000;// valid time for cache list
	/**
	 * 3 × 60 × 60 × 1000 = 10,800,000 ms; runHttpTask refetches once the last saved fetch time is
	 * older than this.
	 */
	private long RecommendValidInterval = 3 * 60 * 60 * 1000;// valid time for cached recommend list, 3小时

	/**
	 * Four worker threads shared by the fetch tasks. stopAllTask shuts the pool down, so every
	 * starter checks isShutdown and builds a new pool before executing.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(4);
	/**
	 * Cleared on the first category tap so repeated taps launch one activity; onResume sets it
	 * back when the user returns.
	 */
	Boolean clickTag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_recommend, container, false);
		mContext = this.getActivity();
		// initView must run before initValue, because the cache load and the task results in
		// initValue use adapter and ll_pullview, which initView creates.
		initView(v);
		initValue();
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Inside a pager this can be called before onCreateView; the img_top check skips the
		// refresh until the views exist.
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			if (img_top != null) {
				reflashValue();
			}
		} else {
			// Teardown happens only on a change from visible to hidden, so repeated false calls do
			// not run destroyValue twice.
			if (TAG_VISIBLE) {
				TAG_VISIBLE = false;
				destroyValue();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Refetches banners, goods and categories whatever the age of the cache; task kinds already
	 * running are left alone.
	 */
	public void clearCache() {
		runHttpTask(true);
	}

	private void initView(View v) {

		img_top = (ImageView) v.findViewById(R.id.img_top);
		// The back-to-top button starts hidden; scrollListener shows it once the list has scrolled
		// past its sixth row.
		img_top.setVisibility(View.GONE);

		ll_pullview = (PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
		viewTop = (LinearLayout) v.findViewById(R.id.view_top);
		viewBottom = (LinearLayout) v.findViewById(R.id.view_bottom);

		img_top.setOnClickListener(clickListener);

		recommendView = new RecommendView();
		adapter = new MyListAdapter();

		// Only the pull-down gesture refreshes; there is no pull-up paging.
		ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		actualListView = ll_pullview.getRefreshableView();
		// Registered for a context menu on the inner list, not on the pull-to-refresh wrapper.
		registerForContextMenu(actualListView);

		actualListView.setAdapter(adapter);
		actualListView.setOnScrollListener(scrollListener);

		// Installs the pull listener and draws the first rows; even with no data, getCount reports
		// the banner row.
		addListview();
	}

	private void initHotActivity() {
		try {
			// Runs after hot items arrive. It calls onShowHot at most once per calendar day, and
			// only while now lies within [start, end].
			if (hotJsonArray != null && hotJsonArray.length() > 0) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Boolean auto = false;
				// HOT_TIME_AUTO holds the time of the last automatic showing; null means it has
				// never happened, which counts as a new day.
				String share = sharedPreferencesHelper.getStringValue(Contents.Shared.HOT_TIME_AUTO);
				if (share == null)
					auto = true;
				else {
					Date date = df.parse(share);
					// Compares the calendar dates (yyyy-MM-dd), so only the same date counts as the
					// same day.
					SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
					// For example, a showing stored yesterday at 22:00 against today at 08:00
					// gives two different yyyy-MM-dd strings, so auto becomes true.
					auto = !dayFormat.format(date).equals(dayFormat.format(now));
				}
				// now is the instant captured in initValue, not the current time, so a fragment
				// that lives past midnight still compares against the day it was created.
				if (now.compareTo(start) >= 0 && now.compareTo(end) <= 0 && auto) {
					String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					// Recording this moment blocks further automatic showings until the calendar
					// date changes.
					sharedPreferencesHelper.putStringValue(Contents.Shared.HOT_TIME_AUTO, dateStr);
					onShowHot(hotJsonArray.get(0).toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initValue() {
		// Stored in the field because runHttpTask, the success handlers and the click handlers all
		// read it.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		try {
			// If the configured window strings fail to parse, start and end stay null and the
			// empty catch hides it. The later window checks then throw inside their own catch
			// blocks, so neither the automatic popup nor the left hot entry's action runs.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			start = df.parse(Contents.HotTimeStart);
			end = df.parse(Contents.HotTimeEnd);
			now = new Date();
		} catch (Exception e) {
		}
		// Registers the store id with push before any data work. getStroeID throws if no numeric
		// store id is stored, and nothing on this path catches it.
		initJPush(getStroeID());
		// The cache fills the list at once; runHttpTask(false) then goes to the network only if
		// the saved fetch time is more than three hours old.
		getRecommendCache();
		runHttpTask(false);
	}

	private void reflashValue() {
		// Called from onResume and when the tab becomes visible. It resets the back-to-top button,
		// restarts the banner timer and refetches only the parts that are missing.
		img_top.setBackgroundResource(R.drawable.ic_top);
		img_top.setVisibility(View.GONE);
		StartAnimation();
		// A pending clear request takes priority: runHttpTask(true) refetches everything and
		// lowers isClearCache.
		if (isClearCache) {
			runHttpTask(true);
		} else {
			if (threadPool == null || threadPool.isShutdown()) {
				threadPool = Executors.newFixedThreadPool(4);
			}
			// Goods are refetched when none are loaded, or when another screen raised
			// isRefreshForRecommand while this tab is visible. The flag is lowered before the task
			// starts, so one raise leads to one request.
			if (visibleJsonArray == null || visibleJsonArray.length() == 0 || (isRefreshForRecommand && TAG_VISIBLE)) {
				isRefreshForRecommand = false;
				if (getTodayRecommedTask == null) {
					getTodayRecommedTask = new GetTodayRecommedTask(mContext, handler);
					getTodayRecommedTask.executeOnExecutor(threadPool, "");
				}
			}
			// Categories and banners are refetched only when their arrays are empty; loaded data
			// is kept as is.
			if (categoryJsonArray == null || categoryJsonArray.length() == 0) {
				if (getTodayRecommedCategoryTask == null) {
					getTodayRecommedCategoryTask = new GetTodayRecommedCategoryTask(mContext, handler);
					getTodayRecommedCategoryTask.executeOnExecutor(threadPool, "");
				}
			}
			if (hotJsonArray != null && hotJsonArray.length() == 0) {

			}
			if (actJsonArray == null || actJsonArray.length() == 0) {
				if (gainAdvertisementListTask == null) {
					gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
					gainAdvertisementListTask.executeOnExecutor(threadPool, "");
				}
			}
		}
		// Setting the adapter again makes the list rebind its rows, so row 0 goes through getView
		// and initViewPage again.
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	/**
	 * True while the tab is shown. It starts true so the first hide reported to setUserVisibleHint
	 * runs destroyValue.
	 */
	private boolean TAG_VISIBLE = true;

	private void destroyValue() {
		try {
			// Fetches and the banner timer are stopped first, so no result or page change touches
			// the views being released.
			stopAllTask();
			pauseAnimation();
			destroyView(img_top);
			// Only attached rows are walked; each row's ItemTag type decides which child ids lose
			// their backgrounds, and banner and category rows are skipped.
			for (int i = 0; i < actualListView.getChildCount(); i++) {
				View v = actualListView.getChildAt(i);
				if (v != null) {
					ItemTag tag = (ItemTag) v.getTag();
					if (tag != null) {
						if (tag.type == ItemType.TYPE_BLANK || tag.type == ItemType.TYPE_ACTIVITIES) {
						} else if (tag.type == ItemType.TYPE_RECOMMEND_HOT) {
							destroyView(v.findViewById(R.id.img_left_hot));
							destroyView(v.findViewById(R.id.img_right_hot_1));
							destroyView(v.findViewById(R.id.img_right_hot_2));
							destroyView(v.findViewById(R.id.img_left_hot_corner));
							destroyView(v.findViewById(R.id.img_right_hot_1_corner));
							destroyView(v.findViewById(R.id.img_right_hot_2_corner));
							v.destroyDrawingCache();
						} else if (tag.type == ItemType.TYPE_RECOMMEND_ITEM) {
							destroyView(v.findViewById(R.id.ll_left));
							destroyView(v.findViewById(R.id.img_left));
							destroyView(v.findViewById(R.id.img_left_corner));
							destroyView(v.findViewById(R.id.img_left_share));

							destroyView(v.findViewById(R.id.ll_right));
							destroyView(v.findViewById(R.id.img_right));
							destroyView(v.findViewById(R.id.img_right_corner));
							destroyView(v.findViewById(R.id.img_right_share));
							v.destroyDrawingCache();
						} else if (tag.type == ItemType.TYPE_RECOMMEND_TYPE) {
						}
					}
				}
			}
			// Releases each banner page and detaches all pages. Emptying viewGroup afterwards lets
			// initViewPage build the pager again, since it returns early while dots exist.
			for (int i = 0; i < pageViews.size(); i++) {
				View v = pageViews.get(i);
				destroyView(v);
			}
			recommendView.guidePages.removeAllViews();
			recommendView.guidePages.removeAllViewsInLayout();
			for (int i = 0; i < imageViews.length; i++) {
				View v = imageViews[i];
				destroyView(v);
			}
			recommendView.viewGroup.removeAllViews();
			recommendView.viewGroup.removeAllViewsInLayout();

			this.getResources().flushLayoutCache();
			stopAllTask();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void runHttpTask(boolean flage) {
		// today_recomend_time is written by every success handler and by refreshGoodsList, so any
		// one fresh response restarts the three-hour window for every part.
		long time = sharedPreferencesHelper.getLongValue(Contents.Shared.today_recomend_time);
		System.out.println("runHttpTask time=" + time);
		// Example: saved at 10:00 and checked at 12:30 gives 9,000,000 ms, below 10,800,000, so
		// nothing starts unless flage is true; at 13:01 the difference passes the limit.
		if (System.currentTimeMillis() - time > RecommendValidInterval || flage) {
			// Both flags are lowered here because this path refetches everything they could have
			// asked for.
			isRefreshForRecommand = false;
			isClearCache = false;
			if (threadPool == null || threadPool.isShutdown()) {
				threadPool = Executors.newFixedThreadPool(4);
			}
			// A null field marks an idle request kind; a request already running is left alone
			// rather than started twice.
			if (gainAdvertisementListTask == null) {
				gainAdvertisementListTask = new GainAdvertisementListTask(mContext, handler);
				gainAdvertisementListTask.executeOnExecutor(threadPool, "");
			}
			if (getTodayRecommedTask == null) {
				getTodayRecommedTask = new GetTodayRecommedTask(mContext, handler);
				getTodayRecommedTask.executeOnExecutor(threadPool, "");
			}
			if (getTodayRecommedCategoryTask == null) {
				getTodayRecommedCategoryTask = new GetTodayRecommedCategoryTask(mContext, handler);
				getTodayRecommedCategoryTask.executeOnExecutor(threadPool, "");
			}
		}
	}

	/**
	 * 
	 * @param value
	 *            for all categories
	 */
	private void addAllTypeItem(String value) {
		try {
			JSONObject json = new JSONObject(value);
			categoryJsonArray = json.getJSONArray(Contents.HttpResultKey.Category);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills slot i of an eight-slot category grid from categoryJsonArray entry i. A missing entry
	 * or field throws JSONException, which is printed and leaves that slot as inflated.
	 */
	private void addOneTypeItem(final int[] ids, final int i, View view) {
		if (categoryJsonArray.length() > 0) {
			try {
				final JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				View itemView = view.findViewById(ids[i]);
				ImageView ivType = (ImageView) itemView.findViewById(R.id.iv_type);
				String categoryImgUrl = jsonItem.getString(Contents.HttpResultKey.CategoryImgUrl);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(categoryImgUrl, ivType, options);
				TextView tvTypeText = (TextView) itemView.findViewById(R.id.tv_type_text);
				final String name = jsonItem.getString(Contents.HttpResultKey.CategoryName);
				tvTypeText.setText(name);
				TextView tvContentText = (TextView) itemView.findViewById(R.id.tv_type_des);
				tvContentText.setText(jsonItem.getString(Contents.HttpResultKey.CategoryContent));
				// The category id arrives as a string and is parsed; a non-numeric id ends the
				// slot setup in the catch before the click listener is attached.
				final int id = Integer.parseInt(jsonItem.getString(Contents.HttpResultKey.CategoryId));
				itemView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// clickTag lets one tap through until onResume resets it, so quick double
						// taps open one SortSaleActivity.
						if (clickTag) {
							clickTag = false;
							Intent intent = new Intent(mContext, SortSaleActivity.class);
							intent.putExtra(Contents.HttpResultKey.id, id);
							intent.putExtra(Contents.HttpResultKey.title, name);
							startActivity(intent);
							mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
						}
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class EmptyListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	/**
	 * Holder kept in a product row's ItemTag, so a recycled row skips its findViewById lookups.
	 */
	private class GoodItemView {
		TextView tv_title;
		TextView tv_goods_name;
		ImageView iv_image;
		TextView tv_price;
		TextView tv_rebates;
		LinearLayout ll_goods_main;
		LinearLayout img_recommend_share;
		LinearLayout img_recommend_add;
		TextView tvFavour;
	}

	/**
	 * Holder for a hot row: one large entry on the left and four on the right, each in its own
	 * frame that receives the click.
	 */
	private class HotItemView {
		TextView tv_title;
		ImageView img_left_hot;
		ImageView img_right_hot_1;
		ImageView img_right_hot_2;
		ImageView img_right_hot_3;
		ImageView img_right_hot_4;
		FrameLayout frame_left_hot;
		FrameLayout frame_right_hot_1;
		FrameLayout frame_right_hot_2;
		FrameLayout frame_right_hot_3;
		FrameLayout frame_right_hot_4;
		LinearLayout linear_right_hot_234;

	}

	/**
	 * Holder for a two-category row; the left and right halves each have an image, a name and a
	 * description.
	 */
	private class ItemRecommendView {
		TextView tv_title;
		ImageView iv_left_type;
		ImageView iv_right_type;
		TextView tv_left_type_text;
		TextView tv_right_type_text;
		TextView tv_left_type_des;
		TextView tv_right_type_des;
		LinearLayout ll_left;
		LinearLayout ll_right;
	}

	/**
	 * Attached to every row view the adapter builds. type tells which layout the view has and
	 * which holder field is set, which is how isTypeCorrect decides whether a recycled view fits.
	 */
	private class ItemTag {
		int type;
		GoodItemView item;
		HotItemView itemHot;
		ItemRecommendView itemType;
	}

	/**
	 * Row kinds stored in ItemTag.type; getView produces TYPE_ACTIVITIES, TYPE_RECOMMEND_TYPE_NEW
	 * and TYPE_RECOMMEND_ITEM rows.
	 */
	private class ItemType {
		public final static int TYPE_BLANK = 0;
		public final static int TYPE_ACTIVITIES = 1;
		public final static int TYPE_RECOMMEND_TYPE = 2;
		public final static int TYPE_RECOMMEND_ITEM = 3;
		public final static int TYPE_RECOMMEND_HOT = 4;
		public final static int TYPE_RECOMMEND_TYPE_NEW = 5;
	}

	public void initJPush(int id) {
		JPushInterface.setDebugMode(true);
		// tagSet is a LinkedHashSet field, so a repeat call with the same id adds no duplicate
		// tag, while a different id is added next to the old one.
		tagSet.add(String.valueOf(id));
		// On the first call the store id is both the alias and the only tag; the outcome arrives
		// in mAliasCallback.
		JPushInterface.setAliasAndTags(mContext.getApplicationContext(), String.valueOf(id), tagSet, mAliasCallback);
	}

	private Set<String> tagSet = new LinkedHashSet<String>();

	private int getStroeID() {
		// Fetching the helper here lets this method work without relying on initValue having set
		// the field.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		String id = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);
		// Integer.parseInt throws NumberFormatException for a null or non-numeric stored value.
		return Integer.parseInt(id);
	}

	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			// Code 0 is logged as success. Code 6002 resends the same tags with a null alias and
			// no callback, but only while connected. Other codes are only logged.
			case 0:
				String logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;

			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (ZteUtil.isConnected(mContext.getApplicationContext())) {
					JPushInterface.setAliasAndTags(mContext.getApplicationContext(), null, tags);
				} else {
					Log.i(TAG, "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				Log.i(TAG, logs);
			}
		}

	};

	public void onShare() {
		// Shares the product at pop_index; clickListener sets pop_index from the tapped row's tag
		// first.
		shareAppGoods();
	}

	private void shareAppGoods() {
		try {
			// The dialog title joins the product name and price; the link is the item's
			// PREVIEW_URL, and the store id comes from preferences rather than from the item.
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			String rebates = json.getString(Contents.HttpResultKey.rebates);
			String id = json.getString(Contents.HttpResultKey.id);
			String productName = json.getString(Contents.HttpResultKey.productName);
			String productImage = json.getString(Contents.HttpResultKey.productImage);
			String url = json.getString(Contents.HttpResultKey.PREVIEW_URL);
			String productPrice = json.getString(Contents.HttpResultKey.productPrice);
			String storeId = SharedPreferencesHelper.getInstance(mContext).getStringValue(Contents.Shared.StoreId);

			MySharePlatformView.ShareDialogOnClickListener listener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itemsbtn) {

				}
			};
			OnekeyShare oks = setshareParam(
					productName + " " + getString(R.string.MyShopActivity_price) + productPrice, productImage, url,
					listener, true, String.valueOf(storeId), id, rebates, null);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			// All four frame buttons stay visible, and this call is also what shows the dialog.
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareAppGoods(String integ) {
		try {
			// Takes an integral value: this variant reads the item's own url and storeid fields
			// instead of PREVIEW_URL and the stored store id, and passes integ through to the
			// share object.
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			String rebates = json.getString(Contents.HttpResultKey.rebates);
			String id = json.getString(Contents.HttpResultKey.id);
			String productName = json.getString(Contents.HttpResultKey.productName);
			String productImage = json.getString(Contents.HttpResultKey.productImage);
			String url = json.getString(Contents.HttpResultKey.url);
			String productPrice = json.getString(Contents.HttpResultKey.productPrice);
			String storeId = json.getString("storeid");

			MySharePlatformView.ShareDialogOnClickListener listener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itemsbtn) {

				}
			};
			OnekeyShare oks = setshareParam(
					productName + " " + getString(R.string.MyShopActivity_price) + productPrice, productImage, url,
					listener, true, String.valueOf(storeId), id, rebates, integ);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public OnekeyShare setHotShareParam(String title, String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener listener, boolean isgoods, String storeId, String productId,
			String rebate, String integral) {
		// Same setup as setshareParam, but with separate title and info texts, the image passed
		// through unchanged and no product or store share type.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);

		oks.setShareDialogOnClickListener(listener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// title标题，微信、QQ空间等使用
		oks.setTitle(title);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(url);
		// 分享到微信朋友圈等情形text
		oks.setText(info);
		oks.setImageUrl(img);

		oks.setFlag(isgoods);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(url);

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);

		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(productId);
		oks.setStoreId(storeId);
		oks.setSilent(false);
		// Only shares with a product id get the shareAppGoods caller tag; the empty ids that
		// onShareHot passes skip it.
		if (productId != null && !productId.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebate);
		oks.setIntegral(integral);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	/**
	 * a disposable object for one-touch-sharing
	 * **/
	public OnekeyShare setshareParam(String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener listener, boolean isgoods, String storeId, String productId,
			String rebate, String integral) {
		// Builds a fresh OnekeyShare for a single share; callers set its dialog title and hand it
		// to setShareFrameBtnVisibility, which shows it.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(listener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// title标题，微信、QQ空间等使用
		oks.setTitle(info);
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(url);
		// 分享到微信朋友圈等情形text
		if (isgoods) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
			oks.setShareType("product");
		} else {
			oks.setText(info + " " + url);
			oks.setShareType("store");
		}
		oks.setFlag(isgoods);
		// A null, empty or .gif image is replaced by a fixed icon URL, so the share carries a
		// static image in every case.
		if (img != null && !TextUtils.isEmpty(img) && (!img.endsWith(".gif"))) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl("http://shop.example/images/ic_launcher.png");
		}

		// url在微信、微博，Facebook等平台中使用
		oks.setUrl(url);

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);

		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(productId);
		oks.setStoreId(storeId);
		oks.setSilent(false);
		if (productId != null && !productId.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebate);
		oks.setIntegral(integral);

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	/**
	 * 为分享按钮等设置不显示
	 **/
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		// The four hide flags are applied first and show comes last, so any other setting on oks
		// has to be made before this call.
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}

	public void onPreview() {
		try {
			Log.i(TAG, "pop_index=" + pop_index);
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			Log.i("zzzz", "json:" + json);
			// A flage of 1 means the product is already in the store, so the detail screen is told
			// not to offer adding it.
			if (TAG_RECOMMEND_EXIST.equals(json.getString(Contents.HttpResultKey.flage))) {
				intent.putExtra(Contents.IntentKey.addgoods, false);
			} else {
				intent.putExtra(Contents.IntentKey.addgoods, true);
			}

			// The product is identified by the item's ID field under the same key the intent uses.
			intent.putExtra(Contents.IntentKey.ID, json.getString(Contents.IntentKey.ID));
			startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onAddGoods() {
		try {
			// The loading dialog stays up until the handler receives the add result or an error
			// branch dismisses it.
			LoadingDialog.showLoading(mContext, handler);
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			addProID = json.getString(Contents.HttpResultKey.id);
			Log.i(TAG, "onAddGoods-addProID=" + addProID);
			runAddProductsTask();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	private void runAddProductsTask() {
		// Starts at most one add request at a time. It runs through execute rather than
		// threadPool, so the pool shutdown in stopAllTask does not affect it.
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] str = new String[] { addProID };
			addProductsTask.execute(str);
		}
	}

	private void getTodayRecommendListSuccess(JSONObject value) throws Exception {
		// Clears the category task marker, so reflashValue or runHttpTask may start a new category
		// fetch.
		getTodayRecommedCategoryTask = null;
		// Accepts only the success code together with a Data value whose text is neither "null"
		// nor empty. An empty array still passes, because its text is "[]".
		if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)
				&& (!value.getString(Contents.HttpKey.Data).equalsIgnoreCase("null"))
				&& value.getString(Contents.HttpKey.Data).length() > 0) {
			// The whole response is kept under today_recomend_list and the category array
			// separately under today_recomend_type.
			sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_list, value.toString());
			categoryJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			// getItemType must run before addListview refreshes the adapter, because getCount
			// sizes the category block from lstType.
			getItemType();
			sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_type, categoryJsonArray.toString());
			sharedPreferencesHelper.putLongValue(Contents.Shared.today_recomend_time, System.currentTimeMillis());
			System.out.println("categoryJsonArray=" + categoryJsonArray.length());
			addListview();
		} else {
			// On a refused response the data already shown stays; only the message and the end of
			// the refresh spinner change.
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();

			ll_pullview.onRefreshComplete();
		}
	}

	/* 将分类两个一组放入 lstType */
	private void getItemType() {
		RecommendInfo itemRec = null;
		try {
			// Cleared first so a repeated response replaces the rows instead of appending to them.
			if (lstType.size() != 0) {
				lstType.clear();
			}
			// An even index opens a row and fills its right half; the next odd index fills the
			// left half and closes the row. Example with A, B, C: row one is left B, right A; C
			// sits at the last, even index, so it gets its own row on the left with rightId -1,
			// which addTypeItemView hides.
			for (int i = 0; i < categoryJsonArray.length(); i++) {
				JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
				String img = jsonItem.getString(Contents.HttpResultKey.CategoryImgUrl);
				String name = jsonItem.getString(Contents.HttpResultKey.CategoryName);
				String content = jsonItem.getString(Contents.HttpResultKey.CategoryContent);
				final int id = Integer.parseInt(jsonItem.getString(Contents.HttpResultKey.CategoryId));
				if (i % 2 == 0) {
					itemRec = new RecommendInfo();
					itemRec.rightId = id;
					itemRec.imgRight = img;
					itemRec.rightTypeText = name;
					itemRec.rightTypeDes = content;
					if (i + 1 == categoryJsonArray.length()) {
						itemRec = new RecommendInfo();
						itemRec.leftId = id;
						itemRec.imgLeft = img;
						itemRec.leftTypeText = name;
						itemRec.leftTypeDes = content;
						itemRec.rightId = -1;
						itemRec.imgRight = "";
						itemRec.rightTypeText = "";
						itemRec.rightTypeDes = "";
						lstType.add(itemRec);
						itemRec = null;
					}
				} else {
					itemRec.leftId = id;
					itemRec.imgLeft = img;
					itemRec.leftTypeText = name;
					itemRec.leftTypeDes = content;
					lstType.add(itemRec);
					itemRec = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void stopAllTask() {
		// Also the common error path: it dismisses any loading dialog, cancels the three fetch
		// tasks with interruption, clears their markers and shuts the pool.
		LoadingDialog.dismissLoading();
		if (getTodayRecommedTask != null) {
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;
		}
		if (getTodayRecommedCategoryTask != null) {
			getTodayRecommedCategoryTask.cancel(true);
			getTodayRecommedCategoryTask = null;
		}
		if (gainAdvertisementListTask != null) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}
		// shutdown refuses new tasks, and every starter checks isShutdown and creates a fresh pool
		// before its next execute.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
		}
	}

	private void getAdvertisementSuccess(JSONObject value) throws JSONException {
		// Clears the banner task marker whatever the outcome; the acceptance test is the same as
		// in getTodayRecommendListSuccess.
		gainAdvertisementListTask = null;
		if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)
				&& (!value.getString(Contents.HttpKey.Data).equalsIgnoreCase("null"))
				&& value.getString(Contents.HttpKey.Data).length() > 0) {
			actJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_advertisement,
					actJsonArray.toString());
			sharedPreferencesHelper.putLongValue(Contents.Shared.today_recomend_time, System.currentTimeMillis());

			page = 1;

			Log.i(TAG, " actJsonArray.length()=" + actJsonArray.length());
			// initViewPage returns at once while indicator dots exist, so new banners replace the
			// pager only after the dot strip has been emptied, as destroyValue does.
			initViewPage();
			addListview();

			// Rotation starts from the first banner four seconds later, unless a timer message is
			// already queued.
			if (actJsonArray.length() > 0) {
				startAnimation = true;
				curPageIndex = 0;
				if (!handler.hasMessages(ANIMATION)) {
					handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);// 4 seconds
				}
			}
		} else {
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void getActivitiesSuccess(JSONObject value) throws JSONException {
		// Same acceptance test as the other success handlers; once hot items are stored,
		// initHotActivity may show the daily popup.
		gainActivitiesWithBaoKuanOrTeHuiTask = null;
		if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)
				&& (!value.getString(Contents.HttpKey.Data).equalsIgnoreCase("null"))
				&& value.getString(Contents.HttpKey.Data).length() > 0) {
			hotJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_hot, hotJsonArray.toString());
			sharedPreferencesHelper.putLongValue(Contents.Shared.today_recomend_time, System.currentTimeMillis());

			page = 1;

			Log.i(TAG, " hotJsonArray.length()=" + hotJsonArray.length());
			initHotActivity();
			addListview();
		} else {
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void getTodayRecommedSuccess(JSONObject value) throws JSONException {

		getTodayRecommedTask = null;
		if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)
				&& (!value.getString(Contents.HttpKey.Data).equalsIgnoreCase("null"))
				&& value.getString(Contents.HttpKey.Data).length() > 0) {
			// allJsonArray and visibleJsonArray receive the same parsed array, so
			// refreshGoodsList's changes show in both.
			allJsonArray = new JSONArray();
			allJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			visibleJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			// Goods are cached as the array text; getRecommendCache parses the same key back into
			// both lists.
			sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_good, visibleJsonArray.toString());
			sharedPreferencesHelper.putLongValue(Contents.Shared.today_recomend_time, System.currentTimeMillis());

			Log.i(TAG, " visibleJsonArray.length()=" + visibleJsonArray.length());
			page = 1;
			addListview();
		} else {
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			ll_pullview.onRefreshComplete();
		}
	}

	private void initViewPage() throws JSONException {
		// Builds once per dot strip: if dots already exist or there are no banners, the method
		// returns at once.
		if (recommendView.viewGroup.getChildCount() > 0 || actJsonArray == null || actJsonArray.length() <= 0) {
			return;
		} else {
			mpage = actJsonArray.length();
			imageViews = new ImageView[mpage];
			// Dots are 12 by 12 pixels with 5-pixel side margins, given in raw pixels, not dp.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
			layoutParams.setMargins(5, 0, 5, 0);
			for (int i = 0; i < mpage; i++) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(layoutParams);
				imageViews[i] = imageView;
				// Dot 0 gets no background here; the onPageSelected call below paints it as
				// selected and the others as unselected.
				if (i != 0) {
					imageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
				recommendView.viewGroup.addView(imageViews[i]);
			}
			pageViews = new ArrayList<View>();

			for (int i = 0; i < mpage; i++) {
				final JSONObject json = actJsonArray.getJSONObject(i);
				String productImage = json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);

				View view = LayoutInflater.from(mContext).inflate(R.layout.view_page_recomend, null);
				ImageView img_banner_view = (ImageView) view.findViewById(R.id.image_banner_view);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, img_banner_view, options);
				// Each page captures its own JSON entry. ADVERTISE_TYPE 0 opens ADVERTISE_URL in
				// WebActivity, 1 opens the best-sellers list for productID with ISHOTSALE 2, and 3
				// opens that product's details.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						final int id = v.getId();
						Log.i(TAG, " imgpage-onClick");
						try {
							String type = json.getString(Contents.HttpResultKey.ADVERTISE_TYPE);
							if (type.equals("0")) {
								Intent intent = new Intent(mContext, WebActivity.class);
								intent.putExtra(Contents.IntentKey.url,
										json.getString(Contents.HttpResultKey.ADVERTISE_URL));
								intent.putExtra(Contents.IntentKey.preview_url,
										json.getString(Contents.HttpResultKey.ADVERTISE_URL));
								intent.putExtra(Contents.IntentKey.PREVIEW, true);
								intent.putExtra(Contents.IntentKey.SHARE_NEWS, true);
								startActivity(intent);
							} else if (type.equals("1")) {
								Intent intent = new Intent(mContext, SalesBestActivity.class);
								intent.putExtra(Contents.IntentKey.HOT_VIEW, json.getString("productID"));
								intent.putExtra(Contents.IntentKey.ISHOTSALE, "2");
								startActivity(intent);
								mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							} else if (type.equals("2")) {
							} else if (type.equals("3")) {
								Intent intent = new Intent(mContext, GoodsDetailActivity.class);
								intent.putExtra(Contents.IntentKey.ID, json.getString("productID"));
								startActivity(intent);
								mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				pageViews.add(view);
			}
			// The adapter reports one page more than there are banners; GuidePageAdapter maps the
			// extra page back to banner 0.
			recommendView.guidePages.setAdapter(new GuidePageAdapter(pageViews));
			guidePageChangeListener = new GuidePageChangeListener(imageViews);
			recommendView.guidePages.setOnPageChangeListener(guidePageChangeListener);
			// Calling the listener directly sets the dot state, because setCurrentItem to the page
			// the pager is already on does not report a selection.
			guidePageChangeListener.onPageSelected(defpagenum);
			recommendView.guidePages.setCurrentItem(defpagenum);
			Log.i(TAG, " mpage=" + mpage);
		}
	}

	private void handleRefreshStoreProdListRet(JSONArray j) throws JSONException {

		if (j.length() > 0) {
			int index = allJsonArray.length();
			for (int i = 0; i < j.length(); i++) {

				if (!allJsonArray.toString().contains(j.get(i).toString().toString())) {
					allJsonArray.put(index, j.get(i));
					index++;
				}
			}
			visibleJsonArray = allJsonArray;
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}

	private SharedPreferencesHelper sharedPreferencesHelper;

	/**
	 * One category row. rightId -1 with empty right texts marks a row that has only a left half.
	 */
	private class RecommendInfo {
		int leftId;
		int rightId;
		String imgLeft;
		String imgRight;
		String leftTypeText;
		String rightTypeText;
		String leftTypeDes;
		String rightTypeDes;
	}

	/**
	 * The banner row's pager and dot strip, taken from row 0's layout by addActivitiesView.
	 */
	private class RecommendView {
		MyViewPager guidePages;
		LinearLayout viewGroup;
	}

	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		private ImageView[] mImageViews;

		public GuidePageChangeListener(ImageView[] imageViews) {

			mImageViews = imageViews;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps curPageIndex in step with the page the user lands on, so the timer continues
			// from there, and paints the matching dot.
			Log.i(TAG, "recomendfragment-onPageSelected-arg0=" + arg0);
			int index = arg0;
			if (index != mpage) {
				curPageIndex = index;
			} else {
				// the extra last page wraps back to the first one
				curPageIndex = 0;
				index = 0;
				recommendView.guidePages.setCurrentItem(index);
			}

			// Example with 3 banners: landing on page 3, the extra page, jumps back to 0 and
			// paints dot 0; landing on page 1 paints dot 1 and resets dots 0 and 2.
			for (int i = 0; i < mImageViews.length; i++) {
				mImageViews[index].setBackgroundResource(R.drawable.page_indicator_sel);
				if (index != i) {
					mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	}

	/******************* inner class ****************************/
	private class GuidePageAdapter extends PagerAdapter {

		/**
		 * The same list object initViewPage fills, not a copy.
		 */
		ArrayList<View> mlistview;

		public GuidePageAdapter(ArrayList<View> pageViews) {

			mlistview = pageViews;
		}

		@Override
		public int getCount() {

			// One extra page after the last banner lets a forward swipe from the last banner
			// continue, and onPageSelected then jumps back to page 0. Example: 3 banners give 4
			// pages.
			return mlistview.size() + 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {

			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			Log.i(TAG, "destroyItem-arg1=" + arg1);
			// The extra page has no view of its own, so only positions of real banners are
			// removed.
			if (arg1 < mlistview.size())
				((ViewPager) arg0).removeView(mlistview.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Log.i(TAG, "instantiateItem-arg1=" + arg1);
			if (arg1 >= mlistview.size()) {
				// Maps the extra position back to a real banner: with 3 banners, position 3
				// becomes 3 % 3 = 0.
				int newPosition = arg1 % mlistview.size();
				arg1 = newPosition;
				Log.i(TAG, "instantiateItem-newPosition=" + newPosition);
			}
			// Page 0's view may still be attached when the extra page asks for it; the empty catch
			// keeps addView's exception from escaping, and the same view object is returned in
			// either case.
			try {
				((ViewPager) arg0).addView(mlistview.get(arg1));
			} catch (Exception e) {
			}
			return mlistview.get(arg1);
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved or restored; the pager is rebuilt from actJsonArray instead.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}
	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Records the latest scroll state reported by the list.
			viewStatus = scrollState;
		}

		@Override
		public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The button shows once the first visible position is 6 or more; positions count the
			// banner and category rows as well as products.
			if (firstVisibleItem <= 5) {
				img_top.setVisibility(View.GONE);
			} else {
				img_top.setVisibility(View.VISIBLE);
			}

		}
	};
	/**
	 * Starts as idle until the list reports its first scroll state.
	 */
	int viewStatus = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;

	@SuppressLint("NewApi")
	private void initFloatView() {
		// Prepares a 120 by 120 overlay window, placed from the top-left origin, that takes no
		// focus and lets touches outside it pass through, then places the float button.
		wm = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();

		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		wmParams.format = 1;

		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		wmParams.width = 120;
		wmParams.height = 120;

		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		createRightFloatView();
	}

	private MyFloatView rightbtn;

	private void createRightFloatView() {
		// Any previous button is removed first, so one overlay exists at a time.
		if (rightbtn != null) {
			wm.removeView(rightbtn);
		}
		rightbtn = new MyFloatView(mContext, wmParams);
		rightbtn.setImageResource(R.drawable.ic_top);
		rightbtn.setTag(1);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// x is 40 pixels left of the screen's right edge; updatePosition then sets y to half the
		// screen height.
		wmParams.x = dm.widthPixels - 40;
		wm.addView(rightbtn, wmParams);
		rightbtn.updatePosition();
	}

	/**
	 * Draggable image window that moves only vertically and treats a short touch as a tap that
	 * scrolls the list back to the top.
	 */
	public class MyFloatView extends ImageView {
		private float mTouchStartX;
		private float mTouchStartY;
		private float x;
		private float y;
		private float mStartX;
		private float mStartY;
		private View.OnClickListener mClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ll_pullview.scrollTo(0, 0);
				actualListView.setSelection(0);
			}
		};

		private WindowManager wm = (WindowManager) getContext().getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		private WindowManager.LayoutParams wmParams;

		public MyFloatView(Context context, WindowManager.LayoutParams wmOParams) {
			super(context);
			wmParams = wmOParams;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// ACTION_DOWN records where the finger started, each move repositions the window, and
			// ACTION_UP counts as a click when x - mStartX and y - mStartY are both under 5.
			Log.i("dev_one", "touch触发");
			x = event.getRawX();
			y = event.getRawY();
			Log.i("dev_two", "currX" + x + "====currY" + y);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				mStartX = x;
				mStartY = y;
				Log.i("dev_two", "startX" + mTouchStartX + "====startY" + mTouchStartY);
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				break;
			case MotionEvent.ACTION_UP:
				updateViewPosition();
				mTouchStartX = mTouchStartY = 0;
				if (x - mStartX < 5 && y - mStartY < 5) {
					if (mClickListener != null) {
						mClickListener.onClick(this);
					}
				}
				break;
			}
			return true;
		}

		/**
		 * Replaces View's click handling: the listener is kept here and called from onTouchEvent
		 * instead.
		 */
		@Override
		public void setOnClickListener(View.OnClickListener l) {
			mClickListener = l;
		}

		/**
		 * Only y changes, clamped between half and three quarters of the screen height. Example on
		 * a 1920-pixel screen: a target of 700 becomes 960, 1600 becomes 1440, and 1200 stays;
		 * subtracting mTouchStartY keeps the finger's offset inside the button.
		 */
		private void updateViewPosition() {
			int tempY = (int) (y - mTouchStartY);
			if (tempY < (getScreenHeight() / 2)) {
				wmParams.y = getScreenHeight() / 2;
			} else if (tempY > (getScreenHeight() * 3 / 4)) {
				wmParams.y = getScreenHeight() * 3 / 4;
			} else {
				wmParams.y = (int) (y - mTouchStartY);
			}
			Log.i("dev_two", "currtX" + x + "====startX" + mTouchStartX + "====wmParamsX" + wmParams.x);
			Log.i("dev_two", "currtY" + y + "====startY" + mTouchStartY + "====wmParamsY" + wmParams.y);
			wm.updateViewLayout(this, wmParams);
		}

		private void updatePosition() {
			// Resets the window to mid-screen height; called once after the button is added.
			wmParams.y = getScreenHeight() / 2;
			wm.updateViewLayout(this, wmParams);
		}

		public int getScreenHeight() {
			Display mDisplay = wm.getDefaultDisplay();

			return mDisplay.getHeight();
		}
	}

	private class MyListAdapter extends BaseAdapter {
		private int mCount = 0;
		private int hCount = 0;
		private int gCount = 0;
		private int styleCount = 0;

		@Override
		public int getCount() {
			// Rows are one banner row, one row per lstType entry and one row per product, so 3
			// category rows and 10 products give 14. getView relies on styleCount and mCount as
			// set by the latest call.
			mCount = 0;
			styleCount = lstType.size();
			mCount = mCount + styleCount;
			mCount = mCount + visibleJsonArray.length();
			mCount++;

			return mCount;
		}

		@Override
		public Object getItem(int position) {
			JSONObject jsonObject = null;
			try {
				jsonObject = visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row 0 is the banner; positions 1 to styleCount map to lstType index position - 1,
			// and the rest to product position - 1 - styleCount. Example with styleCount 3:
			// position 4 is product 0 and position 13 is product 9.
			if (position == 0) {
				convertView = addActivitiesView(convertView);
				try {
					if (actJsonArray.length() > 0) {
						// The pager is first built here, because recommendView's views come from
						// this row's layout; initViewPage returns at once when the dots are
						// already there.
						initViewPage();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (position < styleCount + 1) {
				convertView = addTypeItemView(position - 1, convertView);
			} else if (position < mCount) {
				convertView = addGoodView(position - 1 - styleCount, convertView);
			}
			return convertView;
		}

		/**
		 * Create type view with 8 category slots filled from categoryJsonArray
		 * 
		 * @return
		 */
		private View addTypeItem(View convertView) {
			// A matching grid is reused as is, without being refilled from categoryJsonArray; only
			// a fresh inflate fills the eight slots.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE)) {
				return convertView;
			}

			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend_type, null);
			int[] ids = new int[] { R.id.recommed_type_1, R.id.recommed_type_2, R.id.recommed_type_3,
					R.id.recommed_type_4, R.id.recommed_type_5, R.id.recommed_type_6, R.id.recommed_type_7,
					R.id.recommed_type_8 };
			for (int i = 0; i < 8; i++) {
				addOneTypeItem(ids, i, convertView);
			}
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_RECOMMEND_TYPE;
			// The tag is set only when categories exist, so a grid inflated while the list was
			// empty is never reused and is rebuilt on the next bind.
			if (categoryJsonArray.length() > 0) {
				convertView.setTag(tag);
			}

			return convertView;
		}

		/**
		 * Create a row of two categories read from lstType
		 * 
		 * @return
		 */
		private View addTypeItemView(int index, View convertView) {

			ItemRecommendView itemtype = null;
			ItemTag tag = null;
			// A recycled view is reused only when isTypeCorrect sees the same row kind; otherwise
			// the layout is inflated and its holder stored in a new tag.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE_NEW)) {
				tag = (ItemTag) convertView.getTag();
				itemtype = tag.itemType;
			} else {
				itemtype = new ItemRecommendView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_type_new, null);
				itemtype.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				itemtype.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
				itemtype.iv_left_type = (ImageView) convertView.findViewById(R.id.iv_left_type);
				itemtype.tv_left_type_text = (TextView) convertView.findViewById(R.id.tv_left_type_text);
				itemtype.tv_left_type_des = (TextView) convertView.findViewById(R.id.tv_left_type_des);
				itemtype.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
				itemtype.iv_right_type = (ImageView) convertView.findViewById(R.id.iv_right_type);
				itemtype.tv_right_type_text = (TextView) convertView.findViewById(R.id.tv_right_type_text);
				itemtype.tv_right_type_des = (TextView) convertView.findViewById(R.id.tv_right_type_des);
				tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_TYPE_NEW;
				tag.itemType = itemtype;
				convertView.setTag(tag);
			}
			// Only the first category row shows the section title.
			if (index == 0) {
				itemtype.tv_title.setVisibility(View.VISIBLE);
			} else {
				itemtype.tv_title.setVisibility(View.GONE);
			}

			RecommendInfo recInfo = lstType.get(index);
			final int leftId = recInfo.leftId;
			final String leftTypeText = recInfo.leftTypeText;
			final int rightId = recInfo.rightId;
			final String rightTypeText = recInfo.rightTypeText;
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(recInfo.imgLeft, itemtype.iv_left_type, options);
			itemtype.tv_left_type_text.setText(recInfo.leftTypeText);
			itemtype.tv_left_type_des.setText(recInfo.leftTypeDes);
			// Listeners are set on every bind, replacing those left by the view's previous row, so
			// a recycled row opens the category it now shows.
			itemtype.ll_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 添加点击事件
					Intent intent = new Intent(mContext, SortSaleActivity.class);
					intent.putExtra(Contents.HttpResultKey.id, leftId);
					intent.putExtra(Contents.HttpResultKey.title, leftTypeText);
					startActivity(intent);
					mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
			// rightId -1 is the marker getItemType leaves on a final single-category row, and
			// hiding the right half there keeps a recycled view from showing the previous row's
			// right category.
			if (recInfo.rightId == -1) {
				itemtype.ll_right.setVisibility(View.GONE);
			} else {
				itemtype.ll_right.setVisibility(View.VISIBLE);
				imageLoader.displayImage(recInfo.imgRight, itemtype.iv_right_type, options);
				itemtype.tv_right_type_text.setText(recInfo.rightTypeText);
				itemtype.tv_right_type_des.setText(recInfo.rightTypeDes);
				itemtype.ll_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 添加点击事件
						Intent intent = new Intent(mContext, SortSaleActivity.class);
						intent.putExtra(Contents.HttpResultKey.id, rightId);
						intent.putExtra(Contents.HttpResultKey.title, rightTypeText);
						startActivity(intent);
						mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
				});
			}
			return convertView;
		}

		/**
		 * The last blank row view, its height matches the bottom view
		 * 
		 * @return
		 */
		private View addBottomBlankItem(View convertView) {
			// Spacer as tall as the bottom bar's measured height, which is 0 if the bar has not
			// been laid out yet.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
				return convertView;
			}

			convertView = new View(mContext);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					viewBottom.getMeasuredHeight());
			convertView.setLayoutParams(params);

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_BLANK;
			convertView.setTag(tag);
			return convertView;
		}

		private View addTopBlankItem(View convertView) {
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_BLANK)) {
				return convertView;
			}

			convertView = new View(mContext);

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					(int) (viewTop.getMeasuredHeight() * 0.60));
			convertView.setLayoutParams(params);

			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_BLANK;
			convertView.setTag(tag);
			return convertView;
		}

		private View addActivitiesView(View convertView) {

			// Inflating a new banner row replaces the pager and dot strip held in recommendView.
			// The new strip is empty, so the next initViewPage builds the banners onto it.
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {
				return convertView;
			}

			convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend, null);
			recommendView.guidePages = (MyViewPager) convertView.findViewById(R.id.guidePages);
			recommendView.viewGroup = (LinearLayout) convertView.findViewById(R.id.viewGroup);
			ItemTag tag = new ItemTag();
			tag.type = ItemType.TYPE_ACTIVITIES;
			convertView.setTag(tag);
			return convertView;
		}

		/**
		 * Create item view By looping reading from visibleJsonArray which
		 * contains all items on sale
		 * 
		 * @param i
		 * @param convertView
		 * @return
		 */
		private View addGoodView(final int i, View convertView) {
			GoodItemView item = null;
			ItemTag tag = null;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_ITEM)) {
				tag = (ItemTag) convertView.getTag();
				item = tag.item;
			} else {
				item = new GoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, null);
				item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				item.tv_goods_name = (TextView) convertView.findViewById(R.id.tv_goods_name);
				item.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
				item.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				item.tv_rebates = (TextView) convertView.findViewById(R.id.tv_rebates);
				item.ll_goods_main = (LinearLayout) convertView.findViewById(R.id.ll_goods_main);
				item.img_recommend_add = (LinearLayout) convertView.findViewById(R.id.img_recommend_add);
				item.img_recommend_share = (LinearLayout) convertView.findViewById(R.id.img_recommend_share);
				item.tvFavour = (TextView) convertView.findViewById(R.id.tv_favour);

				tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_ITEM;
				tag.item = item;
				convertView.setTag(tag);
			}
			// Only product 0 shows the section title.
			if (i == 0) {
				item.tv_title.setVisibility(View.VISIBLE);
			} else {
				item.tv_title.setVisibility(View.GONE);
			}

			// The product's index in visibleJsonArray is stored in the tags of the three tap
			// targets; clickListener reads it back into pop_index.
			item.ll_goods_main.setTag(i);
			item.img_recommend_share.setTag(i);
			item.img_recommend_add.setTag(i);
			try {
				JSONObject json = visibleJsonArray.getJSONObject(i);
				final String productName = json.getString(Contents.HttpResultKey.productName);
				String stock = json.getString(Contents.HttpResultKey.stock);
				final String rebates = json.getString(Contents.HttpResultKey.rebates);
				String url = json.getString(Contents.HttpResultKey.url);
				final String productImage = json.getString(Contents.HttpResultKey.productImage_688_320);
				String productDesc = json.getString(Contents.HttpResultKey.productDescription);
				final String productId = json.getString(Contents.HttpResultKey.id);
				String productPrice = json.getString(Contents.HttpResultKey.productPrice);
				Log.i("dev_one", "是否是我的商品：" + json);

				// A product already in the store offers share; one not yet in it offers add.
				if (TAG_RECOMMEND_EXIST.equals(json.getString(Contents.HttpResultKey.flage))) {
					item.img_recommend_share.setVisibility(View.VISIBLE);
					item.img_recommend_add.setVisibility(View.GONE);
				} else {
					item.img_recommend_share.setVisibility(View.GONE);
					item.img_recommend_add.setVisibility(View.VISIBLE);
				}

				item.img_recommend_share.setOnClickListener(clickListener);
				item.img_recommend_add.setOnClickListener(clickListener);
				item.ll_goods_main.setOnClickListener(clickListener);

				item.tv_goods_name.setText(productName);
				item.tv_price.setText(productPrice);
				item.tv_rebates.setText(rebates);

				item.iv_image.setTag(productImage);
				// Drops the previous drawable's callback and background before the loader fills
				// the recycled image view with this product's picture.
				Drawable d = item.iv_image.getBackground();
				if (d != null) {
					d.setCallback(null);
				}
				item.iv_image.destroyDrawingCache();
				item.iv_image.setBackgroundDrawable(null);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, item.iv_image, options);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Each hot row shows five entries starting at index × 5: one large entry on the left and
		 * up to four on the right. Example: row 1 with 8 entries uses 5, 6 and 7, and slots 3 and
		 * 4 (indexes 8 and 9) are hidden.
		 */
		private View addHotView(final int index, View convertView) {
			HotItemView item = null;

			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_HOT)) {
				ItemTag tag = (ItemTag) convertView.getTag();
				item = tag.itemHot;
			} else {
				item = new HotItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_view, null);
				item.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				item.img_left_hot = (ImageView) convertView.findViewById(R.id.img_left_hot);
				item.img_right_hot_1 = (ImageView) convertView.findViewById(R.id.img_right_hot_1);
				item.img_right_hot_2 = (ImageView) convertView.findViewById(R.id.img_right_hot_2);
				item.img_right_hot_3 = (ImageView) convertView.findViewById(R.id.img_right_hot_3);
				item.img_right_hot_4 = (ImageView) convertView.findViewById(R.id.img_right_hot_4);

				item.frame_left_hot = (FrameLayout) convertView.findViewById(R.id.ll_left_hot);
				item.frame_right_hot_1 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_1);
				item.frame_right_hot_2 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_2);
				item.frame_right_hot_3 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_3);
				item.frame_right_hot_4 = (FrameLayout) convertView.findViewById(R.id.ll_right_hot_4);

				item.linear_right_hot_234 = (LinearLayout) convertView.findViewById(R.id.ll_right_hot234);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECOMMEND_HOT;
				tag.itemHot = item;
				convertView.setTag(tag);
			}

			if (index == 0) {
				item.tv_title.setVisibility(View.VISIBLE);
			} else {
				item.tv_title.setVisibility(View.GONE);
			}

			try {
				JSONObject json = hotJsonArray.getJSONObject(index * 5);
				// Each frame's tag carries its hotJsonArray index, which the hot click cases read
				// back.
				item.frame_left_hot.setTag(index * 5);
				item.frame_left_hot.setOnClickListener(clickListener);
				String productImage = json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);

				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, item.img_left_hot, options);

				if (index * 5 + 1 < hotJsonArray.length()) {
					item.img_right_hot_1.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(index * 5 + 1);
					item.frame_right_hot_1.setTag(index * 5 + 1);
					item.frame_right_hot_1.setOnClickListener(clickListener);
					productImage = json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);
					imageLoader.displayImage(productImage, item.img_right_hot_1, options);
				} else {
					item.img_right_hot_1.setVisibility(View.GONE);
				}

				if (index * 5 + 2 < hotJsonArray.length()) {
					item.img_right_hot_2.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(index * 5 + 2);
					item.frame_right_hot_2.setTag(index * 5 + 2);
					item.frame_right_hot_2.setOnClickListener(clickListener);
					productImage = json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);
					imageLoader.displayImage(productImage, item.img_right_hot_2, options);
				} else {
					// Without a third entry the whole right column for slots 2 to 4 is hidden, not
					// just slot 2.
					item.linear_right_hot_234.setVisibility(View.GONE);
				}

				if (index * 5 + 3 < hotJsonArray.length()) {
					item.img_right_hot_3.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(index * 5 + 3);
					item.frame_right_hot_3.setTag(index * 5 + 3);
					item.frame_right_hot_3.setOnClickListener(clickListener);
					productImage = json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);
					imageLoader.displayImage(productImage, item.img_right_hot_3, options);
				} else {
					item.img_right_hot_3.setVisibility(View.GONE);
				}

				if (index * 5 + 4 < hotJsonArray.length()) {
					item.img_right_hot_4.setVisibility(View.VISIBLE);
					json = hotJsonArray.getJSONObject(index * 5 + 4);
					item.frame_right_hot_4.setTag(index * 5 + 4);
					item.frame_right_hot_4.setOnClickListener(clickListener);
					productImage = json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);
					imageLoader.displayImage(productImage, item.img_right_hot_4, options);
				} else {
					item.img_right_hot_4.setVisibility(View.GONE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private boolean isTypeCorrect(View convertView, int type) {
			// The adapter declares no separate view types, so the list may offer a recycled view
			// of another kind; matching the ItemTag type is what decides reuse, and a view without
			// a tag never matches.
			if (convertView != null) {
				if (convertView.getTag() != null) {
					ItemTag tag = (ItemTag) convertView.getTag();
					if (tag.type == type) {
						return true;
					}

				}
			}
			return false;
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// One listener serves the back-to-top button, product rows and hot entries; the view
			// id picks the action and the view tag supplies the array index.
			Log.i(TAG, "v.getId()=" + v.getId());

			try {
				switch (v.getId()) {
				// 返回顶部
				case R.id.img_top:
					ll_pullview.scrollTo(0, 0);
					actualListView.setSelection(0);
					break;
				// 预览
				case R.id.ll_goods_main:
					// Product tags are indexes into visibleJsonArray, while the hot cases below
					// read indexes into hotJsonArray.
					pop_index = Integer.parseInt(v.getTag().toString());
					onPreview();
					break;
				// 分享
				case R.id.img_recommend_share:
					pop_index = Integer.parseInt(v.getTag().toString());
					onShare();
					break;
				case R.id.frame_right:
				case R.id.frame_left:
					pop_index = Integer.parseInt(v.getTag().toString());
					onPreview();
					break;
				// 添加商品
				case R.id.img_recommend_add:
					pop_index = Integer.parseInt(v.getTag().toString());
					onAddGoods();
					break;
				// 热卖商品预览
				case R.id.ll_right_hot_1:
				case R.id.ll_right_hot_2:
				case R.id.ll_right_hot_3:
				case R.id.ll_right_hot_4:
					Intent intent = new Intent(mContext, SalesBestActivity.class);
					intent.putExtra(Contents.IntentKey.HOT_VIEW,
							hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()))
									.getString(Contents.HttpResultKey.id));
					intent.putExtra(Contents.IntentKey.ISHOTSALE,
							hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()))
									.getString(Contents.HttpResultKey.type));
					startActivity(intent);
					mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				// 热卖商品预览
				case R.id.ll_left_hot:
					// Inside the hot window, and while HOT_TIME_SHARE has never been recorded, the
					// left entry opens the hot popup; otherwise it opens the best-sellers list
					// like the right entries.
					if (now.compareTo(start) >= 0 && now.compareTo(end) <= 0
							&& sharedPreferencesHelper.getStringValue(Contents.Shared.HOT_TIME_SHARE) == null) {
						onShowHot(hotJsonArray.get(Integer.parseInt(v.getTag().toString())).toString());
					} else {
						Intent intent_left = new Intent(mContext, SalesBestActivity.class);
						intent_left.putExtra(Contents.IntentKey.HOT_VIEW,
								hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()))
										.getString(Contents.HttpResultKey.id));
						intent_left.putExtra(Contents.IntentKey.ISHOTSALE,
								hotJsonArray.getJSONObject(Integer.parseInt(v.getTag().toString()))
										.getString(Contents.HttpResultKey.type));
						startActivity(intent_left);
						mContext.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			try {
				// msg.obj is parsed as JSON before the switch; a failure there or in any branch
				// goes to the shared catch below.
				if (msg.obj != null)
					jsonObject = new JSONObject(msg.obj.toString());
				Log.i(TAG, "msg.what=" + msg.what);
				// Every branch except the banner timer dismisses the loading dialog first.
				switch (msg.what) {
				case 60:
					LoadingDialog.dismissLoading();
					integraltask = null;
					String backstr = msg.obj.toString();
					shareAppGoods(backstr);
					break;
				case 61:
					LoadingDialog.dismissLoading();
					integraltask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// Goods, banners, hot items and categories each go to their own success method,
				// which clears that task's marker.
				case 103:
					LoadingDialog.dismissLoading();
					getTodayRecommedSuccess(jsonObject);
					break;
				case 155:
					LoadingDialog.dismissLoading();
					stopAllTask();
					break;
				case 125:
					LoadingDialog.dismissLoading();
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT)
							.show();
					break;
				case 124:
					LoadingDialog.dismissLoading();
					addProductsTask = null;
					Toast.makeText(mContext, jsonObject.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT)
							.show();
					// After a successful add, the product's row switches to the share state and
					// the cache is rewritten.
					refreshGoodsList(Integer.parseInt(addProID));
					break;
				case 168:
					LoadingDialog.dismissLoading();
					getAdvertisementSuccess(jsonObject);
					break;
				case 169:
					LoadingDialog.dismissLoading();
					getActivitiesSuccess(jsonObject);
					break;
				case 137:
					LoadingDialog.dismissLoading();
					getTodayRecommendListSuccess(jsonObject);
					break;
				case ANIMATION:
					try {
						if (startAnimation) {
							// Advances cyclically: with 3 banners the index goes 0, 1, 2, 0. The
							// next message is queued before setCurrentItem, so an error there is
							// swallowed and the rotation keeps going.
							if (curPageIndex + 1 < mpage)
								curPageIndex++;
							else
								curPageIndex = 0;
							handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);// 4 seconds
							recommendView.guidePages.setCurrentItem(curPageIndex);
						}
					} catch (Exception e) {
					}
					break;
				case 0:
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					// This generic failure branch also ends the pull-to-refresh spinner.
					ll_pullview.onRefreshComplete();
					break;
				}
			} catch (Exception e) {
				// Shared error path: any exception from parsing or from a branch shows the timeout
				// message and stops all tasks.
				e.printStackTrace();
				LoadingDialog.dismissLoading();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	};

	public void addListview() {
		// Re-installs the pull listener on every call, replacing the previous one; a pull calls
		// runHttpTask(true), which skips the age check.
		ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (threadPool == null || threadPool.isShutdown()) {
					threadPool = Executors.newFixedThreadPool(4);
				}
				runHttpTask(true);
			}
		});
		// Success handlers call this method again once new data is in, which is what ends a pull's
		// spinner.
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public static void setRefreshRecommendGoods() {
		isRefreshForRecommand = true;
	}

	public static void setClearTag() {
		// Static, like isClearCache, so it can be called without an instance; the next
		// reflashValue refetches everything.
		isClearCache = true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, " requestCode=" + requestCode + ",resultCode=" + resultCode + ",data=" + data);
		switch (requestCode) {
		case RESULT_ADD_GOODS:
			if (resultCode == Activity.RESULT_OK) {
				String addid = null;
				int addproductid = 0;
				if (data != null) {
					addid = data.getStringExtra("add_goods_id");
					// A missing extra leaves addproductid at 0, which refreshGoodsList ignores.
					if (addid != null) {
						addproductid = Integer.parseInt(addid);
					}
				}
				refreshGoodsList(addproductid);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void refreshGoodsList(int addproductid) {
		JSONArray freshJsonArray = new JSONArray();
		// Only positive ids have any effect.
		if (addproductid > 0) {
			try {
				// Copies every product into a new array and sets the matching product's flage to
				// TAG_RECOMMEND_EXIST, so its row shows share instead of add.
				for (int i = 0; i < allJsonArray.length(); i++) {
					JSONObject json = allJsonArray.getJSONObject(i);
					int id = json.getInt(Contents.HttpResultKey.id);
					if (id == addproductid) {
						json.remove(Contents.HttpResultKey.flage);
						json.put(Contents.HttpResultKey.flage, TAG_RECOMMEND_EXIST);
					}
					freshJsonArray.put(json);
				}
				// Both lists point to the new array, the adapter redraws, MyShopFragment is told
				// to reload, and the cache and its timestamp are rewritten.
				allJsonArray = freshJsonArray;
				visibleJsonArray = freshJsonArray;
				adapter.notifyDataSetChanged();
				MyShopFragment.setRefreshGoods();
				sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_good,
						visibleJsonArray.toString());
				sharedPreferencesHelper.putLongValue(Contents.Shared.today_recomend_time, System.currentTimeMillis());
			} catch (Exception e) {
				// A product without a numeric id field stops the rebuild; the lists keep their old
				// content because they are reassigned only after the loop.
				e.printStackTrace();
				stopAllTask();
			}
		}
	}

	public void StartAnimation() {
		Log.i(TAG, "StartAnimation");
		startAnimation = true;
		// The hasMessages check keeps a second timer chain from starting when one is already
		// queued.
		if (!handler.hasMessages(ANIMATION)) {
			handler.sendEmptyMessageDelayed(ANIMATION, ANIMATION_MAGIN_TIME);
		}
	}

	public void pauseAnimation() {
		Log.i(TAG, "pauseAnimation");
		startAnimation = false;
		// Removing the queued message ends the chain, and the cleared flag makes any ANIMATION
		// message still delivered do nothing.
		if (handler.hasMessages(ANIMATION)) {
			Log.i(TAG, "andler.hasMessages(ANIMATION)");
			handler.removeMessages(ANIMATION);

		}
	}

	/**
	 * The hot-event window and the moment initValue ran; all three are set in initValue and
	 * compared in initHotActivity and in the left hot entry's click.
	 */
	private Date start = null;
	private Date end = null;
	private Date now = null;

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Any failure in reflashValue is swallowed, so clickTag is still reset.
			reflashValue();
		} catch (Exception e) {
		}
		// Re-enables category taps after returning from the screen the last tap opened.
		clickTag = true;
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		// Stops the timer and all fetches; reflashValue on the next onResume starts them again.
		pauseAnimation();
		stopAllTask();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void destroyView(View v) {
		// Only views with a background are touched: the drawable's callback is cleared, the
		// drawing cache dropped and the background removed.
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the cached banners, hot items and goods at once, before the network answers.
	 * Categories are not read from the cache; the category task always runs. Like the other
	 * starters, it recreates threadPool first when it has been shut down.
	 */
	private void getRecommendCache() {
		try {
			String temp = sharedPreferencesHelper.getStringValue(Contents.Shared.today_recomend_advertisement);
			// A missing key keeps the empty array from the field initializer.
			if (temp != null) {
				actJsonArray = new JSONArray(temp);
			}
			temp = sharedPreferencesHelper.getStringValue(Contents.Shared.today_recomend_hot);
			if (temp != null) {
				hotJsonArray = new JSONArray(temp);
			}
			temp = sharedPreferencesHelper.getStringValue(Contents.Shared.today_recomend_good);
			if (temp != null) {
				visibleJsonArray = new JSONArray(temp);
				allJsonArray = new JSONArray(temp);
			}
			// The marker is cleared first, so the category fetch starts even if an earlier one was
			// recorded.
			getTodayRecommedCategoryTask = null;
			if (threadPool == null || threadPool.isShutdown()) {
				threadPool = Executors.newFixedThreadPool(4);
			}
			if (getTodayRecommedCategoryTask == null) {
				getTodayRecommedCategoryTask = new GetTodayRecommedCategoryTask(mContext, handler);
				getTodayRecommedCategoryTask.executeOnExecutor(threadPool, "");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			System.out.println("getRecommendCache actJsonArray=" + actJsonArray.length());
			System.out.println("getRecommendCache hotJsonArray=" + hotJsonArray.length());
			System.out.println("getRecommendCache visibleJsonArray=" + visibleJsonArray.length());
			System.out.println("getRecommendCache categoryJsonArray=" + categoryJsonArray.length());
			adapter.notifyDataSetChanged();
			ll_pullview.onRefreshComplete();
		}
	}

	public void onShowHot(String str) {
	}

	public void onShareHot(String str) {
		String dateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Recording HOT_TIME_SHARE makes later taps on the left hot entry open the best-sellers
		// list instead of the popup.
		sharedPreferencesHelper.putStringValue(Contents.Shared.HOT_TIME_SHARE, dateStr);
		try {
			// The entry is parsed first, so text that is not a JSON object ends in the catch and
			// no dialog appears.
			JSONObject json = new JSONObject(str);
			String productImage = "http://shop.example/upload/activeIcon.jpg";
			MySharePlatformView.ShareDialogOnClickListener listener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itemsbtn) {

				}
			};
			String url = "http://shop.example/activities_download_app.html";
			String title = "乐享城\"微爆节\"!";
			String info = "6只大闸蟹只要9?,乐享城\"微爆节\"就是这样? " + url;
			// The image, link and texts are fixed; the empty product id skips the product caller
			// tag in setHotShareParam.
			OnekeyShare oks = setHotShareParam(title, info, productImage, url, listener, false, "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
