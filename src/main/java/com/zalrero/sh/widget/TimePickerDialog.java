/*
 * Lets the user pick a start and an end time on two wheels filled from the same string array
 * resource, and returns the chosen texts through OnDialogListener. onCreate finds the views and
 * wires the listeners, then initView fills the wheels, sets default rows and reads their texts
 * back, so startTime and endTime hold values even if the user never scrolls. Each wheel's
 * endSelect replaces its stored text, and the positive button passes both to the listener and
 * closes.
 */
package com.zalrero.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalrero.sh.R;

import java.util.Arrays;
import java.util.Calendar;

public class TimePickerDialog extends Dialog implements View.OnClickListener {
    private WheelView mStartTimeView;
    private WheelView mEndTimeView;
    private TextView mTitleTextView;
    private Button mPositiveButton;
    private Button mNegativeButton;
    private OnDialogListener mOnDialogListener;
    private String startTime;
    private String endTime;
    private String mTitle;

    private Context mContext;

    public TimePickerDialog(Context context) {
        super(context, R.style.dialog_untran);
        mContext = context;
    }

    public TimePickerDialog(Context context, Calendar calendar) {
        super(context, R.style.dialog_untran);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_time_layout);
        findView();
        setListener();
        initView();
    }

    private void findView() {
        mTitleTextView = (TextView) findViewById(R.id.dialog_title);
        mPositiveButton = (Button) findViewById(R.id.positive_button);
        mNegativeButton = (Button) findViewById(R.id.negative_button);
        mStartTimeView = (WheelView) findViewById(R.id.startTime);
        mEndTimeView = (WheelView) findViewById(R.id.endTime);
    }

    private void initView() {
        // The title is read here, so setTitleText must be called before the dialog is first shown.
        mTitleTextView.setText(mTitle);
        String[] times = mContext.getResources().getStringArray(R.array.service_times);
        mStartTimeView.setData(Arrays.asList(times));
        // The defaults are positions in service_times, 7 for the start and 17 for the end, so
        // reordering that array changes which times they select.
        mStartTimeView.setDefault(7);
        // Reading the text back from the wheel, not using a literal, keeps the stored value in
        // step with the row it shows.
        startTime = mStartTimeView.getSelectedText();
        mEndTimeView.setData(Arrays.asList(times));
        mEndTimeView.setDefault(17);
        endTime = mEndTimeView.getSelectedText();
    }

    public void setTitleText(String title) {
        mTitle = title;
    }

    private void setListener() {
        mStartTimeView.setOnSelectListener(OnStartTimeSelectListener);
        mEndTimeView.setOnSelectListener(OnEndTimeSelectListener);

        mPositiveButton.setOnClickListener(this);
        mNegativeButton.setOnClickListener(this);
    }

    private WheelView.OnSelectListener OnStartTimeSelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            // Only the position where scrolling stops is kept; the in-progress selecting callback
            // is ignored.
            startTime = text;

        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    private WheelView.OnSelectListener OnEndTimeSelectListener = new WheelView.OnSelectListener() {
        @Override
        public void endSelect(int id, String text) {
            endTime = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.positive_button: {
                // Both texts are passed as chosen, without comparing them; the listener is called
                // without a null check, so it must be set first.
                mOnDialogListener.onPositiveButton(startTime, endTime);
                dismiss();
                break;
            }
            case R.id.negative_button: {
                dismiss();
                break;
            }
        }
    }

    public interface OnDateTimeSetListener {
        void onDateTimeSet(int year, int month, int day);
    }

    public interface OnDialogListener {
        void onPositiveButton(String startTime, String endTime);
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

}
