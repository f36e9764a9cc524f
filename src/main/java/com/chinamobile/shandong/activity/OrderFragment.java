/*
 * Shows the user's orders as a pull-to-refresh list of JSON rows and lets them share, pay for,
 * delete or open an order. Background tasks load pages, delete orders and fetch pay info, and they
 * all report back to one Handler, which checks the result code and then routes each message by its
 * what value. Paying runs from the row's pay button through showPayDialog, GainPayInfoTask, the
 * handler (which stores the reply in ORDER_PAY) and runPay, which hands a PayOrder to a payment
 * implementation. Payment results return through pay_handler or runUnionPayCallBack, which report
 * to the server with PayCallBackTask and show a result dialog. The task fields also act as busy
 * flags: a new load starts only while task is null, and stopAllTask cancels and clears all of
 * them.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.pay.PayOrder;
import com.chinamobile.shandong.pay.PayType;
import com.chinamobile.shandong.pay.ZTEPayFactory;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshBase.Mode;
import com.chinamobile.shandong.refresh.PullToRefreshBase.OnRefreshListener;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.DeleteOrderTask;
import com.chinamobile.shandong.task.GainPayInfoTask;
import com.chinamobile.shandong.task.GetOrderListAsyncTask;
import com.chinamobile.shandong.task.PayCallBackTask;
import com.chinamobile.shandong.util.CommonTipDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.PayDialog;
import com.chinamobile.shandong.util.PayTypeDialog;
import com.chinamobile.shandong.util.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class OrderFragment extends Fragment{
    // Set from getActivity in onCreateView and used by every task, dialog and toast, so nothing
    // here may run before the view is created.
    private Activity mContext;
    private PullToRefreshListView ll_pullview;
    // Rows the adapter reads on every call; the handler and ReFlashOrderList replace this
    // reference rather than editing it, so the adapter must not keep its own copy.
    private JSONArray jsonArray = new JSONArray();
    // page is 1-based and pageAmount is the page size; the next page comes from the row count,
    // e.g. 40 rows give page 40/20+1 = 3.
    private int page = 1, pageAmount = 20;
    private MyListAdapter adapter = null;
    // Value 1 shows the share, pay and delete buttons on each row; it is passed to every list load
    // and to the detail screen.
    private int mOrderType = 1;
    // Non-null while a list load runs; resumeView and the pull-up listener start a load only when
    // it is null, and the handler clears it on every message.
    private GetOrderListAsyncTask task = null;
    private DeleteOrderTask deleteOrderTask = null;
    private GainPayInfoTask gainPayInfoTask = null;
    private PayCallBackTask payCallBackTask = null;
    // Holds the page-one reload started after a delete, kept apart from task so stopAllTask can
    // still cancel it.
    private GetOrderListAsyncTask orderListTask = null;
    // Pay type read by runPay, kept as a field so its catch block can still test it after a later
    // read fails.
    private int type ;
    // Row JSON of the order whose pay button was pressed last; both showPayDialog methods read it.
    private JSONObject ORDER_INFO = null;
    // Whole reply of the pay info request; its Data object feeds runPay and both payment
    // callbacks.
    private JSONObject ORDER_PAY = null;
    // True while a loading dialog opened for a load or delete is showing; case 0 dismisses only
    // when it is set.
    protected boolean waitProgress = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_order_info, container, false);
        mContext = getActivity();
        ll_pullview = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
        TextView ll_null = (TextView) rootView.findViewById(R.id.ll_null);
        // The empty view is set on both the wrapper and the inner list, so ll_null shows whenever
        // there are no rows.
        ll_pullview.setEmptyView(ll_null);
        ll_pullview.getRefreshableView().setEmptyView(ll_null);
		return rootView;
	}
	// Always restarts at page 1 without checking task, unlike resumeView. The given type goes only
	// to this load; mOrderType stays unchanged, so pull-up loads and the row buttons keep the old
	// type.
	public void onRefreshData(int type) { 
		Log.e("onActivityCreated","===========mOrderType===：  "+type);
		page = 1;
		LoadingDialog.showLoading(mContext, handler);
		waitProgress = true;
		task = new GetOrderListAsyncTask(mContext,handler,page,type,0);
		task.execute();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancels and clears every pending task so none keeps running after the views are gone.
		stopAllTask();
	}

	// Stores the order type and starts a page-one load with a loading dialog, but only if no list
	// load is already running.
	public void resumeView(int type) {
		mOrderType = type;
		page = 1;
		if (task == null) {
			LoadingDialog.showLoading(mContext, handler);
			waitProgress = true;
			task = new GetOrderListAsyncTask(mContext, handler, page,mOrderType, 0);
			task.execute();
		}
	}
	// Builds a fresh adapter over the field jsonArray (the ja argument is not read) and sets
	// PULL_FROM_END, so only a pull at the bottom of the list triggers the listener that loads
	// more.
	private void addOrderList(JSONArray ja) throws Exception {
		ll_pullview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Next page from the current row count, e.g. 45 rows give 45/20+1 = 3, so a partly
				// filled last page is fetched again and overwritten.
				page = jsonArray.length() / pageAmount + 1;
				if (task == null) {
					// Last argument is 1 here and 0 for the full loads in resumeView,
					// onRefreshData and case 44.
					task = new GetOrderListAsyncTask(mContext, handler, page,mOrderType, 1);
					task.execute();
				}
			}
		});
		adapter = new MyListAdapter(mContext);
		ll_pullview.setMode(Mode.PULL_FROM_END);
		ListView actualListView = ll_pullview.getRefreshableView();
		actualListView.setDivider(getResources().getDrawable(R.color.default_color_line));
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
	}
	// Keeps the first (page-1)*pageAmount rows and writes the reply from that index on, dropping
	// any old rows past it; e.g. 45 rows at page 3 keep rows 0 to 39, and a 3-row reply leaves 43
	// rows.
	private void ReFlashOrderList(JSONArray ja) throws Exception {
		// 保留当前页之前的数据，从当前页起用新数据覆盖
		int index = (page - 1) * pageAmount;
		JSONArray temp = jsonArray;
		jsonArray = new JSONArray();
		for (int i = 0; i < index; i++) {
			jsonArray.put(i, temp.get(i));
		}
		for (int i = 0; i < ja.length(); i++, index++) {
			jsonArray.put(index, ja.get(i));
		}
		// The list is refreshed before onRefreshComplete so the pull indicator ends over the new
		// rows.
		adapter.notifyDataSetChanged();
		ll_pullview.onRefreshComplete();
	}
    // Builds a listener for the share dialog's own items: item 5 only shows a copy-success toast,
    // item 6 opens WebActivity with url, image and text as extras, and any other item does nothing
    // here.
    private void shareOrder(String info, final String img,final String url,final String phone,final int id){

    	MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener(){
    		@Override
    		public void onClick(int itembtn) {
    			switch (itembtn) {
    			case 5:
    				Toast.makeText(mContext, getString(R.string.Order_copy_link_success),Toast.LENGTH_SHORT).show();
    				break;
    	            case 6:
    	            	Intent intent = new Intent(mContext, WebActivity.class);	    			
    	    			intent.putExtra(Contents.IntentKey.url, url);
    	    			intent.putExtra(Contents.IntentKey.img, img);
    	    			intent.putExtra(Contents.IntentKey.info, info);
    	    			startActivity(intent);
    	               break;

    			}
    		}
    	};

    	final OnekeyShare  oks = setshareParam(info,img,url,phone,shareDialogOnClickListener);
    	oks.setTvShareTitle(getString(R.string.Order_choose_type));
		// All four flags are false, so every button in the share frame stays visible; the call
		// also shows the dialog.
		setShareFrameBtnVisibility(oks,false,false,false,false);
    }
    
    // Fills a OnekeyShare with the order text as title, the text followed directly by the url as
    // body, and the url as title link, site link and link, then returns it unshown for the caller
    // to adjust.
    public  OnekeyShare setshareParam(String info, final String img,final String url,String phone,MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener){
    	OnekeyShare oks = new OnekeyShare();
    	oks.setShareDialogOnClickListener(shareDialogOnClickListener);
    	oks.setMyShopActvity(mContext);
    	// 通知栏标题
    	oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
    	oks.setTitle(info);//标题
    	String shareText	=	info + url;
    	String sharehref	=	url;
    	oks.setTitleUrl(sharehref);//点击标题栏链接
    	oks.setText(shareText);//内容   
    	// imageUrl是图片的网络路径
    	if(img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")){//gif废图样式
    		oks.setImageUrl(img);
    	}else{
    		oks.setImageUrl("http://share.example/images/ic_launcher.png");
    	}

    		oks.setUrl(url);//链接   
    		oks.setSite(getResources().getString(R.string.app_name));//网站名称   
    		oks.setSiteUrl(url);//分享标题链接   
    		oks.setComment(getString(R.string.MyShopActivity_share_des));//评论          
    		oks.setSilent(false);//是否直接分享      
    		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());//自定义分享接口

    	return oks;
    }
    /**
     * 设置分享框的按钮是否可见<br>
     * 如需某个按钮不可见，设置对应参数为true即可
     * 
     * @param isBtnCopyInfoHidden
     *        复制信息按钮
     * @param isBtnPreHidden
     *        预览按钮
     * @param isBtnEditHidden
     *        编辑按钮
     * @param isBtnDelHidden
     *        删除按钮
     */
    public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden,boolean isBtnPreHidden,boolean isBtnEditHidden,boolean isBtnDelHidden){
    	oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
    	oks.setBtnPreHidden(isBtnPreHidden);
    	oks.setBtnEditHidden(isBtnEditHidden);
    	oks.setBtnDelHidden(isBtnDelHidden);
    	// Shown only after the four flags are set, so the dialog opens with them already applied.
    	oks.show(mContext);
    }


    // Reads the order number from ORDER_INFO, which the row's pay button sets just before calling
    // this. If ORDER_INFO is still null the call throws, the exception is only printed, and no
    // dialog appears.
    public void  showPayDialog(){
    	try {
			final PayTypeDialog mDialog = new PayTypeDialog(mContext);
			final String Order_No = ORDER_INFO.optString(Contents.HttpResultKey.orderNo);
			mDialog.setPositiveBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts a pay info request only when a payment method is chosen (payment not
					// 0) and none is pending; the dialog closes either way, and the reply returns
					// to the handler as 208 or 209.
					if (mDialog.payment != 0 && gainPayInfoTask == null) {
						LoadingDialog.showLoading(mContext, handler);
						gainPayInfoTask = new GainPayInfoTask(
								mContext, handler);
						String[] par = { Order_No,String.valueOf(mDialog.payment) };
						gainPayInfoTask.execute(par);
					}
					mDialog.cancel();
				}
			});
			mDialog.setNegativeBtnListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}
			});
			mDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    // Builds a PayOrder from the Data object of ORDER_PAY and chooses a path by its pay type.
    private void runPay(){
    	try {
			String msg = ORDER_PAY.optString("Message");
			JSONObject value = ORDER_PAY.optJSONObject(Contents.HttpKey.Data);
			
			PayOrder orderInfo = null;
			type = value.optInt(Contents.HttpResultKey.PAY_TYPE);
			// The amount is the raw value divided by 100, e.g. 1250 becomes 12.5; the pay type
			// starts as ALIPAY and each branch sets it again.
			orderInfo = new PayOrder(
					value.optString(Contents.HttpResultKey.PAY_ID),
					value.optString(Contents.HttpResultKey.PAY_TITLE),
					value.optDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100,
					value.optString(Contents.HttpResultKey.PAY_REMARK), "",
					PayType.ALIPAY,
					value.optString(Contents.HttpResultKey.PAY_TN),
					value.optString(Contents.HttpResultKey.PAY_FRONTURL),
					value.optString(Contents.HttpResultKey.PAY_BACKURL)
					);

			// 14：支付宝，97：银联，100：无需支付
			if (type == 14) {
				orderInfo.setPayType(PayType.ALIPAY);
				// Alipay gets a weak reference to pay_handler, so its result arrives there as what
				// 100 and goes on to runAliPayCallBack.
				ZTEPayFactory.getPay(PayType.ALIPAY).pay(getActivity(),new WeakReference<Handler>(pay_handler), orderInfo, false);
			}else if (type == 97) {
				// The union pay path needs a non-empty tn; the text after "tn=" is kept, e.g.
				// "a&tn=123" gives "123", and without "tn=" indexOf gives -1 so the first two
				// characters are dropped.
				if(value.getString(Contents.HttpResultKey.PAY_TN) != null && value.getString(Contents.HttpResultKey.PAY_TN).length()>0){
					orderInfo.setPayType(PayType.UNIONPAY);
					String tn = value.getString(Contents.HttpResultKey.PAY_TN);
					orderInfo.setTn(tn.substring(tn.indexOf("tn=") + 3));
					// No handler is passed here, so this result does not come through pay_handler;
					// runUnionPayCallBack is public to receive it.
					ZTEPayFactory.getPay(PayType.UNIONPAY).pay(getActivity(),null, orderInfo, false);
				}else{
					Toast.makeText(mContext, value
							.getString(Contents.HttpResultKey.PAY_REMARK),Toast.LENGTH_SHORT).show();
				}
			}else if (type == 100) {

				nicePaySuccess();
				
            } else {
				// Any other type shows the server's Message text.
				Toast.makeText(mContext, msg,Toast.LENGTH_SHORT).show();
			}

			
		} catch (Exception e) {
			e.printStackTrace();
			// getString throws on a missing key and lands here; a type already read as 100 still
			// counts as success, and anything else shows Pay_None.
			if (type == 100 ) {

				nicePaySuccess();			
			

			} else {

				Toast.makeText(mContext, getString(R.string.Pay_None),Toast.LENGTH_SHORT).show();
			
			}
		}

    }

	// Only shows a toast; unlike the two callbacks it starts no callback task and shows no result
	// dialog.
	private void nicePaySuccess(){
		Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
	}
    
    // Status is "1" when arg2 equals 9000 and "2" otherwise. It sends nine strings to
    // PayCallBackTask: pay id, tn, pay id again, status, raw amount, pay type, current local time,
    // an empty string and msg.obj as text. A missing key or null obj throws before the task
    // starts, and the exception is only printed.
    private void runAliPayCallBack(Message msg) {
    	try {
    		String status = "2";
    		if(msg.arg2 == 9000){
    			status = "1";
    		}
    		JSONObject value = ORDER_PAY.getJSONObject(Contents.HttpKey.Data);
			payCallBackTask = new PayCallBackTask();
			String[] par = {
					value.getString(Contents.HttpResultKey.PAY_ID),
					value.getString(Contents.HttpResultKey.PAY_TN),
					value.getString(Contents.HttpResultKey.PAY_ID),
				    status,
				    value.getString(Contents.HttpResultKey.PAY_AMOUNT),
				    value.getString(Contents.HttpResultKey.PAY_TYPE),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),
					"",
					msg.obj.toString()};
			payCallBackTask.execute(par);
			showPayDialog(status,msg.obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
    
    // Maps the union pay result text to a message and status: only "success" gives status "1";
    // null and "fail" give Pay_Fail, "cancel" gives Pay_Cancel, and any other text leaves an empty
    // message with status "2". It then sends the same nine-field callback as Alipay, with the
    // message as the last field, and shows the result dialog.
    public void runUnionPayCallBack(String data){
    	try {
    		String msg = "";
    		String status = "2";
    		if (data == null) {
				msg = mContext.getString(R.string.Pay_Fail);
			}else if (data.equalsIgnoreCase("success")) {
				msg = getString(R.string.Pay_Success);
				status = "1";
			}else if (data.equalsIgnoreCase("fail")) {
				msg = getString(R.string.Pay_Fail);
			}else if (data.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.Pay_Cancel);
			}

    		JSONObject value = ORDER_PAY.getJSONObject(Contents.HttpKey.Data);
			payCallBackTask = new PayCallBackTask();
			String[] par = {
					value.getString(Contents.HttpResultKey.PAY_ID),
					value.getString(Contents.HttpResultKey.PAY_TN),
					value.getString(Contents.HttpResultKey.PAY_ID),
					status,
				    value.getString(Contents.HttpResultKey.PAY_AMOUNT),
				    value.getString(Contents.HttpResultKey.PAY_TYPE),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).toString(),
					"",
					msg};
			payCallBackTask.execute(par);
			showPayDialog(status,msg);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
    
    // Throws to its callers, which catch and print. The dialog cannot be cancelled, so only its
    // buttons close it. An order with an empty consignee shows a fixed label as the name, a blank
    // phone line and the phone number where the address goes.
    private void showPayDialog(String status ,String info) throws Exception {
    	JSONObject value = ORDER_PAY.getJSONObject(Contents.HttpKey.Data);
    	final String payId = value.getString(Contents.HttpResultKey.PAY_ID);
    	 final PayDialog mDialog = new PayDialog(mContext);
         mDialog.setCancelable(false);
         if(ORDER_INFO.getString(Contents.HttpResultKey.consignee).equals("")){
        	 Log.i("OrderFragment", "ORDER_INFO =" + ORDER_INFO.toString());
             mDialog.setTvNameContent(mContext.getString(R.string.youhuiquan_reciver_phone));
             mDialog.setTvTelContent("");
             mDialog.setTvAddressContent(ORDER_INFO.getString(Contents.HttpResultKey.phoneNumber));
         } else {
             mDialog.setTvNameContent(ORDER_INFO.getString(Contents.HttpResultKey.consignee));
             mDialog.setTvTelContent(ORDER_INFO.getString(Contents.HttpResultKey.phoneNumber));
             mDialog.setTvAddressContent(ORDER_INFO.getString(Contents.HttpResultKey.deliveryAddress));
         }
         // Shows the money unit followed by the raw amount divided by 100, e.g. 990 shows as 9.9.
         mDialog.setTvMoneyContent(mContext
                 .getString(R.string.common_money_unit)
                 + String.valueOf(value
                         .getDouble(Contents.HttpResultKey.PAY_AMOUNT) / 100));
         mDialog.setTvOrderNoContent(value
                 .getString(Contents.HttpResultKey.PAY_ID));
         mDialog.setPositiveBtnListener(new OnClickListener() {
             @Override
             public void onClick(View v) {
                 mDialog.cancel();
             }
         });
         // Status "1" shows two buttons, the second opening OrderInfoActivity. Any other status
         // shows the fail image, the given info as the second line and a single button.
         if(status.equals("1")){
              mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Success));
              mDialog.setSecondLineContent(mContext
                     .getString(R.string.Pay_Success_Des));
              mDialog.setButtonNum(2);
              mDialog.setNegativeBtnListener(new OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      Intent intent = new Intent(mContext,OrderInfoActivity.class);
                      // Passes order id 0 and type 2 with the pay id as order number, unlike a row
                      // click, which passes the row's own id, type and order number.
                      intent.putExtra(Contents.IntentKey.orderid, 0);
                      intent.putExtra(Contents.IntentKey.order_type,2);
                      intent.putExtra(Contents.IntentKey.ORDER_NO, payId);
                      startActivity(intent);
                      mDialog.cancel();
                  }
              });
          }else{
              mDialog.setImageBackground(R.drawable.pay_fail);
              mDialog.setFirstLineContent(mContext.getString(R.string.Pay_Fail));
              mDialog.setSecondLineContent(info);
              mDialog.setButtonNum(1);
          }
          mDialog.show();
    }

	// Every message first clears task so a later load may start. A non-null obj must parse as JSON
	// with ResultCode 1000, or the server message is shown and all loading and tasks stop. A null
	// obj skips this check, so a case that reads jsonObject then throws and ends in the outer
	// catch.
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			task = null;
			try {
				JSONObject jsonObject = null;
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
					if(jsonObject.getInt(Contents.HttpKey.ResultCode)!= 1000){
						Toast.makeText(mContext,jsonObject.getString(Contents.HttpKey.Message),Toast.LENGTH_SHORT).show();
						LoadingDialog.dismissLoading();
						waitProgress = false;
						ll_pullview.onRefreshComplete();
						stopAllTask();
						return;
					}
					
				}
				switch (msg.what) {
				// Timeout case; it reads no JSON, so it also works with a null obj.
				case 0:
					if (waitProgress) {
						LoadingDialog.dismissLoading();
						waitProgress = false;
					}
					Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();

					stopAllTask();
					break;
				// Replaces all rows with the reply's Data and rebuilds the adapter through
				// addOrderList.
				case 12:
					LoadingDialog.dismissLoading();
					waitProgress = false;
					jsonArray = jsonObject.getJSONArray(Contents.HttpKey.Data);
					addOrderList(jsonArray);
					break;
				// After a delete, reloads page one with the current type and clears
				// deleteOrderTask; the loading dialog opened for the delete is not dismissed here.
				case 44:
					page = 1;
					orderListTask = new GetOrderListAsyncTask(mContext,handler, page,mOrderType, 0);
					orderListTask.execute();
					Toast.makeText(mContext,jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
					deleteOrderTask = null;
					break;

				// Merges one page into the rows at the current page's offset.
				case 66:
					JSONArray ja = jsonObject.getJSONArray(Contents.HttpKey.Data);
					ReFlashOrderList(ja);
					break;
				// Keeps the current rows, ends the pull and shows a timeout toast.
				case 67:
					adapter.notifyDataSetChanged();
					ll_pullview.onRefreshComplete();
					Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();					
					stopAllTask();
					break;
				// stopAllTask clears gainPayInfoTask, so the pay confirm button can start a new
				// request later.
				case 208:
					LoadingDialog.dismissLoading();
					stopAllTask();
					Log.d("aaa", "success");
					 ORDER_PAY = jsonObject;
					runPay();
					break;
					
				// No break here, so 209 falls into 155 and both end with stopAllTask.
				case 209:
					Log.d("aaa", "faild");
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext,jsonObject.getString(Contents.HttpKey.Message),Toast.LENGTH_SHORT).show();
				case 155:
					stopAllTask();	
					break;
				
				// Parses obj again; getBoolean throws only when result is missing or not a
				// boolean, and its value is not used.
				case 39:
					try {
						JSONObject json = new JSONObject (msg.obj.toString());
						json.getBoolean(Contents.HttpResultKey.result);
						Toast.makeText(mContext,json.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();	
						stopAllTask();
					}
					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				try {
					stopAllTask();
				    Toast.makeText(mContext,getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();	
				} catch (Exception e2) {
				}  
			}
		}
	};
	// Handles only what 100 and passes the whole message on, because runAliPayCallBack reads both
	// arg2 and obj.
	Handler pay_handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					runAliPayCallBack(msg);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 停止所有任务
	 */
	private void stopAllTask() {
		// Each of the five tasks is cancelled with interruption and then set to null; the nulls
		// are what let resumeView, the pull-up load and the pay confirm button start new tasks.
		if (deleteOrderTask != null) {
			deleteOrderTask.cancel(true);
			deleteOrderTask = null;
		}
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (orderListTask != null) {
			orderListTask.cancel(true);
			orderListTask = null;
		}
		if (gainPayInfoTask != null) {
			gainPayInfoTask.cancel(true);
			gainPayInfoTask = null;
		}
		if (payCallBackTask != null) {
			payCallBackTask.cancel(true);
			payCallBackTask = null;
		}
	}
	@SuppressLint("InflateParams")
	public class MyListAdapter extends BaseAdapter {
        LayoutInflater layoutInflater;
        public MyListAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            return jsonArray.length();
        }
        @Override
        public Object getItem(int position) {
            // Returns null when the index is out of range or the row is not an object.
            JSONObject jsonObject = null;
            try {
                jsonObject = jsonArray.getJSONObject(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemView itemView = null;
            // The first inflate of a row stores its child views in an ItemView tag, so recycled
            // rows skip findViewById.
            if (convertView == null) {
                itemView = new ItemView();
                convertView = layoutInflater.inflate(R.layout.item_order, null);

                itemView.iv_pruduct_image = (ImageView) convertView
                        .findViewById(R.id.iv_pruduct_image);
                itemView.tv_consignee = (TextView) convertView
                        .findViewById(R.id.tv_consignee);
                itemView.tv_order_time = (TextView) convertView
                        .findViewById(R.id.tv_order_time);
                itemView.tv_phone_number = (TextView) convertView
                        .findViewById(R.id.tv_phone_number);
                itemView.tv_delivery_address = (TextView) convertView
                        .findViewById(R.id.tv_delivery_address);
                itemView.btn_share = (Button) convertView
                        .findViewById(R.id.btn_share);
                itemView.btn_pay = (Button) convertView
                        .findViewById(R.id.btn_pay);
                itemView.btn_del = (Button) convertView
                        .findViewById(R.id.btn_delete);
                itemView.ll_info = (LinearLayout) convertView
                        .findViewById(R.id.ll_info);
                itemView.tv_add_time = (TextView) convertView
                        .findViewById(R.id.tv_add_time);
                itemView.ll_btn = (LinearLayout) convertView
                        .findViewById(R.id.item_order_ll_btn);

                convertView.setTag(itemView);
            } else {
                itemView = (ItemView) convertView.getTag();
            }

            try {
                // If any key is missing, the rest of the row is skipped and a recycled view keeps
                // the previous row's text, while its listeners are cleared.
                final JSONObject json = jsonArray.getJSONObject(position);
                String strname = json.getString(Contents.HttpResultKey.consignee) + " ";
                String order_No = json.getString(Contents.HttpResultKey.orderNo);
                String date = json.getString(Contents.HttpResultKey.ADD_TIME);
                // strname already ends with a space, so consignee is "name date"; it is used only
                // in the share text.
                String strs = strname + date;
                final String consignee = strs;
                itemView.tv_consignee.setText(strname);
                itemView.tv_order_time.setText(date);

                final String phoneNumber = json.getString(Contents.HttpResultKey.phoneNumber);
                itemView.tv_phone_number.setText(phoneNumber);
                itemView.tv_delivery_address.setText(json
                        .getString(Contents.HttpResultKey.deliveryAddress));
                final int id = json.getInt(Contents.HttpResultKey.id);
                final String product = json.getString(Contents.HttpResultKey.product);
                final String productPrice = json.getString(Contents.HttpResultKey.productPrice);
                final String productQuantity = json
                        .getString(Contents.HttpResultKey.quantity);
                final String productImage = json
                        .getString(Contents.HttpResultKey.productImage);
                final String payurl = json.getString(Contents.HttpResultKey.payurl);

                // The image view is tagged with its url before the loader is asked to show that
                // url.
                itemView.iv_pruduct_image.setTag(productImage);
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(productImage,
                        itemView.iv_pruduct_image, options);

                // Only order type 1 shows the button row; its listeners capture this row's JSON,
                // id and text.
                if (mOrderType == 1) {
                	itemView.ll_btn.setVisibility(View.VISIBLE);
                    itemView.btn_share.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            shareOrder(getString(R.string.Order_honorific) + consignee + getString(R.string.Order_buy_info)
                                    + product + getString(R.string.Order_price) + productPrice + getString(R.string.Order_total_num) + productQuantity
                                    +getString(R.string.Order_click_pay), productImage, payurl, phoneNumber,id);
                        }
                    });
                    itemView.btn_pay.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Set before calling showPayDialog, which reads the order number from
                            // this field.
                            ORDER_INFO = json;
                            showPayDialog();
                        }
                    });
                    itemView.btn_del.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            showDelDialog(id);
                        }
                    });
                } else {
                    itemView.ll_btn.setVisibility(View.GONE);
                }
                // Any row opens the detail screen with the row's id, the current order type and
                // the order number.
                itemView.ll_info.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext,OrderInfoActivity.class);
                        intent.putExtra(Contents.IntentKey.orderid, id);
                        intent.putExtra(Contents.IntentKey.order_type,mOrderType);
                        intent.putExtra(Contents.IntentKey.ORDER_NO, order_No);
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Clearing the listeners stops a recycled row from acting on the order it showed
                // before.
                itemView.btn_share.setOnClickListener(null);
                itemView.btn_pay.setOnClickListener(null);
                itemView.btn_del.setOnClickListener(null);
                itemView.ll_info.setOnClickListener(null);
            }
            return convertView;
        }
        /**
         * Asks for confirmation; confirming closes the dialog and starts DeleteOrderTask with the
         * id as text, and the reply goes to the handler, where case 44 reloads the list.
         */
        private void  showDelDialog(final int id) {
            final CommonTipDialog mDialog = new CommonTipDialog(
                    mContext);
            mDialog.setContainHeadVisi(View.GONE);
            mDialog.setOneContentViewVisi(View.VISIBLE);
            mDialog.setOneContentViewText(getString(R.string.Order_del_dialog_mes));
            mDialog.setNegativeBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.setPositiveBtnListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDialog != null) {
                        mDialog.dismiss();
                        runDeleteOrderTask(id);
                    }
                }

                private void runDeleteOrderTask(int id) {
                    LoadingDialog.showLoading(mContext, handler);
                    waitProgress = true;

                    deleteOrderTask = new DeleteOrderTask(mContext, handler);
                    String[] params = { id + "" };
                    deleteOrderTask.execute(params);
                }
            });
            mDialog.show();
        }

        /**
         * Holder kept in each row view's tag and filled once, when that row's layout is first
         * inflated.
         */
        class ItemView {
        	LinearLayout ll_btn;
            ImageView iv_pruduct_image;
            TextView tv_consignee, tv_order_time, tv_add_time, tv_phone_number,
                    tv_delivery_address;
            Button btn_share, btn_pay, btn_del;
            LinearLayout ll_info;
        }
    }
	
}
