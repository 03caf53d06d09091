/*
 * Login screen that checks the phone and password fields are not blank, hashes the password with
 * MD5 and sends the pair through the inherited controller, showing a progress dialog while it
 * waits. loginHandler branches on the reply's error code. Code 0 and code 310 cache the merchant
 * record (marked verified or not) together with the user record and open HomeActivity. Code 309
 * caches only the user record and opens the detail form. Code 300 shows a password error. Every
 * reply closes the progress dialog.
 */
package com.zalrero.sh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.zalrero.sh.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	// 登录按钮
	private Button loginBtn;
	// 注册按钮
	private Button registBtn;
	// 手机号输入框
	private EditText mobiCode;
	// 密码输入框
	private EditText password;
	// 忘记密码Textview
	private TextView forgetText;
	// 发送请求提示框
	private Dialog mDialog;
	// 用户信息数据
	private UserData userData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Views must be found before setListener attaches listeners to them.
		findViewById();
		setListener();
		initView();
	}

	/**
	 * 
	 * @Title: findViewById()
	 * @Description: TODO(初始化界面，查找所有View)
	 * @param
	 * @return void
	 */
	private void findViewById() {
		loginBtn = (Button) findViewById(R.id.act_login_login_btn);
		registBtn = (Button) findViewById(R.id.act_login_regist_btn);
		mobiCode = (EditText) findViewById(R.id.act_login_cell_phone_number_edt);
		password = (EditText) findViewById(R.id.act_login_password_edt);
		forgetText = (TextView) findViewById(R.id.act_login_forget_password);
	}

	/**
	 * 
	 * @Title: setListener()
	 * @Description: TODO(给UI控件增加各种事件监听)
	 * @param
	 * @return void
	 */
	private void setListener() {
		// 给button绑定监听事件
		loginBtn.setOnClickListener(this);
		registBtn.setOnClickListener(this);
		forgetText.setOnClickListener(this);

	}

	/**
	 * 
	 * @Title: initView()
	 * @Description: TODO(初始化界面)
	 * @param
	 * @return void
	 */
	private void initView() {
		// Registered here and removed in onDestroy so the ExitUtils list matches the live
		// activity.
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
		Intent intent;
		switch (v.getId()) {
		// 忘记密码
		case R.id.act_login_forget_password:
			intent = new Intent(this, ForgetPwdActivity.class);
			// CLEAR_TOP reuses an existing ForgetPwdActivity in the task, closing the screens
			// above it, instead of stacking a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// 跳转到忘记密码界面
			startActivity(intent);
			break;
		// 登录
		case R.id.act_login_login_btn:

			// 判断用户名不为空
			if (StringUtils.isBlank(mobiCode.getText().toString())) {
				// Each failed check shows a toast and returns before any request is sent or any
				// dialog is created.
				CommUtils.toast(LoginActivity.this, R.string.user_name_null);
				return;
			}
			// 判断密码不为空
			if (StringUtils.isBlank(password.getText().toString())) {
				CommUtils.toast(LoginActivity.this, R.string.user_pass_null);
				return;
			}

			// 用户登录
			userData = new UserData();
			// The phone number is sent as typed, while the password is replaced by its MD5 hash,
			// so both the request and the cached SP_USER_INFO_FLAG record hold the hash rather
			// than the plain text.
			userData.setMobicode(mobiCode.getText().toString());
			userData.setPassword(CommUtils.md5Encode(password.getText()
					.toString()));
			// The reply comes back to loginHandler as message 105, where the progress dialog
			// opened next is dismissed.
			mMainController.reqLoginData(loginHandler, userData);
			mDialog = DialogUtils.creatProgressDialog(this, getResources()
					.getString(R.string.sending_request));
			break;
		// 注册按钮
		case R.id.act_login_regist_btn:
			intent = new Intent(this, RegistActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps userData from the click that sent the request, so the record cached here is the one
	 * just submitted.
	 */
	private Handler loginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData loginData;
			MerchData merchData;
			switch (msg.what) {
			// 登录结果
			case 105:
				loginData = (ResponseData) msg.obj;
				if (loginData == null) {
					// 无响应数据，只关闭提示框
				} else if (loginData.getErrorcode() == 0) {
					// 无错误码表示登录成功
					merchData = JsonUtils.fromJson(loginData.getData()
							.toJSONString(), MerchData.class);
					merchData.setVerify(true);
					SharedPrefUtils
							.setObject(LoginActivity.this.mContext,
									"SP_MERCH_INFO_FLAG",
									merchData);
					SharedPrefUtils.setObject(LoginActivity.this.mContext,
							"SP_USER_INFO_FLAG", userData);
					// 跳转到SH主界面
					toHome();
				} else if (loginData.getErrorcode() == 309) {
					// 请跳转到填写资料界面
					CommUtils.toast(LoginActivity.this,
							R.string.merch_regist_noperfect);
					// 增加用户数据Cache
					SharedPrefUtils.setObject(LoginActivity.this.mContext,
							"SP_USER_INFO_FLAG", userData);
					// On code 309 only the user record is written, so SP_MERCH_INFO_FLAG keeps
					// whatever an earlier login stored.
					toDetail();
				} else if (loginData.getErrorcode() == 310) {
					// 已经填写完成了，尚在审核中
					merchData = JsonUtils.fromJson(loginData.getData()
							.toJSONString(), MerchData.class);
					// Code 310 marks the merchant as unverified but still opens HomeActivity after
					// the toast.
					merchData.setVerify(false);
					SharedPrefUtils
							.setObject(LoginActivity.this.mContext,
									"SP_MERCH_INFO_FLAG",
									merchData);
					SharedPrefUtils.setObject(LoginActivity.this.mContext,
							"SP_USER_INFO_FLAG", userData);
					CommUtils.toast(LoginActivity.this,
							R.string.merch_verify_already_limit);
					toHome();
				} else if (loginData.getErrorcode() == 300) {
					// 用户名和密码不匹配
					CommUtils.toast(LoginActivity.this,
							R.string.user_password_error);
				}
				// Runs for every 105 reply, including null data and unlisted codes, which
				// otherwise give no feedback.
				mDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * @Title: toHome()
	 * @Description: TODO(跳转到HomeActivity)
	 * @param
	 * @return void
	 */
	private void toHome() {
		// Finishing after the start call keeps the login screen off the back stack, so pressing
		// back in HomeActivity does not return here.
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 跳转到主界面
		startActivity(intent);
		// 结束当前界面
		this.finish();

	}

	private void toDetail() {
		// Finishing the login screen here as well means pressing back in the detail form does not
		// return to it.
		Intent intent = new Intent(this, RegistDetailActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// 跳转到填写资料界面
		startActivity(intent);
		// 结束当前界面
		this.finish();

	}
}
