/*
 * Loads a list of products from the server and shows them in a grid, where tapping an item opens
 * its preview; share and add-to-shop handlers are also wired in. GainActivityByIdTask and
 * AddProductsTask report back through handler, which parses msg.obj as JSON and branches on
 * msg.what. Code 169 fills visibleJsonArray, and 124 or 125 report the result of adding a product.
 * MyGridAdapter reads visibleJsonArray directly, so replacing that field and calling
 * notifyDataSetChanged is how the grid updates. Click handlers store the tapped row's position in
 * pop_index before calling onPreview, onAddGoods or onShareGoods, which all index visibleJsonArray
 * with it.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.demo.ShareContentCustomizeDemo;
import com.chinamobile.shandong.onekeyshare.MySharePlatformView;
import com.chinamobile.shandong.onekeyshare.OnekeyShare;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshGridView;
import com.chinamobile.shandong.task.AddProductsTask;
import com.chinamobile.shandong.task.GainActivityByIdTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.UILApplication;
import com.chinamobile.shandong.util.VpAux;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesBestActivity extends BaseActivity {
	private LinearLayout Top  	       	     = null;
	private PullToRefreshGridView ll_pullview = null;		/*下拉刷新控件		 */
	private Activity mContext          		=null;		/*上下文			 */
	private MyGridAdapter adapter    		=null;		/*模型				 */
	int viewStatus                      	= 0;
	/**
	 * Rows backing the grid; starts empty so getCount is 0 until the 169 response replaces it, and
	 * it is rebuilt after a successful add.
	 */
	private JSONArray visibleJsonArray      = new JSONArray();
	private GridView actualGridView 		= null;
	/**
	 * Index into visibleJsonArray of the last tapped item, recovered from the Integer tag that
	 * addGoodView puts on each clickable view.
	 */
	private int pop_index 					= 0;
	/**
	 * Read from the "isRoam" extra (default false); decides whether onPreview opens WebActivity or
	 * GoodsDetailActivity.
	 */
	private boolean isRoam					= false;		/*ture:漫游地			 */
	/**
	 * Becomes true only when the ISHOTSALE extra is exactly "5"; it swaps the title, hides the
	 * rebate text and is forwarded to GoodsDetailActivity.
	 */
	private boolean HOT_TAG				   = false;/*true:热销,false:推荐   */
	/**
	 * Product id of the item being added, kept as a string so the 124 branch can parse it and mark
	 * that row.
	 */
	private String addProID				   = null;
	//网络连接task
    private GainActivityByIdTask gainActivityByIdTask			= null;
    private AddProductsTask addProductsTask        				= null;	/*增加商品task		*/
    /**
     * Flag value written into a product row once the server confirms it was added.
     */
    private String TAG_RECOMMEND_EXIST             			= "1";
    /*
	 * 用于网络交互控制
	 */
     Handler handler									= new Handler(){
    	 @SuppressLint("NewApi")
		@Override
    	 public void handleMessage(Message msg) {
    		LoadingDialog.dismissLoading();
    		// When msg.obj is null, jsonObject stays null and the 169, 124 and 125 branches throw;
    		// the catch below then shows the timeout toast and cancels the load task.
    		JSONObject jsonObject = null;
			try{
 			if(msg.obj!=null)
 			 jsonObject = new JSONObject(msg.obj.toString());
 			switch (msg.what) {
			// List response; getActivitySuccess validates the result code before replacing the
			// grid data.
			case 169: //获取促销品和推荐的商品
				LoadingDialog.dismissLoading();
				getActivitySuccess(jsonObject);
				break;
			case 124://添加商品
				LoadingDialog.dismissLoading();
		    	// Clearing the field lets runAddProductsTask start another request; if it stayed
		    	// set, every later add would be ignored.
		    	addProductsTask=null;
		    	Toast.makeText(mContext,jsonObject.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
		    	// parseInt throws on a non-numeric id; the exception is caught below like any
		    	// other failure.
		    	refreshGoodsList(Integer.parseInt(addProID));
		    	break;
			// Shows the server message and frees the add task, but leaves the list unchanged.
			case 125:
				LoadingDialog.dismissLoading();
				addProductsTask=null;
		    	Toast.makeText(mContext,jsonObject.getString(Contents.HttpResultKey.message), Toast.LENGTH_SHORT).show();
		    	
		    	break;
			// Timeout: besides the toast, the pull view's refresh state is ended so it does not
			// stay in progress.
			case 0://通讯时超时
				LoadingDialog.dismissLoading();
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
				ll_pullview.onRefreshComplete();
				break;
			// Ends loading and cancels the list task without showing any message.
			case 155:
				LoadingDialog.dismissLoading();
				stopAllTask();
				break;
			}
    		}catch(Exception e){
    			e.printStackTrace();
    			LoadingDialog.dismissLoading();
    			Toast.makeText(mContext, getString(R.string.common_network_timeout),
    					Toast.LENGTH_SHORT).show();
    			stopAllTask();
    		}
    		
    	}
		/**
		 * 根据添加的ID刷新列表
		 */
		private void refreshGoodsList(int addproductid) {
			// Builds a new array from the same row objects and changes only the flag of rows whose
			// productId matches; for example adding id 42 sets flag "1" on that row. Ids of 0 or
			// less return at once with no change.
			JSONArray freshJsonArray=new JSONArray();
			if(addproductid<=0)
				return;
			try{
			int length=visibleJsonArray.length();
	    	for (int i = 0; i < length; i++) {
	    		JSONObject json = visibleJsonArray.getJSONObject(i);
	    		//修改在购物车中的标记
	    		int id=json.getInt(Contents.HttpResultKey.productId);
	    		if(id==addproductid){
	    			json.remove(Contents.HttpResultKey.flage);
		    		json.put(Contents.HttpResultKey.flage, TAG_RECOMMEND_EXIST);	
	    		}
	    		freshJsonArray.put(json);
	    	}
	    	visibleJsonArray=freshJsonArray;
	    	adapter.notifyDataSetChanged();
	    	// Tells MyShopFragment through a static call that its goods list should be refreshed.
	    	MyShopFragment.setRefreshGoods();
			}catch(Exception e){
				e.printStackTrace();
				stopAllTask();
			}
		}
    };
    
 	//商品item按钮的监听事件
     private View.OnClickListener listener = new View.OnClickListener(){
 		public void onClick(View v) {
 			// Item views carry their position as a tag; ll_back has no tag, which is why its case
 			// calls finish without parsing one.
 			switch(v.getId())
 			{
 			//预览
 			case R.id.ll_goods_main:
 				// The tag is an Integer set in addGoodView; toString plus parseInt turns it back
 				// into an int.
 				pop_index = Integer.parseInt(v.getTag().toString());
 				onPreview();
 				break;
 			case R.id.ll_back:
 				finish();
 				break;
 			case R.id.ll_image_addnow:
 				pop_index = Integer.parseInt(v.getTag().toString());
 				onAddGoods();
 				break;
 			case R.id.ll_image_share:
 				pop_index = Integer.parseInt(v.getTag().toString());
 				onShareGoods();
 				break;
 			}
 		};
 	};
     
 	@Override
     protected void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         allActivity.add(this);
         mContext = this;
         setContentView(R.layout.activity_sale_best);
         // The title is set here first so that initValue can overwrite it with the hot-sale text.
         initTitleBar();
         // Views and the adapter must exist before initValue starts the request, because the
         // response handler uses adapter and ll_pullview.
         initView();
         initValue();
         }
 	public void onResume() { // 重启
    	super.onResume();
        // Paired with StatService.onPause so Baidu statistics can time this page.
        StatService.onResume(this);
    }
    @Override
	protected void onPause() { // 暂停
		super.onPause();
    	StatService.onPause(this);
	}
	 // 初始化数据
    private void initValue() {
    	try{
	    	isRoam = getIntent().getBooleanExtra("isRoam", false);
	    	// The null check comes first so a missing extra leaves HOT_TAG false instead of
	    	// throwing.
	    	if(getIntent().getStringExtra(Contents.IntentKey.ISHOTSALE)!=null&&
	    			getIntent().getStringExtra(Contents.IntentKey.ISHOTSALE).equals("5")){
	    		HOT_TAG=true;
	    		((TextView)findViewById(R.id.tv_top_title)).setText(R.string.FragmentRecommend_hot5);
	    	}	
	    	// Every handler branch dismisses this dialog when a result comes in.
	    	LoadingDialog.showLoading(mContext, handler);
	    	gainActivityByIdTask = new GainActivityByIdTask(mContext,handler);
	    	// Task parameters in order: the HOT_VIEW extra, then the ISHOTSALE extra; either may
	    	// be null if not supplied.
	    	String[]p={getIntent().getStringExtra(Contents.IntentKey.HOT_VIEW),getIntent().getStringExtra(Contents.IntentKey.ISHOTSALE)};
	    	gainActivityByIdTask.execute(p);
    	}catch(Exception e){
    		e.printStackTrace();
    		
    	}
    }
    // init title View
    private void initTitleBar()
    {
    	Top = (LinearLayout)this.findViewById(R.id.view_top);
    	((TextView)findViewById(R.id.tv_top_title)).setText(R.string.FragmentRecommend_hot2);
 		LinearLayout llBack = (LinearLayout)findViewById(R.id.ll_back);
 		llBack.setOnClickListener(listener);
 		llBack.setVisibility(View.VISIBLE);

    }
	/**
	 * 初始化view控件
	 */
	private void initView() {
		ll_pullview = (PullToRefreshGridView) findViewById(R.id.pull_ref_recommend_list);
		
		adapter=new MyGridAdapter();
	    // Pull gestures are off, so the list is fetched only once, from initValue.
	    ll_pullview.setMode(PullToRefreshBase.Mode.DISABLED);//下拉刷新view
		actualGridView = ll_pullview.getRefreshableView();
		
		registerForContextMenu(actualGridView);
		    
		actualGridView.setAdapter(adapter);
		
	}
	/**
	 * 获取数据参数返回
	 * @param jsonObject 返回的返回值对象
	 * @throws Exception 抛出的异常
	 */
	private void getActivitySuccess(JSONObject jsonObject) throws Exception {
		// Data is shown only when ResultCode equals SUCCESS_CODE and Data is non-empty and not the
		// literal text "null"; every other case toasts the server Message. If Data is not an
		// array, getJSONArray throws to the handler's catch.
		if (jsonObject.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
			if (jsonObject.getString(Contents.HttpKey.Data).length()>0
					&&!jsonObject.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")) {
					visibleJsonArray = jsonObject.getJSONArray(Contents.HttpKey.Data);
					adapter.notifyDataSetChanged();
			}else{
				Toast.makeText(mContext,jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(mContext,jsonObject.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
		}
		// Called on every path so the pull view never stays in its refreshing state.
		ll_pullview.onRefreshComplete();
	}
	/**
	 * Opens the tapped item at pop_index: roaming rows pass ADVERTISE_URL as both share and
	 * preview URL, while other rows pass productId, HOT_TAG and the row's Id parsed as an int. A
	 * missing key or non-numeric Id throws and is swallowed, so nothing opens.
	 */
	public void onPreview()
	{
		try{
			//漫游地移动预览
			if(isRoam)
			{
				Intent intent = new Intent(mContext,WebActivity.class);
				JSONObject json =visibleJsonArray.getJSONObject(pop_index);
				intent.putExtra(Contents.IntentKey.share_url, json.getString(Contents.HttpResultKey.ADVERTISE_URL));
				intent.putExtra(Contents.IntentKey.preview_url, json.getString(Contents.HttpResultKey.ADVERTISE_URL));
				intent.putExtra(Contents.IntentKey.img, json.getString(Contents.HttpResultKey.ADVERTISE_IMAGE));
				intent.putExtra(Contents.IntentKey.info, json.getString(Contents.HttpResultKey.activityName));
				intent.putExtra(Contents.IntentKey.PREVIEW, true);
				intent.putExtra(Contents.IntentKey.SHARE_NEWS, true);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}else
			{
				Intent intent = new Intent(mContext,GoodsDetailActivity.class);
				JSONObject json = visibleJsonArray.getJSONObject(pop_index);
				intent.putExtra(Contents.IntentKey.ID,json.getString("productId"));
				intent.putExtra(Contents.IntentKey.ISHOTSALE,HOT_TAG);
				intent.putExtra(Contents.IntentKey.ACTIVITY_ID,Integer.parseInt(json.getString(Contents.HttpKey.Id)));
				startActivity(intent);
				mContext.overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			}
			
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * 直接添加到店铺
	 */
	private void onAddGoods() {
		try {
			LoadingDialog.showLoading(mContext, handler);
			JSONObject jsonOject = visibleJsonArray.getJSONObject(pop_index);
			addProID =jsonOject.getString(Contents.HttpResultKey.productId);
			runAddProductsTask();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 分享到
	 */
	private void onShareGoods()
	{
		try{
			JSONObject json=visibleJsonArray.getJSONObject(pop_index);
			String rebates=json.getString(Contents.HttpResultKey.rebates);
			String id=json.getString(Contents.HttpResultKey.productId);
			String productName=json.getString(Contents.HttpResultKey.title);
			String productImage=json.getString(Contents.HttpResultKey.img_url);
			String url=json.getString("link_url");
			String productPrice=json.getString("sell_price");
			SharedPreferencesHelper helper=SharedPreferencesHelper.getInstance(mContext);
			String storeId=helper.getStringValue(Contents.Shared.StoreId);
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
				public void onClick(int itembtn) {
				}
			};
			// Title becomes name, price label and price joined by spaces, e.g. "Phone Price:99".
			OnekeyShare oks=setshareParam(productName+" "+getString(R.string.MyShopActivity_price)+productPrice,
					productImage,url, shareDialogOnClickListener,true,String.valueOf(storeId),id,rebates,null);
			oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
			setShareFrameBtnVisibility(oks, false, false, false,false);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Builds an OnekeyShare without showing it. When flag is true the text is the fixed share
	 * message plus the URL, otherwise the title plus the URL. Image, caller and id fields follow
	 * the rules below.
	 */
	public OnekeyShare setshareParam(String info,String img,String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,boolean flag,String sid,String pid,String rebates,String integ)
	{
		OnekeyShare oks =new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);// 快捷分享的对话框中 的 分享监听器
		// 程序的图标
		oks.setNotification(R.drawable.ic_launcher,
				getResources().getString(R.string.app_name));
		// title标题
		oks.setTitle(info);
		oks.setTitleUrl(url);

		// text是分享文本
		if (flag) {
			oks.setText(getString(R.string.MyShopActivity_share_msg) + " " + url);
			}else {
			oks.setText(info+ " " + url);
		}
		oks.setFlag(flag);
		// gif或空图片时使用默认图标
		if (img != null&& !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl(Contents.url_update
					+ "images/ic_launcher.png");
		}
		oks.setUrl(url);

		oks.setSite(getResources().getString(
				R.string.app_name));// site是分享此内容的网站名称
		oks.setSiteUrl(url);// siteUrl是分享此内容的网站地址

		oks.setComment(getString(R.string.MyShopActivity_share_des));
		oks.setProductId(pid);
		oks.setStoreId(sid);
		oks.setSilent(false);
		// The caller is set only for a non-empty product id; otherwise it keeps its default.
		if(pid!=null&&!pid.equals("")){
		oks.setCaller("shareAppGoods");
		}
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
		return oks;
		
	}
	// 隐藏或显示分享Frame里面的按钮
		public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden,
				boolean isBtnEditHidden, boolean isBtnDelHidden) {
			oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);//隐藏复制功能
			oks.setBtnPreHidden(isBtnPreHidden);//隐藏预览
			oks.setBtnEditHidden(isBtnEditHidden);//隐藏编辑的按钮
			oks.setBtnDelHidden(isBtnDelHidden);//删除
			oks.show(mContext);
		}
	 /**
     * 发送添加商品的请求
     */
   private void runAddProductsTask(){
	   // Allows one add request at a time; a second tap before the 124 or 125 reply is ignored.
	   if(addProductsTask==null){
	    	addProductsTask=new AddProductsTask(mContext,handler);
			String[]params={addProID};
			addProductsTask.execute(params);
	    }
   }


   @Override
	protected void onDestroy() {
	   // Views are released before super.onDestroy.
	   destoryImageBackGround();
	   super.onDestroy();
	}
	private void destoryImageBackGround()
	   {
		   /*释放界面视图资源*/
		   VpAux.destroyView(this);
		   VpAux.destroyView(findViewById(R.id.iv_salebest));
		   VpAux.destroyView(findViewById(R.id.pull_ref_recommend_list));
	   }
	   /**
	    * Cancels the list-loading task, interrupting it if running, and clears the field;
	    * addProductsTask is not touched here.
	    */
	   private void stopAllTask(){
		   LoadingDialog.dismissLoading();
		   if(gainActivityByIdTask	!=null){
			   gainActivityByIdTask .cancel(true);
			   gainActivityByIdTask =null;
		   }
	   }

   	/**
   	 * View holder stored as the row view's tag so reused rows skip findViewById.
   	 */
   	class BestGoodItemView
   	{
   		LinearLayout ll_goods_main;
   		LinearLayout ll_price;
   		TextView tv_goods_name;
   		ImageView iv_image;
   		TextView tv_price;
   		TextView tv_rebates;
   		LinearLayout ll_image_addnow;
   		LinearLayout ll_image_share;
   	}
   	/**
   	 * Reads visibleJsonArray at call time rather than keeping its own copy.
   	 */
   	private class MyGridAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			Log.i("lihe","length:"+visibleJsonArray.length());
			return visibleJsonArray.length();
		}
		@Override
		public Object getItem(int position) {
			// Returns null when the position is out of range, because the JSON exception is
			// caught.
			JSONObject jsonObject = null;
			try {
				jsonObject=  visibleJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as id; ids are not stable once the array is replaced.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return addGoodView(position, convertView);
		}


		
		private View addGoodView(int position, View convertView) {
			BestGoodItemView itemview;
			// A recycled view without a holder tag is treated like a new one and inflated again.
			if ((convertView == null) || (((BestGoodItemView) convertView.getTag()) == null)) {
				itemview = new BestGoodItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_salebest_good, null);
				itemview.ll_goods_main = (LinearLayout)convertView.findViewById(R.id.ll_goods_main);
				itemview.tv_goods_name = (TextView)convertView.findViewById(R.id.tv_goods_name);
				itemview.iv_image = (ImageView)convertView.findViewById(R.id.iv_image);
				itemview.tv_price = (TextView)convertView.findViewById(R.id.tv_price);
				itemview.tv_rebates = (TextView)convertView.findViewById(R.id.tv_rebates);
				itemview.ll_image_addnow = (LinearLayout)convertView.findViewById(R.id.ll_image_addnow);
				itemview.ll_image_share = (LinearLayout)convertView.findViewById(R.id.ll_image_share);
				convertView.setTag(itemview);
			}
			else {
				itemview = (BestGoodItemView) convertView.getTag();
			}
			// Tags are refreshed on every bind so a reused view reports its current position when
			// clicked.
			itemview.ll_goods_main.setTag(position);
			itemview.ll_image_addnow.setTag(position);
			itemview.ll_image_share.setTag(position);
			try {
				JSONObject jsonOject = visibleJsonArray.getJSONObject(position);
				String productName = jsonOject.getString("title");//商品名称
				String productImage = jsonOject.getString("img_url");//商品图片
				String productPrice = jsonOject.getString("sell_price");//商品销售价格
				String productRebates = jsonOject.getString("rebates");//商品返利金额
				//设置商品名字价格图片以及返利
				itemview.ll_goods_main.setOnClickListener(listener);
				itemview.ll_image_addnow.setOnClickListener(listener);
				itemview.ll_image_share.setOnClickListener(listener);
				itemview.tv_goods_name.setText(productName);
				itemview.tv_price.setText(productPrice);
				itemview.tv_rebates.setText(getString(R.string.FragmentRecommend_rebate)+productRebates);
				// Both branches hide the add and share buttons; hot-sale mode also hides the
				// rebate.
				if(HOT_TAG){
					itemview.tv_rebates.setVisibility(View.GONE);
					itemview.ll_image_addnow.setVisibility(View.GONE);
					itemview.ll_image_share.setVisibility(View.GONE);
				}else{
					itemview.ll_image_addnow.setVisibility(View.GONE);
					itemview.ll_image_share.setVisibility(View.GONE);
				}
				// Clears any old background from a recycled image view before the new image loads.
				Drawable d = itemview.iv_image.getBackground();
				if (null != d) {
					d.setCallback(null);
					itemview.iv_image.destroyDrawingCache();
					itemview.iv_image.setBackgroundDrawable(null);
				}
				DisplayImageOptions options = UILApplication.setOptions();
    			ImageLoader imageLoader = ImageLoader.getInstance();
    			// Loads asynchronously through Universal Image Loader using the shared display
    			// options.
    			imageLoader.displayImage(productImage, itemview.iv_image, options);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			return (convertView);
		}
	}

}
