/*
 * Robolectric tests of the feedback and about screens, run against a per-test MerchantServer.
 * Feedback is refused at once when its content is empty; once filled in, it is sent and the screen
 * closes. The about screen must show the version name.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrero.sh.activity.AboutActivity;
import com.zalrero.sh.activity.FeedBackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackAboutTest {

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

	/** 内容为空时提示；填写后服务器保存，提示成功并关闭界面 */
	@Test
	public void feedbackSentAndScreenCloses() {
		// The feedback request needs a logged-in session, so the test logs in before opening the
		// screen.
		TestSupport.login("13800000000", "123456");
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		feedback.findViewById(R.id.feedback_commit_btn).performClick();
		assertEquals(context.getString(R.string.feedback_content_null), ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		((EditText) feedback.findViewById(R.id.feedback_content_edt)).setText("希望增加夜间营业时段");
		((EditText) feedback.findViewById(R.id.feedback_contact_info_edt)).setText("13800000000");
		feedback.findViewById(R.id.feedback_commit_btn).performClick();
		// The success toast is checked only after the screen finishes, because the reply arrives
		// asynchronously.
		TestSupport.waitUntil(feedback::isFinishing);
		assertEquals(context.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	/** 关于界面显示应用的版本 */
	@Test
	public void aboutShowsVersion() {
		// Opens without logging in.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version_name_tv)).getText().toString());
	}
}
