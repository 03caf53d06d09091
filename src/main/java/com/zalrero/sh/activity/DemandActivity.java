/*
 * Shows a list of service orders fetched through mMainController and opens a detail screen for the
 * tapped row. onCreate binds the views, attaches the listeners, then initView sets the adapter,
 * labels the top indicator and requests the first page. The reply arrives as a message to
 * orderHandler, which replaces mServiceList, hands it to the adapter and switches between the list
 * and the empty view. The click listener reads rows from that same mServiceList, so positions
 * match what the adapter was given.
 */
package com.zalrero.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zalrero.sh.R;
import com.zalrero.sh.adapter.ServiceOrderAdapter;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.database.ServiceOrderData;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.widget.TopIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DemandActivity extends BaseActivity implements View.OnClickListener,
		TopIndicator.OnTopIndicatorListener {
	private ListView mDemandListView;
	private ImageView mBackImageView;
	private View mOrderEmptyView;
	private List<ServiceOrderData> mServiceList;
	private ServiceOrderAdapter mServiceOrderAdapter;
	private TopIndicator mTopIndicator;
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The tapped row's orderid is the only extra the detail screen receives.
			ServiceOrderData serviceOrderData = mServiceList.get(position);
			Intent intent = new Intent(DemandActivity.this,
					ServiceOrderDetailActivity.class);
			intent.putExtra("orderid", serviceOrderData.getOrderid());
			startActivity(intent);
		}
	};
	/**
	 * A Handler built with no Looper argument binds to the thread creating the activity, so
	 * handleMessage runs on the UI thread and may touch views. Only code 115 is handled; a null
	 * reply or a non-zero error code leaves the list and the empty view as they were.
	 */
	private Handler orderHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ResponseData responseData = (ResponseData) msg.obj;
			switch (msg.what) {
			case 115:
				if (responseData != null && responseData.getErrorcode() == 0) {
					mServiceList = JsonUtils.fromJsonList(responseData
							.getData().getString("productlist"),
							ServiceOrderData.class);
					mServiceOrderAdapter.setListData(mServiceList);
					mServiceOrderAdapter.notifyDataSetChanged();
					// A null parse result is treated like an empty list: the empty view shows and
					// the list hides.
					if (mServiceList != null && mServiceList.size() > 0) {
						mOrderEmptyView.setVisibility(View.GONE);
						mDemandListView.setVisibility(View.VISIBLE);
					} else {
						mOrderEmptyView.setVisibility(View.VISIBLE);
						mDemandListView.setVisibility(View.GONE);
					}
				}
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demand);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mDemandListView = (ListView) findViewById(R.id.demand_main_lv);
		mBackImageView = (ImageView) findViewById(R.id.demand_back_iv);
		mOrderEmptyView = findViewById(R.id.my_order_empty_ll);
	}

	private void setListener() {
		mDemandListView.setOnItemClickListener(onItemClickListener);
		mBackImageView.setOnClickListener(this);
	}

	private void initView() {
		// Registers with ExitUtils; onDestroy removes the activity again, so the two calls stay
		// paired.
		ExitUtils.getInstance().addActivity(this);
		mServiceOrderAdapter = new ServiceOrderAdapter(this);
		mDemandListView.setAdapter(mServiceOrderAdapter);
		mTopIndicator = (TopIndicator) findViewById(R.id.top_indicator);

		CharSequence[] mLabels = { "需求大厅", "已提方案" };
		mTopIndicator.setLabelText(mLabels);
		mTopIndicator.setOnTopIndicatorListener(this);
		// Asks for page 1 with "0" as the first argument; the reply comes back to orderHandler as
		// code 115.
		mMainController.loadOrderListData(orderHandler, "0", 1);
	}

	/**
	 * 物理按键。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 按返回键的处理。
	 */
	@Override
	public boolean onBack() {
		finish();
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls follow the lifecycle so the library sees when the
		// page is hidden and shown.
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

		case R.id.demand_back_iv:
			finish();
			break;
		}

	}

	@Override
	public void onIndicatorSelected(int pos) {
	}

}
