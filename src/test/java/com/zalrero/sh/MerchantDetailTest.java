/*
 * Drives the merchant detail screen end to end against a locally started MerchantServer. setUp
 * runs the splash screen so the region database is in place, logs in with an account whose profile
 * is incomplete, and builds RegistDetailActivity from the resulting intent. Tests type into
 * fields, open dialogs and child screens, and hand each child screen's result back with
 * receiveResult. Each child activity is built separately from the intent the detail screen
 * started. Uploads and server replies arrive asynchronously, so checks poll with
 * TestSupport.waitUntil rather than asserting at once.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.sh.activity.CarBrandActivity;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.activity.LoginActivity;
import com.zalrero.sh.activity.MapLocatActivity;
import com.zalrero.sh.activity.RegistDetailActivity;
import com.zalrero.sh.activity.SplashActivity;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.SharedPrefUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class MerchantDetailTest {

	private MerchantServer server;
	private Context context;
	/**
	 * The detail screen under test, built in setUp from the login result intent. The click, type
	 * and shown helpers all look up their views in it.
	 */
	private RegistDetailActivity detail;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.startServer();
		context = RuntimeEnvironment.getApplication();
		// 地区数据库由启动界面复制；未完善资料的商户登录后进入资料界面
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash screen's next activity must be the login screen, and it is taken before
		// logging in.
		TestSupport.next(LoginActivity.class);
		Intent intent = TestSupport.login("13700000000", "123456");
		// This account must route to the detail screen; otherwise setUp would build
		// RegistDetailActivity from an intent meant for another screen.
		assertEquals(RegistDetailActivity.class.getName(), intent.getComponent().getClassName());
		detail = Robolectric.buildActivity(RegistDetailActivity.class, intent).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return context.getString(id);
	}

	private void click(int id) {
		detail.findViewById(id).performClick();
	}

	private void type(int id, String value) {
		((EditText) detail.findViewById(id)).setText(value);
	}

	private String shown(int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** 在滚轮上向上拖动一行（选中下一项） */
	private static void dragUpOneRow(View wheel) {
		// The drag distance is 40 dp in pixels, e.g. 40 px at density 1.0 or 60 px at 1.5. The
		// touch therefore ends at y=60 or y=40.
		float row = 40 * wheel.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		// DOWN and UP share one timestamp and no MOVE events are sent, so the wheel sees a single
		// instant drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 100 - row, 0));
	}

	/** 把打开的界面的结果交回资料界面 */
	private void returnResult(Intent request, Activity screen) {
		// Reads the result code and data from the finished child screen's shadow and delivers them
		// to the detail screen against the original request, as onActivityResult would.
		shadowOf(detail).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	/** 点添加照片，等上传凭证到达后交回所选图片，等上传完成 */
	private void addPhoto(int addId, boolean camera) throws Exception {
		click(addId);
		// The add-photo click opens a source dialog, from which either the camera or the gallery
		// button is chosen.
		Dialog source = ShadowDialog.getLatestDialog();
		source.findViewById(camera ? R.id.camera_button : R.id.picture_button).performClick();
		// The intent started by the source choice is kept, so the result can later be matched to
		// that same request.
		Intent request = TestSupport.nextIntent();
		// The image is returned only once the private upToken field is non-null, read through
		// reflection since the screen fills it asynchronously.
		Field token = RegistDetailActivity.class.getDeclaredField("upToken");
		token.setAccessible(true);
		TestSupport.waitUntil(() -> {
			try {
				return token.get(detail) != null;
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		});
		// The camera path expects the photo at the fixed camera_temp file under the default save
		// path and gets no result data. The gallery path gets a temporary file passed as the
		// result Uri.
		File file = camera ? new File(CommUtils.getDefaultSavePath(), "camera_temp") : File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A tiny 8x8 PNG is written, so the uploaded file contains real image bytes.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Intent picked = camera ? null : new Intent().setData(Uri.fromFile(file));
		// Clearing toasts means the wait below ends only on a toast raised by this upload, not on
		// an earlier one.
		ShadowToast.reset();
		shadowOf(detail).receiveResult(request, Activity.RESULT_OK, picked);
		// The wait ends on any toast, and the assertion then demands the success text. A failure
		// toast therefore fails the test instead of hanging it.
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(text(R.string.pic_upload_succ), ShadowToast.getTextOfLatestToast());
	}

	/** 填写全部资料（城市、营业时间、地图位置、品牌、服务、照片，删去、再添室内照片）并提交：保存商户并进入主界面，照片可从服务器取回 */
	@Test
	public void fillAllAndSubmit() throws Exception {
		type(R.id.regist_shop_name_edt, "大东洗车");
		type(R.id.regist_detail_address_edt, "东陵路1号");
		type(R.id.regist_tel_edt, "024-88886666");
		type(R.id.regist_licence_edt, "210104000000001");

		click(R.id.regist_select_city_tv);
		Dialog city = ShadowDialog.getLatestDialog();
		// One drag moves the area wheel a single row from its default position, which yields the
		// district asserted below.
		dragUpOneRow(city.findViewById(R.id.areaView));
		city.findViewById(R.id.positive_button).performClick();
		assertEquals("辽宁省 沈阳市 沈河区", shown(R.id.regist_select_city_tv));

		click(R.id.regist_service_time_btn);
		// Confirming the time dialog without touching it keeps its default range.
		ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
		assertEquals("07:00 - 17:00", shown(R.id.regist_service_time_btn));

		click(R.id.regist_map_location_btn);
		Intent mapRequest = TestSupport.nextIntent();
		// The map screen is built from the intent the detail screen started and then given a
		// simulated network fix. Idling the main looper delivers that fix before completion is
		// clicked.
		MapLocatActivity map = Robolectric.buildActivity(MapLocatActivity.class, mapRequest).setup().get();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(41.8);
		here.setLongitude(123.45);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		map.findViewById(R.id.map_location_complete_iv).performClick();
		returnResult(mapRequest, map);
		// The button shows the simulated latitude and longitude separated by two spaces.
		assertEquals("41.8  123.45", shown(R.id.regist_map_location_btn));

		click(R.id.regist_select_vehicle_model_btn);
		Intent brandRequest = TestSupport.nextIntent();
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, brandRequest).setup().get();
		ListView list = brands.findViewById(R.id.service_vehicle_brand_lv);
		// Rows 0 and 2 are checked; the server later reports them as brand list [1, 3].
		list.getChildAt(0).findViewById(R.id.item_brand_cb).performClick();
		list.getChildAt(2).findViewById(R.id.item_brand_cb).performClick();
		brands.findViewById(R.id.service_vehicle_brand_back_iv).performClick();
		returnResult(brandRequest, brands);
		assertEquals("已选2个品牌", shown(R.id.regist_select_vehicle_model_btn));

		ViewGroup services = detail.findViewById(R.id.regist_service_gv);
		// Tapping the second service cell selects one service, read back later as range [2].
		services.getChildAt(1).findViewById(R.id.item_service_gv_conrainer).performClick();

		addPhoto(R.id.regist_shop_photo_add_rl, false);
		// 室内照片 0、1、2；删去第一、二格（只剩 2），再添的照片（名为 1）放进空出的第一格；
		// 再添一张（名为 2）后删去第二格，取消一次拍照：留下 [1, 2]
		addPhoto(R.id.regist_indoor_photo_add_rl, true);
		addPhoto(R.id.regist_indoor_photo_add_rl, false);
		addPhoto(R.id.regist_indoor_photo_add_rl, false);
		click(R.id.regist_indoor_photo_one_delete_iv);
		click(R.id.regist_indoor_photo_two_delete_iv);
		addPhoto(R.id.regist_indoor_photo_add_rl, false);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.regist_indoor_photo_one_rl).getVisibility());
		addPhoto(R.id.regist_indoor_photo_add_rl, false);
		click(R.id.regist_indoor_photo_two_delete_iv);
		// The camera choice is cancelled, so no upload or toast follows, and the indoor slots must
		// stay as they were.
		click(R.id.regist_indoor_photo_add_rl);
		ShadowDialog.getLatestDialog().findViewById(R.id.camera_button).performClick();
		shadowOf(detail).receiveResult(TestSupport.nextIntent(), Activity.RESULT_CANCELED, null);
		addPhoto(R.id.regist_licence_photo_add_rl, false);
		addPhoto(R.id.regist_quality_photo_add_rl, false);

		// With all data present, submission starts the home screen and stores the merchant
		// locally.
		click(R.id.regist_next_btn);
		assertEquals(HomeActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		assertEquals("大东洗车", SharedPrefUtils.getObject(context, "SP_MERCH_INFO_FLAG", MerchData.class).getSpname());
		// 服务器收到了全部资料：再次登录时商户在审核中，回复中带着这些资料
		assertEquals(HomeActivity.class.getName(),
				TestSupport.login("13700000000", "123456").getComponent().getClassName());
		// Logging in again replaces the stored merchant with the server's copy, so the following
		// checks show what the server actually received.
		MerchData merch = SharedPrefUtils.getObject(context, "SP_MERCH_INFO_FLAG", MerchData.class);
		// The area id comes from the district picked one row past the wheel's default.
		assertEquals("210103", merch.getAreaid());
		assertEquals("[1, 3]", merch.getCarbrand());
		assertEquals("[2]", merch.getRange());
		assertEquals(41.8, merch.getLat(), 1e-9);
		assertEquals("17:00", merch.getEndime());
		// Indoor picture names must hold slots 1 and 2 in that order, matching the add and delete
		// sequence above. The assertion message shows the actual value on failure.
		assertTrue(merch.getIndoorpic(), merch.getIndoorpic().matches("\\[13700000000_indoor_1_\\d+, 13700000000_indoor_2_\\d+]"));
		// Downloads the facade image from the URL prefix plus its stored key, proving the upload
		// kept non-empty bytes.
		try (InputStream in = new URL(WashcarContant.QINIU_URL + merch.getFacadepic()).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	/** 必填项为空时提交提示资料不完整；“退出”清除存储的用户并打开登录界面 */
	@Test
	public void blankFieldToastsAndExitOpensLogin() {
		type(R.id.regist_shop_name_edt, "大东洗车");
		// Only the shop name is filled, so submission must be refused with the incomplete-data
		// toast and start no activity.
		click(R.id.regist_next_btn);
		TestSupport.waitUntil(() -> text(R.string.merch_no_full_limit).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		click(R.id.regist_exit_btn);
		assertEquals(LoginActivity.class.getName(), TestSupport.nextIntent().getComponent().getClassName());
		// Exit must remove the stored user object entirely, not merely open the login screen.
		assertNull(SharedPrefUtils.getObject(context, "SP_USER_INFO_FLAG", UserData.class));
	}

	/** getInstance() 得到的控制器也从存储的用户取手机号提交资料：资料为空，服务器回 701 */
	@Test
	public void singletonControllerSubmitsDetail() throws Exception {
		// Clearing the static instance through reflection makes getInstance() build a new
		// controller in this test's environment instead of reusing an earlier one.
		Field instance = MainLogicController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// A one-element array lets the handler lambda, which runs on the main looper, pass the
		// reply out despite Java's effectively-final capture rule.
		ResponseData[] reply = new ResponseData[1];
		MainLogicController.getInstance().reqRegistDetailData(new Handler(Looper.getMainLooper(), m -> {
			reply[0] = (ResponseData) m.obj;
			return true;
		}), new MerchData());
		TestSupport.waitUntil(() -> reply[0] != null);
		assertEquals(701, reply[0].getErrorcode());
	}
}
