package com.chinamobile.shandong.activity.index;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.bean.IndexSubjectBean;
import com.chinamobile.shandong.refresh.PullToRefreshBase;
import com.chinamobile.shandong.refresh.PullToRefreshListView;

/**
 * 主题
 *
 */

public class SubjectActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,View.OnClickListener{
	private IndexSubjectBean.DataBean data;
	private PullToRefreshListView listView;
	private TextView mTitle;
	private ImageView mIvBack;
	private int page=1;
	private int limit=10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.index_subject_info_activity);
		initViews();
		initDatas();
	}


	private void initViews(){
		// Null when the starting intent carries no "obj" extra.
		data = (IndexSubjectBean.DataBean) getIntent().getSerializableExtra("obj");
		listView= (PullToRefreshListView) findViewById(R.id.listview);
		mTitle = (TextView) findViewById(R.id.title);
		mIvBack = (ImageView) findViewById(R.id.iv_good_back);
		listView.setOnRefreshListener(this);
		// BOTH lets a pull down call onPullDownToRefresh and a pull up call onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		mIvBack.setOnClickListener(this);




	}
	private void initDatas(){

	}


	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}
	@Override
	public void onClick(View v) {
		// Only the back icon is handled; any other clicked view is ignored.
		if(v.equals(mIvBack)){
			finish();
		}
	}

}
