/*
 * A dialog that lists one level of place (city, county or hall name) from a JSONArray in a single
 * spinner. The constructor sets the content view and then calls initView and initValue. initValue
 * puts a prompt, chosen by type, at position 0 and puts one field from each JSON object after it.
 * The caller attaches its own OK and cancel listeners and then reads isChoise, getValue or
 * getPostion, all of which treat position 0 as "nothing chosen".
 */
package com.chinamobile.shandong.activity;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.shandong.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 选择地市、区县或营业厅的对话框
 */
public class ChoiseHallDialog extends  Dialog {
	private Context mContext = null;
	private Spinner sp_hall = null;
	private String[] arrayHall = null;
	private JSONArray value = null;
	private View mDialogView;
	private ArrayAdapter adapterProvince = null;
	private Button btn_cancel = null;
	private Button btn_ok = null;
	private ListView  lv_hall;
	private int position = -1;
	private int type = 0;
	/**
	 * Type codes passed to the constructor; any value other than 1 or 2 is handled like HALL_NAME.
	 */
	private int HALL_CITY = 1;
	private int HALL_AREA = 2;
	private int HALL_NAME = 3;
	public ChoiseHallDialog(Context context,JSONArray value,int type) { 
		super(context,R.style.WeidianAlertDialogTheme);
	    mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_choise_hall, null);
	    // The content view must be set before initView, because findViewById searches it.
	    setContentView(mDialogView);
		this.value = value;
		mContext = context;
		this.type = type;
		initView();
		initValue();
	}
	
	private void initView(){
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		sp_hall = (Spinner)findViewById(R.id.sp_hall);
		sp_hall.setOnItemSelectedListener(listener);
	}
	
	private void initValue(){
		// This default one-entry list is used when the JSONArray is empty.
		arrayHall = new String[]{
				mContext.getString(R.string.choise_province),
		};
		try{
			if(value.length()>0){
				// One extra slot keeps position 0 for the prompt; for example, 3 objects give 4
				// entries.
				arrayHall= new String[value.length()+1];
				if(type == HALL_CITY){
					arrayHall[0] = mContext.getString(R.string.choise_city);
				}else if(type == HALL_AREA){
					arrayHall[0] = mContext.getString(R.string.choise_county);
				}else{
					arrayHall[0] = mContext.getString(R.string.choise_hall_name);
				}

				// JSON entry i is stored at i+1. The key read is "City", "CountryName" or
				// "HallName", depending on type.
				for(int i=0;i<value.length();i++){
					JSONObject jsonO = value.getJSONObject(i);
					if(type == HALL_CITY){
						arrayHall[i+1] = jsonO.getString("City");
					}else if(type == HALL_AREA){
						arrayHall[i+1] = jsonO.getString("CountryName");
					}else{
						arrayHall[i+1] = jsonO.getString("HallName");
					}
				}
				
			}	
			Log.i("zhaohui", "value = " + value);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		setDataForSpinner(arrayHall);
	}
	
	private void setDataForSpinner(String[] arrayValue){
			adapterProvince = new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item , arrayValue);
			adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_hall.setAdapter(adapterProvince);
	}
	
	private AdapterView.OnItemSelectedListener listener = new AdapterView.OnItemSelectedListener(){  
        @Override  
        public void onItemSelected(AdapterView<?> arg0, View view, int arg2,  
                long arg3) {  
            TextView tv = (TextView) view;  
            // The position field is recorded here, but the public getters read the spinner
            // directly.
            position = arg2;
    	}
      
        @Override  
        public void onNothingSelected(AdapterView<?> arg0) 
        {  
        	sp_hall.setSelection(0);
        }  
    };
    
    /**
     * Position 0 is the prompt, so only positions 1 and up count as a choice.
     */
    public Boolean isChoise(){
    	if(sp_hall.getSelectedItemPosition() == 0)
    		return  false;
    	else
    		return true;
    }
    
    public String getValue(){
    	if(sp_hall.getSelectedItemPosition() == 0)
    		return "";
    	else
    		return sp_hall.getSelectedItem().toString();
    }
    
    /**
     * Spinner position is one higher than the JSON index; for example, position 2 corresponds to
     * value.getJSONObject(1).
     */
    public int getPostion(){
    	return  sp_hall.getSelectedItemPosition();
    }
	
    public void setCancelBtnListener(android.view.View.OnClickListener listener) {
    		btn_cancel.setOnClickListener(listener);
    }
    
	public void setOkBtnListener(android.view.View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
    }

}
