/*
 * Drives a product booking form: the user picks a date, then a city, a district and a business
 * hall in cascade, enters a name and phone, and submits. Hall data comes from a JSON list cached
 * in SharedPreferences or, when that cache is empty, from GetBusinessHallListTask, whose result is
 * then cached for later visits. Each pick narrows the next list: the chosen city's CountryList
 * becomes areaArray, the chosen district's HallList becomes nameArray, and the chosen hall fills
 * its details and BusinessHallId. Both background tasks report through one Handler, which
 * dismisses the loading dialog, clears the finished task field and routes the JSON by message
 * code.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.order.ActOrderInfo;
import com.chinamobile.shandong.task.GetBusinessHallListTask;
import com.chinamobile.shandong.task.SaveProductPreAgreeTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品预约
 */
public class YuYueActivity extends BaseActivity implements View.OnClickListener {
	
	// 上下文
	private Activity mContext = null;
	
	// 顶部布局
	private LinearLayout ll_back;// 返回按钮
	private TextView tv_top_title;// title(标题)
	
	// 控件
	private Button btn_yuyue;// 提交预约
	private LinearLayout ll_yuyue_time;// 预约时间
	private TextView tv_yuyue_date;// 预约时间内容
	private LinearLayout ll_yuyue_city;// 市
	private TextView tv_yuyue_city;// 市内容
	private LinearLayout ll_yuyue_area;// 区
	private TextView tv_yuyue_area;// 区内容
	private LinearLayout ll_yuyue_name;// 营业厅
	private TextView tv_yuyue_name;// 营业厅内容
	private TextView tv_hall_type;// 营业厅类型
	private TextView tv_hall_adderss;// 营业厅地址
	private TextView tv_hall_tel;// 营业厅电话
	
	private EditText et_yuyue_name;// 预约人
	private EditText et_yuyue_tele;// 预约电话
	
	// service
	private GetBusinessHallListTask getBusinessHallListTask = null;// 获取营业厅列表Task
	private SaveProductPreAgreeTask saveProductPreAgreeTask = null;// 提交预约Task
	
	/**
	 * Obtained in onCreate; used to read and write the cached hall list and to read the StoreId
	 * and StoreMasterId sent with a booking.
	 */
	private SharedPreferencesHelper sharedPreferencesHelper = null;
	
	// 数据
	private JSONArray hallArray = new JSONArray();
	/**
	 * Filled only when a city is confirmed; while it is empty, the district row shows a "choose
	 * city" toast instead of a dialog.
	 */
	private JSONArray areaArray = new JSONArray(); // 区的信息
	/**
	 * Filled only when a district is confirmed; while it is empty, the hall row shows a "choose
	 * district" toast instead of a dialog.
	 */
	private JSONArray nameArray = new JSONArray(); // 营业厅的信息

	/**
	 * These three codes tell ChoiseHallTestDialog and its OK handler which level is being picked,
	 * so they must stay distinct.
	 */
	private int HALL_CITY = 1; // 市
	private int HALL_AREA = 2; // 区
	private int HALL_NAME = 3; // 营业厅

	/**
	 * Each position is the index the dialog reports, used directly as an index into the same array
	 * the dialog was shown with.
	 */
	private int cityPostion = 0; // 市的位置
	private int areaPostion = 0; // 区的位置
	private int namePostion = 0; // 营业厅的位置

	/**
	 * Set only by the date dialog's OK button, together with the visible date text; checkAll
	 * requires that text, so this field is non-null by the time a booking is submitted.
	 */
	private String yuyueDateString = null; // 选择的时间

	private String currentDate = null;// 当前时间
	
	/**
	 * Set when a hall is confirmed and sent as the second request parameter.
	 */
	private String BusinessHallId = null;// 营业厅id
	
	private String ProductId = null;// 产品id
	private String name = null;//预约人姓名
	private String tele = null;//预约人手机号
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);//添加到集合
		setContentView(R.layout.activity_yuyue);
		mContext = this;
		
		// Must be obtained before initValue runs, because initValue reads the cached hall list
		// through it.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		
		initTopView();// 头布局初始化
		initview();// 控件初始化
		initValue();// 初始化数据
	}

	// 头布局的初始化
	private void initTopView() {
		// 返回按钮
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		// 标题
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText("预约");
	}
	
	/**
	 * 控件初始化
	 */
	private void initview() {
		
		// 控件初始化
		btn_yuyue = (Button)findViewById(R.id.btn_yuyue);
		ll_yuyue_time = (LinearLayout)findViewById(R.id.ll_yuyue_time);
		ll_yuyue_city = (LinearLayout)findViewById(R.id.ll_yuyue_city);
		ll_yuyue_area = (LinearLayout)findViewById(R.id.ll_yuyue_area);
		ll_yuyue_name = (LinearLayout)findViewById(R.id.ll_yuyue_name);
		
		// 控件监听
		btn_yuyue.setOnClickListener(this);
		ll_yuyue_time.setOnClickListener(this);
		ll_yuyue_city.setOnClickListener(this);
		ll_yuyue_area.setOnClickListener(this);
		ll_yuyue_name.setOnClickListener(this);
		
		// 显示项初始化
		tv_yuyue_city = (TextView)findViewById(R.id.tv_yuyue_city);
		tv_yuyue_area = (TextView)findViewById(R.id.tv_yuyue_area);
		tv_yuyue_name = (TextView)findViewById(R.id.tv_yuyue_name);
		tv_hall_type = (TextView)findViewById(R.id.tv_hall_type);
		tv_hall_adderss = (TextView)findViewById(R.id.tv_hall_adderss);
		tv_hall_tel = (TextView)findViewById(R.id.tv_hall_tel);
		
		et_yuyue_name = (EditText)findViewById(R.id.et_yuyue_name);
		et_yuyue_tele = (EditText)findViewById(R.id.et_yuyue_tele);
		tv_yuyue_date = (TextView)findViewById(R.id.tv_yuyue_date);
		
	}
	
	/**
	 * @Title: initValue
	 * @Description: 初始化数据
	 */
	private void initValue(){
		try {
			// When this returns null, hallArray stays the empty array, so the first city tap
			// fetches the list over the network.
			String hallList = sharedPreferencesHelper.getStringValue(Contents.Shared.hall_list);
			if(hallList!= null){
				// Malformed stored JSON throws here and skips the remaining lines of the try
				// block, so currentDate and ProductId then stay null.
				hallArray = new JSONArray(sharedPreferencesHelper.getStringValue(Contents.Shared.hall_list));
			}
			
			String getcurrentDate = getIntent().getStringExtra("CurrentTime");
			// Appends a seconds field to the time passed by the caller; for example, a value
			// ending in 10:30 becomes 10:30:00 before it is handed to the date dialog.
			currentDate = new StringBuilder(String.valueOf(getcurrentDate)).append(":00").toString();
			Log.i("YuYueLog", "currentDate = " + currentDate);
			
			ProductId = getIntent().getStringExtra("ProductId");
			Log.i("YuYueLog", "ProductId = " + ProductId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_yuyue_time:// 预约时间
			showChoiseDateDialog();
			break;
		case R.id.ll_yuyue_city:// 市
			// 重置区和营业厅的显示数据
			tv_yuyue_area.setText("");
			tv_yuyue_name.setText("");
			tv_hall_type.setText("");
			tv_hall_adderss.setText("");
			tv_hall_tel.setText("");
			if(hallArray!=null && hallArray.length()>0){
				// A cached or previously fetched list is shown at once; otherwise
				// handleBusinessHallList opens the same dialog when the fetched list arrives.
				showChoiseCityTestDialog(hallArray, HALL_CITY);
			} else {
				runGetBusinessHallListTask();// 执行营业厅列表接口
			}
			break;
		case R.id.ll_yuyue_area:// 区
			// 重置营业厅的显示数据
			tv_yuyue_name.setText("");
			tv_hall_type.setText("");
			tv_hall_adderss.setText("");
			tv_hall_tel.setText("");
			// areaArray stays empty until a city is confirmed, which is how this branch detects
			// that no city was chosen.
			if(areaArray==null || areaArray.length()<=0){// 没选择市
				Toast.makeText(mContext, getString(R.string.yuyueActivity_choise_city), Toast.LENGTH_SHORT).show();
			} else {
				showChoiseCityTestDialog(areaArray, HALL_AREA);
			}
			break;
		case R.id.ll_yuyue_name:// 营业厅
			tv_hall_type.setText("");
			tv_hall_adderss.setText("");
			tv_hall_tel.setText("");
			// nameArray stays empty until a district is confirmed, which is how this branch
			// detects that no district was chosen.
			if(nameArray==null || nameArray.length()<=0){// 没选择区
				Toast.makeText(mContext, getString(R.string.yuyueActivity_choise_area), Toast.LENGTH_SHORT).show();
			} else {// 选择了区
				showChoiseCityTestDialog(nameArray, HALL_NAME);
			}
			break;
		case R.id.btn_yuyue://提交预约
			if(checkAll()){
				runCommitYuyueTask();
			}
			break;
		case R.id.ll_back:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * @return
	 * @Title: checkAll
	 * @Description: 条件判断正确性
	 */
	private Boolean checkAll(){
		// Checks run in the order name, phone, date, then the three hall texts. Only the first
		// failure shows its toast, and any failure blocks submission.
		Boolean ok = true;
		Log.i("YuYueLog", "et_yuyue_name = " + et_yuyue_name.getText());
		Log.i("YuYueLog", "et_yuyue_tele = " + et_yuyue_tele.getText());
		// name and tele are kept in fields because the result dialog later shows them and the
		// request sends them.
		name = et_yuyue_name.getText().toString();
		tele = et_yuyue_tele.getText().toString();
		String time = tv_yuyue_date.getText().toString();
		if(TextUtils.isEmpty(name)){
			Toast.makeText(mContext, getString(R.string.yuyueActivity_full_name), Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (TextUtils.isEmpty(tele)){
			Toast.makeText(mContext, getString(R.string.yuyueActivity_full_tele), Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (TextUtils.isEmpty(time)){
			Toast.makeText(mContext, getString(R.string.yuyueActivity_full_time), Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (tv_yuyue_city.getText().equals("") || tv_yuyue_area.getText().equals("")||tv_yuyue_name.getText().equals("")) {//营业厅
			Toast.makeText(mContext, getString(R.string.yuyueActivity_full_hall), Toast.LENGTH_SHORT).show();
			ok = false;
		}
		return ok;
	}

	/**
	 * @param value
	 * @throws JSONException
	 * @Title: handleBusinessHallList
	 * @Description: 处理营业厅数据
	 */
	private void handleBusinessHallList(JSONObject value) throws JSONException {
		// A non-success ResultCode or empty data shows the server's Message. Only a non-empty Data
		// array is cached and offered as the city list.
		if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
			// Data is first read as a string, so a JSON null (which reads as the text "null") or
			// an empty value is caught before it is parsed as an array.
			if (value.getString(Contents.HttpKey.Data).equalsIgnoreCase("null")
					|| value.getString(Contents.HttpKey.Data).length() <= 0) {
				Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
			} else {
				// If Data is present but not an array, this throws, and the handler's catch shows
				// the network-timeout toast.
				hallArray = value.getJSONArray(Contents.HttpKey.Data);
				// Caching here lets later visits to this screen skip the network fetch, as
				// initValue loads this value.
				sharedPreferencesHelper.putStringValue(Contents.Shared.hall_list, hallArray.toString());//存储营业厅信息
				showChoiseCityTestDialog(hallArray, HALL_CITY);
			}
		} else {
			Toast.makeText(mContext, value.getString(Contents.HttpKey.Message), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void showYuyueResultDialog(JSONObject value) throws JSONException {
		final YuyueResultDialog mDialog = new YuyueResultDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.setTvNameContent(name);
		mDialog.setTvTelContent(tele);
		// On success, Data must be an object holding OrderNo; a missing key throws to the
		// handler's catch before the dialog is shown.
		if (value.getString(Contents.HttpKey.ResultCode).equals(Contents.SUCCESS_CODE)) {
			final String payId = value.getJSONObject(Contents.HttpKey.Data).getString("OrderNo");

			mDialog.setFirstLineContent("预约成功");
			mDialog.setSecondLineContent(tv_yuyue_name.getText() + "营业厅会及时与您联系！请保持手机畅通！");
			mDialog.setThirdContent("");
			mDialog.setTvOrderNumContent(payId);
			// With two buttons, positive closes the dialog and this screen, and negative opens the
			// order detail screen for the returned OrderNo.
			mDialog.setButtonNum(YuyueResultDialog.BUTTON_TWO);
			mDialog.setPositiveBtnListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDialog.cancel();
					finish();
				}
			});
			mDialog.setNegativeBtnListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, ActOrderInfo.class);
					// The new order is identified by ORDER_NO; orderid and order_type are fixed
					// values here.
					intent.putExtra(Contents.IntentKey.orderid, 0);
					intent.putExtra(Contents.IntentKey.order_type, 1);
					intent.putExtra(Contents.IntentKey.ORDER_NO, payId);
					startActivity(intent);
					mDialog.cancel();
					finish();
				}
			});

		} else {
			// setButtonNum is not called in this branch, so the negative button keeps its layout
			// visibility and gets no listener; the positive button only closes the dialog and
			// leaves the form filled for another try.
			mDialog.setFirstLineContent("预约失败");
			mDialog.setSecondLineContent("预约失败！");
			mDialog.setThirdContent("失败原因:" + value.getString(Contents.HttpKey.Message));
			mDialog.setTvOrderNumContent("");
			mDialog.setImageBackground(R.drawable.pay_fail);
			mDialog.setPositiveBtnListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.cancel();
				}

			});
		}
		mDialog.show();
	}
	
	/**
	 * @Title: showChoiseDateDialog
	 * @Description: 弹出选择日期框
	 */
	private void showChoiseDateDialog() {
		final ChoiseYuYueDataDialog mDialog;
		// The dialog starts from currentDate. On OK, the chosen date is copied into both
		// yuyueDateString and the visible text, which keeps the two in step.
		mDialog = new ChoiseYuYueDataDialog(mContext, currentDate);
		mDialog.setCancelable(false);
		mDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.cancel();
			}
		});
		mDialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				yuyueDateString = mDialog.getDate();
				tv_yuyue_date.setText(yuyueDateString);
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog.show();
	}
	
	
	
	/**
	 * @param value
	 * @param type
	 * @Title: showChoiseCityTestDialog
	 * @Description: 弹出选择营业厅框
	 */
	private void showChoiseCityTestDialog(JSONArray value, int type) {
		// One dialog type serves all three levels; type selects which fields the OK handler
		// updates.
		final int finalType = type;
		final ChoiseHallTestDialog mDialog;
		mDialog = new ChoiseHallTestDialog(mContext, value, type);
		mDialog.setCancelable(false);
		mDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});

		mDialog.setOkBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pressing OK with no selection keeps the dialog open and only shows a toast.
				if (!mDialog.isChoise()) {
					Toast.makeText(mContext, getString(R.string.choise_hall), Toast.LENGTH_LONG).show();
				} else {
					String value = "";
					try {
						value = mDialog.getValue();
						// For a city, the reported position indexes hallArray to load that city's
						// CountryList; for example, position 2 loads hallArray[2].CountryList as
						// the district list.
						if (finalType == HALL_CITY) {
							tv_yuyue_city.setText(value);
							cityPostion = mDialog.getPostion();
							areaArray = hallArray.getJSONObject(cityPostion)
									.getJSONArray("CountryList");
							
						} else if (finalType == HALL_AREA) {
							tv_yuyue_area.setText(value);
							areaPostion = mDialog.getPostion();
							nameArray = areaArray.getJSONObject(areaPostion)
									.getJSONArray("HallList");
						} else {
							// For a hall, the chosen entry supplies ShopType, Address and
							// MobilePhone for display, and the Id that is sent when booking.
							tv_yuyue_name.setText(value);
							namePostion = mDialog.getPostion();
							tv_hall_type.setText(nameArray.getJSONObject(namePostion)
									.getString("ShopType"));
							tv_hall_adderss.setText(nameArray.getJSONObject(namePostion)
									.getString("Address"));
							tv_hall_tel.setText(nameArray.getJSONObject(namePostion)
									.getString("MobilePhone"));
							BusinessHallId = nameArray.getJSONObject(namePostion)
									.getString("Id");
						}
					} catch (JSONException e) {
						// A missing key is only logged. Fields set before the failing lookup keep
						// their new values, and the dialog still closes below.
						e.printStackTrace();
					}
					if (mDialog != null) {
						mDialog.cancel();
					}
				}
			}
		});
		mDialog.show();
	}

	/**
	 * @param value
	 * @param type
	 * @Title: showChoiseCityDialog
	 * @Description: 弹出选择营业厅框
	 */
	private void showChoiseCityDialog(JSONArray value, int type) {
		final int finalType = type;
		final ChoiseHallDialog mDialog;
		mDialog = new ChoiseHallDialog(mContext, value, type);
		mDialog.setCancelable(false);
		mDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});

		mDialog.setOkBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mDialog.isChoise()) {
					Toast.makeText(mContext, getString(R.string.choise_hall), Toast.LENGTH_LONG).show();
				} else {
					String value = "";
					try {
						value = mDialog.getValue();
						if (finalType == HALL_CITY) {
							tv_yuyue_city.setText(value);
							cityPostion = mDialog.getPostion();
							areaArray = hallArray.getJSONObject(cityPostion - 1)
									.getJSONArray("CountryList");
							
						} else if (finalType == HALL_AREA) {
							tv_yuyue_area.setText(value);
							areaPostion = mDialog.getPostion();
							nameArray = areaArray.getJSONObject(cityPostion - 1)
									.getJSONArray("HallList");
						} else {
							tv_yuyue_name.setText(value);
							namePostion = mDialog.getPostion();
							tv_hall_type.setText(nameArray.getJSONObject(namePostion)
									.getString("ShopType"));
							tv_hall_adderss.setText(nameArray.getJSONObject(namePostion)
									.getString("Address"));
							tv_hall_tel.setText(nameArray.getJSONObject(namePostion)
									.getString("MobilePhone"));
							BusinessHallId = nameArray.getJSONObject(namePostion)
									.getString("Id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (mDialog != null) {
						mDialog.cancel();
					}
				}
			}
		});
		mDialog.show();
	}
	
	/**
	 * @Title: runCommitYuyueTask
	 * @Description: 执行提交预约功能
	 */
	private void runCommitYuyueTask(){
		// The null check ignores further submit taps while a request is running. The handler
		// clears the field when result 225 or 0 arrives.
		if(saveProductPreAgreeTask == null){
			// The loading dialog is given the same handler, and every message the handler
			// processes dismisses it.
			LoadingDialog.showLoading(mContext, handler);
			saveProductPreAgreeTask = new SaveProductPreAgreeTask(mContext, handler);
			// Parameter order: product id, hall id, name, phone, chosen date, then the stored
			// StoreId and StoreMasterId.
			String[] params = {ProductId,BusinessHallId,name,tele,yuyueDateString,sharedPreferencesHelper.getStringValue(Contents.Shared.StoreId),sharedPreferencesHelper.getStringValue(Contents.Shared.StoreMasterId)};
			saveProductPreAgreeTask.execute(params);
		}
	}
	
	/**
	 * @Title: runGetBusinessHallListTask
	 * @Description: 获取营业厅列表
	 */
	private void runGetBusinessHallListTask(){
		// A non-null field means a fetch is already running, so repeated city taps do not start a
		// second request; the handler clears it on code 224 or 0, or when parsing fails.
		if(getBusinessHallListTask == null){
			LoadingDialog.showLoading(mContext, handler);
			getBusinessHallListTask = new GetBusinessHallListTask(mContext, handler);
			getBusinessHallListTask.execute();
		}
	}

	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first, so the spinner goes away for every message code, including codes
			// not matched below.
			LoadingDialog.dismissLoading();
			super.handleMessage(msg);
			JSONObject json = null;
			try {
				// msg.obj is parsed from its string form; a null obj leaves json null.
				if(msg.obj != null){
					json = new JSONObject(msg.obj.toString());
				}
				switch(msg.what) {
				case 0:// 未联网状态
					// Clearing the task fields lets the next city or submit tap start a fresh request.
					getBusinessHallListTask = null;
					saveProductPreAgreeTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 224:// 查询营业厅列表
					// Cleared before handling, so an empty or failed result still allows another
					// fetch on the next city tap.
					getBusinessHallListTask = null;
					handleBusinessHallList(json);
					break;
				case 225:// 提交预约信息
					saveProductPreAgreeTask = null;
 					showYuyueResultDialog(json);
					break;
			}
			} catch (JSONException e) {
				e.printStackTrace();
				// Both tasks are reset here, and the network-timeout toast is shown.
				getBusinessHallListTask = null;
				saveProductPreAgreeTask = null;
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
}
