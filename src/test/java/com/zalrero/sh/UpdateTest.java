/*
 * Robolectric tests of the app-update flow, run against the MerchantServer stub. Before each test,
 * singletons are reset and a stub is started on the app's configured port with the sample data.
 * The stub is stopped afterwards so the next test can bind the same port. The dialog helper waits
 * until the newest TipDialog shows a given title string, and the tests click its buttons. One test
 * rebuilds the server from edited data. Another stops it to force a network error.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalrero.sh.activity.HomeActivity;
import com.zalrero.sh.manager.ICommonCallBackListener;
import com.zalrero.sh.net.MainHttpEngine;
import com.zalrero.sh.net.RequestParams;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.widget.TipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The TemporaryFolder is deleted after each test. It holds the edited data file used by the
	 * forced-update test.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	/**
	 * This field is not final because forcedUpdateCannotBeDismissed replaces it, so tearDown stops
	 * whichever stub is current.
	 */
	private MerchantServer server;

	@Before
	public void setUp() throws Exception {
		// Singletons are reset before the server starts, so no engine tied to the previous test's
		// Application sends requests to the new stub.
		TestSupport.resetSingletons();
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The view is cast to TextView without a check. An id missing from the dialog throws
	 * NullPointerException.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** 等到标题为 title 的对话框显示出来 */
	private static TipDialog dialog(int title) {
		// instanceof is false for null, so the wait also covers the period before any dialog has
		// been shown.
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof TipDialog
				&& string(title).equals(text(ShadowDialog.getLatestDialog(), R.id.dialog_title)));
		return (TipDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * 服务器版本高于本机：更新对话框，下载安装包（进度到 100%），存为 chedada_update.apk，安装按钮发出 ACTION_VIEW。
	 * 界面重建（旋转屏幕）过一次：下载的对话框只出现在新的界面上。
	 */
	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// The mobile number must be a merchant in sample.json, or login does not reach
		// HomeActivity.
		ActivityController<HomeActivity> home = TestSupport.home("13800000000");
		TipDialog old = dialog(R.string.find_new_version);
		// The rotation is simulated here. The check that follows waits until a dialog other than
		// the first activity's has appeared, so dialog() cannot return the stale one.
		home.recreate();
		TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != old);
		TipDialog update = dialog(R.string.find_new_version);
		assertEquals("2\n1. 修复已知问题\n2. 提升稳定性", text(update, R.id.dialog_content));
		// The positive button starts the download. step_tip appears once it has finished.
		update.findViewById(R.id.positive_button).performClick();

		TipDialog install = dialog(R.string.step_tip);
		// All dialogs shown so far are counted, not just the latest one. Exactly one with the
		// apk_download title proves the recreated activity did not start a second download.
		List<Dialog> progresses = ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof TipDialog && string(R.string.apk_download).equals(text(d, R.id.dialog_title)))
				.collect(Collectors.toList());
		assertEquals(1, progresses.size());
		Dialog progress = progresses.get(0);
		// The progress dialog has been dismissed but keeps its final values, so 100 and "100%" can
		// still be read.
		assertFalse(progress.isShowing());
		assertEquals(100, ((ProgressBar) progress.findViewById(R.id.update_progressbar)).getProgress());
		assertEquals("100%", text(progress, R.id.update_progresstext));
		File apk = new File(CommUtils.getDefaultSavePath() + "chedada_update.apk");
		// The saved file must match, byte for byte, the package the stub serves from its data
		// directory.
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/washcar-update.apk").toPath()),
				Files.readAllBytes(apk.toPath()));

		install.findViewById(R.id.positive_button).performClick();
		Intent view = TestSupport.nextIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(apk), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());
	}

	/** 下载进度对话框的唯一按钮：通知监听者并关闭对话框 */
	@Test
	public void progressDialogButtonNotifiesAndCloses() {
		// The dialog is built on a bare Activity, so this test needs neither the server nor a
		// login.
		TipDialog progress = new TipDialog(Robolectric.buildActivity(Activity.class).setup().get(), 3);
		boolean[] clicked = new boolean[1];
		progress.setOnOneButtonDialogListener(() -> clicked[0] = true);
		progress.show();
		progress.findViewById(R.id.ok_button).performClick();
		assertTrue(clicked[0]);
		assertFalse(progress.isShowing());
	}

	/** 强制更新：取消和返回键都关不掉更新对话框 */
	@Test
	public void forcedUpdateCannotBeDismissed() throws Exception {
		// The edited copy lives in the temporary folder. The stub reads preset "files" entries
		// from the data file's own directory, where they do not exist, so that key is removed to
		// let the stub start.
		JSONObject data = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/data/sample.json").toPath()),
				StandardCharsets.UTF_8));
		data.getJSONObject("version").put("updateForced", true);
		data.remove("files");
		File file = temp.newFile("forced.json");
		Files.write(file.toPath(), data.toJSONString().getBytes(StandardCharsets.UTF_8));
		// The old stub must stop first, because the new one binds the same fixed port.
		server.stop();
		server = MerchantServer.start(URI.create(WashcarContant.SERVER_IP).getPort(), file);

		TestSupport.home("13800000000");
		TipDialog update = dialog(R.string.find_new_version);
		update.findViewById(R.id.negative_button).performClick();
		// A full back key press, down then up, is sent in case the dialog reacts only to the up
		// event.
		update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		update.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// idle runs any dismissal that was posted rather than done at once, so isShowing reflects
		// every queued effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(update.isShowing());
	}

	/** 取版本失败（服务器已停）：监听者收到出错的原因，而不是空串 */
	@Test
	public void versionErrorKeepsMessage() {
		server.stop();
		String[] msg = new String[1];
		// The dynamic proxy implements every listener method. It records only the third argument
		// of onReceiveVersionDataError and returns null from all calls.
		ICommonCallBackListener listener = (ICommonCallBackListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[]{ICommonCallBackListener.class}, (p, m, a) -> {
					if (m.getName().equals("onReceiveVersionDataError")) {
						msg[0] = (String) a[2];
					}
					return null;
				});
		MainHttpEngine.getInstance(listener).getVersionData(null, new RequestParams());
		// With the server stopped, the request cannot connect. The wait ends only once the error
		// callback has stored a non-null message.
		TestSupport.waitUntil(() -> msg[0] != null);
		assertNotEquals("", msg[0]);
	}
}
