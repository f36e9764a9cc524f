/*
 * Shows a product detail screen: onCreate reads the intent extras, binds the views and starts
 * GetProductByIdTask, whose reply comes back through the Handler. handleGetProductInfo then fills
 * the price, stock, gift and return-policy fields, keeps the JSON in mJsonObject and builds the
 * image pager and its dot indicators from the album list. The buy, cart and praise controls only
 * open a tip dialog that can lead to LoginActivity. Sharing reads mJsonObject, so it depends on a
 * detail reply having arrived first. Back navigation sets the activity result from the addGood and
 * addGoodRet flags.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.task.AddPraiseTask;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GetProductByIdTask;
import com.chinamobile.shandong.util.CommonTipDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoamGoodsDetailActivity extends BaseActivity implements View.OnClickListener {
    private Context mContext;
    private String storeId;
    private String mobile;
    private AddProductsTask addProductsTask = null;
    private AddPraiseTask addPraiseTask;
    private boolean addPraiseSuc = false;
    /**
     * Read from the intent in onCreate; when true, handleGetProductInfo hides the cart button and
     * cart icon instead of running the IsAdded branch.
     */
    private Boolean isHotSale = false;

    /**
     * Set true by handleGetProductInfo on the non-hot-sale path; back navigation uses it to choose
     * which activity result, if any, to set.
     */
    private boolean addGood = false;
    private boolean addGoodRet = false; // 添加标签是否成功
    /**
     * Detail object kept from the last successful reply; onShareGoods and the tv_getmore handler
     * read fields from it, so both fail into their catch blocks until it is set.
     */
    private JSONObject mJsonObject;

    private TextView tv_header_oldprice, tv_header_praisnum, tv_header_price, tv_header_stock, tv_header_sold,
    tv_header_title, tv_gift, tv_brand_phone, tv_getmore, tv_top_title, tv_seven_deal;
    private LinearLayout ll_back;
    private LinearLayout ll_goodpraise;
    private ImageView iv_praise, img_seven_deal;
    private ViewPager viewPager;
    private ImageView[] imageViews;
    private ImageView imageView;
    private LinearLayout viewGroup;
    private GuidePageChangeListener guidePageChangeListener;
    private Button btn_add, btn_share, btn_buy, btn_cart;

    private ImageView iv_tocart;
    private int activityId;
    private SharedPreferencesHelper sharedPreferencesHelper;

    /**
     * Image URLs for the pager, created lazily in handleGetProductInfo; fragmentPagerAdp reads it,
     * so the adapter is only attached after this list exists.
     */
    private List<String> imglist;
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound by initview before the task can reply, because the handler
        // writes straight into them.
        super.onCreate(savedInstanceState);
        allActivity.add(this);
        setContentView(R.layout.activity_goods_detail);
        mContext = this;
        // getExtras() is used directly, so the launching intent is expected to carry an extras
        // bundle.
        isHotSale = getIntent().getExtras().getBoolean(Contents.IntentKey.ISHOTSALE, false);
        activityId = getIntent().getIntExtra(Contents.IntentKey.ACTIVITY_ID, 0);
        initview();
        getStoreID();
        // The product id must be read before runGetProductByIdTask, which passes it as the only
        // task parameter.
        id = getIntent().getExtras().getString(Contents.IntentKey.ID, "");
        runGetProductByIdTask();
    }
    GetProductByIdTask mGetProductByIdTask;
    private String id;

    private void runGetProductByIdTask() {
        // The task gets this activity's handler, and its result comes back as a Message handled
        // below; the field lets stopAllTask cancel it.
        mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
        String[] params = { id };
        mGetProductByIdTask.execute(params);
    }
    /**
     * Receives task results on the main thread and always dismisses the loading dialog first,
     * whatever the message code.
     */
    Handler handler = new Handler() {
        @Override
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            LoadingDialog.dismissLoading();
            JSONObject jsonObject = null;
            try {
                // A null msg.obj leaves jsonObject null. When the reply's data field is not the
                // literal string "null", jsonObject is replaced by that inner object, so
                // handleGetProductInfo receives the payload rather than the envelope.
                if (null != msg.obj) {
                    jsonObject = new JSONObject(msg.obj.toString());
                    if (!jsonObject.getString(Contents.HttpResultKey.data).equals("null")) {
                        jsonObject = new JSONObject(jsonObject.getString(Contents.HttpResultKey.data));
                    }
                }
                // Codes 123 and 0 both show the timeout toast, but only 0 cancels every running
                // task; code 155 cancels them without a toast.
                switch (msg.what) {
                // 获得商品详情成功
                case 122:
                    mGetProductByIdTask = null;
                    handleGetProductInfo(jsonObject);
                    break;
                case 123:
                    mGetProductByIdTask = null;
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                case 0:

                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    stopAllTask();
                    break;
                case 155:
                    stopAllTask();
                    break;
                /** 点赞 */
                case 214:
                    addPraiseTask = null;
                    // This case re-parses msg.obj because jsonObject may already point at the
                    // inner data object, while the Message text is read from the outer reply.
                    jsonObject = new JSONObject(msg.obj.toString());
                    Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
                }
            } catch (JSONException e) {
                stopAllTask();
                e.printStackTrace();
            }

        }

    };
    /**
     * Cancels each task that is still referenced and clears its field, so a second call does
     * nothing; the handler clears a task's field when that task finishes.
     */
    protected void stopAllTask() {
        if (null != mGetProductByIdTask) {
            mGetProductByIdTask.cancel(true);
            mGetProductByIdTask = null;
        }
        if (null != addPraiseTask) {
            addPraiseTask.cancel(true);
            addPraiseTask = null;
        }
        if(null!=addProductsTask){
            addProductsTask.cancel(true);
            addProductsTask = null;
        }
    }
    /**
     * 处理查询商品返回的消息
     *
     * @param jsonObject
     */
    private void handleGetProductInfo(JSONObject jsonObject) {
        try {
            // The object is stored before any field is read, so mJsonObject is set even if a later
            // key is missing and parsing stops in the catch.
            mJsonObject = jsonObject;
            tv_header_title.setText(jsonObject.getString(Contents.HttpResultKey.ProductName));
            SpannableString ss = new SpannableString(getString(R.string.GoodsDetailActivity_oldprice)
                    + jsonObject.getString(Contents.HttpResultKey.MarketPrice));// 定义需要划线的格式
            // The strike runs from offset 4 to the end of label plus market price, so the first
            // four characters stay unstruck.
            ss.setSpan(new StrikethroughSpan(), 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_header_oldprice.setText(ss);

            String praisnum = jsonObject.getString(Contents.HttpResultKey.Superb);
            // The praise count is compared as a string: exactly "0" shows the plain icon, and any
            // other value, such as "3", shows the filled one.
            if (praisnum.equals("0")) {
                iv_praise.setImageResource(R.drawable.img_praise);
            } else {
                iv_praise.setImageResource(R.drawable.img_praises);
            }
            tv_header_praisnum.setText(jsonObject.getString(Contents.HttpResultKey.Superb));
            tv_header_price.setText(getString(R.string.common_money_unit)
                    + jsonObject.getString(Contents.HttpResultKey.SellPrice));
            tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock)
                    + jsonObject.getString(Contents.HttpResultKey.Stock));
            tv_header_sold.setText(getString(R.string.GoodsDetailActivity_sales)
                    + jsonObject.getString(Contents.HttpResultKey.Sales));
            tv_brand_phone.setText("客服电话" + jsonObject.getString("JgPhone"));
            tv_brand_phone.setTag(jsonObject.getString("JgPhone"));

            // 获得产品赠品列表
            JSONArray giftJsonArray = jsonObject.getJSONArray(Contents.HttpResultKey.Gifts); // 产品赠品列表
            // Gift names are joined with a newline and five tabs between entries and nothing after
            // the last, e.g. gifts A and B give label + "A\n\t\t\t\t\tB"; an empty array hides the
            // view.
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

            // 七天无理由退货的商品
            int returnMoney7day = jsonObject.getInt(Contents.HttpResultKey.ReturnMoney7day);
            // A ReturnMoney7day of 0 hides both the icon and the text; any other integer shows
            // both.
            if (returnMoney7day == 0) {
                img_seven_deal.setVisibility(View.GONE);
                tv_seven_deal.setVisibility(View.GONE);
            } else {
                img_seven_deal.setVisibility(View.VISIBLE);
                tv_seven_deal.setVisibility(View.VISIBLE);

            }

            JSONArray path = jsonObject.getJSONArray(Contents.HttpResultKey.Albums);
            int IsAdded = jsonObject.getInt("IsAdded"); // 判断是否已添加该商品
            // Both IsAdded branches below set the same visibilities and set addGood to true, so on
            // this path the outcome does not depend on IsAdded.
            if (isHotSale) {
                // 点爆款进入详情
                iv_tocart.setVisibility(View.INVISIBLE);
                btn_cart.setVisibility(View.INVISIBLE);
            } else {
                if (IsAdded == 0) {
                btn_share.setVisibility(View.VISIBLE);
                btn_add.setVisibility(View.GONE);
                addGood = true;
                iv_tocart.setVisibility(View.VISIBLE);
                btn_cart.setVisibility(View.VISIBLE);
            } else {
                btn_share.setVisibility(View.VISIBLE);
                btn_add.setVisibility(View.GONE);
                addGood = true;
                iv_tocart.setVisibility(View.VISIBLE);
                btn_cart.setVisibility(View.VISIBLE);
            }
            }
            // The list is only created if missing and new paths are appended, so a second reply
            // would add its images after the first set rather than replace them.
            if (imglist == null) {
                imglist = new ArrayList<String>();
            }
            for (int i = 0; i < path.length(); i++) {
                String filepath = path.getJSONObject(i).getString(Contents.HttpResultKey.original_path);
                imglist.add(filepath);
            }

            // The adapter is attached only after imglist is filled, because getCount calls
            // imglist.size().
            viewPager.setAdapter(fragmentPagerAdp);

            // 初始化图片资源
            int mpage = path.length();
            imageViews = new ImageView[mpage];
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(12, 12);
            layoutParams.setMargins(5, 0, 5, 0);
            for (int i = 0; i < mpage; i++) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(layoutParams);
                imageViews[i] = imageView;
                // Dot 0 gets no background here because onPageSelected(0) below gives it the
                // selected drawable.
                if (i != 0) {
                    imageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
                viewGroup.addView(imageViews[i]);
            }
            // The listener holds this array and indexes it by page position, so it must have the
            // same length as imglist, which holds only when imglist started empty.
            guidePageChangeListener = new GuidePageChangeListener(imageViews);
            viewPager.setOnPageChangeListener(guidePageChangeListener);
            // Called by hand so the first dot is highlighted before any swipe, since the pager
            // does not report the initial page.
            guidePageChangeListener.onPageSelected(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Finds each view and registers this activity as click listener on the controls handled in
     * onClick; it must run before any reply reaches handleGetProductInfo.
     */
    private void initview() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setText(getString(R.string.myshop_product_info));

        ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
        ll_goodpraise.setOnClickListener(this);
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
        tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
        tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_gift = (TextView) findViewById(R.id.tv_gift);
        img_seven_deal = (ImageView) findViewById(R.id.img_seven_deal);
        tv_seven_deal = (TextView) findViewById(R.id.tv_seven_deal);
        tv_brand_phone = (TextView) findViewById(R.id.tv_brand_phone);
        tv_brand_phone.setOnClickListener(this);
        viewPager = (ViewPager) findViewById(R.id.viewpager_default);
        viewGroup = (LinearLayout) findViewById(R.id.viewGroup);
        btn_share = (Button) findViewById(R.id.btn_share);
        // The share button is shown from the start, while the add button stays hidden, matching
        // what handleGetProductInfo later sets.
        btn_share.setVisibility(View.VISIBLE);
        btn_share.setOnClickListener(this);

        iv_tocart = (ImageView) findViewById(R.id.iv_tocart);
        iv_tocart.setOnClickListener(this);

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_add.setVisibility(View.GONE);
    }

    // 添加图片轮播

    public static class EnlargeFragment extends Fragment {
        /**
         * Stores the URL in the fragment arguments rather than a field, so a fragment recreated by
         * the state adapter still finds its image.
         */
        public static EnlargeFragment newInstance(String imgUrl) {
            EnlargeFragment fragment = new EnlargeFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Contents.IntentKey.url, imgUrl);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Each page is a bare ImageView filled asynchronously by the image loader using the
            // options from UILApplication.setOptions().
            ImageView img = new ImageView(getActivity());
            String imageUrl = getArguments().getString(Contents.IntentKey.url);
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageUrl, img, options);
            return img;
        }
    }

    /**
     * Keeps one indicator dot in the selected state: on each page change, the selected position
     * gets page_indicator_sel and every other dot gets page_indicator.
     */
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
            // Position arg0 must be within the array; a pager with more pages than dots would
            // throw here.
            for (int i = 0; i < mImageViews.length; i++) {
                mImageViews[arg0].setBackgroundResource(R.drawable.page_indicator_sel);
                if (arg0 != i) {
                    mImageViews[i].setBackgroundResource(R.drawable.page_indicator);
                }
            }
        }
    }

    /**
     * A state adapter creates one EnlargeFragment per URL in imglist and saves fragment state for
     * pages it removes.
     */
    private FragmentStatePagerAdapter fragmentPagerAdp = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return imglist.size();
        }
        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every page as changed on
            // notifyDataSetChanged, so all pages are recreated from imglist.
            return PagerAdapter.POSITION_NONE;
        }
        @Override
        public Fragment getItem(int position) {
            return EnlargeFragment.newInstance(imglist.get(position));
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            container.removeView(viewPager);
        }
    };
    @Override
    public void onBackPressed() {
        // Only when the ISFROM_MYSHOP extra is set and a praise succeeded is the shop list asked
        // to refresh, and no result is set on that path.
        if (getIntent().getBooleanExtra(Contents.IntentKey.ISFROM_MYSHOP, false) && addPraiseSuc) {
            MyShopFragment.setRefreshGoods();
            addPraiseSuc = false;
        } else {
            // 添加标签
            if (addGood) {
                if (addGoodRet) {
                    Intent intent = new Intent();
                    intent.putExtra("add_goods_id", id);
                    setResult(RESULT_OK, intent);
                }
            } else {
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
        }
        super.onBackPressed();
    }
    // 点击
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        // Praise, buy, cart and the cart icon give no direct action on this screen; each only
        // shows a tip dialog whose confirm button opens login.
        case R.id.ll_goodpraise:
            showTip(R.string.goods_praise_roam);
            break;
        case R.id.btn_cart:
        case R.id.btn_buy:
        case R.id.iv_tocart:
            showTip(R.string.goods_detail_roam);
            break;
        case R.id.btn_share:
            onShareGoods();
            break;

        case R.id.tv_brand_phone:
            Intent intentPhone = new Intent();
            intentPhone.setAction(Intent.ACTION_DIAL);
            // The number comes from the tag set in handleGetProductInfo; ACTION_DIAL only fills in
            // the dialer, so no call permission is needed.
            intentPhone.setData(Uri.parse("tel:" + v.getTag()));
            startActivity(intentPhone);
            break;

        case R.id.tv_getmore:
            // Any exception, including mJsonObject still being null before the detail loads, is
            // caught and ignored, so the tap does nothing.
            try {
                Intent webIntent = new Intent();
                webIntent.setClass(mContext, WebActivity.class);
                webIntent.putExtra(Contents.IntentKey.url, mJsonObject.getString(Contents.HttpResultKey.Url));
                startActivity(webIntent);
            } catch (Exception e) {

            }
            break;
        case R.id.ll_back:
            // 点赞
            if (getIntent().getBooleanExtra("FromMyShop", false) && addPraiseSuc) {
                MyShopFragment.setRefreshGoods();
                addPraiseSuc = false;
            } else {
                // 添加标签
                if (addGood) {
                    if (addGoodRet) {
                        Intent intent = new Intent();
                        intent.putExtra("add_goods_id", id);
                        setResult(RESULT_OK, intent);
                    }
                } else {
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
            break;
        default:
            break;
        }
    }
    /**
     * The dialog has no header and one text line, loaded from the string resource id passed in;
     * confirm dismisses it and opens LoginActivity, cancel only closes it.
     */
    private void showTip(int tipcontent) {
        final CommonTipDialog mDialog = new CommonTipDialog(mContext);
        mDialog.setPositiveBtnStr(mContext.getString(R.string.dialog_ok_roam));
        mDialog.setNegativeBtnStr(mContext.getString(R.string.dialog_cancel_roam));
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(mContext.getString(tipcontent));
        mDialog.setPositiveBtnListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent intent = new Intent(RoamGoodsDetailActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        mDialog.setNegativeBtnListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();

    }
    private boolean showShareCredit = false;
    /**
     * 分享商品
     */
    @SuppressWarnings("deprecation")
    private void onShareGoods() {
        // Every value is read from mJsonObject, so before the detail loads, or if a key is
        // missing, the exception is printed and no share dialog opens.
        try {
            String rebates = mJsonObject.getString(Contents.HttpResultKey.Rebates);
            String id = mJsonObject.getString(Contents.HttpResultKey.Id); // 产品编号
            String productName = mJsonObject.getString(Contents.HttpResultKey.ProductName); // 产品名称
            String productImage = mJsonObject.getString(Contents.HttpResultKey.Image_300_300); // 产品默认图片
            String url = mJsonObject.getString(Contents.HttpResultKey.PreviewUrl); // 产品连接
            String productPrice = mJsonObject.getString(Contents.HttpResultKey.SellPrice); // 展示价
            // The share dialog needs a click listener, and this one does nothing with the clicked
            // item.
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                @Override
                public void onClick(int itembtn) {
                }
            };
            // storeId is overwritten with a fixed value here, so the store id loaded by getStoreID
            // is not the one passed to the share.
            storeId = "137";
            // The share title is name plus price label plus sell price; flag true picks the fixed
            // share message for the text, and a null integral is passed.
            OnekeyShare oks = setshareParam(productName + " " + getString(R.string.MyShopActivity_price)
                    + productPrice, productImage, url, shareDialogOnClickListener, true, storeId, id, rebates, null);

            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));

            // Passing false for all four flags shows every button, and the helper then opens the
            // dialog.
            setShareFrameBtnVisibility(oks, false, false, false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * 设置分享框中复制、预览、编辑、删除按钮是否隐藏，并显示分享框
     *
     * @param oks
     * @param isBtnCopyInfoHidden
     * @param isBtnPreHidden
     * @param isBtnEditHidden
     * @param isBtnDelHidden
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
            boolean isBtnEditHidden, boolean isBtnDelHidden) {
        // All four flags must be set before show(), because show() is the last call and opens the
        // dialog with whatever is set by then.
        oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
        oks.setBtnPreHidden(isBtnPreHidden);
        oks.setBtnEditHidden(isBtnEditHidden);
        oks.setBtnDelHidden(isBtnDelHidden);
        oks.show(mContext);
    }

    /**
     * Loads the saved store id and user name from shared preferences; onCreate calls this once,
     * and onShareGoods later overwrites storeId.
     */
    private void getStoreID() {
        sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
        storeId = sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId);
        mobile = sharedPreferencesHelper.getStringValue(Contents.Shared.username);
    }
    /**
     *
     * @param info
     *            分享出去的信息
     * @param img
     *            图片
     * @param url
     *            分享出去的链接
     * @param shareDialogOnClickListener
     *            点击回调
     * @param flag
     *            用于区分不同的分享渠道
     * @param sid
     *            分享对应的storeid
     * @param pid
     *            分享对应的productid
     * @param rebates
     *            返利
     * @param integ 积分
     * @return
     */

    public OnekeyShare setshareParam(String info, String img, String url,
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid,
            String pid, String rebates, String integ) {
        final OnekeyShare oks = new OnekeyShare();
        oks.setMyShopActvity(mContext);
        oks.setShareDialogOnClickListener(shareDialogOnClickListener);
        // 通知栏图标和标题
        oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
        // 标题改为商品名
        oks.setTitle(info);
        oks.setTitleUrl(url);
        // flag true gives the fixed share message followed by the URL; false uses the info text
        // followed by the URL.
        if (flag) {// 为长微博的分享内容
            oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
        } else {
            oks.setText(info + " " + url);
        }
        oks.setFlag(flag); // 设置share对象标志符
        // 针对云端图片的非null检测
        if (null != img && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
            oks.setImageUrl(img);
        } else {
            oks.setImageUrl("http://share.example/images/ic_launcher.png");
        }
        oks.setUrl(url);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite(getResources().getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(url);
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment(getString(R.string.MyShopActivity_share_des));
        // Product and store ids travel with the share so that ShareContentCustomizeDemo and
        // OnekeyShare can read them.
        oks.setProductId(pid);
        oks.setStoreId(sid);
        oks.setSilent(false);
        // 设置文案标记
        if (pid != null && !pid.equals("")) {
                oks.setCaller("shareAppGoods");
        }
        // 分享的商品注入返利信息
        oks.setRebate(rebates);
        oks.setIntegral(integ);
        // 增加分享时返利信息改变初始文案
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        return oks;
    }
}
