/*
 * Scans order QR codes from the camera preview and sends each new order id to the server for
 * checking. The camera opens in onResume, after the runtime permission on Android 6.0 and above,
 * and is released in onPause. The preview starts once both the camera and the surface exist,
 * whichever comes second. Each frame is decoded with ZXing. A new id sets mVerifying, which skips
 * frames until verifyHandler shows the result and clears the flag.
 */
package com.zalrero.sh.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrero.sh.R;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.utils.ExitUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

/**
 * @description:扫码验证界面：扫描用户的订单二维码，提交服务器验证
 */
public class QRcodeScanActivity extends BaseActivity implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	private SurfaceView mPreviewView;
	private TextView mStatusText;
	private Camera mCamera;
	/**
	 * The preview size is read when the camera opens, and each frame is decoded at this width and
	 * height.
	 */
	private int mPreviewWidth;
	private int mPreviewHeight;
	private boolean mHasSurface;
	private QRCodeReader mReader = new QRCodeReader();
	/** 正在等待服务器的验证结果，此时不再识别 */
	private boolean mVerifying;
	/** 上一次提交的订单号，同一个二维码只提交一次 */
	private String mLastOrderId;
	/** 已申请过摄像头权限 */
	private boolean mPermissionAsked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scan);
		mPreviewView = (SurfaceView) findViewById(R.id.capture_preview);
		mStatusText = (TextView) findViewById(R.id.status_tv);
		mPreviewView.getHolder().addCallback(this);
		ExitUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		closeCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitUtils.getInstance().delActivity(this);
	}

	/**
	 * 打开摄像头，接收预览帧
	 */
	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		// Android 6.0以上需要在运行时申请摄像头权限，授权后回到onResume再打开
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// mPermissionAsked stops a fresh request on every resume, for example after the user
			// has denied it once.
			if (!mPermissionAsked) {
				mPermissionAsked = true;
				requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			}
			return;
		}
		try {
			// Camera.open() returns the first back-facing camera, or null if there is none. A
			// RuntimeException, such as a busy camera, is printed and leaves mCamera null.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (mCamera == null) {
			return;
		}
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		mPreviewWidth = size.width;
		mPreviewHeight = size.height;
		mCamera.setPreviewCallback(this);
		// If the surface is not ready yet, surfaceCreated starts the preview later.
		if (mHasSurface) {
			startPreview(mPreviewView.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The frame callback is cleared before stopping and releasing, so no frame is
			// delivered for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	/**
	 * 识别预览帧（NV21）中的二维码
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// In NV21 the luminance plane comes first and holds width*height bytes, and that plane is
		// all the decoder reads. For example, a 640x480 preview needs at least 307200 bytes.
		if (mVerifying || data == null
				|| data.length < mPreviewWidth * mPreviewHeight) {
			return;
		}
		// The crop is the whole frame, and the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				mPreviewWidth, mPreviewHeight, 0, 0, mPreviewWidth,
				mPreviewHeight, false);
		String orderId;
		try {
			Result result = mReader.decode(new BinaryBitmap(
					new HybridBinarizer(source)));
			orderId = result.getText();
		} catch (ReaderException e) {
			return;
		} finally {
			// The reset in finally clears the reader after every attempt, whether decoding found a
			// code or not.
			mReader.reset();
		}
		// Text equal to the last submitted id is skipped, so a code held in view sends only one
		// request.
		if (orderId == null || orderId.equals(mLastOrderId)) {
			return;
		}
		mLastOrderId = orderId;
		mVerifying = true;
		mMainController.reqQRcodeVerifyData(verifyHandler, orderId);
	}

	/**
	 * Only message code 114 is handled. Because the 400 case returns before mVerifying is cleared,
	 * scanning stays paused until the repeated request answers. Code 1401 has its own status text,
	 * and any other nonzero code shows the illegal-code text.
	 */
	private Handler verifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 114:
				ResponseData verifyData = (ResponseData) msg.obj;
				if (verifyData == null) {
					// 无响应数据，可以重新扫描同一个二维码
					mLastOrderId = null;
				} else if (verifyData.getErrorcode() == 400) {
					// 会话失效，重新登录后会再次验证，等待那次的结果
					return;
				} else if (verifyData.getErrorcode() == 0) {
					mStatusText.setText(R.string.qrcode_verify_success);
				} else if (verifyData.getErrorcode() == 1401) {
					mStatusText.setText(R.string.qrcode_service_finish);
				} else {
					mStatusText.setText(R.string.qrcode_service_illegal);
				}
				// 继续扫描下一个二维码
				mVerifying = false;
				break;
			default:
				break;
			}
		}
	};
}
