/*
 * Shows the amount passed from FinanceActivity, prefills bank account fields from the server and
 * submits a withdrawal for the passed order list. initView requests the bank data and opens a
 * progress dialog. financeHandler fills and locks the fields on code 120 and, on code 118, either
 * opens FinanceResultActivity or shows an error toast. Both branches close whichever dialog
 * mDialog refers to at that moment.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.AccountData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * @Description:提款申请页面
 */
public class FinanceApplyActivity extends BaseActivity implements View.OnClickListener {

	private TextView mEnableAmountText;
	private EditText mBankCardNumEdt;
	private EditText mBankNameEdt;
	private EditText mAccountNameEdt;
	private Button mApplyCommitBtn;
	private ImageView mBackBtn;
	/**
	 * Trade codes from the "orderidlist" extra, sent as JSON on commit.
	 */
	private ArrayList<String> mOrderList;
	private Dialog mDialog;
	/**
	 * Amount from the "banlance" extra, 0.00 if it is absent; it is shown here and passed on to
	 * the result screen as text.
	 */
	private double mEnableBanlance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_apply);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mEnableAmountText = (TextView) findViewById(R.id.apply_enable_amount_tv);
		mBankCardNumEdt = (EditText) findViewById(R.id.apply_bank_card_num_edt);
		mBankNameEdt = (EditText) findViewById(R.id.apply_bank_name_edt);
		mAccountNameEdt = (EditText) findViewById(R.id.apply_account_name_edt);
		mApplyCommitBtn = (Button) findViewById(R.id.apply_detail_commit_btn);
		mBackBtn = (ImageView) findViewById(R.id.apply_detail_back_iv);
	}

	private void setListener() {
		mApplyCommitBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// The request goes out before the dialog is created; the reply is handled on the UI thread
		// only after initView returns, so mDialog is set by the time it is dismissed.
		mMainController.loadBankData(financeHandler);
		mDialog = DialogUtils.creatProgressDialog(this,
				getResources().getString(R.string.request_bank_info));
		mOrderList = getIntent().getStringArrayListExtra("orderidlist");
		mEnableBanlance = getIntent().getDoubleExtra("banlance", 0.00);
		mEnableAmountText.setText(getResources().getString(
				R.string.finance_rmb, String.valueOf(mEnableBanlance)));
	}

	/**
	 * 处理提款数据的Handler
	 */
	private Handler financeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			case 120:
				if (responseData != null && responseData.getErrorcode() == 0) {
					AccountData accountData = JsonUtils.fromJson(responseData
							.getData().toJSONString(), AccountData.class);
					if (accountData != null) {
						mBankCardNumEdt.setText(accountData.getCardnumber());
						mBankNameEdt.setText(accountData.getOpenbank());
						mAccountNameEdt.setText(accountData.getOpenname());
						// Fields are locked only when an account record came back; otherwise they
						// stay empty and editable.
						mBankCardNumEdt.setEnabled(false);
						mBankNameEdt.setEnabled(false);
						mAccountNameEdt.setEnabled(false);
					}
				}
				// Dismissed on every 120 reply, whether or not it succeeded.
				mDialog.dismiss();
				break;

			case 118:
				if (responseData != null && responseData.getErrorcode() == 0) {
					Intent intent = new Intent(FinanceApplyActivity.this,
							FinanceResultActivity.class);
					// The card number is read from the field, so it is the prefilled value or
					// whatever the user typed.
					intent.putExtra("banknumber", mBankCardNumEdt.getText()
							.toString());
					intent.putExtra("bankmoney",
							String.valueOf(mEnableBanlance));
					startActivity(intent);
				} else if (responseData != null
						&& responseData.getErrorcode() == 1201) {
					CommUtils.toast(FinanceApplyActivity.this,
							R.string.apply_withdraw_error);
				}
				mDialog.dismiss();
				break;
			}
		}
	};

	/**
	 * 物理按键。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按返回键的处理。
	 */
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
		case R.id.apply_detail_back_iv:
			finish();
			break;

		case R.id.apply_detail_commit_btn:
			// Only the order list goes into the request; the bank fields are not sent. The new
			// dialog replaces mDialog, so the 118 reply dismisses this one.
			mMainController.reqFinanceApplyData(financeHandler,
					JsonUtils.toJsonString(mOrderList));
			mDialog = DialogUtils.creatProgressDialog(this,
					getResources().getString(R.string.sending_request));
			break;
		}
	}

}
