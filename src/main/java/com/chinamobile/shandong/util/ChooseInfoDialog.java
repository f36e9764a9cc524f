/*
 * Shows a product-options dialog where the user picks unit, colour and package values plus a
 * quantity, then either buys now, adds to the cart, or saves a bulk order. The constructor parses
 * the product JSON into option lists (initData), binds the views (initView) and fills the initial
 * texts and option grids (initValue). Grid taps toggle a selection and call
 * showChosedPriceAndStock, which looks up the matching SKU and keeps it in jsonSkuObject. The OK
 * button reads that SKU and either starts a background task or opens the order screen directly.
 * Every task reports back through the shared handler, which continues the same buy or cart path.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.activity.ConfirmOrderActivity;
import com.chinamobile.shandong.task.ActivityCheckTask;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.AddToShopCartAsyncTask;
import com.chinamobile.shandong.util.Contents.HttpResultKey;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ChooseInfoDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * Activity that supplies strings and toasts and launches the order screen; in bulk mode this
     * activity is also finished.
     */
    private Activity context;
    /**
     * 加入购物车/立即购买标志
     */
    private boolean TAG_BUY_OR_CART;
    /**
     * 单位栏
     */
    private view_choose_info vc_1;
    /**
     * 颜色栏
     */
    private view_choose_info vc_2;
    /**
     * 制式栏
     */
    private view_choose_info vc_3;
    /**
     * 视图
     */
    private View mDialogView;
    /**
     * 确定按钮
     */
    private Button btn_ok;

    /**
     * Close icon; a click on it only dismisses the dialog.
     */
    private ImageView bt_close;
    /**
     * 商品图片
     */
    private ImageView iv_goodinfo;
    /**
     * 价格
     */
    private TextView tv_price;
    /**
     * 库存信息
     */
    private TextView tv_storecount;
    /**
     * 商品描述
     */
    private TextView tv_description;
    /**
     * 已选
     */
    private TextView tv_choose1;
    /**
     * 已选
     */
    private TextView tv_choose2;
    /**
     * 已选
     */
    private TextView tv_choose3;
    /**
     * 立即购买或者加入购物车的文字
     */
    private TextView tv_buyorcart;

    /**
     * json集合
     */
    private JSONArray jsonSkusArray;
    /**
     * SKU that matches the current full selection, or null while the selection is incomplete or
     * matches nothing. When no SKU has any option, initData sets it to the first SKU. The order,
     * cart, activity-check and bulk paths all read it.
     */
    private JSONObject jsonSkuObject;
    /**
     * Whole product object passed to the constructor. It supplies image, name, SellPrice, Stock,
     * Gifts and virtual_type, and the bulk path writes SkuID into it before saving.
     */
    private JSONObject jsonTotolObject;

    /**
     * 数量加一按钮
     */
    private ImageButton ib_add;
    /**
     * 数量减一按钮
     */
    private ImageButton ib_minus;

    /**
     * 数量
     */
    private EditText et_num;

    /**
     * 商品ID，必须要有
     */
    private String productid;
    /**
     * 选择项数据
     */
    private List<String> unitList = new ArrayList<String>();
    /**
     * Like unitList, these hold each distinct option title once, in the order SKUs first show it.
     */
    private List<String> colorList = new ArrayList<String>();
    private List<String> packageList = new ArrayList<String>();

    /**
     * Base titles of the option rows: index 0 unit, 1 colour, 2 package. A slot stays null when no
     * SKU has that option with an id above 0; its row then gets no adapter and CheckAllChosed
     * treats it as already chosen.
     */
    private String[] titleStrings = new String[3];

    /**
     * When true, the quantity controls are locked and buy-now runs the activity check before the
     * order screen.
     */
    private Boolean isHotSlae = false;

    /**
     * Receives message 217 carrying the raw add-product result.
     */
    private Handler goodsDetailHandler;

    /**
     * When true, OK first runs AddProductsTask; the success case 124 clears it and then continues
     * to buy or cart.
     */
    private Boolean addGood = false;
    /**
     * Store id sent with every order, cart and activity-check payload.
     */
    private String mStoreid;
    /**
     * Last SKU id put into a payload, "0" when no SKU applies.
     */
    private String mSkuID;
    /**
     * Set from the activity-check result and passed to the order screen.
     */
    private boolean isNeedVerifyCode = false;
    /**
     * Each task field is non-null only while that task is pending; addProduct and runCheckActivity
     * start nothing while theirs is set, and stopAllTask cancels and clears all three.
     */
    private AddToShopCartAsyncTask addToShopCartAsyncTask = null;
    private AddProductsTask addProductsTask = null;
    private ActivityCheckTask activityCheckTask = null;
    /**
     * Becomes true once the add-product result 124 arrives.
     */
    public Boolean isAddSucc = false;
    /**
     * mobile and activityId come from setActivityParam and go only into the activity-check
     * request.
     */
    private String mobile;
    private int activityId;

    /**
     * An adapter exists only for a row whose base title is non-blank, since initValue creates them
     * only in that case.
     */
    private MyGridAdapter myUnitAdapter, myColorAdapter, myPackageAdapter;

    /**
     * Current quantity. It starts at 1 and is re-read from et_num on every text change and at the
     * start of every click.
     */
    private int oldnum = 1;

    /**
     * Handles results from the tasks and the loading dialog. msg.obj, when present, is parsed as
     * JSON first, so a non-JSON obj throws and skips the whole switch.
     */
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    // Network timeout: drop the spinner, tell the user and cancel every pending
                    // task so a new attempt can start.
                    case 0:// 网络超时
                        LoadingDialog.dismissLoading();
                        Toast.makeText(context, context.getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        break;
                    // Only hides the spinner and cancels the tasks, without any message to the
                    // user.
                    case 155:
                        LoadingDialog.dismissLoading();
                        stopAllTask();
                        break;
                    case 125:// 请求失败
                        LoadingDialog.dismissLoading();
                        stopAllTask();
                        // Shows the server's message field from the failed response.
                        String response = jsonObject.getString(HttpResultKey.message);
                        Toast.makeText(context, response, Toast.LENGTH_SHORT).show();
                        break;
                    case 206:
                        // Cart result. Clearing the field first means a later add does not see a
                        // stale task.
                        addToShopCartAsyncTask = null;
                        LoadingDialog.dismissLoading();
                        try {
                            // A data value equal to the literal text "null" counts as failure;
                            // otherwise the response's "Message" field is shown. Any missing key
                            // is swallowed, so no toast appears.
                            if (jsonObject.getString(HttpResultKey.data).equals("null")) {
                                Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_addtocart_fail), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    case 207:
                        addToShopCartAsyncTask = null;
                        LoadingDialog.dismissLoading();
                        Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_addtocart_fail), Toast.LENGTH_SHORT).show();
                        break;
                    case 124:// 添加商品成功
                        LoadingDialog.dismissLoading();
                        // Marks the add as done, forwards the raw result to the detail screen as
                        // 217 and clears addGood so the next OK skips this step. It then takes the
                        // same buy-or-cart branch the OK button would have taken.
                        addProductsTask = null;
                        isAddSucc = true;
                        sendMessageToDetail(msg.obj.toString());
                        addGood = false;
                        if (TAG_BUY_OR_CART) {
                            sendtoBuy(oldnum);
                        } else {
                            sendtoCart(oldnum);
                        }
                        break;
                    case 218:
                        LoadingDialog.dismissLoading();
                        activityCheckTask = null;
                        // The verification flag must be read before sendtoBuy, which puts it into
                        // the order intent.
                        verifyCode(msg.obj.toString());
                        sendtoBuy(oldnum);
                        break;
                    case 219:
                        LoadingDialog.dismissLoading();
                        stopAllTask();
                        // Activity check rejected: show the server message after cancelling the
                        // tasks.
                        Toast.makeText(context, jsonObject.getString(HttpResultKey.message), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                // Bad JSON in msg.obj ends up here and nothing else happens for that message.
                e.printStackTrace();
            }
        }
    };
    /**
     * Set through setIsBulk; when true, OK saves the order with BulkUtils and closes the activity
     * instead of buying or adding to the cart.
     */
    private boolean isBulk = false;

    /**
     * The layout must be set before findViewById can work. initData must run before initView and
     * initValue, because initValue reads titleStrings and the option lists it fills.
     */
    public ChooseInfoDialog(Activity context, Handler goodsDetailHandler, String title, String storeid, String json, Boolean isHotSlae, Boolean addGoods) {
        super(context);
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 加载布局文件
        mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choose, null);
        setContentView(mDialogView);
        this.context = context;
        this.isHotSlae = isHotSlae;
        this.addGood = addGoods;
        this.goodsDetailHandler = goodsDetailHandler;
        mStoreid = storeid;

        tv_buyorcart = (TextView) findViewById(R.id.tv_buyorcart);
        tv_buyorcart.setText(title);
        // The mode comes from the button text. A title equal to the buy-now string (for example
        // when opened from a buy button) selects buy; any other title selects cart.
        if ((title).equals(context.getString(R.string.ChooseInfoDialog_buy_now))) {
            this.TAG_BUY_OR_CART = true;
        } else {
            this.TAG_BUY_OR_CART = false;
        }
        initData(json);
        initView();
        initValue();
    }

    /**
     * Data is itself a JSON string, so it is parsed a second time. NeedVerificationCode 1 sets the
     * flag; any other integer clears it. On a parse error the flag keeps its old value.
     */
    private void verifyCode(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            if ((new JSONObject(jo.getString("Data"))).getInt("NeedVerificationCode") == 1) {
                isNeedVerifyCode = true;
            } else {
                isNeedVerifyCode = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Passes the add-product response unchanged to the detail screen's handler under code 217.
     */
    private void sendMessageToDetail(String obj) {
        Message msg = new Message();
        msg.what = 217;
        msg.obj = obj;
        goodsDetailHandler.sendMessage(msg);
    }

    /**
     * Must be called before a hot-sale purchase; otherwise the check is sent with activityId 0 and
     * a null mobile.
     */
    public void setActivityParam(int activityId, String mobile) {
        this.activityId = activityId;
        this.mobile = mobile;
    }

    public void setIsBulk(boolean isBulk) {
        this.isBulk = isBulk;
    }

    /**
     * Cancels each pending task and nulls its field, so the guards in addProduct and
     * runCheckActivity allow a new start.
     */
    protected void stopAllTask() {
        if (addToShopCartAsyncTask != null) {
            addToShopCartAsyncTask.cancel(true);
            addToShopCartAsyncTask = null;
        }
        if (addProductsTask != null) {
            addProductsTask.cancel(true);
            addProductsTask = null;
        }
        if (activityCheckTask != null) {
            activityCheckTask.cancel(true);
            activityCheckTask = null;
        }
    }

    /**
     * Builds a JSON array with the main product (type "1") followed by its gifts (type "2"). It
     * hands the array to ConfirmOrderActivity as the "data" string together with the verification,
     * buy and virtual_type extras, then dismisses. If any key read throws, the catch drops the
     * whole launch and the dialog stays open.
     */
    protected void sendtoBuy(int num) {
        Intent buyIntent = new Intent();
        buyIntent.setClass(context, ConfirmOrderActivity.class);
        try {
            JSONArray jsonToBuy = new JSONArray();
            JSONObject mainProduct = new JSONObject();
            mainProduct.put("img_url", jsonTotolObject.getString("Image_300_300"));
            mainProduct.put("type", "1");
            mainProduct.put("title", jsonTotolObject.getString("ProductName"));
            // With a matched SKU, its ids, titles and Price are copied. Without one, ids are "0",
            // titles are empty and the product SellPrice is used.
            if (jsonSkuObject != null) {
                mainProduct.put("skuid", jsonSkuObject.get(HttpResultKey.Id));
                mSkuID = jsonSkuObject.getString(HttpResultKey.Id);
                mainProduct.put("unit_basetitle", jsonSkuObject.get(HttpResultKey.Unit_Basetitle));
                mainProduct.put("color_basetitle", jsonSkuObject.get(HttpResultKey.Color_Basetitle));
                mainProduct.put("color_id", jsonSkuObject.get(HttpResultKey.Color_Id));
                mainProduct.put("unit_id", jsonSkuObject.get(HttpResultKey.Unit_Id));
                mainProduct.put("package_id", jsonSkuObject.get(HttpResultKey.Package_Id));
                mainProduct.put("package_basetitle", jsonSkuObject.get(HttpResultKey.Package_Basetitle));
                mainProduct.put("color_title", jsonSkuObject.get(HttpResultKey.Color_Title));
                mainProduct.put("unit_title", jsonSkuObject.get(HttpResultKey.Unit_Title));
                mainProduct.put("package_title", jsonSkuObject.get(HttpResultKey.Package_Title));
                mainProduct.put("currentPrice", jsonSkuObject.get(HttpResultKey.Price));
            } else {
                mainProduct.put("skuid", "0");
                mSkuID = "0";
                mainProduct.put("color_title", "");
                mainProduct.put("unit_title", "");
                mainProduct.put("package_title", "");
                mainProduct.put("unit_basetitle", "");
                mainProduct.put("color_basetitle", "");
                mainProduct.put("color_id", "0");
                mainProduct.put("unit_id", "0");
                mainProduct.put("package_id", "0");
                mainProduct.put("package_basetitle", "");
                mainProduct.put("currentPrice", jsonTotolObject.getString("SellPrice"));
            }
            mainProduct.put("goodsid", productid);
            // parentid "0" marks the main item; gift rows use productid as their parentid.
            mainProduct.put("parentid", "0");
            mainProduct.put("storeid", mStoreid);
            mainProduct.put("goodsnum", num);
            jsonToBuy.put(mainProduct);
            // Gifts is read as a required key, and gift rows are added only when the array is
            // non-empty.
            if (jsonTotolObject.getJSONArray("Gifts").length() != 0) {
                putGiftProduct(jsonToBuy, num);
            }
            buyIntent.putExtra("data", jsonToBuy.toString());
            buyIntent.putExtra("isNeedVerifyCode", isNeedVerifyCode);
            buyIntent.putExtra("isBuy", true);
            buyIntent.putExtra("virtual_type", jsonTotolObject.getInt("virtual_type"));
            context.startActivity(buyIntent);
            this.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Sends one item (product, SKU or "0", unit price, quantity, store) to ActivityCheckTask. The
     * result comes back as 218 (continue to buy) or 219 (rejected). A second tap while a check is
     * pending does nothing.
     */
    private void runCheckActivity() {
        if (activityCheckTask == null) {
            LoadingDialog.showLoading(context, handler);
            activityCheckTask = new ActivityCheckTask(context, handler);
            JSONArray ja = new JSONArray();
            try {
                JSONObject jo = new JSONObject();
                jo.put("productid", productid);
                if (jsonSkuObject != null) {
                    jo.put("skuid", jsonSkuObject.get(HttpResultKey.Id));
                    mSkuID = jsonSkuObject.getString(HttpResultKey.Id);
                    jo.put("unitprice", jsonSkuObject.get(HttpResultKey.Price));
                } else {
                    jo.put("skuid", 0);
                    mSkuID = "0";
                    jo.put("unitprice", jsonTotolObject.getString("SellPrice"));
                }
                jo.put("quantum", oldnum);
                jo.put("storeid", mStoreid);
                ja.put(jo);
            } catch (Exception e) {
            }
            // Parameter order is activityId as text, mobile, then the one-item JSON array.
            String[] p = {new StringBuilder().append(activityId).toString(), mobile, ja.toString()};
            activityCheckTask.execute(p);
        }
    }

    /**
     * Each gift gets the same goodsnum as the main product: buying 3 adds every gift with goodsnum
     * 3. Gift option fields are empty strings, not "0", unlike the main item without a SKU.
     */
    private void putGiftProduct(JSONArray jsonToBuy, int num) {
        try {
            JSONArray giftsArray = jsonTotolObject.getJSONArray("Gifts");
            for (int i = 0; i < giftsArray.length(); i++) {
                JSONObject gift = new JSONObject();
                gift.put("img_url", giftsArray.getJSONObject(i).getString("ImageUrl"));
                gift.put("type", "2");
                gift.put("title", giftsArray.getJSONObject(i).getString("ProductName"));
                gift.put("skuid", "0");
                gift.put("color_title", "");
                gift.put("unit_title", "");
                gift.put("package_title", "");
                gift.put("color_basetitle", "");
                gift.put("unit_basetitle", "");
                gift.put("package_basetitle", "");
                gift.put("color_id", "");
                gift.put("unit_id", "");
                gift.put("package_id", "");
                gift.put("currentPrice", giftsArray.getJSONObject(i).get(HttpResultKey.SellPrice));
                gift.put("goodsid", giftsArray.getJSONObject(i).get(HttpResultKey.Id));
                gift.put("parentid", productid);
                gift.put("storeid", mStoreid);
                gift.put("goodsnum", num);
                jsonToBuy.put(gift);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化数据
     */
    private void initData(String json) {
        try {
            Log.i("devtester", "json is " + json);
            jsonTotolObject = new JSONObject(json);
            jsonSkusArray = jsonTotolObject.getJSONArray(HttpResultKey.Skus);
            productid = jsonTotolObject.getString("Id");
            int size = jsonSkusArray.length();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = jsonSkusArray.getJSONObject(i);

                    // Ids arrive as strings and are parsed as integers; an option counts only when
                    // its id is above 0, so a SKU with Unit_Id "0" adds no unit. The base title is
                    // overwritten by each qualifying SKU, so the last one wins.
                    if (Integer.parseInt(jsonObject.getString(HttpResultKey.Unit_Id)) > 0) {
                        titleStrings[0] = jsonObject.getString(HttpResultKey.Unit_Basetitle);
                        String temp = jsonObject.getString(HttpResultKey.Unit_Title);
                        // The contains check removes duplicates: SKUs Red/64G and Red/128G put Red
                        // into colorList once.
                        if (!unitList.contains(temp)) {
                            unitList.add(temp);
                        }
                    }
                    if (Integer.parseInt(jsonObject.getString(HttpResultKey.Color_Id)) > 0) {
                        titleStrings[1] = jsonObject.getString(HttpResultKey.Color_Basetitle);
                        String temp = jsonObject.getString(HttpResultKey.Color_Title);
                        if (!colorList.contains(temp)) {
                            colorList.add(temp);
                        }
                    }
                    if (Integer.parseInt(jsonObject.getString(HttpResultKey.Package_Id)) > 0) {
                        titleStrings[2] = jsonObject.getString(HttpResultKey.Package_Basetitle);
                        String temp = jsonObject.getString(HttpResultKey.Package_Title);
                        if (!packageList.contains(temp)) {
                            packageList.add(temp);
                        }
                    }

                }
                // SKUs exist but none has any option, so nothing needs choosing and the first SKU
                // becomes the purchase SKU.
                if (StringUtils.isBlank(titleStrings[0]) && StringUtils.isBlank(titleStrings[1]) && StringUtils.isBlank(titleStrings[2])) {
                    isSelect = true;
                    jsonSkuObject = jsonSkusArray.getJSONObject(0);
                }
            } else {
                // No SKUs at all: selection counts as done, jsonSkuObject stays null, and
                // purchases use product-level price with skuid "0".
                isSelect = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化值
     */
    private void initValue() {
        try {
            // Picasso loads the product image cropped to 100x100, using the gray logo both while
            // loading and on error.
            Picasso.with(context).load(jsonTotolObject.getString("Image_300_300")).resize(100, 100).error(R.drawable.ic_logo_gray)
                    .placeholder(R.drawable.ic_logo_gray).centerCrop().into(iv_goodinfo);
            tv_price.setText(new StringBuilder().append(context.getString(R.string.common_money_unit)).append(jsonTotolObject.getString(HttpResultKey.SellPrice)).toString());
            tv_storecount.setText(new StringBuilder().append(context.getString(R.string.ChooseInfoDialog_stock_start)).append(jsonTotolObject.getString(HttpResultKey.Stock))
                    .append(context.getString(R.string.ChooseInfoDialog_stock_end)).toString());
            tv_description.setText(jsonTotolObject.getString(HttpResultKey.ProductName));
            // Only slots with a non-blank base title get an adapter, a visible row and a tap
            // listener; blank slots are left untouched.
            for (int i = 0; i < 3; i++) {
                if (!StringUtils.isBlank(titleStrings[i])) {
                    switch (i) {
                        case 0:
                            tv_choose1.setText(new StringBuilder().append(context.getString(R.string.ChooseInfoDialog_select)).append(titleStrings[0]).toString());
                            myUnitAdapter = new MyGridAdapter(unitList);// 创建适配器
                            vc_1.ll_vc.setVisibility(View.VISIBLE);
                            vc_1.title.setText(titleStrings[0]);
                            vc_1.gridView.setAdapter(myUnitAdapter);
                            vc_1.gridView.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // setSeclection toggles, so tapping the selected cell again
                                    // clears it and restores the prompt text. The grid is then
                                    // redrawn and price and stock are refreshed.
                                    if (myUnitAdapter.setSeclection(arg2)) {
                                        isSelect = true;
                                        tv_choose1.setText("\"" + myUnitAdapter.getItem(arg2) + "\"");
                                    } else {
                                        isSelect = false;
                                        tv_choose1.setText(new StringBuilder().append(context.getString(R.string.ChooseInfoDialog_select)).append(titleStrings[0]).toString());
                                    }
                                    myUnitAdapter.notifyDataSetChanged();
                                    showChosedPriceAndStock();
                                }
                            });
                            break;
                        case 1:
                            // Unlike the unit row, the colour prompt shows the bare base title
                            // without the select prefix.
                            tv_choose2.setText(titleStrings[1]);
                            myColorAdapter = new MyGridAdapter(colorList);// 创建适配器
                            vc_2.ll_vc.setVisibility(View.VISIBLE);
                            vc_2.title.setText(titleStrings[1]);
                            vc_2.gridView.setAdapter(myColorAdapter);
                            vc_2.gridView.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    if (myColorAdapter.setSeclection(arg2)) {
                                        isSelect = true;
                                        tv_choose2.setText("\"" + myColorAdapter.getItem(arg2) + "\"");
                                    } else {
                                        isSelect = false;
                                        tv_choose2.setText(titleStrings[1]);
                                    }
                                    myColorAdapter.notifyDataSetChanged();
                                    showChosedPriceAndStock();
                                }
                            });
                            break;
                        case 2:
                            tv_choose3.setText(titleStrings[2]);
                            myPackageAdapter = new MyGridAdapter(packageList);// 创建适配器
                            vc_3.ll_vc.setVisibility(View.VISIBLE);
                            vc_3.title.setText(titleStrings[2]);
                            vc_3.gridView.setAdapter(myPackageAdapter);
                            vc_3.gridView.setOnItemClickListener(new OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    if (myPackageAdapter.setSeclection(arg2)) {
                                        isSelect = true;
                                        tv_choose3.setText("\"" + myPackageAdapter.getItem(arg2) + "\"");
                                    } else {
                                        isSelect = false;
                                        tv_choose3.setText(titleStrings[2]);
                                    }
                                    myPackageAdapter.notifyDataSetChanged();
                                    showChosedPriceAndStock();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Single-choice adapter over option titles. clickTemp holds the selected position, or -1 for
     * none, and other code reads it directly.
     */
    private class MyGridAdapter extends BaseAdapter {
        private List<String> mlist;
        public int clickTemp = -1;

        public MyGridAdapter(List<String> list) {
            mlist = list;
        }

        /**
         * Returns true when the position becomes selected and false when it is cleared. With
         * clickTemp 2, tapping 0 gives 0/true; tapping 2 gives -1/false.
         */
        public boolean setSeclection(int position) {
            boolean isSelect = false;
            if (clickTemp != position) {
                clickTemp = position;
                isSelect = true;
            } else {
                clickTemp = -1;
                isSelect = false;
            }
            return isSelect;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            TextView itemView;
            // The recycled row keeps its TextView in the tag, so inflation and lookup happen only
            // for new rows.
            if (convertView != null && convertView.getTag() != null) {
                itemView = (TextView) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_info, null);
                itemView = (TextView) convertView.findViewById(R.id.tv_choice);
                convertView.setTag(itemView);
            }
            // The selected cell gets edit_bg3 with white text and every other cell gets edit_bg
            // with black text; both are set each time because rows are recycled.
            if (clickTemp == position) {
                convertView.setBackgroundResource(R.drawable.edit_bg3);
                itemView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                convertView.setBackgroundResource(R.drawable.edit_bg);
                itemView.setTextColor(context.getResources().getColor(R.color.black));
            }
            itemView.setText(mlist.get(position));

            return convertView;
        }
    }

    /**
     * 显示选中商品的信息。
     */
    private void showChosedPriceAndStock() {
        // A complete selection is resolved to a SKU. Otherwise the SKU is cleared and the
        // product-level price and stock are shown again.
        if (CheckAllChosed()) {
            SearchInSkus();
        } else {
            jsonSkuObject = null;
            try {
                tv_price.setText(new StringBuilder().append(context.getString(R.string.common_money_unit)).append(jsonTotolObject.getString(HttpResultKey.SellPrice)).toString());
                tv_storecount.setText(new StringBuilder().append(context.getString(R.string.ChooseInfoDialog_stock_start)).append(jsonTotolObject.getString(HttpResultKey.Stock))
                        .append(context.getString(R.string.ChooseInfoDialog_stock_end)).toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 查找符合条件的商品
     */
    private void SearchInSkus() {
        // An empty string stands for "this option not chosen" and matches any SKU value below.
        String unitString = "";
        String colorString = "";
        String packageString = "";
        // A row without an adapter leaves its string empty, so that option is ignored in the
        // match.
        if ((myUnitAdapter != null) && (myUnitAdapter.getItem(myUnitAdapter.clickTemp) != "")) {
            unitString = (String) myUnitAdapter.getItem(myUnitAdapter.clickTemp);
        }
        if ((myColorAdapter != null) && (myColorAdapter.getItem(myColorAdapter.clickTemp) != "")) {
            colorString = (String) myColorAdapter.getItem(myColorAdapter.clickTemp);
        }
        if ((myPackageAdapter != null) && (myPackageAdapter.getItem(myPackageAdapter.clickTemp) != "")) {
            packageString = (String) myPackageAdapter.getItem(myPackageAdapter.clickTemp);
        }
        boolean find = false;
        for (int i = 0; i < jsonSkusArray.length(); i++) {
            try {
                boolean find1 = false, find2 = false, find3 = false;
                JSONObject jsonObject = jsonSkusArray.getJSONObject(i);
                // With unit "", colour "Red" and package "A", a SKU Red/A of any unit matches. The
                // first matching SKU in array order is taken.
                if (jsonObject.getString(HttpResultKey.Unit_Title).equals(unitString) || StringUtils.isBlank(unitString)) {

                    find1 = true;
                }
                if (jsonObject.getString(HttpResultKey.Color_Title).equals(colorString) || StringUtils.isBlank(colorString)) {

                    find2 = true;
                }
                if (jsonObject.getString(HttpResultKey.Package_Title).equals(packageString) || StringUtils.isBlank(packageString)) {

                    find3 = true;
                }
                if (find1 && find2 && find3) {
                    tv_price.setText(new StringBuilder().append(context.getString(R.string.common_money_unit)).append(jsonObject.getString(HttpResultKey.Price)).toString());
                    tv_storecount.setText(new StringBuilder().append(context.getString(R.string.ChooseInfoDialog_stock_start)).append(jsonObject.getString(HttpResultKey.Stock))
                            .append(context.getString(R.string.ChooseInfoDialog_stock_end)).toString());
                    // If the current quantity exceeds this SKU's stock, it is clamped: oldnum 5
                    // with Stock "3" sets et_num to "3" and greys the plus button.
                    if (oldnum > Integer.parseInt(jsonObject.getString(HttpResultKey.Stock))) {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
                        et_num.setText(jsonObject.getString(HttpResultKey.Stock));
                    }
                    // A SKU image is shown through Universal Image Loader only when its URL
                    // contains "http"; otherwise the Picasso product image stays.
                    if (jsonObject.getString("Sku_Img").contains("http")) {
                        iv_goodinfo.setTag(jsonObject.getString("Sku_Img"));
                        DisplayImageOptions options = UILApplication.setOptions();
                        ImageLoader imageLoader = ImageLoader.getInstance();
                        imageLoader.displayImage(jsonObject.getString("Sku_Img"), iv_goodinfo, options);
                    }
                    jsonSkuObject = jsonObject;
                    find = true;
                    break;
                } else {
                    // Each non-matching row clears the SKU, so after a full loop with no match
                    // jsonSkuObject is null.
                    jsonSkuObject = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        // No SKU fits: the price and stock labels switch to the no-goods and zero-stock texts.
        if (!find) {
            tv_price.setText(context.getString(R.string.ChooseInfoDialog_no_good_short));
            tv_storecount.setText(context.getString(R.string.ChooseInfoDialog_stock_zero));
        }
    }

    /**
     * 检查用户是否选择了所有的选择项
     */
    private boolean CheckAllChosed() {
        // A row with a blank title counts as chosen. A present row counts only when its adapter
        // has a selection, which relies on initValue having created that adapter.
        boolean unitClick = true, colorClick = true, packageClick = true;
        if (!StringUtils.isBlank(titleStrings[0]) && myUnitAdapter.clickTemp == -1) {
            unitClick = false;
        }
        if (!StringUtils.isBlank(titleStrings[1]) && myColorAdapter.clickTemp == -1) {
            colorClick = false;
        }
        if (!StringUtils.isBlank(titleStrings[2]) && myPackageAdapter.clickTemp == -1) {
            packageClick = false;
        }
        return (unitClick && colorClick && packageClick);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        bt_close = (ImageView) mDialogView.findViewById(R.id.bt_close);
        bt_close.setOnClickListener(this);
        btn_ok = (Button) mDialogView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(this);
        iv_goodinfo = (ImageView) mDialogView.findViewById(R.id.iv_goodinfo);
        tv_price = (TextView) mDialogView.findViewById(R.id.tv_price);
        tv_storecount = (TextView) mDialogView.findViewById(R.id.tv_storecount);
        tv_description = (TextView) mDialogView.findViewById(R.id.tv_description);
        tv_choose1 = (TextView) mDialogView.findViewById(R.id.tv_choose1);
        tv_choose2 = (TextView) mDialogView.findViewById(R.id.tv_choose2);
        tv_choose3 = (TextView) mDialogView.findViewById(R.id.tv_choose3);
        vc_1 = new view_choose_info();
        vc_2 = new view_choose_info();
        vc_3 = new view_choose_info();
        vc_1.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_1);
        vc_2.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_2);
        vc_3.ll_vc = (LinearLayout) mDialogView.findViewById(R.id.vc_3);
        vc_1.gridView = (GridView) vc_1.ll_vc.findViewById(R.id.gv_goodinfo);
        vc_2.gridView = (GridView) vc_2.ll_vc.findViewById(R.id.gv_goodinfo);
        vc_3.gridView = (GridView) vc_3.ll_vc.findViewById(R.id.gv_goodinfo);
        vc_1.title = (TextView) vc_1.ll_vc.findViewById(R.id.tv_title);
        vc_2.title = (TextView) vc_2.ll_vc.findViewById(R.id.tv_title);
        vc_3.title = (TextView) vc_3.ll_vc.findViewById(R.id.tv_title);
        ib_add = (ImageButton) mDialogView.findViewById(R.id.ib_add);
        ib_add.setOnClickListener(this);
        ib_minus = (ImageButton) mDialogView.findViewById(R.id.ib_minus);
        ib_minus.setOnClickListener(this);
        et_num = (EditText) mDialogView.findViewById(R.id.et_num);
        // Puts the caret at the end of the initial quantity text.
        CharSequence text = et_num.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
        // Hot-sale items keep their initial quantity: both buttons and the field are disabled.
        if (isHotSlae) {
            ib_add.setEnabled(false);
            ib_minus.setEnabled(false);
            ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
            ib_minus.setBackgroundResource(R.drawable.bt_add_num_gray);
            et_num.setEnabled(false);
        }
        et_num.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {
                try {
                    // Non-numeric text throws into the empty catch, so oldnum keeps its previous
                    // value.
                    oldnum = Integer.parseInt(et_num.getText().toString());
                    // Any quantity below 2 disables minus, so stepping down stops at 1.
                    if (oldnum < 1) {
                        ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
                        ib_minus.setEnabled(false);
                    } else if (oldnum < 2) {
                        ib_minus.setBackgroundResource(R.drawable.bt_minus_num_gray);
                        ib_minus.setEnabled(false);
                    } else {
                        ib_minus.setBackgroundResource(R.drawable.bt_minus_num);
                        ib_minus.setEnabled(true);
                    }
                    // 从库存文字中截取库存数量
                    String stockString = tv_storecount.getText().toString();
                    // Stock is read back from the label text as the characters from index 4 up to
                    // the last one. This matches only when the stock_start text is four characters
                    // and stock_end is one; an unparsable label is swallowed by the catch.
                    if (oldnum > Integer.parseInt(stockString.substring(4, stockString.length() - 1))) {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
                        // Setting the text re-runs this watcher with the clamped value, which then
                        // takes the equal branch. For example, stock 10 and typed 15 gives "10"
                        // with plus greyed.
                        et_num.setText(stockString.substring(4, stockString.length() - 1));
                        CharSequence text = et_num.getText();
                        if (text instanceof Spannable) {
                            Spannable spanText = (Spannable) text;
                            Selection.setSelection(spanText, text.length());
                        }
                    } else if (oldnum == Integer.parseInt(stockString.substring(4, stockString.length() - 1))) {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num_gray);
                    } else {
                        ib_add.setBackgroundResource(R.drawable.bt_add_num);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 视图点击事件
     */
    @Override
    public void onClick(View v) {
        try {
            // Re-reads the quantity before any button is handled; bad text leaves the previous
            // value.
            oldnum = Integer.parseInt(et_num.getText().toString());
        } catch (NumberFormatException e) {
        }
        String stockString = tv_storecount.getText().toString();
        switch (v.getId()) {
            case R.id.btn_ok:
                // Checks run in order: a selection exists, a SKU was found (not required when the
                // product has no SKUs), and quantity is at least 1.
                if (!isSelect) {
                    Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT).show();
                } else if (jsonSkuObject == null && jsonSkusArray.length() != 0) {
                    Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_no_good), Toast.LENGTH_SHORT).show();
                } else if (oldnum < 1) {
                    Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_smaller_than_one), Toast.LENGTH_SHORT).show();
                } else {
                    if (isBulk) {
                        try {
                            String price;
                            // The bulk price comes from the matched SKU, or from the product
                            // SellPrice when there is none.
                            if (jsonSkuObject != null) {
                                price = jsonSkuObject.getString(HttpResultKey.Price);
                            } else {
                                price = jsonTotolObject.getString("SellPrice");
                            }
                            Log.e("onActivityResult", "===========SkuObject==：   " + jsonSkuObject);
                            Log.e("onActivityResult", "===========SkuID==：   " + mSkuID);
                            Object o = "0";
                            String s1 = "0";
                            if (jsonSkuObject != null) {
                                s1 = jsonSkuObject.getString(HttpResultKey.Id);
                                o = s1;
                            }
                            Log.e("onActivityResult", "===========skuid==：   " + s1);

                            // SkuID becomes the SKU id string, or "0" without a SKU; the integer 0
                            // is used only when the SKU's Id is an empty string.
                            jsonTotolObject.put("SkuID", TextUtils.isEmpty(s1) ? 0 : o);
                            BulkUtils.putOrder(productid, jsonTotolObject.toString(), price, oldnum);
                            this.dismiss();
                            // After 400 ms the host activity returns result 323 with isRefresh and
                            // closes with the slide animation.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    Intent intent = new Intent();
                                    intent.putExtra("isRefresh", true);
                                    context.setResult(323, intent);
                                    context.finish();
                                    context.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                }
                            }, 400);
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            Log.e("DbManager", "==========DbException==：  " + e2.getMessage());
                        }
                    } else {
                        // addGood first adds the product and resumes in handler case 124. Hot-sale
                        // buy goes through runCheckActivity and case 218; plain buy opens the
                        // order screen directly.
                        if (addGood) {
                            addProduct(productid);
                        } else {
                            if (TAG_BUY_OR_CART) {
                                if (isHotSlae) {
                                    runCheckActivity();
                                } else {
                                    sendtoBuy(oldnum);
                                }
                            } else {
                                sendtoCart(oldnum);
                            }
                        }
                    }
                }
                break;
            case R.id.bt_close:
                this.dismiss();
                break;
            case R.id.ib_minus:
                // Decrements only when the text is not exactly "1"; the watcher then updates
                // oldnum and the button states.
                if (!et_num.getText().toString().equals("1")) {
                    et_num.setText(new StringBuilder().append(oldnum - 1).toString());
                    CharSequence text = et_num.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                }
                break;
            case R.id.ib_add:
                // Increments only while the next value stays within the stock parsed from the
                // label; otherwise the user is told the stock is exceeded.
                if (oldnum + 1 <= Integer.parseInt(stockString.substring(4, stockString.length() - 1))) {
                    et_num.setText(new StringBuilder().append(oldnum + 1).toString());
                    CharSequence text = et_num.getText();
                    if (text instanceof Spannable) {
                        Spannable spanText = (Spannable) text;
                        Selection.setSelection(spanText, text.length());
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_bigger_than_stock), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 添加商品
     */
    private void addProduct(String productid) {
        // A tap while an add is still pending is ignored; the result arrives as 124, 125 or
        // another handler code.
        if (addProductsTask == null) {
            LoadingDialog.showLoading(context, handler);
            addProductsTask = new AddProductsTask(context, handler);
            String[] params = {productid};
            addProductsTask.execute(params);
        }
    }

    /**
     * 加入购物车
     */
    private void sendtoCart(int oldnum) {
        // Re-checks that every visible row is chosen. The dialog is dismissed right after the task
        // starts, and the result still reaches the shared handler.
        if (CheckAllChosed()) {
            runAddToShopCartAsyncTask(oldnum);
            this.dismiss();
        } else {
            Toast.makeText(context, context.getString(R.string.ChooseInfoDialog_select_first), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 往购物车加入选择的商品
     */
    private void runAddToShopCartAsyncTask(int num) {
        // skuid stays "0" when no SKU is matched, for products without options.
        String skuid = "0";
        try {
            if (jsonSkuObject != null) {
                skuid = jsonSkuObject.getString(HttpResultKey.Id);
                mSkuID = skuid;
            }
            // Task parameter order is product id, SKU id, store id, the fixed "1", then the
            // quantity as text.
            String[] p = {productid, skuid, mStoreid, "1", new StringBuilder().append(num).toString()};
            // The spinner is shown only if it is not already up, for example when coming from the
            // add-product path.
            if (!LoadingDialog.isShowing()) {
                LoadingDialog.showLoading(context, handler);
            }
            addToShopCartAsyncTask = new AddToShopCartAsyncTask(context, handler);

            addToShopCartAsyncTask.execute(p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the three views of one option row: its title, its grid and the row container that
     * initValue makes visible.
     */
    private class view_choose_info {
        TextView title;
        GridView gridView;
        LinearLayout ll_vc;
    }

    /**
     * True once purchase may proceed on selection grounds. initData sets it when there is nothing
     * to choose; each grid tap sets it according to only that tap, and OK checks it first.
     */
    private boolean isSelect = false;

}
