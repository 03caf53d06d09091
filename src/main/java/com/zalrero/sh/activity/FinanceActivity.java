/*
 * Lists withdrawable order rows page by page, lets the user tick rows, totals the ticked amounts
 * and passes the chosen trade codes and amount to FinanceApplyActivity. Requests go through
 * mMainController and replies arrive in financeHandler on the UI thread. mIsLoadMore, set by the
 * refresh listener before each request, tells the handler whether to append a page or replace the
 * list. mSelectedMap is shared with FinanceAdapter, and onCheckListener rebuilds the selected sum
 * mBalanceDbe from it. mBalanceSum is the total of every loaded row and is the upper bound checked
 * before the apply screen starts.
 */
package com.zalrero.sh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.sh.R;
import com.zalrero.sh.adapter.FinanceAdapter;
import com.zalrero.sh.database.FinanceData;
import com.zalrero.sh.database.ResponseData;
import com.zalrero.sh.utils.CommUtils;
import com.zalrero.sh.utils.ExitUtils;
import com.zalrero.sh.utils.JsonUtils;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshBase;
import com.zalrero.sh.widget.pullrefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @Description:申请提款页面
 */
public class FinanceActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mFinanceListView;
	private View mFinanceEmpty;
	private List<FinanceData> mFinanceList;
	private FinanceAdapter mFinanceAdapter;
	private View mLoadingView;
	private TextView mBalanceTotalText;
	private TextView mBalanceTotalDotText;
	private TextView mFinanceApplyText;
	private CheckBox mFinanceCheck;
	private Button mFinanceCommitBtn;
	private ImageView mBackBtn;
	/**
	 * False on the first load and after a pull-down, true after a pull-up; the handler uses it to
	 * choose between appending and replacing.
	 */
	private boolean mIsLoadMore;
	/**
	 * Next page to ask for. A replacing load sets it to 2 and each non-empty appended page adds
	 * one, e.g. first load gives 2, one pull-up loads page 2 and gives 3.
	 */
	private int mPageNo = 1;
	/**
	 * Maps trade code to ticked state. LinkedHashMap keeps first-insertion order, which becomes
	 * the order of trade codes in the commit list.
	 */
	private Map<String, Boolean> mSelectedMap;
	private double mBalanceDbe;
	private double mBalanceSum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance);
		findViewById();
		setListener();
		initView();
	}

	private void findViewById() {
		mFinanceListView = (PullToRefreshListView) findViewById(R.id.finance_lv);
		mFinanceEmpty = findViewById(R.id.finance_empty_ll);
		mLoadingView = findViewById(R.id.list_loading_ll);
		mBalanceTotalText = (TextView) findViewById(R.id.finance_total_balance_tv);
		mBalanceTotalDotText = (TextView) findViewById(R.id.finance_total_balance_dot_tv);
		mFinanceApplyText = (TextView) findViewById(R.id.finance_account_tv);
		mFinanceCheck = (CheckBox) findViewById(R.id.finance_cbx);
		mFinanceCommitBtn = (Button) findViewById(R.id.finance_commit_btn);
		mBackBtn = (ImageView) findViewById(R.id.act_my_finance_back_iv);
	}

	private void setListener() {
		mFinanceCommitBtn.setOnClickListener(this);
		mFinanceCheck.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		mSelectedMap = new LinkedHashMap<String, Boolean>();
		// The first request uses mPageNo (1) with mIsLoadMore false, so the handler treats it as a
		// replacing load. The adapter is set up after the request is sent; the reply is handled
		// later on the UI thread, so the adapter exists by then.
		mMainController.loadOrderListData(financeHandler, "0", mPageNo);
		mFinanceListView.setPullLoadEnabled(true);
		mFinanceListView.setScrollLoadEnabled(false);
		mFinanceListView.setOnRefreshListener(onRefreshListener);
		mFinanceAdapter = new FinanceAdapter(this);
		mFinanceAdapter.setSelectedMap(mSelectedMap);
		// mFinanceList is still null at this point; the first non-empty reply assigns it.
		mFinanceAdapter.setListData(mFinanceList);
		mFinanceAdapter.setOnCheckListener(onCheckListener);
		mFinanceListView.setAdapter(mFinanceAdapter);
	}

	/**
	 * CheckBox选择的Listener
	 */
	private FinanceAdapter.OnCheckListener onCheckListener = new FinanceAdapter.OnCheckListener() {

		@Override
		public void onCheck() {
			double balanceDbe = 0.00;
			int checkNum = 0;
			// Rows are counted from the adapter but read from mFinanceList, the same list the
			// handler hands to the adapter, so the indices line up.
			for (int i = 0; i < mFinanceAdapter.getCount(); i++) {
				FinanceData financeData = mFinanceList.get(i);
				if (mSelectedMap.get(financeData.getTradecode()) != null
						&& mSelectedMap.get(financeData.getTradecode())) {
					checkNum++;
					balanceDbe = balanceDbe
							+ Double.valueOf(financeData.getAccount());
				} else {
					// Any unticked row clears the select-all box. It is ticked again only when
					// checkNum reaches the row count, which can happen only on the last row with
					// every row ticked, e.g. 3 rows all ticked reach checkNum 3 at i = 2.
					mFinanceCheck.setChecked(false);
				}
				if (checkNum == mFinanceAdapter.getCount()) {
					mFinanceCheck.setChecked(true);
				}
			}
			// This is the sum of the selected rows' amounts, and it is what gets passed on as the
			// withdrawal amount. 按分四舍五入，去掉浮点误差（如 0.1 + 0.2）。
			mBalanceDbe = Math.round(balanceDbe * 100) / 100.0;
			mFinanceApplyText.setText(getResources().getString(
					R.string.finance_price, String.valueOf(mBalanceDbe)));
		}
	};

	/**
	 * 上拉下拉刷新的Listener
	 */
	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Both directions reset mBalanceSum because the handler re-adds every row of
			// mFinanceList after each load; without the reset, rows loaded earlier would be
			// counted twice. Pull-down always asks for page 1.
			mIsLoadMore = false;
			mBalanceSum = 0.00;
			mMainController.loadOrderListData(financeHandler, "0", 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = true;
			mBalanceSum = 0.00;
			mMainController.loadOrderListData(financeHandler, "0", mPageNo);
		}
	};

	/**
	 * 获取服务订单列表的Handler
	 */
	private Handler financeHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 115:
				ResponseData responseData = (ResponseData) msg.obj;
				if (responseData != null && responseData.getErrorcode() == 0) {
					List<FinanceData> financeList = JsonUtils.fromJsonList(
							responseData.getData().getString("productlist"),
							FinanceData.class);
					if (financeList.size() > 0) {
						mLoadingView.setVisibility(View.GONE);
						mFinanceEmpty.setVisibility(View.GONE);
						mFinanceListView.setVisibility(View.VISIBLE);
						mFinanceCommitBtn.setVisibility(View.VISIBLE);
						if (mIsLoadMore) {
							mPageNo++;
							mFinanceList.addAll(financeList);
							mFinanceListView.onPullUpRefreshComplete();
						} else {
							// After the list is replaced by page 1, the next pull-up must ask for
							// page 2.
							mPageNo = 2;
							mFinanceList = financeList;
							// 重新载入后清空勾选，已提现的单号不再留在选择中
							mSelectedMap.clear();
							mBalanceDbe = 0.00;
							mFinanceCheck.setChecked(false);
							mFinanceApplyText.setText(getResources().getString(
									R.string.finance_price, String.valueOf(mBalanceDbe)));
							mFinanceListView.onPullDownRefreshComplete();
						}
						// Sums the whole list, not only the new page, so after a load-more the
						// total covers every loaded row.
						for (FinanceData financeData : mFinanceList) {
							mBalanceSum = mBalanceSum
									+  Double.valueOf(financeData.getAccount());
						}
						// Rounds to cents, e.g. 10.456 becomes 1045.6, rounds to 1046 and gives
						// 10.46.
						mBalanceSum = Math.round(mBalanceSum * 100) / 100.0;

						// Splits the total at the decimal point into integer and fraction text,
						// e.g. 1234.5 gives "1234" and "5" (no exponent form for large totals).
						String[] banlanceArr = new DecimalFormat("0.0#",
								new DecimalFormatSymbols(Locale.ENGLISH)).format(mBalanceSum)
								.split("\\.");
						// "0.0#" always writes at least one fraction digit, so the split yields
						// two parts: 1234 formats as "1234.0" giving "1234" and "0", and 0.25
						// gives "0" and "25".
						mBalanceTotalText.setText(banlanceArr[0]);
						mBalanceTotalDotText.setText(getString(
								R.string.finance_dot, banlanceArr[1]));
						mFinanceAdapter.setListData(mFinanceList);
						mFinanceAdapter.notifyDataSetChanged();

					} else {
						// An empty page on load-more means there is no more data. An empty
						// first page (first load or pull-down) shows the empty view and hides the
						// commit button.
						if (mIsLoadMore) {
							mFinanceListView.setHasMoreData(false);
						} else {
							mFinanceListView.onPullDownRefreshComplete();
							mLoadingView.setVisibility(View.GONE);
							mFinanceEmpty.setVisibility(View.VISIBLE);
							mFinanceListView.setVisibility(View.GONE);
							mFinanceCommitBtn.setVisibility(View.GONE);
						}
					}
				} else if (responseData != null && responseData.getErrorcode() == 400) {
					mLoadingView.setVisibility(View.GONE);
					mFinanceEmpty.setVisibility(View.VISIBLE);
					mFinanceListView.setVisibility(View.GONE);
				} else if (responseData != null) {
					mFinanceListView.onPullDownRefreshComplete();
					mFinanceListView.onPullUpRefreshComplete();
				}
				break;
			}
		}
	};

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
		case R.id.act_my_finance_back_iv:
			finish();
			break;

		case R.id.finance_commit_btn:
			// Only entries whose value is true become trade codes in the list; rows that were
			// unticked may still sit in the map with false.
			ArrayList<String> selectList = new ArrayList<String>();
			Iterator<Map.Entry<String, Boolean>> iterator = mSelectedMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Boolean> mapEntry = iterator.next();
				if (mapEntry.getValue()) {
					selectList.add(mapEntry.getKey());
				}
			}
			Intent commitIntent = new Intent(FinanceActivity.this, FinanceApplyActivity.class);
			// The selected amount may not exceed the total of loaded rows; otherwise a toast is
			// shown and nothing starts. With nothing ticked the list is empty, the amount is 0 and
			// the check passes.
			if (mBalanceSum >= mBalanceDbe) {
				commitIntent.putStringArrayListExtra("orderidlist", selectList);
				commitIntent.putExtra("banlance", mBalanceDbe);
				startActivity(commitIntent);
			} else {
				CommUtils.toast(this, R.string.finance_fail_error);
			}
			break;

		case R.id.finance_cbx:
			// Writes the select-all box's new state into every loaded row, then redraws so each
			// row can show the map's state.
			for (int i = 0; i < mFinanceAdapter.getCount(); i++) {
				FinanceData financeData = mFinanceList.get(i);
				mSelectedMap.put(financeData.getTradecode(),
						mFinanceCheck.isChecked());
			}
			mFinanceAdapter.notifyDataSetChanged();
			break;
		}
	}

}
