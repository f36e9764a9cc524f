/*
 * Shows the cart items passed in as a JSON array, picks a receiver address and a payment method,
 * submits the order and starts payment. onCreate reads the cart string, and initView parses it
 * into mCartLists, sums totalPrices, fills commitMessage with one GoodMessage per item, builds the
 * list with header and footer, and loads the address list. Address screens opened from the header
 * send their results back through onActivityResult, which updates commitMessage and the header
 * text. The confirm button runs runCommitOrderTask, which posts the JSON from
 * buildCommitOrderString and keeps the reply in OrderJson. runPay then launches Alipay, UnionPay
 * or the cash-on-delivery dialog, and payment results come back through pay_handler or
 * RESULT_UNIPAY and end in showPayDialog.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.adapter.ConfirmListAdapter;
import com.chinamobile.shandong.bean.CardMessage;
import com.chinamobile.shandong.bean.CommitMessage;
import com.chinamobile.shandong.bean.GoodMessage;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.pay.PayOrder;
import com.chinamobile.shandong.pay.PayType;
import com.chinamobile.shandong.pay.ZTEPayFactory;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.util.BulkUtils;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PayDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UiUtils;
import com.chinamobile.shandong.util.VpAux;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * @ClassName: ActConfirmOrder
 * @Description: 订单确认界面
 */
@SuppressLint({ "NewApi", "HandlerLeak", "InflateParams", "SimpleDateFormat" })
public class ActConfirmOrder extends BaseActivity implements OnClickListener {

	private String TAG = ActConfirmOrder.class.getName();

	// Request codes for startActivityForResult, matched again in onActivityResult; RESULT_CARD is
	// only handled there and is never used to start a screen here.
	private final static int RESULT_ADD_ADDRESS = 1;
	private final static int RESULT_MANAGE_ADDRESS = 2;
	private final static int RESULT_CARD = 3;
	private final static int RESULT_UNIPAY = 10;
	private ConfirmListAdapter mAdapter = null;
	private Button btn_pay_bill = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	// consignee_id of the address shown in the header, passed to SelectAddressActivity so that
	// screen knows the current choice.
	private String defaultAddressId = null;
	// True once the address list returned at least one entry, or an address came back from an
	// address screen; it picks which screen the header opens and blocks submitting when false.
	private Boolean haveAddress = false;
	// Raw cart JSON array from the "data" extra; each element must carry SellPrice, ShopCount2,
	// Id, SkuID and StoreID as read by getTotalPrice and getPayJson.
	private String jsonString = null;
	private PullToRefreshListView mPullListView;

	// Order data gathered from the cart, the chosen address, the pay contact and the message box,
	// serialized by buildCommitOrderString.
	private CommitMessage commitMessage = new CommitMessage();
	// Sum of SellPrice times ShopCount2 over the cart, shown in the bottom bar and in the payment
	// dialog.
	private float totalPrices = 0.00f;
	private RadioButton payAlPay, payUnionPay, payHuoDaoPay;
	private RadioGroup payGroup;// 支付方式选择分组
	private TextView tv_receiver_title;
	private TextView tv_receiver_info;
	private TextView tv_consignee;
	private TextView tv_phoneNumber;

	private EditText etMessage;
	private float changePrice;

	// Last successful order or pay-info reply; its Data object supplies the pay id, amount and pay
	// type to runPay, the callbacks and showPayDialog.
	private JSONObject OrderJson = null;
	private JSONArray mCartLists = new JSONArray();

	// Pay contact name and phone loaded from shared preferences just before each submit.
	private String pay_username = null;
	private String pay_usertel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		allActivity.add(this);
		initTitleBar();
		Intent intent = getIntent();
		// Cart JSON must be set by the caller; initView parses it right away.
		jsonString = intent.getStringExtra("data");
		Log.i("confirm", jsonString);
		initView();
	}

	private void initTitleBar() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("确认订单");
		LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llBack.setVisibility(View.VISIBLE);
	}

	private void initView() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
		try {
			// A parse failure only shows a toast, leaving mCartLists as the empty array it was
			// given at construction, so the list and total stay empty.
			mCartLists = JSON.parseArray(jsonString);
			// Also fills commitMessage.goodArray through getPayJson, so the goods are ready before
			// any submit.
			getTotalPrice();
		} catch (JSONException e) {
			UiUtils.ToastMessage(this, "CartList 数据解析异常。");
		}
		mAdapter = new ConfirmListAdapter(ActConfirmOrder.this);
		mAdapter.addJsonArray(mCartLists);

		// Inflated with a null parent because ListView sets the layout params itself when the view
		// is added as a header.
		View mHeaderView = LayoutInflater.from(ActConfirmOrder.this).inflate(R.layout.layout_confirm_header, null);
		initHeaderView(mHeaderView);

		// 初始化页尾
		View mFootView = LayoutInflater.from(ActConfirmOrder.this).inflate(R.layout.layout_confirm_footer, null);
		payAlPay = (RadioButton) mFootView.findViewById(R.id.cb_select_alipay);
		payUnionPay = (RadioButton) mFootView.findViewById(R.id.cb_select_unionpay);
		payHuoDaoPay = (RadioButton) mFootView.findViewById(R.id.cb_select_huodao);
		payGroup = (RadioGroup) mFootView.findViewById(R.id.pay_groups);
		etMessage = (EditText) mFootView.findViewById(R.id.et_leave_message);

		initFooterView();
		// Header and footer are added before setAdapter, which older ListView versions require.
		mPullListView.getRefreshableView().addHeaderView(mHeaderView);
		mPullListView.getRefreshableView().addFooterView(mFootView);
		// Pull-to-refresh is switched off; the view is only used as a plain list with header and
		// footer.
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullListView.getRefreshableView().setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		// 收货地址
		runGetAddressListTask();
		initBottomMenu();
	}

	/**
	 * @Title: runGetAddressListTask
	 * @Description: 收货地址列表获取
	 */
	private void runGetAddressListTask() {
		// The loading dialog is closed in onFinish, which runs after both success and failure.
		LoadingDialog.showLoading(this);
		HttpHelper.loadHttpData(HttpRequestUrl.GainBookList, new BaseResponseHandler() {

			@Override
			public void onSuccess(int statusCode, String responseString) {
				if (HttpHelper.isSuccess(ActConfirmOrder.this, responseString, true)) {
					try {
						// false means the reply is the whole response with a Data array, not a
						// single address.
						getAddressListSuccess(false, JSON.parseObject(responseString));
					} catch (JSONException e) {
						haveAddress = false;
						e.printStackTrace();
					}
				} else {
					haveAddress = false;
				}
			}

			@Override
			public void onFailure(int statusCode, String responseString) {
				super.onFailure(statusCode, responseString);
				HttpHelper.httpFailure(ActConfirmOrder.this, statusCode, responseString);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The list is not refreshable, but onRefreshComplete is still called so it leaves
				// any refreshing state.
				mPullListView.onRefreshComplete();
				LoadingDialog.dismissLoading();
			}
		});
	}

	/**
	 * @Title: initHeaderView
	 * @Description: 初始化页眉
	 * @param header
	 * @return void 返回类型
	 */
	private void initHeaderView(View header) {
		tv_receiver_title = (TextView) header.findViewById(R.id.tv_receiver_title);
		tv_receiver_info = (TextView) header.findViewById(R.id.tv_receiver_info);
		tv_consignee = (TextView) header.findViewById(R.id.tv_consignee);
		tv_phoneNumber = (TextView) header.findViewById(R.id.tv_phoneNumber);

		header.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no address on file the add screen opens with every field blank; otherwise
				// the select screen opens with the current id.
				if (!haveAddress) {
					// 跳转到新增地址
					 Intent addIntent = new Intent(ActConfirmOrder.this, AddAddressActivity.class);
					 addIntent.putExtra("page_from", "CommitOrder");
					 addIntent.putExtra("consignee_id", "");
					 addIntent.putExtra("receiveUserName", "");
					 addIntent.putExtra("receiveUserTel", "");
					 addIntent.putExtra("provice", "");
					 addIntent.putExtra("provicecode", "");
					 addIntent.putExtra("city", "");
					 addIntent.putExtra("citycode", "");
					 addIntent.putExtra("deliveryArea", "");
					 addIntent.putExtra("deliveryAreacode", "");
					 addIntent.putExtra("deliveryAddress", "");
					 addIntent.putExtra("deliveryZip", "");
					 addIntent.putExtra("isEdit", false);
					 addIntent.putExtra("pay_usertel", "");
					 addIntent.putExtra("pay_username", "");
					 // isdefult 1 asks the add screen to store the new address as the default.
					 addIntent.putExtra("isdefult", 1);
					startActivityForResult(addIntent, RESULT_ADD_ADDRESS);
				} else {
					// 跳转到管理地址
					Intent intent = new Intent(ActConfirmOrder.this, SelectAddressActivity.class);
					intent.putExtra("AddressId", defaultAddressId);
					startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
				}
			}
		});
	}

	/**
	 * @Title: initFooterView
	 * @Description: 初始化页尾
	 * @return void 返回类型
	 */
	private void initFooterView() {
		payHuoDaoPay.setTextColor(getResources().getColor(R.color.black));
		payUnionPay.setTextColor(getResources().getColor(R.color.black));
		payAlPay.setTextColor(getResources().getColor(R.color.black));
		payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Alipay maps to payment code 14 and UnionPay to 97; cash on delivery leaves
				// commitMessage.payment as it was, because buildCommitOrderString writes 100
				// straight from the radio button.
				switch (checkedId) {
				case R.id.cb_select_alipay:
					commitMessage.payment = 14;
					setPriceTxt(changePrice);
					break;
				case R.id.cb_select_unionpay:
					commitMessage.payment = 97;
					setPriceTxt(changePrice);
					break;
				case R.id.cb_select_huodao:
					setPriceTxt(changePrice);
					break;
				}
			}
		});
		// Restores a message already held in commitMessage into the box.
		if (!TextUtils.isEmpty(commitMessage.leaveMessage)) {
			etMessage.setText(commitMessage.leaveMessage);
		}

		// The message box is locked once an order reply exists; this is checked once, while the
		// footer is built.
		if (OrderJson != null) {
			etMessage.setEnabled(false);
		} else {
			etMessage.setEnabled(true);
		}

		etMessage.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the message at 400 characters. At exactly 400 it warns and disables long
				// press so nothing can be pasted; above 400 it also removes the text just before
				// the cursor.
				int nSelStart = etMessage.getSelectionStart();
				int nSelEnd = etMessage.getSelectionEnd();
				boolean nOverMaxLength = s.length() > 400;
				if (nOverMaxLength) {
					etMessage.setLongClickable(false);
					UiUtils.ToastMessage(ActConfirmOrder.this, ActConfirmOrder.this.getString(R.string.AddWishActivity_character_count_overflow));
					// Example: with 400 characters and the cursor at 400, typing one more gives
					// 401 characters with the cursor at 401, so delete(400, 401) removes the new
					// character.
					s.delete(nSelStart - 1, nSelEnd);
					etMessage.setTextKeepState(s);
				} else if (s.length() == 400) {
					etMessage.setLongClickable(false);
					UiUtils.ToastMessage(ActConfirmOrder.this, ActConfirmOrder.this.getString(R.string.AddWishActivity_character_count_overflow));
				} else {
					etMessage.setLongClickable(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit copies the full text into commitMessage, so the submitted message
				// always matches the box.
				commitMessage.leaveMessage = etMessage.getText().toString();
			}
		});
	}

	/**
	 * @Title: initBottomMenu
	 * @Description: 初始化底部菜单
	 * @return void 返回类型
	 */
	private void initBottomMenu() {
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		// The select-all checkbox of the shared bottom bar has no use on this screen.
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(this);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		// Shows the total computed in getTotalPrice, replacing the no-payment text set just
		// before.
		setPriceTxt(totalPrices);
	}

	/**
	 * @Title: setPriceTxt
	 * @Description: 设置文本价格
	 * @param price
	 * @return void 返回类型
	 */
	private void setPriceTxt(float price) {
		// With cash on delivery checked it shows a fixed no-online-payment note; otherwise the
		// text is built from totalPrices.
		if (payHuoDaoPay.isChecked()) {
			tvPrice.setText("已选择到付,无在线支付金额");
		} else {
			tvPrice.setText("总共需支付: " + decimalFormatPrice(totalPrices));
		}
	}

	/**
	 * @Title: decimalFormatPrice
	 * @Description: 格式化价格，补齐小数点前的 0
	 * @param price
	 * @return String 返回类型
	 */
	private String decimalFormatPrice(float price) {
		// The pattern drops the leading zero, so it is put back by hand. Examples: 0 gives unit
		// plus "0.00"; 0.5 formats as ".50" and gives "0.50"; -0.5 formats as "-.50", the minus is
		// cut off and "-0" added, giving "-0.50"; 12.3 gives "12.30". Each result is prefixed with
		// the currency-unit string.
		DecimalFormat df = new DecimalFormat("########.00");
		return price == 0 ? getString(R.string.SortSaleActivity_unit_yuan) + "0.00"
				: (price < 1 && price >= 0) ? getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(price)
						: (price < 0 && price > -1) ? getString(R.string.SortSaleActivity_unit_yuan) + "-0"
								+ df.format(price).substring(1, df.format(price).length())
								: getString(R.string.SortSaleActivity_unit_yuan) + df.format(price);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_bill:
			// The address text and haveAddress must both be set; either missing shows the same
			// warning.
			String address = tv_receiver_info.getText().toString().trim();
			if (TextUtils.isEmpty(address)) {
				UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.ConfirmOrderActivity_noaddress_warning));
				break;
			}
			LoadingDialog.showLoading(this);
			if (!haveAddress) {
				LoadingDialog.dismissLoading();
				UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.ConfirmOrderActivity_noaddress_warning));
			} else {
				LoadingDialog.showLoading(this);
				runCommitOrderTask();
			}
			break;
		default:
			break;
		}
	}

	private void runCommitOrderTask() {
		try {
			// Cash on delivery always posts a new order and treats only ResultCode "6033" as
			// success, without the usual HttpHelper.isSuccess check.
			if (payHuoDaoPay.isChecked()) {
				LoadingDialog.showLoading(this);
				HttpHelper.onCommitPayOrder(buildCommitOrderString(), new BaseResponseHandler() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						Log.e("HttpHelper", "responseString：   " + responseString);
						Log.e("HttpHelper", "isSuccess：   " + HttpHelper.isSuccess(responseString));
						if (!TextUtils.isEmpty(responseString)) {
							JSONObject reply = JSON.parseObject(responseString);
							String resultCode = reply.getString("ResultCode");
							// Any other code, or an empty reply, ends silently once onFinish has
							// closed the loading dialog.
							boolean isSuccessCode = TextUtils.equals("6033", resultCode);
							if (isSuccessCode) {
								OrderJson = JSON.parseObject(responseString);
								runPay();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String responseString) {
						super.onFailure(statusCode, responseString);
						HttpHelper.httpFailure(ActConfirmOrder.this, statusCode, responseString);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						LoadingDialog.dismissLoading();
					}
				});
			} else {
				// Online payment posts the order only the first time; once OrderJson is set, a
				// later tap asks for pay info on the same pay id instead of creating another
				// order.
				if (OrderJson == null) {
					LoadingDialog.showLoading(this);
					HttpHelper.onCommitPayOrder(buildCommitOrderString(), new BaseResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String responseString) {
							Log.e("HttpHelper", "onSuccess  onCommitPayOrder   responseString：           " + responseString);
							if (HttpHelper.isSuccess(ActConfirmOrder.this, responseString, true)) {
								try {
									OrderJson = JSON.parseObject(responseString);
									runPay();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, String responseString) {
							super.onFailure(statusCode, responseString);
							HttpHelper.httpFailure(ActConfirmOrder.this, statusCode, responseString);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							LoadingDialog.dismissLoading();
						}
					});
				} else {
					LoadingDialog.showLoading(this);
					JSONObject value = OrderJson.getJSONObject(Contents.HttpKey.Data);
					// commitMessage.payment carries the method picked in the radio group, so
					// switching between Alipay and UnionPay after the order exists is passed to
					// the server here.
					HttpHelper.onPayInfo(value.getString(Contents.HttpResultKey.PAY_ID), commitMessage.payment, new BaseResponseHandler() {

						@Override
						public void onSuccess(int statusCode, String responseString) {
							Log.e("HttpHelper", "onSuccess  onPayInfo    responseString：           " + responseString);
							if (HttpHelper.isSuccess(ActConfirmOrder.this, responseString, true)) {
								try {
									OrderJson = JSON.parseObject(responseString);
									runPay();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(int statusCode, String responseString) {
							super.onFailure(statusCode, responseString);
							HttpHelper.httpFailure(ActConfirmOrder.this, statusCode, responseString);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							LoadingDialog.dismissLoading();
						}
					});
				}
			}
		} catch (Exception e) {
			LoadingDialog.dismissLoading();
			Toast.makeText(ActConfirmOrder.this, R.string.Pay_None, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private String buildCommitOrderString() {
		StringBuilder json = new StringBuilder();

		// The contact must be loaded before getDataFromView copies it into commitMessage, which is
		// why these two calls come first.
		getPayUserNameAndTel();

		getDataFromView();
		String orderProductString = buildOrderProductJsonArray();
		Log.e("buildCommitOrderString", "orderProductString：    " + orderProductString);
		String deliveryInfoString = buildDeliveryInfoJsonObject();

		json.append('{');

		json.append("\"orderProduct\":").append(orderProductString).append(',');
		// Text values pass through toJsonString so quotes and backslashes are escaped.
		json.append("\"payContactName\":").append(toJsonString(commitMessage.payContactName)).append(',');
		json.append("\"payContactTel\":").append(toJsonString(commitMessage.payContactTel)).append(',');
		String msg = TextUtils.isEmpty(commitMessage.leaveMessage) ? "" : commitMessage.leaveMessage;
		// 留言为用户输入，转义后作为 JSON 字符串写入
		json.append("\"leaveMessage\":").append(JSON.toJSONString(msg)).append(',');
		String invoice = TextUtils.isEmpty(commitMessage.invoice) ? "" : commitMessage.invoice;
		json.append("\"invoice\":").append(toJsonString(invoice)).append(',');
		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		// Payment code from the radio buttons: cash on delivery 100, UnionPay 97, anything else,
		// including nothing checked, 14.
		if (payHuoDaoPay.isChecked()) {
			Log.e("buildCommitOrderString", "====================现金支付");
			json.append("\"payment\":").append(100);
		} else if (payUnionPay.isChecked()) {
			json.append("\"payment\":").append(97);
		} else {
			json.append("\"payment\":").append(14);
		}
		json.append('}');
		return json.toString();
	}

	@SuppressLint("DefaultLocale")
	private String buildOrderProductJsonArray() {
		StringBuilder json = new StringBuilder();

		json.append('[');
		// One object per cart item with activityid and orderStyleid fixed at 0. Ids and quantity
		// are written as bare numbers and the unit price as a quoted string.
		if (commitMessage.goodArray.size() > 0) {
			Iterator<String> iter = commitMessage.goodArray.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				GoodMessage val = commitMessage.goodArray.get(key);
				json.append('{');
				json.append("\"activityid\":").append("0").append(',');
				json.append("\"orderStyleid\":").append("0").append(',');
				json.append("\"productid\":").append(val.productId).append(',');
				json.append("\"skuid\":").append(val.skuId).append(',');
				json.append("\"unitprice\":").append(toJsonString(val.unitPrice)).append(',');
				json.append("\"quantum\":").append(val.quantum).append(',');
				json.append("\"storeid\":").append(val.storeId);
				json.append('}').append(',');
			}
		}
		// With one or more goods the last character is the comma after the final object, so
		// removing it leaves a valid list.
		json.deleteCharAt(json.length() - 1);
		json.append(']');

		return json.toString();
	}

	// Receiver fields come from the address last passed to buildAddress.
	private String buildDeliveryInfoJsonObject() {
		StringBuilder json = new StringBuilder();

		json.append('{');
		json.append("\"ReceiveUserName\":").append(toJsonString(commitMessage.receiveUserName)).append(',');
		json.append("\"ReceiveUserTel\":").append(toJsonString(commitMessage.receiveUserTel)).append(',');
		json.append("\"Provice\":").append(toJsonString(commitMessage.province)).append(',');
		json.append("\"City\":").append(toJsonString(commitMessage.city)).append(',');
		json.append("\"DeliveryArea\":").append(toJsonString(commitMessage.deliveryArea)).append(',');
		json.append("\"DeliveryAddress\":").append(toJsonString(commitMessage.deliveryAddress)).append(',');
		json.append("\"DeliveryZip\":").append(toJsonString(commitMessage.deliveryZip));
		json.append('}');
		return json.toString();
	}

	// String.valueOf turns null into the text "null", so a missing value is sent as the string
	// "null", not as JSON null.
	private static String toJsonString(Object value) {
		return JSON.toJSONString(String.valueOf(value));
	}

	// The name is the storeName field of the stored shop JSON and the phone is the stored username
	// value. If nothing is stored or it fails to parse, both fields keep their previous values.
	private void getPayUserNameAndTel() {
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(this);
		String storeinfo = helper.getStringValue(Contents.Shared.myshop);
		if (!TextUtils.isEmpty(storeinfo)) {
			try {
				JSONObject json = JSON.parseObject(storeinfo);
				pay_username = json.getString(Contents.HttpResultKey.storeName);
				pay_usertel = helper.getStringValue(Contents.Shared.username);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// Copies the contact loaded by getPayUserNameAndTel into the order; both may be null on a
	// first submit with no stored shop.
	private void getDataFromView() {
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;
	}

	private void getTotalPrice() {

		try {
			// Each line adds price times count, for example SellPrice "12.50" and ShopCount2 "2"
			// add 25.0. The product comes back as a double and is added into the float total.
			int size = mCartLists.size();
			for (int i = 0; i < size; i++) {
				JSONObject jsonObject = mCartLists.getJSONObject(i);
				String unitPriceString = jsonObject.getString("SellPrice");
				String amountString = jsonObject.getString("ShopCount2");
				double totalPrice = BulkUtils.multiplyBigDecimal(unitPriceString, String.valueOf(amountString));
				totalPrices += totalPrice;

			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(this, "TotalPrice 数据解析异常。");
			e.printStackTrace();
		}
		// The goods map is built after the total, from the same mCartLists.
		getPayJson();

	}

	private void getPayJson() {

		try {
			int size = mCartLists.size();
			for (int i = 0; i < size; i++) {
				GoodMessage goodMessage = new GoodMessage();
				JSONObject jsonObject = mCartLists.getJSONObject(i);
				// Each cart element becomes a GoodMessage with numeric ids and count parsed from
				// strings; the price stays a string so it is sent exactly as received.
				goodMessage.productId = Long.parseLong(jsonObject.getString("Id"));
				goodMessage.quantum = Integer.parseInt(jsonObject.getString("ShopCount2"));
				goodMessage.skuId = Integer.parseInt(jsonObject.getString("SkuID"));
				goodMessage.storeId = Integer.parseInt(jsonObject.getString("StoreID"));
				goodMessage.unitPrice = jsonObject.getString("SellPrice");

				// Keys are the list positions as strings, "0", "1" and so on, so each item has its
				// own entry.
				commitMessage.goodArray.put(i + "", goodMessage);
			}
		} catch (JSONException e) {
			UiUtils.ToastMessage(this, "PayJson 数据解析异常。");
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Sets the confirm button listener again after any returning screen.
		btn_pay_bill.setOnClickListener(this);
		switch (requestCode) {
		case RESULT_ADD_ADDRESS:
			if (resultCode == RESULT_OK && data != null) {
				// The add screen returns a response JSON whose Data object is the new address; no
				// extra means the list is loaded again from the server.
				String addid = data.getStringExtra("address");
				Log.i("zzzz", "addid:" + addid);
				if (addid == null) {
					runGetAddressListTask();
					break;
				}
				try {
					JSONObject retObject = null;
					retObject = JSON.parseObject(addid);
					retObject = retObject.getJSONObject(Contents.HttpKey.Data);
					if (retObject != null) {
						buildAddress(retObject);
						// true tells getAddressListSuccess the object is a single address, so the
						// header is filled from it directly.
						getAddressListSuccess(true, retObject);
						defaultAddressId = retObject.getString("consignee_id");
						haveAddress = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("zzzz", "JSONException:" + e.toString());
				}
			}
			break;
		case RESULT_MANAGE_ADDRESS:
			if (resultCode == RESULT_OK && data != null) {
				String addid = data.getStringExtra("address");
				if (addid == null) {
					runGetAddressListTask();
					break;
				}
				try {
					JSONObject retObject = null;
					// The select screen returns the address object itself, without a Data wrapper.
					retObject = JSON.parseObject(addid);
					buildAddress(retObject);
					if (retObject != null) {
						getAddressListSuccess(true, retObject);
						defaultAddressId = retObject.getString("consignee_id");
						haveAddress = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.i("zzzz", "e:" + e.toString());
				}
			}
			break;
		case RESULT_CARD:
			// Adds the card under its id, so the same card returned twice replaces the earlier
			// entry. It then sums balance and face value over all cards, rounding each sum to at
			// most two decimals.
			if (data != null) {
				try {
					JSONObject jo = JSON.parseObject(data.getStringExtra("card"));
					CardMessage cm = new CardMessage();
					cm.cardid = jo.getString(Contents.HttpKey.CARDID);
					cm.balance = jo.getDouble(Contents.HttpKey.BALANCE);
					cm.facevalue = jo.getDouble(Contents.HttpKey.FACEVALUE);
					commitMessage.cardArray.put(cm.cardid, cm);
					Double sumBal = 0.00;
					Double sumFac = 0.00;
					Iterator<?> iter = commitMessage.cardArray.values().iterator();
					while (iter.hasNext()) {
						CardMessage cm1 = (CardMessage) iter.next();
						sumBal += cm1.balance;
						sumFac += cm1.facevalue;
					}
					DecimalFormat df = new DecimalFormat("########.##");
					sumBal = Double.valueOf(Double.parseDouble(df.format(sumBal)));
					sumFac = Double.valueOf(Double.parseDouble(df.format(sumFac)));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			// With no card data this returns before super.onActivityResult.
			return;
		case RESULT_UNIPAY: // 银联支付后的回调函数
			// Reads the pay_result extra the UnionPay screen returns and passes it to
			// runUnionPayCallBack.
			Bundle extras = data.getExtras();
			String str = extras.getString("pay_result");
			runUnionPayCallBack(str);
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@SuppressLint("DefaultLocale")
	private void getAddressListSuccess(boolean isActivityResult, JSONObject jsonObject) {
		try {
			if (isActivityResult) {
				// 重新填写收货人信息
				tv_consignee.setText(jsonObject.getString("receiveUserName"));
				tv_phoneNumber.setText(jsonObject.getString("receiveUserTel"));
				String provice = jsonObject.getString("provice");
				String city = jsonObject.getString("city");
				String deliveryArea = jsonObject.getString("deliveryArea");
				String deliveryAddress = jsonObject.getString("deliveryAddress");
				tv_receiver_info.setText(provice + city + deliveryArea + deliveryAddress);
				defaultAddressId = jsonObject.getString("consignee_id");
			} else {
				// findDefaultAddress copies the first default entry into commitMessage, so the
				// submitted address comes from that call, not from the header loop.
				JSONArray jsonArray = jsonObject.getJSONArray("Data");
				findDefaultAddress(jsonArray);
				if (jsonArray != null && jsonArray.size() > 0) {
					// Any non-empty list counts as having an address, even with no default; the
					// header then opens the select screen.
					haveAddress = true;
					for (int i = 0; i < jsonArray.size(); i++) {
						JSONObject retObject = jsonArray.getJSONObject(i);
						if (jsonArray.getJSONObject(i).getIntValue("isdefult") == 1) {
							tv_consignee.setText(retObject.getString("receiveUserName"));
							tv_phoneNumber.setText(retObject.getString("receiveUserTel"));
							String provice = retObject.getString("provice");
							String city = retObject.getString("city");
							String deliveryArea = retObject.getString("deliveryArea");
							String deliveryAddress = retObject.getString("deliveryAddress");
							tv_receiver_info.setText(provice + city + deliveryArea + deliveryAddress);
							defaultAddressId = retObject.getString("consignee_id");
						}
					}
				} else {
					// 显示新增地址
					haveAddress = false;
				}

			}
		} catch (JSONException e) {
			// Parse errors reset haveAddress and close the list and loading state, since this may
			// run outside the request callbacks.
			haveAddress = false;
			mPullListView.onRefreshComplete();
			LoadingDialog.dismissLoading();
			e.printStackTrace();
		}

	}

	// Returns the first entry with isdefult 1 after copying it into commitMessage, or null when
	// none matches or the array is null.
	private JSONObject findDefaultAddress(JSONArray jsonArray) {
		try {
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject retObject = jsonArray.getJSONObject(i);
				if (jsonArray.getJSONObject(i).getIntValue("isdefult") == 1) {
					buildAddress(retObject);
					return retObject;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}

	// Copies the address fields the order needs into commitMessage. An exception leaves the fields
	// already copied in place.
	private void buildAddress(JSONObject jsonObject) {
		try {
			commitMessage.receiveUserName = jsonObject.getString("receiveUserName");
			commitMessage.receiveUserTel = jsonObject.getString("receiveUserTel");
			commitMessage.province = jsonObject.getString("provice");
			commitMessage.city = jsonObject.getString("city");
			commitMessage.deliveryArea = jsonObject.getString("deliveryArea");
			commitMessage.deliveryAddress = jsonObject.getString("deliveryAddress");
			commitMessage.deliveryZip = jsonObject.getString("deliveryZip");
		} catch (Exception e) {
		}
	}

	// Reads the Data object of OrderJson and switches the button text to Pay, so a later tap goes
	// through runCommitOrderTask again, which then reuses the order. The pay type in the reply,
	// not the radio button, decides which payment runs.
	private void runPay() {
		try {
			LoadingDialog.showLoading(ActConfirmOrder.this);
			JSONObject value = OrderJson.getJSONObject(Contents.HttpKey.Data);
			Log.e("JSONObject", "runPay===  " + value);
			btn_pay_bill.setText(getString(R.string.Pay));
			btn_pay_bill.setOnClickListener(this);
			String payId = value.getString(Contents.HttpResultKey.PAY_ID);
			// The PAY_AMOUNT value is divided by 100 before it goes into PayOrder.
			PayOrder orderInfo = new PayOrder(payId, value.getString(Contents.HttpResultKey.PAY_TITLE), value.getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100,
					value.getString(Contents.HttpResultKey.PAY_REMARK), "", PayType.ALIPAY, value.getString(Contents.HttpResultKey.PAY_TN),
					value.getString(Contents.HttpResultKey.PAY_BACKURL), value.getString(Contents.HttpResultKey.PAY_FRONTURL));
			int type = value.getIntValue(Contents.HttpResultKey.PAY_TYPE);
			// 14 starts Alipay with a weak reference to pay_handler, so its result comes back as a
			// message.
			if (type == 14) {
				orderInfo.setPayType(PayType.ALIPAY);
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(ActConfirmOrder.this, new WeakReference<Handler>(pay_handler), orderInfo, false);

			} else if (type == 97) {
				// 银联
				if (value.getString(Contents.HttpResultKey.PAY_TN) != null && value.getString(Contents.HttpResultKey.PAY_TN).length() > 0) {
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = value.getString(Contents.HttpResultKey.PAY_TN);
					// Keeps only the text after "tn=", for example "a?tn=123" gives "123". The
					// UnionPay result returns through onActivityResult with RESULT_UNIPAY.
					orderInfo.setTn(tn.substring(tn.indexOf("tn=") + "tn=".length()));
					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
				} else {
					UiUtils.ToastMessage(ActConfirmOrder.this, value.getString(Contents.HttpResultKey.PAY_REMARK));
					return;
				}

			} else if (type == 100) {
				// Cash on delivery needs no online step, so the success dialog shows right away.
				showPayDialog("1", "");
			} else {
				UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.Pay_None));
			}
		} catch (Exception e) {
			UiUtils.ToastMessage(ActConfirmOrder.this, getString(R.string.Pay_None));
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	Handler pay_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					// 支付宝支付结果
					runAliPayCallBack(msg);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	// arg2 9000 counts as success, status "1"; any other value reports status "3". The result is
	// sent to the server before the dialog shows.
	private void runAliPayCallBack(Message msg) {
		try {
			String status = "3";
			if (msg.arg2 == 9000) {
				status = "1";
			}
			HttpHelper.onPayCallBack(OrderJson.getJSONObject(Contents.HttpKey.Data), status, msg.obj.toString());
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Matches "success", "fail" and "cancel" in any case. Null is treated as failure; any other
	// text keeps status "3" with an empty message.
	private void runUnionPayCallBack(String data) {
		try {
			String msg = "";
			String status = "3";
			if (data == null) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}

			HttpHelper.onPayCallBack(OrderJson.getJSONObject(Contents.HttpKey.Data), status, msg);
			showPayDialog(status, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Throws if OrderJson or its Data object is missing; every caller wraps it in try/catch. The
	// dialog cannot be dismissed with back, so only its button closes it.
	private void showPayDialog(String status, String info) throws Exception {
		JSONObject value = OrderJson.getJSONObject(Contents.HttpKey.Data);
		final PayDialog mDialog = new PayDialog(ActConfirmOrder.this);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province + commitMessage.city + commitMessage.deliveryArea + commitMessage.deliveryAddress);
		mDialog.setTvMoneyContent(decimalFormatPrice(totalPrices));
		mDialog.setTvOrderNoContent(value.getString(Contents.HttpResultKey.PAY_ID));
		// Status "1" and "2" are successes and close the screen with the dialog. Their second line
		// shows info only when it equals the matching card-success string.
		if (status.equals("1")) {
			mDialog.setFirstLineContent(getString(R.string.Pay_Success));
			if (info != null && info.equals(getString(R.string.card_pay_success))) {
				mDialog.setSecondLineContent(info);
			} else {
				mDialog.setSecondLineContent(getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}
			});
		} else if (status.equals("2")) {
			mDialog.setFirstLineContent(getString(R.string.Pay_Success2));
			if (info != null && info.equals(getString(R.string.card_integral_success))) {
				mDialog.setSecondLineContent(info);
			} else {
				mDialog.setSecondLineContent(getString(R.string.Pay_Success_Des));
			}
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}
			});

		} else {
			// Any other status is a failure: the button only closes the dialog, so the user stays
			// on this screen and can try paying again.
			mDialog.setPositiveBtnListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		totalPrices = 0;
		destoryImageBackGround();
	}

	/**
	 * @Title: destoryImageBackGround
	 * @Description: 释放页面视图资源
	 * @return void 返回类型
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
	}
}
