/*
 * A dialog for the same city, county or hall choice, shown as a list of radio buttons instead of a
 * spinner. initView fills valueList from the JSONArray using the key that matches type, sets the
 * title, and attaches MyListAdapter. That adapter shares valueList. A radio click writes the outer
 * index field, marks only that row true in the adapter's states map, and refreshes the list so the
 * other rows uncheck. The getters read index directly, with -1 meaning nothing chosen.
 * setListViewHeightBasedOnChildren can size a list so that every row shows.
 */
package com.chinamobile.shandong.activity;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chinamobile.shandong.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能: 以单选列表选择地市、区县或营业厅的对话框
 */
public class ChoiseHallTestDialog extends  Dialog {
	private Context mContext = null;
	private MyListAdapter adapter = null;
	private String[] arrayHall = null;
	private JSONArray value = null;
	private View mDialogView;
	private ArrayAdapter adapterProvince = null;
	private Button btn_cancel = null;
	private Button btn_ok = null;
	private TextView tv_dialog_titile = null;
	private ListView  lv_hall;
	private int position = -1;
	private int type = 0;
	private int HALL_CITY = 1;
	private int HALL_AREA = 2;
	private int HALL_NAME = 3;
	private List<String> valueList = new ArrayList<String>();
	/**
	 * Stays -1 until a radio is clicked; after that it is a direct index into valueList, with no
	 * prompt offset.
	 */
	private int index = -1;
	public ChoiseHallTestDialog(Context context,JSONArray value,int type) { 
		super(context,R.style.WeidianAlertDialogTheme);
	    mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choise_hall_test, null);
	    setContentView(mDialogView);
		this.value = value;
		mContext = context;
		this.type = type;
		initView();
	}
	
	private void initView(){
		lv_hall = (ListView)findViewById(R.id.lv_hall);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		tv_dialog_titile = (TextView)findViewById(R.id.tv_dialog_titile);	
		
		// The title shows the prompt matching type, since the list itself has no prompt row.
		if(type == HALL_CITY){
			tv_dialog_titile.setText(mContext.getString(R.string.choise_city));
		}else if(type == HALL_AREA){
			tv_dialog_titile.setText(mContext.getString(R.string.choise_county));
		}else{
			tv_dialog_titile.setText(mContext.getString(R.string.choise_hall_name));
		}
		// toString is called here, so value must be non-null.
		Log.i("zhaohui", "value = " + value.toString());
		try{
			// Every exception is swallowed here; the list keeps whatever entries were added before
			// the failure.
			if(value.length() > 0){
				for(int i=0;i<value.length();i++){
					JSONObject jsonO = value.getJSONObject(i);
					if(type == HALL_CITY){
						valueList.add(jsonO.getString("City"));
						Log.i("zhaohui", "city = " + valueList.get(i));
					}else if(type == HALL_AREA){
						valueList.add(jsonO.getString("CountryName"));
					}else{
						valueList.add(jsonO.getString("HallName"));
					}
				}
			}
		}catch(Exception e){
		}
		Log.i("zhaohui", "valueList.size = " + valueList.size());
		// This loop only logs.
		for(int i=0;i<valueList.size();i++){
			Log.i("zhaohui", "i = " + i);
			Log.i("zhaohui", "city = " + valueList.get(i));
		}
		// The adapter stores this same list instance, so getValue and the rows read the same data.
		adapter = new MyListAdapter(mContext,valueList);
		lv_hall.setAdapter(adapter);
		lv_hall.setVisibility(View.VISIBLE);
	}
	
    public Boolean isChoise(){
    	if (index != -1)
    		return  true;
    	else
    		return false;
    }
    
    public String getValue(){
    	if(index != -1)
    		return valueList.get(index);
    	else
    		return "";
    }
    
    /**
     * Unlike the spinner dialog, 0 here is the first real entry; -1 means no choice.
     */
    public int getPostion(){
    	return  index;
    }
	
    public void setCancelBtnListener(android.view.View.OnClickListener listener) {
    		btn_cancel.setOnClickListener(listener);
    }
    
	public void setOkBtnListener(android.view.View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
    }
	
	/**
	 * Sets the list height so every row shows without scrolling: the sum of the measured row
	 * heights, plus one divider between each pair of rows, plus 10. For example, 3 rows of 40 px
	 * with a 1 px divider give 120 + 2 + 10 = 132.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        Adapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
 
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            // 计算子项View 的宽高
            listItem.measure(0, 0);
            // 统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // count - 1 dividers sit between the rows. An empty adapter gives -divider + 10.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+10;
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

	/**
	 * 自定义适配器,用于填充单选列表
	 */
	private class MyListAdapter extends BaseAdapter{
	
		private Context context;						//运行上下文
		private List<String> userList; 	//列表项文字集合
		/**
		 * Keyed by position as a string. After any click, only the clicked row can hold true; rows
		 * not yet shown have no entry.
		 */
		HashMap<String,Boolean> states=new HashMap<String,Boolean>();
	
		/**
		 * 构造器
		 * @param context
		 * @param userList
		 */
		public MyListAdapter(Context context, List<String> userList){
			this.context = context;
			this.userList = userList;
		}
		/**
		 * 获取集合长度
		 */
		@Override
		public int getCount() {
			return userList.size();
		}
		/**
		 * 根据索引获取列表项
		 */
		@Override
		public Object getItem(int position) {
			return userList.get(position);
		}
		/**
		 * 根据索引获取列表项索引
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * 适配器填充方法
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	
			ViewHolder viewHolder = null;
			final RadioButton radio;
			// Inflating only when no recycled view is supplied lets rows reuse views; the holder
			// saves repeated lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_radio_test, null);
				viewHolder = new ViewHolder();
				viewHolder.background = (LinearLayout) convertView.findViewById(R.id.search_user_list_item);
				viewHolder.userName = (TextView) convertView.findViewById(R.id.search_user_name);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			boolean res;
		    // The radio is looked up on every call and then stored in the holder.
		    radio=(RadioButton)convertView.findViewById(R.id.radio_btn);
			
		    viewHolder.rdBtn = radio;
			viewHolder.userName.setText(userList.get(position));
			// A new listener is attached on every bind, and it captures this row's position and
			// radio button.
			viewHolder.rdBtn.setOnClickListener(new View.OnClickListener(){
		 
				@Override
				public void onClick(View v) {
					// index is set to the clicked position whether the radio ended up checked or
					// not.
					index = position;
		            // Every stored state is cleared first. The clicked row then takes the radio's
		            // checked state, and the refresh redraws every row from the map.
		            for(String key:states.keySet()){    
		            	states.put(key, false);
		            }  
		            states.put(String.valueOf(position), radio.isChecked());  
		            ChoiseHallTestDialog.this.adapter.notifyDataSetChanged();
					
				}
					    
				}); 
			
				// A missing or false entry is stored as false, so each row gets a map entry once
				// it is drawn.
				if (((states.get(String.valueOf(position))) == null || (states.get(String.valueOf(position)) ==false))){
					states.put(String.valueOf(position), false);
					res=false;
				}else
					res = true;
			
			viewHolder.rdBtn.setChecked(res); 
			
			return convertView;
		}
	
	}
	
	/**
	 * Holds the row views so that recycled rows skip findViewById for the text and background.
	 */
	static class ViewHolder {
		TextView userName;							//列表项文字
		RadioButton rdBtn;
		LinearLayout background;							//列表项背景
	}
}
