/*
 * Builds a loading dialog with the given message and shows it before returning it, so the caller
 * holds the only handle for dismissing it.
 */
package com.zalrero.sh.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zalrero.sh.R;

/**
 * 对话框工具
 */
public class DialogUtils {

	/** 显示带文字的加载框并返回 */
	public static Dialog creatProgressDialog(Context context, String msg) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.dialog_progress);
		((TextView) dialog.findViewById(R.id.tv_loading)).setText(msg);
		// A tap outside the dialog doesn't close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
}
