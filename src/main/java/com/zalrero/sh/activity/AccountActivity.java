/*
 * Account menu screen. Its rows open the store-info editor (RegistDetailActivity with isModify set
 * to true), the bank-card screen and the password screen. The logout row reads the stored user
 * under SP_USER_INFO_FLAG and passes that user's mobicode and logoutHandler to the controller,
 * then shows a progress dialog. When the reply arrives, the handler closes the dialog. On
 * errorcode 0 it clears the stored user and restarts at the login screen.
 */
package com.zalrero.sh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:我的账户界面（门店信息、银行卡、修改密码、注销）
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private View mShopInfoView;
	private View mBankInfoView;
	private View mModifyPwdView;
	private View mLogoutView;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.account_back_iv);
		mShopInfoView = findViewById(R.id.my_account_shop_info_rl);
		mBankInfoView = findViewById(R.id.my_account_bank_info_rl);
		mModifyPwdView = findViewById(R.id.my_account_modify_password_rl);
		mLogoutView = findViewById(R.id.my_account_logout_commit_ll);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mShopInfoView.setOnClickListener(this);
		mBankInfoView.setOnClickListener(this);
		mModifyPwdView.setOnClickListener(this);
		mLogoutView.setOnClickListener(this);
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
		case R.id.account_back_iv:
			finish();
			break;
		case R.id.my_account_shop_info_rl:
			// 修改门店信息
			Intent detailIntent = new Intent(this, RegistDetailActivity.class);
			detailIntent.putExtra("isModify", true);
			startActivity(detailIntent);
			break;
		case R.id.my_account_bank_info_rl:
			startActivity(new Intent(this, FinanceBankActivity.class));
			break;
		case R.id.my_account_modify_password_rl:
			startActivity(new Intent(this, ModifyPwdActivity.class));
			break;
		case R.id.my_account_logout_commit_ll:
			UserData userData = SharedPrefUtils.getObject(mContext,
					"SP_USER_INFO_FLAG", UserData.class);
			// With no stored user, nothing is sent and no dialog opens, so the click does nothing.
			if (userData != null) {
				mMainController.reqLogoutData(logoutHandler,
						userData.getMobicode());
				mDialog = DialogUtils.creatProgressDialog(this,
						getResources().getString(R.string.sending_request));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * logoutHandler is given to reqLogoutData; only message code 110 is acted on, and any other
	 * code is ignored.
	 */
	private Handler logoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 110:
				ResponseData logoutData = (ResponseData) msg.obj;
				// 400为会话失效，重新登录后会再次注销，等待那次的结果
				if (logoutData != null && logoutData.getErrorcode() == 400) {
					break;
				}
				if (mDialog != null) {
					mDialog.dismiss();
				}
				// A null response or any code other than 0 and 400 only closes the dialog and
				// leaves the stored user in place.
				if (logoutData != null && logoutData.getErrorcode() == 0) {
					SharedPrefUtils.setObject(mContext, "SP_USER_INFO_FLAG",
							null);
					toLogin();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 进入登录界面，并关闭之前的所有界面
	 */
	private void toLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// NEW_TASK together with CLEAR_TASK empties the whole task, so pressing back on the login
		// screen cannot return to the account pages.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}
}
