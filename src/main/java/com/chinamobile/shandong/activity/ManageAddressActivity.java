/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list and lets them edit, add,
 * delete or pick a default address. The list starts from a JSON string in the launching intent and
 * is later reloaded by GetAddressListTask. Every background task runs on a two-thread pool and
 * reports back through addressHandler by message code. Each handler branch clears the matching
 * task field so the next request of that kind can start. Returning from the add/edit screen with
 * RESULT_OK triggers a reload, and leaving this screen reports whether any address was deleted.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshBase.Mode;
import com.chinamobile.shandong.refresh.PullToRefreshBase.OnRefreshListener2;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.CancelBookTask;
import com.chinamobile.shandong.task.GetAddressListTask;
import com.chinamobile.shandong.task.SettingDefaultBookTask;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理收货地址列表
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ManageAddressActivity extends BaseActivity implements OnClickListener {
	
	// Always this activity once onCreate runs; used for toasts, inflation, the loading dialog and
	// task construction.
	private Activity mContext=null;
	
	private PullToRefreshListView ll_pullview=null;
	private AddressListAdapter adapter=null;
	private ListView actualListView=null;
	// Starts empty so the adapter reports zero rows until initValue or a reload replaces it; the
	// adapter reads this field directly, so every replacement must be followed by
	// notifyDataSetChanged.
	private JSONArray addressJsonArray=new JSONArray();
	
	private GetAddressListTask getAddressListTask = null;
	private SettingDefaultBookTask settingDefaultBookTask=null;
	private CancelBookTask cancelBookTask=null;
	// At most two of the three task kinds run at once; a third waits in the pool queue.
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	private int defaultPos=-1;//-1时显示列表中标识为默认的地址，>=0时显示该位置的地址为默认地址
	
	private LinearLayout ll_back=null;
	private TextView tv_top_title=null;
	private LinearLayout ll_right_title=null;
	private TextView tv_right_title=null;
	
	private static final int RESULT_ADD_BOOK=1;
	// Becomes true after a successful delete and is sent back as the "isDelete" extra when the
	// user leaves by back press or the back button.
	private Boolean isDelete=false;
	// Created in a field initializer on the main thread, so it runs on the main looper; tasks hand
	// it results as msg.obj, which is parsed as a JSON object before the switch.
	Handler addressHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			JSONObject jsonObject=null;
			try {
				if (msg.obj!=null) {
					jsonObject=new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 196:
				{//选择设置默认地址
					// A successful set-default closes this screen directly instead of refreshing
					// the list.
					LoadingDialog.dismissLoading();
					settingDefaultBookTask=null;
					finish();
				}
					break;
				case 197:
				{//选择设置默认地址
					LoadingDialog.dismissLoading();
					settingDefaultBookTask=null;
					Toast.makeText(mContext, getString(R.string.book_set_default_fail), Toast.LENGTH_SHORT).show();
				}
					break;
				case 0:
				{
					LoadingDialog.dismissLoading();
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					// Cancels and clears every running task, so any later request starts from
					// scratch.
					stopAllTask();
				}
					break;
				case RETURN_CODE_GET_ADDRESS:
				{//管理收货信息
					LoadingDialog.dismissLoading();
					// The task field is cleared before the list is rebuilt so a later pull can
					// start a new load.
					getAddressListTask=null;
					getAddressList(jsonObject);
				}
					break;
				case RETURN_CODE_GET_FAIL:
				{//管理收货信息
					LoadingDialog.dismissLoading();
					getAddressListTask=null;
					Toast.makeText(mContext, getString(R.string.get_book_list_fail), Toast.LENGTH_SHORT).show();
				}
					break;
				case 190:
				{//管理收货信息,取消
					LoadingDialog.dismissLoading();
					cancelBookTask=null;
					// Clearing the load task first makes runGetAddressListTask start a new request
					// even if an older load has not reported yet, so the list shows the
					// post-delete state.
					getAddressListTask=null;
					isDelete=true;
					runGetAddressListTask();
					Toast.makeText(mContext, getString(R.string.book_delete_seccuss), Toast.LENGTH_SHORT).show();
				}
					break;
				case 191:
				{//管理收货信息,取消
					LoadingDialog.dismissLoading();
					cancelBookTask=null;
					Toast.makeText(mContext, getString(R.string.book_delete_fail), Toast.LENGTH_SHORT).show();
				}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissLoading();
				ll_pullview.onRefreshComplete();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	};
	
	OnScrollListener scrollListener=new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any scroll-state change hides the refresh indicator.
			ll_pullview.onRefreshComplete();
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_consignee_address);
		mContext=this;
		initView();
		initValue();
	}
	
	private void initView(){
		ll_back=(LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title=(TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.manage_addreee));
		ll_right_title=(LinearLayout) findViewById(R.id.ll_right_title);
		ll_right_title.setVisibility(View.VISIBLE);
		tv_right_title=(TextView) findViewById(R.id.tv_right_title);
		tv_right_title.setText(getString(R.string.choise_add));
		tv_right_title.setOnClickListener(this);
		
		
		ll_pullview=(PullToRefreshListView)findViewById(R.id.pull_address);
		adapter=new AddressListAdapter();
		
		// Both pull directions do the same full reload; there is no paging.
		ll_pullview.setMode(Mode.BOTH);
		ll_pullview.setOnRefreshListener(new OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Nulling the field forces runGetAddressListTask to create a new task instead
					// of treating a previous one as still running.
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					getAddressListTask = null;
					runGetAddressListTask();
				} catch (Exception ex) {
					// Only the pull-up path ends the refresh animation when starting the task
					// throws.
					ll_pullview.onRefreshComplete();
					ex.printStackTrace();
				}				
			}
		});
		actualListView = ll_pullview.getRefreshableView();
		registerForContextMenu(actualListView);
		actualListView.setAdapter(adapter);
		actualListView.setFocusable(false);
		actualListView.setOnScrollListener(scrollListener);
		adapter.notifyDataSetChanged();
	}
	
	private void initValue(){
		try {
			// Expects a JSON object with a "Data" array. If parsing fails, the initial empty array
			// stays and the list shows no rows.
			String strJson=getIntent().getStringExtra("address");
			Log.i("zzzz", "strJson:"+strJson);
			addressJsonArray=new JSONObject(strJson).getJSONArray("Data");
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			Log.i("wh", "e:"+e.toString());
		}
	}
	
	//管理地址的适配器
	private class AddressListAdapter extends BaseAdapter {

		@Override
		public int getCount()
		{
			// Reads the current array on every call, so the row count follows whichever array
			// getAddressList or initValue last assigned.
			return addressJsonArray.length();
		}

		@Override
		public Object getItem(int position)
		{
			JSONObject jsonObject=null;
			try {
				// Out-of-range positions or non-object entries yield null.
				jsonObject=addressJsonArray.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return jsonObject;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View retView = addAddressView(position, convertView);
			return retView;
		}
		
		private boolean isTypeCorrect(View convertView, int type)
		{
			// Untagged or foreign views report false, so the cast below only runs on views this
			// adapter tagged.
			if (convertView == null || convertView.getTag() == null)
			{
				return false;
			}
			else
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				if (tag.type == type)
				{
					return true;
				}
				else
				{
					return false;
				}
			}
		}
		
		private View addAddressView(int position, View convertView){
			final AddressItemView itemView;
			// A recycled row is reused only when it carries the address-row tag; otherwise a new
			// row is inflated and its children are looked up once and stored in the tag.
			if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ADDRESSINFO))
			{
				itemView = new AddressItemView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_consignee_address, null);
				itemView.ll_address=(LinearLayout) convertView.findViewById(R.id.ll_address);
				itemView.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				itemView.tv_phone=(TextView) convertView.findViewById(R.id.tv_phone);
				itemView.tv_default_address=(TextView)convertView.findViewById(R.id.tv_default_address);
				itemView.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
				itemView.ll_choise_delete=(LinearLayout)convertView.findViewById(R.id.ll_choise_delete);
				ItemTag tag = new ItemTag();
				tag.type = ItemType.TYPE_ADDRESSINFO;
				tag.item = itemView;
				convertView.setTag(tag);
			}
			else
			{
				ItemTag tag = (ItemTag) convertView.getTag();
				itemView = (AddressItemView) tag.item;
			}
			try {
				// Any missing key throws JSONException and sends the row to the blanking branch
				// below, so every field listed here is required.
				final JSONObject json=addressJsonArray.getJSONObject(position);
				final String type=json.getString("isdefult");
				final String name=json.getString("receiveUserName");
				final String phone=json.getString("receiveUserTel");
				final String deliveryAddress=json.getString("deliveryAddress");
				final String strPro=json.getString("provice");
				final String strProCode=json.getString("provicecode");
				final String strCity=json.getString("city");
				final String strCityCode=json.getString("citycode");
				final String strCounty=json.getString("deliveryArea");
				final String strCountyCode=json.getString("deliveryAreacode");
				// The parts are joined with no separator, e.g. "A", "B", "C" and "D" give "ABCD".
				final String address=strPro+strCity+strCounty+deliveryAddress;
				final String strZip=json.getString("deliveryZip");
				final String payUsertel=json.getString("pay_usertel");
				final String payUsername=json.getString("pay_username");
				final String consigneeId=json.getString("consignee_id");
				final int isdefult=json.getInt("isdefult");
				// Because && binds tighter than ||, with defaultPos at -1 the badge follows each
				// row's "isdefult" value of "1". With defaultPos at 2, only row 2 shows it,
				// whatever the flags say.
				if (type.equals("1")&&defaultPos==-1||defaultPos>=0&&defaultPos==position){//默认地址
					itemView.tv_default_address.setVisibility(View.VISIBLE);
				}else{
					itemView.tv_default_address.setVisibility(View.GONE);
				}
				itemView.tv_name.setText(name);
				itemView.tv_phone.setText(phone);
				itemView.tv_address.setText(address);
				// Listeners are rebound on every getView so a recycled row always acts on the
				// consignee_id captured for its current position.
				itemView.ll_choise_delete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						runCancelBookTask(consigneeId);
					}
				});
				itemView.ll_address.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent addIntent=new Intent();
						// Opens the editor in edit mode with every stored field. A RESULT_OK
						// return reloads the list in onActivityResult.
						addIntent.putExtra("page_from","");
						addIntent.putExtra("consignee_id", consigneeId);
						addIntent.putExtra("receiveUserName", name);
						addIntent.putExtra("receiveUserTel", phone);
						addIntent.putExtra("provice", strPro);
						addIntent.putExtra("provicecode", strProCode);
						addIntent.putExtra("city", strCity);
						addIntent.putExtra("citycode", strCityCode);
						addIntent.putExtra("deliveryArea", strCounty);
						addIntent.putExtra("deliveryAreacode", strCountyCode);
						addIntent.putExtra("deliveryAddress", deliveryAddress);
						addIntent.putExtra("deliveryZip", strZip);
						addIntent.putExtra("isEdit", true);
						addIntent.putExtra("pay_usertel", payUsertel);
						addIntent.putExtra("pay_username", payUsername);
						addIntent.putExtra("isdefult", isdefult);
						addIntent.setClass(mContext, AddAddressActivity.class);
						startActivityForResult(addIntent,RESULT_ADD_BOOK);
					}
				});
				// A long press makes the row the default address.
				itemView.ll_address.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						runSettingDefaultBookTask(consigneeId);
						return true;
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				// The row is blanked and its listeners removed so a recycled view does not keep
				// text or click actions from the row it showed before.
				itemView.tv_default_address.setVisibility(View.GONE);
				itemView.tv_name.setText("");
				itemView.tv_phone.setText("");
				itemView.tv_address.setText("");
				itemView.ll_choise_delete.setOnClickListener(null);
				itemView.ll_address.setOnClickListener(null);
				itemView.ll_address.setOnLongClickListener(null);
			}
			return convertView;
		}
	}
	
	private void runCancelBookTask(String consignee_id){
		// The loading dialog is shown on every call, but a new task starts only when the field is
		// null. A second delete while one is running therefore sends nothing.
		LoadingDialog.showLoading(mContext, addressHandler);
		if (cancelBookTask == null) {
			cancelBookTask=new CancelBookTask(mContext, addressHandler);
			String[] par = {consignee_id};
			// The consignee id is the task's only parameter; the result comes back on
			// addressHandler as code 190 or 191.
			cancelBookTask.executeOnExecutor(threadPool,par);
		}
	}
	
	private void runSettingDefaultBookTask(String consignee_id){
		// Same guard as the delete path: while a set-default task is pending, further long presses
		// start no new request. Results arrive as 196 or 197.
		LoadingDialog.showLoading(mContext, addressHandler);
		if (settingDefaultBookTask == null) {
			settingDefaultBookTask=new SettingDefaultBookTask(mContext, addressHandler);
			String[] par = {consignee_id};
			settingDefaultBookTask.executeOnExecutor(threadPool,par);
		}
	}
	
	// Message codes addressHandler uses for list-load success and failure.
	private static final int RETURN_CODE_GET_ADDRESS = 0xBC;
	private static final int RETURN_CODE_GET_FAIL = 0xBD;
	private void getAddressList(JSONObject jsonObject) {
		try {
			// The whole array is replaced, not merged. An empty "Data" shows a no-data toast but
			// still clears the list.
			addressJsonArray=jsonObject.getJSONArray("Data");
			if (addressJsonArray.length()<=0) {
				Toast.makeText(mContext, getString(R.string.no_data_gainBook), Toast.LENGTH_SHORT).show();
			}
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even when "Data" is missing, so the refresh indicator is always dismissed after a
		// load result.
		ll_pullview.onRefreshComplete();
	}
	
	private void runGetAddressListTask() {
		LoadingDialog.showLoading(mContext, addressHandler);
		if (getAddressListTask == null) {
			getAddressListTask=new GetAddressListTask(mContext, addressHandler);
			String[] par = {""};
			getAddressListTask.executeOnExecutor(threadPool,par);
		}
	}
	
	private void stopAllTask() {
		if (getAddressListTask != null) {
			// cancel(true) may interrupt the worker thread. Nulling each field lets the matching
			// run method create a new task afterwards.
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		
		if (cancelBookTask != null) {
			cancelBookTask.cancel(true);
			cancelBookTask = null;
		}
		
		if (settingDefaultBookTask != null) {
			settingDefaultBookTask.cancel(true);
			settingDefaultBookTask = null;
		}
	}

	private class ItemType {
		public static final int TYPE_ADDRESSINFO = 1;
	}
	
	// Stored as the row view's tag: type marks the view as an address row, and item holds its
	// looked-up children for reuse.
	private class ItemTag {
		int type;
		AddressItemView item;
	}
	
	private class AddressItemView{
		LinearLayout ll_address;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_default_address;
		TextView tv_address;
		LinearLayout ll_choise_delete;
	}


	@Override
	protected void onDestroy() {
		// Tasks are cancelled before the pool is shut down. After shutdown the pool accepts no new
		// tasks, so no run method may be called later.
		stopAllTask();
		threadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent intent=new Intent();
		if (isDelete) {
			intent.putExtra("isDelete", true);
		}
		// -1 is Activity.RESULT_OK. The caller gets it on every back press, with "isDelete" added
		// only after a delete.
		setResult(-1,intent);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			Intent intent=new Intent();
			if (isDelete) {
				intent.putExtra("isDelete", true);
			}
			setResult(-1,intent);
			finish();
			break;
		case R.id.tv_right_title:
			// Opens the same editor for a new address: every field is empty, isEdit is false and
			// isdefult is 0.
			Intent addIntent=new Intent();
			addIntent.putExtra("page_from","");
			addIntent.setClass(this, AddAddressActivity.class);
			addIntent.putExtra("consignee_id", "");
			addIntent.putExtra("receiveUserName", "");
			addIntent.putExtra("receiveUserTel","");
			addIntent.putExtra("provice", "");
			addIntent.putExtra("provicecode", "");
			addIntent.putExtra("city", "");
			addIntent.putExtra("citycode", "");
			addIntent.putExtra("deliveryArea", "");
			addIntent.putExtra("deliveryAreacode", "");
			addIntent.putExtra("deliveryAddress", "");
			addIntent.putExtra("deliveryZip", "");
			addIntent.putExtra("isEdit", false);
			addIntent.putExtra("pay_usertel", "");
			addIntent.putExtra("pay_username", "");
			addIntent.putExtra("isdefult", 0);
			startActivityForResult(addIntent,RESULT_ADD_BOOK);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		Log.i("zzzz", "CkGoodsActivity requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		switch (requestCode) {
		case RESULT_ADD_BOOK:
			// Only a RESULT_OK return from the editor reloads the list from the server. Any other
			// result keeps the current rows.
			if (resultCode==-1) {
				runGetAddressListTask();
			}
			break;
		default:
			break;
		}
		
	}
}
