/*
 * Runs the splash screen on a fresh install with no stored user. It checks that the login screen
 * is started and that a non-empty region database file exists at the database path.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertTrue;

import com.zalrero.sh.activity.LoginActivity;
import com.zalrero.sh.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
	}

	/** 全新安装、没有存储的用户：复制地区数据库后进入登录界面 */
	@Test
	public void freshInstallCopiesDatabaseAndOpensLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		TestSupport.next(LoginActivity.class);
		assertTrue(new File(WashcarContant.DATABASE_PATH + "cedadash").length() > 0);
	}
}
