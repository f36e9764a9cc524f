/*
 * Shows one product's detail page and lets the user buy it, book it, add it to their store, praise
 * it or share it. onCreate reads the intent flags (hot sale, bulk, activity id, product id) and
 * the stored store id and username, binds the views in initview, and then fetches the product by
 * id. handleGetProductInfo fills the carousel, prices, stock and gifts, and picks which of the
 * buy, cart, add and share buttons to show from isHotSale, isBulk, IsAdded and virtual_type.
 * onClick routes each tap to a booking screen, a web page, ChooseInfoDialog, an HTTP request or an
 * OnekeyShare sheet. The buy and share paths need mJsonObject from the fetch, and addGood,
 * addGoodRet and addPraiseSuc decide the result returned on back navigation.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.adapter.PreviewAdapter;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.util.ChooseInfoDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.widget.CircleIndicator;
import com.chinamobile.shandong.widget.CustScrollView;
import com.chinamobile.shandong.widget.DragLayout;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandlerLeak is suppressed for the anonymous Handler field, and SimpleDateFormat for the
 * timestamp pattern used in onShareHot.
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener {

	private Activity mContext;
	private Button btn_buy;
	private Button btn_cart;
	private Button btn_share;
	// Product Data object from GetProductById, null until that request succeeds; the buy path
	// returns early while it is null, and onShareGoods throws inside its catch.
	private JSONObject mJsonObject;
	DragLayout draglayout;
	WebView webview;
	CustScrollView mScrollView;
	private String id;
	private String storeId;
	private String mobile;
	private LinearLayout ll_goodpraise;
	private LinearLayout ll_comment;
	private ImageView iv_good_back;
	private TextView tv_getmore;
	private TextView tv_header_title;
	private TextView tv_header_stock;
	private TextView tv_header_sold;
	private TextView tv_gift;
	private TextView tv_header_praisnum;
	private TextView tv_header_oldprice;
	private TextView tv_header_price;
	private TextView tv_header_rebate;
	private TextView tv_sell_price_desc;// 售价描述
	private TextView tv_comment_count;// 评论总数
	private TextView tv_brand_phone;// 客服电话
	private ImageView iv_tocart;
	private ImageView iv_praise;
	private boolean addPraiseSuc = false;
	private Button btn_add;
	private SharedPreferencesHelper mHelper;
	private Boolean isHotSale = false;
	// True while the product is not yet in the store (IsAdded 0 on a page that is neither hot sale
	// nor bulk); it gates btn_add clicks and selects the back-navigation result.
	private boolean addGood = false;
	// Set only when the handler receives message 217; together with addGood it makes back
	// navigation return add_goods_id.
	private boolean addGoodRet = false;
	private int activityId;
	// Copied from the response's virtual_type: 7 sends buy taps to YuYueActivity, 8 sends them to
	// WebActivity with link_url, and 3 only hides the cart; any other value, including the default
	// 0, opens the spec dialog.
	private int virtual_type = 0;
	// link_url and currentTime are filled only for types 8 and 7 respectively, so they stay null
	// for other products.
	private String link_url = null;
	private String currentTime = null;
	// This handler is passed to ChooseInfoDialog in onClick and runs on the main thread, so it may
	// touch the buttons directly.
	Handler handler = new Handler() {

		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {
			// The loading dialog is dismissed for every message, before the what value is checked.
			LoadingDialog.dismissLoading();
			switch (msg.what) {
			case 217:
				addGoodRet = true;
				RecommendFragment.setRefreshRecommendGoods();
				MyShopFragment.setRefreshGoods();
				// Bulk pages keep share hidden. The raw 0 and 8 are View.VISIBLE and View.GONE.
				if (!isBulk) {
					btn_share.setVisibility(0);
					btn_add.setVisibility(8);
				}
				break;
			}
		};
	};
	// From the "isBulk" extra; bulk mode hides cart, share and the to-cart icon, forces buy
	// visible, and stops handleGetProductInfo from changing buy and cart by stock or IsAdded.
	private boolean isBulk = false;
	// Filled from the product response; tv_getmore opens it in WebActivity, so a tap before
	// loading opens the empty string.
	private String CommentUrl = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_goods_detail);
		mContext = this;
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle; missing keys fall back to false, 0 or "".
		isHotSale = getIntent().getExtras().getBoolean(Contents.IntentKey.ISHOTSALE, false);
		activityId = getIntent().getIntExtra(Contents.IntentKey.ACTIVITY_ID, 0);
		isBulk = getIntent().getExtras().getBoolean("isBulk", false);

		id = getIntent().getExtras().getString(Contents.IntentKey.ID, "");
		mHelper = SharedPreferencesHelper.getInstance(mContext);
		storeId = mHelper.getStringValue(Contents.Shared.StoreId);
		mobile = mHelper.getStringValue(Contents.Shared.username);
		// initview must run before the fetch because handleGetProductInfo writes into the views
		// and webview it binds, and the flags read above set the initial button visibility.
		initview();
		runGetProductByIdTask();
	}

	// Posts the product id to GetProductById under a loading dialog that onFinish dismisses
	// whatever the outcome; only a body that passes HttpHelper.isSuccess has its Data object
	// passed on.
	private void runGetProductByIdTask() {
		LoadingDialog.showLoading(mContext);
		RequestParams params = new RequestParams();
		params.put(Contents.HttpKey.Id, id);
		HttpHelper.loadHttpData(HttpRequestUrl.GetProductById, params, new BaseResponseHandler() {

			@Override
			public void onSuccess(int code, String responseString) {
				Log.e("HttpHelper", "responseString=====：   " + responseString);
				if (HttpHelper.isSuccess(mContext, responseString, false)) {
					try {
						JSONObject json = new JSONObject(responseString);// 将字符串转换成json格式
						Log.i("aaa", "des " + json.toString());
						handleGetProductInfo(json.getJSONObject("Data"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFailure(int code, String responseString) {
				super.onFailure(code, responseString);
				HttpHelper.httpFailure(mContext, code, responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
			}

		});

	}

	// Any missing key throws JSONException and skips the rest of the method, so every field after
	// the failing key keeps its layout default; the order of the reads therefore matters.
	private void handleGetProductInfo(JSONObject data) {
		try {
			mJsonObject = data;
			// The lower webview shows the detail page; its onPageFinished also dismisses the
			// loading dialog.
			webview.loadUrl(mJsonObject.getString(Contents.HttpResultKey.Url));
			JSONArray array = data.getJSONArray(Contents.HttpResultKey.Albums);
			ViewPager defaultViewpager = (ViewPager) findViewById(R.id.viewpager_default);
			CircleIndicator defaultIndicator = (CircleIndicator) findViewById(R.id.indicator_default);
			PreviewAdapter adapter = new PreviewAdapter(this, array);
			defaultViewpager.setAdapter(adapter);
			defaultIndicator.setViewPager(defaultViewpager);
			// Boxed Doubles are compared with compareTo: sell 89.0 against market 99.0 gives a
			// negative result and the internal-price label, while an equal or higher sell price
			// gets the normal sell-price label.
			Double oldprice = data.getDouble(Contents.HttpResultKey.MarketPrice);
			Double sellprice = data.getDouble(Contents.HttpResultKey.SellPrice);
			CommentUrl = data.getString("CommentUrl");
			tv_comment_count.setText(data.getString("CommentCount") + "条评价");
			if (sellprice.compareTo(oldprice) < 0)
				tv_sell_price_desc.setText(getString(R.string.GoodsDetailActivity_internal_price));
			else
				tv_sell_price_desc.setText(getString(R.string.GoodsDetailActivity_sell_price));

			tv_header_title.setText(data.getString(Contents.HttpResultKey.ProductName));
			tv_header_oldprice.setText(getString(R.string.GoodsDetailActivity_oldprice) + oldprice);
			tv_header_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tv_header_oldprice.setText("市场价：" + data.getString("MarketPrice"));
			String praisnum = data.getString(Contents.HttpResultKey.Superb);
			// Superb is compared as text, so only exactly "0" gets img_praise; any other value,
			// even "00", gets img_praises.
			if (praisnum.equals("0")) {
				iv_praise.setImageResource(R.drawable.img_praise);
			} else {
				iv_praise.setImageResource(R.drawable.img_praises);
			}
			tv_header_praisnum.setText("" + praisnum);
			tv_header_price.setText(getString(R.string.common_money_unit) + sellprice);
			tv_header_rebate.setText(getString(R.string.GoodsDetailActivity_rebate)
					+ data.getString(Contents.HttpResultKey.Rebates));
			tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock)
					+ data.getString(Contents.HttpResultKey.Stock));
			tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales)
					+ data.getString(Contents.HttpResultKey.Sales));
			// Outside bulk mode a Stock string of exactly "0" hides buy and cart; the IsAdded and
			// virtual_type checks below run later and can still override this.
			if (!isBulk) {
				if (data.getString(Contents.HttpResultKey.Stock).equals("0")) {
					btn_buy.setVisibility(View.GONE);
					btn_cart.setVisibility(View.GONE);
				} else {
					btn_buy.setVisibility(View.VISIBLE);
					btn_cart.setVisibility(View.VISIBLE);
				}
			}
			tv_brand_phone.setText("客服电话" + data.getString("JgPhone"));
			// The tag keeps the bare number so the tv_brand_phone tap can dial it without the
			// label prefix.
			tv_brand_phone.setTag(data.getString("JgPhone"));

			JSONArray giftJsonArray = data.getJSONArray(Contents.HttpResultKey.Gifts);
			// With gifts A and B the text becomes the gift label, "A", the newline-and-tabs
			// separator, then "B"; the separator goes only between names, and the tabs indent each
			// following line under the label.
			if (giftJsonArray.length() > 0) {
				tv_gift.setVisibility(View.VISIBLE);
				StringBuilder giftString = new StringBuilder();
				giftString.append(getString(R.string.GoodsDetailActivity_gift));
				for (int i = 0; i < giftJsonArray.length(); i++) {
					JSONObject giftJsonObject = giftJsonArray.getJSONObject(i);
					giftString.append(giftJsonObject.get(Contents.HttpResultKey.ProductName));
					if (i != giftJsonArray.length() - 1) {
						giftString.append("\n\t\t\t\t\t");
					}
				}
				tv_gift.setText(giftString.toString());
			} else {
				tv_gift.setVisibility(View.GONE);
			}

			int IsAdded = data.getInt("IsAdded");
			// Hot-sale and bulk pages skip the add-to-store state; IsAdded 0 leaves only btn_add
			// visible, while any other value shows share and cart and leaves buy as the stock
			// check set it.
			if (!isHotSale && !isBulk) {
				if (IsAdded == 0) {
					btn_add.setVisibility(View.VISIBLE);
					btn_share.setVisibility(View.GONE);
					btn_buy.setVisibility(View.GONE);
					btn_cart.setVisibility(View.GONE);
					addGood = true;
				} else {
					btn_share.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
					addGood = false;

					btn_cart.setVisibility(View.VISIBLE);
				}
			}

			// These type checks run last, so types 7 and 8 show buy even when Stock is "0" or
			// IsAdded is 0.
			virtual_type = data.getInt("virtual_type");
			// Type 8 requires Link_url, and the buy button then opens it in WebActivity instead of
			// the spec dialog.
			if (virtual_type == 8) {
				link_url = data.getString("Link_url");
				btn_cart.setVisibility(View.GONE);
				btn_buy.setVisibility(View.VISIBLE);
				btn_buy.setText("立即办理");
			}

			// Type 7 keeps the server's CurrentTime so the buy tap can pass it to YuYueActivity
			// with the product id.
			if (virtual_type == 7) {
				btn_buy.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.GONE);
				currentTime = data.getString("CurrentTime");
				Log.i("trace", "CurrentTime = " + currentTime);
				btn_buy.setText("立即预约");
			}

			// Type 3 hides only the cart; buy keeps whatever the stock and IsAdded checks decided.
			if (virtual_type == 3) {
				btn_cart.setVisibility(View.GONE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// Cart and share start hidden until the product response decides; hot-sale and bulk pages also
	// hide the to-cart icon, and bulk forces buy visible from the start.
	private void initview() {
		iv_good_back = (ImageView) findViewById(R.id.iv_good_back);
		iv_good_back.setVisibility(View.VISIBLE);
		iv_good_back.setAlpha(0.8f);
		iv_good_back.setOnClickListener(this);

		draglayout = (DragLayout) findViewById(R.id.draglayout);
		mScrollView = (CustScrollView) findViewById(R.id.scrollview);
		ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
		ll_goodpraise.setOnClickListener(this);

		ll_comment = (LinearLayout) findViewById(R.id.ll_comment);
		ll_comment.setOnClickListener(this);

		btn_buy = (Button) findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		btn_cart = (Button) findViewById(R.id.btn_cart);
		btn_cart.setOnClickListener(this);
		tv_getmore = (TextView) findViewById(R.id.tv_getmore);
		tv_getmore.setOnClickListener(this);
		iv_praise = (ImageView) findViewById(R.id.iv_praise);
		tv_header_praisnum = (TextView) findViewById(R.id.tv_header_praisnum);
		tv_header_price = (TextView) findViewById(R.id.tv_header_price);
		tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);
		tv_header_rebate = (TextView) findViewById(R.id.tv_header_rebate);
		tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
		tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
		tv_gift = (TextView) findViewById(R.id.tv_gift);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_sell_price_desc = (TextView) findViewById(R.id.tv_header_sellprice_desc);
		tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
		tv_brand_phone = (TextView) findViewById(R.id.tv_brand_phone);
		tv_brand_phone.setOnClickListener(this);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		iv_tocart = (ImageView) findViewById(R.id.iv_tocart);
		iv_tocart.setOnClickListener(this);
		btn_add = (Button) findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		btn_cart.setVisibility(View.GONE);
		btn_share.setVisibility(View.GONE);

		if (isHotSale) {
			iv_tocart.setVisibility(View.GONE);
			btn_cart.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
		}
		if (isBulk) {
			iv_tocart.setVisibility(View.GONE);
			btn_cart.setVisibility(View.GONE);
			btn_share.setVisibility(View.GONE);
			btn_buy.setVisibility(View.VISIBLE);
		}
		webview = (WebView) findViewById(R.id.ysnowswebview);
		// JavaScript, wide viewport and overview mode together let the detail page run its scripts
		// and scale to the screen width.
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			};

			public void onPageFinished(WebView view, String url) {
				LoadingDialog.dismissLoading();
				super.onPageFinished(view, url);
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")) {
					// 如果用户点击了电话号码，启动电话应用
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					// 否则链接继续在当前浏览器中打开
				} else {
					view.loadUrl(url);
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
		// 添加下载监听
		webview.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				// 通过隐式意图交给浏览器处理下载
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});
	}

	// Three outcomes are possible. A MyShop start after a praise refreshes MyShopFragment and sets
	// no result. An unadded product returns add_goods_id only when addGoodRet is set. All other
	// cases return RESULT_OK with an empty intent. After a successful onAddProducts, addGood is
	// false, so the last case applies; iv_good_back repeats this choice with the "FromMyShop" key.
	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra(Contents.IntentKey.ISFROM_MYSHOP, false) && addPraiseSuc) {
			MyShopFragment.setRefreshGoods();
			addPraiseSuc = false;

		} else if (addGood) {
			if (addGoodRet) {
				Intent intent = new Intent();
				intent.putExtra("add_goods_id", id);
				setResult(RESULT_OK, intent);// 把新增商品的ID返回给上一个activity
			}
		} else {
			// 向前传递
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_goodpraise:
			onAddPraise(id);
			break;
		case R.id.btn_add:
			if (addGood)
				onAddProducts(id);
			break;
		case R.id.btn_cart:
		case R.id.btn_buy:
			// btn_cart and btn_buy share this path; the special virtual types skip the stock check
			// and the spec dialog entirely.
			if (virtual_type == 7) {
				Intent yuyueIntent = new Intent();
				yuyueIntent.setClass(mContext, YuYueActivity.class);
				yuyueIntent.putExtra("CurrentTime", currentTime);
				yuyueIntent.putExtra("ProductId", id);
				startActivity(yuyueIntent);
			} else if (virtual_type == 8) {
				SharedPreferencesHelper.getInstance(mContext).getStringValue("Contents.Shared.username");
				Intent intent1 = new Intent(mContext, WebActivity.class);
				intent1.putExtra(Contents.IntentKey.url, link_url);
				startActivity(intent1);
			} else {

				try {
					// Nothing opens before the product has loaded, and a loaded product with Stock
					// "0" only shows the sold-out toast.
					if (mJsonObject == null || mJsonObject.getString(Contents.HttpResultKey.Stock).equals("0")) {
						if (mJsonObject != null)
							Toast.makeText(mContext, getString(R.string.GoodsDetailActivity_saled_all),
									Toast.LENGTH_SHORT).show();
						return;
					}

					// 选择产品规格 窗口
					ChooseInfoDialog mDialog = new ChooseInfoDialog(mContext, handler, ((TextView) v).getText()
							.toString(), storeId, mJsonObject.toString(), isHotSale, (addGood && !addGoodRet));

					if (isHotSale)
						mDialog.setActivityParam(activityId, mobile); // 热销商品
					mDialog.setIsBulk(isBulk);// 批量选购

					Window window = mDialog.getWindow();
					window.setGravity(Gravity.BOTTOM);
					window.setWindowAnimations(R.style.ChooseInfoDialog);
					mDialog.show();
					// Bottom gravity plus full display width make the dialog a sheet across the
					// bottom of the screen; the width and 0.5 dim are applied after show().
					WindowManager m = getWindowManager();
					Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

					android.view.WindowManager.LayoutParams p = mDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
					p.width = d.getWidth(); // 宽度设置为屏幕宽度
					p.dimAmount = 0.5f;

					mDialog.getWindow().setBackgroundDrawableResource(R.color.bg_wish);
					mDialog.getWindow().setAttributes(p); // 设置生效
				} catch (Exception e) {
				}
			}
			break;
		case R.id.btn_share:
			// Hot-sale pages share a fixed promotion, while others share this product built from
			// mJsonObject.
			if (isHotSale)
				onShareHot();
			else
				onShareGoods();
			break;
		case R.id.iv_good_back:
			if (getIntent().getBooleanExtra("FromMyShop", false) && addPraiseSuc) {
				MyShopFragment.setRefreshGoods();
				addPraiseSuc = false;
			} else if (addGood) {
				if (addGoodRet) {
					Intent intent = new Intent();
					intent.putExtra("add_goods_id", id);
					setResult(RESULT_OK, intent);// 把新增商品的ID返回给上一个activity
				}
			} else {
				// 向前传递
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
			// Sets the same result as onBackPressed, then calls finish() directly.
			finish();
			break;
			// 去购物车
		case R.id.iv_tocart:
			Intent buyIntent = new Intent();
			buyIntent.setClass(mContext, ShoppingCart.class);
			buyIntent.putExtra(Contents.HttpResultKey.isToCart, true);
			startActivity(buyIntent);
			break;
		// 直接打电话
		case R.id.tv_brand_phone:
			Intent intentPhone = new Intent();
			intentPhone.setAction(Intent.ACTION_DIAL);
			// Dials the number kept in the tag by handleGetProductInfo; ACTION_DIAL opens the
			// dialer with the number filled in and does not place the call.
			intentPhone.setData(Uri.parse("tel:" + v.getTag()));
			startActivity(intentPhone);
			break;
		case R.id.ll_comment:
			try {
				// Comment rows only show a fixed dialog saying there are no comments yet; full
				// comments are reached through tv_getmore.
				new AlertDialog.Builder(mContext).setMessage("暂时没有评论内容")
						.setNeutralButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			} catch (Exception e) {
			}
			break;
		// 点击查看更多评论
		case R.id.tv_getmore:
			try{
				  Intent intent1 =new Intent();
				    intent1.setClass(mContext,WebActivity.class);
				    intent1.putExtra(Contents.IntentKey.url, CommentUrl);
					startActivity(intent1);
			}catch (Exception e){}
			
			break;
		default:
			break;
		}
	}

	// Sends the id as productIds to AddProducts; on isSuccess2 it refreshes both fragments, shows
	// share, buy and cart, hides add, and clears addGood so later btn_add taps do nothing. It
	// leaves addGoodRet unchanged, since only the handler sets that.
	private void onAddProducts(String ids) {
		LoadingDialog.showLoading(mContext);
		RequestParams params = new RequestParams();
		params.put("productIds", ids);
		HttpHelper.loadHttpData(HttpRequestUrl.AddProducts, params, new BaseResponseHandler() {

			@Override
			public void onSuccess(int code, String responseString) {
				Log.e("HttpHelper", "responseString=====：   " + responseString);
				if (HttpHelper.isSuccess2(mContext, responseString, false)) {
					// 刷新推荐页面
					RecommendFragment.setRefreshRecommendGoods();
					MyShopFragment.setRefreshGoods();
					// 分享按钮出现
					btn_share.setVisibility(View.VISIBLE);
					btn_add.setVisibility(View.GONE);
					addGood = false;
					btn_buy.setVisibility(View.VISIBLE);
					btn_cart.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int code, String responseString) {
				super.onFailure(code, responseString);
				HttpHelper.httpFailure(mContext, code, responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
			}

		});

	}

	// Posts a praise for the id; on success the count shown comes from the server's curCount
	// rather than a local increment, and the icon switches to img_praises. addPraiseSuc is left
	// unchanged.
	private void onAddPraise(String ids) {
		LoadingDialog.showLoading(mContext);
		RequestParams params = new RequestParams();
		params.put(Contents.HttpKey.Id, ids);
		HttpHelper.loadHttpData(HttpRequestUrl.AddPraise, params, new BaseResponseHandler() {

			@Override
			public void onSuccess(int code, String responseString) {
				Log.e("HttpHelper", "responseString=====：   " + responseString);
				if (HttpHelper.isSuccess2(mContext, responseString, true)) {
					try {
						JSONObject jsonObject = new JSONObject(responseString);// 将字符串转换成json格式
						JSONObject json = jsonObject.getJSONObject("Data");
						tv_header_praisnum.setText(json.getString("curCount"));
						iv_praise.setImageResource(R.drawable.img_praises);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int code, String responseString) {
				super.onFailure(code, responseString);
				Log.e("HttpHelper", "onFailure=====：   " + responseString);
				HttpHelper.httpFailure(mContext, code, responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
			}

		});

	}

	// Stores the current time under HOT_TIME_SHARE before building a fixed share with the app
	// image and download page and no store or product id, then shows it with all four frame
	// buttons visible.
	private void onShareHot() {
		mHelper.putStringValue(Contents.Shared.HOT_TIME_SHARE,
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));

		try {

			String productImage = "http://shop.example/images/ic_launcher.png";
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

				@Override
				public void onClick(int itembtn) {
				}
			};
			String url = "http://shop.example/download_app.html";
			String info = "小移云店\"微爆节\"就是这样屌!" + " " + url;
			String title = "小移云店\"微爆节\"!";
			boolean isShowInfo = false;
			OnekeyShare oks = setHotShareParam(title, info, productImage, url, shareDialogOnClickListener, isShowInfo,
					"", "", "", "");
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Unlike setshareParam, title and info are used as given, img has no fallback, and the share
	// type is not set; shareAppGoods is set as caller only for a non-empty pid, which onShareHot
	// never passes.
	private OnekeyShare setHotShareParam(String title, String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid,
			String pid, String rebates, String integ) {

		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(info);
		oks.setImageUrl(img);
		oks.setFlag(flag);
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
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

	// Any key missing from mJsonObject, or a product not yet loaded, throws and is only logged, so
	// no share sheet appears; the local id read from the JSON shadows the id field.
	private void onShareGoods() {
		try {
			String rebates = mJsonObject.getString(Contents.HttpResultKey.Rebates);
			String id = mJsonObject.getString(Contents.HttpResultKey.Id);
			String productName = mJsonObject.getString(Contents.HttpResultKey.ProductName);
			String productImage = mJsonObject.getString(Contents.HttpResultKey.Image_300_300);
			String url = mJsonObject.getString(Contents.HttpResultKey.PreviewUrl);
			String productPrice = mJsonObject.getString(Contents.HttpResultKey.SellPrice);

			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				@Override
				public void onClick(int itembtn) {
				}
			};
			OnekeyShare oks = setshareParam(productName + " " + getString(R.string.MyShopActivity_price) + productPrice,
					productImage, url, shareDialogOnClickListener, true, storeId, id, rebates, null);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Each flag hides its button when true; show is called last, so every setting on oks must be
	// made before this call.
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}

	// flag true makes a "product" share whose text is the fixed share message plus the url, while
	// false makes a "store" share with info plus the url; a null, empty or ".gif" image, such as
	// "a.gif", falls back to the app icon URL.
	public OnekeyShare setshareParam(String info, String img, String url,
			MySharePlatformView.ShareDialogOnClickListener onClick, boolean flag, String sid, String pid,
			String rebates, String integ) {
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(onClick);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(info);
		oks.setTitleUrl(url);
		if (flag) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
			oks.setShareType("product");
		} else {
			oks.setText(info + " " + url);
			oks.setShareType("store");
		}
		oks.setFlag(flag);
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
			oks.setImageUrl("http://shop.example/images/ic_launcher.png");
		} else {
			oks.setImageUrl(img);
		}
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));
		oks.setSiteUrl(url);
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

	// The back key still goes through super, so onBackPressed still picks the result.
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			event.getAction();
		}
		return super.onKeyDown(keyCode, event);
	}

}
