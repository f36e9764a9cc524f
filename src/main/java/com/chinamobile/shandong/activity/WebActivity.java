/*
 * Shows a web page in a WebView and lets the user share the goods, shop, promotion or news item
 * behind it, or add a product to their own shop. onCreate reads Intent extras into flags and JSON
 * string fields, then either loads the page or starts a background task to fetch details first.
 * Each task posts its result to the shared handler, which fills those JSON fields, shows the share
 * or add buttons, and may load the page. onShare later turns the stored JSON into an OnekeyShare
 * dialog through setshareParam. Each task field is non-null only while its task is pending, and
 * stopAllTask cancels and clears them all.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.task.AddProductShareAsyncTask;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GetInformationTask;
import com.chinamobile.shandong.task.GetProductTask;
import com.chinamobile.shandong.task.ShowPromotionsTask;
import com.chinamobile.shandong.task.getGetIntegralListAsyncTask;
import com.chinamobile.shandong.util.Apk;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.Contents.HttpResultKey;
import com.chinamobile.shandong.util.Contents.IntentKey;
import com.chinamobile.shandong.util.Contents.Shared;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.ShareCreditSettingHelper;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for the close, add and share views, so all
 * three clicks go through onClick.
 */
public class WebActivity extends BaseActivity implements OnClickListener {

	// Handler消息类型
	private static final int ADD_PRODUCT_TIMEOUT = 0;
	/**
	 * These are the Message.what codes that the handler switch matches. ADD_PRODUCT_TIMEOUT is 0,
	 * the default value of Message.what, so a message with no code set lands in that case.
	 */
	private static final int GET_INTEGRALLIST_SUCCESS = 60;
	private static final int GET_INTEGRALLIST_ERR = 61;
	private static final int ADD_PRODUCT_SHARE = 62;
	private static final int ADD_PRODUCT_SHARE_ERR = 63;
	private static final int SHOW_PROMOTIONS_SUCCESS = 118;
	private static final int SHOW_PROMOTIONS_ERROR = 119;
	private static final int GET_INFORMATION_SUCCESS = 120;
	private static final int GET_INFORMATION_ERROR = 121;
	private static final int GET_PRODUCT_SUCCESS = 122;
	private static final int GET_PRODUCT_ERROR = 123;
	private static final int ADD_PRODUCT_SUCCESS = 124;
	private static final int ADD_PRODUCT_ERROR = 125;
	/**
	 * This code has no message of its own; it only cancels every pending task.
	 */
	private static final int REQUEST_TIMEOUT = 155;

	private TextView tvTopTitle = null;
	private LinearLayout ivAdd = null, ivShare = null;
	private LinearLayout ll_close = null;
	private LinearLayout Top = null, rLayout = null;
	/**
	 * The WebView is set to null in onDestroy after it has been detached and destroyed.
	 */
	WebView webview;
	private String url;
	/**
	 * The field defaults to "" when the extra is absent. shareNews then shares url instead.
	 */
	private String share_url = "";
	/**
	 * When this is non-null, onCreate loads it in place of url.
	 */
	private String preview_url = null;// 预览量的URL
	private ClipboardManager clip;
	private String info;
	private String img;
	private boolean setcredit = false;
	/**
	 * A storeId of "-1" from the Intent is replaced in onCreate by the value saved in shared
	 * preferences.
	 */
	private String storeId = null, productinfo = null;
	private String productId = null;
	private getGetIntegralListAsyncTask integraltask = null;
	private AddProductShareAsyncTask addtask = null;
	private AddProductsTask addProductsTask = null;
	private ShowPromotionsTask mPromotionsTask = null;
	private GetInformationTask mGetInformationTask = null;
	private GetProductTask mGetProductTask = null;
	private ShareCreditSettingHelper shareCreditSet = null;
	/**
	 * This flag enables the add path in onClick. It can also be set later by handleGetProductInfo
	 * when the product's flag is 0.
	 */
	private boolean addGood = false;
	/**
	 * This becomes true after a successful add. It then blocks further adds and makes
	 * localOnBackPressed return the product id to the caller.
	 */
	private boolean addGoodRet = false;
	private String rebate = "0";
	Apk apk = null;
	/**
	 * shareAppGoods needs the keys id, productName, productImage, url and productPrice in this
	 * JSON, and reads rebates if present.
	 */
	private String goodjson = null;// 商品详细内容
	/**
	 * shareAppGoods reads only the id from this JSON. shareAppShop also needs storeName, storeLogo
	 * and storeUrl.
	 */
	private String storejson = null;// 商店信息=JSONObject
	private String salesjson = null;// 优惠内容
	/**
	 * onShare checks TAG_GOODS first, then TAG_SALES, then TAG_NEWS, and shares the shop when none
	 * of them is set.
	 */
	private Boolean TAG_GOODS = false;// 是否为商品
	private Boolean TAG_SALES = false;// 优惠内容
	private Boolean TAG_NEWS = false;// 资讯内容
	private Boolean tagPreference = false;// 优惠管理
	private Boolean TAG_RECOMMEND = false;// 为您推荐
	/**
	 * When true, the first page load waits for GET_PRODUCT_SUCCESS, which supplies the preview
	 * URL.
	 */
	private boolean mGetProduct = false; // 是否需要根据商品ID获取商品详情
	/**
	 * When true, loadUrl treats its argument as HTML markup, not as an address.
	 */
	private boolean TAG_FROM_GOODSDETAIL = false; // 是否从商品详情到该页面
	private Boolean showShareCredit = true;
	private SharedPreferencesHelper sharedPreferencesHelper;
	// 记录原始的请求URL
	private String mOriginalUrl;

	/**
	 * initTopBar must run before the Intent flags are read, because those flags change the
	 * visibility of views that initTopBar looks up.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_web);
		// The WindowManager comes from the application context, so the static WebView callback set
		// below does not refer to this activity. onDestroy resets it to null.
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		setConfigCallback(windowManager);

		ShareSDK.initSDK(this);
		TAG_FROM_GOODSDETAIL = getIntent().getBooleanExtra("TAG_FROM_GOODSDETAIL", false);

		initTopBar();// 界面上侧标题栏展示
		clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);// 剪切板管理对象

		url = getIntent().getStringExtra(IntentKey.url);
		Log.i("wh", "webctivity商品的详细URL：" + url);
		// The getString(key, default) form returns "" when the extra is missing. getStringExtra
		// would return null instead.
		share_url = getIntent().getExtras().getString(IntentKey.share_url, "");
		img = getIntent().getStringExtra(IntentKey.img);
		info = getIntent().getStringExtra(IntentKey.info);
		storeId = getIntent().getStringExtra(IntentKey.STOREID);
		preview_url = getIntent().getStringExtra(IntentKey.preview_url);
		showShareCredit = getIntent().getBooleanExtra("showShareCredit", true);
		if ("-1".equals(storeId)) {
			getStoreID();
		}
		setcredit = getIntent().getBooleanExtra(IntentKey.SETCREDIT, false);
		productId = getIntent().getStringExtra(IntentKey.PRODUCTID);
		productinfo = getIntent().getStringExtra(IntentKey.PRODUCTINFO);
		addGood = getIntent().getBooleanExtra(IntentKey.addgoods, false);
		tagPreference = getIntent().getBooleanExtra("tagPreference", false);
		TAG_RECOMMEND = getIntent().getBooleanExtra(IntentKey.RECOMMEND_TAG, false);

		// ll_close is already visible from initTopBar, so here only the add button actually
		// changes.
		if (addGood) {
			ll_close.setVisibility(View.VISIBLE);
			ivAdd.setVisibility(View.VISIBLE);
		}

		// A goods page shows the share button unless it was opened from preference management.
		if (getIntent().getBooleanExtra(IntentKey.SHARE_GOOD, false)) {
			TAG_GOODS = true;
			if (!tagPreference) {
				ivShare.setVisibility(View.VISIBLE);
			} else {
				ivShare.setVisibility(View.GONE);
			}

			goodjson = getIntent().getStringExtra(IntentKey.jsongoods);// 商品内容
			storejson = getIntent().getStringExtra(IntentKey.storeinfo);// 商品所在店铺信息
		}
		// This block runs after the goods block and clears TAG_GOODS. If both SHARE_GOOD and
		// SHARE_SHOP are true, onShare therefore shares the shop, unless the sales or news flags
		// are set.
		if (getIntent().getBooleanExtra(IntentKey.SHARE_SHOP, false)) {
			TAG_GOODS = false;
			ivShare.setVisibility(View.VISIBLE);
			storejson = getIntent().getStringExtra(IntentKey.storeinfo);// 商品所在店铺信息
		}
		// With LOAD_INFO set, the share button stays hidden until SHOW_PROMOTIONS_SUCCESS stores
		// salesjson. Without it, the promotion JSON comes directly from the Intent.
		if (getIntent().getBooleanExtra(IntentKey.SHARE_SALES, false)) {
			TAG_SALES = true;
			if (getIntent().getBooleanExtra(IntentKey.LOAD_INFO, false)) {
				if (null == mPromotionsTask) {
					String id = getIntent().getExtras().getString(IntentKey.ID, "");
					if ("".equals(id)) {
						return;
					}
					mPromotionsTask = new ShowPromotionsTask(this, handler);
					String[] params = { id };
					mPromotionsTask.execute(params);
				}
			} else {
				salesjson = getIntent().getStringExtra(IntentKey.jsongoods);
				ivShare.setVisibility(View.VISIBLE);
			}
		}
		// With LOAD_INFO set, GET_INFORMATION_SUCCESS supplies the title and image and then shows
		// the share button.
		if (getIntent().getBooleanExtra(IntentKey.SHARE_NEWS, false)) {
			TAG_NEWS = true;
			if (getIntent().getBooleanExtra(IntentKey.LOAD_INFO, false)) {
				if (null == mGetInformationTask) {
					String id = getIntent().getExtras().getString(IntentKey.ID, "");
					if ("".equals(id)) {
						return;
					}
					mGetInformationTask = new GetInformationTask(this, handler);
					String[] params = { id };
					mGetInformationTask.execute(params);
				}
			} else
				ivShare.setVisibility(View.VISIBLE);
		}
		// Recommended goods get their JSON here but do not set TAG_GOODS. ShareReflash sets that
		// flag after a successful add and reveals the share button.
		if (getIntent().getBooleanExtra(IntentKey.RECOMMEND_TAG, false)) {
			goodjson = getIntent().getStringExtra(IntentKey.jsongoods);// 商品内容
			storejson = getIntent().getStringExtra(IntentKey.storeinfo);// 商品所在店铺信息
		}
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings settings = webview.getSettings();
		// JavaScript is enabled, and pages may also open windows without a user gesture.
		settings.setJavaScriptEnabled(true);
		// 自适应屏幕
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);

		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				} else {
					webview.loadUrl(url);
				}
				return true;
			}

		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Downloads are not saved here. The URL is passed to whatever app handles ACTION_VIEW for
		// it.
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});

		// 需要根据商品ID获取商品的详情
		mGetProduct = getIntent().getExtras().getBoolean(IntentKey.GET_PRODUCT, false);
		// On this path the page loads only after handleGetProductInfo receives the preview URL.
		// When productId is "", nothing is fetched.
		if (mGetProduct) {
			if (mGetProductTask == null && !"".equals(productId)) {
				mGetProductTask = new GetProductTask(this, handler);
				String[] params = { productId };
				mGetProductTask.execute(params);
			}
		} else {
			if (preview_url != null) {
				loadUrl(preview_url);
			} else {
				loadUrl(url);
			}
			webview.invalidate();
		}
	}

	/**
	 * 加载URL
	 * 
	 * @param url
	 */
	private void loadUrl(String url) {
		// The argument is recorded exactly as passed, whether it is an address or an HTML string.
		mOriginalUrl = url;
		if (TAG_FROM_GOODSDETAIL) {
			Log.i("zzzz", "url:" + url);
			// With an about:blank base URL, the argument is rendered as HTML markup with UTF-8
			// encoding.
			webview.loadDataWithBaseURL("about:blank", url, "text/html", "utf-8", null);
		} else {
			webview.loadUrl(url);
		}
	}

	/**
	 * The title comes from the WEB_TITLE extra and falls back to the app name when that extra is
	 * absent.
	 */
	private void initTopBar() {
		Top = (LinearLayout) findViewById(R.id.view_top);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		rLayout = (LinearLayout) findViewById(R.id.rLayout);
		String title = getIntent().getStringExtra(IntentKey.WEB_TITLE);
		if (title != null) {
			tvTopTitle.setText(title);
		} else {
			tvTopTitle.setText(getString(R.string.app_name));
		}
		ll_close = (LinearLayout) findViewById(R.id.ll_close);
		ll_close.setOnClickListener(this);
		ll_close.setVisibility(View.VISIBLE);
		ivAdd = (LinearLayout) findViewById(R.id.img_add);
		ivAdd.setOnClickListener(this);
		ivShare = (LinearLayout) findViewById(R.id.img_share);
		ivShare.setOnClickListener(this);

	}

	private void getStoreID() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		storeId = sharedPreferencesHelper.getStringValue(Shared.StoreId);
	}

	/**
	 * Every message first dismisses the loading dialog. A non-null msg.obj is parsed as JSON
	 * before the switch. Any JSONException, including one from an obj that is not JSON, shows a
	 * timeout toast and cancels all tasks.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case GET_INTEGRALLIST_SUCCESS:
					integraltask = null;
					Log.i("", "GET_INTEGRALLIST_SUCCESS" + "productid=" + productId);
					// The raw result string goes to the one-argument shareAppGoods overload, not
					// to the no-argument one.
					shareAppGoods(msg.obj.toString());
					break;
				case GET_INTEGRALLIST_ERR:
					integraltask = null;
					Toast.makeText(WebActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;
				case ADD_PRODUCT_SHARE:
					addtask = null;
					ivAdd.setVisibility(View.GONE);
					break;
				case ADD_PRODUCT_SHARE_ERR:
					addtask = null;
					Toast.makeText(WebActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;
				case GET_INFORMATION_SUCCESS:
					handlerGetInformationSuccess(jsonObject);
					break;
				case GET_INFORMATION_ERROR:
					mGetInformationTask = null;
					stopAllTask();
					break;
				// After a successful add, the result is recorded, the add button is hidden, the
				// server's message is shown, and ShareReflash then points the page and the goods
				// JSON at the user's own shop.
				case ADD_PRODUCT_SUCCESS:
					addProductsTask = null;
					addGoodRet = true;
					ivAdd.setVisibility(View.GONE);
					Toast.makeText(WebActivity.this, jsonObject.getString(HttpResultKey.message), Toast.LENGTH_SHORT)
							.show();
					ShareReflash();
					break;
				case ADD_PRODUCT_ERROR:
					addProductsTask = null;
					Toast.makeText(WebActivity.this, jsonObject.getString(HttpResultKey.message), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;
				case ADD_PRODUCT_TIMEOUT:
					addProductsTask = null;
					Toast.makeText(WebActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT)
							.show();
					stopAllTask();
					break;
				case SHOW_PROMOTIONS_SUCCESS:
					mPromotionsTask = null;
					salesjson = jsonObject.toString();
					ivShare.setVisibility(View.VISIBLE);
					break;
				case SHOW_PROMOTIONS_ERROR:
					mPromotionsTask = null;
					stopAllTask();
					break;

				case GET_PRODUCT_SUCCESS:
					handleGetProductInfo(jsonObject);
					break;
				case GET_PRODUCT_ERROR:
					mGetProductTask = null;
					stopAllTask();
					break;
				case REQUEST_TIMEOUT:
					stopAllTask();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(WebActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		};

		// The news title becomes the share text. The first entry of Images supplies the share
		// image. An empty Images array leaves img as it came from the Intent.
		private void handlerGetInformationSuccess(JSONObject jsonObject) throws JSONException {
			mGetInformationTask = null;
			info = jsonObject.getString(HttpResultKey.title);
			JSONArray array = jsonObject.getJSONArray(Contents.HttpResultKey.Images);
			if (array.length() > 0) {
				img = array.getJSONObject(0).getString(HttpResultKey.offersImages);
			}
			ivShare.setVisibility(View.VISIBLE);
		}

		// A flag of 0 offers the add button. Any other value makes the product shareable as goods.
		// storejson is rebuilt as an object holding only the id, which is the one key
		// shareAppGoods reads from it.
		private void handleGetProductInfo(JSONObject jsonObject) throws JSONException {
			mGetProductTask = null;
			url = jsonObject.getString(HttpResultKey.PREVIEW_URL);
			loadUrl(url);
			webview.invalidate();
			int flag = jsonObject.getInt(HttpResultKey.flage);
			if (flag == 0) {
				addGood = true;
				ll_close.setVisibility(View.VISIBLE);
				ivAdd.setVisibility(View.VISIBLE);// 设为点击加精
			} else {
				TAG_GOODS = true;
				if (!tagPreference) {
					ivShare.setVisibility(View.VISIBLE);
				} else {
					ivShare.setVisibility(View.GONE);
				}
			}
			goodjson = jsonObject.toString();
			JSONObject jo = new JSONObject();
			jo.put(HttpResultKey.id, jsonObject.getString("storeid"));
			storejson = jo.toString();
		}
	};

	@Override
	public void onClick(View v) {
		Log.i("", "webAct-onClick");
		switch (v.getId()) {
		case R.id.ll_close:
			localOnBackPressed();
			break;
		case R.id.img_share:
			onShare();
			break;
		case R.id.img_add:
			// Adding runs only while no add has succeeded, addGood is set and no add task is
			// pending. This stops repeated taps from starting duplicate requests.
			if (!addGoodRet) {
				// 精挑点击
				if (addGood && addProductsTask == null) {
					LoadingDialog.showLoading(this, handler);
					addProductsTask = new AddProductsTask(this, handler);
					String[] params = { productId };
					addProductsTask.execute(params);
				}
			}
			break;
		}
	}

	// 精挑加精更新分享按钮
	private void ShareReflash() throws JSONException {
		// The local storejson and storeId declared below shadow the fields of the same name, so
		// those fields keep their values.
		try {
			TAG_GOODS = true;
			url.length();
			Log.i("lihe", "添加后的url:" + url);
			// The kept prefix ends before the last "0/0/1" in url; that part is replaced by the
			// store id of the user's own shop followed by "/0/1.html". If the marker is absent,
			// lastIndexOf gives -1 and substring throws, which the catch below handles.
			int url_len = url.lastIndexOf("0/0/1");// 取出shargid后的url
			sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
			String storejson = sharedPreferencesHelper.getStringValue(Shared.myshop);
			String storeId = new JSONObject(storejson).getString(HttpResultKey.id);
			url = url.substring(0, url_len) + storeId + "/0/1.html";// 将sharedid换成新的sharedid
			loadUrl(url);
			Log.i("lihe", "load的url:" + url);
			webview.invalidate();
			// The rewritten url is also stored in goodjson, so a later goods share links to the
			// user's shop page.
			JSONObject json = new JSONObject(goodjson);
			json.remove(HttpResultKey.url);
			json.put(HttpResultKey.url, url);
			goodjson = json.toString();

			if (TAG_RECOMMEND) {
				ivShare.setVisibility(View.VISIBLE);
			}

			if (mGetProduct) {
				JSONObject jo = new JSONObject(goodjson);
				jo.put(HttpResultKey.url, url);
				goodjson = jo.toString();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			stopAllTask();
		}

	}

	/**
	 * Any exception that escapes the chosen share method is reported as a task error toast.
	 */
	public void onShare() {
		try {
			if (TAG_GOODS) {
				shareAppGoods();
			} else if (TAG_SALES) {
				shareSalse();
			} else if (TAG_NEWS) {
				shareNews();
			} else {
				shareAppShop();
			}
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.MyShopActivity_task_error), Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * 分享商城商品
	 */
	private void shareAppGoods() {
		// A missing rebates key falls back to "0". Any other missing key, or unparsable goodjson
		// or storejson, is caught below, and no dialog is shown.
		try {
			JSONObject json = new JSONObject(goodjson);
			String rebates = "0";
			try {
				rebates = json.getString(HttpResultKey.rebates);
			} catch (Exception e1) {
				rebates = "0";
			}
			String id = json.getString(HttpResultKey.id);
			String productName = json.getString(HttpResultKey.productName);
			String productImage = json.getString(HttpResultKey.productImage);
			String url = json.getString(HttpResultKey.url);
			String productPrice = json.getString(HttpResultKey.productPrice);
			JSONObject json1 = new JSONObject(storejson);
			String storeid = json1.getString(HttpResultKey.id);
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				public void onClick(int itembtn) {
				}
			};
			// The share title combines the product name, a price label and the price. flag true
			// marks this as a product share.
			OnekeyShare oks = setshareParam(productName + " " + getString(R.string.MyShopActivity_price) + productPrice,
					productImage, url, shareDialogOnClickListener, true, storeid, id, rebates, null);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	private void shareAppGoods(String integ) {

	}

	/*
	 * 分享商店
	 */
	private void shareAppShop() {

		try {

			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				public void onClick(int itembtn) {
				}
			};
			// The shop id is read as an int and converted back to a string. A non-numeric id
			// throws and is caught below, so no dialog appears.
			JSONObject json = new JSONObject(storejson);
			OnekeyShare oks = setshareParam(
					getString(R.string.MyShopActivity_welcome_start) + json.getString(HttpResultKey.storeName)
							+ getString(R.string.MyShopActivity_welcome_end), json.getString(HttpResultKey.storeLogo),
					json.getString(HttpResultKey.storeUrl), shareDialogOnClickListener, false,
					String.valueOf(json.getInt(HttpResultKey.id)), "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 分享优惠
	 */
	private void shareSalse() {

		try {
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				public void onClick(int itembtn) {
				}
			};
			JSONObject json = new JSONObject(salesjson);
			// The text is built as the description, "!", then discount, start time and end time,
			// each with a label and a closing ";".
			String title = json.getString(HttpResultKey.offersDescription) + "!";
			String tv_dis = getString(R.string.fragment_mysales_discount) + json.getString(HttpResultKey.discount)
					+ ";";
			String start = getString(R.string.fragment_mysales_start) + json.getString(HttpResultKey.effectiveTime)
					+ ";";
			String end = getString(R.string.fragment_mysales_end) + json.getString(HttpResultKey.endTime) + ";";
			String url = json.getString(HttpResultKey.url);
			// A null image becomes "". setshareParam then substitutes its default image.
			if (img == null) {
				img = "";
			}
			OnekeyShare oks = setshareParam(title + tv_dis + start + end, img, url, shareDialogOnClickListener, false,
					"", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 分享资讯
	 */
	private void shareNews() {

		try {

			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				public void onClick(int itembtn) {
				}
			};
			if (img == null) {
				img = "";
			}
			// A missing or empty share_url falls back to the page url.
			String s = share_url;
			if (s == null || "".equals(s)) {
				s = url;
			}
			String title = info + "!";
			OnekeyShare oks = setshareParam(title, img, s, shareDialogOnClickListener, false, "", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * flag chooses between the product text and share type and the store text and share type. The
	 * caller is set to shareAppGoods only when pid is non-empty. For example, shareSalse passes
	 * "", so no caller is set. integ may be null, which shareAppGoods passes.
	 */
	public OnekeyShare setshareParam(String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid,
			String pid, String rebates, String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(this);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		// title标题，微信、人人网、QQ空间等平台使用
		oks.setTitle(info);
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		if (flag) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
			oks.setShareType("product");
		} else {
			oks.setText(info + " " + url);
			oks.setShareType("store");
		}
		oks.setFlag(flag);
		// imageUrl网络图片rul
		if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl("http://share.example/images/ic_launcher.png");
		}
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		// 是否直接分享true禁止快捷栏
		oks.setSilent(false);
		if (pid != null && !pid.equals("")) {
			oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		// 去自得编辑页，自定义内容界面的回掉接口
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}

	/**
	 * The show call comes last, so every option must be set before this method runs. All callers
	 * here pass false, which leaves every button visible.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(this);// 显示分享菜单
	}

	/**
	 * Exceptions from stopping the share SDK are ignored, so the WebView and task cleanup below
	 * still runs. The WebView is removed from its parent before it is destroyed.
	 */
	@Override
	public void onDestroy() {
		try {
			ShareSDK.stopSDK(this);
		} catch (Exception ex) {

		}

		if (webview != null) {
			rLayout.removeView(webview);
			webview.removeAllViews();
			webview.removeAllViewsInLayout();
			webview.destroyDrawingCache();
			webview.destroy();
			webview = null;
		}

		getResources().flushLayoutCache();
		System.gc();
		stopAllTask();
		setConfigCallback(null);
		super.onDestroy();

	}

	/**
	 *@param URLName
	 *@return
	 *根据url判断链接的状态
	 */
	public static boolean exists(String URLName) {
		// This sends a HEAD request and returns true only for HTTP 200. setFollowRedirects(false)
		// is a static setting, so a redirect counts as false and the change affects every later
		// HttpURLConnection in the process. Any exception, including one from running on the main
		// thread, yields false.
		boolean result = false;
		try {
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
			con.setRequestMethod("HEAD");
			result = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 *返回回掉
	 */
	private void localOnBackPressed() {
		// The product id is returned as a result only when an add succeeded on this screen.
		Log.i("addGood", "addGoodRet=" + addGoodRet + ",productId=" + productId);
		if (addGoodRet == true) {
			Intent intent = new Intent();
			intent.putExtra("add_goods_id", productId);
			setResult(RESULT_OK, intent);
		}

		System.gc();
		super.onBackPressed();
	}

	/**
	 * @param v
	 *            需要释放背景的视图
	 */
	@SuppressWarnings("unused")
	private void destroyView(View v) {
		// The background drawable's callback is cleared before the background is removed, so the
		// drawable no longer refers to the view.
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
					System.gc();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 关闭触发任务
	 */
	private void stopAllTask() {
		// Each pending task is cancelled with interruption allowed, then set to null so that a
		// later request can create a new one.
		if (integraltask != null) {
			integraltask.cancel(true);
			integraltask = null;
		}

		if (addtask != null) {
			addtask.cancel(true);
			addtask = null;
		}

		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}

		if (mPromotionsTask != null) {
			mPromotionsTask.cancel(true);
			mPromotionsTask = null;
		}

		if (mGetInformationTask != null) {
			mGetInformationTask.cancel(true);
			mGetInformationTask = null;
		}

		if (mGetProductTask != null) {
			mGetProductTask.cancel(true);
			mGetProductTask = null;
		}
	}

	// 通过反射设置WebView静态配置回调所持有的WindowManager
	public void setConfigCallback(WindowManager windowManager) {
		// The chain of fields mWebViewCore, then mBrowserFrame, then sConfigCallback only exists
		// in some WebView implementations. If any field is missing, the exception is swallowed and
		// nothing changes.
		try {
			Field field = WebView.class.getDeclaredField("mWebViewCore");
			field = field.getType().getDeclaredField("mBrowserFrame");
			field = field.getType().getDeclaredField("sConfigCallback");
			field.setAccessible(true);
			Object configCallback = field.get(null);

			// When no static callback exists yet, there is nothing to update.
			if (null == configCallback) {
				return;
			}

			field = field.getType().getDeclaredField("mWindowManager");
			field.setAccessible(true);
			field.set(configCallback, windowManager);
		} catch (Exception e) {
		}
	}
}
