/*
 * Starts the local MerchantServer and the splash screen inside Robolectric, optionally storing a
 * user from system properties first. It then follows each started activity until the app stays on
 * one screen and prints that screen's name.
 */
package com.zalrero.sh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zalrero.sh.activity.SplashActivity;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

import backend.MerchantServer;

/**
 * 启动命令（README）：在 Robolectric 中启动后端与启动界面，跟随界面跳转直到稳定，打印到达的界面。
 * 不在普通测试中运行（类名不以 Test 结尾）。-Dstart.mobile / -Dstart.password 可先存入一个已登录用户。
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		MerchantServer server = TestSupport.startServer();
		String mobile = System.getProperty("start.mobile");
		if (mobile != null) {
			UserData user = new UserData();
			user.setMobicode(mobile);
			// When start.password is absent, an empty password is digested and stored.
			user.setPassword(CommUtils.md5Encode(System.getProperty("start.password", "")));
			SharedPrefUtils.setObject(WashcarApplication.getInstance().getContext(), "SP_USER_INFO_FLAG", user);
		}
		Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The loop ends after 30 quiet rounds of about 200 ms each (100 ms looper time plus 100 ms
		// real sleep). Any newly started activity is built and resets the count, so roughly 6 s
		// without navigation counts as settled.
		for (int quiet = 0; quiet < 30; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			Intent next = app.getNextStartedActivity();
			// Intents without a component are not followed.
			if (next != null && next.getComponent() != null) {
				current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
						.asSubclass(Activity.class), next).setup().get();
				quiet = 0;
			}
		}
		System.out.println("到达界面：" + current.getClass().getSimpleName());
		server.stop();
	}
}
