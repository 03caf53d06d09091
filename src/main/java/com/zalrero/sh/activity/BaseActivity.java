/*
 * Base class for the app's screens. Each screen gets the shared MainLogicController and a Context
 * field. The back key is sent to onBack, which subclasses override to change what back does.
 */
package com.zalrero.sh.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.zalrero.sh.WashcarApplication;
import com.zalrero.sh.manager.MainLogicController;

/**
 * 所有界面的基类：持有业务控制器，并把返回键交给onBack处理
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * This field initializer runs when the activity is constructed, so the Application's onCreate
	 * must already have set the instance.
	 */
	protected MainLogicController mMainController = WashcarApplication
			.getInstance().getMainController();
	protected Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	/**
	 * 物理按键：返回键交给onBack处理。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 长按返回键产生的重复事件不再处理
			if (event.getRepeatCount() > 0) {
				return true;
			}
			return onBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按返回键的处理，默认关闭当前界面。
	 */
	public boolean onBack() {
		finish();
		return true;
	}
}
