/*
 * Shows the About screen with the app version from GSApplication and a back control. Tapping
 * check_view stores USERCHECK as true in the download preferences and then starts an immediate
 * update check through UpdateOperation. Before the base onDestroy runs, the activity and several
 * of its views are passed to VpAux.destroyView.
 */
package com.chinamobile.shandong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.download.DownloadSharedPreferences;
import com.chinamobile.shandong.util.Contents;
import com.chinamobile.shandong.util.GSApplication;
import com.chinamobile.shandong.util.UpdateOperation;
import com.chinamobile.shandong.util.VpAux;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView check_view;
	private TextView version_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers in the shared base list so queitActivitys can finish this screen, and the base
		// onDestroy removes it again.
		allActivity.add(this);
		setContentView(R.layout.activity_about);
		initTitleBar();
		initView();
		initValue();
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.tv_top_title)).setText(R.string.set_menu_aboutus);
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		check_view = (TextView) findViewById(R.id.check_view);
		version_view = (TextView) findViewById(R.id.about_version);
		check_view.setOnClickListener(this);
	}

	private void initValue() {
		// The version text is the common_version string followed directly by the version name,
		// with no separator added.
		version_view.setText(getString(R.string.common_version)
				+ GSApplication.getInstance().getVersionName(AboutUsActivity.this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			onBackPressed();
			break;
		case R.id.check_view:
			DownloadSharedPreferences sp = DownloadSharedPreferences.getInstance(this);
			// The flag is written before checkUpdateNow is called, so it is already set when the
			// check begins.
			sp.putBooleanValue(Contents.download.USERCHECK, true);
			UpdateOperation ts = new UpdateOperation(this);
			ts.checkUpdateNow();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * 回收内存
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.ll_about));
		VpAux.destroyView(findViewById(R.id.aboutapp_app_icon));
		VpAux.destroyView(findViewById(R.id.check_view));
	}

}
