/*
 * Feeds synthetic camera preview frames containing QR codes to the scan screen opened from home,
 * against a local MerchantServer. Each frame is an NV21 byte array sized to the shadow camera's
 * preview. Before each scan the status text is cleared, so the wait ends only on the reply to that
 * scan.
 */
package com.zalrero.sh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrero.sh.activity.QRcodeScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import backend.MerchantServer;

@RunWith(RobolectricTestRunner.class)
public class QRcodeScanTest {

	/** ShadowCamera 的预览尺寸 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;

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

	/** 预览帧（NV21）：亮度平面为白底上居中的二维码，其后是色度平面 */
	private static byte[] frame(String text) throws WriterException {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		// NV21 is a full luminance plane followed by a half-size chroma plane: 640*480*3/2 =
		// 460800 bytes. Filling with 0x80 makes the chroma neutral.
		byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
		Arrays.fill(nv21, (byte) 0x80);
		// Centers the 300x300 code: left = (640-300)/2 = 170 and top = (480-300)/2 = 90.
		int left = (WIDTH - code.getWidth()) / 2;
		int top = (HEIGHT - code.getHeight()) / 2;
		for (int y = 0; y < HEIGHT; y++) {
			for (int x = 0; x < WIDTH; x++) {
				boolean black = x >= left && y >= top && x < left + code.getWidth() && y < top + code.getHeight()
						&& code.get(x - left, y - top);
				// Only the luminance plane is written: dark modules become 0 and everything else
				// becomes 255.
				nv21[y * WIDTH + x] = (byte) (black ? 0 : 255);
			}
		}
		return nv21;
	}

	/** 扫描订单二维码：未服务的订单标为已服务；同一订单再扫、未知订单各有提示 */
	@Test
	public void scannedOrderIsVerifiedOnce() throws Exception {
		TestSupport.home("13800000000").get().findViewById(R.id.menu_qrcode_verify).performClick();
		// The camera permission is granted before the scan screen is taken, so that screen can
		// open its camera.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		QRcodeScanActivity scan = TestSupport.next(QRcodeScanActivity.class);
		// 界面打开的摄像头
		ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(scan, "mCamera"));
		TextView status = (TextView) scan.findViewById(R.id.status_tv);

		String[][] scans = { { "202412010012", scan.getString(R.string.qrcode_verify_success) },
				{ "209900000000", scan.getString(R.string.qrcode_service_illegal) },
				{ "202412010012", scan.getString(R.string.qrcode_service_finish) } };
		for (String[] s : scans) {
			status.setText("");
			// Hands the frame to the preview callback the screen registered, as if the camera had
			// produced it.
			camera.invokePreviewCallback(frame(s[0]));
			TestSupport.waitUntil(() -> status.getText().length() > 0);
			// The scanned text serves as the assertion message, so a failure names the scan that
			// went wrong.
			assertEquals(s[0], s[1], status.getText().toString());
		}
	}
}
