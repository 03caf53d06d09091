/*
 * Robolectric tests of the home screen. They cover its sliding menu and menu entries, the two
 * pages of orders with pull-down refresh and pull-up paging, order details, the loading dialog,
 * and the empty-list and failure cases. Each test logs in through TestSupport.home against a
 * per-test MerchantServer and waits with TestSupport.waitUntil for list contents that arrive
 * asynchronously. drag builds touch gestures for pull-to-refresh and is shared with FinanceTest.
 * withdrawAll, login and post talk to the server directly over java.net.http with their own
 * session. That lets tests change server data outside the app and reach the empty-list and
 * expired-session cases.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zalrero.sh.activity.AboutActivity;
import com.zalrero.sh.activity.AccountActivity;
import com.zalrero.sh.activity.DemandActivity;
import com.zalrero.sh.activity.FeedBackActivity;
import com.zalrero.sh.activity.FinanceActivity;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.activity.PromoteActivity;
import com.zalrero.sh.activity.QRcodeScanActivity;
import com.zalrero.sh.activity.ServiceOrderDetailActivity;
import com.zalrero.sh.adapter.TabPagerAdapter;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.widget.ProgressBar;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.ArrayList;
import java.util.List;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private MerchantServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetSingletons();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** 第 tab 页的订单列表（PullToRefreshListView） */
	private static PullToRefreshListView tab(HomeActivity home, int tab) {
		ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
		View page = ((TabPagerAdapter) pager.getAdapter()).getItem(tab).getView();
		return (PullToRefreshListView) page.findViewById(R.id.service_order_lv);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 在列表上竖直拖动 dy 像素后松手（正为下拉，负为上拉） */
	static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// Starts 10 px inside the edge the drag moves away from: the top for a pull-down, the
		// bottom for a pull-up.
		float y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Ten moves in equal steps 10 ms apart. With dy 300 from y 10 they go 40, 70 and so on up
		// to 310, and UP at t+120 ends where the last move did.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** 滚到最后一行后上拉 */
	private static void pullUpAtEnd(PullToRefreshListView orders) {
		ListView list = orders.getRefreshableView();
		int last = list.getCount() - 1;
		// setSelection takes effect only on the next layout, so the wait confirms the last row is
		// on screen before pulling.
		list.setSelection(last);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == last);
		drag(orders, -300);
	}

	/** 侧滑菜单显示商户名与地区，菜单按钮开关菜单，各项打开各自的界面；两页列出该商户的订单，可下拉刷新、上拉加载 */
	@Test
	public void homeShowsMenuAndPagedOrders() {
		HomeActivity home = TestSupport.home("13800000000").get();
		TextView name = (TextView) home.findViewById(R.id.merch_name);
		assertEquals("和平洗车行", name.getText().toString());
		assertEquals("辽宁省 沈阳市 和平区", ((TextView) home.findViewById(R.id.merch_state)).getText().toString());
		// The merchant name is in the menu, which is not shown while closed. Each click on the
		// toggle flips it.
		assertFalse(name.isShown());
		home.findViewById(R.id.menu_toggle_iv).performClick();
		assertTrue(name.isShown());
		home.findViewById(R.id.menu_toggle_iv).performClick();
		assertFalse(name.isShown());

		// entries and screens are parallel arrays: the i-th click must launch the i-th screen
		// class, so both must keep the same order and length.
		int[] entries = { R.id.menu_qrcode_verify, R.id.menu_service_order, R.id.menu_finance, R.id.menu_account,
				R.id.menu_about, R.id.menu_feedback, R.id.withdraw_layout };
		Class<?>[] screens = { QRcodeScanActivity.class, DemandActivity.class, FinanceActivity.class,
				AccountActivity.class, AboutActivity.class, FeedBackActivity.class, PromoteActivity.class };
		for (int i = 0; i < entries.length; i++) {
			home.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), TestSupport.nextIntent().getComponent().getClassName());
		}

		PullToRefreshListView orders = tab(home, 0);
		ListView list = orders.getRefreshableView();
		// Also waits for the first row's image, so the row is fully bound before its texts are
		// read.
		TestSupport.waitUntil(() -> orders.isShown() && list.getCount() == 10 && list.getChildCount() > 0
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.item_order_image)).getDrawable() != null);
		View first = list.getChildAt(0);
		assertEquals("打蜡", text(first, R.id.item_order_name_tv));
		assertEquals("￥80.00", text(first, R.id.item_order_paymoney_tv));
		// The expected time is formatted with the app's own helper, so the check does not
		// hard-code a format.
		assertEquals(CommUtils.getMillisTimeData(1733050800000L), text(first, R.id.item_order_commit_time_tv));

		// 滚到底上拉：追加第2页（1条）；再上拉：空页，不再加载
		pullUpAtEnd(orders);
		TestSupport.waitUntil(() -> list.getCount() == 11);
		pullUpAtEnd(orders);
		TextView footer = (TextView) orders.findViewById(R.id.pull_to_load_footer_hint_textview);
		TestSupport.waitUntil(() -> footer.getText().toString().equals(home.getString(R.string.load_nodata_msg)));
		// The empty second pull adds no rows, so the count stays at 11.
		assertEquals(11, list.getCount());

		// 回到顶部下拉：重新载入第1页
		list.setSelection(0);
		TestSupport.waitUntil(() -> list.getFirstVisiblePosition() == 0);
		drag(orders, 300);
		// Pull-down replaces the list with the first page, so 11 drops to 10.
		TestSupport.waitUntil(() -> list.getCount() == 10);

		// 第二页：提现中的订单
		((ViewGroup) home.findViewById(R.id.top_indicator)).getChildAt(1).performClick();
		assertEquals(1, ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem());
		ListView withdrawing = tab(home, 1).getRefreshableView();
		TestSupport.waitUntil(() -> withdrawing.getCount() == 2);
		assertEquals("202412010014", ((ServiceOrderData) withdrawing.getItemAtPosition(0)).getOrderid());
	}

	/** 点击订单打开详情，显示服务器上该订单的名称、金额、单号和时间；回到主界面重新载入第1页 */
	@Test
	public void tappedOrderOpensItsDetail() {
		ActivityController<HomeActivity> controller = TestSupport.home("13800000000");
		PullToRefreshListView orders = tab(controller.get(), 0);
		ListView list = orders.getRefreshableView();
		TestSupport.waitUntil(() -> list.getCount() == 10);
		pullUpAtEnd(orders);
		TestSupport.waitUntil(() -> list.getCount() == 11);
		// Position 10 is the single order from page 2. Only visible rows have views, so the child
		// index subtracts the first visible position.
		list.setSelection(10);
		TestSupport.waitUntil(() -> list.getLastVisiblePosition() == 10);
		list.performItemClick(list.getChildAt(10 - list.getFirstVisiblePosition()), 10, 10);

		ServiceOrderDetailActivity detail = TestSupport.next(ServiceOrderDetailActivity.class);
		TextView number = (TextView) detail.findViewById(R.id.my_order_detail_order_number_tv);
		TestSupport.waitUntil(() -> number.getText().toString().equals("202412010001"));
		assertEquals("精致洗车", ((TextView) detail.findViewById(R.id.my_order_detail_project_name_tv)).getText().toString());
		assertEquals("45.50", ((TextView) detail.findViewById(R.id.my_order_detail_pay_money_tv)).getText().toString());
		assertEquals(CommUtils.getMillisTimeData(1733014800000L),
				((TextView) detail.findViewById(R.id.my_order_detail_order_time_tv)).getText().toString());

		detail.findViewById(R.id.my_order_detail_back_iv).performClick();
		controller.pause().resume();
		// Waits for any change first, then asserts ten rows, so a stale count of 11 cannot pass by
		// accident.
		TestSupport.waitUntil(() -> list.getCount() != 11);
		assertEquals(10, list.getCount());
	}

	/** 菜单中的服务订单：打开时请求列表并显示订单 */
	@Test
	public void serviceOrdersListedWhenOpened() {
		TestSupport.home("13800000000").get().findViewById(R.id.menu_service_order).performClick();
		DemandActivity demand = TestSupport.next(DemandActivity.class);
		ListView list = (ListView) demand.findViewById(R.id.demand_main_lv);
		TestSupport.waitUntil(() -> list.getCount() == 10 && list.isShown());
		assertEquals("202412010011", ((ServiceOrderData) list.getItemAtPosition(0)).getOrderid());
		assertEquals(View.GONE, demand.findViewById(R.id.my_order_empty_ll).getVisibility());
	}

	/** 订单在别处（另一台设备）全部申请提现后，下拉刷新得到空的第一页，显示空视图 */
	@Test
	public void pullDownToEmptyFirstPageShowsEmptyView() throws Exception {
		HomeActivity home = TestSupport.home("13800000000").get();
		PullToRefreshListView orders = tab(home, 0);
		TestSupport.waitUntil(() -> orders.getRefreshableView().getCount() == 10);
		withdrawAll();
		drag(orders, 300);
		// The empty view sits beside the list in their shared parent, and the list itself is
		// hidden.
		View empty = ((View) orders.getParent()).findViewById(R.id.my_order_empty_ll);
		TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, orders.getVisibility());
		assertEquals(home.getString(R.string.pull_down_text),
				((TextView) orders.findViewById(R.id.pull_to_refresh_header_hint_textview)).getText().toString());
	}

	/** 在另一台设备上（直接向后端）把 13800000000 的十一单全部申请提现 */
	static void withdrawAll() throws Exception {
		HttpClient http = HttpClient.newHttpClient();
		String cookie = login(http);
		List<String> ids = new ArrayList<String>();
		// i=1 gives 202412010001 and i=11 gives 202412010011, the merchant's eleven orders.
		for (int i = 1; i <= 11; i++) {
			ids.add(String.format("2024120100%02d", i));
		}
		// The ids are sent as a URL-encoded JSON array in the orderlist field, under a session
		// separate from the app's.
		String reply = http.send(post("merchant/tixian", "orderlist=" + URLEncoder.encode(JSON.toJSONString(ids), "UTF-8"),
				cookie), BodyHandlers.ofString()).body();
		// The reply is passed as the failure message, so a rejected request shows what the server
		// said.
		assertTrue(reply, reply.contains("\"errorcode\":0"));
	}

	/** 会话失效、密码已在别处修改（无法自动登录）时上拉：请求出错后尾部不停在“加载中” */
	@Test
	public void failedLoadMoreEndsLoading() throws Exception {
		HomeActivity home = TestSupport.home("13800000000").get();
		PullToRefreshListView orders = tab(home, 0);
		TestSupport.waitUntil(() -> orders.getRefreshableView().getCount() == 10);
		HttpClient http = HttpClient.newHttpClient();
		// Ends the app's own session using the cookie it stored. If no cookie is stored, the
		// request goes out without one.
		http.send(post("logout", "", WashcarApplication.getInstance().getSharePref().getString("SP_SESSION_ID_FLAG", null)),
				BodyHandlers.ofString());
		// login(http) runs before this request is sent, while the old password still works, and
		// its new session authorizes the change. Afterwards the app can neither use its session
		// nor log in again with its stored password.
		http.send(post("modifypasswd", "mobicode=13800000000&oldpassword=" + CommUtils.md5Encode("123456")
				+ "&password=" + CommUtils.md5Encode("654321"), login(http)), BodyHandlers.ofString());

		pullUpAtEnd(orders);
		View empty = ((View) orders.getParent()).findViewById(R.id.my_order_empty_ll);
		// A footer back at load_more_text shows the failed request did not leave it stuck loading.
		TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(home.getString(R.string.load_more_text),
				((TextView) orders.findViewById(R.id.pull_to_load_footer_hint_textview)).getText().toString());
	}

	/** 加载对话框：显示后两秒自行关闭并通知 */
	@Test
	public void loadingDialogClosesItself() {
		ProgressBar loading = new ProgressBar(Robolectric.buildActivity(Activity.class).setup().get(), 0);
		boolean[] over = new boolean[1];
		// A one-element array lets the lambda set a flag that the wait then reads.
		loading.setDialogTimeOverListener(() -> over[0] = true);
		loading.show();
		assertTrue(loading.isShowing());
		TestSupport.waitUntil(() -> over[0]);
		assertFalse(loading.isShowing());
	}

	/** 以示例密码另行登录，返回会话 Cookie */
	private static String login(HttpClient http) throws Exception {
		// The password is encoded with CommUtils.md5Encode, as in the other direct requests.
		HttpResponse<String> login = http.send(post("merchantlogin",
				"mobicode=13800000000&password=" + CommUtils.md5Encode("123456"), null), BodyHandlers.ofString());
		// Keeps only the name=value part before the first semicolon of the first Set-Cookie
		// header. Optional.get throws if the server sets no cookie.
		return login.headers().firstValue("Set-Cookie").get().split(";")[0];
	}

	private static HttpRequest post(String path, String form, String cookie) {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(WashcarContant.SERVER_IP + "/api/" + path))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("appid=merchant&" + form));
		// Every body starts with appid=merchant&, so an empty form sends just that prefix. The
		// Cookie header is added only when a cookie is given.
		return (cookie == null ? b : b.header("Cookie", cookie)).build();
	}
}
