/*
 * Collects a merchant's registration details into one MerchData and submits it through the main
 * controller: shop name, address, phone, licence number, region, business hours, map position, car
 * brands, offered services and up to eight photos. Pickers write into mMerchData as soon as they
 * return, from a dialog callback or from onActivityResult, so submit only has to copy the text
 * fields and checked services before sending. Photos are uploaded to Qiniu storage one at a time,
 * and only each generated key is kept in the record. Controller replies arrive on detailHandler as
 * message 111 for submit, 112 for the upload token and 113 for merchant detail. In modify mode the
 * form is prefilled from the merchant saved in shared preferences.
 */
package com.zalrero.sh.activity;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.WashcarApplication;
import com.zalrero.sh.WashcarContant;
import com.zalrero.sh.adapter.CarServiceAdapter;
import com.zalrero.sh.database.CarServiceData;
import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.MerchData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.UserData;
import com.zalrero.sh.database.utils.StorageUtil;
import com.zalrero.sh.manager.MainLogicController;
import com.zalrero.sh.manager.RegionManager;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.DialogUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.utils.SharedPrefUtils;
import com.zalrero.sh.utils.StringUtils;
import com.zalrero.sh.widget.CityPickerDialog;
import com.zalrero.sh.widget.HeaderGridView;
import com.zalrero.sh.widget.SelectPicSrcDialog;
import com.zalrero.sh.widget.TimePickerDialog;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class RegistDetailActivity extends BaseActivity implements View.OnClickListener {

	private EditText mSpNameEditText;
	private EditText mAddressEditText;
	private EditText mPhoneEditText;
	private EditText mLicenceEditText;

	private Button mapLocationBtn;
	private TextView selectCityTextView;
	private Button selectServiceTimeBtn;
	private Button selectBrandBtn;

	private HeaderGridView serviceGridView;
	private CarServiceAdapter serviceCheckAdapter;

	// facade
	private View facadeBtn;
	private View facadeView;
	private ImageView facadeImage;
	private ImageView facadeDelImage;

	// indoor
	private View indoorBtn;
	private View indoorOneView;
	private ImageView indoorOneImage;
	private ImageView indoorOneDelImage;
	private View indoorTwoView;
	private ImageView indoorTwoImage;
	private ImageView indoorTwoDelImage;
	private View indoorThreeView;
	private ImageView indoorThreeImage;
	private ImageView indoorThreeDelImage;

	// license
	private View licenseBtn;
	private View licenseView;
	private ImageView licenseImage;
	private ImageView licenseDelImage;

	// qualified
	private View qualifiedBtn;
	private View qualifiedOneView;
	private ImageView qualifiedOneImage;
	private ImageView qualifiedOneDelImage;
	private View qualifiedTwoView;
	private ImageView qualifiedTwoImage;
	private ImageView qualifiedTwoDelImage;
	private View qualifiedThreeView;
	private ImageView qualifiedThreeImage;
	private ImageView qualifiedThreeDelImage;

	private Button submitBtn;
	private Button exitBtn;

	/**
	 * Request code of the photo group last tapped: 901 facade, 902 indoor, 903 licence, 904
	 * qualified. showSelectDialog stores it so the camera or gallery result comes back to the
	 * matching case of onActivityResult.
	 */
	private int mItemCode;
	/**
	 * Filled by message 112. It keeps its previous value, null before the first reply, if a token
	 * request fails or has not answered yet, and uploadPic gets whatever it holds when a photo
	 * returns.
	 */
	private String upToken;
	private UserData mUserData;
	/**
	 * Service rows from local storage, each cast to CarServiceData. The grid adapter shows them,
	 * and their checked flags become the range sent on submit.
	 */
	private List<Data> mServiceList;
	private List<Integer> serviceIdList;
	/**
	 * Upload keys of the indoor photos in slot order. Its toString form, such as "[a, b]", is what
	 * gets written to indoorpic.
	 */
	private List<String> indoorPicList;
	private List<String> qualifiedPicList;

	/**
	 * Record being edited. It starts empty for a new registration and is replaced by the stored
	 * merchant in modify mode; submit sends it and a successful reply saves it.
	 */
	private MerchData mMerchData;
	/**
	 * Set once a position exists, either from prefilled data or from the map screen, and handed to
	 * the map screen as the extra "locantioned".
	 */
	private boolean mLocantioned;
	/**
	 * Progress dialog currently on screen. Submit and each upload replace it, and message 111 or
	 * the upload callback dismisses it.
	 */
	private Dialog mDialog;
	private TextView headTextView;
	private ImageView mBackBtn;
	/**
	 * Receives controller replies with a ResponseData in msg.obj. That object may be null, and
	 * each case checks it before reading the error code.
	 */
	private Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			case 111:
				// On success the submitted record is saved as the stored merchant before going
				// home, so a later modify screen reads the new values. Error code 701 shows the
				// incomplete-data toast, other failures show nothing, and the dialog closes in
				// every case.
				if (responseData != null && responseData.getErrorcode() == 0) {
					SharedPrefUtils.setObject(mContext,
							"SP_MERCH_INFO_FLAG", mMerchData);
					CommUtils.toast(RegistDetailActivity.this,
							R.string.merch_verify_success_limit);
					toHome();
				} else if (responseData != null
						&& responseData.getErrorcode() == 701) {
					CommUtils.toast(RegistDetailActivity.this,
							R.string.merch_no_full_limit);
				}
				mDialog.dismiss();
				break;

			case 112:
				if (responseData != null && responseData.getErrorcode() == 0) {
					// Kept for the next upload. A failed reply leaves the older token in place.
					upToken = responseData.getData().getString("token");
				}
				break;
			case 113:
				if (responseData != null && responseData.getErrorcode() == 0) {
					// The merchant arrives as JSON under "merchdetail". Only the views are
					// refilled; mMerchData itself is not replaced here.
					MerchData merchData = JsonUtils.fromJson(responseData
							.getData().getString("merchdetail"),
							MerchData.class);
					fillMerchView(merchData);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_detail);

		// Views must be bound before listeners are attached and before initView fills them.
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mSpNameEditText = (EditText) findViewById(R.id.regist_shop_name_edt);
		mAddressEditText = (EditText) findViewById(R.id.regist_detail_address_edt);
		mPhoneEditText = (EditText) findViewById(R.id.regist_tel_edt);
		mLicenceEditText = (EditText) findViewById(R.id.regist_licence_edt);

		mapLocationBtn = (Button) findViewById(R.id.regist_map_location_btn);
		selectCityTextView = (TextView) findViewById(R.id.regist_select_city_tv);
		selectServiceTimeBtn = (Button) findViewById(R.id.regist_service_time_btn);
		selectBrandBtn = (Button) findViewById(R.id.regist_select_vehicle_model_btn);

		serviceGridView = (HeaderGridView) findViewById(R.id.regist_service_gv);

		facadeBtn = findViewById(R.id.regist_shop_photo_add_rl);
		facadeView = findViewById(R.id.regist_shop_photo_one_rl);
		facadeImage = (ImageView) findViewById(R.id.regist_shop_photo_one_iv);
		facadeDelImage = (ImageView) findViewById(R.id.regist_shop_photo_one_delete_iv);

		indoorBtn = findViewById(R.id.regist_indoor_photo_add_rl);
		indoorOneView = findViewById(R.id.regist_indoor_photo_one_rl);
		indoorOneImage = (ImageView) findViewById(R.id.regist_indoor_photo_one_iv);
		indoorOneDelImage = (ImageView) findViewById(R.id.regist_indoor_photo_one_delete_iv);
		indoorTwoView = findViewById(R.id.regist_indoor_photo_two_rl);
		indoorTwoImage = (ImageView) findViewById(R.id.regist_indoor_photo_two_iv);
		indoorTwoDelImage = (ImageView) findViewById(R.id.regist_indoor_photo_two_delete_iv);
		indoorThreeView = findViewById(R.id.regist_indoor_photo_three_rl);
		indoorThreeImage = (ImageView) findViewById(R.id.regist_indoor_photo_three_iv);
		indoorThreeDelImage = (ImageView) findViewById(R.id.regist_indoor_photo_three_delete_iv);

		licenseBtn = findViewById(R.id.regist_licence_photo_add_rl);
		licenseView = findViewById(R.id.regist_licence_photo_one_rl);
		licenseImage = (ImageView) findViewById(R.id.regist_licence_photo_one_iv);
		licenseDelImage = (ImageView) findViewById(R.id.regist_licence_photo_one_delete_iv);

		qualifiedBtn = findViewById(R.id.regist_quality_photo_add_rl);
		qualifiedOneView = findViewById(R.id.regist_quality_photo_one_rl);
		qualifiedOneImage = (ImageView) findViewById(R.id.regist_quality_photo_one_iv);
		qualifiedOneDelImage = (ImageView) findViewById(R.id.regist_quality_photo_one_delete_iv);
		qualifiedTwoView = findViewById(R.id.regist_quality_photo_two_rl);
		qualifiedTwoImage = (ImageView) findViewById(R.id.regist_quality_photo_two_iv);
		qualifiedTwoDelImage = (ImageView) findViewById(R.id.regist_quality_photo_two_delete_iv);
		qualifiedThreeView = findViewById(R.id.regist_quality_photo_three_rl);
		qualifiedThreeImage = (ImageView) findViewById(R.id.regist_quality_photo_three_iv);
		qualifiedThreeDelImage = (ImageView) findViewById(R.id.regist_quality_photo_three_delete_iv);

		submitBtn = (Button) findViewById(R.id.regist_next_btn);
		exitBtn = (Button) findViewById(R.id.regist_exit_btn);

		headTextView = (TextView) findViewById(R.id.bar_center_text);
		mBackBtn = (ImageView) findViewById(R.id.regist_back_iv);

	}

	private void setListener() {
		mapLocationBtn.setOnClickListener(this);
		selectCityTextView.setOnClickListener(this);
		selectServiceTimeBtn.setOnClickListener(this);
		selectBrandBtn.setOnClickListener(this);

		facadeBtn.setOnClickListener(this);
		facadeDelImage.setOnClickListener(this);

		indoorBtn.setOnClickListener(this);
		indoorOneDelImage.setOnClickListener(this);
		indoorTwoDelImage.setOnClickListener(this);
		indoorThreeDelImage.setOnClickListener(this);

		licenseBtn.setOnClickListener(this);
		licenseDelImage.setOnClickListener(this);

		qualifiedOneDelImage.setOnClickListener(this);
		qualifiedTwoDelImage.setOnClickListener(this);
		qualifiedThreeDelImage.setOnClickListener(this);
		qualifiedBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		exitBtn.setOnClickListener(this);

		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		// Registered with ExitUtils here and removed again in onDestroy.
		ExitUtils.getInstance().addActivity(this);

		MainLogicController.createImageHandler();

		indoorPicList = new ArrayList<String>();
		qualifiedPicList = new ArrayList<String>();
		mMerchData = new MerchData();
		mUserData = SharedPrefUtils.getObject(mContext,
				"SP_USER_INFO_FLAG", UserData.class);
		mServiceList = StorageUtil.getInstance().getListData(StorageUtil.SU_SERVICE, null, null);
		serviceCheckAdapter = new CarServiceAdapter(this);
		serviceCheckAdapter.setListData(mServiceList);
		serviceGridView.setAdapter(serviceCheckAdapter);

		// When isModify is true, the form is prefilled from the stored merchant, the exit button
		// is hidden and submit is relabelled "save". Otherwise exit and back are shown for a fresh
		// registration.
		boolean isModify = getIntent().getBooleanExtra("isModify", false);
		if (isModify) {
			headTextView.setText("商户信息修改");
			mMerchData = SharedPrefUtils.getObject(mContext,
					"SP_MERCH_INFO_FLAG", MerchData.class);
			fillMerchView(mMerchData);
			exitBtn.setVisibility(View.GONE);
			submitBtn.setText(getResources().getString(R.string.save));
		} else {
			headTextView.setText("商户注册信息完善");
			exitBtn.setVisibility(View.VISIBLE);
			mBackBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies a merchant into the form: text fields, region names, hours, coordinates, stored
	 * photos, the car brand count and the checked services. Each photo is fetched with a string
	 * built from QINIU_URL, the stored key and a fixed suffix, and that string also becomes the
	 * ImageView tag.
	 */
	private void fillMerchView(MerchData merchData) {
		MainLogicController.createImageHandler();
		mSpNameEditText.setText(merchData.getSpname());
		mAddressEditText.setText(merchData.getAddress());
		mPhoneEditText.setText(merchData.getPhone());
		mLicenceEditText.setText(merchData.getLicenseno());

		// RegionManager turns the three stored ids into the three names that fill the
		// select_city_str placeholders.
		String[] regionArr = RegionManager.getProvCityArea(
				merchData.getProvinceid(), merchData.getCityid(),
				merchData.getAreaid());

		selectCityTextView.setText(getResources().getString(
				R.string.select_city_str, regionArr[0], regionArr[1],
				regionArr[2]));

		selectServiceTimeBtn.setText(getResources().getString(
				R.string.service_time_str, merchData.getStarttime(),
				merchData.getEndime()));

		// Shows the raw latitude and longitude separated by two spaces and marks the position as
		// known, so the map screen receives it.
		mapLocationBtn.setText(merchData.getLat() + "  " + merchData.getLng());
		mLocantioned = true;

		// A non-null facade key shows its image and hides the add button, since only one facade
		// photo is allowed.
		if (merchData.getFacadepic() != null) {
			String facadeStr = WashcarContant.QINIU_URL
					+ merchData.getFacadepic() + "' '"
					+ "merch";
			Bitmap facadeMap = MainLogicController.getImageBitmap(facadeStr,
					facadeImage, true);
			facadeImage.setTag(facadeStr);
			facadeImage.setImageBitmap(facadeMap);
			facadeView.setVisibility(View.VISIBLE);
			facadeBtn.setVisibility(View.GONE);
		}

		// indoorpic is a bracketed list string. The brackets are removed, the rest is split on
		// commas, and each entry is trimmed and unquoted. Example: "[\"k1\",\"k2\"]" becomes
		// "\"k1\"" and "\"k2\"", then k1 and k2, which fill slots one and two. The add button
		// stays visible because slot three is still empty.
		if (!StringUtils.isBlank(merchData.getIndoorpic())) {
			indoorPicList = new ArrayList<String>(Arrays.asList(StringUtils
					.strip(merchData.getIndoorpic(), "[", "]").split(",")));
			for (int i = 0; i < indoorPicList.size(); i++) {
				String indoor = StringUtils.strip(indoorPicList.get(i).trim(),
						"\"", "\"");
				String indoorStr = WashcarContant.QINIU_URL + indoor + "' '"
						+ "merch";
				// Only the first three entries get a slot, and the add button is hidden only once
				// slot three is filled.
				if (i == 0) {
					Bitmap indoorOneMap = MainLogicController.getImageBitmap(
							indoorStr, indoorOneImage, true);
					indoorOneImage.setTag(indoorStr);
					indoorOneImage.setImageBitmap(indoorOneMap);
					indoorOneView.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					Bitmap indoorTwoMap = MainLogicController.getImageBitmap(
							indoorStr, indoorTwoImage, true);
					indoorTwoImage.setTag(indoorStr);
					indoorTwoImage.setImageBitmap(indoorTwoMap);
					indoorTwoView.setVisibility(View.VISIBLE);
				} else if (i == 2) {
					Bitmap indoorThreeMap = MainLogicController
							.getImageBitmap(indoorStr, indoorThreeImage, true);
					indoorThreeImage.setTag(indoorStr);
					indoorThreeImage.setImageBitmap(indoorThreeMap);
					indoorThreeView.setVisibility(View.VISIBLE);
					indoorBtn.setVisibility(View.GONE);
				}
			}
		}

		// The licence photo behaves like the facade: a single slot that is shown when a key
		// exists.
		if (merchData.getLicensepic() != null) {
			String licenseStr = WashcarContant.QINIU_URL
					+ merchData.getLicensepic() + "' '"
					+ "merch";
			Bitmap licenseMap = MainLogicController.getImageBitmap(licenseStr,
					licenseImage, true);
			licenseImage.setTag(licenseStr);
			licenseImage.setImageBitmap(licenseMap);
			licenseView.setVisibility(View.VISIBLE);
			licenseBtn.setVisibility(View.GONE);
		}

		// Qualification photos are parsed and placed exactly like the indoor ones.
		if (!StringUtils.isBlank(merchData.getQualifiedpic())) {
			qualifiedPicList = new ArrayList<String>(Arrays.asList(StringUtils
					.strip(merchData.getQualifiedpic(), "[", "]").split(",")));
			for (int i = 0; i < qualifiedPicList.size(); i++) {
				String qualified = StringUtils.strip(qualifiedPicList.get(i)
						.trim(), "\"", "\"");
				String qualifiedStr = WashcarContant.QINIU_URL + qualified
						+ "' '" + "merch";
				if (i == 0) {
					Bitmap qualifiedOneMap = MainLogicController
							.getImageBitmap(qualifiedStr, qualifiedOneImage,
									true);
					qualifiedOneImage.setTag(qualifiedStr);
					qualifiedOneImage.setImageBitmap(qualifiedOneMap);
					qualifiedOneView.setVisibility(View.VISIBLE);
				} else if (i == 1) {
					Bitmap qualifiedTwoMap = MainLogicController
							.getImageBitmap(qualifiedStr, qualifiedTwoImage,
									true);
					qualifiedTwoImage.setTag(qualifiedStr);
					qualifiedTwoImage.setImageBitmap(qualifiedTwoMap);
					qualifiedTwoView.setVisibility(View.VISIBLE);
				} else if (i == 2) {
					Bitmap qualifiedThreeMap = MainLogicController
							.getImageBitmap(qualifiedStr, qualifiedThreeImage,
									true);
					qualifiedThreeImage.setTag(qualifiedStr);
					qualifiedThreeImage.setImageBitmap(qualifiedThreeMap);
					qualifiedThreeView.setVisibility(View.VISIBLE);
					qualifiedBtn.setVisibility(View.GONE);
				}
			}
		}

		if (merchData != null && merchData.getCarbrand() != null) {
			// carbrand is a JSON list, and only its size is shown on the button.
			List<String> carbrandList = JsonUtils.fromJsonList(
					merchData.getCarbrand(), String.class);
			selectBrandBtn.setText(getResources().getString(
					R.string.service_carbrand_model, carbrandList.size()));
		}

		if (merchData != null && merchData.getRange() != null) {
			// range holds service ids as strings. Every service whose servid matches is checked;
			// for example, range entries "3" and "7" check services 3 and 7. A non-numeric entry
			// makes Integer.valueOf throw NumberFormatException.
			List<String> rangeList = JsonUtils.fromJsonList(
					merchData.getRange(), String.class);
			for (int i = 0; i < rangeList.size(); i++) {
				for (Data data : mServiceList) {
					CarServiceData carService = (CarServiceData) data;
					if (Integer.valueOf(rangeList.get(i)).intValue() == carService
							.getServid()) {
						carService.setChecked(true);
					}
				}
			}
		}
		// Setting the list again lets the grid show the newly checked flags.
		serviceCheckAdapter.setListData(mServiceList);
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
		// Pauses the Umeng analytics session; onResume restarts it.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_back_iv:
			finish();
			break;
		case R.id.regist_select_city_tv:
			showCityDialog();
			break;
		case R.id.regist_map_location_btn:
			// The map screen receives the current flag and coordinates and answers under request
			// code 1001 with a "latLng" array.
			Intent mapIntent = new Intent(this, MapLocatActivity.class);
			mapIntent.putExtra("locantioned", mLocantioned);
			mapIntent
					.putExtra(
							"latLng",
							new double[] { mMerchData.getLat(),
									mMerchData.getLng() });
			startActivityForResult(mapIntent, 1001);
			break;
		case R.id.regist_service_time_btn:
			showTimeDialog();
			break;
		case R.id.regist_select_vehicle_model_btn:
			Intent brandIntent = new Intent(this, CarBrandActivity.class);
			// The brand screen receives the current carbrand string and answers under request code
			// 1002 with the chosen list.
			brandIntent.putExtra("brandList", mMerchData.getCarbrand());
			startActivityForResult(brandIntent, 1002);
			break;
		case R.id.regist_shop_photo_one_delete_iv:
			// Clearing the key means submit sends no facade picture; the add button returns so a
			// new photo can be taken.
			facadeView.setVisibility(View.GONE);
			facadeBtn.setVisibility(View.VISIBLE);
			mMerchData.setFacadepic(null);
			break;
		case R.id.regist_shop_photo_add_rl:
			showSelectDialog(901);
			break;
		case R.id.regist_indoor_photo_one_delete_iv:
			// The first slot always maps to list index 0. The list is written back as a string,
			// and the add button reappears whenever fewer than three photos remain.
			indoorOneView.setVisibility(View.GONE);
			if (indoorPicList != null && indoorPicList.size() > 0) {
				indoorPicList.remove(0);
			}
			mMerchData.setIndoorpic(indoorPicList.toString());
			if (indoorPicList != null && indoorPicList.size() < 3) {
				indoorBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_indoor_photo_two_delete_iv:
			indoorTwoView.setVisibility(View.GONE);
			// 列表按格子的次序：第一格有照片时第二格是下标 1，否则是下标 0
			if (indoorPicList != null && indoorOneView.getVisibility() == View.VISIBLE) {
				indoorPicList.remove(1);
			} else if (indoorPicList != null && indoorPicList.size() >= 1) {
				indoorPicList.remove(0);
			}
			mMerchData.setIndoorpic(indoorPicList.toString());
			if (indoorPicList != null && indoorPicList.size() < 3) {
				indoorBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_indoor_photo_three_delete_iv:
			// The third slot is treated as the last list entry, because slots fill from the first
			// free one and the list follows slot order.
			indoorThreeView.setVisibility(View.GONE);
			if (indoorPicList != null && indoorPicList.size() >= 1) {
				indoorPicList.remove(indoorPicList.size() - 1);
			}
			mMerchData.setIndoorpic(indoorPicList.toString());
			if (indoorPicList != null && indoorPicList.size() < 3) {
				indoorBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_indoor_photo_add_rl:
			showSelectDialog(902);
			break;
		case R.id.regist_licence_photo_one_delete_iv:
			licenseView.setVisibility(View.GONE);
			licenseBtn.setVisibility(View.VISIBLE);
			mMerchData.setLicensepic(null);
			break;
		case R.id.regist_licence_photo_add_rl:
			showSelectDialog(903);
			break;
		case R.id.regist_quality_photo_one_delete_iv:
			// Qualification deletes mirror the indoor ones, with the same mapping from slot to
			// index.
			qualifiedOneView.setVisibility(View.GONE);
			if (qualifiedPicList != null && qualifiedPicList.size() > 0) {
				qualifiedPicList.remove(0);
			}
			mMerchData.setQualifiedpic(qualifiedPicList.toString());
			if (qualifiedPicList != null && qualifiedPicList.size() < 3) {
				qualifiedBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_quality_photo_two_delete_iv:
			qualifiedTwoView.setVisibility(View.GONE);
			if (qualifiedPicList != null && qualifiedOneView.getVisibility() == View.VISIBLE) {
				qualifiedPicList.remove(1);
			} else if (qualifiedPicList != null && qualifiedPicList.size() >= 1) {
				qualifiedPicList.remove(0);
			}
			mMerchData.setQualifiedpic(qualifiedPicList.toString());
			if (qualifiedPicList != null && qualifiedPicList.size() < 3) {
				qualifiedBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_quality_photo_three_delete_iv:
			qualifiedThreeView.setVisibility(View.GONE);
			if (qualifiedPicList != null && qualifiedPicList.size() >= 1) {
				qualifiedPicList.remove(qualifiedPicList.size() - 1);
			}
			mMerchData.setQualifiedpic(qualifiedPicList.toString());
			if (qualifiedPicList != null && qualifiedPicList.size() < 3) {
				qualifiedBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.regist_quality_photo_add_rl:
			showSelectDialog(904);
			break;
		case R.id.regist_next_btn:
			// Collects the servid of every checked service. Its toString form, for example "[2,
			// 5]", becomes range. The text fields are copied in, the request is sent, and the
			// progress dialog is closed by message 111.
			serviceIdList = new ArrayList<Integer>();
			for (Data data : mServiceList) {
				CarServiceData serviceData = (CarServiceData) data;
				if (serviceData.isChecked()) {
					serviceIdList.add(serviceData.getServid());
				}
			}
			mMerchData.setSpname(mSpNameEditText.getText().toString());
			mMerchData.setAddress(mAddressEditText.getText().toString());
			mMerchData.setPhone(mPhoneEditText.getText().toString());
			mMerchData.setRange(serviceIdList.toString());
			mMerchData.setLicenseno(mLicenceEditText.getText().toString());
			mMainController.reqRegistDetailData(detailHandler, mMerchData);
			mDialog = DialogUtils.creatProgressDialog(this, getResources()
					.getString(R.string.sending_request));
			break;
		case R.id.regist_exit_btn:
			// Clears the stored user, closes this screen and opens the login screen.
			SharedPrefUtils.setObject(mContext,
					"SP_USER_INFO_FLAG", null);
			finish();
			toLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the hour picker. Only the positive button writes the chosen start and end times to the
	 * button label and to the record.
	 */
	private void showTimeDialog() {
		TimePickerDialog timePickerDialog = new TimePickerDialog(this);
		timePickerDialog.setTitleText(getResources().getString(
				R.string.select_business_time));
		timePickerDialog
				.setOnDialogListener(new TimePickerDialog.OnDialogListener() {
					@Override
					public void onPositiveButton(String startTime,
							String endTime) {
						selectServiceTimeBtn.setText(getResources().getString(
								R.string.service_time_str, startTime, endTime));
						mMerchData.setStarttime(startTime);
						mMerchData.setEndime(endTime);
					}
				});
		timePickerDialog.show();
	}

	/**
	 * Shows the region picker. The chosen province, city and area values are stored as the ids
	 * that fillMerchView later passes to RegionManager, and their names are shown right away.
	 */
	private void showCityDialog() {
		CityPickerDialog cityPickerDialog = new CityPickerDialog(this);
		cityPickerDialog
				.setOnDialogListener(new CityPickerDialog.OnDialogListener() {
					@Override
					public void onPositiveButton(String province, String city,
							String area) {
						String[] regionArr = RegionManager.getProvCityArea(
								province, city, area);
						selectCityTextView.setText(getResources().getString(
								R.string.select_city_str, regionArr[0],
								regionArr[1], regionArr[2]));
						mMerchData.setProvinceid(province);
						mMerchData.setCityid(city);
						mMerchData.setAreaid(area);
					}
				});
		cityPickerDialog.show();
	}

	/**
	 * Records which photo group was tapped and asks for a fresh upload token, which arrives as
	 * message 112. It then lets the user choose camera or gallery, and both are started with that
	 * group's request code.
	 */
	private void showSelectDialog(int itemCode) {
		mItemCode = itemCode;
		mMainController.reqLoadTokenData(detailHandler, "upload");

		SelectPicSrcDialog selectPicSrcDialog = new SelectPicSrcDialog(this);
		selectPicSrcDialog
				.setOnDialogListener(new SelectPicSrcDialog.OnDialogListener() {
					@Override
					public void onCameraButton() {
						Intent cameraIntent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes to camera_temp in the default save path. When no
						// result intent comes back, convertBitmap reads this same file, and each
						// shot overwrites the previous one.
						Uri imageUri = Uri.fromFile(new File(CommUtils
								.getDefaultSavePath(), "camera_temp"));
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
								imageUri);
						startActivityForResult(cameraIntent, mItemCode);
					}

					@Override
					public void onPictureButton() {
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						startActivityForResult(intent, mItemCode);
					}
				});
		selectPicSrcDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消拍照或选图时不改动照片
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 901:
			Bitmap facadeBitmap = convertBitmap(data);
			facadeView.setVisibility(View.VISIBLE);
			facadeBtn.setVisibility(View.GONE);
			facadeImage.setImageBitmap(facadeBitmap);
			byte[] bytes = CommUtils.bitmap2Bytes(facadeBitmap);
			// Example: with mobicode "m1" at second 1000 the key is "m1_facade_1000".
			String facadeName = mUserData.getMobicode() + "_facade_"
					+ CommUtils.getCurrSysTimeSeconds();
			mMerchData.setFacadepic(facadeName);
			uploadPic(upToken, bytes, facadeName);
			break;
		case 902:
			// The key includes the list size before adding. With one indoor photo already held at
			// second 1000, the key is "m1_indoor_1_1000".
			int indoorSize = indoorPicList.size();
			String indoorName = mUserData.getMobicode() + "_indoor_"
					+ indoorSize + "_" + CommUtils.getCurrSysTimeSeconds();
			Bitmap indoorBitmap = convertBitmap(data);
			// 放进第一个空着的格子，它前面的格子都有照片，列表中也插在该格的位置
			int indoorSlot = indoorOneView.getVisibility() != View.VISIBLE ? 0
					: indoorTwoView.getVisibility() != View.VISIBLE ? 1 : 2;
			if (indoorSlot == 0) {
				indoorOneView.setVisibility(View.VISIBLE);
				indoorOneImage.setImageBitmap(indoorBitmap);
			} else if (indoorSlot == 1) {
				indoorTwoView.setVisibility(View.VISIBLE);
				indoorTwoImage.setImageBitmap(indoorBitmap);
			} else if (indoorSlot == 2) {
				indoorThreeView.setVisibility(View.VISIBLE);
				indoorThreeImage.setImageBitmap(indoorBitmap);
			}
			// Inserting at the slot index keeps list order equal to slot order, which the delete
			// handlers rely on. Example: slots one and three hold a and c, so the list is [a, c];
			// the new photo fills slot two, is inserted at index 1, and the list becomes [a, new,
			// c].
			indoorPicList.add(indoorSlot, indoorName);
			// At three photos the add button hides, so the chosen slot never goes beyond index 2.
			if (indoorPicList.size() == 3) {
				indoorBtn.setVisibility(View.GONE);
			}
			byte[] indoorbytes = CommUtils.bitmap2Bytes(indoorBitmap);
			mMerchData.setIndoorpic(indoorPicList.toString());
			uploadPic(upToken, indoorbytes, indoorName);
			break;
		case 903:
			Bitmap licenseBitmap = convertBitmap(data);
			licenseView.setVisibility(View.VISIBLE);
			licenseBtn.setVisibility(View.GONE);
			licenseImage.setImageBitmap(licenseBitmap);
			byte[] licenseBytes = CommUtils.bitmap2Bytes(licenseBitmap);
			String licenseName = mUserData.getMobicode() + "_license_"
					+ CommUtils.getCurrSysTimeSeconds();
			mMerchData.setLicensepic(licenseName);
			uploadPic(upToken, licenseBytes, licenseName);
			break;
		case 904:
			// Qualification photos follow the same slot and key rules as indoor photos.
			int qualifiedSize = qualifiedPicList.size();
			String qualifiedName = mUserData.getMobicode() + "_qualified_"
					+ qualifiedSize + "_" + CommUtils.getCurrSysTimeSeconds();
			Bitmap qualifiedBitmap = convertBitmap(data);
			// 放进第一个空着的格子，它前面的格子都有照片，列表中也插在该格的位置
			int qualifiedSlot = qualifiedOneView.getVisibility() != View.VISIBLE ? 0
					: qualifiedTwoView.getVisibility() != View.VISIBLE ? 1 : 2;
			if (qualifiedSlot == 0) {
				qualifiedOneView.setVisibility(View.VISIBLE);
				qualifiedOneImage.setImageBitmap(qualifiedBitmap);
			} else if (qualifiedSlot == 1) {
				qualifiedTwoView.setVisibility(View.VISIBLE);
				qualifiedTwoImage.setImageBitmap(qualifiedBitmap);
			} else if (qualifiedSlot == 2) {
				qualifiedThreeView.setVisibility(View.VISIBLE);
				qualifiedThreeImage.setImageBitmap(qualifiedBitmap);
			}
			qualifiedPicList.add(qualifiedSlot, qualifiedName);
			if (qualifiedPicList.size() == 3) {
				qualifiedBtn.setVisibility(View.GONE);
			}
			byte[] qualifiedbytes = CommUtils.bitmap2Bytes(qualifiedBitmap);
			mMerchData.setQualifiedpic(qualifiedPicList.toString());
			uploadPic(upToken, qualifiedbytes, qualifiedName);
			break;
		case 1001:
			if (data != null) {
				// The map screen returns [latitude, longitude], which goes to the label and to the
				// record.
				double[] latLng = data.getDoubleArrayExtra("latLng");
				mapLocationBtn.setText(latLng[0] + "  " + latLng[1]);
				mLocantioned = true;
				mMerchData.setLat(latLng[0]);
				mMerchData.setLng(latLng[1]);
			}
			break;
		case 1002:
			if (data != null) {
				ArrayList<String> list = data
						.getStringArrayListExtra("brandList");
				// The brand list is stored in its toString form, and the button shows how many
				// brands were chosen.
				mMerchData.setCarbrand(list.toString());
				selectBrandBtn.setText(getResources().getString(
						R.string.service_carbrand_model, list.size()));
			}
			break;
		default:
			break;
		}

	}

	// A picked image comes back as a content URI; a camera shot is read from the temp file.
	private Bitmap convertBitmap(Intent data) {
		Bitmap bmp = null;
		if (data != null) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				// Decodes at half width and half height, so a 4000×3000 image comes in at
				// 2000×1500, using RGB_565 at two bytes per pixel. The result then passes through
				// compressImage.
				BitmapFactory.Options option = new BitmapFactory.Options();
				option.inSampleSize = 2;
				option.inPreferredConfig = Bitmap.Config.RGB_565;
				option.inPurgeable = true;
				option.inInputShareable = true;
				InputStream in = cr.openInputStream(uri);
				bmp = BitmapFactory.decodeStream(in, null, option);
				in.close();
				bmp = CommUtils.compressImage(bmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// No result intent means a camera shot, so the temp file written by the camera is read
			// back.
			String cameraFile = CommUtils.getDefaultSavePath() + "camera_temp";
			Bitmap bitmap = CommUtils.getBitmap(cameraFile);
			bmp = CommUtils.compressImage(bitmap);
		}
		return bmp;
	}

	/**
	 * Shows an upload progress dialog, then posts a runnable through WashcarApplication. The
	 * runnable puts the bytes into Qiniu storage under targetName using the given token. The
	 * completion callback toasts success on HTTP status 200 and failure otherwise, and then
	 * dismisses the dialog. The key has already been written to mMerchData before this call,
	 * whatever the upload's outcome.
	 */
	private void uploadPic(final String upToken, final byte[] bytes,
			final String targetName) {
		mDialog = DialogUtils.creatProgressDialog(this, getResources()
				.getString(R.string.pic_upload_ing));
		WashcarApplication.postRunnable(new Runnable() {
			@Override
			public void run() {
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(bytes, targetName, upToken,
						new UpCompletionHandler() {
							@Override
							public void complete(String key,
									ResponseInfo info, JSONObject response) {
								if (info.statusCode == 200) {
									CommUtils.toast(RegistDetailActivity.this,
											R.string.pic_upload_succ);
								} else {
									CommUtils.toast(RegistDetailActivity.this,
											R.string.pic_upload_fail);
								}
								mDialog.dismiss();
							}
						}, new UploadOptions(null, null, false,
								new UpProgressHandler() {
									@Override
									public void progress(String key,
											double percent) {
									}
								}, null));
			}
		});

	}

	private void toHome() {
		// Opens the home screen and finishes this one, so back does not return to the form.
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	private void toLogin() {
		// Opens the login screen and finishes this one.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
}
