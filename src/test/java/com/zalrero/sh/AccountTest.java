/*
 * Robolectric tests of the account screen and the screens it opens. They run against a
 * MerchantServer started before each test and stopped after it. Each test logs in with a sample
 * mobile number and password, builds AccountActivity, clicks one entry, takes the screen that
 * entry launched through TestSupport.next, and checks the fields the server's replies fill in.
 * Replies arrive asynchronously, so checks on loaded data wait with TestSupport.waitUntil instead
 * of asserting right after a click. Toasts that appear at once, such as the password mismatch, are
 * asserted directly.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.activity.AccountActivity;
import com.zalrero.sh.activity.FinanceBankActivity;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.activity.LoginActivity;
import com.zalrero.sh.activity.ModifyPwdActivity;
import com.zalrero.sh.activity.RegistDetailActivity;
import com.zalrero.sh.activity.SplashActivity;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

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

	/** 登录后打开“我的账户” */
	private AccountActivity account(String mobile) {
		TestSupport.login(mobile, "123456");
		return Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	/**
	 * Also reads EditTexts and Buttons, since both are TextViews.
	 */
	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(View screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** 门店信息以修改模式打开，填入存储的商户资料，照片由 ImageManager 从服务器取回 */
	@Test
	public void shopInfoOpensFilledModifyMode() {
		// 资料界面的地区名来自 Splash 复制的数据库
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Takes the login screen the splash opens, before logging in for the account screen.
		TestSupport.next(LoginActivity.class);
		account("13800000000").findViewById(R.id.my_account_shop_info_rl).performClick();
		View detail = TestSupport.next(RegistDetailActivity.class).getWindow().getDecorView();
		assertEquals("和平洗车行", text(detail, R.id.regist_shop_name_edt));
		assertEquals("辽宁省 沈阳市 和平区", text(detail, R.id.regist_select_city_tv));
		assertEquals("已选2个品牌", text(detail, R.id.regist_select_vehicle_model_btn));
		// The save label and the hidden exit button show modify mode rather than registration.
		assertEquals(context.getString(R.string.save), text(detail, R.id.regist_next_btn));
		assertEquals(View.GONE, detail.findViewById(R.id.regist_exit_btn).getVisibility());
		for (int id : new int[] { R.id.regist_shop_photo_one_iv, R.id.regist_indoor_photo_one_iv,
				R.id.regist_licence_photo_one_iv, R.id.regist_quality_photo_one_iv }) {
			ImageView photo = detail.findViewById(id);
			// Each photo loads separately, so the loop ends only once all four views hold a
			// bitmap.
			TestSupport.waitUntil(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
		}
	}

	/** 已绑定的银行卡只读显示；未绑卡时用服务器发出的验证码绑定新卡，之后只读显示 */
	@Test
	public void bankCardShownOrBound() {
		account("13800000000").findViewById(R.id.my_account_bank_info_rl).performClick();
		View bound = TestSupport.next(FinanceBankActivity.class).getWindow().getDecorView();
		// The field becomes read-only only after the bank info reply, so waiting on isEnabled also
		// waits for the data to load.
		TestSupport.waitUntil(() -> !bound.findViewById(R.id.apply_detail_bank_card_num_edt).isEnabled());
		assertEquals("6222020400001234567", text(bound, R.id.apply_detail_bank_card_num_edt));
		assertEquals(View.GONE, bound.findViewById(R.id.apply_bank_commit_btn).getVisibility());

		// This merchant has no card on file, so the same screen opens as an editable form.
		account("13600000000").findViewById(R.id.my_account_bank_info_rl).performClick();
		FinanceBankActivity bank = TestSupport.next(FinanceBankActivity.class);
		View form = bank.getWindow().getDecorView();
		form.findViewById(R.id.apply_detail_get_identify_code_btn).performClick();
		TestSupport.waitUntil(() -> context.getString(R.string.captcha_success).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(form.findViewById(R.id.apply_detail_bank_card_num_edt).isEnabled());
		// Uses the code the server recorded for this mobile number, so the test does not depend on
		// a fixed code.
		type(form, R.id.apply_detail_identify_edt, server.lastCode("13600000000"));
		type(form, R.id.apply_detail_bank_card_num_edt, "6228480000000000001");
		type(form, R.id.apply_detail_bank_name_edt, "农业银行皇姑支行");
		type(form, R.id.apply_detail_account_name_edt, "李四");
		form.findViewById(R.id.apply_bank_commit_btn).performClick();
		// After the commit the app is back on the account screen. Reopening the bank entry should
		// show the stored card read-only.
		TestSupport.next(AccountActivity.class).findViewById(R.id.my_account_bank_info_rl).performClick();
		View shown = TestSupport.next(FinanceBankActivity.class).getWindow().getDecorView();
		TestSupport.waitUntil(() -> !shown.findViewById(R.id.apply_detail_bank_card_num_edt).isEnabled());
		assertEquals("6228480000000000001", text(shown, R.id.apply_detail_bank_card_num_edt));
		assertEquals("李四", text(shown, R.id.apply_detail_account_name_edt));
	}

	/** 原密码不对时提示失败；修改密码后，下次启动用新密码自动登录 */
	@Test
	public void changedPasswordUsedOnNextStart() {
		account("13800000000").findViewById(R.id.my_account_modify_password_rl).performClick();
		ModifyPwdActivity modify = TestSupport.next(ModifyPwdActivity.class);
		View form = modify.getWindow().getDecorView();
		type(form, R.id.act_modify_password_old_pass_edt, "000000");
		type(form, R.id.act_modify_password_new_edt, "654321");
		// The confirmation differs from the new password by one digit. The mismatch toast is
		// asserted at once, without waiting.
		type(form, R.id.act_modify_password_confirm_edt, "654320");
		form.findViewById(R.id.act_modify_password_commit_btn).performClick();
		assertEquals(context.getString(R.string.confirm_password), ShadowToast.getTextOfLatestToast());
		type(form, R.id.act_modify_password_confirm_edt, "654321");
		// 原密码不对：服务器拒绝，提示失败并留在本界面
		form.findViewById(R.id.act_modify_password_commit_btn).performClick();
		String wrong = context.getString(R.string.user_password_error);
		TestSupport.waitUntil(() -> wrong.equals(ShadowToast.getTextOfLatestToast()));
		// A rejected change must leave the form open so the user can retry.
		assertFalse(modify.isFinishing());
		type(form, R.id.act_modify_password_old_pass_edt, "123456");
		form.findViewById(R.id.act_modify_password_commit_btn).performClick();
		// A correct old password finishes the screen once the server accepts the change.
		TestSupport.waitUntil(modify::isFinishing);

		// Splash is launched again after resetSingletons. Reaching HomeActivity instead of the
		// login screen shows that automatic login worked with the changed password, since the
		// server no longer accepts the old one.
		TestSupport.resetSingletons();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(HomeActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
	}

	/** 注销结束会话（服务器不再接受它的 Cookie），清除存储的用户并打开登录界面 */
	@Test
	public void logoutClearsUserAndOpensLogin() throws Exception {
		account("13800000000").findViewById(R.id.my_account_logout_commit_ll).performClick();
		// Logout must launch the login screen and remove the stored user object.
		assertEquals(LoginActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		assertNull(SharedPrefUtils.getObject(context, "SP_USER_INFO_FLAG", UserData.class));
		// Sends the cookie still kept in shared preferences to an endpoint that needs a session.
		// An errorcode 400 reply instead of bank data shows that the server itself ended the
		// session.
		HttpURLConnection conn = (HttpURLConnection) new URL(WashcarContant.SERVER_IP + "/api/merchant/bankinfo").openConnection();
		conn.setRequestProperty("Cookie", WashcarApplication.getInstance().getSharePref().getString("SP_SESSION_ID_FLAG", ""));
		assertTrue(new String(conn.getInputStream().readAllBytes(), "UTF-8").contains("\"errorcode\":400"));
	}
}
