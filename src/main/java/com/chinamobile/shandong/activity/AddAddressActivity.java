/*
 * Collects a consignee's name, phone, area, street address and postal code, either to add a new
 * delivery address or to edit one passed in through intent extras. onCreate reads the extras,
 * binds the views, then fills the form in edit mode or reads the sender phone from preferences in
 * add mode. Picking an area through ChoiseAreaDialog replaces the shared province, city and county
 * fields together. Saving validates the form, then sends fourteen strings to EditBookTask on a
 * two-thread pool. The task reports back through editHandler, which closes the loading dialog,
 * shows the outcome and finishes the screen on success.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.EditBookTask;
import com.chinamobile.shandong.task.ReportDebugTask;
import com.chinamobile.shandong.util.ChoiseAreaDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.SharedPreferencesHelper;
import com.chinamobile.shandong.util.VpAux;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增收货地址和编辑收货地址界面
 */
@SuppressLint("HandlerLeak")
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Upper bound for the detailed address. The watcher in initView warns at exactly 200
	 * characters and removes any character typed past it.
	 */
	private final static int MAX_CHARACTER_COUNT = 200;

	private Activity mContext = null;

	// 收货人姓名
	private EditText et_consignee_name = null;

	// 收货人电话
	private EditText et_consignee_phone = null;

	// 收货地区
	private TextView tv_address = null;

	// 详细地址
	private EditText et_consignee_address = null;

	// 邮政编码
	private EditText et_consignee_zip = null;

	// 保存按钮
	private Button btn_save = null;

	// 设为默认
	private CheckBox cb_defult = null;

	//返回按钮
	private LinearLayout ll_back = null;

	//标题
	private TextView tv_top_title =  null;

	private EditBookTask editBookTask = null;

	/**
	 * Pool that runs the save task. onDestroy shuts it down, so it accepts no new tasks after the
	 * screen is gone.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	private Intent editIntent = null;

	/**
	 * Area names and codes. They are seeded from extras when editing and replaced as a set when
	 * the area dialog confirms a full selection. All six go into every save request.
	 */
	private String provice = null;
	private String city = null;
	private String county = null;
	private String proviceCode = null;
	private String cityCode = null;
	private String countyCode = null;
	/**
	 * Sender name and phone sent with each save. The name comes from the stored shop JSON. The
	 * phone comes from an extra, and in add mode initValue overwrites it with the stored username.
	 */
	private String pay_username = null;
	private String pay_usertel = null;
	private boolean isEdit = false;
	private String consignee_id = null;
	private String receiveUserName = null;
	private String receiveUserTel = null;
	private String deliveryAddress = null;
	private String deliveryZip = null;
	/**
	 * Default flag as 0 or 1. The extra seeds the checkbox, and doAddBook rewrites the flag from
	 * the checkbox before each save.
	 */
	private int isdefult = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_add_address);
		mContext = this;
		// Kept as a field because the handler reads its page_from extra after a successful save.
		editIntent = this.getIntent();
		consignee_id = editIntent.getStringExtra("consignee_id");
		isEdit = editIntent.getBooleanExtra("isEdit",false);
		receiveUserName = editIntent.getStringExtra("receiveUserName");
		receiveUserTel = editIntent.getStringExtra("receiveUserTel");
		provice = editIntent.getStringExtra("provice");
		proviceCode = editIntent.getStringExtra("provicecode");
		city = editIntent.getStringExtra("city");
		cityCode = editIntent.getStringExtra("citycode");
		county = editIntent.getStringExtra("deliveryArea");
		countyCode = editIntent.getStringExtra("deliveryAreacode");
		deliveryAddress = editIntent.getStringExtra("deliveryAddress");
		deliveryZip = editIntent.getStringExtra("deliveryZip");
		pay_usertel = editIntent.getStringExtra("pay_usertel");
		isdefult = editIntent.getIntExtra("isdefult",0);

		// Must run after the extras are read, because initView checks isdefult, and before the
		// branch below, which writes into the bound views.
		initView();

		if (isEdit) {
			setControlValue();
		} else {
			initValue();
		}
		// Runs in both modes, so every request carries the store name whenever the shop JSON holds
		// one.
		getStoreName();
	}

	/**
	 * Copies the edit extras into the form and moves the cursor after the name, so typing appends
	 * to it. The area shows as province, city and county joined by single spaces.
	 */
	private void setControlValue() {
		et_consignee_name.setText(receiveUserName);
		CharSequence text = et_consignee_name.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable)text;
			Selection.setSelection(spanText, text.length());
		}
		et_consignee_phone.setText(receiveUserTel);
		tv_address.setText(provice+" "+city+" "+county);
		et_consignee_address.setText(deliveryAddress);
		et_consignee_zip.setText(deliveryZip);
	}

	/**
	 * An empty preference value skips parsing. Malformed JSON or a missing storeName key is only
	 * logged, which leaves pay_username as it was.
	 */
	private void getStoreName() {
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
		String storeinfo =  helper.getStringValue(Contents.Shared.myshop);
		if (!"".equals(storeinfo)) {
			try {
				JSONObject json = new JSONObject(storeinfo);
				pay_username = json.getString(Contents.HttpResultKey.storeName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Add mode only: the logged-in username from preferences is used as the sender phone.
	 */
	private void initValue() {
		SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(mContext);
		pay_usertel =  helper.getStringValue(Contents.Shared.username);
	}

	private void initView(){
		//标题
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.my_consignee_address));
		cb_defult = (CheckBox)findViewById(R.id.cb_set_defult);

		// Any nonzero value from the extra checks the box.
		if (isdefult==0){
			cb_defult.setChecked(false);
		}else{
			cb_defult.setChecked(true);
		}
		// 保存按钮
		btn_save = (Button)findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		// 收货人
		et_consignee_name = (EditText)findViewById(R.id.et_consignee_name);
		// 收货人联系方式
		et_consignee_phone = (EditText)findViewById(R.id.et_consignee_phone);
		// 地区选择
		tv_address =(TextView)findViewById(R.id.tv_address);
		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(
						mContext, provice,city,county,true);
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
						// Confirm accepts only a complete province, city and county selection.
						// Otherwise a toast is shown and the dialog stays open.
						if (!mDialog.isFullArea()) {
							Toast.makeText(mContext, getString(R.string.choise_full_area),
									Toast.LENGTH_LONG).show();
						} else {
							provice = mDialog.getProvince();
							city = mDialog.getCity();
							county = mDialog.getCounty();
							proviceCode = mDialog.getProvinceCode();
							cityCode = mDialog.getCityCode();
							countyCode = mDialog.getCountyCode();
							// Builds the display text in the same space-separated form that
							// setControlValue uses.
							String area = provice;
							area += " "+city;
							area += " "+county;
							getArea(area);
							if (mDialog != null) {
								mDialog.cancel();
							}
						}
					}
				});
				mDialog.show();
			}
		});

		//具体地址
		et_consignee_address = (EditText)findViewById(R.id.et_consignee_address);
		// 邮政编码
		et_consignee_zip = (EditText)findViewById(R.id.et_consignee_zip);
		et_consignee_address.addTextChangedListener(new TextWatcher() {
			// One Toast, created lazily, is reused for every length warning.
			Toast mToast = null;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read after the edit, so for a single typed character the cursor
				// sits just past it.
				int nSelStart = et_consignee_address.getSelectionStart();
				int nSelEnd = et_consignee_address.getSelectionEnd();
				boolean nOverMaxLength = s.length()> MAX_CHARACTER_COUNT ? true : false;
				if (nOverMaxLength) {
					// Long click is turned off while the address is at or over the limit, which
					// stops long-press text actions on the field. It is turned back on once the
					// text drops below 200.
					et_consignee_address.setLongClickable(false);
					if (mToast == null) {
						mToast = Toast.makeText(mContext,getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(), Toast.LENGTH_SHORT);
					}
					mToast.show();
					s.delete(nSelStart-1, nSelEnd);
					et_consignee_address.setTextKeepState(s);
				} else if ( s.length() == MAX_CHARACTER_COUNT ){
					et_consignee_address.setLongClickable(false);
					if (mToast == null) {
						mToast = Toast.makeText(mContext,getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(), Toast.LENGTH_SHORT);
					}
					mToast.show();

				} else {
					et_consignee_address.setLongClickable(true);
				}
			}
		});
		TextView view = (TextView)findViewById(R.id.tv_set_default);
	}

	private void getArea(String area){
		tv_address.setText(area);
	}

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		threadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Shared listener for the save button and the back area. The area text view has its own
		// listener.
		switch (v.getId()){
			case R.id.btn_save:
				doAddBook();
				break;
			case R.id.ll_back:
				finish();
				break;
		}
	}

	/**
	 * 判断是否可以提交
	 * */
	private boolean isSatisfyCondition(){
		// Fields are checked in screen order and only the first empty one is reported. Text is
		// trimmed first, so whitespace-only input counts as empty.
		boolean is =false;
		if (et_consignee_name.getText().toString().trim().length() <= 0){
			Toast.makeText(mContext, getString(R.string.consignee_name_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_name.setFocusable(true);
		} else if (et_consignee_phone.getText().toString().trim().length() <= 0){
			Toast.makeText(mContext, getString(R.string.consignee_phone_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_phone.setFocusable(true);
		} else if (tv_address.getText().toString().trim().length() <= 0){
			Toast.makeText(mContext, getString(R.string.choise_address_not_null), Toast.LENGTH_SHORT).show();
		} else if (et_consignee_address.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.consignee_address_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_address.setFocusable(true);
		} else if (et_consignee_zip.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.consignee_zip_not_null), Toast.LENGTH_SHORT).show();;
			et_consignee_zip.setFocusable(true);
		}  else {
			is = true;
		}
		return is;
	}

	/**
	 * 提交保存
	 * */
	private void doAddBook(){
		// Adding sends an empty id. Editing sends the id received in the extras.
		String consigneeId = "";
		if (isEdit) {
			consigneeId = consignee_id;
		}
		if (cb_defult.isChecked()){
			isdefult = 1;
		}else{
			isdefult= 0;
		}
		if (isSatisfyCondition()) {
			// The position of each of the fourteen values is the contract with EditBookTask, so
			// the order must not change.
			String[] par = {consigneeId, pay_username, pay_usertel,isdefult+"",et_consignee_name.getText().toString(),et_consignee_phone.getText().toString(),
					provice,proviceCode,city,cityCode,county,countyCode,et_consignee_address.getText().toString(),
					et_consignee_zip.getText().toString()};
			runEditBookTask(par);
		}
	}

	/**
	 * Runs on the main thread and receives results from EditBookTask, and from ReportDebugTask
	 * when that is started. A non-null msg.obj is parsed as JSON before the switch.
	 */
	Handler editHandler = new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {

			JSONObject jsonObject = null;

			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}

				switch (msg.what) {
					// 保存成功
					case 192: {
						LoadingDialog.dismissLoading();
						editBookTask = null;
						if (isEdit) {
							Toast.makeText(mContext, getString(R.string.book_edit_success), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.book_add_succuss), Toast.LENGTH_SHORT).show();
						}
						// Returns RESULT_OK. When the screen was opened from CommitOrder, the
						// saved address JSON is also put on the result intent.
						Intent intent = new Intent();
						setResult(RESULT_OK, intent);
						if (editIntent.getStringExtra("page_from").equals("CommitOrder")) {
							intent.putExtra("address",jsonObject.toString());
						}
						finish();
						break;
					}

					// 保存失败
					case 193: {
						LoadingDialog.dismissLoading();
						editBookTask = null;
						if (isEdit) {
							Toast.makeText(mContext, getString(R.string.book_edit_fail), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext, getString(R.string.book_add_fail), Toast.LENGTH_SHORT).show();
						}
						break;
					}
					// 网络超时
					case 0: {
						// A timeout cancels the running task through stopAllTask, which also frees
						// the slot for a new save.
						LoadingDialog.dismissLoading();
						Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
					}

				}
			} catch (Exception e) {
				// Any exception in this handler, including a body that is not valid JSON, closes
				// the loading dialog, is shown as a save failure and cancels the edit task.
				e.printStackTrace();
				LoadingDialog.dismissLoading();
				Toast.makeText(mContext,getString(isEdit ? R.string.book_edit_fail : R.string.book_add_fail), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * The loading dialog is shown on every call, but a task starts only when none is pending, so a
	 * repeated tap does not send a second request.
	 */
	private void runEditBookTask(String[] par) {
		LoadingDialog.showLoading(mContext, editHandler);
		if (editBookTask == null) {
			editBookTask = new EditBookTask(mContext, editHandler);
			editBookTask.executeOnExecutor(threadPool, par);
		}
	}

	private ReportDebugTask reportDebugTask = null;
	/**
	 * Same pattern as runEditBookTask: it sends a type and an info string and reports to
	 * editHandler.
	 */
	private void runReportDebugTask(String type, String info) {
		LoadingDialog.showLoading(mContext, editHandler);
		if (reportDebugTask == null) {
			reportDebugTask = new ReportDebugTask(mContext, editHandler);
			String[] par = {type, info};
			reportDebugTask.executeOnExecutor(threadPool, par);
		}
	}

	/**
	 * cancel(true) may interrupt a task that is already running. Clearing the reference lets
	 * runEditBookTask create a fresh task next time.
	 */
	private void stopAllTask() {
		if (editBookTask != null) {
			editBookTask.cancel(true);
			editBookTask = null;
		}
	}


}
