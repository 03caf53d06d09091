/*
 * Stateless static helpers for toasts, MD5 text, network checks, date and percent text, the save
 * directory, JPEG compression and downscaled image decoding, rounding, splitting and QR code
 * rendering. Each method works on its own arguments; getDefaultSavePath is the only one that reads
 * the application singleton. The image helpers return new bitmaps and leave their input bitmap as
 * it was.
 */
package com.zalrero.sh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zalrero.sh.WashcarApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 通用工具
 */
public class CommUtils {

	public static void toast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/** MD5，小写十六进制 */
	public static String md5Encode(String str) {
		try {
			// MD5 is a required algorithm on the Java platform, so the catch branch is not
			// expected to run; encoding as UTF-8 gives the same hash for the same text on every
			// device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a negative byte such as -1 into 255, printed as ff, and
				// %02x pads 10 to 0a, so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** 是否有可用网络 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as
		// unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 日期时间，如 2015-06-01 12:30 */
	public static String getMillisTimeData(long millis) {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe; the time zone
		// is the device default.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}

	/** 日期，如 2015-06-01 */
	public static String getMillisData(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
	}

	/** 百分比文字，如 45% */
	public static String getPercent(int done, int total) {
		if (total <= 0) {
			return "0%";
		}
		// Multiplying as a long keeps done × 100 from overflowing, and the division truncates: 2
		// of 3 gives 200 / 3 = 66%, and done above total gives more than 100%.
		return (int) (done * 100L / total) + "%";
	}

	/** 文件保存目录（应用自己的外部文件目录，没有时用内部目录），以分隔符结尾 */
	public static String getDefaultSavePath() {
		WashcarApplication app = WashcarApplication.getInstance();
		File dir = app.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is not available, so the internal
		// files directory is the fallback.
		if (dir == null) {
			dir = app.getFilesDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static byte[] bitmap2Bytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	/** 压缩到 100KB 以内（JPEG 质量逐步降低） */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// The size is rounded down to whole KB, so anything under 101 × 1024 bytes passes; quality
		// goes 100, 90, … down to 10 and stops there even if the result is still larger.
		while (baos.size() / 1024 > 100 && quality > 10) {
			// reset discards the previous attempt so that each pass measures a single encoding.
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
	}

	/** 读取图片文件，长边缩到 1280 像素以内 */
	public static Bitmap getBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the width and height, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubling matches the decoder, which rounds inSampleSize down to a power of two. A
		// 4000-pixel long side gives 4000, 2000, then 1000 ≤ 1280, so sample is 4. If the file
		// can't be read, the sizes are -1 and sample stays 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > 1280) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 保留 6 位小数 */
	public static double decimalFormat(double value) {
		// new BigDecimal(double) uses the exact binary value, so HALF_UP rounds what is stored,
		// not the decimal literal that was written; NaN or infinity throws NumberFormatException.
		return new BigDecimal(value).setScale(6, RoundingMode.HALF_UP).doubleValue();
	}

	/** 当前时间（秒） */
	public static long getCurrSysTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/** 按分隔符拆开，如 地址' '目录 拆成 [地址, 目录] */
	public static String[] parseUrlToArray(String url, String separator) {
		// Pattern.quote makes the separator literal, so "." or "|" split on that character itself;
		// split drops trailing empty strings.
		return url.split(Pattern.quote(separator));
	}

	/** 生成二维码图片 */
	public static Bitmap createQRCodeBitmap(String text, int width, int height) {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// UTF-8 lets non-ASCII text be encoded, and a margin of 1 keeps the quiet zone around the
		// code to one module.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			// Null when the text can't be encoded, for example when it is too long to fit in a QR
			// code.
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules become opaque black and all others opaque white, filled row by row
				// into a width-strided array.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
