/*
 * Shows the user's saved delivery addresses in a pull-to-refresh list with swipe-to-delete rows,
 * and hands the chosen one back to the caller. GetAddressListTask fetches the list and reports to
 * addressHandler through message codes. The handler stores the response's "Data" array in mItems,
 * which the adapter and the click listeners index into. Tapping a row returns that address as JSON
 * and finishes. A long press or the add button opens AddAddressActivity, and any RESULT_OK from a
 * child screen reloads the list. isDelete records whether the address id passed in by the caller
 * has disappeared, so that leaving the screen can report it.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.anony.okhttp.BaseResponseHandler;
import com.anony.okhttp.RequestParams;
import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.http.HttpHelper;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;
import com.chinamobile.shandong.task.CancelBookTask;
import com.chinamobile.shandong.task.GetAddressListTask;
import com.chinamobile.shandong.task.SettingDefaultBookTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.UiUtils;
import com.chinamobile.shandong.widget.Spanny;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.daimajia.swipe.util.Attributes;

@SuppressLint("HandlerLeak")
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener{

	private Context mContext = null;
	private PullToRefreshListView mPullListView = null;
	private AddressAdapter mAdapter = null;
	/**
	 * Replaced wholesale by each successful load, never merged, and shrunk in place by swipe
	 * deletes; list positions map onto its indexes.
	 */
	private JSONArray mItems = new JSONArray();
	/**
	 * Whole last list response, forwarded to ManageAddressActivity; null until the first load
	 * succeeds, so the right-title click does nothing before then.
	 */
	private JSONObject addressJsonObject = null;
	/**
	 * Task fields act as "running" flags: runGetAddressListTask only starts a load while its field
	 * is null, and the handler or stopAllTask clears them.
	 */
	private GetAddressListTask getAddressListTask = null;
	private SettingDefaultBookTask settingDefaultBookTask = null;
	private CancelBookTask cancelBookTask = null;
	/**
	 * While -1, fillValues marks the default row from each item's isdefult flag; a value of 0 or
	 * more would mark only that position instead.
	 */
	private int defaultPos = -1;
	/**
	 * One request code is shared by the add, edit and manage screens, so any of them returning
	 * RESULT_OK triggers a reload.
	 */
	private static final int RESULT_ADD_BOOK = 1;
	/**
	 * Consignee id supplied by the caller; compared against every loaded item and against
	 * swipe-deleted ids.
	 */
	private String AddressId;
	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;
	/**
	 * True when the caller's address is absent from the latest list or was deleted here; back
	 * navigation then returns RESULT_OK.
	 */
	private Boolean isDelete=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_seclet_address);
		mContext = this;
		initView();
		// Read before the first load is requested, so getAddressList can compare against it when
		// the response arrives.
		AddressId=getIntent().getStringExtra("AddressId");
		runGetAddressListTask();
	}

	private void initView(){
		ll_back = (LinearLayout)findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(this);
		tv_top_title = (TextView)findViewById(R.id.tv_top_title);
		tv_top_title.setText(getString(R.string.select_addreee));
		findViewById(R.id.tv_right_title).setOnClickListener(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.pull_address);
		mAdapter = new AddressAdapter();
        ((AddressAdapter)mAdapter).setMode(Attributes.Mode.Single);
		// Both pull directions run the same full reload; there is no paging.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				try {
					// Clearing the field forces a fresh task, because runGetAddressListTask skips
					// the request while the field is non-null.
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
					mPullListView.onRefreshComplete();
					ex.printStackTrace();
				}
			}

		});
		mPullListView.getRefreshableView().setAdapter(mAdapter);
		mPullListView.getRefreshableView().setFocusable(false);
		mPullListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The code treats view position 0 as a non-address row: tapping position 1 reads
				// mItems index 0.
				int  pos = position - 1;
				try {
					JSONObject json =mItems.getJSONObject(pos);
					Intent intent = new Intent();
					// The caller receives the whole address object serialized as JSON text under
					// "address".
					intent.putExtra("address", json.toString());
					setResult(RESULT_OK,intent); 
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		mPullListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Same one-row offset as the tap handler.
				int pos = position - 1;
				try {
					JSONObject json =mItems.getJSONObject(pos);
					String name=json.getString("receiveUserName");
					String phone=json.getString("receiveUserTel");
					String deliveryAddress=json.getString("deliveryAddress");
					String strPro = json.getString("provice");
					String strProCode = json.getString("provicecode");
					String strCity = json.getString("city");
					String strCityCode = json.getString("citycode");
					String strCounty = json.getString("deliveryArea");
					String strCountyCode = json.getString("deliveryAreacode");
					String strZip = json.getString("deliveryZip");
					String payUsertel=json.getString("pay_usertel");
					String payUsername=json.getString("pay_username");
					String consigneeId=json.getString("consignee_id");
					// fastjson's getIntValue yields 0 when the key is missing, so the editor then
					// sees a non-default address.
					int isdefult=json.getIntValue("isdefult");
					Intent addIntent = new Intent();
					// Each item field is copied into an extra of the same name; isEdit true tells
					// the editor to update this consignee rather than create one.
					addIntent.putExtra("page_from", "");
					addIntent.putExtra("consignee_id", consigneeId);
					addIntent.putExtra("receiveUserName", name);
					addIntent.putExtra("receiveUserTel",phone );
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
					addIntent.putExtra("isdefult",isdefult);
					addIntent.setClass(mContext, AddAddressActivity.class);
					startActivityForResult(addIntent, RESULT_ADD_BOOK);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Consuming the long press keeps onItemClick from also firing, which would return
				// a result and finish the screen.
				return true;
			}
		});



		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same extra keys as the edit path but with empty values, isEdit false and
				// isdefult 0, so the editor opens blank for a new address.
				Intent addIntent = new Intent();
				addIntent.setClass(SelectAddressActivity.this, AddAddressActivity.class);

				addIntent.putExtra("page_from", "");
				addIntent.putExtra("consignee_id", "");
				addIntent.putExtra("receiveUserName", "");
				addIntent.putExtra("receiveUserTel","" );
				addIntent.putExtra("provice", "");
				addIntent.putExtra("provicecode", "");
				addIntent.putExtra("city", "");
				addIntent.putExtra("citycode", "");
				addIntent.putExtra("deliveryArea","" );
				addIntent.putExtra("deliveryAreacode", "");
				addIntent.putExtra("deliveryAddress", "");
				addIntent.putExtra("deliveryZip", "");
				addIntent.putExtra("isEdit", false);
				addIntent.putExtra("pay_usertel", "");
				addIntent.putExtra("pay_username", "");
				addIntent.putExtra("isdefult", 0);
				startActivityForResult(addIntent, RESULT_ADD_BOOK);
			}
		});
	}

	/**
	 * Runs on the thread that created the activity. msg.obj, when present, is parsed as JSON
	 * before the switch. Any exception thrown while handling shows the timeout toast and cancels
	 * every task.
	 */
	Handler addressHandler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
            JSONObject jsonObject = null;
            try{
                if( msg.obj != null )
                    jsonObject = JSON.parseObject(msg.obj.toString());

                switch(msg.what) {
                    case 0: // request failed
                        LoadingDialog.dismissLoading();
                        Toast.makeText(mContext,
                                getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        // Cancelling and nulling the tasks lets the next pull or result start a
                        // new load.
                        stopAllTask();
                        mPullListView.onRefreshComplete();
                        break;
                    case 188: // address list loaded
                        LoadingDialog.dismissLoading();
                        // Cleared before the list is applied so a later refresh is not blocked.
                        getAddressListTask = null;
                        addressJsonObject = jsonObject;
                        getAddressList(jsonObject);
                        break;
                    case 189: // address list failed
                        LoadingDialog.dismissLoading();
                        getAddressListTask = null;
                        Toast.makeText(mContext,
                                getString(R.string.get_book_list_fail),
                                Toast.LENGTH_SHORT).show();
                        mPullListView.onRefreshComplete();
                        break;
                    case 190: // address deleted
                        LoadingDialog.dismissLoading();
                        cancelBookTask =null;
                        // The reference is dropped first because runGetAddressListTask would
                        // otherwise reuse the finished task and not reload.
                        getAddressListTask=null;
                        runGetAddressListTask();
                        Toast.makeText(mContext,
                                getString(R.string.book_delete_seccuss),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 191: // delete failed
                        LoadingDialog.dismissLoading();
                        cancelBookTask = null;
                        Toast.makeText(mContext,
                                getString(R.string.book_delete_fail),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 196: // default address set
                    {
                        LoadingDialog.dismissLoading();
                        settingDefaultBookTask = null;
                        // Finishes without calling setResult.
                        finish();
                    }
                    break;
                    case 197: // setting default failed
                        LoadingDialog.dismissLoading();
                        settingDefaultBookTask = null;
                        Toast.makeText(mContext,
                                getString(R.string.book_set_default_fail),
                                Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext,
                        getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
                stopAllTask();
            }

        }
	};
	/**
	 * Copies the response's "Data" array into mItems and recomputes isDelete. isDelete starts true
	 * and is cleared on the first item whose consignee_id equals AddressId. For example, with
	 * AddressId "12" and items "7","12" it ends false. With an empty list or a null AddressId it
	 * stays true. The refresh spinner is stopped even when parsing throws JSONException.
	 */
	private void getAddressList( JSONObject jsonObject ) {
		try {
			 mItems = jsonObject.getJSONArray("Data");
			 isDelete=true;
			 for (int i = 0; i <mItems.size() ; i++) {
				 if(mItems.getJSONObject(i).get("consignee_id").equals(AddressId)){
				 isDelete=false;
				 break;
				 }
			}
			if (mItems.size() <= 0 ) {
				Toast.makeText(mContext, getString(R.string.no_data_gainBook),
						Toast.LENGTH_SHORT).show();
			}
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mPullListView.onRefreshComplete();
	}

	/**
	 * Shows the loading dialog on every call, even when a load is already in flight and no new
	 * task is started. The handler's cases dismiss it.
	 */
	private void runGetAddressListTask(){
		LoadingDialog.showLoading(this, addressHandler);
		if( getAddressListTask == null ) {
			getAddressListTask = new GetAddressListTask(this, addressHandler);
			getAddressListTask.execute( "" );
		}
	}

	/**
	 * cancel(true) may interrupt a running task; nulling each field afterwards lets the matching
	 * start path create a new one.
	 */
	private void stopAllTask(){
		if (getAddressListTask != null) {
			getAddressListTask.cancel(true);
			getAddressListTask = null;
		}
		if( cancelBookTask != null )
		{
			cancelBookTask.cancel(true);
			cancelBookTask = null;
		}
		if( settingDefaultBookTask != null )
		{
			settingDefaultBookTask.cancel(true);
			settingDefaultBookTask = null;
		}
	}

	/**
	 * Reads the activity's mItems directly instead of holding its own copy, so reassigning mItems
	 * followed by notifyDataSetChanged is enough to refresh it.
	 */
	private class AddressAdapter extends BaseSwipeAdapter {

        @Override
        public int getCount() {
            return mItems==null ? 0 : mItems.size();
        }

        @Override
        public Object getItem( int position ) {
            return mItems.getJSONObject( position );
        }

        @Override
        public long getItemId( int position ) {
            return position;
        }

        /**
         * Drops the entry locally after the server confirms a delete; no reload follows.
         */
        public void remove( int position ) {
            mItems.remove( position );
            notifyDataSetChanged();
        }

        /**
         * Binds one row. The address line concatenates province, city, area and street with no
         * separators. The delete button's tag is set to this position so its listener, attached
         * only once per inflated view, deletes the right entry.
         */
        @Override
        public void fillValues(final int position, View convertView) {
            TextView tv_name = (TextView)convertView.findViewById(R.id.tv_name);
            TextView tv_phone = (TextView)convertView.findViewById(R.id.tv_phone);
            TextView tv_address = (TextView)convertView.findViewById(R.id.tv_address);
            JSONObject json = mItems.getJSONObject( position );
            String type= json.getString("isdefult");
            String name = json.getString("receiveUserName");
            String phone = json.getString("receiveUserTel");
            String deliveryAddress = json.getString("deliveryAddress");
            String strPro = json.getString("provice");
            String strCity = json.getString("city");
            String strCounty = json.getString("deliveryArea");
            String address=strPro+strCity+strCounty+deliveryAddress;
    		Spanny spanny = new Spanny();
    		// && binds tighter than ||: the row is marked when its flag is "1" and defaultPos is
    		// -1, or when defaultPos is non-negative and equals this position.
    		if (type.equals("1") && defaultPos == -1 || (defaultPos >= 0 && defaultPos == position)) {
    			// The default prefix gets its own color, and the address that follows keeps the
    			// grey used for ordinary rows.
    			spanny.append("(默认) ", new RelativeSizeSpan(1f), new ForegroundColorSpan(getResources().getColor(R.color.bottom_selected)));
    			spanny.append(address, new RelativeSizeSpan(1f), new ForegroundColorSpan(Color.parseColor("#999999")));
    		} else {
    			spanny.append(address, new RelativeSizeSpan(1f), new ForegroundColorSpan(Color.parseColor("#999999")));
    		}
    		tv_address.setText(spanny);
            tv_name.setText( name );
            tv_phone.setText( phone );
            convertView.findViewById(R.id.delete).setTag(position);
        }

        @Override
        public View generateView(final int position, ViewGroup parent) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_address, parent, false);
    		// The delete button reads the row's entry by the position fillValues last tagged it with
    		// (a row view is reused for other positions after scrolling).
    		v.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View view) {
					// The tag is read at click time, so it reflects the position this view was
					// last bound to.
					final int position = (Integer) view.getTag();
					final String consigneeId = mItems.getJSONObject(position).getString("consignee_id");
					RequestParams params = new RequestParams();
					params.put("consignee_id", consigneeId);

					// Deletion calls the HTTP helper directly rather than CancelBookTask, so
					// addressHandler's delete cases are not involved in this path.
					HttpHelper.loadHttpData(Contents.Url.CancelBook, params, new BaseResponseHandler() {
						@Override
						public void onSuccess(int code, String response) {
							if (HttpHelper.isSuccess2(SelectAddressActivity.this, response, true)) {
								UiUtils.ToastMessage(mContext, "删除成功！");
								// Deleting the caller's own address flips isDelete, so leaving the
								// screen returns RESULT_OK.
								if (consigneeId != null && consigneeId.equals(AddressId)) {
									isDelete = true;
								}
								// Uses the position captured at click time; if the list was
								// reloaded before the response arrives, it indexes the new mItems.
								AddressAdapter.this.remove(position);
							}
						}

						@Override
						public void onFailure(int code, String response) {
							super.onFailure(code, response);
							HttpHelper.httpFailure(SelectAddressActivity.this, code, response);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							LoadingDialog.dismissLoading();
							if (mPullListView != null) {
								mPullListView.onRefreshComplete();
							}
						}
					});
				}
    		});
            SwipeLayout swipeLayout = (SwipeLayout)v.findViewById(getSwipeLayoutResourceId(position));
            // Each time the row is swiped open, the trash icon plays a short Tada animation after
            // a 100 ms delay.
            swipeLayout.addSwipeListener(new SimpleSwipeListener() {
                @Override
                public void onOpen(SwipeLayout layout) {
                    YoYo.with(Techniques.Tada).duration(500).delay(100).playOn(layout.findViewById(R.id.trash));
                }
            });
            return v;
        }
        
        @Override
        public int getSwipeLayoutResourceId(int arg0) {
            return R.id.swipe;
        }
    }

	@Override
	public void onBackPressed() {
		// An empty RESULT_OK intent tells the caller that its address is gone; otherwise no result
		// is set here.
		if(isDelete) {
		Intent intent = new Intent();
		setResult(RESULT_OK,intent);
		}
		super.onBackPressed();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_back:
				// Mirrors onBackPressed so the toolbar back button reports a deleted address the
				// same way.
				if(isDelete) {
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				}
				finish();
				break;
			case R.id.tv_right_title:
				// The manage screen is given the raw response, so it can only open after a
				// successful load.
				if (addressJsonObject == null) {
					break;
				}
				Intent addIntent = new Intent();
				addIntent.putExtra("page_from", "");
				addIntent.setClass(this, ManageAddressActivity.class);
				addIntent.putExtra("address", addressJsonObject.toString());
				startActivityForResult(addIntent, RESULT_ADD_BOOK);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("zzzz", "CkGoodsActivity requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		switch (requestCode) {
		case RESULT_ADD_BOOK:
			// Any RESULT_OK reloads the list. If a load task is still referenced, only the dialog
			// appears and that task's result is used.
			if( resultCode == RESULT_OK ) {
				runGetAddressListTask();
			}
			break;
		default:
			break;
		}
	}

}
