package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		assertTrue(merch.isVerify());
		UserData user = SharedPrefUtils.getObject(context, "SP_USER_INFO_FLAG", UserData.class);
		assertEquals(CommUtils.md5Encode("123456"), user.getPassword());
	}
}
