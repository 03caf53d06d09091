/*
 * Resets a forgotten password: the user enters a phone number, requests a code, then submits that
 * code together with a new password. Both requests go through mMainController, with forgetHandler
 * as the reply target. A 107 reply with errorcode 0 shows a toast saying the code was sent. A 106
 * reply closes the progress dialog and, on errorcode 0, shows a toast and finishes the screen.
 * mDialog is assigned only in the submit path, after the request call, and the 106 branch is the
 * only place that dismisses it.
 */
package com.zalrero.sh.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zalrero.sh.R;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.CountDownHelper;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 忘记密码
 */
public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * In this screen mobiCode holds the phone number (act_forget_password_cell_phone_edt), while
	 * captchaCode holds the code that was received.
	 */
	private EditText mobiCode;
	private EditText captchaCode;
	private EditText password;
	private Button captchaBtn;
	private Button commitBtn;
	private Dialog mDialog;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);
		findViewById();
		setListener();
		initView();
	}

	/**
	 * 
	 * @Title: findViewById
	 * @Description: (获取控件信息)   
	 */
	private void findViewById(){
		mobiCode = (EditText) findViewById(R.id.act_forget_password_cell_phone_edt);
		captchaBtn = (Button) findViewById(R.id.act_forget_password_get_identify_code_btn);
		captchaCode = (EditText) findViewById(R.id.act_forget_password_identify_edt);
		password = (EditText) findViewById(R.id.act_forget_password_password_edt);
		commitBtn = (Button) findViewById(R.id.act_forget_password_commit_btn);
	}
	
	/**
	 * 
	 * @Title: setListener
	 * @Description: (设置监听)   
	 */
	private void setListener(){
		captchaBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: (初始化控件)   
	 */
	private void initView(){
		ExitUtils.getInstance().addActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onBack() {
		finish();
		return true;
	}


	/*
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/*
	 * 友盟统计
	 */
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

	/**
	 * Each branch casts msg.obj itself, so codes that are not handled never read it.
	 */
	private Handler forgetHandler = new Handler(){
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 106:
				ResponseData forgetData = (ResponseData) msg.obj;
				// The dialog is dismissed before the errorcode check, so it closes on failure as
				// well as on success.
				mDialog.dismiss();//关闭dialog
				if (forgetData != null && forgetData.getErrorcode() == 0) {
					CommUtils.toast(ForgetPwdActivity.this, R.string.reset_password_success);
					// The screen finishes only on success, so a failed reset leaves the inputs in
					// place for another try.
					finish();
				}

				break;
			case 107:
				ResponseData captchaData = (ResponseData) msg.obj;
				if (captchaData != null && captchaData.getErrorcode() == 0) {
					CommUtils.toast(ForgetPwdActivity.this, R.string.captcha_success);
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_forget_password_get_identify_code_btn:
			// A blank phone number stops the click before the countdown starts, so captchaBtn is
			// not locked when no request is sent.
			if(StringUtils.isBlank(mobiCode.getText().toString())){
				CommUtils.toast(this, R.string.user_name_null);
				break;
			}
			// The countdown on captchaBtn starts before the request is issued and runs whatever
			// the reply turns out to be.
			CountDownHelper countDownHelper = new CountDownHelper(captchaBtn,60,1);
			countDownHelper.start();
			mMainController.reqForgetCaptchaData(forgetHandler, mobiCode.getText().toString());
			break;
		case R.id.act_forget_password_commit_btn:
			// Only the password is checked here; the phone number and the code are sent as typed.
			if(StringUtils.isBlank(password.getText().toString())){
				CommUtils.toast(this, R.string.user_pass_null);
				break;
			}
			// UserData carries the phone number and the new password, while the code is passed to
			// reqForgetData as a separate argument.
			UserData userData = new UserData();
			userData.setMobicode(mobiCode.getText().toString());
			userData.setPassword(password.getText().toString());
			mMainController.reqForgetData(forgetHandler, userData, captchaCode.getText().toString());
			mDialog = DialogUtils.creatProgressDialog(this, getResources().getString(R.string.sending_request));
			break;
		default:
			break;
		}
	}



}
