/*
 * Covers sign-in flows against a local MerchantServer: direct login, automatic login from a stored
 * user on the splash screen, registration with a captcha, password reset, and resending a request
 * after a fresh login. Stored state goes through SharedPrefUtils under the user and merchant keys.
 * Passwords are stored as the md5Encode digest of the plain text. Helpers build screens fresh,
 * type into fields and poll for toast text, because server replies arrive asynchronously.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import com.zalrero.sh.activity.FeedBackActivity;
import com.zalrero.sh.activity.ForgetPwdActivity;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.activity.LoginActivity;
import com.zalrero.sh.activity.RegistActivity;
import com.zalrero.sh.activity.RegistDetailActivity;
import com.zalrero.sh.activity.SplashActivity;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private MerchantServer server;
	private Context context;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 已审核的商户登录后进入主界面，商户与用户信息被保存 */
	@Test
	public void verifiedMerchantReachesHome() {
		assertEquals(HomeActivity.class.getName(),
				TestSupport.login("13800000000", "123456").getComponent().getClassName());
		MerchData merch = SharedPrefUtils.getObject(context, "SP_MERCH_INFO_FLAG", MerchData.class);
		// The server marks this account verified, and that flag must carry over into the stored
		// merchant.
		assertTrue(merch.isVerify());
		UserData user = SharedPrefUtils.getObject(context, "SP_USER_INFO_FLAG", UserData.class);
		// The stored password is compared with md5Encode of the typed text, so the digest is what
		// is kept.
		assertEquals(CommUtils.md5Encode("123456"), user.getPassword());
	}

	/** 启动界面用存储的用户登录：已审核进入主界面，309 进入完善资料，300 回到登录界面并提示 */
	@Test
	public void splashLogsInWithStoredUser() {
		// Each splash call first stores its own user, so every check runs with only those
		// credentials.
		assertEquals(HomeActivity.class.getName(), splash("13800000000", "123456"));
		assertTrue(SharedPrefUtils.getObject(context, "SP_MERCH_INFO_FLAG", MerchData.class).isVerify());
		assertEquals(RegistDetailActivity.class.getName(), splash("13700000000", "123456"));
		// A wrong stored password sends the splash screen back to login with the error toast.
		assertEquals(LoginActivity.class.getName(), splash("13800000000", "654321"));
		assertEquals(text(R.string.user_password_error), ShadowToast.getTextOfLatestToast());
	}

	/** 审核中（310）：存为未审核并进入主界面；密码错误（300）：提示并留在登录界面 */
	@Test
	public void merchantUnderReviewGoesHomeWrongPasswordStays() {
		assertEquals(HomeActivity.class.getName(),
				TestSupport.login("13900000000", "123456").getComponent().getClassName());
		// An account under review is stored unverified, and the stored user carries the mobile
		// number used to log in.
		assertFalse(SharedPrefUtils.getObject(context, "SP_MERCH_INFO_FLAG", MerchData.class).isVerify());
		assertEquals("13900000000", SharedPrefUtils.getObject(context, "SP_USER_INFO_FLAG", UserData.class).getMobicode());
		assertLoginRefused("13900000000", "654321");
	}

	/** 注册：已注册的手机号取验证码被拒；新手机号取得验证码，错的验证码注册失败，对的注册后自动登录并进入完善资料（309） */
	@Test
	public void registerWithCaptchaLogsInAndOpensDetail() {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(reg, R.id.act_regist_cell_phone_edt, "13800000000");
		reg.findViewById(R.id.act_regist_get_identify_code_btn).performClick();
		waitToast(R.string.user_already_regist);
		// 60 秒倒计时结束后才能再取验证码
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(reg.findViewById(R.id.act_regist_get_identify_code_btn).isEnabled());

		type(reg, R.id.act_regist_cell_phone_edt, "13500000000");
		reg.findViewById(R.id.act_regist_get_identify_code_btn).performClick();
		waitToast(R.string.captcha_success);
		// The server records the last captcha sent per mobile, so the test can type the real one.
		String code = server.lastCode("13500000000");
		type(reg, R.id.act_regist_step_one_password_edt, "abc123");
		// Picks a code that always differs from the real one: 111111 when the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.act_regist_identify_edt, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.act_regist_step_one_next_btn).performClick();
		waitToast(R.string.captcha_fillin_error);

		type(reg, R.id.act_regist_identify_edt, code);
		reg.findViewById(R.id.act_regist_step_one_next_btn).performClick();
		// A correct code registers and logs in, landing on the detail screen with the new user
		// stored.
		assertEquals(RegistDetailActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		UserData user = SharedPrefUtils.getObject(context, "SP_USER_INFO_FLAG", UserData.class);
		assertEquals("13500000000", user.getMobicode());
		assertEquals(CommUtils.md5Encode("abc123"), user.getPassword());
	}

	/** 忘记密码：取验证码后用它重设密码；新密码能登录，旧密码被拒 */
	@Test
	public void forgotPasswordResetsWithCaptcha() {
		ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
		type(forget, R.id.act_forget_password_cell_phone_edt, "13600000000");
		forget.findViewById(R.id.act_forget_password_get_identify_code_btn).performClick();
		waitToast(R.string.captcha_success);
		type(forget, R.id.act_forget_password_identify_edt, server.lastCode("13600000000"));
		type(forget, R.id.act_forget_password_password_edt, "654321");
		forget.findViewById(R.id.act_forget_password_commit_btn).performClick();
		// The screen finishing signals that the reset reply arrived.
		TestSupport.waitUntil(forget::isFinishing);
		assertEquals(text(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());

		// After the reset, the old password must be refused and the new one accepted.
		assertLoginRefused("13600000000", "123456");
		assertEquals(HomeActivity.class.getName(),
				TestSupport.login("13600000000", "654321").getComponent().getClassName());
	}

	/** 没有会话的请求得到 400：用存储的用户重新登录（108）后重发，真正的回复到达界面 */
	@Test
	public void requestWithoutSessionIsResentAfterQuickLogin() {
		// A user is stored without any login, so the app has no session. The stored credentials
		// are what the re-login uses.
		storeUser("13800000000", "123456");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(feedback, R.id.feedback_content_edt, "扫码后页面很慢");
		feedback.findViewById(R.id.feedback_commit_btn).performClick();
		TestSupport.waitUntil(feedback::isFinishing);
		assertEquals(text(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	/** 存入用户后打开启动界面，返回它打开的界面 */
	private String splash(String mobile, String password) {
		storeUser(mobile, password);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Returns the class of the first activity the splash screen started.
		return TestSupport.nextIntent().getComponent().getClassName();
	}

	private void storeUser(String mobile, String password) {
		UserData user = new UserData();
		user.setMobicode(mobile);
		// The password is stored the way login stores it: as the digest, not the plain text.
		user.setPassword(CommUtils.md5Encode(password));
		SharedPrefUtils.setObject(context, "SP_USER_INFO_FLAG", user);
	}

	/** 在登录界面登录被拒：提示密码错误，不打开其他界面 */
	private void assertLoginRefused(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.act_login_cell_phone_number_edt, mobile);
		type(login, R.id.act_login_password_edt, password);
		login.findViewById(R.id.act_login_login_btn).performClick();
		waitToast(R.string.user_password_error);
		// A refused login must leave the login screen open and start no other activity.
		assertFalse(login.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	private static void type(Activity activity, int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	private void waitToast(int id) {
		// Re-checks the latest toast until it equals the resource text; an unrelated earlier toast
		// does not end the wait.
		TestSupport.waitUntil(() -> text(id).equals(ShadowToast.getTextOfLatestToast()));
	}

	private String text(int id) {
		return context.getString(id);
	}
}
