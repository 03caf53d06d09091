/*
 * Registers an account with a phone number, captcha and password, then logs in straight away.
 * Button taps send requests through mMainController with registHandler as the reply target: code
 * 103 answers the captcha request, 104 the registration and 105 the login. A successful
 * registration hashes the stored password with md5Encode and sends the login from the handler, so
 * the three requests run in sequence and share regUserData. Depending on the login result the user
 * record is saved to shared preferences under "SP_USER_INFO_FLAG" and the user is sent to
 * AccountActivity or RegistDetailActivity, and this screen finishes.
 */
package com.zalrero.sh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.zalrero.sh.R;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.CountDownHelper;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.zalrero.sh.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 注册
 * 
 */
public class RegistActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on the register tap and kept open through the follow-up login; it is dismissed on a
     * failed registration or after the login reply.
     */
    private Dialog mDialog;

    private EditText mobiCode, captchaCode, password;

    private Button captchaBtn, registBtn;

    private ImageButton showPassBtn;// 密码显示

    /**
     * True after a tap that masked the password and false after one that revealed it; it starts
     * false, so the first tap applies masking whatever the layout showed.
     */
    private boolean isHidden = false;

    /**
     * Filled on the register tap with the phone number and password; the handler reuses it for the
     * login and may save it as the user record.
     */
    private UserData regUserData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);

        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mobiCode = (EditText) findViewById(R.id.act_regist_cell_phone_edt);
        captchaCode = (EditText) findViewById(R.id.act_regist_identify_edt);
        password = (EditText) findViewById(R.id.act_regist_step_one_password_edt);

        captchaBtn = (Button) findViewById(R.id.act_regist_get_identify_code_btn);
        registBtn = (Button) findViewById(R.id.act_regist_step_one_next_btn);

        showPassBtn = (ImageButton) findViewById(R.id.act_regist_step_one_password_show_ib);
    }

    private void setListener() {
        captchaBtn.setOnClickListener(this);
        registBtn.setOnClickListener(this);

        showPassBtn.setOnClickListener(this);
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
        case R.id.act_regist_get_identify_code_btn:
            // A blank phone number returns before the countdown starts, so the countdown only runs
            // for a request that is actually sent.
            if (StringUtils.isBlank(mobiCode.getText().toString())) {
                CommUtils.toast(RegistActivity.this, R.string.user_name_null);
                return;
            } else {
                // The countdown starts with the arguments 60 and 1 before the request goes out,
                // and nothing here stops it when the reply arrives, whether it succeeds or fails.
                CountDownHelper countDownHelper = new CountDownHelper(captchaBtn, 60, 1);
                countDownHelper.start();
                mMainController.reqRegistCaptchaData(registHandler, mobiCode.getText().toString());
            }
            break;
        case R.id.act_regist_step_one_password_show_ib:
            if (isHidden) {
                showPassBtn.setImageResource(R.drawable.pw_close);
                password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                showPassBtn.setImageResource(R.drawable.pw_show);
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            this.isHidden = !this.isHidden;
            password.postInvalidate();
            // After the switch the cursor is put at the end of the text, so typing continues after
            // the last character.
            CharSequence charSequence = password.getText();
            if (charSequence instanceof Spannable) {
                Spannable spanText = (Spannable) charSequence;
                Selection.setSelection(spanText, charSequence.length());
            }
            break;
        case R.id.act_regist_step_one_next_btn:
            // Both checks return before any request or dialog is made; the captcha field is not
            // checked and is sent even when empty.
            if (StringUtils.isBlank(mobiCode.getText().toString())) {
                CommUtils.toast(RegistActivity.this, R.string.user_name_null);
                return;
            } else if (StringUtils.isBlank(password.getText().toString())) {
                CommUtils.toast(RegistActivity.this, R.string.user_pass_null);
                return;
            }

            // A new UserData is built on each tap, so the handler always works with the values
            // from the latest submit.
            regUserData = new UserData();
            regUserData.setMobicode(mobiCode.getText().toString());
            regUserData.setPassword(password.getText().toString());

            // At this point regUserData holds the password as typed; the 104 handler hashes it
            // only before the login request.
            mMainController.reqRegistData(registHandler, regUserData, captchaCode.getText().toString());
            mDialog = DialogUtils.creatProgressDialog(RegistActivity.this,
                    getResources().getString(R.string.sending_request));
            break;
        }
    }

    /**
     * A field initializer creates the handler while the activity is being built on the main
     * thread, so replies are handled there and can touch the views.
     */
    private Handler registHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // captcha request answered
            case 103:
                // Any reply other than error code 0, including a null one, is reported as an
                // already registered number.
                ResponseData captchaData = (ResponseData) msg.obj;
                if (null != captchaData && 0 == captchaData.getErrorcode()) {
                    CommUtils.toast(RegistActivity.this, R.string.captcha_success);
                } else {
                    CommUtils.toast(RegistActivity.this, R.string.user_already_regist);
                }
                break;
            // registration answered
            case 104:
                ResponseData registData = (ResponseData) msg.obj;
                if (null != registData && 0 == registData.getErrorcode()) {
                    // Hashing replaces the password inside regUserData, so from here on it holds
                    // the md5 form, and that form is what a 309 login reply saves.
                    regUserData.setPassword(CommUtils.md5Encode(regUserData.getPassword()));
                    mMainController.reqLoginData(registHandler, regUserData);
                    // The dialog stays open here; it is dismissed when the 105 login reply
                    // arrives.
                    CommUtils.toast(RegistActivity.this, R.string.user_regist_success);
                } else {
                    // Every failed registration ends the flow here and is reported as a wrong
                    // captcha, whatever the error code.
                    mDialog.dismiss();
                    CommUtils.toast(RegistActivity.this, R.string.captcha_fillin_error);
                }
                break;
            // login answered
            case 105:
                // The dialog is dismissed after every login reply; a null reply or a code other
                // than 0 and 309 leaves the user on this screen with no message.
                ResponseData loginData = (ResponseData) msg.obj;
                if (null != loginData && 0 == loginData.getErrorcode()) { // 登陆成功
                    UserData userData = JsonUtils.fromJson(loginData.getData().toJSONString(), UserData.class);
                    SharedPrefUtils.setObject(mContext, "SP_USER_INFO_FLAG", userData);
                    toHome();
                } else if (null != loginData && 309 == loginData.getErrorcode()) { // 登陆成功，但是洗车行信息不齐全
                    // This saves the locally built regUserData rather than server data, so the
                    // stored record carries just the phone number and hashed password set on this
                    // screen.
                    SharedPrefUtils.setObject(mContext, "SP_USER_INFO_FLAG", regUserData);
                    toDetail();
                    CommUtils.toast(RegistActivity.this, R.string.merch_regist_noperfect);
                }
                mDialog.dismiss();
                break;
            }
        }
    };

    /**
     * Both exits finish this screen after starting the next one, so back does not return to the
     * registration form.
     */
    private void toHome() {
        Intent intent = new Intent(RegistActivity.this, AccountActivity.class);
        startActivity(intent);
        finish();
    }

    private void toDetail() {
        Intent intent = new Intent(RegistActivity.this, RegistDetailActivity.class);
        intent.putExtra("isModify", false);
        startActivity(intent);
        finish();
    }
}
