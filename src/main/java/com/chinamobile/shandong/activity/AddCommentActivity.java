/*
 * Lets the user write a comment or reply for a wall entry and send it through CommentWishTask.
 * onCreate reads the wall id, reply prefix and target user from the Intent, and initView uses the
 * target to build the input hint. A send tap checks the text and starts the task, and
 * commentHandler receives its result: the success code returns RESULT_OK and closes the page,
 * while failures cancel the task. The commentTask field is shared state: it is non-null while a
 * request is pending, and it is cleared on success or by stopAllTask.
 */
package com.chinamobile.shandong.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.shandong.BaseActivity;
import com.chinamobile.shandong.R;
import com.chinamobile.shandong.task.CommentWishTask;
import com.chinamobile.shandong.util.LoadingDialog;
import com.chinamobile.shandong.util.Log;
import com.chinamobile.shandong.util.StringUtils;
import com.chinamobile.shandong.util.VpAux;

import org.json.JSONObject;

/**
 * @功能: 新增评论对象
 */
public class AddCommentActivity extends BaseActivity implements
		View.OnClickListener {
	// ///////////////////////////////////全局变量///////////////////////////////
	private Context mContext;
	private LinearLayout backLinearLayout;
	private LinearLayout sendLinearLayout;
	private EditText commentEditText;
	private CommentWishTask commentTask = null;
	private String wallId = null;
	private String replayInfo = null;
	private String toUserName = null;
	private String toUserId = null;
	private TextView pageTitle;
	private TextView commentmSend;

	// ////////////////////////////////////初始化函数/////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_add_comment);
		mContext = this;
		// The extras must be read before initView runs, because initView reads toUserId to decide
		// the hint; the touserid extra is therefore required, since equals is called on it.
		wallId = getIntent().getStringExtra("wallId");
		replayInfo = getIntent().getStringExtra("replayInfo");
		toUserId = getIntent().getStringExtra("touserid");
		toUserName = getIntent().getStringExtra("tousername");
		Log.i("songzhuo", "wallId:" + wallId);
		initView();
	}

	private void initView() {
		backLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(this);
		sendLinearLayout = (LinearLayout) findViewById(R.id.ll_send);
		sendLinearLayout.setOnClickListener(this);
		pageTitle = (TextView) findViewById(R.id.tv_top_title);
		pageTitle
				.setText(getResources().getText(R.string.commnet_info).toString());
		commentmSend = (TextView) findViewById(R.id.et_title_text);
		commentmSend.setText(getResources().getText(R.string.AddWishActivity_send)
				.toString());
		commentmSend.setVisibility(View.VISIBLE);
		commentmSend.setOnClickListener(this);

		commentEditText = (EditText) findViewById(R.id.et_add_comment);
		commentEditText.setFocusable(true);
		commentEditText.requestFocus();
		// Any target id other than "0" replaces the hint with reply text, then the target name,
		// then a trailing string.
		if (!toUserId.equals("0")) {
			commentEditText.setHint(new StringBuilder().append(getString(R.string.comment_reply)).append(toUserName).append(getString(R.string.comment_more)).toString());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
			
		// The title-bar send text and the send layout share one path.
		case R.id.et_title_text:
		case R.id.ll_send:
			// Input made only of whitespace, such as "   ", trims to length 0. It gets a warning
			// toast and no request is sent.
			if(commentEditText.getText().toString().trim().length()==0)
			{
				Toast.makeText(mContext, getResources().getText(R.string.comment_no_content_warning).toString(), Toast.LENGTH_SHORT).show();
				break;
			}
			runCommentInfoWishTask(commentEditText.getText()
					.toString().trim());
			
			break;

		default:
			break;
		}
	}

	/**
	 * @功能: 发表评论的请求
	 * @参数: @param information 评论内容
	 */
	private void runCommentInfoWishTask(String information) {
		// A non-null task means a request is still pending, so repeated taps are ignored until the
		// handler or stopAllTask clears the field.
		if (commentTask == null) {
			LoadingDialog.showLoading(this, commentHandler);
			commentTask = new CommentWishTask(mContext, commentHandler);
			Log.i("wh", "发布评论wallId:" + wallId + "| content:" + information
					+ "|toUserId:" + toUserId);
			// The text is logged before changeSign runs, so the log shows it unconverted.
			information = StringUtils.changeSign(information);
			// Task parameters in order: wall id, reply prefix joined directly to the text, the
			// literal "0", and the target user id.
			String[] par = { wallId, replayInfo + information, "0", toUserId };
			commentTask.execute(par);
		}
	}

	// ////////////////////////////////////////Handler////////////////////////////////////////////////////////////
	/**
	 * @功能：处理发表评论的结果
	 */
	Handler commentHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// jo stays null when the message carries no object; otherwise a parse failure jumps
			// straight to the catch block.
			JSONObject jo = null;
			try {

				if (msg.obj != null) {
					jo = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// Success: clearing commentTask first allows a new send, and RESULT_OK tells the
				// opening screen that a comment was posted.
				case 151:
					Log.i("wh", "发表评论成功了");
					LoadingDialog.dismissLoading();
					commentTask = null;
					Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
					Intent mintent = new Intent();
					setResult(RESULT_OK, mintent);
					finish();
					break;

				case 152:
					LoadingDialog.dismissLoading();
					// Shows the "Message" field of the parsed reply; if jo is null or lacks that
					// key, control goes to the catch block.
					Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:

					// This code only cancels and clears the task, without a toast.
					stopAllTask();

					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/**
	 * 停止全部任务
	 */
	private void stopAllTask() {
		// The null check makes a second call a no-op, for example after success has already
		// cleared the field.
		if (commentTask != null) {
			commentTask.cancel(true);
			commentTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Views are released before super.onDestroy, and the pending request is cancelled after
		// it.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}

	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.et_add_comment));
	}

}
