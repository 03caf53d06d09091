/*
 * Shows a title and message with two buttons, one button, or a progress bar and one button, chosen
 * by the mode passed to the constructor. The text setters only store strings that initView applies
 * once in onCreate, so they must be called before the first show. setProgressText and setProgress
 * act on views directly and work only after onCreate in progress mode. Presses go to
 * OnDialogListener in the two-button layout and to OnOneButtonDialogListener for the single
 * button.
 */
package com.zalrero.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrero.sh.R;

public class TipDialog extends Dialog implements View.OnClickListener {
    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private Button mDoneButton;
    private OnDialogListener mOnDialogListener;
    private OnOneButtonDialogListener mOneButtonListener;

    // 具体的view需要改变的话就在initView中更新ui。
    private int mDialogMode;// 0=两键,1=一键
    private TextView mProgressText;
    private android.widget.ProgressBar mProgressBar;
    private View mProgressLayout;

    private String mTitle;
    private String mMessage;
    private String mPositive;
    private String mNegative;
    private String mDone;

    private Context mContext;

    public TipDialog(Context context) {
        // This constructor leaves the mode at 0, which gives the two-button layout.
        super(context, R.style.dialog);
    }

    public TipDialog(Context context, int mDialogMode) {
        super(context, R.style.dialog_untran);
        mContext = context;
        this.mDialogMode = mDialogMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_tip_layout);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mMessageTextView = (TextView) findViewById(R.id.dialog_content);

        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);

        mProgressLayout = findViewById(R.id.progress_layout);

        mDoneButton = (Button) findViewById(R.id.ok_button);
    }

    private void setListener() {
        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
        mDoneButton.setOnClickListener(this);
    }

    private void initView() {
        View two_button = findViewById(R.id.two_button);
        View one_button = findViewById(R.id.one_button);
        mTitleTextView.setText(mTitle);
        mMessageTextView.setText(mMessage);
        // 显示进度
        if (mDialogMode == 3) {
            // Mode 3 is the only case that looks up the progress text and bar, and its single
            // button takes the done text, not the positive text.
            mMessageTextView.setVisibility(View.GONE);

            mProgressLayout.setVisibility(View.VISIBLE);
            mProgressText = (TextView) findViewById(R.id.update_progresstext);
            mProgressBar = (android.widget.ProgressBar) findViewById(R.id.update_progressbar);
            one_button.setVisibility(View.VISIBLE);
            two_button.setVisibility(View.GONE);
            mDoneButton.setText(mDone);
        } else if (mDialogMode == 1) {// 只显示确定按钮
            mMessageTextView.setVisibility(View.VISIBLE);

            mProgressLayout.setVisibility(View.GONE);

            one_button.setVisibility(View.VISIBLE);
            two_button.setVisibility(View.GONE);
            mDoneButton.setText(mPositive);
        } else {// 显示确定及取消
            // Any mode other than 1 or 3, including 0, ends up here.
            mMessageTextView.setVisibility(View.VISIBLE);

            mProgressLayout.setVisibility(View.GONE);

            two_button.setVisibility(View.VISIBLE);
            one_button.setVisibility(View.GONE);
            mPositiveButton.setText(mPositive);
            mNegativeButton.setText(mNegative);
        }
    }

    public void setTitleText(String title) {
        mTitle = title;
    }

    public void setMessageText(String msg) {
        mMessage = msg;
    }

    public void setPositiveText(String text) {
        mPositive = text;
    }

    public void setNegativeText(String text) {
        mNegative = text;
    }

    public void setDoneText(String doneText) {
        mDone = doneText;
    }

    public void setProgressText(String text) {
        // mProgressText is assigned only in initView for mode 3, so this must be called after the
        // dialog is shown in that mode.
        this.mProgressText.setText(text);
    }

    public void setProgress(int progress) {
        // Same rule as setProgressText: the bar is found only in mode 3 after onCreate.
        this.mProgressBar.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button: {
                // In the two-button layout the listener is called without a null check, so
                // setOnDialogListener must come first.
                mOnDialogListener.onPositiveButton();
                dismiss();
                break;
            }
            case R.id.negative_button: {
                // This press does not close the dialog; the listener decides whether to dismiss
                // it.
                mOnDialogListener.onNegativeButton();
                break;
            }
            // The single button in modes 1 and 3 needs setOnOneButtonDialogListener, since its
            // listener is called without a null check.
            case R.id.ok_button: {
                // 一键及进度模式的按钮：通知后关闭
                mOneButtonListener.onPositiveButton();
                dismiss();
                break;
            }

        }
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day);
    }

    public interface OnDialogListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    public interface OnOneButtonDialogListener {
        void onPositiveButton();
    }

    public void setOnOneButtonDialogListener(OnOneButtonDialogListener listener) {
        mOneButtonListener = listener;
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

}
