/*
 * Turns a server list of share-rebate credit options into parallel static arrays, then starts a
 * product-share request for one chosen option. parseIntegral fills integral_id, integral_integral,
 * integral_description and rebates from the JSON, moving the first entry to the end.
 * showCreditSettingDialog calls it and picks the first entry whose credit is zero. goAddShare then
 * sends the store id, product id and that option's id through AddProductShareAsyncTask, which is
 * given the handler. The arrays, selected index and label strings are static, so every instance
 * shares them and each parse replaces them for all.
 */
package com.chinamobile.shandong.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.AddProductShareAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**商品分享返利设置辅助类
 *解析返利积分列表，并按选中的积分提交商品分享
 */
public class ShareCreditSettingHelper 
{
	/**
	 * -1 means no list has been parsed or the last parse failed; a successful parse sets it to 0,
	 * and the adapter paints the row at this position red.
	 */
	public static int  integralIndex =-1;//选中的返利下标
	
	/**
	 * These four arrays are parallel: index j in each refers to the same credit option, in the
	 * rotated order parseIntegral writes.
	 */
	public static String[] integral_id = null;//返利积分Id
	public static String[] integral_integral = null;//返利积分
	public static String[] integral_description = null;//返利积分描述，前缀+积分数字+后缀
	public static String[] rebates = null;//返利所得
	/**
	 * The handler, product id and store id are static and the second constructor overwrites them,
	 * so goAddShare on any instance uses the values passed most recently.
	 */
	public static Handler handler = null;//主线程handler
	public static String productid = null;//商品id
	public static int storeId = 0;//我的店铺id
	private static String rebate = null;//返利百分比
	/**
	 * These label strings are read from string resources by the first constructor that runs; later
	 * constructors only fill ones still null, so the first values stay for the whole process.
	 */
	public static String  STRING_CREDIT = null;//默认积分
	public static String STRING_LEFT = null;//左字符串
	public static String STRING_RIGHT = null;//右字符串
	public static String STRING_1 = null;//左字符串
	public static String STRING_DEFAULT = null;//默认1
	/**
	 * Used for string resources, toasts, the loading dialog and the share task.
	 */
	private Activity context = null;
	/**
	 * Set when goAddShare starts a task and never cleared in this class, so a second goAddShare on
	 * the same instance only shows the task-exists toast.
	 */
	private AddProductShareAsyncTask addtask = null;
	
	
	@SuppressWarnings("unused")
	public  ShareCreditSettingHelper() {
		if (STRING_RIGHT==null) 
		{
			STRING_RIGHT = context.getString(R.string.ShareCreditSettingHelper_credit_right_info);
		}
		if (STRING_LEFT==null) 
		{
			STRING_LEFT = context.getString(R.string.ShareCreditSettingHelper_credit_left_info);
		}
		if (STRING_CREDIT==null) 
		{
			STRING_CREDIT = context.getString(R.string.ShareCreditSettingHelper_credit);
		}
		if (STRING_1==null) 
		{
			STRING_1 = context.getString(R.string.ShareCreditSettingHelper_credit_start);
		}
		if (STRING_DEFAULT==null) 
		{
			STRING_DEFAULT = context.getString(R.string.ShareCreditSettingHelper_credit_default);
		}
		
	}
	/**
	 * Must run before showCreditSettingDialog, since goAddShare reads the product id, store id and
	 * handler stored here.
	 */
	public  ShareCreditSettingHelper(String productid,int storeId,Activity context,Handler handler) 
	{
		this.productid = productid;
		this.context = context;
		this.handler = handler;
		this.storeId=storeId;
		if (STRING_RIGHT==null) 
		{
			STRING_RIGHT = context.getString(R.string.ShareCreditSettingHelper_credit_right_info);
		}
		if (STRING_LEFT==null) 
		{
			STRING_LEFT = context.getString(R.string.ShareCreditSettingHelper_credit_left_info);
		}
		if (STRING_CREDIT==null) 
		{
			STRING_CREDIT = context.getString(R.string.ShareCreditSettingHelper_credit);
		}
		if (STRING_1==null) 
		{
			STRING_1 = context.getString(R.string.ShareCreditSettingHelper_credit_start);
		}
		if (STRING_DEFAULT==null) 
		{
			STRING_DEFAULT = context.getString(R.string.ShareCreditSettingHelper_credit_default);
		}
		
	}
	/**
	 * Returns the shared array itself, so callers see any later parse through the field, not
	 * through an array they already hold.
	 */
	public static String[] getRebates() 
	{
		return rebates;
	}
	public static int getIntegralIndex() 
	{
		return integralIndex;
	}
	public static String[] getIntegral_description() 
	{
		return integral_description;
	}
	
	/**
	 * 解析返利积分获取可用列表
	 * 强制转移首个元素到末尾
	 * @param st 返回报文
	 * @param r 返利百分比
	 */
	public static void parseIntegral(String st,String r) 
	{
		try {
			rebate = r;
			JSONObject jo = new JSONObject(st);
			JSONArray ja = jo.getJSONArray(Contents.HttpKey.Data);
			ArrayList<HashMap<String, String>> resultList = new ArrayList<HashMap<String,String>>();
			HashMap<String, String> map = new HashMap<String, String>();
			// All four arrays are sized to the response list; an empty list gives empty arrays and
			// integralIndex still becomes 0.
			integral_id = new String[ja.length()];
			integral_integral = new String[ja.length()];
			integral_description = new String[ja.length()];
			rebates = new String[ja.length()]; 
			for(int i = 0;i<ja.length();i++)
			{
				JSONObject jo1 = ja.getJSONObject(i);
				// Rotates the list left by one. With 3 entries, source 0 goes to slot 2, source 1
				// to slot 0 and source 2 to slot 1.
				int j = i;
				if (i==0) {
					j = ja.length() -1;
				}
				else {
					j = i-1;
				}
				
				integral_id[j] = jo1.getString(Contents.HttpResultKey.id);
				integral_integral[j] = jo1.getString(Contents.HttpResultKey.INTEGRAL);
				jo1.getString(Contents.HttpResultKey.INTEGRAL_DES);
				String subrebate = jo1.getString(Contents.HttpResultKey.INTEGRAL);
				
				Log.i("credit", "subrebate:"+subrebate);
				Log.i("credit", "rebate:"+rebate);
				// The rebate is credit times percentage over 100, truncated by the int cast:
				// credit 150 at rebate 15 gives 22.5, stored and shown as 22.
				double result = (Double.parseDouble(subrebate)*Double.parseDouble(rebate))/100;
				int rebatenum = (int) result ;
				rebates[j] = String.valueOf(rebatenum);
				// Only the exact text "0" gets the default label; a value such as "0.0" gets left
				// text + 0 + right text instead.
				if (subrebate.equals("0")) {
					integral_description[j] = STRING_DEFAULT;
				}
				else {
					integral_description[j] = STRING_LEFT+rebatenum+STRING_RIGHT;
				}
			}
			integralIndex = 0;
		} catch (Exception e) {
			integral_id = null;
			integral_integral = null;
			integral_description = null;
			integralIndex = -1;
			e.printStackTrace();
		}
	
	}
	
	/** 解析新的返利列表，选中积分为0的项并进入分享
	 */
	public void showCreditSettingDialog(String response,String rebate) 
	{	
		try {
			// If parsing failed, integral_integral is null and the loop throws, so control lands
			// in the catch and shows the error toast instead of sharing.
			parseIntegral(response,rebate);
			for (int i = 0; i < integral_integral.length; i++) 
			{
				// Compares as numbers, so "0" and "0.0" both match. If no entry is zero, the index
				// stays at 0 from parseIntegral, which holds the second server entry when there
				// are two or more.
				if ((Float.parseFloat(integral_integral[i])==0)) 
				{
					integralIndex = i;
					break;
				}
			}
			goAddShare();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context,context.getString(R.string.MyShopActivity_task_error), Toast.LENGTH_SHORT).show();
		}
	
	}
	/**
	 * 显示积分介绍
	 */
	public void showIntegrlaDes() 
	{
		// One-button dialog with no header that shows the credit explanation left-aligned; its
		// button only closes it.
		final CommonTipDialog mDialog = new CommonTipDialog(context);
		mDialog.setButtonNum(1);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewGravity(Gravity.LEFT);
		mDialog.setOneContentViewText(context.getString(R.string.MyShopActivity_dialog_integralmsg));
		mDialog.setPositiveBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mDialog.cancel();
			}
		});
		mDialog.show();	
	}
	
	/** 进入分享模块
	 * 根据选择的积分id进入分享
	 */
	private void goAddShare() 
	{
		try {
			if (addtask==null) {
				// Task parameters are, in order: store id, product id, selected option id, and the
				// fixed type "product". An index of -1 or out of range throws here, before the
				// loading dialog appears, and shows the error toast.
				String [] par = {String.valueOf(storeId),productid,integral_id[integralIndex],"product"};
				LoadingDialog.showLoading(context);
				addtask = new AddProductShareAsyncTask(context, handler);
				android.util.Log.i("", "goAddShare-productid="+productid);
				addtask.execute(par);
			}
			else {
				Toast.makeText(context,context.getString(R.string.MyShopActivity_task_exist), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(context,context.getString(R.string.MyShopActivity_task_error), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**对话框列表适配器
	 */
	private class DialogListAdapter extends BaseAdapter 
	{
		/**
		 * Shows one text row per string and colours the row at integralIndex red and the others in
		 * the description colour.
		 */
		LayoutInflater layoutInflater;  
		String[] value;
		public DialogListAdapter(Context context,String[] singleChoiceItems)
		{
			layoutInflater = LayoutInflater.from(context); 
			value = singleChoiceItems;
		}
		@Override
		public int getCount()
		{
			return value.length;
		}
		@Override
		public Object getItem(int position) 
		{
			String o;
			try {
				// A position outside the array returns null instead of throwing.
				o = value[position];
			} catch (Exception e) {
				e.printStackTrace();
				o = null;
			}
			return o;
		}
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			ItemView itemView = null;
			if (convertView==null) 
			{
				itemView = new ItemView();
				
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.item_integral_one,null);
				
				itemView.tv_text = (TextView)convertView.findViewById(R.id.tv_text);
				// The holder is kept as the view's tag, so recycled rows skip findViewById.
				convertView.setTag(itemView);
			}
			else 
			{
				itemView = (ItemView) convertView.getTag();
			}
			//绑定数据
			try {
				itemView.tv_text.setText(value[position]);
				if (integralIndex==position) 
				{
					itemView.tv_text.setTextColor(context.getResources().getColor(R.color.default_color_red));
				}
				else 
				{
					itemView.tv_text.setTextColor(context.getResources().getColor(R.color.default_text_description));
				}
					
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}
		
		public class ItemView 
		{
			TextView tv_text;
		}
		
	}
}
