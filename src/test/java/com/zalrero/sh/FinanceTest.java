/*
 * Robolectric tests of withdrawing money for orders. They cover the finance list of orders not yet
 * withdrawn, the apply screen that confirms the chosen orders and the bank card, and the result
 * screen. Each test starts on the home screen through TestSupport.home, opens the finance entry
 * and waits for the list with loaded. Check boxes and buttons are pressed through click, which
 * advances the main looper so rebound rows and totals are current before the next assertion.
 * HomeTest's drag and withdrawAll are reused for pull-to-refresh and for changing server data
 * outside the app.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.sh.activity.FinanceActivity;
import com.zalrero.sh.activity.FinanceApplyActivity;
import com.zalrero.sh.activity.FinanceResultActivity;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class FinanceTest {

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

	/** 点击后推进主线程（列表在下一次布局时重新绑定各行） */
	static void click(View view) {
		view.performClick();
		// Advances the main looper's clock by 100 ms and runs the tasks that come due, including
		// the relayout posted after the click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** 等到界面上的列表载入 count 行并已布局 */
	static ListView loaded(View parent, int id, int count) {
		ListView rows = ((PullToRefreshListView) parent.findViewById(id)).getRefreshableView();
		// The child count condition asks for at least min(count, 2) laid-out rows: two when count
		// is 10 and one when count is 1. That way rows 0 and 1 exist to be clicked.
		TestSupport.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == count
				&& rows.getChildCount() > Math.min(count, 2) - 1);
		return rows;
	}

	/** 全选、取消、勾选两单提现：确认界面显示绑定的卡（只读），“完成”回到主界面，提现后这两单离开未提现列表、出现在主界面第二页 */
	@Test
	public void withdrawChosenOrders() {
		ActivityController<HomeActivity> homeCtl = TestSupport.home("13800000000");
		homeCtl.get().findViewById(R.id.menu_finance).performClick();
		FinanceActivity finance = TestSupport.next(FinanceActivity.class);
		ListView rows = loaded(finance.getWindow().getDecorView(), R.id.finance_lv, 10);
		// The balance is split across two text views, so 531.5 shows as 531 and .5.
		assertEquals("531", text(finance, R.id.finance_total_balance_tv));
		assertEquals(".5", text(finance, R.id.finance_total_balance_dot_tv));
		// 勾选第一行后滚到底：复用它的行不带着勾选
		click(rows.getChildAt(0).findViewById(R.id.item_finance_cb));
		// Scrolls by half the list's height on each check until row 9 is visible. This forces the
		// first row's view to be reused for a later position.
		TestSupport.waitUntil(() -> {
			rows.scrollListBy(rows.getHeight() / 2);
			return rows.getLastVisiblePosition() == 9;
		});
		// Every row now shows a later order, so none may be checked, even though one reused view
		// was checked before.
		for (int i = 0; i < rows.getChildCount(); i++) {
			assertFalse(((CheckBox) rows.getChildAt(i).findViewById(R.id.item_finance_cb)).isChecked());
		}
		rows.setSelection(0);
		TestSupport.waitUntil(() -> rows.getFirstVisiblePosition() == 0);
		// The header check box toggles all orders: the first click selects every order (531.5) and
		// the second clears them (0.0).
		click(finance.findViewById(R.id.finance_cbx));
		assertEquals("已选：￥531.5", text(finance, R.id.finance_account_tv));
		click(finance.findViewById(R.id.finance_cbx));
		assertEquals("已选：￥0.0", text(finance, R.id.finance_account_tv));
		click(rows.getChildAt(0).findViewById(R.id.item_finance_cb));
		click(rows.getChildAt(1).findViewById(R.id.item_finance_cb));
		// The first two rows together make 125.5. Their ids go into the intent in row order.
		assertEquals("已选：￥125.5", text(finance, R.id.finance_account_tv));
		click(finance.findViewById(R.id.finance_commit_btn));

		Intent applyIntent = TestSupport.nextIntent();
		assertEquals(Arrays.asList("202412010011", "202412010010"), applyIntent.getStringArrayListExtra("orderidlist"));
		// The apply screen is built from the captured intent, since only the intent was taken.
		FinanceApplyActivity apply = Robolectric.buildActivity(FinanceApplyActivity.class, applyIntent).setup().get();
		TextView card = apply.findViewById(R.id.apply_bank_card_num_edt);
		TestSupport.waitUntil(() -> card.getText().length() > 0);
		assertEquals("6222020400001234567", card.getText().toString());
		assertFalse(card.isEnabled());
		assertEquals("￥125.5", text(apply, R.id.apply_enable_amount_tv));
		click(apply.findViewById(R.id.apply_detail_commit_btn));

		FinanceResultActivity result = TestSupport.next(FinanceResultActivity.class);
		assertEquals("6222020400001234567", text(result, R.id.bank_number_tv));
		assertEquals("￥125.5", text(result, R.id.bank_money_tv));
		click(result.findViewById(R.id.apply_withdraw_complete));
		Intent back = TestSupport.nextIntent();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// CLEAR_TOP must be set, so the screens above the existing home screen are removed.
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		// 回到主界面：第二页（提现中）多了这两单；未提现列表只剩其余九单
		homeCtl.pause().resume();
		View withdrawing = ((ViewGroup) homeCtl.get().findViewById(R.id.view_pager)).getChildAt(1);
		ListView second = loaded(withdrawing, R.id.service_order_lv, 4);
		// The newly withdrawn orders follow the two orders already on this page, at positions 2
		// and 3.
		assertEquals("202412010011", ((ServiceOrderData) second.getAdapter().getItem(2)).getOrderid());
		assertEquals("202412010010", ((ServiceOrderData) second.getAdapter().getItem(3)).getOrderid());
		// 回到提现列表下拉刷新：只剩其余九单；再勾选一单提交，提现了的两单不再留在选择中
		HomeTest.drag((View) rows.getParent(), 300);
		loaded(finance.getWindow().getDecorView(), R.id.finance_lv, 9);
		click(rows.getChildAt(0).findViewById(R.id.item_finance_cb));
		click(finance.findViewById(R.id.finance_commit_btn));
		// Only the newly checked order is sent, so the selections of the withdrawn orders were
		// dropped on refresh.
		assertEquals(Arrays.asList("202412010009"), TestSupport.nextIntent().getStringArrayListExtra("orderidlist"));
	}

	/** 订单都在别处申请提现后下拉刷新：空的第一页显示空视图，头部收起 */
	@Test
	public void pullDownToEmptyFirstPageShowsEmptyView() throws Exception {
		TestSupport.home("13800000000").get().findViewById(R.id.menu_finance).performClick();
		FinanceActivity finance = TestSupport.next(FinanceActivity.class);
		ListView rows = loaded(finance.getWindow().getDecorView(), R.id.finance_lv, 10);
		// Withdraws every order directly at the server, so the refresh returns an empty first
		// page.
		HomeTest.withdrawAll();
		HomeTest.drag((View) rows.getParent(), 300);
		View empty = finance.findViewById(R.id.finance_empty_ll);
		TestSupport.waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		// A header hint back at pull_down_text shows the refresh header was reset after the empty
		// reply.
		assertEquals(finance.getString(R.string.pull_down_text), text(finance, R.id.pull_to_refresh_header_hint_textview));
	}

	/** 未绑卡的商户：确认界面的卡号栏空着可填，提交时服务器回 1201，提示失败且不进入结果界面 */
	@Test
	public void withdrawWithoutCardToasts() {
		TestSupport.home("13600000000").get().findViewById(R.id.menu_finance).performClick();
		FinanceActivity finance = TestSupport.next(FinanceActivity.class);
		// This merchant has exactly one order.
		ListView rows = loaded(finance.getWindow().getDecorView(), R.id.finance_lv, 1);
		click(rows.getChildAt(0).findViewById(R.id.item_finance_cb));
		click(finance.findViewById(R.id.finance_commit_btn));
		FinanceApplyActivity apply = TestSupport.next(FinanceApplyActivity.class);
		// Waits for the loading dialog to close before checking that the card field was left
		// editable.
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(apply.findViewById(R.id.apply_bank_card_num_edt).isEnabled());
		click(apply.findViewById(R.id.apply_detail_commit_btn));
		String error = RuntimeEnvironment.getApplication().getString(R.string.apply_withdraw_error);
		TestSupport.waitUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// No activity was started after the failure, so the result screen never opened.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
