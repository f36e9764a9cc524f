/*
 * Settings screen that routes each row tap to another screen or action through one shared click
 * listener. Help, profile, feedback, password change and about screens open with a slide
 * animation. Clear-cache deletes every file under the image cache path, and logout hands off to
 * LoginLogoutAction's dialog. Exceptions from a tap are swallowed, so a failed tap does nothing
 * visible.
 */
package com.chinamobile.shandong.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.LoginLogoutAction;

import java.io.File;

public class MySettingActivity extends BaseActivity {

	/* 共用 */
	private Context mContext = null;

	/* view */
	private LinearLayout ll_help, ll_myinfo, ll_feedback, ll_changepw,ll_update;
	private TextView tv_cleancache, tv_logout;/*设置 -退出 */

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Adds itself to BaseActivity's allActivity collection before the layout is set.
		allActivity.add(this);
		setContentView(R.layout.activity_my_setting);
		mContext = this;

		initTopView();
		initView();
	}



	/* 初始化titleView */
	private void initTopView() {
		TextView tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setText(R.string.fragment_mysales_setting);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(clickListener);
		ll_back.setVisibility(View.VISIBLE);
	}

	/* 初始化 */
	private void initView() {
		/* 帮助 */
		ll_help = (LinearLayout) findViewById(R.id.ll_help);
		/* 个人资料 */
		ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
		/* 意见反馈 */
		ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
		/* 修改密码 */
		ll_changepw = (LinearLayout) findViewById(R.id.ll_changepw);
		/* 检测更新版本 */
		ll_update = (LinearLayout) findViewById(R.id.ll_update);
		/* 清除缓存 */
		tv_cleancache = (TextView) findViewById(R.id.tv_cleancache);
		/* 退出 */
		tv_logout = (TextView) findViewById(R.id.tv_logout);

		ll_help.setOnClickListener(clickListener);
		ll_myinfo.setOnClickListener(clickListener);
		ll_feedback.setOnClickListener(clickListener);
		ll_changepw.setOnClickListener(clickListener);
		ll_update.setOnClickListener(clickListener);
		tv_cleancache.setOnClickListener(clickListener);
		tv_logout.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_back:
					onBackPressed();
				break;

				case R.id.ll_help: {
					Intent i = new Intent(mContext, HelpActivity.class);
					try {
						mContext.startActivity(i);
						((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					} catch (Exception e) {
					}
				}
					break;

				case R.id.ll_myinfo: {/*个人资料*/
					
					Intent i = new Intent(mContext,MyProfileActivity.class);
					// Request code 1 lets this activity recognise the profile screen's result.
					try {
						((Activity) mContext).startActivityForResult(i, 1);
						((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					} catch (Exception e) {
					}
				}
				break;

				case R.id.ll_feedback:{ 
					Intent i = new Intent(mContext, FeedbackActivity.class);
					try {
						mContext.startActivity(i);
						((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					} catch (Exception e) {
					}
				}
				break;
				case R.id.ll_changepw: {
					// The same RegActivity serves password change, selected by TAG 5 and
					// isChangePwd=true. This case has no inner try, so a failure falls to the
					// outer empty catch and skips the animation.
					Intent intentChgPwd = new Intent(mContext, RegActivity.class);
					intentChgPwd.putExtra("TAG", 5);
					intentChgPwd.putExtra("isChangePwd", true);
					mContext.startActivity(intentChgPwd);
					((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
				break;
				case R.id.ll_update:{
					Intent i = new Intent(mContext, AboutUsActivity.class);
					try {
						mContext.startActivity(i);
						((Activity) mContext).overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					} catch (Exception e) {
					}
				}
					break;

				case R.id.tv_cleancache:
					clearImageFile();
					// The success toast shows no matter how many files were actually deleted.
					Toast.makeText(mContext, mContext.getString(R.string.set_menu_clear_cache_success), Toast.LENGTH_SHORT).show();
				break;

				case R.id.tv_logout:
					LoginLogoutAction.showLogoutDialog(mContext);
				break; 
				case R.id.ll_exit:
					LoginLogoutAction.showExitDialog(mContext);
				break;
				}
			} catch (Exception e) {
			}
		}
	};

	/* 清除图片缓存 */
	private void clearImageFile() {
		File file = new File(Contents.imagepath);
		deleteFile(file);
	}

	/**
	 * Recursively deletes regular files only. Directories, including the root, are kept empty
	 * rather than removed. A missing path does nothing.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				// listFiles returns null on an I/O error or when access is denied, and that branch
				// is then skipped.
				if (files == null) return;
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
	}
}
