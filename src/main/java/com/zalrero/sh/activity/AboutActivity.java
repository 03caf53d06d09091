/*
 * Shows the about screen: the back icon closes it, and the installed package's versionName fills
 * the version text. The screen adds itself to ExitUtils on create and removes itself on destroy,
 * and it reports pause and resume to the analytics agent.
 */
package com.zalrero.sh.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.utils.ExitUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * @description:关于我们界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private TextView mVersionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		mBackBtn = (ImageView) findViewById(R.id.act_about_up_back_iv);
		mVersionText = (TextView) findViewById(R.id.version_name_tv);
		mBackBtn.setOnClickListener(this);
		initView();
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		// If the package lookup fails, the stack trace is printed and the version text keeps
		// whatever the layout gives it.
		try {
			// 显示当前版本号
			mVersionText.setText(getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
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
		if (v.getId() == R.id.act_about_up_back_iv) {
			finish();
		}
	}
}
