/*
 * Shared setup for the Robolectric tests, which run against the local backend stub and a fresh
 * Application each time. Call resetSingletons and startServer before home or login. waitUntil is
 * the single wait used by everything else: it lets the real background request threads run and
 * drains their replies through the main looper, failing after 15 seconds. nextIntent and next
 * build on it to catch the next activity start. home chains the splash screen, the login screen
 * and a login into a built HomeActivity.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.activity.LoginActivity;
import com.zalrero.sh.activity.SplashActivity;
import com.zalrero.sh.database.utils.StorageManager;
import com.zalrero.sh.database.utils.StorageUtil;
import com.zalrero.sh.net.MainHttpEngine;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.MerchantServer;

/**
 * 测试公用：启动 stubs 里的后端、重置单例、等待后台回包。
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** 按 WashcarContant.SERVER_IP 的端口、以示例数据启动后端 */
	public static MerchantServer startServer() throws IOException {
		// URI.getPort returns -1 when SERVER_IP has no explicit port, so the stub can only bind if
		// the constant names one. The sample path is relative to the working directory of the test
		// run.
		return MerchantServer.start(URI.create(WashcarContant.SERVER_IP).getPort(), new File("stubs/data/sample.json"));
	}

	/** 每个测试有新的 Application，缓存了旧 Context 的单例需清掉 */
	public static void resetSingletons() {
		// The listener argument is null because the engine is fetched here only to be torn down.
		MainHttpEngine.getInstance(null).destory();
		StorageManager.instance = null;
		StorageUtil.instance = null;
	}

	/** 推进主线程直到条件成立（后台请求的回包经 Handler 回到主线程） */
	public static void waitUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time. About 15 s of real waiting is allowed no matter how
		// much looper time is advanced.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// fail throws AssertionError, which ends the loop.
				fail("等待超时");
			}
			// Advancing the paused main looper by 100 ms runs any Handler messages that have been
			// posted or that fall due in that window, including replies from background requests.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				// The real sleep gives the background HTTP threads time to finish between looper
				// steps. An interrupt is rethrown unchecked so the BooleanSupplier-based signature
				// stays free of checked exceptions.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** 等到下一个被启动的界面的 Intent */
	public static Intent nextIntent() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// A one-element array lets the lambda store what it finds. getNextStartedActivity removes
		// the intent from the queue, so this captured reference is the only copy.
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = app.getNextStartedActivity()) != null);
		return started[0];
	}

	/** 等到下一个被启动的界面，确认是 type，并把它建起来 */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = nextIntent();
		// If the intent is implicit, getComponent is null and this throws NullPointerException
		// instead of a clean assertion failure.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** 从启动界面起（它复制地区数据库）以示例密码登录，建起主界面 */
	public static ActivityController<HomeActivity> home(String mobile) {
		// The LoginActivity started by splash is only checked and built by next. login below
		// builds a separate instance to type into.
		Robolectric.buildActivity(SplashActivity.class).setup();
		next(LoginActivity.class);
		// The intent the login click produced is used as-is. Its target is not checked against
		// HomeActivity.
		return Robolectric.buildActivity(HomeActivity.class, login(mobile, "123456")).setup();
	}

	/** 在登录界面输入手机号和密码并点击登录，返回它打开的界面的 Intent（示例数据的密码都是 123456） */
	public static Intent login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.act_login_cell_phone_number_edt)).setText(mobile);
		((EditText) login.findViewById(R.id.act_login_password_edt)).setText(password);
		// The click sends the request asynchronously, so the next start is awaited rather than
		// read at once.
		login.findViewById(R.id.act_login_login_btn).performClick();
		return nextIntent();
	}
}
