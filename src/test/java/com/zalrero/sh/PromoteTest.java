/*
 * Exercises promotion features reached from the home screen against a local MerchantServer. One
 * test withdraws selected earnings through the list, apply and result screens. Two tests press
 * promote, which shows either a QR code dialog or a tip dialog depending on the account. List and
 * text checks reuse FinanceTest's static helpers, and asynchronous steps are polled with
 * TestSupport.waitUntil.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrero.sh.activity.FinanceResultActivity;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.activity.PromoteActivity;
import com.zalrero.sh.activity.PromoteWithdrawActivity;
import com.zalrero.sh.widget.QRCodeDialog;
import com.zalrero.sh.widget.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class PromoteTest {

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

	/** 主界面“提现”：勾选两笔推广收益提现，确认界面显示绑定的卡，结果界面显示卡号和金额，之后列表只剩一笔 */
	@Test
	public void withdrawChosenEarnings() {
		TestSupport.home("13800000000").get().findViewById(R.id.withdraw_layout).performClick();
		PromoteActivity promote = TestSupport.next(PromoteActivity.class);
		// Waits until the list holds three rows. The balance is split across two views: 30.3 is
		// shown as "30" and ".3".
		ListView rows = FinanceTest.loaded(promote.getWindow().getDecorView(), R.id.finance_lv, 3);
		assertEquals("30", FinanceTest.text(promote, R.id.finance_total_balance_tv));
		assertEquals(".3", FinanceTest.text(promote, R.id.finance_total_balance_dot_tv));
		FinanceTest.click(rows.getChildAt(0).findViewById(R.id.item_finance_cb));
		FinanceTest.click(rows.getChildAt(1).findViewById(R.id.item_finance_cb));
		// Checking the first two rows sums their amounts into the selected total of 20.3.
		assertEquals("已选：￥20.3", FinanceTest.text(promote, R.id.finance_account_tv));
		FinanceTest.click(promote.findViewById(R.id.finance_commit_btn));

		Intent applyIntent = TestSupport.nextIntent();
		// The apply intent must carry exactly the checked orders' ids, in this order.
		assertEquals(Arrays.asList("T2024120103", "T2024120102"), applyIntent.getStringArrayListExtra("orderidlist"));
		PromoteWithdrawActivity apply = Robolectric.buildActivity(PromoteWithdrawActivity.class, applyIntent).setup().get();
		TextView card = apply.findViewById(R.id.apply_bank_card_num_edt);
		// The bound card number arrives from the server. The field must end up filled and not
		// editable.
		TestSupport.waitUntil(() -> card.getText().length() > 0);
		assertFalse(card.isEnabled());
		FinanceTest.click(apply.findViewById(R.id.apply_detail_commit_btn));

		FinanceResultActivity result = TestSupport.next(FinanceResultActivity.class);
		assertEquals("6222020400001234567", FinanceTest.text(result, R.id.bank_number_tv));
		assertEquals("￥20.3", FinanceTest.text(result, R.id.bank_money_tv));
		// A freshly built list screen shows one row: three rows minus the two withdrawn.
		PromoteActivity again = Robolectric.buildActivity(PromoteActivity.class).setup().get();
		FinanceTest.loaded(again.getWindow().getDecorView(), R.id.finance_lv, 1);
	}

	/** 主界面“推广”：可推广的商户看到二维码，内容是 PROMOTE_URL + 推广号 */
	@Test
	public void promoteCodeShowsQRCode() throws Exception {
		HomeActivity home = TestSupport.home("13800000000").get();
		// A TipDialog appears after home opens. Remembering it lets the next wait end only once
		// the promote click has produced a different latest dialog.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.promote_layout).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != update);
		QRCodeDialog dialog = (QRCodeDialog) ShadowDialog.getLatestDialog();
		// The QR bitmap's pixels are decoded with ZXing, so the encoded text itself is compared,
		// not just the presence of an image.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.service_qrcode_iv)).getDrawable()).getBitmap();
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals(WashcarContant.PROMOTE_URL + "P13800000000", text);
	}

	/** 没有推广权限的商户：服务器回 1501，弹出联系客服的提示 */
	@Test
	public void promoteCodeWithoutPermissionShowsTip() {
		HomeActivity home = TestSupport.home("13600000000").get();
		// Same wait pattern as above: the first TipDialog is set aside so the click's own dialog
		// can be told apart from it.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipDialog);
		Dialog update = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.promote_layout).performClick();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != update);
		TipDialog tip = (TipDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.promote_no_auth),
				((TextView) tip.findViewById(R.id.dialog_content)).getText().toString());
	}
}
