/*
 * Base class for screens with a sliding side menu. The SlidingMenu becomes the window content, and
 * setContentView and setBehindContentView place layouts into its content and menu areas. When a
 * subclass calls bindDoubleClickExit, the first back press shows a toast. A second press within
 * two seconds closes every screen through ExitUtils.
 */
package com.zalrero.sh.activity;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;

import com.zalrero.sh.R;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.widget.slidingmenu.SlidingMenu;

/**
 * 带侧滑菜单的界面基类：内容和菜单都放在同一个SlidingMenu里，SlidingMenu是窗口的内容，
 * 所以findViewById也能找到菜单里的控件
 */
public class SlidingMenuActivity extends BaseActivity {

	/** 两次按返回键退出的间隔（毫秒） */
	private static final long EXIT_INTERVAL = 2000;

	private SlidingMenu mSlidingMenu;
	private boolean mDoubleClickExit;
	private long mLastBackTime = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// The super call is needed because this class's own setContentView overload would try to
		// put the menu inside itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		mSlidingMenu.setContent(view);
	}

	/**
	 * 设置侧滑菜单的布局
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	/**
	 * 开启“再按一次退出程序”
	 */
	public void bindDoubleClickExit() {
		mDoubleClickExit = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mDoubleClickExit && keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() > 0) {
				return true;
			}
			long now = SystemClock.uptimeMillis();
			// uptimeMillis is not affected by clock changes. For example, presses at 1000 ms and
			// 2500 ms are 1500 apart, which is under 2000, so the app exits; presses at 1000 ms
			// and 3500 ms only restart the timer.
			if (mLastBackTime >= 0 && now - mLastBackTime < EXIT_INTERVAL) {
				// 关闭所有界面，退出程序
				mLastBackTime = -1;
				ExitUtils.getInstance().exit();
			} else {
				mLastBackTime = now;
				CommUtils.toast(this, R.string.exit_tip);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
