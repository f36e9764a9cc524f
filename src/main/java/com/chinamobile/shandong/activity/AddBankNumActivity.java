/*
 * Activity screen for binding or changing the user's bank account. On start it loads any saved
 * account on a background thread and fills the form from the handler's reply. The form takes the
 * holder name, a bank picked from a pop-up list, the branch, the card number typed twice, and a
 * province/city/county picked in an area dialog. Save asks for confirmation, checks the fields,
 * then submits them through BandbankaccountTask, whose reply also comes back through the handler.
 * The ADDBANK intent flag switches to first-time mode: the back button is hidden, back presses are
 * ignored, and a skip button and a successful save both open ActMain.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.BandbankaccountTask;
import com.chinamobile.shandong.thread.myProfitThread;
import com.chinamobile.shandong.util.ChoiseAreaDialog;
import com.chinamobile.shandong.util.CommonTipDialog;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.FileUtils;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.MUtil;
import com.chinamobile.shandong.util.VpAux;
import com.chinamobile.shandong.util.ZteUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankNumActivity extends BaseActivity implements
		AdapterView.OnItemSelectedListener {
	LinearLayout ll_back = null;// 返回
	Activity mContext = this;

	private TextView tv_save_info;
	private TextView tv_skip;
	private TextView account_bank_view;

	private TextView tvTopTitle = null;

	private EditText et_person_name;
	private Spinner spinner_account_open_bank;
	private EditText et_bank_num;
	private EditText et_bank_num_retype;
	private EditText et_bank_branch;
	private TextView tv_tips;

	private TextView tv_address;

	private String province = "";
	private String city = "";
	private String area = "";

	/**
	 * Set from the ADDBANK intent extra in initTopBar. It must be read before initView and
	 * onBackPressed use it, which is why initTopBar runs first in onCreate.
	 */
	private boolean addbank = false;
	private Dialog mDialog;

	/**
	 * Values loaded from the server in the handler. bankname is split there into bank name and
	 * branch at its first space.
	 */
	private String bankaccount = null;
	private String bankname = null;
	private String masterName = null;
	private String bank_branch = null;

	/**
	 * Bank names from R.array.banks, filled in initValue. Both the pop-up adapter and its click
	 * handler index into this array by position.
	 */
	private String[] banks = null;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		allActivity.add(this);
		setContentView(R.layout.activity_add_bank);
		initTopBar();
		initView();
		initValue();
	}

	/**
	 * 初始化头标题
	 */
	private void initTopBar() {
		addbank = getIntent().getBooleanExtra(Contents.IntentKey.ADDBANK, false);
		Log.i("", "haveBeenBind=" + addbank);
		this.tvTopTitle = (TextView) this.findViewById(R.id.tv_top_title);
		this.ll_back = (LinearLayout) this.findViewById(R.id.ll_back);
		this.ll_back.setOnClickListener(myOnClickListener);
		this.ll_back.setVisibility(View.VISIBLE);

		// First-time mode hides the back arrow; combined with onBackPressed doing nothing, the
		// user can only leave by saving or skipping.
		if (addbank) {
			tvTopTitle.setText(R.string.AddBankNum_add_bank);
			this.ll_back.setVisibility(View.GONE);
		} else {
			tvTopTitle.setText(R.string.AddBankNum_chg_bank);
			this.ll_back.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		et_person_name = (EditText) this.findViewById(R.id.et_person_name);
		spinner_account_open_bank = (Spinner) this
				.findViewById(R.id.spinner_account_open_bank);

		et_bank_num = (EditText) this.findViewById(R.id.et_bank_num);
		et_bank_num_retype = (EditText) this
				.findViewById(R.id.et_bank_num_retype);
		et_bank_branch = (EditText) this.findViewById(R.id.et_bank_branch);

		tv_save_info = (TextView) this.findViewById(R.id.tv_save_info);
		tv_skip = (TextView) this.findViewById(R.id.tv_skip);
		account_bank_view = (TextView) this.findViewById(R.id.account_bank_view);
		account_bank_view.setOnClickListener(myOnClickListener);
		tv_save_info.setOnClickListener(myOnClickListener);
		tv_skip.setOnClickListener(myOnClickListener);

		tv_tips = (TextView) this.findViewById(R.id.tv_tips);
		tv_address = (TextView) this.findViewById(R.id.tv_address);

		et_person_name.addTextChangedListener(mynameTextWatcher);
		et_bank_branch.addTextChangedListener(mybranchTextWatcher);

		// In first-time mode the button row is given a fixed 250dp width and the skip button is
		// shown next to save.
		if (addbank) {
			android.widget.LinearLayout.LayoutParams p = new android.widget.LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			p.width = ZteUtil.dip2px(AddBankNumActivity.this, 250f);
			LinearLayout lladdnum = (LinearLayout) this
					.findViewById(R.id.ll_bank_num_but);
			lladdnum.setLayoutParams(p);
			tv_skip.setVisibility(View.VISIBLE);
		}

		tv_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext,
						province, city, area, true);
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
						// The OK button keeps the dialog open until province, city and county are
						// all chosen. The three fields are updated only on a full pick, so a
						// partial pick never overwrites an earlier address.
						if (!mDialog.isFullArea()) {
							Toast.makeText(mContext,
									getString(R.string.choise_full_area), 1)
									.show();
						} else {
							province = mDialog.getProvince();
							city = mDialog.getCity();
							area = mDialog.getCounty();
							tv_address
									.setText(new StringBuilder(String.valueOf(mDialog
											.getProvince())).append(" ")
											.append(mDialog.getCity())
											.append(" ")
											.append(mDialog.getCounty())
											.toString());
							if (mDialog != null) {
								mDialog.cancel();
							}
						}
					}
				});
				mDialog.show();
			}
		});
	}

	private void initValue() {
		// The loading dialog stays up until the handler receives its first message; handleMessage
		// dismisses it for every message.
		LoadingDialog.showLoading(AddBankNumActivity.this, handler);
		new myProfitThread(handler, MUtil.getStringTime(1393603300000L),
				MUtil.getNoewStringTime(), AddBankNumActivity.this).start();

		Resources res = getResources();
		ArrayAdapter<String> apModeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				res.getStringArray(R.array.banks));
		apModeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_account_open_bank.setAdapter(apModeAdapter);

		spinner_account_open_bank.setOnItemSelectedListener(this);
		
		// The same bank array feeds both the spinner and the pop-up list, so positions in either
		// match indexes in banks.
		banks = res.getStringArray(R.array.banks);
	}
	
	private PopupWindow pop = null;
	private void showBankPop() {
		try {
			// The soft keyboard is hidden first, and the popup is only built 300 ms later inside
			// the posted Runnable. The try/catch covers only scheduling; errors thrown inside run
			// happen later and are not caught here.
			InputMethodManager imm = (InputMethodManager) getSystemService("input_method");
			imm.hideSoftInputFromWindow(account_bank_view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			new Handler().postDelayed(new Runnable() {
				public void run() {
					View view = LayoutInflater.from(AddBankNumActivity.this)
							.inflate(R.layout.menu_bank, null);
					ListView listview = (ListView) view
							.findViewById(R.id.listview);
					listview.setAdapter(new ListAdapter(AddBankNumActivity.this));
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView parent, View view,
								int position, long id) {
							// Picking a bank replaces the placeholder text and recolours it.
							// chgBankAccount reads the choice back from this TextView rather than
							// from a separate field.
							account_bank_view.setText(banks[position]);
							account_bank_view.setTextColor(getResources().getColor(R.color.top_background_red));
							if (pop != null) {
								pop.dismiss();
								pop = null;
							}
								
						}
					});

					pop = new PopupWindow();
					pop.setFocusable(true);
					// 设置允许在外点击消失
					pop.setOutsideTouchable(true);
					pop.setContentView(view);

					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();
					int height = wm.getDefaultDisplay().getHeight();

					pop.setWidth(width);
					// Height is three fifths of the screen height, e.g. 1920 px gives 1152 px; the
					// width set just below, taken from the anchor view, replaces the full screen
					// width set above.
					pop.setHeight(height * 3 / 5);
					// A background drawable is set together with outside-touchable so that a tap
					// outside the list dismisses the popup.
					pop.setBackgroundDrawable(new BitmapDrawable());
					pop.setAnimationStyle(R.style.activityAnimation);
					pop.setWidth(account_bank_view.getWidth());
					pop.showAsDropDown(account_bank_view, 0, 0);
				}
			}, 300L);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
	
	/**
	 * Adapter for the bank pop-up list. It reads the activity's banks array directly, so it must
	 * only be created after initValue has filled that array.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return banks.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ItemView {
			TextView tv_text;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// Standard holder pattern: a new row is inflated only when no recycled view is given;
			// otherwise the cached TextView in the tag is reused.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_integral_one,
								null);
				itemView.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}

			itemView.tv_text.setText(banks[position]);
			
			return convertView;
		}
		
	}

	private void setMyBankName() {
		// With no saved bank the view keeps the placeholder string. chgBankAccount treats that
		// same string as "no bank chosen", so the two must use the same resource.
		if (bankname == null || bankname.equals("")) {
			account_bank_view.setText(getString(R.string.AddBankNum_china_bank));
		} else {
			account_bank_view.setText(bankname);
			account_bank_view.setTextColor(getResources().getColor(R.color.default_text_content));
		}
	}

	/**
	 * 修改银行卡信息
	 */
	public void chgBankAccount() {
		String name = et_person_name.getText().toString();
		String bank_num = et_bank_num.getText().toString();
		String bank_num_retype = et_bank_num_retype.getText().toString();
		String bank_branch = et_bank_branch.getText().toString();
		String bank_open = account_bank_view.getText().toString();
		String address = tv_address.getText().toString();
		
		// The placeholder text counts as an empty bank choice, so an untouched picker fails
		// validation.
		if (bank_open.equalsIgnoreCase(getString(R.string.AddBankNum_china_bank))) {
			bank_open = "";
		}

		// The combined test mirrors the checks in the branches below, which report only the first
		// failing rule in a fixed order: name, bank, branch or address, card number, mismatch,
		// length. An empty retype with a filled number fails as a mismatch. A number needs at
		// least 8 characters: "1234567" is rejected and "12345678" passes.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bank_open)
				|| TextUtils.isEmpty(bank_num) || TextUtils.isEmpty(bank_branch)
				|| TextUtils.isEmpty(bank_num_retype)
				|| TextUtils.isEmpty(address)
				|| !bank_num.equals(bank_num_retype) || bank_num.length() <= 7) {
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(
						AddBankNumActivity.this,
						AddBankNumActivity.this
								.getString(R.string.AddBankNum_input_bank_owner),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(bank_open)) {
				Toast.makeText(AddBankNumActivity.this,
						AddBankNumActivity.this
								.getString(R.string.AddBankNum_china_bank), Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(bank_branch)
					|| TextUtils.isEmpty(address)) {
				Toast.makeText(
						AddBankNumActivity.this,
						AddBankNumActivity.this
								.getString(R.string.layout_activityaddbank_branch),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(bank_num)) {
				Toast.makeText(
						AddBankNumActivity.this,
						AddBankNumActivity.this
								.getString(R.string.AddBankNum_input_card_id), Toast.LENGTH_SHORT)
						.show();
			} else if (!bank_num.equals(bank_num_retype)) {
				Toast.makeText(
						AddBankNumActivity.this,
						AddBankNumActivity.this
								.getString(R.string.AddBankNum_input_card_id_dif),
						Toast.LENGTH_SHORT).show();
			} else if(bank_num.length()<8){
				Toast.makeText(AddBankNumActivity.this,
						AddBankNumActivity.this.getString(R.string.AddBankNum_conform_card_id),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Bank and branch are sent as one string joined by a space, e.g. "BankA" and "West
			// Road" become "BankA West Road". The handler's reply for what 28 splits such a value
			// back at its first space.
			bank_open= new StringBuilder(bank_open).append(" ").append(bank_branch).toString();
			// A non-null task means a save is still in flight, so further taps are ignored. The
			// field is cleared by the handler's replies for what 35, by stopAllTask, or by a JSON
			// error.
			if (bandbankaccountTask == null) {
				bandbankaccountTask = new BandbankaccountTask(
						AddBankNumActivity.this, handler);
				// The order name, card number, bank with branch, province, city, area is the order
				// the task receives its parameters in.
				String[] params = { name, bank_num, bank_open, province, city,
						area };
				bandbankaccountTask.execute(params);
			}
		}
	}

	/**
	 * Save goes through this confirmation dialog. Only the positive button closes it and then runs
	 * chgBankAccount's validation and submit.
	 */
	public void chgBankAccountDialog() {
		final CommonTipDialog mDialog = new CommonTipDialog(this);
		mDialog.setContainHeadVisi(View.GONE);
		mDialog.setOneContentViewVisi(View.VISIBLE);
		mDialog.setOneContentViewText(this
				.getString(R.string.AddBankNum_conform_modify_card_info));
		mDialog.setNegativeBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog.setPositiveBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
				chgBankAccount();
			}
		});
		mDialog.show();

	}

	private BandbankaccountTask bandbankaccountTask = null;

	/**
	 * Cancels the running save with interruption allowed and clears the field, so a later save can
	 * create a new task.
	 */
	private void stopAllTask() {
		if (bandbankaccountTask != null) {
			this.bandbankaccountTask.cancel(true);
			this.bandbankaccountTask = null;
		}
	}

	/**
	 * Runs FileUtils.stringFilter on every change to the holder name. When the filter changes the
	 * text, setText fires this watcher again; the second pass sees filtered text and only moves
	 * the cursor. For an insert at a position inside the text with nothing replaced, the cursor
	 * goes after the insert: typing one character at index 2 sets the cursor to 3.
	 */
	TextWatcher mynameTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_person_name.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				et_person_name.setText(str);
				et_person_name.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_person_name.setSelection(start + count);
				} else {
					et_person_name.setSelection(start);
				}
			}

			cou = et_person_name.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Same filtering and cursor handling as the name watcher, applied to the branch field.
	 */
	TextWatcher mybranchTextWatcher = new TextWatcher() {
		private int cou = 0;
		int selectionEnd = 0;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String editable = et_bank_branch.getText().toString();
			String str = FileUtils.stringFilter(editable);
			if (!editable.equals(str)) {
				et_bank_branch.setText(str);
				et_bank_branch.setSelection(start);
			} else {
				if (start < editable.length() && before <= 0) {
					et_bank_branch.setSelection(start + count);
				} else {
					et_bank_branch.setSelection(start);
				}
			}

			cou = et_bank_branch.length();
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onDestroy() {
		// View cleanup runs before the superclass teardown, and the pending save task is cancelled
		// afterwards through stopAllTask.
		this.destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_add_back));
		VpAux.destroyView(findViewById(R.id.et_person_name));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onBackPressed() {
		// In first-time mode back is swallowed; otherwise it simply closes the screen. The success
		// path for what 35 also relies on this to close the screen when not in first-time mode.
		if (addbank) {
		} else {
			this.finish();
		}
	}

	/**
	 * Single reply path for both the profile load and the save task. Every message first dismisses
	 * the loading dialog, then any JSON payload is parsed from msg.obj's string form.
	 */
	Handler handler = new Handler() {// 异步

		@Override
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();
			super.handleMessage(msg);
			try {
				JSONObject json = null;
				if (msg.obj != null) {
					json = new JSONObject(msg.obj.toString());
					// Any reply whose ResultCode is not 1000 shows the server's message and ends
					// handling here, so the switch below only sees successful replies or messages
					// that carry no obj. A refused save frees the save for the next try.
					if (json.getInt(Contents.HttpKey.ResultCode) != 1000) {
						Toast.makeText(AddBankNumActivity.this,
								json.getString(Contents.HttpKey.Message),
								Toast.LENGTH_SHORT).show();
						if (msg.what == 35) {
							bandbankaccountTask = null;
						}
						return;
					}
				}

				// Dispatch on msg.what. Case 0 reports a timeout and drops any running save; case
				// 28 fills the form; case 35 ends a save; case 155 only stops tasks.
				switch (msg.what) {
				case 0:// 处理响应超时
					Toast.makeText(
							AddBankNumActivity.this,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 28:// 我的主营业务，银行卡
					// Reads the saved account and address from the Data object. Every key must be
					// present, or getString throws and the catch below shows the timeout toast.
					JSONObject jsondata = json.getJSONObject(Contents.HttpKey.Data);
					bankaccount = jsondata.getString(
							Contents.HttpResultKey.bankaccount).trim();
					bankname = jsondata.getString(Contents.HttpResultKey.bankname)
							.trim();
					masterName = jsondata.getString(
							Contents.HttpResultKey.masterName).trim();
					province = jsondata.getString("bank_province").trim();
					city = jsondata.getString("bank_city").trim();
					area = jsondata.getString("bank_area").trim();
					// Splits a stored value such as "BankA West Road" into bankname "BankA" and
					// bank_branch "West Road". Without a space, bankname is kept whole and
					// bank_branch stays as it was.
					int len=bankname.indexOf(" ");
					Log.i("","len="+len);
					if(len>0){
						bank_branch=bankname.substring(len + 1, bankname.length());
						bankname=bankname.substring(0, len);
					}
					Log.i("","bank_branch="+bank_branch);
					Log.i("","bankname="+bankname);
					
					et_person_name.setText(masterName);
					et_bank_branch.setText(bank_branch);
					setMyBankName();
					// The title follows the loaded data: an existing card number means change
					// mode, none means add mode. This can override the title that initTopBar chose
					// from the intent flag.
					if (!TextUtils.isEmpty(bankaccount)) {
						tvTopTitle.setText(R.string.AddBankNum_chg_bank);
						et_bank_num.setText(bankaccount);
					} else {
						tvTopTitle.setText(R.string.AddBankNum_add_bank);
						et_bank_num.setText(bankaccount);
					}
					// The address line is filled only when at least one of province, city or area
					// came back non-empty; otherwise the view keeps its layout text.
					if (TextUtils.isEmpty(province)
							&& TextUtils.isEmpty(city)
							&& TextUtils.isEmpty(area)) {

					} else {
						tv_address.setText(new StringBuilder(String.valueOf(province))
								.append(" ").append(city).append(" ")
								.append(area).toString());
					}
					break;
				case 35:
					// Clearing the task first lets the user save again after this reply, whatever
					// its result.
					bandbankaccountTask = null;
					int resultCode = json.getInt(Contents.HttpKey.ResultCode);
					if (resultCode == 1000) {
						// In first-time mode a successful save opens the main screen and closes
						// this one; otherwise onBackPressed closes it. The toast is shown after
						// either path.
						if (addbank) {
							Intent i2 = new Intent(AddBankNumActivity.this,
									ActMain.class);
							startActivity(i2);
							AddBankNumActivity.this.finish();
						} else {
							onBackPressed();
						}
						Toast.makeText(
								AddBankNumActivity.this,
								AddBankNumActivity.this
										.getString(R.string.AddBankNum_save_success),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								AddBankNumActivity.this,
								json.getString(Contents.HttpResultKey.message),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 155:
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(AddBankNumActivity.this,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	};

	/**
	 * Shared click handler for the back arrow, save, skip and bank picker views, told apart by
	 * view id. Skip opens ActMain and closes this screen without saving anything.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:
				onBackPressed();
				break;
			case R.id.tv_save_info:
				chgBankAccountDialog();
				break;
			case R.id.tv_skip:
				Intent i2 = new Intent(AddBankNumActivity.this, ActMain.class);
				startActivity(i2);
				AddBankNumActivity.this.finish();
				break;
			case R.id.account_bank_view:
				showBankPop();
				break;
			}
		}
	};
}
