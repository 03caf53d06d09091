/*
 * Launch screen that prepares local data and then routes the user to the login, detail-form or
 * home screen. onCreate collects shared objects from WashcarApplication and posts initSplash.
 * initSplash copies the bundled database if needed, requests location data and schedules MSG_WAIT.
 * MSG_WAIT checks the network and then either sends a login request for the saved user or opens
 * the login screen, and the reply returns to splashHandler as message 105. Location fixes are
 * saved to preferences outside this flow, and onDestroy stops the location manager.
 */
package com.zalrero.sh.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Window;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zalrero.sh.R;
import com.zalrero.sh.WashcarApplication;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.database.LocationData;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 启动Activity
 */
public class SplashActivity extends BaseActivity implements AMapLocationListener {

	/**
	 * Delayed message that starts the network and account check once the splash has shown. Login
	 * replies (105) are handled in the same switch.
	 */
	private static final int MSG_WAIT = 1;

	private ConnectivityManager mConnectManager;
	private SharedPreferences mSharePref;

	/**
	 * Static field that holds the application context rather than this activity. It is used for
	 * assets, preferences and network checks.
	 */
	private static Context mContext;

	private MainLogicController mMainController;

	private LocationManagerProxy aMapLocManager = null;
	private AMapLocation aMapLocation; // 获取当前的定位信息

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_layout);

		mContext = WashcarApplication.getInstance().getContext();

		mSharePref = WashcarApplication.getInstance().getSharePref();
		mConnectManager = WashcarApplication.getInstance().getConnectManager();
		mMainController = WashcarApplication.getInstance()
				.getMainController();

		ExitUtils.getInstance().addActivity(this);
		
		//获取友盟统计的最新策略
		MobclickAgent.updateOnlineConfig(mContext);

		// Defers initSplash by 10 ms so it runs after onCreate has returned, not inside it. The
		// database copy then happens in that later callback on the main thread.
		splashHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initSplash();
			}
		}, 10);
	}

	/**
	 * 初始化Splash
	 */
	public void initSplash() {
		// Runs synchronously before MSG_WAIT is scheduled, so the login check never starts before
		// the database file is in place. A slow copy also pushes back the start of the 800 ms
		// timer.
		initDataBase();
		splashHandler.sendEmptyMessageDelayed(MSG_WAIT, 800);
		aMapLocManager = LocationManagerProxy.getInstance(this);
		aMapLocManager.setGpsEnable(true);
		aMapLocManager.requestLocationData(
				"lbs", -1, 10, this);
	}

	/**
	 * 处理网络检查与登录结果
	 */
	private Handler splashHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_WAIT:
				// Without a network the user is sent to the system wireless settings and the
				// splash is finished. This screen does not retry once settings are closed.
				if (CommUtils.isNetworkAvailable(mContext)) {
					checkAccount();
				} else {
					CommUtils.toast(SplashActivity.this,
							R.string.net_status_fail);
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(intent);
					finish();
				}
				break;
			// Login reply from reqLoginData, passed in msg.obj. Code 0 stores the merchant and
			// goes home, 309 opens the detail form, 300 returns to login, and 310 stores the
			// merchant unverified but still goes home. No reply or any other code leaves this screen
			// showing.
			case 105: // 登录结果
				ResponseData loginData = (ResponseData) msg.obj;
				if (loginData == null) {
					// 无响应数据，留在本界面
				} else if (loginData.getErrorcode() == 0) {
					
					// The data object is turned back into JSON text and parsed into MerchData. It
					// is saved under SP_MERCH_INFO_FLAG before toHome runs.
					MerchData merchData = JsonUtils.fromJson(loginData.getData()
							.toJSONString(), MerchData.class);
					SharedPrefUtils.setObject(mContext, "SP_MERCH_INFO_FLAG",
							merchData);
					
					toHome();
					
				} else if (loginData.getErrorcode() == 309){ // 未完善资料
					toDetail();
					CommUtils.toast(SplashActivity.this, R.string.merch_regist_noperfect);
				} else if (loginData.getErrorcode() == 300){ // 密码错误
					toLogin();
					CommUtils.toast(SplashActivity.this, R.string.user_password_error);
				} else if (loginData.getErrorcode() == 310){ // 提交证件已达上限
					MerchData merchData = JsonUtils.fromJson(loginData.getData()
							.toJSONString(), MerchData.class);
					// Stored the same way as for code 0, except that verify is forced to false on
					// the saved merchant.
					merchData.setVerify(false);
					SharedPrefUtils.setObject(mContext, "SP_MERCH_INFO_FLAG",
							merchData);
					
					toHome();
					
					CommUtils.toast(SplashActivity.this, R.string.merch_verify_already_limit);
				}
				break;
			}
		}

	};

	/**
	 * 检查账号
	 */
	private void checkAccount() {
		// The saved UserData is the only login state used here. When none is stored, no request is
		// sent and the login screen opens.
		UserData userData = SharedPrefUtils.getObject(mContext, "SP_USER_INFO_FLAG",
				UserData.class);
		if (userData != null) {
			mMainController.reqLoginData(splashHandler, userData);
		} else {
			toLogin();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// aMapLocManager is only assigned in initSplash, so it may still be null here.
		if (aMapLocManager != null) {
			aMapLocManager.destory();
		}
		ExitUtils.getInstance().delActivity(this);
	}

	/**
	 * 初始化数据库
	 */
	private void initDataBase() {
		// A file that cannot be opened read-only counts as missing, so it is replaced by the
		// bundled copy.
		boolean dbExist = checkDataBaseExist();
		try {
			if (!dbExist) {
				File folder = new File(WashcarContant.DATABASE_PATH);
				if (!folder.exists()) {
					folder.mkdirs();
				}

				File dbf = new File(WashcarContant.DATABASE_PATH
						+ "cedadash");
				if (dbf.exists()) {
					dbf.delete();
				}

				InputStream is = mContext.getAssets().open(
						"cedadash");
				String outFileName = WashcarContant.DATABASE_PATH
						+ "cedadash";
				OutputStream os = new FileOutputStream(outFileName);

				byte[] buffer = new byte[1024];
				int length;
				// Copies the asset in 1024-byte chunks. read returns -1 at the end of the stream,
				// which stops the loop.
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
				}
				os.flush();
				os.close();
				is.close();
				// Opens the copied file once and closes the handle.
				SQLiteDatabase.openOrCreateDatabase(dbf, null).close();
			}
		} catch (IOException e) {
			// Any I/O failure during the copy becomes an Error, which is not caught here and stops
			// the launch.
			throw new Error("数据库创建失败");
		}
	}

	/**
	 * 检查数据库是否存在
	 * 
	 * @return
	 */
	private boolean checkDataBaseExist() {
		SQLiteDatabase checkDB = null;
		String myPath = WashcarContant.DATABASE_PATH
				+ "cedadash";
		try {
			// A file that cannot be opened throws SQLiteException and leaves checkDB null, so the
			// method returns false. The handle is closed before returning.
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			e.printStackTrace();
			// database doesn't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * 进入主界面
	 */
	private void toHome() {
		// Each navigation helper finishes the splash after starting its target, so Back does not
		// return here.
		Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
		startActivity(homeIntent);
		finish();
	}

	/**
	 * 进入登录界面
	 */
	private void toLogin() {
		Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 进入完善资料界面
	 */
	private void toDetail() {
		Intent detailIntent = new Intent(SplashActivity.this, RegistDetailActivity.class);
		startActivity(detailIntent);
		finish();
	}
	
	/**
	 * The platform location callbacks do nothing. Only the AMapLocation overload below records
	 * fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Null fixes are ignored. Each non-null fix overwrites the saved SP_LOCATION_INFO_FLAG
		// entry with city name, city code, area code, latitude and longitude.
		if(location != null){
			aMapLocation = location;

			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();

			LocationData locationData = new LocationData();
			locationData.setCityname(location.getCity());
			locationData.setCityid(location.getCityCode());
			locationData.setAreaid(location.getAdCode());
			locationData.setLat(geoLat);
			locationData.setLng(geoLng);
			SharedPrefUtils.setObject(mContext,
					"SP_LOCATION_INFO_FLAG", locationData);
		}
	}
}
