/*
 * Builds the share panel by inflating dialog_share, tagging each service button with its ShareSDK
 * Platform, and routing clicks. Callers must call setData, setParent and
 * setShareDialogOnClickListener before any tap, because onClick reads reqData, parent and the
 * listener directly. The copy and preview buttons report integer codes to the listener. Service
 * buttons either share at once or, when reqData's caller is shareAppGoods, first run
 * AddProductShareAsyncTask. That task's reply comes back through the handler to goSnsShare, which
 * stores the returned url in reqData and then shares. reqData is shared mutable state, and
 * handlePlatformInfo rewrites its text entry in place.
 */
package com.chinamobile.shandong.onekeyshare;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.yixin.friends.Yixin;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.AddProductShareAsyncTask;
import com.chinamobile.shandong.task.getGetIntegralListAsyncTask;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.ShareCreditSettingHelper;
import com.chinamobile.shandong.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MySharePlatformView extends LinearLayout implements
		Handler.Callback, View.OnClickListener {
	static String TAG = "MySharePlatformView";

	/**
	 * Share fields keyed by name: text, url, imageUrl, title, caller, productid, sharetype and
	 * phone. The same map object given to setData is changed in place by handlePlatformInfo and
	 * goSnsShare.
	 */
	private HashMap<String, Object> reqData;
	private boolean silent;
	private MyPlatformListPage parent;
	private Button btn_copy_info;
	private Button btn_pre;
	private Button btn_edit;
	private Button btn_delete;
	private Spinner spinner = null;
	private Button btn_cancel;
	View v = null;
	boolean showShareCredit = true;
	private getGetIntegralListAsyncTask integraltask = null;
	/**
	 * Non-null while a share-registration task is pending. onClick refuses to start a second one,
	 * and the handler's finally block clears it after any message.
	 */
	private AddProductShareAsyncTask addtask = null;
	/**
	 * Platform of the last tapped service button, kept so goSnsShare can finish the share once the
	 * async reply arrives.
	 */
	Platform plat = null;
	private ShareCreditSettingHelper shareCreditSet = null;
	private String rebate = null;
	private PopupWindow pop = null;
	TextView spinner_view;

	/**
	 * Bound to the looper of the thread that creates the view. Every message dismisses the loading
	 * dialog. The finally block cancels and drops addtask even if parsing threw, so a later tap
	 * can start a new task.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LoadingDialog.dismissLoading();
			try {
				switch (msg.what) {
				// Codes 60 and 61 only clear integraltask; their payload is not read.
				case 60:
					integraltask = null;
					break;
				case 61:
					integraltask = null;
					break;
				// Code 62 carries a response whose toString is parsed as JSON by goSnsShare.
				case 62:
					String json = msg.obj.toString();
					goSnsShare(json);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (addtask != null) {
					addtask.cancel(true);
					addtask = null;
				}
			}
		}
	};
	boolean isShareOrder;

	/**
	 * All inflation and button wiring happen here, so the hide setters below can touch the buttons
	 * immediately.
	 */
	public MySharePlatformView(Context context) {
		super(context);
		initView(context);
	}

	public void setShareOrder(boolean isShareOrder) {
		this.isShareOrder = isShareOrder;
	}

	public void setShowShareCredit(boolean showShareCredit) {
		this.showShareCredit = showShareCredit;
	}

	public void setTvShareTitle(String title) {
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	boolean isWechatMovmentHidden;

	public void setWechatMovmentHidden(boolean isWechatMovmentHidden) {
		this.isWechatMovmentHidden = isWechatMovmentHidden;
	}

	boolean isQzoneHidden;

	public void setQzoneHidden(boolean isQzoneHidden) {
		this.isQzoneHidden = isQzoneHidden;
	}

	/**
	 * Inflates dialog_share into this layout with attachToRoot true. Each service TextView gets
	 * the matching Platform as its tag, and onClick reads that tag back instead of switching on
	 * view ids. The douban view is held in the field ll_share_tx.
	 */
	public void initView(Context context) {
		// Initializes the SDK before any getPlatform lookup below.
		ShareSDK.initSDK(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_share, this, true);

		View btn = v.findViewById(R.id.cancel_btn);
		btn.setOnClickListener(this);
		btn_copy_info = (Button) v.findViewById(R.id.btn_copy_info);
		btn_copy_info.setOnClickListener(this);
		btn_pre = (Button) v.findViewById(R.id.btn_pre);
		btn_pre.setOnClickListener(this);
		Platform sinaWeibo = ShareSDK.getPlatform(context, SinaWeibo.NAME);
		ll_share_xl = (TextView) v.findViewById(R.id.ll_share_xl);
		ll_share_xl.setTag(sinaWeibo);
		ll_share_xl.setOnClickListener(this);

		Platform douban = ShareSDK.getPlatform(context, Douban.NAME);
		ll_share_tx = (TextView) v.findViewById(R.id.ll_share_douban);
		ll_share_tx.setTag(douban);
		ll_share_tx.setOnClickListener(this);

		Platform qZoneplatform = ShareSDK.getPlatform(context, QZone.NAME);
		ll_share_qqkj = (TextView) v.findViewById(R.id.ll_share_qqkj);
		ll_share_qqkj.setTag(qZoneplatform);
		ll_share_qqkj.setOnClickListener(this);

		Platform weChatfp = ShareSDK.getPlatform(context, Wechat.NAME);
		ll_share_wx_f = (TextView) v.findViewById(R.id.ll_share_wx_f);
		ll_share_wx_f.setTag(weChatfp);
		ll_share_wx_f.setOnClickListener(this);

		Platform weChatMovement = ShareSDK.getPlatform(context,
				WechatMoments.NAME);
		ll_share_wx_q = (TextView) v.findViewById(R.id.ll_share_wx_q);
		ll_share_wx_q.setTag(weChatMovement);
		ll_share_wx_q.setOnClickListener(this);

		Platform messagePlatform = ShareSDK.getPlatform(context,
				ShortMessage.NAME);
		ll_share_sms = (TextView) v.findViewById(R.id.ll_share_sms);
		ll_share_sms.setTag(messagePlatform);
		ll_share_sms.setOnClickListener(this);

		Platform qqPlatform = ShareSDK.getPlatform(context, QQ.NAME);
		ll_share_qq = (TextView) v.findViewById(R.id.ll_share_qq);
		ll_share_qq.setTag(qqPlatform);
		ll_share_qq.setOnClickListener(this);

		Platform yixPlatform = ShareSDK.getPlatform(context, Yixin.NAME);
		ll_share_yixin = (TextView) v.findViewById(R.id.ll_share_yixin);
		ll_share_yixin.setTag(yixPlatform);
		ll_share_yixin.setOnClickListener(this);

		Platform tweibo = ShareSDK.getPlatform(context, TencentWeibo.NAME);
		ll_share_qweibo = (TextView) v.findViewById(R.id.ll_share_qweibo);
		ll_share_qweibo.setTag(tweibo);
		ll_share_qweibo.setOnClickListener(this);

		Platform rrPlatform = ShareSDK.getPlatform(context, Renren.NAME);
		ll_share_renren = (TextView) v.findViewById(R.id.ll_share_renren);
		ll_share_renren.setTag(rrPlatform);
		ll_share_renren.setOnClickListener(this);
	}

	boolean isBtnCopyInfoHidden;

	/**
	 * Hiding is one-way: passing false records the flag but does not show the button again.
	 */
	public void setBtnCopyInfoHidden(boolean isBtnCopyInfoHidden) {
		this.isBtnCopyInfoHidden = isBtnCopyInfoHidden;
		if (isBtnCopyInfoHidden) {
			setCopyInfoGONE();
		}
	}

	boolean isBtnPreHidden;

	public void setBtnPreHidden(boolean isBtnPreHidden) {
		this.isBtnPreHidden = isBtnPreHidden;
		if (isBtnPreHidden) {
			setPreGONE();
		}
	}

	boolean isBtnEditHidden;

	public void setBtnEditHidden(boolean isBtnEditHidden) {
		this.isBtnEditHidden = isBtnEditHidden;
		if (isBtnEditHidden) {
			setEditGONE();
		}
	}

	boolean isBtnDelHidden;
	private ShareDialogOnClickListener mShareDialogOnClickListener;
	TextView ll_share_xl;
	TextView ll_share_tx;
	TextView ll_share_qqkj;
	TextView ll_share_wx_f;
	TextView ll_share_wx_q;
	TextView ll_share_sms;
	TextView ll_share_qq;
	TextView ll_share_yixin;
	TextView ll_share_qweibo;
	TextView ll_share_renren;
	TextView desView;
	boolean isBtnCancelHidden;

	public void setBtnDelHidden(boolean isBtnDelHidden) {
		this.isBtnDelHidden = isBtnDelHidden;
		if (isBtnDelHidden) {
			setDeleteGONE();
		}
	}

	/**
	 * Dispatches by view id: cancel closes the page, copy and preview notify the listener, and
	 * every other view is treated as a service button whose tag is its Platform.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.cancel_btn) {

			parent.finish();
		} else if (view.getId() == R.id.btn_copy_info) {
			// The panel copies the link; the page's listener is told with 5 (OrderFragment toasts).
			ClipboardManager clip = (ClipboardManager) parent.getContext().getSystemService(
					Context.CLIPBOARD_SERVICE);
			clip.setText((String) reqData.get("url"));
			mShareDialogOnClickListener.onClick(5);
			parent.finish();
		} else if (view.getId() == R.id.btn_pre) {
			// The page opens the preview on 6.
			mShareDialogOnClickListener.onClick(6);
			parent.finish();
		} else {
			Log.i(TAG, "text=" + (String) reqData.get("text"));
			Log.i(TAG, "url=" + (String) reqData.get("url"));
			Log.i(TAG, "imageUrl=" + (String) reqData.get("imageUrl"));
			Log.i(TAG, "title=" + (String) reqData.get("title"));
			plat = (Platform) view.getTag();
			// In the goods case the share waits for a server-issued url. The task gets storeId,
			// productid, the literal "1" and sharetype, in that order.
			if (reqData.get("caller") != null
					&& ((String) reqData.get("caller"))
							.equals("shareAppGoods")) {
				try {
					if ((Platform) view.getTag() != null) {
						if (addtask == null) {
							LoadingDialog.showLoading(parent.getContext());
							addtask = new AddProductShareAsyncTask(
									parent.getContext(), handler);
							String param[] = {
									SharedPreferencesHelper.getInstance(
											parent.getContext()
													.getApplicationContext())
											.getStringValue(
													Contents.Shared.StoreId),
									(String) reqData
											.get("productid"),
									"1",
									(String) reqData
											.get("sharetype") };
							addtask.execute(param);
						} else {
							Toast.makeText(
									parent.getContext(),
									parent.getContext().getString(
											R.string.MyShopActivity_task_exist),
									Toast.LENGTH_SHORT).show();
						}

					}
				} catch (Exception e) {
					// Any exception while building or starting the task shows the task-error
					// toast.
					Toast.makeText(
							parent.getContext(),
							parent.getContext().getString(
									R.string.MyShopActivity_task_error),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Must run before the branch below, because the SMS path sends the rewritten text
				// as sms_body.
				handlePlatformInfo(plat);

				String platfornName = plat.getName();
				// SMS bypasses ShareSDK and sends an ACTION_SENDTO intent. The uri is smsto: plus
				// the phone entry if present, so phone "123" gives "smsto:123", and a missing
				// phone leaves the recipient empty.
				if (platfornName != null
						&& platfornName
								.equals("ShortMessage")) {
					Intent intent;
					String dest;
					Uri uri = Uri.parse("smsto:");
					if (reqData.containsKey("phone")) {
						dest = (String) reqData.get("phone");
						uri = Uri.parse("smsto:" + dest);
					}
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body",
							(String) reqData.get("text"));

					parent.getContext().startActivity(intent);
					parent.finish();
				} else {
					// Every other service goes through the page's onPlatformIconClick as a
					// one-element list.
					ArrayList<Object> platformList = new ArrayList<Object>(
							1);
					platformList.add(plat);
					parent.onPlatformIconClick(view, platformList);
				}
			}

		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	/**
	 * Stores the caller's map by reference, not a copy; silent is only recorded.
	 */
	public void setData(HashMap<String, Object> data, boolean silent) {
		reqData = data;
		this.silent = silent;
	}

	public void setShareDialogOnClickListener(ShareDialogOnClickListener listener) {
		mShareDialogOnClickListener = listener;
	}

	public void setParent(MyPlatformListPage parent) {
		this.parent = parent;
	}

	public void setCopyInfoGONE() {
		btn_copy_info.setVisibility(View.GONE);
	}

	public void setEditGONE() {
		btn_edit.setVisibility(View.GONE);

	}

	public void setPreGONE() {
		btn_pre.setVisibility(View.GONE);
	}

	public void setDeleteGONE() {
		btn_delete.setVisibility(View.GONE);
	}

	/**
	 * Applies the WeChat Moments and QZone hide flags. It must be called after those setters,
	 * since they only record the flag.
	 */
	public void setVisible() {
		if (isWechatMovmentHidden) {
			ll_share_wx_q.setVisibility(View.GONE);
		}
		if(isQzoneHidden){
			ll_share_qqkj.setVisibility(View.GONE);
		}
	}

	/**
	 * Writes the chosen position into the static ShareCreditSettingHelper.integralIndex, shows the
	 * matching description in spinner_view, and closes pop if it is open.
	 */
	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			ShareCreditSettingHelper.integralIndex = position;
			spinner_view
					.setText(ShareCreditSettingHelper.integral_description[ShareCreditSettingHelper.integralIndex]);
			if (pop != null) {
				pop.dismiss();
				pop = null;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Expects JSON carrying a result code and, on success, a data string holding the share url.
	 * That url replaces url and is also stored as titleUrl and siteUrl, followed by the same text
	 * rewrite and service dispatch as onClick. A non-success code or any parse error shows the
	 * task-error toast.
	 */
	private void goSnsShare(String data) {
		try {
			JSONObject result = new JSONObject(data);
			String code = result.getString(Contents.HttpKey.ResultCode);
			if (code.equals(Contents.SUCCESS_CODE)) {
				String url = result.getString(Contents.HttpKey.Data);
				reqData.remove("url");
				reqData.put("titleUrl", url);
				reqData.put("url", url);
				reqData.put("siteUrl", url);
				Log.i(TAG, "share url=" + (String) reqData.get("url"));
				handlePlatformInfo(plat);

				String platfornName = plat.getName();
				if (platfornName != null
						&& platfornName
								.equals("ShortMessage")) {
					Intent intent;
					String dest;
					Uri uri = Uri.parse("smsto:");
					if (reqData.containsKey("phone")) {
						dest = (String) reqData.get("phone");
						uri = Uri.parse("smsto:" + dest);
					}
					intent = new Intent(Intent.ACTION_SENDTO, uri);
					intent.putExtra("sms_body", (String) reqData.get("text"));

					parent.getContext().startActivity(intent);
					parent.finish();
				} else {
					ArrayList<Object> platformList = new ArrayList<Object>(1);
					platformList.add(plat);
					parent.onPlatformIconClick(v, platformList);
				}
			} else {
				Toast.makeText(
						parent.getContext(),
						parent.getContext().getString(
								R.string.MyShopActivity_task_error),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {

			Toast.makeText(parent.getContext(),
					parent.getContext()

					.getString(R.string.MyShopActivity_task_error),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Receives integer codes from the panel's non-service buttons; the values are chosen in
	 * onClick.
	 */
	public interface ShareDialogOnClickListener {
		public void onClick(int which);
	}

	// Rewrites the "text" entry with the title and url in the layout each platform expects
	private void handlePlatformInfo(Platform platform) {
		// With title "T", text "X" and url "U", Renren gets "T X", ShortMessage gets "T\nX\nU",
		// and Douban, SinaWeibo and TencentWeibo get "T\nU\nX". Other services keep their text
		// unchanged. A missing title becomes "null", and each call prepends the title again.
		String platfornName = platform.getName();
		String temp;
		if (platfornName != null) {
			if (platfornName.equals(Renren.NAME)) {
				temp = new StringBuilder(String.valueOf((String) reqData.get("title")))
						.append(" ").append((String) reqData.get("text"))
						.toString();
				reqData.remove("text");
				reqData.put("text", temp);
			} else if (platfornName
					.equals(cn.sharesdk.system.text.ShortMessage.NAME)) {
				temp = new StringBuilder(String.valueOf((String) reqData.get("title")))
						.append("\n").append((String) reqData.get("text"))
						.append("\n").append((String) reqData.get("url"))
						.toString();
				reqData.remove("text");
				reqData.put("text", temp);
			} else if (platfornName.equals(Douban.NAME)
					|| platfornName.equals(SinaWeibo.NAME)
					|| platfornName.equals(TencentWeibo.NAME)) {
				temp = new StringBuilder(String.valueOf((String) reqData.get("title")))
						.append("\n").append((String) reqData.get("url"))
						.append("\n").append((String) reqData.get("text"))
						.toString();
				reqData.remove("text");
				reqData.put("text", temp);
			}
		}
	}

	/**
	 * Lists a copy of the credit descriptions taken at construction, so later changes to the
	 * static array do not show here. getItem always returns null and getItemId always returns 0.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;
		String[] data = null;

		public ListAdapter(Context c) {
			super();
			layoutInflater = LayoutInflater.from(c);
			data = new String[ShareCreditSettingHelper.integral_description.length];
			for (int k = 0; k < ShareCreditSettingHelper.integral_description.length; k++) {
				data[k] = ShareCreditSettingHelper.integral_description[k];
			}

		}

		class ItemView {
			TextView tv_text;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ItemView itemView;
			if (arg1 == null) {
				itemView = new ItemView();
				arg1 = layoutInflater.inflate(R.layout.item_integral_one, null);
				itemView.tv_text = (TextView) arg1.findViewById(R.id.tv_text);
				arg1.setTag(itemView);
			} else {

				itemView = (ItemView) arg1.getTag();
			}
			itemView.tv_text.setText(data[arg0]);
			return arg1;
		}
	}
}
