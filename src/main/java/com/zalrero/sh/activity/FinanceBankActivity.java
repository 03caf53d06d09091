/*
 * Shows the user's bank card details and lets them submit or change those details using a
 * verification code. On creation it asks mMainController.loadBankData for the saved data. Every
 * reply comes back to bankHandler, which switches on msg.what. A reply with code 120 and errorcode
 * 0 fills the three fields, locks them, and hides the submit controls, so a card already on file
 * becomes read-only. Button clicks send the code request or the edited fields through the same
 * handler, and a successful 119 reply moves on to AccountActivity. The activity is in the
 * ExitUtils list from initView until onDestroy.
 */
package com.zalrero.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.AccountData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 银行卡信息
 */
public class FinanceBankActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private EditText mobiCode;
	private EditText bankCardEdt;
	private EditText bankNameEdt;
	private EditText accountNameEdt;
	private Button commitBtn;
	private Button identifyBtn;
	private String passwordStr;
	private TextView forgetText;
	private View mApplyVerify;
	private UserData userData;



	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_bank);
		// This must run before setListener and initView, because both of them use the view fields
		// it assigns.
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
		mobiCode = (EditText) findViewById(R.id.apply_detail_identify_edt);
		identifyBtn = (Button) findViewById(R.id.apply_detail_get_identify_code_btn);
		bankCardEdt = (EditText) findViewById(R.id.apply_detail_bank_card_num_edt);
		bankNameEdt = (EditText) findViewById(R.id.apply_detail_bank_name_edt);
		accountNameEdt = (EditText) findViewById(R.id.apply_detail_account_name_edt);
		commitBtn = (Button) findViewById(R.id.apply_bank_commit_btn);
		mBackBtn = (ImageView) findViewById(R.id.apply_bank_back_iv);
		mApplyVerify = findViewById(R.id.apply_verify_ly);
	}
	
	/**
	 * 
	 * @Title: setListener
	 * @Description: (设置监听)   
	 */
	private void setListener(){
		identifyBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: (初始化控件)   
	 */
	private void initView(){
		ExitUtils.getInstance().addActivity(this);

		// The data arrives later through bankHandler, so until then the form shows empty, editable
		// fields.
		mMainController.loadBankData(bankHandler);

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
		// This undoes the addActivity call made in initView.
		ExitUtils.getInstance().delActivity(this);
	}
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates it, which
	 * is the UI thread for an activity field, so the view updates in handleMessage run there.
	 */
	private Handler bankHandler = new Handler(){
		public void handleMessage(Message msg) {
			// The cast happens before the switch for every code, so a null obj reaches the
			// branches, which each check it before use.
			ResponseData data = (ResponseData) msg.obj;
			switch (msg.what) {
			case 119:
				// A null reply or a nonzero errorcode is passed over without any message, and the
				// screen stays as it is.
				if(data != null && data.getErrorcode() == 0){
					CommUtils.toast(FinanceBankActivity.this, R.string.perfect_bank_success);
					Intent intent = new Intent(FinanceBankActivity.this, AccountActivity.class);
					startActivity(intent);
					FinanceBankActivity.this.finish();
				}

				break;
			case 121:
				if(data != null && data.getErrorcode() == 0){
					CommUtils.toast(FinanceBankActivity.this, R.string.captcha_success);
				}
				break;
			case 120:
				if(data != null && data.getErrorcode() == 0){
					// The data payload is turned back into JSON text and parsed as AccountData; if
					// parsing gives null, the form stays editable.
					AccountData accountData = JsonUtils.fromJson(data.getData().toJSONString(), AccountData.class);
					if(accountData == null)return;
					bankCardEdt.setText(accountData.getCardnumber());
					bankNameEdt.setText(accountData.getOpenbank());
					accountNameEdt.setText(accountData.getOpenname());

					// Disabling the fields and hiding commitBtn and mApplyVerify means an existing
					// card cannot be resubmitted from this screen.
					bankCardEdt.setEnabled(false);
					bankNameEdt.setEnabled(false);
					accountNameEdt.setEnabled(false);

					commitBtn.setVisibility(View.GONE);
					mApplyVerify.setVisibility(View.GONE);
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
		case R.id.apply_bank_back_iv:
			finish();
			break;
		case R.id.apply_detail_get_identify_code_btn:
			// mobiCode here is the verification-code field (apply_detail_identify_edt), and it is
			// sent without a blank check.
			mMainController.reqBankCaptchaData(bankHandler,mobiCode.getText().toString());
			break;
		case R.id.apply_bank_commit_btn:
			// All four texts are sent exactly as typed, with no blank checks; the result is
			// handled in bankHandler.
			mMainController.reqModifyBankData(bankHandler,bankCardEdt.getText().toString(),bankNameEdt.getText().toString(),
					accountNameEdt.getText().toString(),mobiCode.getText().toString());

			break;
		default:
			break;
		}
	}

	/**
	 * This opens HomeActivity and finishes this screen so that Back does not return to it.
	 */
	private void toHome(){
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}
}
