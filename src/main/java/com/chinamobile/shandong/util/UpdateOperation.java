/*
 * Checks the server for a newer app version, then either tells the user, shows an update prompt,
 * or downloads the package. checkUpdateOnceADay and checkUpdateNow start UpdateVersionAsyncTask
 * with the handler. The handler dismisses the loading dialog and routes code 64 to
 * onVersionUpdateSuccess, 155 to stopTask, and anything else to showLatesversion.
 * onVersionUpdateSuccess records the check time, then starts a background download or shows the
 * latest-version note or the update dialog. Accepting that dialog leads to goUpdate, which
 * installs an already downloaded package of the same version or queues a new download.
 */
package com.chinamobile.shandong.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Toast;

import com.chinamobile.shandong.R;
import com.chinamobile.shandong.download.DownloadController;
import com.chinamobile.shandong.download.DownloadExcutor;
import com.chinamobile.shandong.download.DownloadNotifier;
import com.chinamobile.shandong.download.DownloadSharedPreferences;
import com.chinamobile.shandong.task.UpdateVersionAsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**版本更新辅助类
 */
public class UpdateOperation 
{
	private Activity mContext = null;
	/**
	 * Filled from the response by startBackgroundDownload or showUpdateDiaolg; goUpdate reads it,
	 * so it must be set before the dialog's positive button runs.
	 */
	private Apk apk = null;
	/**
	 * True only when checkUpdateNow runs with the USERCHECK download preference set;
	 * showLatesversion shows its dialog only then.
	 */
	private boolean isManualUpdate = false;//检测是否是手动更新，用于气泡号通知
	/**
	 * True during a once-a-day check. It keeps onVersionUpdateSuccess from starting a background
	 * download, and it is cleared when the update dialog is shown.
	 */
	private boolean isOnceADayCheck = false;
	private UpdateVersionAsyncTask task =null;
	public UpdateOperation(Activity ctx) 
	{
		mContext = ctx;
	}
	/**
	 * Built with the no-argument constructor, so it runs messages on the looper of the thread that
	 * created this object; it is handed to each UpdateVersionAsyncTask.
	 */
	private Handler handler = new Handler()
	{
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) 
		{
			LoadingDialog.dismissLoading();
			try {
				if (msg.obj!=null) 
				{
					System.out.println("update return content ="+msg.obj.toString());
					// Parsing here only checks that the body is JSON; a JSONException skips the
					// switch entirely, so no dialog or download follows.
					new JSONObject(msg.obj.toString());
				}
				switch (msg.what) 
				{
					case 64: 	//请求成功
						onVersionUpdateSuccess(msg);	
						break;
					case 155:	//请求失败
						stopTask();
						break;
					default:	
						// Any other code goes to the latest-version note, which appears only for a
						// manual check.
						showLatesversion();
						break;
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}

		};
	};
	
	
	public void checkUpdateOnceADay() 
	{
		isManualUpdate = false;
		isOnceADayCheck = true;
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		long time = sharedPreferencesHelper.getLongValue(Contents.Shared.VERSION_TIME);
		// 1 is what getLongValue returns when no time was ever stored, so the first check always
		// runs. After that, a check runs only once more than VERSION_INTERNAL (86,400,000 ms) has
		// passed. Example: last check at t, now t + 90,000,000, so it runs.
		if(time == SharedPreferencesHelper.DEFUALT_LONG_VALUES ||System.currentTimeMillis() - time > SharedPreferencesHelper.VERSION_INTERNAL)
		{
			// No loading dialog is shown on this path, unlike checkUpdateNow; the handler still
			// calls dismissLoading.
			task = new UpdateVersionAsyncTask(mContext, handler,GSApplication.getInstance().getVersionCode(mContext));
			task.execute();
		}	
	}
	
	public void stopTask()
	{
		if (task!=null)
		{
			// cancel(true) lets AsyncTask interrupt the running thread.
			task.cancel(true);
			task = null;
		}
	}
	
	
	/**手动执行当前操作，消息处理对话框提示 */
	public void checkUpdateNow()  
	{
		isOnceADayCheck = false;
		// isManualUpdate becomes true only when USERCHECK is set; otherwise it keeps its earlier
		// value.
		if(DownloadSharedPreferences.getInstance(mContext).getBooleanValue(Contents.download.USERCHECK))
		{
			isManualUpdate = true;
		}
		LoadingDialog.showLoading(mContext);
		task = new UpdateVersionAsyncTask(mContext, handler,GSApplication.getInstance().getVersionCode(mContext));
		task.execute();
	}
	
	
	/**　检查更新成功业务
	 * @param msg 版本更新请求返回消息
	 */
	private void onVersionUpdateSuccess(Message msg)
	{
		SharedPreferencesHelper sharedPreferencesHelper = SharedPreferencesHelper.getInstance(mContext);
		JSONObject json = null;
		int result = 0;
		try
		{
			// The check time is saved only after the status parses, so a malformed body leaves the
			// daily timer unchanged and the next daily check runs again.
			json = new JSONObject(msg.obj.toString());
			JSONObject dataJson = json.getJSONObject(Contents.HttpKey.Data);
			result = dataJson.getInt(Contents.HttpResultKey.status);//获取返回结果
			sharedPreferencesHelper.putLongValue(Contents.Shared.VERSION_TIME, System.currentTimeMillis());
		} catch (JSONException e)
		{
			e.printStackTrace();
			return;
		}
		
		//根据业务逻辑处理
		if((DownloadSharedPreferences.getInstance(mContext).getBooleanValue(Contents.download.BACKDOWN))  //如果之前已经点击过后台下载
				&& !DownloadSharedPreferences.getInstance(mContext).getBooleanValue(Contents.download.USERCHECK) //如果比用户手动检测优先级低
				&& !isOnceADayCheck)//如果点击不是时间片段检测到的
		{
			// The background download runs only when BACKDOWN is set, USERCHECK is not, and this
			// is not a once-a-day check; then no dialog appears, whatever the status.
			startBackgroundDownload(msg.obj.toString());
		}
		else
		{
			//0 表示已是最新版本
			if(result ==0)
			{
				showLatesversion();
			}
		
			// Any non-zero status counts as a newer version.
			if(result != 0)
			{
				if(isOnceADayCheck)isOnceADayCheck = false;
				showUpdateDiaolg(msg.obj.toString());
			}
		}
	}

	/**显示已经是最新版本的信息
	 * 如果是后台检测，不显示弹框
	 */
	private void showLatesversion() 
	{
		if (isManualUpdate) 
		{
			final CommonTipDialog mDialog = new CommonTipDialog(mContext);
			mDialog.setContainHeadVisi(View.GONE);
			mDialog.setOneContentViewVisi(View.VISIBLE);
			mDialog.setOneContentViewText(mContext.getString(R.string.Set_exit_latestversion) + GSApplication.getInstance().getVersionName(mContext));
			mDialog.setButtonNum(1);
			mDialog.setPositiveBtnListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mDialog.dismiss();
				}
			});
			mDialog.show();
		}
	}
	
	/**开始后台下载
	 * @param string 版本更新请求返回报文
	 */
	private void startBackgroundDownload(String string)
	{
		// Apk parses the same response body; its vcode is compared with the version recorded as
		// downloaded, and a null record always downloads.
		apk = new Apk(string);
		String downloadedVersion = DownloadSharedPreferences.getInstance(mContext).getStringValue(Contents.download.DOWNLOADEDVERSION);
		if((downloadedVersion==null) ||!downloadedVersion.equals(apk.vcode))//如果是已经下载的版本，就不再下载
		{
			try
			{
				DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
				// The notifier is registered under apk.url before the executor is asked to start
				// the download.
				DownloadController.getController().registController(notifier, apk.url);
				DownloadExcutor.getInstance().execute(apk,mContext);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**显示更新对话框
	 */
	private void showUpdateDiaolg(String data) 
	{
		try {
			// Any failure while building the dialog, including a response Apk cannot parse, is
			// caught and nothing is shown.
			apk = new Apk(data);
			final CommonTipDialog mUpdateDialog = new CommonTipDialog(mContext);
			mUpdateDialog.setContainHeadVisi(View.GONE);
			mUpdateDialog.setOneContentViewVisi(View.VISIBLE);
			mUpdateDialog.setOneContentViewText(mContext.getString(R.string.Set_exit_newversion)+"\n"+apk.des);
			mUpdateDialog.setNegativeBtnListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.setPositiveBtnListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// When BACKDOWN is set and the executor already has a task for this apk, only
					// SHOWNOTIFY is set; otherwise goUpdate runs. The dialog closes either way.
					if ((DownloadSharedPreferences.getInstance(mContext).getBooleanValue(Contents.download.BACKDOWN))//如果是后台下载，并已经下载
							&&DownloadExcutor.getInstance().hasTask(apk)) {
						//后台显示提示
						DownloadSharedPreferences.getInstance(mContext).putBooleanValue(Contents.download.SHOWNOTIFY, true);
					}
					else 
					{
						goUpdate();
					}
					mUpdateDialog.dismiss();
				}
			});
			mUpdateDialog.show();
		} catch (Exception e) {
		}
	}
	
	/**进入更新
	 */
	private void goUpdate()
	{
		String downloadedVersion = DownloadSharedPreferences.getInstance(mContext).getStringValue(Contents.download.DOWNLOADEDVERSION);
		String filepath = DownloadSharedPreferences.getInstance(mContext).getStringValue(Contents.download.INSTALLURL);
		
		// Order matters here: installAPK runs only when the stored version equals apk.vcode, and a
		// failed install falls through to a fresh download. Example: stored "12", vcode "12", file
		// missing, so installAPK returns false and a download is queued.
		if((downloadedVersion==null) 
		||!downloadedVersion.equals(apk.vcode)  //如果需要下载的版本为已下载版本，就不下载
		|| !installAPK(filepath))//且已下载的安装包安装不成功
		{
			try
			{
				DownloadNotifier notifier = new DownloadNotifier(apk, mContext);
				DownloadController.getController().registController(notifier, apk.url);
				// A false return shows the task-exists toast instead of adding a download.
				if(DownloadExcutor.getInstance().execute(apk,mContext))
				{
					DownloadSharedPreferences.getInstance(mContext).putBooleanValue(Contents.download.SHOWNOTIFY, true);
					Toast.makeText(mContext,mContext.getResources().getString(R.string.Set_exit_adddownloadtask), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext,mContext.getResources().getString(R.string.Set_exit_downloadtaskexist), Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private boolean installAPK(String url)
	{
		// Returns true once the install screen has been launched, not when installation finishes;
		// a missing file or a failed launch returns false.
		boolean ret = true;
		File file = new File(url);
		if (!file.exists())
		{
			ret = false;
		}
		else
		{
			try
			{
				// Android 7 and later refuse a file:// URI that leaves the app: the installer reads
				// the file through the app's FileProvider, with read permission granted.
				Uri u = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(mContext,
						mContext.getPackageName() + ".fileprovider", file) : Uri.parse("file://" + url);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				
				intent.setDataAndType(u, "application/vnd.android.package-archive");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				mContext.startActivity(intent);
			} catch (Exception e)
			{
				ret = false;
				Log.i("install", "exception=" + e.getMessage());
			}
		}
		return ret;
	}
}
