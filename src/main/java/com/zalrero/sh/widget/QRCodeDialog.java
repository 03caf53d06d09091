/*
 * Shows a titled dialog with a QR code image drawn from a string, plus up to three info lines
 * given as string resource ids. The setters only store values, and initView reads them once during
 * onCreate, so they must be called before the dialog is first shown. Only the confirm button
 * responds: it notifies the confirm listener, if one is set, and closes the dialog.
 */
package com.zalrero.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.utils.CommUtils;

public class QRCodeDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mConfirmButton;
    private OnChoiceListener mOnChoiceListener;
    private OnConfirmListener mOnConfirmListener;
    private ImageView mQRcodeImage;
    private TextView mQrInfoText1;
    private TextView mQrInfoText2;
    private TextView mQrInfoText3;

    /**
     * String resource ids, where 0 means not set.
     */
    private int mTitle;
    private int mConfirm;
    private int mPositive;
    private int mNegative;
    private int mInfo1;
    private int mInfo2;
    private int mInfo3;
    private String mQRCode;

    private Context mContext;

    public QRCodeDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_layout);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mConfirmButton = (Button) findViewById(R.id.confirm_button);
        mQRcodeImage = (ImageView) findViewById(R.id.service_qrcode_iv);
        mQrInfoText1 = (TextView) findViewById(R.id.qr_info1);
        mQrInfoText2 = (TextView) findViewById(R.id.qr_info2);
        mQrInfoText3 = (TextView) findViewById(R.id.qr_info3);
    }

    private void setListener() {
        // 只有确认按钮有点击监听：通知已注册的确认监听者后关闭
        mConfirmButton.setOnClickListener(this);
    }

    private void initView() {
        // The title goes through setText(int) with no zero check, so a title resource must be
        // supplied before show.
        mTitleTextView.setText(mTitle);
        // An info line with id 0 is removed from the layout, not left blank.
        if (mInfo1 != 0) {
            mQrInfoText1.setText(mInfo1);
        } else {
            mQrInfoText1.setVisibility(View.GONE);
        }
        if (mInfo2 != 0) {
            mQrInfoText2.setText(mInfo2);
        } else {
            mQrInfoText2.setVisibility(View.GONE);
        }
        if (mInfo3 != 0) {
            mQrInfoText3.setText(mInfo3);
        } else {
            mQrInfoText3.setVisibility(View.GONE);
        }
        // 按钮文字同样为0时保留布局中的文字
        if (mConfirm != 0) {
            mConfirmButton.setText(mConfirm);
        }
        if (mPositive != 0) {
            mPositiveButton.setText(mPositive);
        }
        if (mNegative != 0) {
            mNegativeButton.setText(mNegative);
        }
        // The bitmap is built at 500 by 500 pixels from mQRCode each time the dialog is created,
        // so the string must be set before show.
        Bitmap bitmap = CommUtils.createQRCodeBitmap(mQRCode, 500, 500);
        mQRcodeImage.setImageBitmap(bitmap);
    }

    public void setTitleText(int title) {
        mTitle = title;
    }

    public void setConfirmText(int confirm) {
        mConfirm = confirm;
    }

    /**
     * Passing 0 for any of the three hides that line.
     */
    public void setInfo(int info1, int info2, int info3) {
        mInfo1 = info1;
        mInfo2 = info2;
        mInfo3 = info3;
    }

    public void setChoiceText(int positive, int negative) {
        mPositive = positive;
        mNegative = negative;
    }

    public void setQRcodeInfo(String qrCode) {
        mQRCode = qrCode;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_button: {
                // The listener is optional; the dialog closes either way.
                if (mOnConfirmListener != null) {
                    mOnConfirmListener.onConfirmButton();
                }
                dismiss();
                break;
            }
        }
    }

    public interface OnChoiceListener {
        void onPositiveButton(String selected);

        void onNegativeButton();
    }

    public void setOnChoiceListener(OnChoiceListener listener) {
        mOnChoiceListener = listener;
    }

    public interface OnConfirmListener {
        void onConfirmButton();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        mOnConfirmListener = listener;
    }

}
