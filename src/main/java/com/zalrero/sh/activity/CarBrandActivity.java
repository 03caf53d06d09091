/*
 * Lets the merchant tick the car brands the store serves. Brands come from StorageUtil's SU_BRAND
 * list and are pre-ticked from the JSON id list in the brandList extra. Each brand is shown as one
 * checkbox row. The select-all box ticks or clears every brand, and each row click recomputes
 * select-all. Leaving by the back icon or the back key returns the ticked ids as a string list in
 * the brandList extra with RESULT_OK.
 */
package com.zalrero.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrero.sh.R;
import com.zalrero.sh.database.CarServiceData;
import com.zalrero.sh.database.Data;
import com.zalrero.sh.database.utils.StorageUtil;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * @description:选择服务车型（汽车品牌）界面，返回时把勾选的品牌id交回上一界面
 */
public class CarBrandActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBackBtn;
	private CheckBox mSelectAllCb;
	private ListView mBrandListView;
	private List<Data> mBrandList;
	private BrandAdapter mBrandAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service_car_brand);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mBackBtn = (ImageView) findViewById(R.id.service_vehicle_brand_back_iv);
		mSelectAllCb = (CheckBox) findViewById(R.id.service_vehicle_brand_select_all_cb);
		mBrandListView = (ListView) findViewById(R.id.service_vehicle_brand_lv);
	}

	private void setListener() {
		mBackBtn.setOnClickListener(this);
		mSelectAllCb.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		mBrandList = StorageUtil.getInstance().getListData(
				StorageUtil.SU_BRAND, null, null);
		// 勾选商户已选的品牌，例如 [3, 7]
		String brandStr = getIntent().getStringExtra("brandList");
		if (brandStr != null) {
			// Ids are compared as strings against Data.id. If fromJsonList returns null, each
			// brand keeps the checked state it already had.
			List<String> checkedList = JsonUtils.fromJsonList(brandStr,
					String.class);
			if (checkedList != null) {
				// Each row from SU_BRAND is cast to CarServiceData, so that list must hold only
				// that type.
				for (Data data : mBrandList) {
					((CarServiceData) data).setChecked(checkedList
							.contains(data.id));
				}
			}
		}
		mBrandAdapter = new BrandAdapter();
		mBrandListView.setAdapter(mBrandAdapter);
		updateSelectAll();
	}

	/**
	 * 全部勾选时“全选”也勾上
	 */
	private void updateSelectAll() {
		// An empty list leaves select-all unticked because all starts false. For example, with 3
		// brands and 2 ticked, the loop reaches the unticked one, sets all to false and stops.
		boolean all = mBrandList.size() > 0;
		for (Data data : mBrandList) {
			if (!((CarServiceData) data).isChecked()) {
				all = false;
				break;
			}
		}
		mSelectAllCb.setChecked(all);
	}

	/**
	 * 把勾选的品牌id交回上一界面并关闭
	 */
	private void backWithResult() {
		// Ids are added in list order. If none are ticked, an empty list is still returned with
		// RESULT_OK.
		ArrayList<String> brandIds = new ArrayList<String>();
		for (Data data : mBrandList) {
			if (((CarServiceData) data).isChecked()) {
				brandIds.add(data.id);
			}
		}
		Intent intent = new Intent();
		intent.putStringArrayListExtra("brandList", brandIds);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onBack() {
		backWithResult();
		return true;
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
		ExitUtils.getInstance().delActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_vehicle_brand_back_iv:
			backWithResult();
			break;
		case R.id.service_vehicle_brand_select_all_cb:
			// The checkbox has already flipped its own state when the click arrives, so its new
			// value is copied to every brand.
			boolean checked = mSelectAllCb.isChecked();
			for (Data data : mBrandList) {
				((CarServiceData) data).setChecked(checked);
			}
			// The rows are redrawn so their boxes match the data; select-all already shows the
			// right state.
			mBrandAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * 品牌列表，每行一个勾选框
	 */
	private class BrandAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mBrandList.size();
		}

		@Override
		public Object getItem(int position) {
			return mBrandList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows get a fresh listener on each bind, so a reused box writes to the brand
			// it now shows.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_vehicle_brand, parent, false);
			}
			final CarServiceData brand = (CarServiceData) mBrandList
					.get(position);
			CheckBox brandCb = (CheckBox) convertView
					.findViewById(R.id.item_brand_cb);
			brandCb.setText(brand.getName());
			brandCb.setChecked(brand.isChecked());
			brandCb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// For example, ticking the last unticked brand makes updateSelectAll tick
					// select-all, and unticking any brand clears it.
					brand.setChecked(((CheckBox) v).isChecked());
					updateSelectAll();
				}
			});
			return convertView;
		}
	}
}
