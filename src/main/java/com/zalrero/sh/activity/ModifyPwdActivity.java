/*
 * Lets a signed-in user change their password. The submit click first checks that the old password
 * is not blank and that the new one matches the confirmation. It then sends the stored user's
 * mobicode, the old password and the new password through mMainController and shows a progress
 * dialog. The reply arrives in modifyHandler with what 109; on error code 0, the stored user
 * record gets the MD5 of the new password and the screen closes.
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
import android.widget.ImageView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.zalrero.sh.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:修改密码界面
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	private EditText oldPassword,newPassword,cofmPassword;
	private ImageView mBackBtn;
	private Button submitBtn;
	/**
	 * Kept in a field because modifyHandler needs the new password after the request returns, to
	 * store its MD5.
	 */
	private String passwordStr;
	/**
	 * Shown when the request is sent and dismissed by modifyHandler when the reply arrives.
	 */
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		submitBtn = (Button) findViewById(R.id.act_modify_password_commit_btn);
		oldPassword = (EditText) findViewById(R.id.act_modify_password_old_pass_edt);
		newPassword = (EditText) findViewById(R.id.act_modify_password_new_edt);
		cofmPassword = (EditText) findViewById(R.id.act_modify_password_confirm_edt);
		mBackBtn = (ImageView) findViewById(R.id.modify_password_back_iv);
	}

	private void setListener() {
		submitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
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
		switch (v.getId()) {
		case R.id.modify_password_back_iv:
			finish();
			break;
		case R.id.act_modify_password_commit_btn:
			String oldpwd = oldPassword.getText().toString();
			passwordStr = newPassword.getText().toString();
			String cofmpwd = cofmPassword.getText().toString();
			// The checks run in order, so a blank old password is reported before a mismatch; only
			// the first failing check shows a toast.
			if (StringUtils.isBlank(oldPassword.getText().toString())) {
				CommUtils.toast(this, R.string.user_oldpass_null);
			} else if (!passwordStr.equals(cofmpwd)) {
				CommUtils.toast(this, R.string.confirm_password);
			} else {
				// The mobicode comes from the user record saved in shared preferences under
				// "SP_USER_INFO_FLAG"; without a saved record, no request is sent.
				UserData userData = SharedPrefUtils.getObject(
						mContext, "SP_USER_INFO_FLAG",
						UserData.class);
				if (userData != null) {
					mMainController.reqModifyPasswdData(modifyHandler,
							userData.getMobicode(), oldpwd, passwordStr);
				}
				mDialog = DialogUtils
						.creatProgressDialog(
								this,
								getResources().getString(
										R.string.sending_request));
			}

		default:
			break;
		}
	}

	/**
	 * Created while the activity is constructed, so messages are handled on the main thread and
	 * can touch views and dialogs directly.
	 */
	private Handler modifyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 109:
				ResponseData modifyData = (ResponseData) msg.obj;
				// Any reply with what 109, success or failure, closes the progress dialog first.
				mDialog.dismiss();
				if (modifyData != null && modifyData.getErrorcode() == 0) {
					UserData userData = SharedPrefUtils.getObject(
							mContext, "SP_USER_INFO_FLAG",
							UserData.class);
					// Updating the stored record keeps the locally saved password in step with the
					// change; it is stored as CommUtils.md5Encode of the new text, not as plain
					// text.
					userData.setPassword(CommUtils.md5Encode(passwordStr));
					SharedPrefUtils.setObject(mContext,
							"SP_USER_INFO_FLAG", userData);
					CommUtils.toast(ModifyPwdActivity.this,
							R.string.modify_password_success);
					finish();
				} else {
					CommUtils.toast(ModifyPwdActivity.this,
							R.string.user_password_error);
				}
				break;

			default:
				break;
			}
		}
	};

}
