/*
 * Lets the user review the goods passed in the "data" intent extra and pick a delivery address, or
 * for virtual_type 3 enter a phone number confirmed by SMS code. It then takes a payment mode,
 * commits the order to the server and starts or reports the payment. onCreate parses the extra
 * into main goods and per-parent attached items, builds commitMessage.goodArray from them, and
 * shows a list of rows in this order: address or phone row, payment-mode row, one row per main
 * good, and a leave-message row. Background tasks report to mHandler by message code; a committed
 * order is stored in ORDER, after which the confirm button pays instead of committing. Payment
 * results come through pay_handler or onActivityResult, are reported with PayCallBackTask and
 * shown in a PayDialog. commitMessage is the draft shared by the rows, the address screens and the
 * JSON builders.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.order.ActOrderInfo;
import com.chinamobile.shandong.pay.PayOrder;
import com.chinamobile.shandong.pay.PayType;
import com.chinamobile.shandong.pay.ZTEPayFactory;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.CheckContractStatusTask;
import com.chinamobile.shandong.task.CommitOrderTask;
import com.chinamobile.shandong.task.GainPayInfoTask;
import com.chinamobile.shandong.task.GetAddressListTask;
import com.chinamobile.shandong.task.PayCallBackTask;
import com.chinamobile.shandong.task.SendSMSCodeTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PayDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VerifyCodeDialog;
import com.chinamobile.shandong.util.VerifyUtils;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint warning is silenced for mHandler and pay_handler, which are anonymous inner Handler
 * subclasses and so hold a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class ConfirmOrderActivity extends BaseActivity
{
	/**
	 * Request codes for startActivityForResult, matched again in onActivityResult: 1 when the add
	 * screen creates the first address, 2 when the selection screen picks one.
	 */
	private final static int RESULT_ADD_ADDRESS = 1;
	private final static int RESULT_MANAGE_ADDRESS = 2;
	/**
	 * Request code that onActivityResult treats as a payment result, reading its "pay_result"
	 * extra for runUnionPayCallBack.
	 */
	private final static int RESULT_UNIPAY = 10;
	/**
	 * Upper bound on the leave-message length; the message row's watcher trims input beyond it and
	 * warns at exactly this length.
	 */
	private final static int MAX_CHARACTER_COUNT = 400;

	private Activity mContext;
	private PullToRefreshListView ll_pullview = null;
	private LinearLayout llBack = null;
	private ImageView ivTopBack = null;
	private TextView tvTopTitle = null;

	private ConfirmListAdapter adapter = null;
	private ListView actualListView = null;

	/**
	 * Raw address list from the server; only the entry found by findDefaultAddress is used.
	 */
	private JSONArray addressListJsonArray = new JSONArray();
	/**
	 * Every entry of the "data" extra: main goods (type "1") and attached items (type "3") that
	 * name their main good in "parentid".
	 */
	private JSONArray cartListjJsonArray = new JSONArray();
	/**
	 * Only the type "1" entries of cartListjJsonArray, in their original order; the list shows one
	 * goods row per entry.
	 */
	private JSONArray mainListjJsonArray = new JSONArray();

	private GetAddressListTask getAddressListTask = null;
	private CommitOrderTask commitOrderTask = null;
	private GainPayInfoTask gainPayInfoTask = null;
	private PayCallBackTask payCallBackTask = null;

	/**
	 * Two worker threads, used by GetAddressListTask; the other tasks are started with execute()
	 * and do not run here.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	private Intent mIntent = null;

	private Button btn_pay_bill = null;
	private CheckBox chChoise = null;
	private TextView tvPrice = null;
	private TextView tv_free_shipping = null;

	/**
	 * Static, so its value outlives one activity instance; getTotalPrice adds onto it and onResume
	 * sets it back to 0f.
	 */
	private static float totalPrice = 0f;

	private String defaultAddress = null;
	/**
	 * Name, phone and address text shown in the receiver row while haveDefaultAddress is true;
	 * defaultAddressId goes to SelectAddressActivity as "AddressId".
	 */
	private String defaultAddressName = null;
	private String defaultAddressPhone = null;
	private String defaultAddressInfo = null;
	private String defaultAddressId = null;

	/**
	 * haveAddress decides which screen the receiver row opens (add versus select);
	 * haveDefaultAddress gates the commit, since the confirm button refuses without it.
	 */
	private Boolean haveDefaultAddress = false;
	private Boolean haveAddress = false;
	/**
	 * The single order draft: written by the rows, buildAddress and getDataFromView, read by the
	 * JSON builders and the result dialogs.
	 */
	private CommitMessage commitMessage = new CommitMessage();
	/**
	 * Holders of the most recently bound fixed rows; getDataFromView, saveChoice and
	 * recoveryChoice read them, so they stay null until that row has been drawn once.
	 */
	private ReceiverInfoView rcvInfoView = null;
	private YouhuiquanView youhuiquanView = null;
	private PaymentModeView payModeView = null;
	private ReceiptOrderView rcpOrderView = null;
	private MessageView msgView = null;

	/**
	 * Store name and phone filled by getPayUserNameAndTel just before each commit; they stay null
	 * when no store info is saved.
	 */
	private String pay_username = null;
	private String pay_usertel = null;

	/**
	 * Commit response stored on handler code 208. Once set, the receiver and message rows are
	 * locked and the confirm button calls runPay instead of committing again.
	 */
	private JSONObject ORDER = null;

	/**
	 * Whether the common-receipt box is ticked; getDataFromView sends the receipt text as the
	 * invoice only while this is true.
	 */
	private boolean isCommonReceiptCheck = false;
	/**
	 * True when the "isBuy" extra is absent or true; decides whether attached items name their
	 * main good by its "goodsid" or by its cart "id".
	 */
	private boolean isBuy = false;

	private int virtual_type = 0; // 3：优惠券
	/**
	 * Each task field doubles as a running flag: while it is non-null, the matching run method
	 * starts nothing new, until stopAllTask clears it.
	 */
	private SendSMSCodeTask sendSMSCodeTask = null;
	private CheckContractStatusTask checkContractStatusTask = null;
	/**
	 * Phone typed for a virtual_type 3 order, saved when verification starts;
	 * buildDeliveryInfoJsonObject sends it as the receiver phone and showPayDialog displays it.
	 */
	private String youhuiqu_phone = null;

	/**
	 * Seconds left on the SMS countdown; startCountDown sets it to 60 before each run.
	 */
	private int time = 120;
	/**
	 * One Timer is shared by every countdown; each countdown gets a fresh TimerTask, since a
	 * cancelled TimerTask cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	private TimerTask task;

	// 商品值类
	private class GoodMessage
	{
		/**
		 * One order line as sent in "orderProduct": ids and quantity parsed from the cart's
		 * strings, while the unit price keeps its original text.
		 */
		long productId;
		int skuId;
		String unitPrice;
		int quantum;
		int storeId;
	}

	/**
	 * Attached (type "3") items grouped by their "parentid" text; filled by getMainGoodList and
	 * read by getPayJson.
	 */
	private HashMap<String, JSONArray> saleShoppingHm = new HashMap<String, JSONArray>();

	// 提交订单值类
	private class CommitMessage
	{
		/**
		 * Order lines keyed by text: "i" for the i-th main good and "i" + "sale" + j for its
		 * attached items. Being a HashMap, it does not keep insertion order.
		 */
		HashMap<String, GoodMessage> goodArray = new HashMap<String, GoodMessage>();
		String payContactName;
		String payContactTel;
		String leaveMessage;
		String invoice;
		String receiveUserName;
		String receiveUserTel;
		String province;
		String city;
		String deliveryArea;
		String deliveryAddress;
		String deliveryZip;
		String payReamrk;
		/**
		 * Payment mode code set by the payment-mode row (16, 14, 97 or 100); it stays 0 until the
		 * user picks one.
		 */
		int payment;
		int receiptType; // 0:不需要发票;1:普通发票;2:专票
	}

	private class ConfirmListAdapter extends BaseAdapter
	{
		/**
		 * count is refreshed by each getCount call and lets getView find the last (message) row;
		 * index records the position of the text field last touched, so a rebind can give it focus
		 * again.
		 */
		private int count = 0;
		private int index = -1;

		@Override
		public int getCount()
		{
			// Goods rows plus three fixed rows: position 0 (address or phone), 1 (payment mode)
			// and the last (message). Example: two goods give 5 rows, with goods at positions 2
			// and 3 and the message at 4.
			count = mainListjJsonArray.length() + 3;
			return count;
		}

		@Override
		public Object getItem(int position)
		{
			// Indexes mainListjJsonArray by the position as given; a position past its end makes
			// getJSONObject throw, which is logged and null returned.
			JSONObject jsonObject = null;
			try
			{
				jsonObject = mainListjJsonArray.getJSONObject(position);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			Log.i("confirmorder", "**********************");
			// The row kind is chosen by position, not by view type, so a recycled view may come
			// from another kind of row; each add method checks its tag with isTypeCorrect and
			// inflates afresh on a mismatch.
			if (position == 0)
			{
				if(virtual_type == 3){
					convertView = addSetYouhuiquan(convertView);
				}else{
					convertView = addSetReceiverInfo(convertView);
				}
			} else if (position == 1)
			{
				convertView = addSetPaymentMode(convertView);
			} else if (position > 1 && position < count - 1)
			{
				convertView = addGoodInfo(convertView, position);
			} else if (position == count - 1)
			{
				convertView = addMessage(convertView, position);
			}
			return convertView;
		}
		/**
		 * Builds the phone and SMS-code row shown at position 0 for virtual_type 3 and keeps its
		 * holder in youhuiquanView, which runGetSmsCodeTask and runVerifySignCodeTask read later.
		 */
		private View addSetYouhuiquan(View convertView){
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_YOUHUIQUAN))
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				youhuiquanView = tag.youhuiquanItem;
			} else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_youhuiquan_receiver, null);
				youhuiquanView = new YouhuiquanView();
				youhuiquanView.et_aggrement_phone = (EditText) convertView.findViewById(R.id.et_aggrement_phone);
				youhuiquanView.btn_agreement_getverifycode = (Button) convertView.findViewById(R.id.btn_agreement_getverifycode);
				youhuiquanView.et_aggrement_code = (EditText) convertView.findViewById(R.id.et_aggrement_code);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_YOUHUIQUAN;
				tag.youhuiquanItem = youhuiquanView;
				convertView.setTag(tag);
			}
			// The listener is set again on every bind; it starts the SMS task and the countdown
			// only when the phone is non-empty and passes VerifyUtils.checkPhone, otherwise it
			// shows a hint.
			youhuiquanView.btn_agreement_getverifycode.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					String mPhone = youhuiquanView.et_aggrement_phone.getText().toString();
					if (!TextUtils.isEmpty(mPhone) && VerifyUtils.checkPhone(mPhone))
					{
						runGetSmsCodeTask();
						startCountDown();
					} else
					{
						Toast.makeText(mContext, R.string.aggrement_phone_null, Toast.LENGTH_SHORT).show();
					}
				}

			});
			return convertView;
		}
		/**
		 * Builds the receiver row at position 0 for ordinary orders: it shows the default address
		 * when one is known, else a prompt text.
		 */
		private View addSetReceiverInfo(View convertView)
		{
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIVERINFO))
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				rcvInfoView = tag.rcvItem;
			} else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_confirm_order_receiver, null);
				rcvInfoView = new ReceiverInfoView();
				rcvInfoView.receiverInfolLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_receiver_info);
				rcvInfoView.tv_consignee = (TextView) convertView.findViewById(R.id.tv_consignee);
				rcvInfoView.tv_phoneNumber = (TextView) convertView.findViewById(R.id.tv_phoneNumber);
				rcvInfoView.receiverInfoTextView = (TextView) convertView.findViewById(R.id.tv_receiver_info);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIVERINFO;
				tag.rcvItem = rcvInfoView;
				convertView.setTag(tag);
			}
			if (haveDefaultAddress)
			{
				rcvInfoView.tv_consignee.setText(defaultAddressName);
				rcvInfoView.tv_phoneNumber.setText(defaultAddressPhone);
				rcvInfoView.receiverInfoTextView.setText(defaultAddressInfo);
			} else
			{
				rcvInfoView.receiverInfoTextView.setText(getString(R.string.ConfirmOrderActivity_receiver_info));
			}
			// After a commit the address can no longer change, so the row stops taking clicks.
			if (ORDER != null)
			{
				rcvInfoView.receiverInfolLinearLayout.setEnabled(false);
			} else
			{
				rcvInfoView.receiverInfolLinearLayout.setEnabled(true);
			}

			rcvInfoView.receiverInfolLinearLayout.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Typed message and invoice text are copied into commitMessage before leaving;
					// recoveryChoice puts them back in onResume.
					saveChoice();
					// With no saved address, the add screen opens with blank fields and isdefult
					// 1, answering under RESULT_ADD_ADDRESS; otherwise the selection screen opens
					// and answers under RESULT_MANAGE_ADDRESS.
					if (!haveAddress)
					{
						Intent addIntent = new Intent(mContext, AddAddressActivity.class);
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
						addIntent.putExtra("isdefult", 1);
						((Activity) mContext).startActivityForResult(addIntent, RESULT_ADD_ADDRESS);
					} else
					{
						Intent intent = new Intent(mContext, SelectAddressActivity.class);
						intent.putExtra("AddressId", defaultAddressId);
						((Activity) mContext).startActivityForResult(intent, RESULT_MANAGE_ADDRESS);
					}
				}
			});
			return convertView;
		}

		/**
		 * Builds the payment-mode row; its four checkboxes act as one radio group, each click
		 * clearing the others and storing its code in commitMessage.payment.
		 */
		private View addSetPaymentMode(View convertView)
		{
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_PAYMENTMODE))
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				payModeView = tag.payItem;
			} else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_set_payment_mode, null);
				payModeView = new PaymentModeView();
				// weixin
				payModeView.paymentModeTextView = (TextView) convertView.findViewById(R.id.tv_payment_mode);
				payModeView.weixinModeImageView = (ImageView) convertView.findViewById(R.id.iv_weixin_paymode);
				payModeView.weixinModeTextView = (TextView) convertView.findViewById(R.id.tv_weixin_paymode);
				payModeView.weixinModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_weixin);
				// aliPay
				payModeView.alipayModeImageView = (ImageView) convertView.findViewById(R.id.iv_alipay_paymode);
				payModeView.alipayModeTextView = (TextView) convertView.findViewById(R.id.tv_alipay_paymode);
				payModeView.alipayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_alipay);
				payModeView.unionpayModeImageView = (ImageView) convertView.findViewById(R.id.iv_unionpay_paymode);
				payModeView.unionpayModeTextView = (TextView) convertView.findViewById(R.id.tv_unionpay_paymode);
				payModeView.unionpayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_unionpay);
				payModeView.arrivepayModeImageView = (ImageView) convertView.findViewById(R.id.iv_arrivepay_paymode);
				payModeView.arrivepayModeTextView = (TextView) convertView.findViewById(R.id.tv_arrivepay_paymode);
				payModeView.arrivepayModeCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select_arrivepay);
				payModeView.line = (TextView) convertView.findViewById(R.id.line);
				payModeView.ll_arrivepay = (LinearLayout) convertView.findViewById(R.id.ll_arrivepay);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_PAYMENTMODE;
				tag.payItem = payModeView;
				convertView.setTag(tag);
			}
			// For virtual_type 3 the pay-on-delivery option and its divider are hidden, so that
			// mode cannot be picked there.
			if(virtual_type == 3){ // 优惠券
				payModeView.line.setVisibility(View.GONE);
				payModeView.ll_arrivepay.setVisibility(View.GONE);
			}else{
				payModeView.line.setVisibility(View.VISIBLE);
				payModeView.ll_arrivepay.setVisibility(View.VISIBLE);
			}
			
			// Restores the tick from the draft after a rebind; no branch matches the initial 0, so
			// nothing is ticked here before the user chooses.
			if (commitMessage.payment == 16)
			{
				payModeView.weixinModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 14)
			{
				payModeView.alipayModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 97)
			{
				payModeView.unionpayModeCheckBox.setChecked(true);
			} else if (commitMessage.payment == 100)
			{
				payModeView.arrivepayModeCheckBox.setChecked(true);
			}

			// Codes by checkbox: weixinModeCheckBox 16, alipayModeCheckBox 14,
			// unionpayModeCheckBox 97, arrivepayModeCheckBox 100. runPay later switches on the
			// PAY_TYPE in the commit response, which uses the same codes.
			payModeView.weixinModeCheckBox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					payModeView.weixinModeCheckBox.setChecked(true);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(false);
					payModeView.arrivepayModeCheckBox.setChecked(false);
					commitMessage.payment = 16;
				}
			});
			payModeView.alipayModeCheckBox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(true);
					payModeView.unionpayModeCheckBox.setChecked(false);
					payModeView.arrivepayModeCheckBox.setChecked(false);
					commitMessage.payment = 14;
				}
			});
			payModeView.unionpayModeCheckBox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(true);
					payModeView.arrivepayModeCheckBox.setChecked(false);
					commitMessage.payment = 97;
				}
			});
			payModeView.arrivepayModeCheckBox.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					payModeView.weixinModeCheckBox.setChecked(false);
					payModeView.alipayModeCheckBox.setChecked(false);
					payModeView.unionpayModeCheckBox.setChecked(false);
					payModeView.arrivepayModeCheckBox.setChecked(true);
					commitMessage.payment = 100;
				}
			});
			return convertView;
		}

		private View addReceiptOrder(View convertView, int position)
		{
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECEIPTORDER))
			{
				Log.i("confirmorder", "hi nice to meeting you");
				ItemTag tag = (ItemTag) convertView.getTag();
				rcpOrderView = tag.rcpItem;

			} else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_receipt, null);
				rcpOrderView = new ReceiptOrderView();
				rcpOrderView.commonReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_common_receipt);
				rcpOrderView.specialReceiptCheckBox = (CheckBox) convertView.findViewById(R.id.cb_special_receipt);
				rcpOrderView.receiptTitleEditText = (EditText) convertView.findViewById(R.id.et_receipt_title);
				rcpOrderView.et_common_receipt = (EditText) convertView.findViewById(R.id.et_common_receipt);
				rcpOrderView.tv_special_receipt = (TextView) convertView.findViewById(R.id.tv_special_receipt);
				rcpOrderView.tv_contact_service = (TextView) convertView.findViewById(R.id.tv_contact_service);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_RECEIPTORDER;
				tag.rcpItem = rcpOrderView;
				convertView.setTag(tag);
			}
			Log.i("confirmorder", "&&&&&&&commitMessage.receiptType=" + commitMessage.receiptType);
			/**
			 * 初始化时发票类型状态
			 */
			if (commitMessage.receiptType == 0x1)
			{
				Log.i("confirmorder", "**commitMessage.receiptType == 1**");
				rcpOrderView.commonReceiptCheckBox.setChecked(true);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			} else if (commitMessage.receiptType == 0x2)
			{
				Log.i("confirmorder", "**commitMessage.receiptType == 2**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(true);
			} else
			{
				Log.i("confirmorder", "**null**");
				rcpOrderView.commonReceiptCheckBox.setChecked(false);
				rcpOrderView.specialReceiptCheckBox.setChecked(false);
			}
			// edittext
			if (isCommonReceiptCheck)
			{
				rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
			}

			if (commitMessage.invoice != null && commitMessage.invoice != "")
			{
				rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
			}

			rcpOrderView.et_common_receipt.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
				{
				}

				@Override
				public void afterTextChanged(Editable arg0)
				{
					commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
				}
			});

			// 点击改变选择
			rcpOrderView.commonReceiptCheckBox.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					if (commitMessage.receiptType == 0x1)
					{
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0x0;
					} else
					{
						rcpOrderView.commonReceiptCheckBox.setChecked(true);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0x1;
					}

					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);

				}
			});

			rcpOrderView.tv_contact_service.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(getString(R.string.ConfirmOrderActivity_call_service)));
					startActivity(callIntent);
				}
			});

			if (index == position)
			{
				rcpOrderView.et_common_receipt.requestFocus();
			}

			rcpOrderView.et_common_receipt.setOnTouchListener(new OnTouchListener()
			{

				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// 记录点击处的position
						index = position;
					}
					return false;
				}
			});

			rcpOrderView.specialReceiptCheckBox.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					if (commitMessage.receiptType == 0x2)
					{
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(false);
						commitMessage.receiptType = 0x0;
					} else
					{
						rcpOrderView.commonReceiptCheckBox.setChecked(false);
						rcpOrderView.specialReceiptCheckBox.setChecked(true);
						commitMessage.receiptType = 0x2;
					}

					Log.i("confirmorder", "#####commitMessage.receiptType=" + commitMessage.receiptType);

				}
			});

			if (ORDER != null)
			{
				if (isCommonReceiptCheck)
				{
					rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
				} else
				{
					rcpOrderView.et_common_receipt.setVisibility(View.GONE);
				}
				rcpOrderView.specialReceiptCheckBox.setEnabled(false);
				rcpOrderView.receiptTitleEditText.setEnabled(false);
			} else
			{
				rcpOrderView.specialReceiptCheckBox.setEnabled(true);
				rcpOrderView.receiptTitleEditText.setEnabled(true);
			}

			rcpOrderView.commonReceiptCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton arg0, boolean isCheck)
				{
					if (isCheck)
					{
						rcpOrderView.et_common_receipt.setVisibility(View.VISIBLE);
					} else
					{
						rcpOrderView.et_common_receipt.setVisibility(View.GONE);
					}
					isCommonReceiptCheck = isCheck;
				}
			});
			return convertView;
		}

		/**
		 * Builds the last row, an editable leave-message box whose text is mirrored into
		 * commitMessage.leaveMessage on every change.
		 */
		private View addMessage(View convertView, int position)
		{
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_MESSAGE))
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				msgView = tag.msgItem;
			} else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_message, null);
				msgView = new MessageView();
				msgView.messageEditText = (EditText) convertView.findViewById(R.id.et_leave_message);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_MESSAGE;
				tag.msgItem = msgView;
				convertView.setTag(tag);
			}

			// Refills the box from the draft on each bind, so the text survives the list being
			// redrawn.
			if (commitMessage.leaveMessage != null && commitMessage.leaveMessage != "")
			{
				msgView.messageEditText.setText(commitMessage.leaveMessage);
			}
			// Requests focus when this box was the one last touched, so focus returns after
			// notifyDataSetChanged rebinds the row.
			if (index == position)
			{
				msgView.messageEditText.requestFocus();
			}
			msgView.messageEditText.setOnTouchListener(new OnTouchListener()
			{
				@Override
				public boolean onTouch(View view, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						// 记录点击处的position
						index = position;
					}
					return false;
				}
			});
			// Locked after a commit, matching the receiver row.
			if (ORDER != null)
			{
				msgView.messageEditText.setEnabled(false);
			} else
			{
				msgView.messageEditText.setEnabled(true);
			}
			msgView.messageEditText.addTextChangedListener(new TextWatcher()
			{
				Toast mToast = null;

				@Override
				public void afterTextChanged(Editable s)
				{
					// Input past MAX_CHARACTER_COUNT is trimmed by deleting the character just
					// before the caret. Example: typing a 401st character at the end leaves the
					// selection at 401, so delete(400, 401) removes it and the text is back to
					// 400.
					int nSelStart = msgView.messageEditText.getSelectionStart();
					int nSelEnd = msgView.messageEditText.getSelectionEnd();
					boolean nOverMaxLength = s.length() > MAX_CHARACTER_COUNT ? true : false;

					if (nOverMaxLength)
					{
						// Long-click is turned off at and above the limit, which blocks the text
						// menu used for pasting; below the limit it is turned back on.
						msgView.messageEditText.setLongClickable(false);
						// One Toast per watcher is reused, so repeated overflows show it again
						// instead of stacking new ones.
						if (mToast == null)
						{
							mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(), Toast.LENGTH_SHORT);
						}
						mToast.show();
						s.delete(nSelStart - 1, nSelEnd);
						msgView.messageEditText.setTextKeepState(s);
					} else if (s.length() == MAX_CHARACTER_COUNT)
					{
						msgView.messageEditText.setLongClickable(false);
						if (mToast == null)
						{
							mToast = Toast.makeText(mContext, getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(), Toast.LENGTH_SHORT);
						}
						mToast.show();
					} else
					{
						msgView.messageEditText.setLongClickable(true);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
					// Copied on each change, so the draft stays current even after the row view is
					// recycled.
					commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
				}
			});
			return convertView;
		}

		/**
		 * Fills a goods row from mainListjJsonArray at position - 2, since rows 0 and 1 are fixed.
		 * A missing key makes getString throw, which stops this binding with a short toast and
		 * leaves the row partly filled.
		 */
		private View addGoodInfo(View convertView, int position)
		{
			GoodInfoView gdInfoView;
			if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_GOODINFO))
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				gdInfoView = tag.gdItem;
			} else
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_order_info, null);
				gdInfoView = new GoodInfoView();
				gdInfoView.goodInfoCheckBox = (CheckBox) convertView.findViewById(R.id.cb_select);
				gdInfoView.goodInfoCheckBox.setVisibility(View.GONE);
				gdInfoView.goodInfoImageView = (ImageView) convertView.findViewById(R.id.iv_good_info);
				gdInfoView.goodInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_info);
				gdInfoView.goodSizeTextView = (TextView) convertView.findViewById(R.id.tv_good_size);
				gdInfoView.goodColortTextView = (TextView) convertView.findViewById(R.id.tv_good_color);
				gdInfoView.goodPriceTextView = (TextView) convertView.findViewById(R.id.tv_good_prices);
				gdInfoView.goodAmountTextView = (TextView) convertView.findViewById(R.id.tv_good_amount);
				gdInfoView.goodGiftTextView = (TextView) convertView.findViewById(R.id.tv_good_gift);
				gdInfoView.tvGoodPackage = (TextView) convertView.findViewById(R.id.tv_good_package);
				gdInfoView.setGoodAmountLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_dynamic_info);
				gdInfoView.setGoodAmountLinearLayout.setVisibility(View.GONE);
				gdInfoView.giftInfoTextView = (TextView) convertView.findViewById(R.id.tv_good_gift_text);
				gdInfoView.giftInfoTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout = (LinearLayout) convertView.findViewById(R.id.ll_order_gift);
				gdInfoView.dividerTextView = (TextView) convertView.findViewById(R.id.tv_divider);
				gdInfoView.giftTextView = (TextView) convertView.findViewById(R.id.tv_order_gift);
				gdInfoView.totalPriceTextView = (TextView) convertView.findViewById(R.id.tv_total_price);
				gdInfoView.totalPriceTextView.setVisibility(View.GONE);
				gdInfoView.dividerTextView.setVisibility(View.GONE);
				gdInfoView.giftLinearLayout.setVisibility(View.GONE);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_GOODINFO;
				tag.gdItem = gdInfoView;
				convertView.setTag(tag);
			}

			try
			{
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(position - 2);
				String imgUrlString = jsonObject.getString("img_url");
				String zhaiyaoString = jsonObject.getString("title");
				jsonObject.getString("goodsid");
				jsonObject.getString("color_title");
				jsonObject.getString("unit_title");
				String priceString = jsonObject.getString("currentPrice");
				String amountString = jsonObject.getString("goodsnum");

				String unit_id = jsonObject.getString("unit_id");
				String unit_basetitle = jsonObject.getString("unit_basetitle");
				String unit_title = jsonObject.getString("unit_title");
				String color_id = jsonObject.getString("color_id");
				String color_title = jsonObject.getString("color_title");
				String color_basetitle = jsonObject.getString("color_basetitle");
				String package_id = jsonObject.getString("package_id");
				String package_title = jsonObject.getString("package_title");
				String package_basetitle = jsonObject.getString("package_basetitle");
				gdInfoView.goodInfoImageView.setTag(imgUrlString);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imgUrlString, gdInfoView.goodInfoImageView, options);
				gdInfoView.goodInfoTextView.setText(zhaiyaoString);
				// A size id of "0" hides the size line; otherwise a colon is added to the label
				// only when it is non-empty. Example: label "Size" and title "XL" show "Size" plus
				// colon in black, then "XL" in red.
				if (unit_id.equals("0"))
				{
					gdInfoView.goodSizeTextView.setVisibility(View.GONE);
				} else
				{
					gdInfoView.goodSizeTextView.setVisibility(View.VISIBLE);

					if (unit_basetitle.length() > 0)
					{
						unit_basetitle = unit_basetitle + getString(R.string.good_colon);
					}
					gdInfoView.goodSizeTextView.setText(Html.fromHtml("<font color=#000000>" + unit_basetitle + "</font>" + " " + "<font color=#ff0000>" + unit_title + "</font>"));
				}

				// Same rule for the colour line: a colour id of "0" hides it.
				if (color_id.equals("0"))
				{
					gdInfoView.goodColortTextView.setVisibility(View.GONE);
				} else
				{
					gdInfoView.goodColortTextView.setVisibility(View.VISIBLE);
					if (color_basetitle.length() > 0)
					{
						color_basetitle = color_basetitle
								+ getString(R.string.good_colon);
					}
					gdInfoView.goodColortTextView.setText(Html
							.fromHtml("<font color=#000000>" + color_basetitle
									+ "</font>" + " " + "<font color=#ff0000>"
									+ color_title + "</font>"));
				}

				// Same rule for the package line: a package id of "0" hides it.
				if (package_id.equals("0"))
				{
					gdInfoView.tvGoodPackage.setVisibility(View.GONE);
				} else
				{
					gdInfoView.tvGoodPackage.setVisibility(View.VISIBLE);

					if (package_basetitle.length() > 0)
					{
						package_basetitle = package_basetitle + getString(R.string.good_colon);
					}
					gdInfoView.tvGoodPackage.setText(Html.fromHtml("<font color=#000000>" + package_basetitle + "</font>" + " " + "<font color=#ff0000>" + package_title + "</font>"));
				}

				// Price and quantity are shown exactly as the cart text gives them, without number
				// formatting.
				gdInfoView.goodPriceTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_prices) + "</font>" + " " + "<font color=#ff0000>" + priceString + "</font>"));
				gdInfoView.goodAmountTextView.setText(Html.fromHtml("<font color=#000000>" + getString(R.string.good_amount) + "</font>" + " " + "<font color=#ff0000>" + amountString + "</font>"));
				// Attached items are matched by the same key getPayJson uses: "goodsid" when isBuy
				// is true, the cart "id" otherwise.
				if (haveGift(jsonObject))
				{
					if (isBuy)
					{
						String giftString = getGiftFromList(jsonObject.getString("goodsid"));
						gdInfoView.goodGiftTextView.setText(Html.fromHtml("<font color=#ff0000>" + getString(R.string.ConfirmOrderActivity_have_gift) + "</font>" + " " + "<font color=#000000>" + giftString + "</font>"));
					} else
					{
						String giftString = getGiftFromList(jsonObject.getString("id"));
						gdInfoView.goodGiftTextView.setText(Html.fromHtml("<font color=#ff0000>" + getString(R.string.ConfirmOrderActivity_have_gift) + "</font>" + " " + "<font color=#000000>" + giftString + "</font>"));
					}
				} else
				{
					// INVISIBLE keeps the gift line's space in the layout.
					gdInfoView.goodGiftTextView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e)
			{
				Toast.makeText(mContext, "Get goodinfo error", Toast.LENGTH_SHORT).show();
			}

			return convertView;

		}

		/**
		 * True when any cart entry names this good in its "parentid"; any JSON error counts as no
		 * gift.
		 */
		private Boolean haveGift(JSONObject jsonObject)
		{
			try
			{
				for (int i = 0; i < cartListjJsonArray.length(); i++)
				{
					if (isBuy)
					{
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("goodsid")))
						{
							return true;
						}
					} else
					{
						if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(jsonObject.getString("id")))
						{
							return true;
						}
					}
				}
				return false;
			} catch (Exception e)
			{
				return false;
			}
		}

		/**
		 * Joins the titles of every entry whose "parentid" equals parentId, each followed by a
		 * space. Example: items titled "Case" and "Film" give "Case Film ". A JSON error returns
		 * null.
		 */
		private String getGiftFromList(String parentId)
		{
			try
			{
				String str = "";
				for (int i = 0; i < cartListjJsonArray.length(); i++)
				{
					if (cartListjJsonArray.getJSONObject(i).getString("parentid").equals(parentId))
					{
						str = str + cartListjJsonArray.getJSONObject(i).getString("title") + " ";
					}
				}
				return str;
			} catch (Exception e)
			{
				return null;
			}

		}

		/**
		 * A view with no tag, or tagged for another row kind, is rejected, so the caller inflates
		 * a new layout.
		 */
		private boolean isTypeCorrect(View convertView, int type)
		{
			return convertView != null && convertView.getTag() != null && ((ItemTag) convertView.getTag()).type == type ? true : false;
		}
	}

	/**
	 * Tag values marking which row layout a recycled view holds.
	 */
	private class ItemType
	{
		public final static int TYPE_BLANK = 0;
		public final static int TYPE_RECEIVERINFO = 1;
		public final static int TYPE_PAYMENTMODE = 2;
		public final static int TYPE_GOODINFO = 3;
		public final static int TYPE_RECEIPTORDER = 4;
		public final static int TYPE_MESSAGE = 5;
		public final static int TYPE_YOUHUIQUAN = 6;
	}

	/**
	 * Set with setTag on each inflated row; only the holder matching type is filled.
	 */
	private class ItemTag
	{
		int type = ItemType.TYPE_BLANK;
		ReceiverInfoView rcvItem;
		PaymentModeView payItem;
		GoodInfoView gdItem;
		ReceiptOrderView rcpItem;
		MessageView msgItem;
		YouhuiquanView youhuiquanItem;
	}

	private class OrderItemView
	{

	}

	/**
	 * Holder caching the receiver row's views.
	 */
	public class ReceiverInfoView
	{
		LinearLayout receiverInfolLinearLayout;
		ImageView receiverInfoImageView;
		TextView tv_consignee;
		TextView tv_phoneNumber;
		TextView receiverInfoTextView;
		ImageView receiverSetAddressImageView;
	}

	/**
	 * Holder for the payment-mode row, including the divider and container hidden for virtual_type
	 * 3.
	 */
	public class PaymentModeView
	{
		TextView paymentModeTextView;
		ImageView weixinModeImageView;
		TextView weixinRecommendTextView;
		TextView weixinModeTextView;
		CheckBox weixinModeCheckBox;
		ImageView alipayModeImageView;
		TextView alipayRecommendTextView;
		TextView alipayModeTextView;
		CheckBox alipayModeCheckBox;

		ImageView unionpayModeImageView;
		TextView unionpayRecommendTextView;
		TextView unionpayModeTextView;
		CheckBox unionpayModeCheckBox;

		ImageView arrivepayModeImageView;
		TextView arrivepayRecommendTextView;
		TextView arrivepayModeTextView;
		CheckBox arrivepayModeCheckBox;
		TextView line;
		LinearLayout ll_arrivepay;
	}

	/**
	 * Holder for a goods row; the bind step hides the selection box, amount editor, gift text,
	 * divider and total line once at inflation.
	 */
	public class GoodInfoView
	{
		CheckBox goodInfoCheckBox;
		ImageView goodInfoImageView;
		TextView goodInfoTextView;
		TextView goodSizeTextView;
		TextView goodColortTextView;
		TextView tvGoodPackage;
		TextView goodPriceTextView;
		TextView goodAmountTextView;
		LinearLayout setGoodAmountLinearLayout;
		TextView goodGiftTextView;
		TextView giftInfoTextView;
		LinearLayout giftLinearLayout;
		TextView dividerTextView;
		TextView giftTextView;
		TextView totalPriceTextView;
	}

	public class ReceiptOrderView
	{
		CheckBox commonReceiptCheckBox;
		TextView contactServiceTextView;
		CheckBox specialReceiptCheckBox;
		EditText receiptTitleEditText;
		EditText et_common_receipt;
		TextView tv_special_receipt;
		TextView tv_contact_service;
	}

	public class MessageView
	{
		EditText messageEditText;
	}
	
	/**
	 * Holder for the virtual_type 3 row: phone box, send-code button and code box.
	 */
	public class YouhuiquanView{
		EditText et_aggrement_phone;
		Button btn_agreement_getverifycode;
		EditText et_aggrement_code;
	}

	/**
	 * initView must run before initBottom, because it parses the goods and computes the totalPrice
	 * that initBottom formats; initValue then reads virtual_type and may start the address load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_confirm_order);
		mContext = ConfirmOrderActivity.this;
		mIntent = getIntent();
		initView();
		initBottom();
		initValue();
	}

	private void initView()
	{
		ll_pullview = (PullToRefreshListView) findViewById(R.id.pull_confirm_order);
		llBack = (LinearLayout) findViewById(R.id.ll_back);
		llBack.setVisibility(View.VISIBLE);
		ivTopBack = (ImageView) findViewById(R.id.img_top_back_back);
		ivTopBack.setOnClickListener(mListener);
		tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(getString(R.string.ConfirmOrderActivity_top_title));

		try
		{
			// The "data" extra must be JSON array text; if it is missing or cannot be parsed, the
			// empty catch below swallows the error and the list shows only the fixed rows.
			String jsonString = mIntent.getStringExtra("data");
			isBuy = mIntent.getBooleanExtra("isBuy", true);

			Log.i("confirm", "=========jsonarray=========");
			Log.i("confirm", jsonString);

			cartListjJsonArray = new JSONArray(jsonString);

			// Order matters: getMainGoodList also builds commitMessage.goodArray through
			// getPayJson.
			getTotalPrice();
			getMainGoodList();

		} catch (Exception e)
		{

		}

		adapter = new ConfirmListAdapter();
		// Pull-to-refresh is turned off; the widget only serves as a list.
		ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Adds currentPrice × goodsnum for every type "1" and type "3" entry into totalPrice. Example:
	 * a main good at "12.50" × 2 and an attached item at "0" × 1 add 25.0. A bad number ends the
	 * loop silently and keeps the partial sum.
	 */
	private void getTotalPrice()
	{
		try
		{
			for (int i = 0; i < cartListjJsonArray.length(); i++)
			{
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1") || jsonObject.getString("type").equals("3"))
				{
					String unitPriceString = jsonObject.getString("currentPrice");
					String amountString = jsonObject.getString("goodsnum");
					float unitPrice = Float.parseFloat(unitPriceString);
					int amount = Integer.parseInt(amountString);
					float singleTotal = unitPrice * amount;
					totalPrice = totalPrice + singleTotal;
				}
			}
		} catch (Exception e)
		{

		}
	}

	/**
	 * Splits the cart entries: type "1" go to mainListjJsonArray, type "3" are appended to the
	 * saleShoppingHm group of their "parentid", other types are ignored. Example: one main good
	 * and two items naming it as parent give one goods row and one group of two.
	 */
	private void getMainGoodList()
	{
		try
		{
			for (int i = 0; i < cartListjJsonArray.length(); i++)
			{
				JSONObject jsonObject = cartListjJsonArray.getJSONObject(i);
				if (jsonObject.getString("type").equals("1"))
				{
					mainListjJsonArray.put(jsonObject);
				} else if (jsonObject.getString("type").equals("3"))
				{
					if (saleShoppingHm.containsKey(jsonObject.getString("parentid")))
					{
						JSONArray t = saleShoppingHm.get(jsonObject.getString("parentid"));
						t.put(t.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), t);
					} else
					{
						JSONArray t = new JSONArray();
						t.put(t.length(), jsonObject);
						saleShoppingHm.put(jsonObject.getString("parentid"), t);
					}
				}
			}
		} catch (Exception e)
		{

		}
		// Runs after the split even when it ended early, turning whatever was collected into order
		// lines.
		getPayJson();
	}

	/**
	 * Builds commitMessage.goodArray: the main good at index i becomes key "i", and item j of its
	 * group becomes "i" + "sale" + j. Example: main index 0 with two attached items gives "0",
	 * "0sale0" and "0sale1".
	 */
	private void getPayJson()
	{
		try
		{
			for (int i = 0; i < mainListjJsonArray.length(); i++)
			{
				GoodMessage goodMessage = new GoodMessage();
				JSONObject jsonObject = mainListjJsonArray.getJSONObject(i);
				String productId = jsonObject.getString("goodsid");
				// A non-numeric goodsid, goodsnum, skuid or storeid throws NumberFormatException,
				// which the JSONException handlers here do not catch; it reaches initView's
				// catch-all and stops the remaining lines.
				goodMessage.productId = Long.parseLong(jsonObject.getString("goodsid"));
				goodMessage.quantum = Integer.parseInt(jsonObject.getString("goodsnum"));
				goodMessage.skuId = Integer.parseInt(jsonObject.getString("skuid"));
				goodMessage.storeId = Integer.parseInt(jsonObject.getString("storeid"));
				goodMessage.unitPrice = jsonObject.getString("currentPrice");
				commitMessage.goodArray.put(Integer.toString(i), goodMessage);
				String id = "";
				String keyId;
				
				// The group key must match how attached items name their parent: the product id
				// when isBuy is true, the cart entry id otherwise.
				if (isBuy)
				{
					keyId = productId;
				} else
				{
					id = jsonObject.getString("id");
					keyId = id;
				}
				if (saleShoppingHm.containsKey(keyId))
				{
					JSONArray jsoncartArray = saleShoppingHm.get(keyId);
					try
					{
						for (int j = 0; j < jsoncartArray.length(); j++)
						{
							if (jsoncartArray.getJSONObject(j).getString("parentid").equals(keyId))
							{
								GoodMessage saleGoodMessage = new GoodMessage();
								saleGoodMessage.productId = Long.parseLong(jsoncartArray.getJSONObject(j).getString("goodsid"));
								saleGoodMessage.quantum = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("goodsnum"));
								saleGoodMessage.skuId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("skuid"));
								saleGoodMessage.storeId = Integer.parseInt(jsoncartArray.getJSONObject(j).getString("storeid"));
								saleGoodMessage.unitPrice = jsoncartArray.getJSONObject(j).getString("currentPrice");
								commitMessage.goodArray.put(Integer.toString(i) + "sale" + j, saleGoodMessage);
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Sets up the bottom bar: hides the select-all box, relabels the button as confirm, and shows
	 * totalPrice.
	 */
	private void initBottom()
	{
		chChoise = (CheckBox) findViewById(R.id.chChoise);
		chChoise.setVisibility(View.GONE);
		btn_pay_bill = (Button) findViewById(R.id.btn_pay_bill);
		btn_pay_bill.setText(getString(R.string.common_confirm));
		btn_pay_bill.setOnClickListener(mListener);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		tvPrice.setText(getString(R.string.ConfirmOrderActivity_no_payment));
		tv_free_shipping = (TextView) findViewById(R.id.tv_free_shipping);
		// The pattern has no required integer digit, so values under 1 format without a leading
		// zero and one is prepended. Example: 0.5 formats as ".50" and shows "0.50", and 12.5
		// shows "12.50"; exactly 0 is handled apart as "0.00".
		DecimalFormat df = new DecimalFormat("########.00");
		if (totalPrice == 0f)
		{
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0.00");
		} else if (totalPrice < 1f)
		{
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + "0" + df.format(totalPrice));
		} else
		{
			tvPrice.setText(getString(R.string.SortSaleActivity_unit_yuan) + df.format(totalPrice));
		}
	}

	/**
	 * virtual_type is 0 when the extra is absent; only for 3 is the address list skipped, since
	 * that order's delivery info carries just youhuiqu_phone.
	 */
	private void initValue()
	{
		virtual_type = mIntent.getIntExtra("virtual_type", 0);
		if(virtual_type != 3){
			runGetAddressListTask();
		}
	}

	/**
	 * Shows the loading dialog on every call but starts a task only when none is pending; mHandler
	 * clears getAddressListTask on 188 or 189, so a later call can start another. The task runs on
	 * threadPool.
	 */
	private void runGetAddressListTask()
	{
		LoadingDialog.showLoading(mContext, mHandler);
		if (getAddressListTask == null)
		{
			getAddressListTask = new GetAddressListTask(mContext, mHandler);

			String[] par = new String[] { "" };

			getAddressListTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * Reads the "Data" value of the address response as text and parses it as an array. An empty
	 * array or a parse error clears both flags, so the receiver row shows the prompt and a tap
	 * opens the add screen.
	 */
	private void getAddressListSuccess(JSONObject jsonObject)
	{
		try
		{

			String json = jsonObject.getString("Data");
			if (json == null)
			{
				haveAddress = false;
				haveDefaultAddress = false;
				adapter.notifyDataSetChanged();
				return;
			}
			addressListJsonArray = new JSONArray(json);

			if (addressListJsonArray.length() > 0)
			{
				haveAddress = true;
			} else
			{
				haveAddress = false;
				haveDefaultAddress = false;
				adapter.notifyDataSetChanged();
				return;
			}

			// findDefaultAddress has already copied the chosen address into commitMessage; only
			// the display strings are built here.
			JSONObject dftObject = findDefaultAddress(addressListJsonArray);
			if (dftObject != null)
			{
				// defaultAddressInfo is province, city and street joined without separators;
				// deliveryArea is not shown but is still sent with the order.
				defaultAddress = dftObject.getString("receiveUserName") + " " + dftObject.getString("receiveUserTel") + "\n" + dftObject.getString("provice")
						+ dftObject.getString("city") + dftObject.getString("deliveryAddress");
				
				defaultAddressId = dftObject.getString("consignee_id");
				defaultAddressName = dftObject.getString("receiveUserName");
				defaultAddressPhone = dftObject.getString("receiveUserTel");
				defaultAddressInfo =  dftObject.getString("provice") + dftObject.getString("city") + dftObject.getString("deliveryAddress");
				haveDefaultAddress = true;
			} else
			{
				// With addresses but none flagged as default, haveAddress stays true, so the row
				// opens the selection screen and the confirm button refuses until one is picked.
				haveDefaultAddress = false;

			}
			adapter.notifyDataSetChanged();

		} catch (JSONException e)
		{
			haveAddress = false;
			haveDefaultAddress = false;
			adapter.notifyDataSetChanged();
			e.printStackTrace();
		}
		ll_pullview.onRefreshComplete();
	}

	/**
	 * Returns the first entry whose "isdefult" is 1, after copying it into commitMessage via
	 * buildAddress; returns null when none matches or when an entry checked before a match lacks
	 * the key.
	 */
	private JSONObject findDefaultAddress(JSONArray jsonArray)
	{
		try
		{
			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject retObject = jsonArray.getJSONObject(i);
				if (jsonArray.getJSONObject(i).getInt("isdefult") == 1)
				{
					buildAddress(retObject);
					return retObject;
				}
			}
		} catch (Exception e)
		{

		}
		return null;
	}

	/**
	 * Copies the seven delivery fields into commitMessage; a missing key stops the copy there, so
	 * earlier fields take the new values and later ones keep the old.
	 */
	private void buildAddress(JSONObject jsonObject)
	{
		try
		{
			commitMessage.receiveUserName = jsonObject.getString("receiveUserName");
			commitMessage.receiveUserTel = jsonObject.getString("receiveUserTel");
			commitMessage.province = jsonObject.getString("provice");
			commitMessage.city = jsonObject.getString("city");
			commitMessage.deliveryArea = jsonObject.getString("deliveryArea");
			commitMessage.deliveryAddress = jsonObject.getString("deliveryAddress");
			commitMessage.deliveryZip = jsonObject.getString("deliveryZip");
		} catch (Exception e)
		{

		}
	}

	/**
	 * Builds the order JSON and starts CommitOrderTask only when none is pending; commitOrderTask
	 * stays set until stopAllTask runs (for example on handler code 208 or 209), so repeated taps
	 * while waiting start nothing.
	 */
	private void runCommitOrderTask()
	{
		try
		{
			if (commitOrderTask == null)
			{
				LoadingDialog.showLoading(mContext, mHandler);
				commitOrderTask = new CommitOrderTask(mContext, mHandler);

				// Building the string first reads the preferences and the rows, so the request
				// carries the latest typed text.
				String commitRequestString = buildCommitOrderString();

				Log.i("confirm", "======COMMIT REQUEST STRING=======");
				Log.i("wh", commitRequestString);
				String[] par = new String[] { commitRequestString };

				commitOrderTask.execute(par);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Switches the screen into pay mode and starts payment for the order in ORDER, choosing the
	 * path by the PAY_TYPE the server returned.
	 */
	private void runPay()
	{
		System.out.println("ORDER=" + ORDER);
		try
		{
			tvTopTitle.setText(getString(R.string.Pay_Confirm));
			btn_pay_bill.setText(getString(R.string.Pay));
			// Rebinding makes the rows see ORDER and lock their inputs.
			adapter.notifyDataSetChanged();

			JSONObject value = ORDER.getJSONObject(Contents.HttpKey.Data);
			// PAY_AMOUNT is divided by 100 for PayOrder; for example 2550 becomes 25.5. The pay
			// type given here is replaced in each branch below.
			PayOrder orderInfo = new PayOrder(value.getString(Contents.HttpResultKey.PAY_ID), value.getString(Contents.HttpResultKey.PAY_TITLE),
					value.getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100, value.getString(Contents.HttpResultKey.PAY_REMARK), "", PayType.ALIPAY, 
					value.getString(Contents.HttpResultKey.PAY_TN), value.getString(Contents.HttpResultKey.PAY_FRONTURL), 
					value.getString(Contents.HttpResultKey.PAY_BACKURL));
			int type = value.getInt(Contents.HttpResultKey.PAY_TYPE);
			if (type == 14) // alipay
			{
				orderInfo.setPayType(PayType.ALIPAY);
				// The handler is passed inside a WeakReference; pay_handler's case 100 handles
				// what comes back.
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(this, new WeakReference<Handler>(pay_handler), orderInfo, false);
			} else if (type == 97) // unionpay
			{
				// Only a non-empty PAY_TN can be paid; otherwise the server's PAY_REMARK is shown.
				if (value.getString(Contents.HttpResultKey.PAY_TN) != null && value.getString(Contents.HttpResultKey.PAY_TN).length() > 0)
				{
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = value.getString(Contents.HttpResultKey.PAY_TN);
					// Keeps the text after "tn="; for example "a=1&tn=ABC" becomes "ABC".
					orderInfo.setTn(tn.substring(tn.indexOf("tn=") + 3));
					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(this, null, orderInfo, false);
				} else
				{
					Toast.makeText(mContext, value.getString(Contents.HttpResultKey.PAY_REMARK), Toast.LENGTH_SHORT).show();
				}
			} else if (type == 100) // pay on delivery
			{
				// No external payment runs for this mode; the success dialog appears at once.
				showArrivePayDialog("1", "");
			} else
			{
				Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives results of the payment started for type 14 and passes them to runAliPayCallBack;
	 * other codes are ignored, and any exception is only logged.
	 */
	Handler pay_handler = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(Message msg)
		{
			try
			{
				switch (msg.what)
				{
				case 100: // alipay result
					runAliPayCallBack(msg);
					break;
				default:
					break;
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Maps the result to status "1" when arg2 is 9000 and "2" otherwise, reports it with
	 * PayCallBackTask, then shows the result dialog.
	 */
	private void runAliPayCallBack(Message msg)
	{
		try
		{
			String status = "2";
			if (msg.arg2 == 9000)
			{
				status = "1";
			}
			JSONObject value = ORDER.getJSONObject(Contents.HttpKey.Data);

			payCallBackTask = new PayCallBackTask();

			// Argument order for PayCallBackTask: pay id, tn, pay id again, status, the raw
			// PAY_AMOUNT (not divided by 100), pay type, local time as yyyy-MM-dd HH:mm:ss, an
			// empty field and the payment message.
			String par[] = { 
					value.getString(Contents.HttpResultKey.PAY_ID), 
					value.getString(Contents.HttpResultKey.PAY_TN),
					value.getString(Contents.HttpResultKey.PAY_ID), 
					status,
					value.getString(Contents.HttpResultKey.PAY_AMOUNT), 
					value.getString(Contents.HttpResultKey.PAY_TYPE),
					(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()).toString(), "", msg.obj.toString() };

			payCallBackTask.execute(par);
			showPayDialog(status, msg.obj.toString());
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns the "pay_result" text into a status and message: "success" in any case gives "1",
	 * anything else "2". null and "fail" show the failure text, "cancel" shows the cancel text,
	 * and an unknown value leaves the message empty.
	 */
	private void runUnionPayCallBack(String data)
	{
		try
		{
			String msg = "";
			String status = "2";
			if (data == null)
			{
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("success"))
			{
				msg = getString(R.string.Pay_Success);
				status = "1";
			} else if (data.equalsIgnoreCase("fail"))
			{
				msg = getString(R.string.Pay_Fail);
			} else if (data.equalsIgnoreCase("cancel"))
			{
				msg = getString(R.string.Pay_Cancel);
			}
			JSONObject value = ORDER.getJSONObject(Contents.HttpKey.Data);

			payCallBackTask = new PayCallBackTask();

			String par[] = { value.getString(Contents.HttpResultKey.PAY_ID), value.getString(Contents.HttpResultKey.PAY_TN),
					value.getString(Contents.HttpResultKey.PAY_ID), status, value.getString(Contents.HttpResultKey.PAY_AMOUNT),
					value.getString(Contents.HttpResultKey.PAY_TYPE), (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()).toString(), "", msg };

			payCallBackTask.execute(par);
			showPayDialog(status, msg);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Shows the non-cancelable pay-on-delivery dialog with receiver and amount. Status "1" gives
	 * two buttons, one closing the screen and one opening ActOrderInfo for this pay id before
	 * closing; any other status gives one dismiss button and the info text.
	 */
	private void showArrivePayDialog(String status, String info) throws Exception
	{
		JSONObject value = ORDER.getJSONObject(Contents.HttpKey.Data);
		final String payId = value.getString(Contents.HttpResultKey.PAY_ID);
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(commitMessage.receiveUserName);
		mDialog.setTvTelContent(commitMessage.receiveUserTel);
		mDialog.setTvAddressContent(commitMessage.province + commitMessage.city + commitMessage.deliveryArea + commitMessage.deliveryAddress);
		mDialog.setPayDes(mContext.getString(R.string.ArrivePay_Amount));
		// The amount is PAY_AMOUNT / 100 as a double; for example 2550 shows as 25.5.
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100));
		mDialog.setTvOrderNoContent(value.getString(Contents.HttpResultKey.PAY_ID));
		if (status.equals("1"))
		{
			mDialog.setFirstLineContent(mContext.getString(R.string.ArrivePay_Success));
			mDialog.setSecondLineContent(mContext.getString(R.string.ArrivePay_Success_Des));
			mDialog.setButtonNum(2);
			mDialog.setPositiveBtnListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					mDialog.cancel();
					finish();
				}
			});
			mDialog.setNegativeBtnListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ActOrderInfo.class);
					intent.putExtra(Contents.IntentKey.orderid, 0);
					intent.putExtra(Contents.IntentKey.order_type, 2);
					intent.putExtra(Contents.IntentKey.ORDER_NO, payId);
					startActivity(intent);
					mDialog.cancel();
					finish();
				}
			});
		} else
		{
			mDialog.setPositiveBtnListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialog.cancel();
				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	/**
	 * Same dialog for online payments; for virtual_type 3 the receiver lines show a label and
	 * youhuiqu_phone instead of the address.
	 */
	private void showPayDialog(String status, String info) throws Exception
	{
		JSONObject value = ORDER.getJSONObject(Contents.HttpKey.Data);
		final String payId = value.getString(Contents.HttpResultKey.PAY_ID);
		final PayDialog mDialog = new PayDialog(mContext);
		mDialog.setCancelable(false);
		if(virtual_type == 3){
			mDialog.setTvNameContent(mContext.getString(R.string.youhuiquan_reciver_phone));
			mDialog.setTvTelContent("");
			mDialog.setTvAddressContent(youhuiqu_phone);
		}else{
			mDialog.setTvNameContent(commitMessage.receiveUserName);
			mDialog.setTvTelContent(commitMessage.receiveUserTel);
			mDialog.setTvAddressContent(commitMessage.province + commitMessage.city + commitMessage.deliveryArea + commitMessage.deliveryAddress);
		}
		mDialog.setTvMoneyContent(mContext.getString(R.string.common_money_unit) + String.valueOf(value.getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100));
		mDialog.setTvOrderNoContent(value.getString(Contents.HttpResultKey.PAY_ID));
		if (status.equals("1"))
		{
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
			mDialog.setSecondLineContent(mContext.getString(R.string.Pay_Success_Des));
			mDialog.setButtonNum(2);
			mDialog.setPositiveBtnListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialog.cancel();
					finish();
				}
			});
			mDialog.setNegativeBtnListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mContext, ActOrderInfo.class);
					intent.putExtra(Contents.IntentKey.orderid, 0);
					intent.putExtra(Contents.IntentKey.order_type, 2);
					intent.putExtra(Contents.IntentKey.ORDER_NO, payId);
					startActivity(intent);
					mDialog.cancel();
					finish();
				}
			});
		} else
		{
			mDialog.setPositiveBtnListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mDialog.cancel();
				}
			});
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
			mDialog.setSecondLineContent(info);
			mDialog.setButtonNum(1);
		}
		mDialog.show();
	}

	/**
	 * Writes commitMessage.goodArray as a JSON array by hand, with numbers bare and the price
	 * quoted. One line looks like
	 * {"productid":5,"skuid":7,"unitprice":"9.90","quantum":1,"storeid":3}.
	 */
	private String buildOrderProductJsonArray()
	{
		StringBuilder json = new StringBuilder();
		json.append('[');
		if (commitMessage.goodArray.size() > 0)
		{
			// HashMap order, so lines may be written in a different order from the screen.
			Iterator<String> iter = commitMessage.goodArray.keySet().iterator();
			while (iter.hasNext())
			{
				Object key = iter.next();
				GoodMessage val = (GoodMessage) commitMessage.goodArray.get(key);
				json.append('{');
				json.append("\"productid\":").append(val.productId).append(',');
				json.append("\"skuid\":").append(val.skuId).append(',');
				json.append("\"unitprice\":").append(JSONObject.quote(String.valueOf(val.unitPrice))).append(',');
				json.append("\"quantum\":").append(val.quantum).append(',');
				json.append("\"storeid\":").append(val.storeId);
				json.append('}').append(',');
			}
		}
		// Drops the comma after the last object before closing the array.
		json.deleteCharAt(json.length() - 1);
		json.append(']');
		return json.toString();
	}

	/**
	 * Writes the delivery object from commitMessage. For virtual_type 3 it first overwrites the
	 * draft, blanking every field except the phone, which comes from youhuiqu_phone.
	 */
	private String buildDeliveryInfoJsonObject()
	{
		StringBuilder json = new StringBuilder();
		if(virtual_type == 3){ // 优惠券
			commitMessage.receiveUserName = "";
			commitMessage.receiveUserTel = youhuiqu_phone;
			commitMessage.province = "";
			commitMessage.city = "";
			commitMessage.deliveryArea = "";
			commitMessage.deliveryAddress = "";
			commitMessage.deliveryZip = "";
		}
		json.append('{');
		// String.valueOf turns a null field into the text null before JSONObject.quote escapes it,
		// so each key is always present.
		json.append("\"ReceiveUserName\":").append(JSONObject.quote(String.valueOf(commitMessage.receiveUserName))).append(',');
		json.append("\"ReceiveUserTel\":").append(JSONObject.quote(String.valueOf(commitMessage.receiveUserTel))).append(',');
		json.append("\"Provice\":").append(JSONObject.quote(String.valueOf(commitMessage.province))).append(',');
		json.append("\"City\":").append(JSONObject.quote(String.valueOf(commitMessage.city))).append(',');
		json.append("\"DeliveryArea\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryArea))).append(',');
		json.append("\"DeliveryAddress\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryAddress))).append(',');
		json.append("\"DeliveryZip\":").append(JSONObject.quote(String.valueOf(commitMessage.deliveryZip)));
		json.append('}');

		Log.i("confirm", "======address String=======");
		Log.i("confirm", json.toString());

		return json.toString();
	}

	/**
	 * Order of steps matters: getPayUserNameAndTel fills pay_username and pay_usertel,
	 * getDataFromView copies them and the typed text into the draft, and only then are the nested
	 * parts written.
	 */
	private String buildCommitOrderString()
	{
		StringBuilder json = new StringBuilder();
		getPayUserNameAndTel();
		getDataFromView();
		String orderProductString = buildOrderProductJsonArray();
		String deliveryInfoString = buildDeliveryInfoJsonObject();

		json.append('{');
		json.append("\"orderProduct\":").append(orderProductString).append(',');
		json.append("\"payContactName\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactName))).append(',');
		json.append("\"payContactTel\":").append(JSONObject.quote(String.valueOf(commitMessage.payContactTel))).append(',');
		// free text typed by the user is escaped so it cannot break the JSON
		json.append("\"leaveMessage\":").append(JSONObject.quote(String.valueOf(commitMessage.leaveMessage))).append(',');
		json.append("\"invoice\":").append(JSONObject.quote(String.valueOf(commitMessage.invoice))).append(',');
		json.append("\"deliveryInfo\":").append(deliveryInfoString).append(',');
		// payment is written as a bare number, for example "payment":14.
		json.append("\"payment\":").append(commitMessage.payment);
		json.append('}');

		return json.toString();
	}

	/**
	 * Pulls the latest typed values into commitMessage. A row never drawn yields an empty string,
	 * and the receipt text counts as the invoice only while isCommonReceiptCheck is true.
	 */
	private void getDataFromView()
	{
		commitMessage.payContactName = pay_username;
		commitMessage.payContactTel = pay_usertel;

		if (msgView == null)
		{
			commitMessage.leaveMessage = "";
		} else
		{
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}

		if (rcpOrderView == null)
		{
			commitMessage.invoice = "";
		} else
		{
			if (isCommonReceiptCheck)
			{
				commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
			} else
			{
				commitMessage.invoice = "";
			}
		}
	}

	/**
	 * Keeps typed text across the trip to an address screen; recoveryChoice in onResume restores
	 * it.
	 */
	private void saveChoice()
	{
		if (msgView != null)
		{
			commitMessage.leaveMessage = msgView.messageEditText.getText().toString();
		}
		if (rcpOrderView != null)
		{
			commitMessage.invoice = rcpOrderView.et_common_receipt.getText().toString();
		}
	}

	/**
	 * Writes the saved text back only into rows that exist, and only when there is saved text.
	 */
	private void recoveryChoice()
	{
		if (msgView != null && commitMessage.leaveMessage != null && commitMessage.leaveMessage != "")
		{
			msgView.messageEditText.setText(commitMessage.leaveMessage);
		}
		if (rcpOrderView != null && commitMessage.invoice != null && commitMessage.invoice != "")
		{
			rcpOrderView.et_common_receipt.setText(commitMessage.invoice);
		}
	}

	/**
	 * True only for the four codes the payment-mode row sets; the initial 0 counts as no choice.
	 */
	private Boolean isPaymentSelected()
	{
		if (commitMessage.payment == 14 || commitMessage.payment == 16 || commitMessage.payment == 97 || commitMessage.payment == 100)
		{
			return true;
		} else
		{
			return false;

		}
	}

	/**
	 * Reads the saved store info, a JSON text, for the payer name and the saved username for the
	 * payer phone. An empty store entry returns without changes; a parse error is logged and
	 * leaves the name as it was.
	 */
	private void getPayUserNameAndTel()
	{
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
		String storeinfo = helper.getStringValue(Contents.Shared.myshop);
		Log.i("confirm", "===============================" + storeinfo + "----------------");
		if ("".equals(storeinfo))
		{
			return;
		}
		JSONObject json;
		try
		{
			json = new JSONObject(storeinfo);
			pay_username = json.getString(Contents.HttpResultKey.storeName);
			pay_usertel = helper.getStringValue(Contents.Shared.username);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void
			onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The request codes carry different result shapes: RESULT_ADD_ADDRESS wraps the address in
		// a "Data" object inside the "address" extra, while RESULT_MANAGE_ADDRESS passes the
		// address object itself. In both, a missing "address" extra reloads the list from the
		// server.
		switch (requestCode)
		{
		case RESULT_ADD_ADDRESS:
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					String addid = data.getStringExtra("address");
					Log.i("zzzz", "addid:" + addid);

					if (addid != null)
					{
						try
						{
							JSONObject retObject = new JSONObject(addid);
							retObject = retObject.getJSONObject(Contents.HttpKey.Data);
							if (retObject != null)
							{
								buildAddress(retObject);
								defaultAddress = retObject.getString("receiveUserName") + " " + retObject.getString("receiveUserTel") + "\n"
										+ retObject.getString("provice") + retObject.getString("city") + retObject.getString("deliveryAddress");

								defaultAddressId = retObject.getString("consignee_id");
								haveDefaultAddress = true;
								// A newly added address becomes the default and shows that one
								// exists, so later taps open the selection screen.
								haveAddress = true;
								defaultAddressId = retObject.getString("consignee_id");
								defaultAddressName = retObject.getString("receiveUserName");
								defaultAddressPhone = retObject.getString("receiveUserTel");
								defaultAddressInfo = retObject.getString("provice") + retObject.getString("city") + retObject.getString("deliveryAddress");
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
							Log.i("zzzz", "JSONException:" + e.toString());
						}
						// Rebinds the receiver row with the new address, or with the old one after
						// a parse error.
						adapter.notifyDataSetChanged();
					} else
					{
						runGetAddressListTask();
					}
				}
			}

		}
			break;
		case RESULT_MANAGE_ADDRESS:
		{
			if (resultCode == Activity.RESULT_OK)
			{
				if (data != null)
				{
					String addid = data.getStringExtra("address");
					if (addid != null)
					{
						try
						{
							JSONObject retObject = new JSONObject(addid);
							buildAddress(retObject);
							if (retObject != null)
							{
								defaultAddress = retObject.getString("receiveUserName") + " " + retObject.getString("receiveUserTel") + "\n" + retObject.getString("provice")
										+ retObject.getString("city") + retObject.getString("deliveryAddress");
								defaultAddressId = retObject.getString("consignee_id");
								haveDefaultAddress = true;

								defaultAddressId = retObject.getString("consignee_id");
								defaultAddressName = retObject.getString("receiveUserName");
								defaultAddressPhone = retObject.getString("receiveUserTel");
								defaultAddressInfo =  retObject.getString("provice") + retObject.getString("city") + retObject.getString("deliveryAddress");
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e)
						{
							e.printStackTrace();
							Log.i("zzzz", "e:" + e.toString());
						}
					} else
					{
						runGetAddressListTask();
					}
				}
			}

		}
			break;
		case RESULT_UNIPAY:
		{
			// Runs whatever the resultCode; the payment result text is read from the "pay_result"
			// extra.
			runUnionPayCallBack(data.getExtras().getString("pay_result"));
		}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared click listener for the confirm button and the top back arrow.
	 */
	private OnClickListener mListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_pay_bill:
				// A committed order (ORDER set) is paid again rather than committed a second time.
				// Coupon orders skip the address and payment checks and start with verifying the
				// SMS code. Other orders need a default address and a chosen payment mode first.
				if (ORDER != null)
				{
					runPay();
				} else if (virtual_type == 3)
				{
					runVerifySignCodeTask();
				} else
				{
					if (!haveDefaultAddress)
					{
						Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_noaddress_warning), Toast.LENGTH_SHORT).show();
					} else if (!isPaymentSelected())
					{
						Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning), Toast.LENGTH_SHORT).show();
					} else
					{
						// When the "isNeedVerifyCode" extra is true, no commit starts here; the
						// dialog is given mHandler, whose code 220 runs runCommitOrderTask.
						if(getIntent().getBooleanExtra("isNeedVerifyCode", false)){
							VerifyCodeDialog mDialog = new VerifyCodeDialog(mContext, mHandler);
							mDialog.setCancelable(false);
							mDialog.show();
						}else{
							LoadingDialog.showLoading(ConfirmOrderActivity.this);
							runCommitOrderTask();
						}
					}
				}
				break;
			case R.id.img_top_back_back:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives every task result by what code. msg.obj, when present, is parsed as JSON first; a
	 * parse error or any later exception falls to the catch, which stops every task.
	 */
	@SuppressLint("NewApi")
	Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			JSONObject jsonObject = null;
			try
			{
				if (msg.obj != null)
				{
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what)
				{
				case 0: // network timeout
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// Shows the server's Message text; stopAllTask first clears every task field, so
				// each can be started again.
				case 5:
					stopAllTask();
					Toast.makeText(mContext, jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
					break;
				// Clears the tasks and moves on toward the commit, checking only the payment
				// choice and not the address.
				case 7:
					stopAllTask();
					if (!isPaymentSelected())
					{
						Toast.makeText(mContext, getString(R.string.ConfirmOrderActivity_nopayment_warning), Toast.LENGTH_SHORT).show();
					} else
					{
						if(getIntent().getBooleanExtra("isNeedVerifyCode", false)){
							VerifyCodeDialog mDialog = new VerifyCodeDialog(mContext, mHandler);
							mDialog.setCancelable(false);
							mDialog.show();
						}else{
							runCommitOrderTask();
						}
					}
					break;
				case 188: // address list loaded
					LoadingDialog.dismissLoading();
					getAddressListTask = null;
					getAddressListSuccess(jsonObject);
					break;
				case 189: // address list failed
					LoadingDialog.dismissLoading();
					getAddressListTask = null;
					break;
				case 208: // order committed
					LoadingDialog.dismissLoading();
					stopAllTask();
					// From here on ORDER marks the order as committed: rows lock and the confirm
					// button pays instead.
					ORDER = jsonObject;
					runPay();
					break;
				case 209: // order commit failed
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext, jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				// Commits directly, without the address and payment checks the confirm button
				// makes.
				case 220:
					runCommitOrderTask();
					break;
				default:
					break;
				}
			} catch (Exception e)
			{
				stopAllTask();
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	protected void onResume()
	{
		// Reset on every resume; on first start initBottom has already shown the total, and the
		// next instance's getTotalPrice begins from zero.
		totalPrice = 0f;
		super.onResume();
		recoveryChoice();

	}

	@Override
	protected void onDestroy()
	{
		// Cancels pending tasks and stops threadPool from taking new work; work already queued on
		// it still runs.
		super.onDestroy();
		stopAllTask();
		threadPool.shutdown();
		destoryImageBackGround();
	}

	/**
	 * Requests an SMS code for the typed phone with "4" as the first parameter; sendSMSCodeTask
	 * stays set until stopAllTask clears it, and until then further calls send nothing.
	 */
	private void
			runGetSmsCodeTask()
	{
		String phonenum = youhuiquanView.et_aggrement_phone.getText().toString();
		if (sendSMSCodeTask == null)
		{
			sendSMSCodeTask = new SendSMSCodeTask(mContext, mHandler);
			String[] params =
			{ "4", phonenum };
			sendSMSCodeTask.execute(params);
		}
	}

	/**
	 * Needs both the phone and the code. Starts CheckContractStatusTask with (code, phone) only
	 * when none is pending, and records the phone in youhuiqu_phone for the delivery info and
	 * result dialog.
	 */
	private void runVerifySignCodeTask()
	{
		String phonenum = youhuiquanView.et_aggrement_phone.getText().toString();
		String sms = youhuiquanView.et_aggrement_code.getText().toString();
		if (TextUtils.isEmpty(phonenum))
		{
			Toast.makeText(mContext, getString(R.string.youhuiquan_reciver_hint), Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(sms) || TextUtils.isEmpty(phonenum))
		{
			Toast.makeText(mContext, getString(R.string.aggrement_code_hint), Toast.LENGTH_SHORT).show();
		} else
		{
			if (checkContractStatusTask == null)
			{
				checkContractStatusTask = new CheckContractStatusTask(mContext, mHandler);
				String[] params =
				{ sms, phonenum };
				LoadingDialog.showLoading(mContext, mHandler);
				checkContractStatusTask.execute(params);
				youhuiqu_phone = phonenum;
			}
		}
	}

	/************************************
	 * 获取验证码倒计时
	 ********************************************/

	private void startCountDown()
	{
		// Disables the button and counts down on the shared timer, one tick per second starting at
		// once, each tick run on the UI thread. With time at 60 the button shows 60, 59 … 1; on
		// the 61st tick time is 0, so the button is re-enabled with its label and the task cancels
		// itself.
		youhuiquanView.btn_agreement_getverifycode.setEnabled(false);
		task = new TimerTask()
		{
			@Override
			public void run()
			{
				mContext.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (time <= 0)
						{
							youhuiquanView.btn_agreement_getverifycode.setEnabled(true);
							youhuiquanView.btn_agreement_getverifycode.setText(mContext.getString(R.string.aggrement_code_get));
							task.cancel();
						} else
						{
							youhuiquanView.btn_agreement_getverifycode.setText(time + "");
						}
						time--;
					}
				});
			}
		};
		// Set before scheduling because the first tick runs immediately and must see 60.
		time = 60;
		timer.schedule(task, 0, 1000);
	}

	/**
	 * Cancels each pending task with interruption and nulls its field, which is what lets the run
	 * methods start a fresh one.
	 */
	private void stopAllTask()
	{
		if (getAddressListTask != null)
		{
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}

		if (commitOrderTask != null)
		{
			commitOrderTask.cancel(true);
			commitOrderTask = null;
		}

		if (payCallBackTask != null)
		{
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}

		if (gainPayInfoTask != null)
		{
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
		if (sendSMSCodeTask != null)
		{
			sendSMSCodeTask.cancel(true);
			sendSMSCodeTask = null;
		}

		if (checkContractStatusTask != null)
		{
			checkContractStatusTask.cancel(true);
			checkContractStatusTask = null;
		}
	}

	private void destoryImageBackGround()
	{
		VpAux.destroyView(this);
	}
}
