/*
 * Shows three chained spinners (province, city, county) and returns the chosen texts as the
 * activity result. initSpinnerData must fill the static arrays before initView hands them to
 * setDataForSpinner, which builds one adapter per spinner. When the province spinner reports a
 * selection, listenerProvince calls updateCity, which rebuilds the city list. The county list only
 * ever holds its prompt entry. OK reads the current text of every spinner, and cancel closes the
 * screen with no result set.
 */
package com.chinamobile.shandong.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.VpAux;

/**
 * 功能: 选择省、市、区县
 */
public class ChoiseAreaActivity extends  BaseActivity implements View.OnClickListener{
	/**
	 * These arrays are static, so they are shared by every instance and overwritten each time
	 * onCreate runs.
	 */
	private static String[] arrayProvince = null;
	private static String[] arrayCity = null;
	private static String[] arrayCounty = null;
	private Context mContext = null;
	private TextView tv_choise_area = null;
	private TextView tv_province = null;
	private Spinner sp_province = null;
	private TextView tv_city = null;
	private Spinner sp_city = null;
	private TextView tv_county = null;
	private Spinner sp_county = null;
	private Button btn_cancel = null;
	private Button btn_ok = null;
	private ArrayAdapter adapterProvince = null;
	private ArrayAdapter adapterCity = null;
	private ArrayAdapter adapterCounty = null;
	private String area_province = null;
	private String area_city = null;
	private String area_county = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_choise_area);
		mContext = this;
		// This call must come first, because initView reads these arrays.
		initSpinnerData();
		initView();
	}
	
	private void initView(){
		tv_choise_area = (TextView)findViewById(R.id.tv_choise_area);
		tv_province = (TextView)findViewById(R.id.tv_province);
		sp_province = (Spinner)findViewById(R.id.sp_province);
		tv_city = (TextView)findViewById(R.id.tv_city);
		sp_city = (Spinner)findViewById(R.id.sp_city);
		tv_county = (TextView)findViewById(R.id.tv_county);
		sp_county = (Spinner)findViewById(R.id.sp_county);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		// The listeners are attached before the adapters are set, so the first selection a spinner
		// reports reaches its listener.
		sp_province.setOnItemSelectedListener(listenerProvince);
		sp_city.setOnItemSelectedListener(listenerCity);
		sp_county.setOnItemSelectedListener(listenerCounty);
		// Type codes: 1 is province, 2 is city, and any other value is county.
		setDataForSpinner(1, arrayProvince);
		setDataForSpinner(2, arrayCity);
		setDataForSpinner(3, arrayCounty);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_cancel:
			finish();
			break;
			
		case R.id.btn_ok:
			// Index 0 is not checked: a spinner left on its prompt returns the prompt string
			// itself as the chosen value.
			area_province = sp_province.getSelectedItem().toString();
			area_city = sp_city.getSelectedItem().toString();
			area_county = sp_county.getSelectedItem().toString();
			Intent i = new Intent();
			// The caller reads the result under the keys "province", "city" and "county".
			i.putExtra("province", area_province);
			i.putExtra("city", area_city);
			i.putExtra("county", area_county);
			setResult(RESULT_OK, i);
			finish();
			break;
		}
	}
	
	private AdapterView.OnItemSelectedListener listenerProvince = new AdapterView.OnItemSelectedListener(){  
        @Override  
        public void onItemSelected(AdapterView<?> arg0, View view, int arg2,  
                long arg3) {  
            TextView tv = (TextView) view;  
            // The name is taken by position from the spinner and passed to updateCity, which swaps
            // in the matching city list.
            String provinceValue = (String) sp_province.getItemAtPosition(arg2); 
            updateCity(provinceValue);
        }  
  
        @Override  
        public void onNothingSelected(AdapterView<?> arg0) 
        {  
        	// If nothing is selected, the spinner falls back to its prompt entry.
        	sp_province.setSelection(0);
        }  
    };
    
    private void updateCity(String provinceValue){
    	// Only "陕西省" has cities. Any other choice, including the prompt, leaves a one-entry list
    	// holding only the city prompt; for example, choosing 北京市 gives just that prompt.
    	if(provinceValue.equals("陕西省")){
    		arrayCity = new String[]{
    				getString(R.string.choise_city),
    				"西安市",
    				"铜川市",
    				"宝鸡市",
    				"咸阳市",
    				"渭南市",
    				"延安市",
    				"汉中市",
    				"榆林市",
    				"安康市",
    				"商洛市"
    		};
    	}else{
    		arrayCity = new String[]{
    				getString(R.string.choise_city),
    		};
    	}
    	
    	// A new adapter replaces the city list, so the earlier city choice is discarded. The
    	// county spinner is not changed.
    	adapterCity = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrayCity);
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_city.setAdapter(adapterCity);
    }
    
    private AdapterView.OnItemSelectedListener listenerCity = new AdapterView.OnItemSelectedListener(){  
        @Override  
        public void onItemSelected(AdapterView<?> arg0, View view, int arg2,  
                long arg3) {  
            // Nothing is stored on a city selection; the OK handler reads the spinner directly.
            TextView tv = (TextView) view;  
    	}
  
        @Override 
		public void onNothingSelected(AdapterView<?> arg0) 
        {  
        	sp_city.setSelection(0);
        }
	    };

	    
	    private AdapterView.OnItemSelectedListener listenerCounty = new AdapterView.OnItemSelectedListener(){  
	        @Override  
	        public void onItemSelected(AdapterView<?> arg0, View view, int arg2,  
	                long arg3) {  
	            // County selection is also read only when OK is pressed.
	            TextView tv = (TextView) view;  
	    	}
	    
	        @Override 
	    	public void onNothingSelected(AdapterView<?> arg0) 
	        {  
	        	sp_county.setSelection(0);
	        }
	    };
	    
	private void initSpinnerData() {
		// Entry 0 of each array is a prompt from resources, and the real names start at index 1.
		arrayProvince = new String[]{
				getString(R.string.choise_province),
				"北京市",
				"天津市",
				"河北省",
				"山西省",
				"内蒙古自治区",
				"辽宁省",
				"吉林省",
				"黑龙江省",
				"上海市",
				"江苏省",
				"浙江省",
				"陕西省"
		};
		arrayCity = new String[]{
				getString(R.string.choise_city),
		};
		arrayCounty = new String[]{
				getString(R.string.choise_county),
		};
	}
	
	/**
	 * Each call creates a fresh adapter using the platform's standard spinner item and dropdown
	 * layouts.
	 */
	private void setDataForSpinner(int type, String[] arrayValue){
		if(type == 1){
			adapterProvince = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrayValue);
			adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(adapterProvince);
		}else if(type == 2){
			adapterCity = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrayValue);
			adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(adapterCity);
			
		}else{
			adapterCounty = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrayValue);
			adapterCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_county.setAdapter(adapterCounty);
		}
	}
  
   

	@Override
	protected void onDestroy() {
		// Releases the activity's views before the framework teardown.
		VpAux.destroyView(this);
		super.onDestroy();
	}
	
}
