/*
 * Collects feedback text and an optional contact and sends them through the controller. Blank
 * content only shows a toast. Otherwise reqFeedBackData gets feedbackHandler and a progress dialog
 * opens. When the reply comes back, the dialog closes. On errorcode 0 a success toast shows and
 * the screen finishes; other codes leave the typed text in place for another try.
 */
package com.zalrero.sh.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:意见反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private EditText mContentEdt;
	private EditText mContactEdt;
	private Button mCommitBtn;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.act_feedback_back_iv);
		mContentEdt = (EditText) findViewById(R.id.feedback_content_edt);
		mContactEdt = (EditText) findViewById(R.id.feedback_contact_info_edt);
		mCommitBtn = (Button) findViewById(R.id.feedback_commit_btn);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_feedback_back_iv:
			finish();
			break;
		case R.id.feedback_commit_btn:
			String content = mContentEdt.getText().toString();
			if (StringUtils.isBlank(content)) {
				CommUtils.toast(this, R.string.feedback_content_null);
			} else {
				// 联系方式作为反馈的标题
				mMainController.reqFeedBackData(feedbackHandler, content,
						mContactEdt.getText().toString());
				// The dialog is kept in a field so that feedbackHandler can close it; each commit
				// creates a new dialog.
				mDialog = DialogUtils.creatProgressDialog(this, getResources()
						.getString(R.string.sending_request));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Only message code 122 is handled. A null response closes the dialog and keeps the screen
	 * open.
	 */
	private Handler feedbackHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 122:
				ResponseData feedbackData = (ResponseData) msg.obj;
				// 400为会话失效，重新登录后会再次提交，等待那次的结果
				if (feedbackData != null && feedbackData.getErrorcode() == 400) {
					break;
				}
				mDialog.dismiss();
				if (feedbackData != null && feedbackData.getErrorcode() == 0) {
					CommUtils.toast(FeedBackActivity.this,
							R.string.feedback_success);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};
}
