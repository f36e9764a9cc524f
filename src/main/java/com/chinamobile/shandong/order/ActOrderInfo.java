/*
 * Shows one order's details: its status title, creation time, order number, total price,
 * consignee, phone, remark, delivery address and one row per product. onCreate copies the intent
 * extras into fields, then builds the title bar and calls initView, which finds the views and
 * hands off to initValue. initValue either parses the JSON string passed in the intent or requests
 * the order by number from the server, and both paths fill the views through onSetTextView. The
 * status title comes only from the order type extra and is set right after the load starts, so it
 * does not wait for a server response.
 */
package com.chinamobile.shandong.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.widget.Spanny;
import com.squareup.picasso.Picasso;

/**
 * 
 * 订单详情
 *   isLoadInfo == true 时直接使用传入的订单数据，不再加载；
 *   否则根据订单单号从服务器加载数据。
 */
@SuppressLint("InflateParams")
public class ActOrderInfo extends FragmentActivity {

	/**
	 * 订单单号
	 */
	private String orderNo;

	private TextView tv_type_title;// 状态

	private TextView tv_orderedTime;// 创建时间

	private TextView tv_orderCode;// 订单号

	private TextView tv_totalPrice;// 总价

	private TextView tv_consignee;// 收货人

	private TextView tv_phoneNumber;// 电话

	private TextView tv_buyerRemark;// 备注

	private TextView tv_deliveryAddress;// 配送地点

	private LinearLayout orderItem;

	private boolean isLoadInfo = false;
	
	private String orderInfo;
	
	private int orderType;// 订单状态
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_orderinfo);
		Intent intent = getIntent();
		if (intent == null) {
			Toast.makeText(this, "传递数据错误！", Toast.LENGTH_LONG).show();
			finish();
		}
		// The extras must be read before initView, because initView calls initValue at once, and
		// initValue uses them to pick the data source and the status title.
		orderNo = intent.getStringExtra(Contents.IntentKey.ORDER_NO);
		// Defaults to 0 when the extra is missing; 0 matches no case in initValue's switch, so the
		// title is left as it is.
		orderType = intent.getIntExtra(Contents.IntentKey.order_type,0);
		isLoadInfo = intent.getBooleanExtra(Contents.IntentKey.LOAD_INFO, false);
		// Only read when isLoadInfo is true; it must hold a whole response object, with the order
		// under the Data key.
		orderInfo = intent.getStringExtra(Contents.IntentKey.OEDER_INFO);
		initTitleBar();
		initView();

	}

	private void initView() {
		orderItem = (LinearLayout) findViewById(R.id.order_item);
		tv_type_title = (TextView) findViewById(R.id.tv_type_title);
		tv_orderedTime = (TextView) findViewById(R.id.tv_orderedTime);
		tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);
		tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
		tv_consignee = (TextView) findViewById(R.id.tv_consignee);
		tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
		tv_buyerRemark = (TextView) findViewById(R.id.tv_buyerRemark);
		tv_deliveryAddress = (TextView) findViewById(R.id.tv_deliveryAddress);
		// Runs last because onSetTextView and the status switch write into the view fields found
		// above; on the isLoadInfo path that happens synchronously.
		initValue();
	}

	private void initValue() {
		// The request's onFinish dismisses this dialog; without a request it is dismissed here.
		LoadingDialog.showLoading(this);
		if (isLoadInfo) {// 不加载
			// The passed string is parsed the same way as a server response, so onSetTextView
			// needs the same shape from both sources.
			onSetTextView(JSON.parseObject(orderInfo));
			LoadingDialog.dismissLoading();
		} else {
			runOrderInfo();
		}
		// Example: orderType 3 sets the deliver status string, and orderType 5 sets a literal
		// text; any value outside 1 to 5 leaves the title unchanged.
		switch (orderType) {// 订单状态
		case 1:
			tv_type_title.setText(getString(R.string.order_info_status_unpayment));
			break;
		case 2:
			tv_type_title.setText(getString(R.string.order_info_status_payment));
			break;
		case 3:
			tv_type_title.setText(getString(R.string.order_info_status_deliver));
			break;
		case 4:
			tv_type_title.setText(getString(R.string.order_info_status_close));
			break;
		case 5:
			tv_type_title.setText("退款完成");
			break;
		}
	}

	/**
	 * 发送请求加载网络上的数据
	 */
	private void runOrderInfo() {
		RequestParams params = new RequestParams();
		// The only parameter sent is the order number from the intent; if the extra was absent,
		// orderNo is null.
		params.put("orderNo", orderNo);// 订单编号

		HttpHelper.loadHttpData(HttpRequestUrl.getOrder, params, new BaseResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString) {
				Log.d("aaa", responseString);
				// The views are filled only when HttpHelper.isSuccess accepts the response;
				// otherwise this screen shows no order data.
				boolean isSuccess = HttpHelper.isSuccess(ActOrderInfo.this, responseString, false);
				if (isSuccess) {
					JSONObject json = JSON.parseObject(responseString);
					onSetTextView(json);
				}

			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				super.onFailure(statusCode, responseString);
				// Failure handling is left entirely to HttpHelper; the views keep their layout
				// values.
				HttpHelper.httpFailure(ActOrderInfo.this, statusCode, responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				LoadingDialog.dismissLoading();
			}

		});

	}

	/**
	 * 填充数据
	 * 
	 * @param json
	 */

	private void onSetTextView(JSONObject json) {
		// Data and its customer object must both be present, because the calls below are made on
		// them with no null check.
		JSONObject object = json.getJSONObject(Contents.HttpKey.Data);
		JSONObject customer = object.getJSONObject(Contents.HttpResultKey.customer);// 用户信息
		tv_consignee.setText(customer.getString(Contents.HttpResultKey.consignee));// 收货人
		tv_phoneNumber.setText(customer.getString(Contents.HttpResultKey.phoneNumber));// 电话
		String msg = customer.getString(Contents.HttpResultKey.buyerRemark);// 备注
		// The remark is one styled string: the label and the message get different foreground
		// colours inside the same TextView.
		Spanny sp = new Spanny();
		sp.append(getString(R.string.order_info_remark), new ForegroundColorSpan(Color.parseColor("#333333")));
		// A null or empty remark is replaced by placeholder text, so the label is never shown
		// alone.
		if (TextUtils.isEmpty(msg)) {
			msg = "没有留言";
		}
		sp.append(msg, new ForegroundColorSpan(Color.parseColor("#666666")));
		tv_buyerRemark.setText(sp);
		tv_deliveryAddress.setText(customer.getString(Contents.HttpResultKey.deliveryAddress));// 地点

		// Each of these three lines is built as a label, two tabs, then the value taken from the
		// Data object.
		tv_totalPrice.setText(getString(R.string.layout_activityorderinfo_price) + "\t\t"
				+ object.getString(Contents.HttpResultKey.totalPrice));
		tv_orderCode.setText(getString(R.string.layout_activityorderinfo_ordernumber) + "\t\t"
				+ object.getString(Contents.HttpResultKey.orderNo));
		tv_orderedTime.setText(getString(R.string.layout_activityorderinfo_ordertime) + "\t\t"
				+ object.getString(Contents.HttpResultKey.orderedTime));
		tv_phoneNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String inputStr = tv_phoneNumber.getText().toString();
				inputStr.trim().length();

			}
		});
		// Each product element gives one inflated row appended to orderItem. Rows are only added
		// here, never removed, so each call appends another full set.
		JSONArray productList = object.getJSONArray(Contents.HttpResultKey.productList);
		int size = productList.size();
		JSONObject tiem;
		for (int i = 0; i < size; i++) {
			tiem = productList.getJSONObject(i);
			// Inflated with no parent, so the row gets no layout params from the XML root; they
			// are set explicitly below.
			View itemView = LayoutInflater.from(this).inflate(R.layout.layout_order_item2, null);
			// Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT; the 10 is a top margin in
			// pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
			params.setMargins(0, 10, 0, 0);
			//订单详情页面不需要显示全部
			itemView.findViewById(R.id.tot_price).setVisibility(View.GONE);
			itemView.setLayoutParams(params);
			// The divider and both action buttons are also hidden, leaving only the image, title,
			// quantity and price.
			itemView.findViewById(R.id.line).setVisibility(View.GONE);
			itemView.findViewById(R.id.action_a).setVisibility(View.GONE);
			itemView.findViewById(R.id.action_b).setVisibility(View.GONE);
			ImageView image = (ImageView) itemView.findViewById(R.id.image);
			TextView title = (TextView) itemView.findViewById(R.id.title);
			TextView info = (TextView) itemView.findViewById(R.id.info);
			TextView price = (TextView) itemView.findViewById(R.id.price);
			// Example: a quantity of 2 is shown as "x 2".
			info.setText("x " + tiem.getString(Contents.HttpResultKey.quantity));
			price.setTextColor(Color.parseColor("#F52045"));
			price.setText("\uffe5" + tiem.getString(Contents.HttpResultKey.productPrice));
			title.setText(tiem.getString(Contents.HttpResultKey.productName));
			String productImage = tiem.getString(Contents.HttpResultKey.productImage);
			// An empty URL is turned into null because Picasso rejects an empty path; with null it
			// makes no request and shows the placeholder. Loaded images are resized to 90 by 90
			// and centre-cropped.
			Picasso.with(this).load(TextUtils.isEmpty(productImage) ? null : productImage).resize(90, 90).error(R.drawable.ic_logo_gray).placeholder(R.drawable.ic_logo_gray).centerCrop().into(image);
			orderItem.addView(itemView);
		}

	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.order_info_name);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes this screen only; the list that opened it stays below in the back
				// stack.
				finish();// 直接关闭
			}
		});
		ll_back.setVisibility(View.VISIBLE);
	}

}
