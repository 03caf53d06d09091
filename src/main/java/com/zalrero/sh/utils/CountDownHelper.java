/*
 * Disables a button and shows the seconds left on its label, then enables it again and restores
 * the label when the timer finishes. The constructor only saves the label and builds the timer;
 * nothing changes until start is called.
 */
package com.zalrero.sh.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 按钮倒计时：期间不可点并显示剩余秒数，结束后恢复
 */
public class CountDownHelper {

	private final Button button;
	private final CharSequence originalText;
	private final CountDownTimer timer;

	/**
	 * @param button 按钮
	 * @param seconds 总秒数
	 * @param step 间隔秒数
	 */
	public CountDownHelper(Button button, int seconds, int step) {
		this.button = button;
		// Captured once at construction, so any text set on the button before or during the
		// countdown is replaced by this on finish.
		this.originalText = button.getText();
		timer = new CountDownTimer(seconds * 1000L, step * 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Rounds up: 59,001 ms left shows 60 and 1 ms shows 1, so a tick never shows 0.
				CountDownHelper.this.button.setText(((millisUntilFinished + 999) / 1000) + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				CountDownHelper.this.button.setEnabled(true);
				CountDownHelper.this.button.setText(originalText);
			}
		};
	}

	public void start() {
		button.setEnabled(false);
		timer.start();
	}
}
