/*
 * Main screen after login. It builds a sliding side menu whose rows open other activities, a
 * two-tab pager of OrderSubFragment lists kept in step with a TopIndicator, and a menu header
 * filled from the merchant record cached under SP_MERCH_INFO_FLAG. On creation it asks the
 * inherited controller for version data through homeHandler. A newer version starts a chain of
 * dialogs driven by updateHandler: the update prompt, then download progress, then install. The
 * promote row also requests data through homeHandler and shows the result as a QR code. The
 * dialogs share mKeyDialogListener to swallow the back key, and mUpdateForced decides whether
 * their cancel buttons may close them.
 */
package com.zalrero.sh.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.adapter.ServiceOrderAdapter;
import com.zalrero.sh.adapter.TabPagerAdapter;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.database.VersionData;
import com.zalrero.sh.fragment.OrderSubFragment;
import com.zalrero.sh.manager.ApkDownloadManager;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.manager.RegionManager;
import com.zalrero.sh.net.FileHttpEngine;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.zalrero.sh.widget.QRCodeDialog;
import com.zalrero.sh.widget.TipDialog;
import com.zalrero.sh.widget.TopIndicator;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshListView;
import com.zalrero.sh.widget.slidingmenu.SlidingMenu;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the click, indicator and page-change listener, so each of those callbacks
 * below has to tell its source apart by view id or position.
 */
public class HomeActivity extends SlidingMenuActivity implements
		View.OnClickListener, TopIndicator.OnTopIndicatorListener,
		ViewPager.OnPageChangeListener {

	private ViewPager mViewPager;
	private TopIndicator mTopIndicator;
	private TabPagerAdapter mPagerAdapter;
	private List<Fragment> mFragmentList;

	// activity_home_title模块
	private ImageView mMenuToggleImage;

	// sliding_menu模块
	private SlidingMenu mSlidingMenu;
	private TextView mMerchNameText;
	private TextView mMerchStateText;
	private View mCodeVerifyView;
	private View mServiceOrderView;
	private View mFinanceView;
	private View mAccountView;
	private View mAboutView;
	private View mFeedbackView;
	private View mPromoteView;
	private View mWithDrawView;
	private PullToRefreshListView mServiceListView;
	private List<ServiceOrderData> mServiceList;
	private ServiceOrderAdapter mServiceOrderAdapter;
	private boolean mIsLoadMore;
	private int mPageNo = 1;
	/**
	 * Built fresh for each promote reply that carries error code 0, then shown at once.
	 */
	private QRCodeDialog mQRCodeDialog;
	/**
	 * Created only in downloadProgress when the download-start message arrives; the progress and
	 * finish branches of updateHandler use it, so they depend on that message having come first.
	 */
	private TipDialog mTipProgressDialog;
	/**
	 * Copied from the newest VersionData before its prompt opens; while true, the cancel buttons
	 * of the update and install dialogs do nothing, so the user can only go forward.
	 */
	private boolean mUpdateForced;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_order_main);
		// The sliding menu must be set up first, because findViewById looks up the menu rows
		// through mSlidingMenu, which is assigned there; setListener in turn needs every view
		// already found.
		initSlidingMenu();
		bindDoubleClickExit();
		findViewById();
		setListener();
		initView();
	}

	/**
	 * 
	 * @Title: initSlidingMenu
	 * @Description: TODO(初始化滑动菜单)
	 * @param
	 * @return void
	 */
	private void initSlidingMenu() {
		// Inflates the menu layout behind the main content; the menu rows can only be looked up
		// after this call.
		setBehindContentView(R.layout.sliding_menu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		// 设置滑动的屏幕范围，该设置为全屏区域都可以滑动
		mSlidingMenu.setTouchModeAbove(1);
		mSlidingMenu.setShadowDrawable(R.drawable.slidingmenu_shadow);
	}

	private void findViewById() {
		// activity_home_title模块
		mMenuToggleImage = (ImageView) findViewById(R.id.menu_toggle_iv);

		// sliding_menu模块
		mMerchNameText = (TextView) mSlidingMenu.findViewById(R.id.merch_name);
		mMerchStateText = (TextView) mSlidingMenu
				.findViewById(R.id.merch_state);
		mCodeVerifyView = mSlidingMenu.findViewById(R.id.menu_qrcode_verify);
		mServiceOrderView = mSlidingMenu.findViewById(R.id.menu_service_order);
		mFinanceView = mSlidingMenu.findViewById(R.id.menu_finance);
		mAccountView = mSlidingMenu.findViewById(R.id.menu_account);
		mAboutView = mSlidingMenu.findViewById(R.id.menu_about);
		mFeedbackView = mSlidingMenu.findViewById(R.id.menu_feedback);
		mPromoteView = findViewById(R.id.promote_layout);
		mWithDrawView = findViewById(R.id.withdraw_layout);
		mMenuToggleImage = (ImageView) findViewById(R.id.menu_toggle_iv);
	}

	private void setListener() {
		mMenuToggleImage.setOnClickListener(this);
		// 点击账户模块监听
		mAccountView.setOnClickListener(this);
		// 扫码验证模块的监听
		mCodeVerifyView.setOnClickListener(this);
		// 点击服务模块的监听
		mServiceOrderView.setOnClickListener(this);
		// 点击财务管理的监听
		mFinanceView.setOnClickListener(this);
		// 点击关于我们模块的监听
		mAboutView.setOnClickListener(this);
		// 意见反馈
		mFeedbackView.setOnClickListener(this);
		// 推广
		mPromoteView.setOnClickListener(this);
		// 提现
		mWithDrawView.setOnClickListener(this);

		mMenuToggleImage.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: initView
	 * @Description: TODO(初始化界面)
	 * @param
	 * @return void
	 */
	private void initView() {
		// Registered here and removed in onDestroy, so the ExitUtils list matches the live
		// activity.
		ExitUtils.getInstance().addActivity(this);
		// Version check whose reply homeHandler handles under case 101.
		mMainController.loadVersionData(homeHandler);

		// 初始化顶部导航器
		mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);
		// Label order must match the fragment order below: tab 0 shows type "0" and tab 1 shows
		// type "1", because the indicator and the pager pass only plain positions to each other.
		String[] mLabels = { "未提现订单", "提现中订单", };
		mTopIndicator.setLabelText(mLabels);
		mTopIndicator.setOnTopIndicatorListener(this);
		// 初始化view pager
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mFragmentList = new ArrayList<Fragment>();
		OrderSubFragment withdrawFragment = new OrderSubFragment();
		OrderSubFragment withdrawingFragment = new OrderSubFragment();
		withdrawFragment.setTypeId("0");
		withdrawingFragment.setTypeId("1");
		mFragmentList.add(withdrawFragment);
		mFragmentList.add(withdrawingFragment);
		mPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		mPagerAdapter.setAdapterData(mFragmentList);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mPagerAdapter);

		// 初始化商户信息等
		MerchData merchData = SharedPrefUtils.getObject(mContext,
				"SP_MERCH_INFO_FLAG", MerchData.class);
		// Null when nothing is stored (LoginActivity writes it for login codes 0 and 310); in that
		// case the header keeps its layout defaults.
		if (merchData != null) {
			mMerchNameText.setText(merchData.getSpname());
			// Returns the province, city and area names at indexes 0, 1 and 2, which fill the
			// three format arguments of select_city_str.
			String[] regionArr = RegionManager.getProvCityArea(
					merchData.getProvinceid(), merchData.getCityid(),
					merchData.getAreaid());
			mMerchStateText.setText(getResources().getString(
					R.string.select_city_str, regionArr[0], regionArr[1],
					regionArr[2]));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onBack() {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng analytics needs onPause and onResume called in pairs so it can time each page
		// session.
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
		ExitUtils.getInstance().delActivity(this);
	}

	private Handler homeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// msg.obj is cast before the switch, so every message sent to this handler must carry
			// a ResponseData or null.
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			// 版本信息
			case 101:
				// A missing body skips the version check without any message to the user.
				if (responseData == null || responseData.getData() == null) {
					break;
				}
				// Only the first entry of the parsed list is used; its numeric app version must be
				// greater than WashcarContant.APP_VERSION. For example, 12 against 11 shows the
				// prompt, while 11 against 11 does nothing.
				List<VersionData> versionListData = JsonUtils.fromJsonList(
						responseData.getData().getString("data"),
						VersionData.class);

				if (versionListData != null && versionListData.size() > 0) {
					VersionData versionData = versionListData.get(0);

					if (versionData.getAppVersion() > WashcarContant.APP_VERSION) {

						mUpdateForced = versionData.isUpdateForced();
						// updateHandler is registered before the prompt opens, so the download
						// messages started from the prompt reach this screen.
						ApkDownloadManager.getInstance().addHandler(
								updateHandler);
						updateVersion(versionData);
					}
				}
				break;
			// 推广码
			case 125:
				// Error code 0 appends the returned promoteid to PROMOTE_URL and shows that URL as
				// a QR code. Codes other than 0 and 1501 show nothing.
				if (responseData != null && responseData.getErrorcode() == 0) {
					String promoteid = responseData.getData().getString(
							"promoteid");
					mQRCodeDialog = new QRCodeDialog(HomeActivity.this);
					mQRCodeDialog.setTitleText(R.string.promote_qrcode);
					mQRCodeDialog
							.setQRcodeInfo(WashcarContant.PROMOTE_URL + promoteid);
					mQRCodeDialog.show();
				} else if (responseData != null
						&& responseData.getErrorcode() == 1501) {
					// Code 1501 shows a two-button dialog. The positive button dials
					// contact_us_tel through ACTION_CALL, which requires the CALL_PHONE
					// permission; the negative button only closes the dialog.
					final TipDialog mPromoteDialog = new TipDialog(
							HomeActivity.this);
					mPromoteDialog.setOnKeyListener(mKeyDialogListener);
					mPromoteDialog.setTitleText(getResources().getString(
							R.string.promote_auth_tip));
					mPromoteDialog.setMessageText(getResources().getString(
							R.string.promote_no_auth));
					mPromoteDialog.setPositiveText(getResources().getString(
							R.string.dialog_callphone));
					mPromoteDialog.setNegativeText(getResources().getString(
							R.string.dialog_cancel));
					mPromoteDialog.setCanceledOnTouchOutside(false);
					mPromoteDialog
							.setOnDialogListener(new TipDialog.OnDialogListener() {

								@Override
								public void onPositiveButton() {
									// 拨打电话
									Intent contactIntent = new Intent(
											Intent.ACTION_CALL,
											Uri.parse("tel:"
													+ getResources().getString(
															R.string.contact_us_tel)));
									startActivity(contactIntent);
									mPromoteDialog.dismiss();
								}

								@Override
								public void onNegativeButton() {
									mPromoteDialog.dismiss();
								}
							});
					mPromoteDialog.show();

				}
				break;
			default:
				break;

			}

		}
	};

	/**
	 * Receives download messages from ApkDownloadManager after registration in case 101: start
	 * opens the progress dialog, downloading updates it, and finish swaps it for the install
	 * prompt.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 下载中
			case ApkDownloadManager.MSG_DOWNLOADING:
				int totalSize = msg.arg1;
				int dealtSize = msg.arg2;
				// Multiplying by 100L keeps dealtSize*100 in long range before the division. For
				// example, 512000 of 2048000 bytes gives 51200000/2048000 = 25.0, shown as 25.
				double percent = (float) (dealtSize * 100l) / totalSize;
				mTipProgressDialog.setProgress((int) percent);
				mTipProgressDialog.setProgressText(CommUtils.getPercent(
						dealtSize, totalSize));
				break;
			// 开始下载
			case ApkDownloadManager.MSG_DOWNLOAD_START:
				// The progress dialog opens only when arg1 reports STATUS_DOWNLOADING; any other
				// status leaves no dialog.
				if (msg.arg1 == FileHttpEngine.STATUS_DOWNLOADING) {
					downloadProgress();
				}
				break;
			// 下载完成
			case ApkDownloadManager.MSG_DOWNLOAD_FINISH:
				mTipProgressDialog.dismiss();
				doInstall();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View mView) {
		// Ids come from both the title bar and the menu; ids with no case here are ignored.
		switch (mView.getId()) {
		case R.id.menu_toggle_iv:
			mSlidingMenu.toggle();
			break;
		case R.id.promote_layout:
			// The promote reply arrives at homeHandler under case 125.
			mMainController.getPromoteCodeData(homeHandler);
			break;
		case R.id.withdraw_layout:
			// 提现
			Intent promoteIntent = new Intent(this, PromoteActivity.class);
			startActivity(promoteIntent);
			break;
		case R.id.menu_qrcode_verify:
			// 扫一扫条形码二维码
			Intent qrcodeIntent = new Intent(HomeActivity.this,
					QRcodeScanActivity.class);
			startActivity(qrcodeIntent);
			break;
		case R.id.menu_service_order:
			// 点击在线被服务按钮
			Intent orderIntent = new Intent(HomeActivity.this,
					DemandActivity.class);
			startActivity(orderIntent);
			break;
		case R.id.menu_finance:
			// 点击财务管理按钮
			Intent financeIntent = new Intent(HomeActivity.this,
					FinanceActivity.class);
			startActivity(financeIntent);
			break;
		case R.id.menu_account:
			// 点击账户模块
			Intent accountIntent = new Intent(HomeActivity.this,
					AccountActivity.class);
			startActivity(accountIntent);
			break;
		case R.id.menu_about:
			// 点击关于我们功能
			Intent aboutIntent = new Intent(HomeActivity.this,
					AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.menu_feedback:
			// 点击意见反馈
			Intent feedbackIntent = new Intent(HomeActivity.this,
					FeedBackActivity.class);
			startActivity(feedbackIntent);
			break;
		default:
			break;
		}

	}

	/**
	 * 
	 * @Title: updateVersion
	 * @Description: TODO(更新应用程序版本)
	 * @param @param versionData 版本各属性
	 * @return void
	 */
	public void updateVersion(final VersionData versionData) {
		// A null argument shows nothing.
		if (versionData != null) {
			final TipDialog mTipDialog = new TipDialog(HomeActivity.this);
			mTipDialog.setOnKeyListener(mKeyDialogListener);
			mTipDialog.setTitleText(getResources().getString(
					R.string.find_new_version));
			// Shows the version number and the update notes on separate lines.
			mTipDialog.setMessageText(versionData.getAppVersion() + "\n"
					+ versionData.getUpdateDetail());
			mTipDialog.setPositiveText(getResources().getString(
					R.string.dialog_update));
			mTipDialog.setNegativeText(getResources().getString(
					R.string.dialog_cancel));
			// Outside touches are disabled and back is swallowed by mKeyDialogListener, so while
			// mUpdateForced is set the only way out of this dialog is the update button.
			mTipDialog.setCanceledOnTouchOutside(false);
			mTipDialog.setOnDialogListener(new TipDialog.OnDialogListener() {

				@Override
				public void onPositiveButton() {
					String versionUrl = versionData.getAppDownUrl();
					// The download is started through the controller singleton; its progress then
					// arrives at updateHandler.
					MainLogicController.getInstance().sendDownloadApk(
							versionUrl);
					mTipDialog.dismiss();
				}

				@Override
				public void onNegativeButton() {
					if (!mUpdateForced) {
						mTipDialog.dismiss();
					}

				}
			});
			mTipDialog.show();
		}
	}

	/**
	 * 
	 * @Title: downloadProgress
	 * @Description: TODO(版本下载进度)
	 * @param
	 * @return void
	 */
	public void downloadProgress() {
		mTipProgressDialog = new TipDialog(HomeActivity.this, 3);
		mTipProgressDialog.setOnKeyListener(mKeyDialogListener);
		mTipProgressDialog.setTitleText(getResources().getString(
				R.string.apk_download));
		mTipProgressDialog.setDoneText(getResources().getString(
				R.string.dialog_done));
		mTipProgressDialog.setCanceledOnTouchOutside(false);
		// The single done button does nothing, so the dialog stays until MSG_DOWNLOAD_FINISH
		// dismisses it.
		mTipProgressDialog
				.setOnOneButtonDialogListener(new TipDialog.OnOneButtonDialogListener() {

					@Override
					public void onPositiveButton() {
						return;
					}

				});
		mTipProgressDialog.show();
	}

	/**
	 * 
	 * @Title: doInstall
	 * @Description: TODO(安装apk)
	 * @param
	 * @return void
	 */
	private void doInstall() {

		final TipDialog mTipDialog = new TipDialog(HomeActivity.this);
		mTipDialog.setOnKeyListener(mKeyDialogListener);
		mTipDialog
				.setTitleText(getResources().getString(R.string.step_tip));
		mTipDialog.setMessageText(getResources().getString(
				R.string.download_finish));
		mTipDialog.setPositiveText(getResources()
				.getString(R.string.step_apk));
		mTipDialog.setNegativeText(getResources().getString(
				R.string.dialog_cancel));
		// Outside touches may close this dialog, so here mUpdateForced limits only the cancel
		// button.
		mTipDialog.setCanceledOnTouchOutside(true);
		mTipDialog.setOnDialogListener(new TipDialog.OnDialogListener() {

			@Override
			public void onPositiveButton() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The path is the default save directory joined directly with
				// ApkDownloadManager.APK_NAME. The package-archive MIME type lets the platform
				// installer open the file.
				intent.setDataAndType(
						Uri.fromFile(new File(CommUtils.getDefaultSavePath()
								+ ApkDownloadManager.APK_NAME)),
						"application/vnd.android.package-archive");
				startActivity(intent);
				mTipDialog.dismiss();
			}

			@Override
			public void onNegativeButton() {
				if (!mUpdateForced) {
					mTipDialog.dismiss();
				}

			}
		});

		mTipDialog.show();
	}

	// 屏蔽对话框的返回键
	DialogInterface.OnKeyListener mKeyDialogListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode,
				KeyEvent keyEvent) {
			// onKey sees both the down and up events of a press, each with repeat count 0, so a
			// single back press is fully consumed; held-key repeats return false and fall through.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& keyEvent.getRepeatCount() == 0) {
				return true;
			} else {
				return false;
			}
		}

	};

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int location) {
		// Page swipes move the indicator highlight and indicator taps move the pager; both use the
		// same zero-based position.
		mTopIndicator.setTabsDisplay(this, location);
	}

	@Override
	public void onIndicatorSelected(int position) {
		mViewPager.setCurrentItem(position);
	}
}
