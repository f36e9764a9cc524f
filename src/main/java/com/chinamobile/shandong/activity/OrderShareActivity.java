/*
 * Shows a summary of one order (total price, rebate, order number and first product image) and
 * lets the user share it or open its details. initValue reads the order id and starts
 * GetOrderTask, whose handler parses each reply into JSON_ORDER; on code 26 handlerOrder fills the
 * views and keeps the first product's image and preview link. Tapping share builds an OnekeyShare
 * through setshareParam and opens it through setShareFrameBtnVisibility, while tapping the image
 * opens ActOrderInfo with the stored reply. While JSON_ORDER is null, both taps only show a
 * no-order toast.
 */
package com.chinamobile.shandong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.order.ActOrderInfo;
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
 * 
 * 功能描述:订单分享界面
 * 
 */
public class OrderShareActivity extends BaseActivity {
    ImageView img_product = null;
    /**
     * Shows the order-number label followed by the order number.
     */
    TextView tv_order_info;
    TextView tv_order_price;
    TextView tv_order_rebate;
    TextView tv_order_share;
	/**
	 * Order id from the intent, sent as the only parameter of GetOrderTask.
	 */
	private String orderid;
	/**
	 * Preview link of the first product; setshareParam uses it as the title link, text suffix, url
	 * and site url.
	 */
	private String shareUrl;
	/**
	 * Image of the first product, shown in img_product and offered to the share dialog.
	 */
	private String imageUrl;
	/**
	 * Order status code, passed on unchanged to ActOrderInfo.
	 */
	private int order_type;
    /**
     * The last reply from GetOrderTask that handlerOrder accepted. It is reset to null at the start
     * of every handler message, and again when the server refuses the order.
     */
    private JSONObject JSON_ORDER = null;
    /**
     * Non-null while a fetch is running, which blocks a second start; cleared on a data reply or
     * by stopAllTask.
     */
    private GetOrderTask getOrderAsyncTask = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        allActivity.add(this);
        setContentView(R.layout.activity_order_share);
        initView();
        initValue();
    }

    /**
     *初始化控件
     */
    private void initView() 
    {
        img_product = (ImageView) findViewById(R.id.img_product);
        tv_order_info = (TextView) findViewById(R.id.tv_order_info);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        tv_order_rebate = (TextView) findViewById(R.id.tv_order_rebate);
        tv_order_share = (TextView) findViewById(R.id.tv_order_share);
        tv_order_share.setOnClickListener(clickListener);
        img_product.setOnClickListener(clickListener);
    }
    @Override
    protected void onDestroy() {
        stopAllTask();
        destoryImageBackGround();
        super.onDestroy();
    }

    private void destoryImageBackGround() {
        VpAux.destroyView(this);
    }
    
    /**
     *初始化参数
     */
    private void initValue() 
    {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            orderid = bundle.getString(Contents.IntentKey.orderid);
    		order_type = bundle.getInt(Contents.IntentKey.order_type);
    		// The loading dialog is shown only when a fetch starts, and the handler dismisses it
    		// on any message.
    		LoadingDialog.showLoading(OrderShareActivity.this, handler);
            runGetOrderAsyncTask();
        }
		else{
            Toast.makeText(this,getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void runGetOrderAsyncTask() 
    {
		if(getOrderAsyncTask == null){
            getOrderAsyncTask = new GetOrderTask(this, handler);
            // A missing order id becomes the text "null" through String.valueOf.
            getOrderAsyncTask.execute(new String[] { String.valueOf(orderid) });
		}
	}
	
    private void handlerOrder()
    {
    	try 
    	{
            // Accepts the reply only when ResultCode, read as text, equals SUCCESS_CODE and Data
            // is non-empty and not the literal "null"; for example, a JSON null Data reads as
            // "null" and goes to the else branch.
            if (Contents.SUCCESS_CODE.equals(JSON_ORDER.getString(Contents.HttpKey.ResultCode)) && JSON_ORDER.getString(Contents.HttpKey.Data).length() > 0 
                    &&!JSON_ORDER.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")) {
				JSONObject dataJSON = JSON_ORDER.getJSONObject(Contents.HttpKey.Data);
                // Price and rebate are each prefixed with the currency-unit string.
                tv_order_price.setText(new StringBuilder(String.valueOf(getString(R.string.common_money_unit))).append(dataJSON.getString(Contents.HttpResultKey.totalPrice)).toString());
                tv_order_rebate.setText(new StringBuilder(String.valueOf(getString(R.string.common_money_unit))).append(dataJSON.getString(Contents.HttpResultKey.profit)).toString());
                tv_order_info.setText(new StringBuilder(String.valueOf(getString(R.string.layout_item_customer_info_number))).append(dataJSON.getString(Contents.HttpResultKey.orderNo)).toString());
		
				JSONArray jsonArray = dataJSON.getJSONArray(Contents.HttpResultKey.productList);
				// Only the first product is used; an empty list throws, which the catch below
				// turns into a timeout toast.
				JSONObject json = jsonArray.getJSONObject(0);
            
            //set the image
                imageUrl = json.getString(Contents.HttpResultKey.productImage);
				shareUrl = json.getString(Contents.HttpResultKey.PREVIEW_URL);
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imageUrl, img_product, options);
			}
			else {
				// A refused reply clears JSON_ORDER, so later taps only show the no-order toast.
				Toast.makeText(this, JSON_ORDER.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
				JSON_ORDER = null;
			}
    	}
    	catch (Exception e) 
    	{
			e.printStackTrace();
            Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			JSON_ORDER = null;
			stopAllTask();
		}
	}
    
	private void onPreview() 
	{
        // Only a reply that handlerOrder accepted is kept.
        if(JSON_ORDER == null){
            Toast.makeText(this,getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
		}
		else{
			Intent intent = new Intent(this, ActOrderInfo.class);			
			Bundle bundle = new Bundle();
			bundle.putInt(Contents.IntentKey.order_type, order_type);
			// The whole reply goes under OEDER_INFO, not just Data, together with LOAD_INFO set to
			// true, which tells ActOrderInfo to show it without loading.
			bundle.putString(Contents.IntentKey.OEDER_INFO, JSON_ORDER.toString());
			bundle.putBoolean(Contents.IntentKey.LOAD_INFO, true);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	private void onShare()
    {
		try 
		{
            if(JSON_ORDER == null){
                Toast.makeText(this,getString(R.string.activity_order_no_order), Toast.LENGTH_SHORT).show();
			}
			else{
                // The listener does nothing, so taps on the share dialog's items have no extra
                // effect here.
                MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {

                    @Override
                    public void onClick(int itembtn) {
                    }
                };
				String title = "亲，给您分享我的成功订单!";
				// With flag false the share text is this title, a space and shareUrl, and the
				// empty product id means no goods caller is set.
				OnekeyShare oks = setshareParam(title, imageUrl, shareUrl, shareDialogOnClickListener, false, "", "", "", "");
                oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
				// setShareFrameBtnVisibility also calls show, so this line opens the share menu.
				setShareFrameBtnVisibility(oks,false,false,false,false);      // show all the buttons
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
	}
	 
	/**
	 * Routes the share label to onShare and the product image to onPreview.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
			case R.id.tv_order_share:
				onShare();
				break;
			case R.id.img_product:
				onPreview();
				break;
			default:
				break;
			}
		}
	};

    /**
     * 
     * 功能描述:设置一键分享参数
     * 
     * @param info
     * @param img
     * @param url
     * @param shareDialogOnClickListener
     * @param flag
     * @param sid
     *            店铺Id
     * @param pid
     *            商品Id
     * @param rebates
     * @param integ
     */
	public OnekeyShare setshareParam(String info, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean flag, String sid, String pid,String rebates,String integ) {
	    OnekeyShare oks = new OnekeyShare();
	    oks.setMyShopActvity(this);
	    // 设置对话框点击监听
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		// 分享时Notification的图标和文字
	    oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
	    // title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
	    oks.setTitle(info);
	    // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
	    oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		if(flag==true){
            oks.setText(new StringBuilder(String.valueOf(getString( R.string.MyShopActivity_share_msg))).append(" ").append(url).toString());
		}
		else{
            oks.setText(new StringBuilder(String.valueOf(info)).append(" ").append(url).toString());
		}
	    oks.setFlag(flag);   
	    // imageUrl是图片的网络路径，新浪微博、人人网、QQ空间和Linked-In支持此字段
		if(img==null || TextUtils.isEmpty(img) || img.endsWith(".gif")){
			oks.setImageUrl("http://shop.example/images/ic_launcher.png");
		}
		else{	
			oks.setImageUrl(img);
		}
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);
		// 全局评论，只在腾讯微博、人人、QQ和QQ空间有效
		oks.setComment(getString(R.string.MyShopActivity_share_des)); 
		oks.setProductId(pid);
		oks.setStoreId(sid);
		// 是否直接分享
		oks.setSilent(false);
		//设置是否分享商品的标识
		if(pid!=null && !pid.equals("")){
            oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
	}
	

	
	/**
	 * 设置分享菜单上的所有按钮的显示状态，并显示分享菜单
	 * 
	 * @param isBtnCopyInfoHidden
	 *            内容显示开关，true则不显示内容，false显示内容
	 * @param isBtnPreHidden
	 *            预览按钮操作，true则隐藏预览按钮
	 * @param isBtnEditHidden
	 *            编辑按钮操作，true则隐藏编辑按钮
	 * @param isBtnDelHidden
	 *            删除按钮操作，true则隐藏删除按钮
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks,
			boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
			boolean isBtnEditHidden, boolean isBtnDelHidden) {
		//是否显示信息
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		//是否显示预览
		oks.setBtnPreHidden(isBtnPreHidden);
		//是否显示编辑
		oks.setBtnEditHidden(isBtnEditHidden);
		//是否显示删除
		oks.setBtnDelHidden(isBtnDelHidden);
		// Shows the share menu with the button states set above.
		oks.show(OrderShareActivity.this);
	}
	 /**
     * stop the order task
     */
    private void stopAllTask(){
        // cancel(true) may interrupt the running task, and clearing the reference lets
        // runGetOrderAsyncTask start again.
        if (getOrderAsyncTask != null) {
            getOrderAsyncTask.cancel(true);
            getOrderAsyncTask = null;
        }
    }

    /**
     * Each message resets JSON_ORDER and re-parses obj before the switch. Example: a timeout (what
     * 0) with no obj leaves JSON_ORDER null, stops the task and shows a timeout toast.
     */
    private Handler handler = new Handler() {

	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        LoadingDialog.dismissLoading();
	        try {
                // Resetting first means a message without obj leaves no stale reply for the taps
                // to use.
                JSON_ORDER = null;
                if (msg.obj!=null){
                    JSON_ORDER = new JSONObject(msg.obj.toString());
            }
	        switch (msg.what) {
	        case 0:
	            stopAllTask();
                Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
	            break;
            case 26:
                // Clearing the reference before handlerOrder lets a later runGetOrderAsyncTask
                // start a fresh fetch.
                getOrderAsyncTask = null;
                handlerOrder();
                break;
            case 155:
                stopAllTask();
                break;
            default:
                break;
	            }
	        } catch (JSONException e) {
	            // An obj that is not valid JSON is reported as a network timeout and stops the
	            // task.
	            e.printStackTrace();
                Toast.makeText(OrderShareActivity.this, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
	        }
	    }
	};
}
