/*
 * Shows the details of one order, with a status heading picked from an integer type passed in the
 * intent. The order data comes either from order JSON passed in the intent or from a GetOrderTask
 * fetch whose replies arrive on the Handler. initOrderInfo is the one place that maps a reply onto
 * the views: it adds one inflated row per product and stores the shipping-status link that the
 * ship-detail view opens in WebActivity. getOrderTask also acts as a guard, since it is non-null
 * only while a fetch is running. initView must run before initValue because initValue writes into
 * the views it finds.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.GetOrderTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only for the back button in the title bar; the ship-detail,
 * order-code and phone views get their own anonymous listeners.
 */
public class OrderInfoActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Status code read in initValue; 1 to 5 choose the heading text, and any other value leaves
     * the layout's own text.
     */
    private int order_type;
    /**
     * Order number sent as the only parameter of GetOrderTask; if the extra is absent,
     * String.valueOf turns it into the text "null".
     */
    private String order_No;
    /**
     * True means fetch from the network; initValue defaults it to true when the extra is absent.
     */
    private boolean mLoadInfo = false;

    /**
     * Non-null while a fetch is running, which stops runGetOrderTask from starting a second one;
     * cleared on a data reply or by stopAllTask.
     */
    private GetOrderTask getOrderTask = null;
    private TextView tv_type_title = null;
    private TextView tv_orderDescription = null;
    private TextView tv_paymentTime = null;
    private TextView tv_orderedTime = null;
    private TextView tv_orderCode = null;
    private TextView tvOrderProfit = null;
    private TextView tvOrderIntegral = null;
    private TextView tv_ordersOffers = null;
    private TextView tv_shippingRates = null;
    private TextView tv_totalPrice = null;
    private TextView tv_consignee = null;
    private TextView tv_phoneNumber = null;
    private TextView tv_buyerRemark = null;
    private TextView tv_deliveryAddress = null;
    private LinearLayout ll_poduct_goods = null;
    private LinearLayout ll_shipinfo = null;
    private TextView tv_shipdetail = null;
    /**
     * Filled by initOrderInfo, so it stays null until order data has been shown, and a tap on ship
     * detail before then passes a null URL extra.
     */
    private String orderStatusUrl = null;
    private Activity mContext = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        allActivity.add(this);
        setContentView(R.layout.activity_order_info);
        mContext = this;
        initTitleBar();
        initView();
        // initValue may call initOrderInfo at once, so the views must already be found by
        // initView.
        initValue();
    }

    @Override
    protected void onDestroy() {
        destoryImageBackGround();
        // Cancels any running fetch before the activity is torn down.
        stopAllTask();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
    }

    /**
     * init the title bar
     */
    private void initTitleBar() {
        TextView title = (TextView) findViewById(R.id.tv_top_title);
        title.setText(R.string.order_info_name);

        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setOnClickListener(this);
        ll_back.setVisibility(View.VISIBLE);
    }

    /**
     * find the views and set their listeners
     */
    private void initView() {
        tv_type_title = (TextView) findViewById(R.id.tv_type_title);
        tv_orderDescription = (TextView) findViewById(R.id.tv_orderDescription);
        tv_paymentTime = (TextView) findViewById(R.id.tv_paymentTime);
        tv_orderedTime = (TextView) findViewById(R.id.tv_orderedTime);
        tv_orderCode = (TextView) findViewById(R.id.tv_orderCode);
        tvOrderProfit = (TextView) findViewById(R.id.tv_order_profit);
        tvOrderIntegral = (TextView) findViewById(R.id.tv_order_integral);
        tv_ordersOffers = (TextView) findViewById(R.id.tv_ordersOffers);
        tv_shippingRates = (TextView) findViewById(R.id.tv_shippingRates);
        tv_totalPrice = (TextView) findViewById(R.id.tv_totalPrice);
        tv_consignee = (TextView) findViewById(R.id.tv_consignee);
        tv_phoneNumber = (TextView) findViewById(R.id.tv_phoneNumber);
        tv_buyerRemark = (TextView) findViewById(R.id.tv_buyerRemark);
        tv_deliveryAddress = (TextView) findViewById(R.id.tv_deliveryAddress);
        ll_poduct_goods = (LinearLayout) findViewById(R.id.ll_poduct_goods);
        ll_shipinfo = (LinearLayout) findViewById(R.id.activityorderinfo_ll_shipinfo);
        tv_shipdetail = (TextView) findViewById(R.id.tv_check_shipnfo);

        tv_shipdetail.setFocusable(true);
        tv_shipdetail.setFocusableInTouchMode(true);
        tv_shipdetail.requestFocus();

        tv_shipdetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderInfoActivity.this, WebActivity.class);
                intent.putExtra(Contents.IntentKey.url, orderStatusUrl);
                // The title extra joins the order-number label, the code currently shown and the
                // ship-info label, so it reflects whatever initOrderInfo last wrote.
                intent.putExtra(Contents.IntentKey.info, getString(R.string.order_info_order_num) + tv_orderCode.getText().toString() + getString(R.string.layout_activityorderinfo_shipinfo));
                startActivity(intent);
            }
        });

        tv_orderCode.setLongClickable(true);
        tv_orderCode.setOnLongClickListener(new View.OnLongClickListener() {

            @SuppressLint("NewApi")
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(OrderInfoActivity.this, getString(R.string.layout_activityorderinfo_copy), Toast.LENGTH_SHORT).show();
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(tv_orderCode.getText().toString()); //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可
                // Returning false leaves the long press unconsumed, so the view's default
                // long-press handling still runs after the copy.
                return false;
            }
        });
    }

    /**
     * init the value
     */
    @SuppressWarnings("deprecation")
    private void initValue() {
        // The extras are read outside the try block; only the JSON and fetch steps below fall
        // under the network fallback.
        Bundle bundle = getIntent().getExtras();
        order_No = bundle.getString(Contents.IntentKey.ORDER_NO);
        order_type = bundle.getInt(Contents.IntentKey.order_type);
        // Example: types 4 and 5 both show the closed heading, while 0, which getInt returns when
        // the key is absent, falls to default and changes nothing.
        switch (order_type) {
            case 1: {
                tv_type_title.setText(getString(R.string.order_info_status_unpayment));
            }
            break;
            case 2: {
                tv_type_title.setText(getString(R.string.order_info_status_payment));
            }
            break;
            case 3: {
                tv_type_title.setText(getString(R.string.order_info_status_deliver));
            }
            break;
            case 4: {
                tv_type_title.setText(getString(R.string.order_info_status_close));
            }
            break;
            case 5: {
                tv_type_title.setText(getString(R.string.order_info_status_close));
            }
            break;
            default:
                break;
        }
        mLoadInfo = bundle.getBoolean(Contents.IntentKey.LOAD_INFO, true);
        // Any failure while using the bundled JSON (key missing, malformed text or a field absent)
        // falls back to fetching from the network. Product rows added before the failure are
        // removed first; other fields already filled stay as they are.
        try {
            if (!mLoadInfo) {
                // no need to load order info,just use the info we have from the bundle
                initOrderInfo(new JSONObject(bundle.getString(Contents.IntentKey.OEDER_INFO)));
            } else {
                // load order info from the net
                runGetOrderTask();
            }
        } catch (Exception e) {
            // load order info from the net
            ll_poduct_goods.removeAllViews();
            runGetOrderTask();
        }
    }

    /**
     * run the getOrderTask
     */
    private void runGetOrderTask() {
        // Example: a second call while a fetch is running does nothing, so no second loading
        // dialog or task is started.
        if (getOrderTask == null) {
            LoadingDialog.showLoading(mContext, handler);
            getOrderTask = new GetOrderTask(this, handler);
            // The single task parameter is the order number as text.
            String[] params = new String[]{new StringBuilder(String.valueOf(order_No)).toString()};
            getOrderTask.execute(params);
        }
    }

    /**
     * init the order info
     *
     * @param result
     * @throws JSONException
     */
    @SuppressWarnings("deprecation")
    private void initOrderInfo(JSONObject result) throws JSONException {
        // Expects a reply of the form {Data:{customer:{...}, productList:[...], ...}}; any missing
        // key makes getJSONObject, getJSONArray or getString throw JSONException to the caller,
        // which is initValue's catch or the handler's catch.
        JSONObject dataJSON = result.getJSONObject(Contents.HttpKey.Data);
        JSONObject customerJSON = dataJSON.getJSONObject(Contents.HttpResultKey.customer);

        tv_consignee.setText("" + customerJSON.getString(Contents.HttpResultKey.consignee));
        tv_phoneNumber.setText("" + customerJSON.getString(Contents.HttpResultKey.phoneNumber));
        tv_phoneNumber.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The number is read from the view at click time, so it is whatever the latest
                // load wrote; a blank value shows no dialog.
                final String inputStr = tv_phoneNumber.getText().toString();
                if (inputStr.trim().length() == 0) {
                    return;
                }
                new AlertDialog.Builder(v.getContext())
                        .setTitle(getString(R.string.order_info_conact_consignee) + inputStr)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(getString(R.string.order_info_conact_consignee),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        // This action places the call directly instead of opening
                                        // the dialer, which needs the CALL_PHONE permission.
                                        Intent phoneIntent = new Intent("android.intent.action.CALL",
                                                Uri.parse("tel:" + inputStr));
                                        startActivity(phoneIntent);
                                        dialog.cancel();
                                        dialog.dismiss();
                                    }

                                }).setNegativeButton(getString(R.string.order_info_send_sms), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The negative button opens a text message to the same number
                                // through the smsto scheme.
                                Uri smsToUri = Uri.parse("smsto:" + inputStr);
                                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                                startActivity(intent);
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        tv_buyerRemark.setText(getString(R.string.order_info_remark) + customerJSON.getString(Contents.HttpResultKey.buyerRemark));
        tv_deliveryAddress.setText(getString(R.string.layout_activityorderinfo_address) + customerJSON.getString(Contents.HttpResultKey.deliveryAddress));

        // Rows are appended, never replaced, so showing a second reply would duplicate them;
        // initValue's catch clears the container for this reason before fetching.
        JSONArray jsonArray = dataJSON.getJSONArray(Contents.HttpResultKey.productList);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject json = jsonArray.getJSONObject(i);
            View view = LayoutInflater.from(this).inflate(R.layout.view_order_info_goods, null);
            TextView tv_productName = (TextView) view.findViewById(R.id.tv_productName);
            TextView tv_productPrice = (TextView) view.findViewById(R.id.tv_productPrice);
            TextView tv_productQuantity = (TextView) view.findViewById(R.id.tv_productQuantity);
            ImageView iv_productImage = (ImageView) view.findViewById(R.id.iv_productImage);

            tv_productName.setText(json.getString(Contents.HttpResultKey.productName));
            tv_productPrice.setText(json.getString(Contents.HttpResultKey.productPrice));
            tv_productQuantity.setText(json.getString(Contents.HttpResultKey.quantity));
            //set the image
            String productImage = json.getString(Contents.HttpResultKey.productImage);
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // Each row's image is loaded asynchronously by Universal Image Loader into its own
            // ImageView.
            imageLoader.displayImage(productImage, iv_productImage, options);

            ll_poduct_goods.addView(view);
        }
        tv_totalPrice.setText("" + dataJSON.getString(Contents.HttpResultKey.totalPrice));
        tv_shippingRates.setText("" + dataJSON.getString(Contents.HttpResultKey.shippingRates));
        tv_ordersOffers.setText("" + dataJSON.getString(Contents.HttpResultKey.ordersOffers));
        // The code written here is what the long-press copy and the ship-detail title read later.
        tv_orderCode.setText("" + dataJSON.getString(Contents.HttpResultKey.orderNo));

        tvOrderProfit.setText("" + dataJSON.getString(Contents.HttpResultKey.profit));
        tvOrderIntegral.setText("" + dataJSON.getString(Contents.HttpResultKey.integral));

        tv_orderedTime.setText("" + dataJSON.getString(Contents.HttpResultKey.orderedTime));
        tv_paymentTime.setText("" + dataJSON.getString(Contents.HttpResultKey.paymentTime));
        tv_orderDescription.setText("" + dataJSON.getString(Contents.HttpResultKey.orderDescription));
        orderStatusUrl = dataJSON.getString(Contents.HttpResultKey.orderStatusUrl);
        // An empty link hides the whole shipping-info row; otherwise the row stays visible and its
        // link opens in WebActivity.
        if (orderStatusUrl == null || "".equals(orderStatusUrl)) {
            ll_shipinfo.setVisibility(View.GONE);
        }
    }

    /***
     * the handler to handle the msg
     */
    @SuppressWarnings("deprecation")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LoadingDialog.dismissLoading();
            super.handleMessage(msg);
            LoadingDialog.dismissLoading();
            JSONObject result = null;
            try {
                if (msg.obj != null) {
                    result = new JSONObject(msg.obj.toString());
                    // Example: a ResultCode of 1000 goes on to the switch; any other value shows
                    // the server's Message and returns without looking at what.
                    if (result.getInt(Contents.HttpKey.ResultCode) != 1000) {
                        Toast.makeText(mContext, result.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        return;
                    }
                }
                switch (msg.what) {
                    case 0:
                        stopAllTask();
                        Toast.makeText(OrderInfoActivity.this,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 26:
                        // Clearing the reference first lets a later runGetOrderTask start a fresh
                        // fetch.
                        getOrderTask = null;
                        initOrderInfo(result);
                        break;
                    case 155:
                        stopAllTask();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext,
                        getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * stop the order task
     */
    private void stopAllTask() {
        // cancel(true) may interrupt the running task, and clearing the reference lets
        // runGetOrderTask start again.
        if (getOrderTask != null) {
            getOrderTask.cancel(true);
            getOrderTask = null;
        }
    }

}
