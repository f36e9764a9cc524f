/*
 * Shows the feedback screen with a back button and a call entry. Tapping the call entry opens the
 * dialer with the number from the feedback_phone_num string resource.
 */
package com.chinamobile.shandong.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.util.VpAux;

/**
 * 反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView tvInfo = null;
	private TextView tvCall = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_feedback);
		initTopView();
		initView();
	}
	
	private void initView() {
		tvInfo = (TextView)findViewById(R.id.feedback_info);
		tvCall = (TextView)findViewById(R.id.feedback_call);
		tvCall.setOnClickListener(this);
		
	}

	private void initTopView() {
        ((TextView) findViewById(R.id.tv_top_title)).setText(R.string.feedback_title);
        LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_call:
			Intent intent = new Intent();
			// ACTION_DIAL only opens the dialer with the number filled in and places no call, so
			// no call permission is needed.
			intent.setAction(Intent.ACTION_DIAL);
			String phone = "tel:" + getString(R.string.feedback_phone_num);
			intent.setData(Uri.parse(phone));
			startActivity(intent);
			break;
		case R.id.ll_back:
			this.finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
	}

	/**
	 * Releases the activity's and the call view's resources through VpAux before destruction.
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.feedback_call));
	}
}
