/*
 * Fetches a list of sign/URL pairs from the Pubic_mode endpoint and rewrites the app's static
 * endpoint fields in Contents.Url and HttpRequestUrl from it. initPublicHttpMode sends the
 * request. When ResultCode is 1000 and the Data list is not empty, it stores the list in urlDatas
 * and starts a background thread that runs setNewHttpUrl, which looks up each field by its sign
 * through getPublicUrl. When all assignments are done, a message is posted to the handler, which
 * calls the registered OnCompleListener on the thread that created this object. Register the
 * listener before the request completes, or the completion is not reported.
 */
package com.chinamobile.shandong.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.bean.PublicModeBean;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.http.HttpRequestUrl;
import com.chinamobile.shandong.util.Contents;

import java.util.List;

public class PublicModeUtils {

    private Context context;
    /**
     * Data list from the last accepted response; the worker thread reads it, and clearData
     * releases it.
     */
    private List<PublicModeBean.PublicModeDataBean> urlDatas;
    private OnCompleListener listener;

    /**
     * Created without an explicit Looper, so it binds to the looper of the thread that constructs
     * PublicModeUtils; this moves the completion callback off the worker thread that runs
     * setNewHttpUrl.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the code sent at the end of setNewHttpUrl triggers the listener; other messages
            // are ignored, and so is completion when no listener is set.
            if (msg.what == 285282320) {
                if (listener != null) {
                    listener.onComple();
                }
            }
        }
    };

    public PublicModeUtils(Context context) {
        this.context = context;
    }

    /**
     * Empties and drops the stored list, and does nothing when nothing was loaded; a later
     * initPublicHttpMode call fills it again.
     */
    public void clearData() {
        if (urlDatas != null) {
            urlDatas.clear();
            urlDatas = null;
        }
    }

    public void initPublicHttpMode() {
        RequestParams params = new RequestParams();
        // Sends the request with an empty parameter set.
        HttpHelper.loadHttpData(HttpRequestUrl.Pubic_mode, false, params, new BaseResponseHandler() {
            @Override
            public void onSuccess(int code, String responseString) {
                PublicModeBean obj = JSON.parseObject(responseString, PublicModeBean.class);
                // Accepts the response only when ResultCode is 1000 and Data holds at least one
                // entry; otherwise the server's Message is toasted and the static URLs keep their
                // previous values.
                if (obj.ResultCode == 1000 && obj.Data != null && obj.Data.size() > 0) {
                    urlDatas = obj.Data;
                    // The many field assignments run on a fresh thread; completion comes back
                    // through the handler, not from this callback.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            setNewHttpUrl(urlDatas);
                        }
                    }).start();
                } else {
                    Toast.makeText(context, obj.Message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String responseString) {
                super.onFailure(code, responseString);
                // A failed request shows a generic retry message and never calls the listener, so
                // a caller waiting on onComple gets no signal.
                Toast.makeText(context, "出现异常,请重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Callback for the end of a successful URL refresh.
     */
    public interface OnCompleListener {
        void onComple();
    }

    /**
     * Holds a single listener; a second call replaces the first.
     */
    public void setOnCompleListener(OnCompleListener listener) {
        this.listener = listener;
    }

    /**
     * 替换新的路径
     */
    private void setNewHttpUrl(List<PublicModeBean.PublicModeDataBean> data) {
        //忘记密码接口
        Contents.Url.VerifyPhoneNumber = Contents.Url.SendSmsCode = getPublicUrl(data, "ForgetPassWord.SendSmsCode");
        // Chained assignments give several fields the same URL; a sign missing from the data sets
        // all of those fields to null, replacing their earlier values.
        Contents.Url.VerfySignCode = Contents.Url.VerifySignCode = getPublicUrl(data, "ForgetPassWord.VerifySignCode");
        Contents.Url.ResetPassword = getPublicUrl(data, "ForgetPassWord.ResetPassword");

        //获取订单
        HttpRequestUrl.getOrder = Contents.Url.getOrder = getPublicUrl(data, "Home.GainOrder");

        //校验账号
        HttpRequestUrl.VerifyAccount = Contents.Url.VerifyAccount = getPublicUrl(data, "VerifyAccount");

        //品牌分类商品
        HttpRequestUrl.GetBrandCategory = Contents.Url.GetBrandCategory = getPublicUrl(data, "Home.GetBrandCategory");
        Contents.Url.AddProductShare = getPublicUrl(data, "Home.AddProductShare");
        Contents.Url.SearchWithAllProducts = getPublicUrl(data, "Home.SearchWithAllProducts");
        //商品详情
        HttpRequestUrl.GetProductById = Contents.Url.GetProductById = getPublicUrl(data, "Home.ArticleClick.GetProductById");
        Contents.Url.AddToShopCart = getPublicUrl(data, "Home.ArticleClick.AddToShopCart");

        HttpRequestUrl.AddPraise = Contents.Url.AddPraise = getPublicUrl(data, "Home.ArticleClick.Zan");

        //预约
        HttpRequestUrl.GainBookList = Contents.Url.GainBookList = getPublicUrl(data, "Home.ArticleClick.GainBook");
        Contents.Url.EditBook = getPublicUrl(data, "Home.ArticleClick.AddEditBook");
        Contents.Url.CommitOrder = getPublicUrl(data, "Home.ArticleClick.CommitOrder");

        //支付
        HttpRequestUrl.GainPayInfo = Contents.Url.GainPayInfo = getPublicUrl(data, "My.Unpaid.GainPayInfo");
        HttpRequestUrl.PayCallBack = Contents.Url.PayCallBack = getPublicUrl(data, "Home.PayCallBack");

        //微店商品
        HttpRequestUrl.GetProductLibrary = Contents.Url.GetProductLibrary = getPublicUrl(data, "MyStore.SelectGoods.Sort");
        Contents.Url.AddProducts = getPublicUrl(data, "MyStore.SelectGoods.OnTheShelf");
        Contents.Url.DeleteProduct = getPublicUrl(data, "MyStore.DeleteProduct");
        Contents.Url.GetStoreProductList = getPublicUrl(data, "MyStore.GetStoreProductList");
        Contents.Url.GainCartList = getPublicUrl(data, "MyStore.GainCartList");
        Contents.Url.EditStore = getPublicUrl(data, "MyStore.EditStore");
        // Assigns GetStoreProductList a second time, so the value for the Activity.Edit sign
        // replaces the MyStore one set just above.
        Contents.Url.GetStoreProductList = getPublicUrl(data, "Activity.Edit.GetStoreProductList");

        //订单
        HttpRequestUrl.DeleteOrder = getPublicUrl(data, "My.Unpaid.DeleteOrderByNo");
        // NEWGETORDERLIST is assigned from four signs in this method; the last, My.GainMyOrderNew
        // further down, is the value that remains.
        HttpRequestUrl.NEWGETORDERLIST = getPublicUrl(data, "My.ToBeShipped.GainMyOrderNew");
        Contents.Url.GetOrderList = getPublicUrl(data, "My.Unpaid.GainOrderList");
        // Contents.Url.PayCallBack was set from Home.PayCallBack above; this My.Unpaid sign now
        // replaces it, while HttpRequestUrl.PayCallBack keeps the Home value.
        Contents.Url.PayCallBack = getPublicUrl(data, "My.Unpaid.PayCallBack");
        HttpRequestUrl.Expedite = getPublicUrl(data, "My.ToBeShipped.Expedite");

        HttpRequestUrl.NEWGETORDERLIST = getPublicUrl(data, "My.Shipped.GainMyOrderNew");
        HttpRequestUrl.ConfirmReceipt = getPublicUrl(data, "My.Shipped.ConfirmReceipt");

        HttpRequestUrl.NEWGETORDERLIST = getPublicUrl(data, "My.Completed.GainMyOrderNew");

        //我的
        Contents.Url.Bandbankaccount = getPublicUrl(data, "My.BindBankCard.BandBankAccount");

        Contents.Url.dailyTVisits = getPublicUrl(data, "My.SalesStatistics.DailyTVisits");
        Contents.Url.GetSalesOrder = getPublicUrl(data, "My.SalesStatistics.GainSalesOrder");
        Contents.Url.GetCustomerList = getPublicUrl(data, "My.CustomerManagement.GainCustomerList");
        Contents.Url.GainCustomer = getPublicUrl(data, "My.CustomerManagement.GainCustomer");
        Contents.Url.GetProfitDetail = getPublicUrl(data, "My.Profit.MyProfitDetails");
        //我的资料
        Contents.Url.GainMyProfile = getPublicUrl(data, "My.SetUp.MyProfileGainMyProfile");
        Contents.Url.ChangeEmail = getPublicUrl(data, "My.SetUp.MyProfileChangeEmail");
        Contents.Url.ModifyProfile = getPublicUrl(data, "My.SetUp.MyProfileModifyProfile");
        Contents.Url.ChangePassword = getPublicUrl(data, "My.SetUp.MyProfileChangePassword");
        HttpRequestUrl.NEWGETORDERLIST = getPublicUrl(data, "My.GainMyOrderNew");
        Contents.Url.CheckVersionForIos = getPublicUrl(data, "My.SetUp.Upgrade");
        //购物车管理
        Contents.Url.ModifyPrpductNum = getPublicUrl(data, "MyStore.ModifyPrpductNum");
        Contents.Url.ClearShopCartByProductId = getPublicUrl(data, "MyStore.ClearShopCartByProductId");
        Contents.Url.ClearShopCart = getPublicUrl(data, "MyStore.ClearShopCart");
        /*
         *定制活动页面，地址需以"?"结尾
         */
        Contents.Url.CoustomActivityIndex = getPublicUrl(data, "Activity.CoustomActivityIndex");
        // Ensures the activity address ends with a question mark so callers can append a query
        // directly; for example, a value ending in Index becomes Index?, while a null or empty
        // value is left unchanged.
        if (!TextUtils.isEmpty(Contents.Url.CoustomActivityIndex) && !Contents.Url.CoustomActivityIndex.endsWith("?")) {
            Contents.Url.CoustomActivityIndex = Contents.Url.CoustomActivityIndex + "?";
        }
        Contents.Url.SaveProductPreAgree = getPublicUrl(data, "Home.ArticleClick.SaveProductPreAgree");
        Contents.Url.GetBusinessHallList = getPublicUrl(data, "Home.ArticleClick.GainBusinessHallList");

        //文件上传
        Contents.Url.upload = getPublicUrl(data, "MyStore.VPFileUpload");

        //短信验证码
        Contents.Url.New_SendSMSCode = getPublicUrl(data, "My.Unpaid.SendSMSCode");
        //校验协议
        Contents.Url.CheckContractStatus = getPublicUrl(data, "My.Unpaid.CheckContractStatus");

        //获取爆款和特惠活动
        Contents.Url.GainActivitiesWithBaoKuanOrTeHui = getPublicUrl(data, "Home.GainActivitiesWithBaoKuanOrTeHui");
        // Copies the value already looked up instead of doing a separate lookup, so both fields
        // end this method with the same value.
        Contents.Url.RoamActivitiesWithBaoKuanOrTeHui = Contents.Url.GainActivitiesWithBaoKuanOrTeHui;
        Contents.Url.GainActivityById = getPublicUrl(data, "Home.GainActivityById");

        //专题活动
        Contents.Url.GainThematicActivitiesList = getPublicUrl(data, "home.GainThematicActivitiesList");
        //取消预约
        Contents.Url.CancelBook = getPublicUrl(data, "Home.ArticleClick.CancelBook");
        //设置默认预约
        Contents.Url.SettingDefaultBook = getPublicUrl(data, "Home.ArticleClick.SettingDefaultBook");
        //删除订单
        HttpRequestUrl.DeleteOrder = Contents.Url.DeleteOrder = getPublicUrl(data, "My.Unpaid.DeleteOrder");
        //根据分类获取商品列表
        Contents.Url.GetRoamProuctByList =
                HttpRequestUrl.GetProductByList =
                        Contents.Url.GetProductByList = getPublicUrl(data, "Home.ClassGetProductByList");
        //获取广告列表
        HttpRequestUrl.GainAdvertisementList =
                Contents.Url.GainAdvertisementList =
                        Contents.Url.RoamAdvertisementList = getPublicUrl(data, "Home.GainAdvertisementList");
        //获取分类
        HttpRequestUrl.GetCategory =
                Contents.Url.GetCategory =
                        Contents.Url.RoamGetCategory = getPublicUrl(data, "Home.GetCategory");
        //获取今日推荐
        Contents.Url.RoamTodayRecommed = Contents.Url.TodayRecommed = getPublicUrl(data, "Home.TodayRecommed");
        //我的收益
        Contents.Url.MyProfit =
                Contents.Url.myProfit = getPublicUrl(data, "My.BindBankCard.MyProfit");
        // Reassigns both profit fields, so the URL for the My.Profit sign replaces the one from
        // My.BindBankCard above.
        Contents.Url.MyProfit =
                Contents.Url.myProfit = getPublicUrl(data, "My.Profit.MyProfit");
        //我的统计
        Contents.Url.dailyTurnover =
                Contents.Url.dailyOrders = getPublicUrl(data, "My.SalesStatistics.DailyOrders");
        // Sent only after every assignment above, so the listener sees the complete set of URLs.
        handler.sendEmptyMessage(285282320);
    }

    /**
     * Linear search that returns the Url of the first entry whose Sign equals the label exactly,
     * case-sensitively, or null when the list is null or no entry matches; for example, with
     * entries signed A then B, looking up B returns B's Url after two comparisons.
     */
    private String getPublicUrl(List<PublicModeBean.PublicModeDataBean> data, String lable) {
        if (data != null) {
            String url = null;
            for (int i = 0; i < data.size(); i++) {
                if (lable.equals(data.get(i).Sign)) {
                    url = data.get(i).Url;
                    break;
                }
            }
            return url;
        }
        return null;
    }

}
