/*
 * Shows a full-screen, non-cancelable loading animation that closes itself two seconds after each
 * show, unless the back key has been pressed. show bumps a counter and starts a one-shot timer
 * tagged with it; the timer thread posts dismissTask to the Handler, which dismisses and notifies
 * the time-over listener only if back was not pressed. dismiss clears the back flag, so the next
 * show starts fresh.
 */
package com.zalrero.sh.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalrero.sh.R;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressBar extends Dialog {

    DialogBackListener backListener;
    DialogTimeOverListener timeOverListener;
    private Context context = null;
    private TextView tv_loading;
    private ViewFlipper flipperView;
    /**
     * Counts shows; a timer acts only if this still equals the value it started with. Example:
     * show (id 1), dismiss, show again (id 2) within two seconds; the first timer sees 2, not 1,
     * and does nothing.
     */
    private int id;
    // 类型，为0时隐藏加载文字
    private int type = 0;
    /**
     * Set by the back key and cleared in dismiss; while true, the timeout leaves the dialog open.
     */
    private boolean isback = false;

    public ProgressBar(Context context, int type) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        initView();
        setCancelable(false);
    }

    private void initView() {
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        if (type == 0) {
            tv_loading.setVisibility(View.GONE);
        } else {
            // Any nonzero type hides the text but keeps its space in the layout.
            tv_loading.setVisibility(View.INVISIBLE);
        }
        flipperView = (ViewFlipper) findViewById(R.id.loadingProgress);
        // The flipper advances a frame every 60 ms to animate the indicator.
        flipperView.setFlipInterval(60);
        flipperView.startFlipping();
    }

    // 超时后若未按返回键则关闭对话框并通知
    Handler dialoghandler = new Handler();
    /**
     * Runs on the thread the Handler was bound to when the dialog was built, not on the timer
     * thread.
     */
    Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (!isback) {
                dismiss();
                if (timeOverListener != null) {
                    timeOverListener.DialogTimeOver();
                }
            }
        }
    };

    private void SetDialogTimer(final int id) {
        // A daemon timer, one per show, so it does not keep the process alive.
        Timer doTime = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (isShowing() && ProgressBar.this.id == id) {
                    dialoghandler.post(dismissTask);
                }
            }
        };
        doTime.schedule(task, 2000);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.i("progressBar", "key_back");
            // Back does not close this non-cancelable dialog; it only holds off the pending
            // timeout and tells the back listener.
            isback = true;
            if (backListener != null) {
                backListener.DialogBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            SetDialogTimer(++id);
            super.show();
        }

    }

    @Override
    public void dismiss() {
        isback = false;
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setDialogTimeOverListener(
            DialogTimeOverListener timeOverListener) {
        this.timeOverListener = timeOverListener;
    }

    public void setDialogBackListener(DialogBackListener backListener) {
        this.backListener = backListener;
    }

    public interface DialogTimeOverListener {
        void DialogTimeOver();
    }

    public interface DialogBackListener {
        void DialogBack();
    }

}
