/*
 * Checks that the login screen rejects blank input locally. After each click, the latest toast
 * must carry the matching string resource, and no activity may have been started.
 */
package com.zalrero.sh;

import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.zalrero.sh.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private LoginActivity activity;

	@Before
	public void setUp() {
		TestSupport.resetSingletons();
		// setup() drives the activity through create, start and resume, so its views exist and
		// respond to clicks.
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** 手机号或密码为空时提示，不发请求也不跳转 */
	@Test
	public void blankMobileOrPasswordToasts() {
		activity.findViewById(R.id.act_login_login_btn).performClick();
		assertEquals(text(R.string.user_name_null), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.act_login_cell_phone_number_edt)).setText("13800000001");
		((EditText) activity.findViewById(R.id.act_login_password_edt)).setText("  ");
		// The mobile field is filled, but the password holds only spaces. This case passes only if
		// whitespace-only input counts as blank.
		activity.findViewById(R.id.act_login_login_btn).performClick();
		assertEquals(text(R.string.user_pass_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
