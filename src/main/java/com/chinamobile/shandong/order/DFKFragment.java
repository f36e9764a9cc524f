/*
 * Shows one order category in a pull-to-refresh list, loading pages from the server by a status
 * number, and lets the user pay an order from a row's button. Paying runs in a chain: the user
 * picks a method in a dialog, the GainPayInfo request is sent for that order number, and the reply
 * goes to an Alipay or UnionPay pay object from ZTEPayFactory. The result is then reported to
 * PayCallBack and shown in a result dialog. mPayJson and orderPosition carry the pay reply and the
 * row index from the pay request to these callbacks, so a pay request must come first. Alipay
 * results arrive as payHandler messages, while UnionPay results come in as a string through the
 * public runUnionPayCallBack.
 */
package com.chinamobile.shandong.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.OrderInfoActivity;
import com.chinamobile.shandong.bean.DFKorderBean;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.pay.PayOrder;
import com.chinamobile.shandong.pay.PayType;
import com.chinamobile.shandong.pay.ZTEPayFactory;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PayDialog;
import com.chinamobile.shandong.util.PayTypeDialog;
import com.chinamobile.shandong.util.UiUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

@SuppressLint({"HandlerLeak","SimpleDateFormat"} )
public class DFKFragment extends BaseOrderFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

    // Static, so one value is shared by every instance; each onCreate overwrites it with that
    // instance's argument.
    private static int STATUS;
    // Holds the GainPayInfo reply that the pay callbacks read; showPayDialog replaces it with the
    // paid row's bean as JSON.
    private JSONObject mPayJson;

    // Stores the status under "status_number", the key onCreate reads back.
    public static DFKFragment newInstance(int status) {
        DFKFragment mFragment = new DFKFragment();
        Bundle args = new Bundle();
        args.putInt("status_number", status);
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments set by newInstance; without them getArguments() returns null and
        // this line throws.
        STATUS = getArguments().getInt("status_number");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads page 1 and replaces the list each time the fragment becomes visible.
        if (isVisibleToUser) {
            LoadingDialog.showLoading(getActivity());
            runHttpDataTask(1, false);
        }
    }


    // Fetches one page for STATUS. curPage always names the next page to request: a refresh resets
    // it to 1 before appending and each non-empty page then adds one. For example, a refresh loads
    // page 1 and leaves curPage at 2, and a pull-up then asks for page 2 and leaves it at 3. An
    // empty page leaves curPage unchanged.
    private void runHttpDataTask(final int page, final boolean loadMore) {
        onOrderHttpData(page, STATUS, new BaseResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                if (HttpHelper.isSuccess(getActivity(), content, false)) {
                    DFKorderBean obj = JSON.parseObject(content, DFKorderBean.class);
                    Log.d("aaa","result "+content);
                    // 1000 is the success code; any other code shows the server's Message.
                    if (obj.ResultCode == 1000) {
                        if (obj.Data != null && obj.Data.size() > 0) {
                        	Log.d("aaa","success"+ obj.Data.size());
                            // Old rows are cleared only when the new page has data, so a refresh
                            // that returns an empty list keeps the rows already shown.
                            if (!loadMore) {
                                curPage = 1;
                                mAdapter.clearDate();
                            }
                            mAdapter.setNewData(obj, STATUS);
                            curPage++;
                        } else {
                            if (loadMore) {
                                Toast.makeText(getActivity(), "没有更多数据了", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), obj.Message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, String content) {
                super.onFailure(statusCode, content);
                HttpHelper.httpFailure(getActivity(), statusCode, content);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                LoadingDialog.dismissLoading();
                if (mPullListView != null) {
                    mPullListView.onRefreshComplete();
                }
            }
        });

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Label shows the abbreviated date and time of this refresh.
        String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Update the LastUpdatedLabel
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
        runHttpDataTask(1, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Asks for the page after the last non-empty one loaded.
        runHttpDataTask(curPage, true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.action_b:
                // The pay button's tag holds its row bean; POSITION is the row index that
                // showPayDialog later looks up in the adapter.
                DFKorderBean.DFKdateBean bean = (DFKorderBean.DFKdateBean)view.getTag();
                String orderNo = bean.orderNo;
                Log.d("aaa", "orderNo"+orderNo);
                onPayOrder(orderNo,bean.POSITION);
                break;
            default:
                break;
        }
    }

    // Opens the payment-type dialog. Confirming with a method chosen requests pay info for the
    // order. The dialog closes right after the request is sent, without waiting for the reply.
    private void onPayOrder(final String orderNo,final int position) {
        final PayTypeDialog mDialog = new PayTypeDialog(getActivity());
        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // payment 0 means no method was chosen, so confirming then only closes the dialog.
                if (mDialog.payment != 0) {
                    LoadingDialog.showLoading(getActivity());
                    RequestParams params = new RequestParams();
                    params.put("orderNo", orderNo);
                    // Saved before the request so the result dialog can find the paid row.
                    orderPosition =position;
                    params.put("payment", mDialog.payment);
                    HttpHelper.loadHttpData(HttpRequestUrl.GainPayInfo, params, new BaseResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            Log.d("aaa",content);
                            Log.d("http", "" + content);
                            if (HttpHelper.isSuccess(getActivity(), content, true)) {
                                // Kept in the field because the pay callbacks read it after this
                                // method returns.
                                mPayJson = JSON.parseObject(content);
                                onStartPay(mPayJson);

                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            LoadingDialog.dismissLoading();
                        }
                    });
                }
                mDialog.cancel();
            }
        });
        mDialog.setNegativeBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    // Builds a PayOrder from the reply's Data object and starts the payment chosen by its pay
    // type. The amount is divided by 100, so 1999 becomes 19.99. Type 14 pays with Alipay, 97 with
    // UnionPay, and 100 only shows a paid toast; any other type, or any exception such as a
    // missing Data object, shows Pay_None. The loading dialog is closed in every case.
    private void onStartPay(JSONObject payJson) {
        try {
            JSONObject dataJson = payJson.getJSONObject(Contents.HttpKey.Data);

            // ALIPAY here is only a starting value; each branch below sets the type it uses.
            PayOrder payOrder = new PayOrder(dataJson.getString(Contents.HttpResultKey.PAY_ID),
                    dataJson.getString(Contents.HttpResultKey.PAY_TITLE),
                    dataJson.getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100,
                    dataJson.getString(Contents.HttpResultKey.PAY_REMARK),
                    "",
                    PayType.ALIPAY,
                    dataJson.getString(Contents.HttpResultKey.PAY_TN),
                    dataJson.getString(Contents.HttpResultKey.PAY_FRONTURL),
                    dataJson.getString(Contents.HttpResultKey.PAY_BACKURL));

            int type = dataJson.getIntValue(Contents.HttpResultKey.PAY_TYPE);
            Log.d("http", " data：" + dataJson);
            if (type == 14) {// ALI_Pay
                payOrder.setPayType(PayType.ALIPAY);
                ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(), new WeakReference<Handler>(payHandler), payOrder, false);
            } else if (type == 97) {// UNION_Pay
                // With no TN the server's remark is shown and no payment starts.
                if (TextUtils.isEmpty(dataJson.getString(Contents.HttpResultKey.PAY_TN))) {
                    Toast.makeText(getActivity(), dataJson.getString(Contents.HttpResultKey.PAY_REMARK), Toast.LENGTH_SHORT).show();
                } else {
                    payOrder.setPayType(PayType.UNIONPAY);
                    String tn = dataJson.getString(Contents.HttpResultKey.PAY_TN);
                    // Keeps the text after "tn=", so "a&tn=123" gives "123". If "tn=" is absent,
                    // indexOf gives -1 and the first two characters are dropped, so "abcd" gives
                    // "cd".
                    payOrder.setTn(tn.substring(tn.indexOf("tn=") + 3));
                    // No handler is passed, so this result does not reach payHandler.
                    ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(), null, payOrder, false);
                }
            } else if (type == 100) {
                Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
            } else {
                UiUtils.ToastMessage(getActivity(), getString(R.string.Pay_None));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.Pay_None), Toast.LENGTH_SHORT).show();
        } finally {
            LoadingDialog.dismissLoading();
        }
    }

    // Uses the looper of the thread that constructs the fragment. Only what == 100 is handled, as
    // an Alipay result; other messages are ignored and exceptions are only printed.
    Handler payHandler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 100:// Ali_Pay
                        runAliPayCallBack(msg);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    // Adapter index of the row being paid, set in onPayOrder and read by showPayDialog.
    public int orderPosition;

    // arg2 of 9000 sets state "1" and anything else "2"; msg.obj's text is passed on as the info
    // for both the server report and the dialog.
    private void runAliPayCallBack(Message msg) {
        try {
            /*支付宝传返回值，arg2是9000代表支付成功*/
            String state = "2";
            if (msg.arg2 == 9000) {
                state = "1";
            }
            if (LoadingDialog.isShowing()) {
                LoadingDialog.dismissLoading();
            }
            JSONObject dataJson = mPayJson.getJSONObject(Contents.HttpKey.Data);
            runPayCallBack(dataJson, state, msg.obj.toString());// 支付回调
            showPayDialog(state, msg.obj.toString());// 支付结果对话框
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps the result string to a state and a message, ignoring case. "success" gives state "1";
    // empty, "fail" and "cancel" give state "2" with a fail or cancel message. Any other text
    // gives state "2" with an empty message.
    public void runUnionPayCallBack(String data) {
        try {
            String info = "";
            String state = "2";
            if (TextUtils.isEmpty(data)) {
                info = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("success")) {
                info = getString(R.string.Pay_Success);
                state = "1";
            } else if (data.equalsIgnoreCase("fail")) {
                info = getString(R.string.Pay_Fail);
            } else if (data.equalsIgnoreCase("cancel")) {
                info = getString(R.string.Pay_Cancel);
            }

            JSONObject dataJson = mPayJson.getJSONObject(Contents.HttpKey.Data);
            // A failure to report to the server is ignored, so the result dialog still shows.
            try {
                runPayCallBack(dataJson, state, info);
            } catch (Exception ex) {

            }

            if (LoadingDialog.isShowing()) {
                LoadingDialog.dismissLoading();
            }
            showPayDialog(state, info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Reads the pay id and amount from the pay reply first, because mPayJson is then overwritten
    // with the paid row's fields. The dialog cannot be dismissed with the back key. On success it
    // has two buttons, and the second one opens OrderInfoActivity for the pay id. On failure it
    // has one button, the fail image and the given info.
    private void showPayDialog(String state, String info) throws Exception {
        Log.d("http", "pay");
        final JSONObject dataJson = mPayJson.getJSONObject(Contents.HttpKey.Data);
        final String payId = dataJson.getString(Contents.HttpResultKey.PAY_ID);
        final PayDialog mDialog = new PayDialog(getActivity());
        mDialog.setCancelable(false);
        // Throws if orderPosition is outside the adapter's data, for example after a refresh
        // shrank the list; callers catch it.
        DFKorderBean.DFKdateBean dfKdateBean = (DFKorderBean.DFKdateBean) mAdapter.getNewData().get(orderPosition);
        String string = JSON.toJSONString(dfKdateBean, true);
        JSONObject parseObject = JSONObject.parseObject(string);
        mPayJson = parseObject;
        // With no consignee, the name slot shows a phone label and the address slot shows the
        // phone number.
        if (TextUtils.isEmpty(mPayJson.getString(Contents.HttpResultKey.consignee))){
            Log.i("devlog", "ORDER_INFO ="+ mPayJson.toString());
            mDialog.setTvNameContent(getString(R.string.youhuiquan_reciver_phone));
            mDialog.setTvTelContent("");
            mDialog.setTvAddressContent(mPayJson.getString(Contents.HttpResultKey.phoneNumber));
        }else {
            mDialog.setTvNameContent(mPayJson.getString(Contents.HttpResultKey.consignee));
            mDialog.setTvTelContent(mPayJson.getString(Contents.HttpResultKey.phoneNumber));
            mDialog.setTvAddressContent(mPayJson.getString(Contents.HttpResultKey.deliveryAddress));
        }

        // Shown in the same units as the PayOrder amount, the stored value divided by 100.
        mDialog.setTvMoneyContent(getString(R.string.common_money_unit) +  String.valueOf(dataJson.getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100));
        mDialog.setTvOrderNoContent(dataJson.getString(Contents.HttpResultKey.PAY_ID));

        if (state.equals("1")) {
            mDialog.setFirstLineContent(getString(R.string.Pay_Success));
            mDialog.setSecondLineContent(getString(R.string.Pay_Success_Des));

            mDialog.setButtonNum(2);
            mDialog.setNegativeBtnListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(getActivity(), OrderInfoActivity.class);
                    mIntent.putExtra(Contents.IntentKey.orderid, 0);
                    mIntent.putExtra(Contents.IntentKey.order_type, 1);
                    mIntent.putExtra(Contents.IntentKey.ORDER_NO, payId);
                    startActivity(mIntent);
                    mDialog.cancel();
                }
            });
        } else {
            mDialog.setImageBackground(R.drawable.pay_fail);

            mDialog.setFirstLineContent(getString(R.string.Pay_Fail));
            mDialog.setSecondLineContent(info);

            mDialog.setButtonNum(1);
        }
        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }


    @SuppressLint("SimpleDateFormat") 
    private void runPayCallBack(final JSONObject payJson, String state, String info) throws JSONException {
        RequestParams params = new RequestParams();
        org.json.JSONObject dataJson=new org.json.JSONObject(payJson.toJSONString());
        params.put("payOrdeNo", dataJson.optString(Contents.HttpResultKey.PAY_ID));
        params.put("tn", dataJson.optString(Contents.HttpResultKey.PAY_TN));
        params.put("trade_no", dataJson.optString(Contents.HttpResultKey.PAY_ID));
        params.put("trade_status", state);
        params.put("payAmount", dataJson.optString(Contents.HttpResultKey.PAY_AMOUNT));
        params.put("payment", dataJson.optString(Contents.HttpResultKey.PAY_TYPE));
        // Uses the device's default time zone and locale for the payment date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        params.put("paymentDate", formatter.format(curDate).toString());
        params.put("payBackRemark", "");
        params.put("appBackremark", info);
        HttpHelper.loadHttpData(HttpRequestUrl.PayCallBack, params, new BaseResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String content) {
                Log.e("HttpHelper", "PayCallBackTask=" + content);
                if (HttpHelper.isSuccess2(getActivity(), content, true)) {
                    Log.e("HttpHelper", "PayCallBackTask=" + content);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
}
