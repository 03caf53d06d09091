/*
 * Shows a withdrawal form for promotion earnings: the order id list and the available balance
 * arrive as intent extras, the bank account is fetched when the screen opens, and the submit
 * button sends the orders to the server. Both requests go through mMainController with
 * promoteHandler as the reply target, which handles code 120 for the bank data and code 124 for
 * the withdraw answer. A progress dialog is created right after each request and kept in mDialog,
 * and the handler dismisses it once the reply is processed. A successful withdrawal opens
 * FinanceResultActivity with the card number and the balance as strings.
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

public class PromoteWithdrawActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds the dialog of the latest request; each request replaces the reference, so each reply
     * dismisses the dialog made for it.
     */
    private Dialog mDialog;

    private ImageView mBackBtn;
    private TextView mEnableAmountText;
    private Button mApplyCommitBtn;
    private EditText mBankCardNumEdt, mBankNameEdt, mAccountNameEdt;

    /**
     * Order ids from the "orderidlist" extra, or null if the caller left the extra out; all of
     * them are submitted together as one JSON string.
     */
    private ArrayList<String> mOrderList;
    /**
     * Balance from the "banlance" extra, 0 when absent; it is only displayed and passed on, never
     * checked against anything here.
     */
    private double mEnableBanlance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_apply);

        // The steps run in this order because setListener and initView use the view fields that
        // findViewById fills in.
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {

        mEnableAmountText = (TextView) this.findViewById(R.id.apply_enable_amount_tv);

        mBankCardNumEdt = (EditText) this.findViewById(R.id.apply_bank_card_num_edt);
        mBankNameEdt = (EditText) this.findViewById(R.id.apply_bank_name_edt);
        mAccountNameEdt = (EditText) this.findViewById(R.id.apply_account_name_edt);

        mApplyCommitBtn = (Button) this.findViewById(R.id.apply_detail_commit_btn);

        mBackBtn = (ImageView) this.findViewById(R.id.apply_detail_back_iv);
    }

    private void setListener() {

        mApplyCommitBtn.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);
    }

    private void initView() {
        ExitUtils.getInstance().addActivity(this);
        // The bank request is sent before mDialog is assigned. This is fine because promoteHandler
        // runs on the main thread, so message 120 cannot be handled until initView returns.
        mMainController.loadBankData(promoteHandler);

        mDialog = DialogUtils.creatProgressDialog(PromoteWithdrawActivity.this,
                getResources().getString(R.string.request_bank_info));

        mOrderList = getIntent().getStringArrayListExtra("orderidlist");
        mEnableBanlance = getIntent().getDoubleExtra("banlance", 0);
        // The balance is shown through String.valueOf of the double, so a balance of 50 appears as
        // "50.0" inside the finance_rmb format.
        mEnableAmountText.setText(getResources().getString(R.string.finance_rmb, String.valueOf(mEnableBanlance)));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onBack() {
        this.finish();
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
        case R.id.apply_detail_commit_btn:

            // The bank fields on screen are not part of the request; only the order ids are sent,
            // and the card number is read back from its field on success.
            mMainController.reqPromoteWithdrawData(promoteHandler, JsonUtils.toJsonString(mOrderList));
            mDialog = DialogUtils.creatProgressDialog(PromoteWithdrawActivity.this,
                    getResources().getString(R.string.sending_request));
            break;
        case R.id.apply_detail_back_iv:
            this.finish();
            break;
        }

    }

    private Handler promoteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            ResponseData responseData = (ResponseData) msg.obj;

            switch (msg.what) {

            // bank account data loaded
            case 120:

                // Only a reply with error code 0 fills the form; any other reply leaves the three
                // fields empty and editable.
                if (null != responseData && 0 == responseData.getErrorcode()) {
                    AccountData accountData = JsonUtils.fromJson(responseData.getData().toJSONString(),
                            AccountData.class);
                    if (null != accountData) {

                        mBankCardNumEdt.setText(accountData.getCardnumber());
                        mBankNameEdt.setText(accountData.getOpenbank());
                        mAccountNameEdt.setText(accountData.getOpenname());

                        // Locking the filled fields keeps the card number that is later passed to
                        // the result page equal to the one the server returned.
                        mBankCardNumEdt.setEnabled(false);
                        mBankNameEdt.setEnabled(false);
                        mAccountNameEdt.setEnabled(false);

                    }
                }

                mDialog.dismiss();

                break;

            // withdraw request answered
            case 124:

                if (null != responseData && 0 == responseData.getErrorcode()) {

                    Intent intent = new Intent(PromoteWithdrawActivity.this, FinanceResultActivity.class);

                    intent.putExtra("banknumber", mBankCardNumEdt.getText().toString());
                    intent.putExtra("bankmoney", String.valueOf(mEnableBanlance));

                    startActivity(intent);

                } else if (null != responseData && 1201 == responseData.getErrorcode()) {

                    // Code 1201 gets a withdraw error toast; a null reply or any other non-zero
                    // code just closes the dialog with no message.
                    CommUtils.toast(PromoteWithdrawActivity.this, R.string.apply_withdraw_error);
                }

                mDialog.dismiss();
                break;

            }
        }
    };

}
