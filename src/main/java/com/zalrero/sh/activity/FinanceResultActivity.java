/*
 * Final step of a withdrawal. It shows the card number and the amount from the banknumber and
 * bankmoney extras, with the amount formatted through the finance_rmb string. The complete button
 * returns to HomeActivity and finishes this screen.
 */
package com.zalrero.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.utils.ExitUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @Description:提现申请结果页面
 */
public class FinanceResultActivity extends BaseActivity implements View.OnClickListener {
	private TextView mBankNumberText;
	private TextView mBankMoneyText;
	private View mCompleteBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_result);
		mBankNumberText = (TextView) findViewById(R.id.bank_number_tv);
		mBankMoneyText = (TextView) findViewById(R.id.bank_money_tv);
		mCompleteBtn = findViewById(R.id.apply_withdraw_complete);
		mCompleteBtn.setOnClickListener(this);
		initView();
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// 收款银行卡号和提现金额
		mBankNumberText.setText(getIntent().getStringExtra("banknumber"));
		// getString with arguments formats like String.format, so a missing bankmoney extra
		// appears as the text "null".
		mBankMoneyText.setText(getResources().getString(R.string.finance_rmb,
				getIntent().getStringExtra("bankmoney")));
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
		if (v.getId() == R.id.apply_withdraw_complete) {
			// 提现结束：回到主界面，关闭其上的列表、申请与结果界面
			Intent intent = new Intent(this, HomeActivity.class);
			// CLEAR_TOP closes every screen above an existing HomeActivity in the task. SINGLE_TOP
			// then delivers the intent to that same instance instead of creating a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}
	}
}
