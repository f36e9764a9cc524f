/*
 * Shows a pull-to-refresh product list under a header that holds an advertisement slider, a
 * horizontal category strip, activity banners and subject widgets. When the activity is created,
 * initValue starts the advertisement and category requests, the paged product task and two posts
 * for subjects and activities. The product task replies through handler with message codes, and
 * getTodayRecommedSuccess either replaces the list or appends a page to visibleJsonArray, stepping
 * page back on failure. The task fields act as busy flags: a product or add request starts only
 * while its field is null, and a reply or stopAllTask clears it. Clicks lead to detail screens or
 * to the add-to-store request.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSON;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.bumptech.glide.Glide;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.adapter.HomeRecommendAdapter;
import com.chinamobile.shandong.adapter.HotAdapter;
import com.chinamobile.shandong.bean.IndexActiveBean;
import com.chinamobile.shandong.bean.IndexSubjectBean;
import com.chinamobile.shandong.hlistview.AdapterView;
import com.chinamobile.shandong.hlistview.HListView;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GainAdvertisementListTask;
import com.chinamobile.shandong.task.GetTodayRecommedCategoryTask;
import com.chinamobile.shandong.task.GetTodayRecommedTask;
import com.chinamobile.shandong.ui.widget.IndexSubjectWidget;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.ZteUtil;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.vpnet.VpCallBack;
import com.vpnet.VpHttpClient;
import com.vpnet.VpRequestParams;
import com.vpnet.VpResponse;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 今日推荐
 */
@SuppressLint({"InflateParams", "HandlerLeak"})
public class RecommendFragmentNew extends Fragment implements View.OnClickListener {

	// Log tag shared by this class's log calls and by the handler's message tracing.
	private static final String TAG = "RecommendFragment";
	private BaseActivity mContext = null;

	/**
	 * 查询时需要的页码.
	 */
	private int page = 1;

	/**
	 * 获取的产品列表
	 */
	private JSONArray visibleJsonArray = new JSONArray();

	/**
	 * 获取热销的产品列表
	 */
	private JSONArray hotJsonArray = new JSONArray();

	/**
	 * 点击"加入到我的店铺"所对应的产品所在的集合的位置,来计算点击的是哪个产品
	 */
	private int pop_index = 0;
	/**
	 * 查询的关键字
	 */
	private String keyword = null;

	/**
	 * 商品的ListView
	 */
	private PullToRefreshListView mPullListView = null;

	/**
	 * 产品添加的异步请求
	 */
	private AddProductsTask addProductsTask = null;

	/**
	 * 获取今日推荐类别的异步请求.
	 */
	private GetTodayRecommedCategoryTask getTodayRecommedCategoryTask = null;

	/**
	 * 获取今日推荐中ViewPager中的滚动图片的url
	 */
	private GainAdvertisementListTask gainAdvertisementListTask = null;

	/**
	 * 获取今日推荐的异步请求.
	 */
	private GetTodayRecommedTask getTodayRecommedTask = null;

	/**
	 * 产品添加的ID
	 */
	private String addProID = null;

	// Value of a product's flage field that onPreview reads as already added; that product then
	// opens with the addgoods extra set to false.
	private String TAG_RECOMMEND_EXIST = "1";

	// Fixed pool of four threads; stopAllTask shuts it down, and nothing in this class creates a
	// new one afterwards.
	private ExecutorService threadPool = Executors.newFixedThreadPool(4);
	Boolean clickTag = true;

	int viewStatus = 0;

	// Most views handled here carry their list position as a tag, which is parsed as an int. Any
	// exception, such as a non-numeric tag or an index past the end of an array, is caught and
	// printed, so the click does nothing.
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, "v.getId()=" + v.getId());
			try {
				switch (v.getId()) {
					case R.id.img_top:
						// Both calls are needed: scrollTo resets the refresh container's own
						// offset, and setSelection(0) moves the inner list back to its first row.
						mPullListView.scrollTo(0, 0);
						((ListView) mPullListView.getRefreshableView())
								.setSelection(0);
						break;
					case R.id.img_recommend_add://加入到我的店铺的按钮
						//将pop_index置为点击的位置
						pop_index = Integer.parseInt(v.getTag().toString());
						//执行添加商品的代码
						onAddGoods();
						break;
					case R.id.img_recommend_share:
						// Share, left or right frame and goods-row clicks only record the position
						// in pop_index; nothing else runs for them here.
						pop_index = Integer.parseInt(v.getTag().toString());
						break;
					case R.id.frame_left:
					case R.id.frame_right:
						pop_index = Integer.parseInt(v.getTag().toString());
						break;
					case R.id.ll_goods_main:
						pop_index = Integer.parseInt(v.getTag().toString());
						break;
					case R.id.ll_right_hot_1:
					case R.id.ll_right_hot_2:
					case R.id.ll_right_hot_3:
					case R.id.ll_right_hot_4:
						// The four hot entries read the item at the tag's index in hotJsonArray
						// and pass its id and type to SalesBestActivity.
						Intent intent = new Intent(mContext,
								SalesBestActivity.class);
						intent.putExtra(
								Contents.IntentKey.HOT_VIEW,
								hotJsonArray.getJSONObject(
										Integer.parseInt(v.getTag().toString()))
										.getString(Contents.HttpResultKey.id));
						intent.putExtra(
								Contents.IntentKey.ISHOTSALE,
								hotJsonArray
										.getJSONObject(
												Integer.parseInt(v.getTag()
														.toString()))
										.getString(Contents.HttpResultKey.type));
						startActivity(intent);
						mContext.overridePendingTransition(
								R.anim.slide_right_in, R.anim.slide_left_out);
						break;
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// A LinkedHashSet keeps the order of insertion and ignores duplicates, so calling initJPush
	// twice with the same store id leaves a single tag.
	private Set<String> tagSet = new LinkedHashSet<String>();
	// Reply from the JPush alias and tag registration. Code 0 is logged as success. On 6002, a
	// timeout, the call is repeated once with the same tags, a null alias and no callback, but
	// only when the device is connected. Any other code is only logged.
	public final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					String logs = "Set tag and alias success";
					Log.i(TAG, logs);
					break;
				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					Log.i(TAG, logs);
					if (ZteUtil.isConnected(mContext.getApplicationContext())) {
						JPushInterface
                                .setAliasAndTags(
										mContext
                                                .getApplicationContext(), null, tags);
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
	// Receives the product, add and timeout replies. The codes are 103/137 for a product page, 0
	// for a network timeout, 155 to dismiss the dialog and cancel tasks, and 124/125 for the
	// add-to-store reply. The finally block ends the refresh indicator after every message.
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				JSONObject jsonObject = null;
				try {
					if (msg.obj != null) {
						// A message without obj leaves jsonObject null, so a product or add reply
						// without a body throws inside the switch and is handled by the catch
						// below.
						jsonObject = new JSONObject(msg.obj.toString());
					}

					Log.i(TAG,"msg.what="+msg.what);
					switch (msg.what) {

						case 103:
						case 137: {
							LoadingDialog.dismissLoading();
							getTodayRecommedSuccess(jsonObject);

						}
						break;
						case 0:
							LoadingDialog.dismissLoading();
							Toast.makeText(
									mContext,
									getString(R.string.common_network_timeout),
									Toast.LENGTH_SHORT).show();
							// The page is undone only while a product request is held, which
							// reverses the page++ made on pull-up. For example, page 3 becomes 2,
							// so the next pull-up asks for page 3 again.
							if (getTodayRecommedTask != null && page > 1) {
								page--;
							}
							// stopAllTask nulls getTodayRecommedTask, which lets the next refresh
							// start a new request.
							stopAllTask();
							mPullListView.onRefreshComplete();
							break;
						case 155:
							LoadingDialog.dismissLoading();
							stopAllTask();
							break;
						case 124:
						case 125:
							// The add's reply, done or refused: its message is shown and the next
							// add can start.
							LoadingDialog.dismissLoading();
							addProductsTask = null;
							Toast.makeText(mContext, jsonObject.getString(Contents.HttpKey.Message),
									Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					// getTodayRecommedSuccess nulls the task before it parses, so for a failed
					// 103/137 reply it is the msg.what test, not the task field, that rolls the
					// page back.
					if ((msg.what == 103 || msg.what == 137 || getTodayRecommedTask != null) && page > 1) {
						page--;
					}
					stopAllTask();
				}
			} finally {
				// The null check covers messages that arrive before initView has set the list.
				if (null != mPullListView) {
					mPullListView.onRefreshComplete();
				}
			}


		}

	};

	// Receives the whole visibleJsonArray after every successful page, not just the new rows.
	private HomeRecommendAdapter mAdapter;


    // 声明悬浮窗口和布局参数对象
    private WindowManager wm = null;
    private WindowManager.LayoutParams wmParams = null;

    // Overlay button made by createRightFloatView; it is kept so that a later call can remove it
    // before adding a new one.
    private MyFloatView rightbtn;

    private SharedPreferencesHelper sharedPreferencesHelper;

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// The cast means the host must be a BaseActivity, or a ClassCastException is thrown here.
		View v = inflater.inflate(R.layout.fragment_recommend, container, false);
		mContext = (BaseActivity) getActivity();
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mContext);
		initView(v);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initValue runs only after onCreateView, so the list, header containers and slider it
		// fills already exist.
		initValue();
	}

	ImageLoader imageLoader;
	ImageView img_top,imageViewMessage,imageViewMyStore,imageViewWishes;
	private void initView(View v) {

		imageLoader =  ImageLoader.getInstance();
		img_top 	= (ImageView) v.findViewById(R.id.img_top);
		img_top.setVisibility(View.VISIBLE);
		mPullListView = (PullToRefreshListView) v.findViewById(R.id.pull_ref_recommend_list);
		// The header is inflated without a parent and added to the inner list before setAdapter is
		// called below.
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.recommend_fragment_header, null);
		initHeaderView(header);
		mAdapter = new HomeRecommendAdapter(this,imageLoader);
		img_top.setOnClickListener(clickListener);

		mPullListView.getRefreshableView().addHeaderView(header);
		// BOTH enables pull-down, which reloads page 1, as well as pull-up, which loads the next
		// page.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setAdapter(mAdapter);
		// The image loader pauses during touch scrolling but not during flings, and the inner
		// listener is still called for every scroll.
		mPullListView.setOnScrollListener(new PauseOnScrollListener(imageLoader,true,false,new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// The back-to-top button stays hidden while position 0 or 1 is the first visible
				// row; at firstVisibleItem 2 or higher it shows.
				if (firstVisibleItem<=1) {
					img_top.setVisibility(View.GONE);
				}else{
					img_top.setVisibility(View.VISIBLE);
				}
			}
		}));
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				android.util.Log.e("", "=============PullDownTo!");
				// With page reset to 1, getTodayRecommedSuccess replaces the whole list instead of
				// appending to it.
				page = 1;
				runGetTodayRecommedTask();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				android.util.Log.e("", "=============PullUpTo!");
				// The page is advanced only when no request is pending. Otherwise
				// runGetTodayRecommedTask does nothing, and bumping the page would skip one: with
				// page 2 in flight, a second pull-up leaves it at 2.
				if (getTodayRecommedTask == null) {
					page++;
				}
				runGetTodayRecommedTask();
			}

		});


	}

	private LinearLayout activeContainer ,subjectContainer;
	private HListView mHListView;
	private SliderLayout mSliderLayout;
	// Keeps the header's containers so that the asynchronous replies can fill them later.
	private void initHeaderView(View header) {
		activeContainer = (LinearLayout) header.findViewById(R.id.active_container);
		subjectContainer = (LinearLayout) header.findViewById(R.id.subject_container);
		mHListView = (HListView) header.findViewById(R.id.h_listview);
		initSliderView(header);
	}

	private void initSliderView(View sliderLayout) {
		// Guarded so the transformer and animation are set only once per slider view.
		SliderLayout slider = (SliderLayout) sliderLayout.findViewById(R.id.slider);
		if(mSliderLayout!=slider){
			mSliderLayout = slider;
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());
		}
	}

	// Holds the last advertisement array; an empty reply leaves the slides built from the previous
	// one in place.
	private JSONArray mSliderAdvArray = new JSONArray();
	/**
	 * 获取今日推荐类别
	 */
	private void initValue() {
		// runHttpData shows the loading dialog first, so runGetTodayRecommedTask finds one already
		// showing and doesn't open a second.
		runHttpData(false);
		runGetTodayRecommedTask(); //主要获取商品数据
		initSubJect();
		initActiveData();
	}

	// Posts with no parameters. Only a success with non-empty Data adds subject widgets, and a
	// failure or parse exception leaves the subject container hidden.
	private void initSubJect() {
		VpRequestParams requestParams = new VpRequestParams();
		// The client is created lazily and stored on the activity, so later posts from this screen
		// reuse it.
		if(mContext.mClient==null){
			mContext.mClient = new VpHttpClient(getActivity());
		}
		mContext.mClient.post(Contents.Url.GainThematicActivitiesList,requestParams, new VpCallBack() {
			@Override
			public void onResponse(VpResponse response) {
				try {
					IndexSubjectBean parseObject = JSON.parseObject(response.body,IndexSubjectBean.class);
					if(parseObject.isSuccess()&&!parseObject.isEmpty(parseObject.Data)){
						List<IndexSubjectBean.DataBean> data = parseObject.Data;
						insetSubjectData(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(VpResponse response) {

			}
		});
	}

	// Same flow as initSubJect, but with type 4 and the activity endpoint, and the reply feeds
	// insertListData.
	private void initActiveData() {
		VpRequestParams requestParams = new VpRequestParams();
		if(mContext.mClient==null){
			mContext.mClient = new VpHttpClient(getActivity());
		}
		requestParams.put("type",4);
		mContext.mClient.post(Contents.Url.GainActivitiesWithBaoKuanOrTeHui,requestParams, new VpCallBack() {
			@Override
			public void onResponse(VpResponse response) {
				try {
					IndexActiveBean parseObject = JSON.parseObject(response.body,IndexActiveBean.class);
					if(parseObject.isSuccess()&&!parseObject.isEmpty(parseObject.Data)){
						List<IndexActiveBean.DataBean> data = parseObject.Data;
						insertListData(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(VpResponse response) {

			}
		});
	}

	// Each item becomes a full-width image 60dp tall, with a 2dp gap above every image after the
	// first. Tapping one opens WebActivity in preview mode with the item's share URL. Each item
	// has its own try, so a failing item is skipped and the rest are still added.
	protected void insertListData(List<IndexActiveBean.DataBean> data) {
		if(null!=activeContainer){
			activeContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < data.size(); i++) {
				try {
					final IndexActiveBean.DataBean dataBean = data.get(i);
					ImageView imageView = new ImageView(mContext);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpTopx(60));
					Glide.with(getActivity()).load(dataBean.coverImage).into(imageView);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					if(i!=0){
						layoutParams.topMargin = dpTopx(2);
					}
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, WebActivity.class);
							intent.putExtra(Contents.IntentKey.url, dataBean.ActivityShareUrl);
							intent.putExtra(Contents.IntentKey.preview_url,dataBean.ActivityShareUrl);
							intent.putExtra(Contents.IntentKey.PREVIEW, true);
							startActivity(intent);
						}
					});
					activeContainer.addView(imageView,layoutParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Items whose ActivitiesProducts is null or empty are skipped. The 8dp top margin depends on
	// the index i, so if item 0 is skipped, the first widget shown still gets the margin.
	protected void insetSubjectData(List<IndexSubjectBean.DataBean> data) {
		if(null!=subjectContainer){
			subjectContainer.setVisibility(View.VISIBLE);
			for (int i = 0; i < data.size(); i++) {
					IndexSubjectBean.DataBean dataBean = data.get(i);
					if(null!=dataBean.ActivitiesProducts&&dataBean.ActivitiesProducts.size()!=0){
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpTopx(236));
						if(i!=0){
							layoutParams.topMargin = dpTopx(8);
						}
						IndexSubjectWidget item = new IndexSubjectWidget(mContext);
						item.setData(dataBean);
						subjectContainer.addView(item,layoutParams);
					}
			}
		}
	}

	// Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 60dp gives 120.5
	// and then 120; at density 1.5, 2dp gives 3.5 and then 3.
	public int dpTopx(int dp){
		float scale = getResources().getDisplayMetrics().density;
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	// Sends two independent requests, one for advertisements and one for categories. Each
	// request's onFinish ends the refresh indicator whatever its result.
	private void runHttpData(boolean reRandam) {
		// This dialog is dismissed by initSliderValus's finally block or by the handler's reply
		// paths.
		LoadingDialog.showLoading(getActivity());
		HttpHelper.loadHttpData(HttpRequestUrl.GainAdvertisementList,
				new BaseResponseHandler() {
					@Override
					public void onSuccess(int code, String responseString) {
						if (HttpHelper.isSuccess(getActivity(), responseString, true)) {
							android.util.Log.e("HttpHelper",
									"GainAdvertisementList = ：" + responseString);
							try {
								JSONObject json = new JSONObject(responseString);
								// Replaces the stored array; slides are rebuilt only when the new
								// array has entries.
								mSliderAdvArray = json.getJSONArray(Contents.HttpResultKey.data);
								int size = mSliderAdvArray.length();

								// 设置滚动图像
								if (size > 0) {
									initSliderValus(mSliderAdvArray);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						HttpHelper.httpFailure(getActivity(), code, responseString);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mPullListView.onRefreshComplete();
					}
				});

		RequestParams params = new RequestParams();
		params.put("showself",0);
		params.put("showref",0);
		HttpHelper.loadHttpData(HttpRequestUrl.GetCategory, params,
				new BaseResponseHandler() {
					@Override
					public void onSuccess(int code, String responseString) {
						if (HttpHelper.isSuccess(getActivity(), responseString, true)) {
							android.util.Log.e("HttpHelper",
									"GetCategory = ：" + responseString);
							try {
								JSONObject json = new JSONObject(responseString);
								final JSONArray categoryArray = json.getJSONArray(Contents.HttpKey.Data);

								Log.i("dev_a","categoryArray = "+categoryArray.toString());
								// The category array is also cached as JSON text under
								// today_recomend_type, for readers of that shared preference.
								sharedPreferencesHelper.putStringValue(Contents.Shared.today_recomend_type,categoryArray.toString());

								initHListView(mHListView, categoryArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int code, String responseString) {
						super.onFailure(code, responseString);
						HttpHelper.httpFailure(getActivity(), code, responseString);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						mPullListView.onRefreshComplete();
					}
				});
	}

	// Builds a new HotAdapter each call and binds it to the category array. A category whose name
	// contains 批量 opens ActBulkBuying, and any other opens SortSaleActivity. Both receive the Id
	// as an int, which optInt makes 0 when it is missing, and the name as the title.
	private void initHListView(HListView hListView, JSONArray areaChildArray) {
		hListView.setHeaderDividersEnabled(true);
		hListView.setFooterDividersEnabled(true);
		final HotAdapter adapter = new HotAdapter(getActivity());
		hListView.setAdapter(adapter);
		adapter.setData(areaChildArray);
		hListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						JSONObject item = adapter.getItem(position);
						android.util.Log.e("onItemClick", "item：   " + item);
						Intent intent;
						String name = item.optString(Contents.HttpResultKey.CategoryName);
						// optString returns an empty string when CategoryName is missing, so such
						// an item goes to SortSaleActivity.
						if(name.contains("批量")) {
							Log.i("aaa", "piliangdingwu" + item.toString());
													intent = new Intent(mContext, ActBulkBuying.class);
							intent.putExtra(Contents.HttpResultKey.id, item.optInt("Id"));
							intent.putExtra(Contents.HttpResultKey.title, name);

						}
						else {
							intent = new Intent(mContext, SortSaleActivity.class);
							intent.putExtra(Contents.HttpResultKey.id, item.optInt("Id"));
							intent.putExtra(Contents.HttpResultKey.title, name);


						}
						startActivity(intent);
						mContext.overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					}

				});
	}

	// Clears the slider, then adds one slide per entry. On click the slide's type chooses the
	// screen: "0" opens a web preview with sharing, "1" opens SalesBestActivity with ISHOTSALE
	// "2", "3" opens GoodsDetailActivity, and "2" or any other value does nothing. A JSONException
	// stops the loop but keeps the slides already added, and finally dismisses the dialog and ends
	// the refresh.
	private void initSliderValus(JSONArray array){
		mSliderLayout.removeAllSliders();

		try {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				final JSONObject json = (JSONObject) array.get(i);
				DefaultSliderView textSliderView = new DefaultSliderView(
						getActivity());
				final String imgUrl = json
						.getString(Contents.HttpResultKey.ADVERTISE_IMAGE);
				// The empty description leaves DescriptionAnimation with no text to show on the
				// slide.
				textSliderView.description("").image(imgUrl)
						.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
							@Override
							public void onSliderClick(BaseSliderView slider) {
								try {
									String type = json
											.getString(Contents.HttpResultKey.ADVERTISE_TYPE);
									if (type.equals("0")) {// url
										Intent intent = new Intent(mContext,
												WebActivity.class);
										intent.putExtra(
												Contents.IntentKey.url,
												json.getString(Contents.HttpResultKey.ADVERTISE_URL));
										intent.putExtra(
												Contents.IntentKey.preview_url,
												json.getString(Contents.HttpResultKey.ADVERTISE_URL));
										intent.putExtra(Contents.IntentKey.PREVIEW,
												true);
										intent.putExtra(
												Contents.IntentKey.SHARE_NEWS,
												true);
										startActivity(intent);
									} else {
										if (type.equals("1")) {// 热销产品
											Intent intent = new Intent(
													mContext,
													SalesBestActivity.class);
											intent.putExtra(
													Contents.IntentKey.HOT_VIEW,
													json.getString("productID"));
											intent.putExtra(
													Contents.IntentKey.ISHOTSALE,
													"2");
											startActivity(intent);
											mContext.overridePendingTransition(
													R.anim.slide_right_in,
													R.anim.slide_left_out);
										} else {
											if (type.equals("2")) {// 类别

											} else {
												if (type.equals("3")) {// 产品详情
													Intent intent = new Intent(
															mContext,
															GoodsDetailActivity.class);
													intent.putExtra(
															Contents.IntentKey.ID,
															json.getString("productID"));
													startActivity(intent);
													mContext.overridePendingTransition(
															R.anim.slide_right_in,
															R.anim.slide_left_out);
												}
											}
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				mSliderLayout.addSlider(textSliderView);
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}finally{
			LoadingDialog.dismissLoading();
			mPullListView.onRefreshComplete();
		}
	}

	// Passes the handler and the current page, as text, to the task; its reply comes back through
	// handler.
	private void runGetTodayRecommedTask() {
		android.util.Log.e("", "=============getTodayRecommedCategoryTask!    "
				+ getTodayRecommedCategoryTask);
		// A request starts only while getTodayRecommedTask is null; a loading dialog
		// already on screen is reused rather than stacked.
		if (getTodayRecommedTask == null) {
			if (!LoadingDialog.isShowing()) {
				LoadingDialog.showLoading(mContext, handler);
			}
			getTodayRecommedTask = new GetTodayRecommedTask(mContext, handler);
			getTodayRecommedTask.execute(String.valueOf(page));
		}
	}



	// 初始化推送SDK
	public void initJPush(int storeId) {
		// Debug mode turns on JPush's own logging.
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		// The store id is used both as the alias and as a tag in the set.
		tagSet.add(String.valueOf(storeId));// 根据需求设置alias,tag
		JPushInterface.setAliasAndTags(mContext.getApplicationContext(),
				String.valueOf(storeId), tagSet, mAliasCallback);// 设置别名和标签
	}

	/**
	 * 获取店铺id
	 */
	private int getStroeID() {
		// Integer.parseInt throws NumberFormatException when the stored id is missing or not
		// numeric; the caller gets no default.
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(mContext);
		String id = sharedPreferencesHelper
				.getStringValue(Contents.Shared.StoreId);
		return Integer.parseInt(id);
	}


	// Looks up the product at pop_index in visibleJsonArray and sends its id to the add task. An
	// index out of range throws a JSONException, which leads to a timeout toast and to
	// stopAllTask, and stopAllTask dismisses the dialog opened here.
	private void onAddGoods() {
		try {
			LoadingDialog.showLoading(mContext, handler);
			JSONObject json = visibleJsonArray.getJSONObject(pop_index);
			addProID = json.getString(Contents.HttpResultKey.id);
			Log.i(TAG, "onAddGoods-addProID=" + addProID);
			runAddProductsTask();
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(mContext,
					getString(R.string.common_network_timeout),
					Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	/**
	 * 产品添加到我的店铺的异步请求
	 */
	private void runAddProductsTask() {
		// Starts only while no add task is held; its reply (124 or 125) clears it.
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(mContext, handler);
			String[] params = new String[]{addProID};
			addProductsTask.execute(params);
		}
	}



	/**
	 * 停止所有异步任务及线程池
	 */
	private void stopAllTask() {
		// addProductsTask isn't touched here; only a 124 or 125 reply clears it.
		LoadingDialog.dismissLoading();
		if (null != getTodayRecommedTask) {
			// cancel(true) allows the running task to be interrupted, and nulling the field lets
			// runGetTodayRecommedTask start a new one.
			getTodayRecommedTask.cancel(true);
			getTodayRecommedTask = null;
		}

		if (null != getTodayRecommedCategoryTask) {
			getTodayRecommedCategoryTask.cancel(true);
			getTodayRecommedCategoryTask = null;
		}
		if (null != gainAdvertisementListTask) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}

		// An ExecutorService can't be restarted, so after the first stop the pool stays shut down
		// for the life of this fragment.
		if (threadPool != null && !threadPool.isShutdown()) {
			threadPool.shutdown();
		}

	}

	// Clears the task field first, so a later refresh can start even if parsing below throws.
	// Success needs ResultCode to equal SUCCESS_CODE and Data to be neither the text "null" nor
	// empty. A missing key throws a JSONException, which the handler's catch handles.
	private void getTodayRecommedSuccess(JSONObject value) throws JSONException {
		getTodayRecommedTask = null;
		if (value.getString(Contents.HttpKey.ResultCode).equals(
                Contents.SUCCESS_CODE)
				&& !value.getString(Contents.HttpKey.Data)
                .equalsIgnoreCase("null")
				&& value.getString(Contents.HttpKey.Data).length() > 0) {
			// Page 1 replaces the accumulated list; every later page appends to it below.
			if (page == 1) {
				visibleJsonArray = null;
				visibleJsonArray = value.getJSONArray(Contents.HttpKey.Data);
			} else {
				JSONArray newJsonArray = value
                        .getJSONArray(Contents.HttpKey.Data);
				// An empty later page moves page back, so the next pull-up asks for the same page
				// again: page 3 returning [] leaves page at 2.
				if (newJsonArray.length() > 0) {
					for (int i = 0; i < newJsonArray.length(); i++) {
						visibleJsonArray.put(newJsonArray.getJSONObject(i));
					}
				} else {
					if (page > 1) {
						page--;
					}

				}
			}
			// 初始化商品列表
			mAdapter.addJsonArray(visibleJsonArray);
			// The adapter already holds the full list at this point, so a single notify redraws
			// every row.
			mAdapter.notifyDataSetChanged();
			mPullListView.onRefreshComplete();
		} else {
			//服务器返回的是我们约定好的异常.提示服务器返回的信息.
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message),
					Toast.LENGTH_SHORT).show();
			mPullListView.onRefreshComplete();
			// A server-side error also undoes the pull-up increment, except on page 1.
			if (page > 1) {
				page--;
			}
		}
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}


	@Override
	public void onResume() {
		super.onResume();
		// clickTag is reset to true each time the fragment becomes visible again.
		clickTag = true;
		// A product added to the shop elsewhere (RecommendFragment.setRefreshRecommendGoods) reloads
		// the recommended products from page 1.
		if (RecommendFragment.isRefreshForRecommand) {
			RecommendFragment.isRefreshForRecommand = false;
			page = 1;
			runGetTodayRecommedTask();
		}
	}


	@Override
	public void onStop() {
		Log.i(TAG, "onStop");
		// Cancels pending requests when the fragment stops; the thread pool is shut down for good
		// at the same time.
		stopAllTask();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	// The overlay parameters use TYPE_PHONE, which needs the system-alert-window permission.
	// Not-focusable plus not-touch-modal sends touches outside the button to the windows beneath
	// it. The window is 120 by 120 px and anchored top-left, so x and y count from the screen's
	// top-left corner.
	@SuppressLint("NewApi")
	private void initFloatView() {
		// 获取WindowManager服务
		wm = (WindowManager) mContext.getApplicationContext()
                .getSystemService("window");

		// 创建WindowManager.LayoutParams对象
		wmParams = new WindowManager.LayoutParams();
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;

		// 设置悬浮窗口的属性
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		// 窗口的宽和高
		wmParams.width = 120;
		wmParams.height = 120;

		// 设置悬浮窗口开始的位置
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;

		// The x and y positions are left for createRightFloatView to set.
		createRightFloatView();
	}


	// Removes any earlier button first, so at most one overlay from this fragment is attached. The
	// x position is screen width minus 40: on a screen 1080 px wide it is 1040. updatePosition
	// then moves the button to half the screen height.
	private void createRightFloatView() {
		if (null != rightbtn) {
			wm.removeView(rightbtn);
		}
		rightbtn = new MyFloatView(mContext, wmParams);
		rightbtn.setImageResource(R.drawable.ic_top);
		rightbtn.setTag(1);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		//设置显示的位置距离屏幕右边40px
		wmParams.x = dm.widthPixels - 40;
		//将params作为参数传入
		wm.addView(rightbtn, wmParams);
		//显示在屏幕高度一半的地方
		rightbtn.updatePosition();
	}


	// Draggable overlay image that moves vertically only, kept between half and three-quarters of
	// the screen height. A press that moves less than 5 px on both axes counts as a tap. A tap
	// runs mClickListener, which by default returns the list to its first row.
	public class MyFloatView extends ImageView {

		private View.OnClickListener mClickListener = new OnClickListener() {
			/*
			 * 点击后列表回到顶部
			 */
			@Override
			public void onClick(View arg0) {
				mPullListView.scrollTo(0, 0);
				((ListView) mPullListView.getRefreshableView()).setSelection(0);;

			}
		};

		/**
		 * The button keeps its own WindowManager, taken from the application context, for moving
		 * itself.
		 */
		private WindowManager wm = (WindowManager) getContext().getApplicationContext().getSystemService("window");
		private WindowManager.LayoutParams wmParams;
		public MyFloatView(Context context, WindowManager.LayoutParams wmParams) {
			super(context);
			this.wmParams = wmParams;
		}

		//屏幕上的位置
		private float x;//当前的x坐标点
		private float y;//当前的y坐标点

		private float mStartX;//点击开始x
		private float mStartY;//点击开始y

		/**
		 * Where the finger landed inside the button; subtracting it keeps the button's top under
		 * that point while dragging.
		 */
		private float mTouchStartX;
		private float mTouchStartY;

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Log.i("dev_b", "touch触发");
			// Raw coordinates are screen-based, so they stay stable while the window itself moves.
			x = event.getRawX();
			y = event.getRawY();
			Log.i("dev_c", "currX" + x + "====currY" + y);
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchStartX =  event.getX();
					mTouchStartY =  event.getY();
					mStartX = x;
					mStartY = y;
					Log.i("dev_c", "startX" + mTouchStartX + "====startY"+ mTouchStartY);
					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					updateViewPosition();
					mTouchStartX=mTouchStartY=0;
					// 移动距离很小时视为点击
					if(Math.abs(x-mStartX)<5&&Math.abs(y-mStartY)<5){
						// Pressing at (100,500) and releasing at (103,504) gives differences of 3
						// and 4, both under 5, so the tap runs; a 5 px move on either axis does
						// not.
						if (mClickListener!=null) {
							mClickListener.onClick(this);
						}
					}
					break;
			}
			// Consuming every event stops the View's normal click handling, so taps reach the
			// listener only through the check above.
			return true;
		}
		@Override
		public void setOnClickListener(OnClickListener l) {
			// Overridden to replace the private tap listener instead of registering a View click
			// listener.
			mClickListener = l;
		}

		/**
		 * 更新浮动窗口位置参数
		 */
		private void updateViewPosition(){
			// With a screen height of 1920, the allowed range is 960 to 1440: a tempY of 700
			// becomes 960, and 1600 becomes 1440.
			int tempY = (int)(y-mTouchStartY);
			if(tempY>=getScreenHeight()/2
					&&tempY<=getScreenHeight()*3/4 ){

				wmParams.y=tempY;

			}else if(tempY<getScreenHeight()/2){
				wmParams.y=getScreenHeight()/2;
			}else{
				wmParams.y=getScreenHeight()*3/4;
			}
			Log.i("dev_c", "currtX" + x + "====startX"+ mTouchStartX + "====wmParamsX" + wmParams.x);
			Log.i("dev_c", "currtY" + y + "====startY"+ mTouchStartY + "====wmParamsY" + wmParams.y);
			wm.updateViewLayout(this, wmParams);  //刷新显示
		}

		/*
		 * 更新浮动窗口位置，无参数，位于中间
		 */
		private void updatePosition(){
			// Centers the button vertically; it runs once after the button is added.
			wmParams.y = getScreenHeight()/2;
			wm.updateViewLayout(this, wmParams);  //刷新显示
		}

		public int getScreenHeight() {
			Display mDisplay = wm.getDefaultDisplay();
			// Height of the default display in pixels, used as the base for both the clamp and the
			// starting position.
			return mDisplay.getHeight();
		}

	}



	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.ll_goods_main_sale_left:
				case R.id.ll_goods_main_right:
					// The tag of these views holds a whole product as JSON text; text that isn't
					// JSON is caught below and nothing opens.
					onPreview(new JSONObject(v.getTag().toString()));
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// A flage equal to TAG_RECOMMEND_EXIST sends addgoods as false, and any other value sends
	// true. If flage or the ID is missing, the JSONException is printed and no screen opens.
	private void onPreview(JSONObject json) {
		try {
			Intent intent = new Intent(mContext, GoodsDetailActivity.class);
			if (TAG_RECOMMEND_EXIST.equals(json
                    .getString(Contents.HttpResultKey.flage))) {// 已加入
				intent.putExtra(Contents.IntentKey.addgoods, false);
			} else {
				intent.putExtra(Contents.IntentKey.addgoods, true);
			}

			intent.putExtra(Contents.IntentKey.ID,
					json.getString(Contents.IntentKey.ID));
			startActivity(intent);
			mContext.overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
