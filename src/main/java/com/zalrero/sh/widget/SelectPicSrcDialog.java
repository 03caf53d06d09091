/*
 * Asks the user to choose between camera and picture and reports the choice through
 * OnDialogListener. onCreate inflates the layout and routes both buttons to onClick, which calls
 * the matching listener method and then closes the dialog.
 */
package com.zalrero.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrero.sh.R;

import java.util.Calendar;

public class SelectPicSrcDialog extends Dialog implements View.OnClickListener {

    private Button mCameraButton;
    private Button mPictureButton;
    private OnDialogListener mOnDialogListener;

    private Context mContext;

    public SelectPicSrcDialog(Context context) {
        super(context, R.style.dialog_untran);
        mContext = context;
    }

    public SelectPicSrcDialog(Context context, Calendar calendar) {
        super(context, R.style.dialog_untran);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_layout);
        findView();
        setListener();
    }

    private void findView() {
        mCameraButton = (Button) findViewById(R.id.camera_button);
        mPictureButton = (Button) findViewById(R.id.picture_button);
    }

    private void setListener() {
        mCameraButton.setOnClickListener(this);
        mPictureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_button: {
                // The listener is called without a null check, so setOnDialogListener must come
                // before either button is pressed.
                mOnDialogListener.onCameraButton();
                // Closing comes after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
                break;
            }
            case R.id.picture_button: {
                mOnDialogListener.onPictureButton();
                dismiss();
                break;
            }
            default:
                break;
        }
    }

    public interface OnDialogListener {
        void onCameraButton();
        void onPictureButton();
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mOnDialogListener = listener;
    }

}
