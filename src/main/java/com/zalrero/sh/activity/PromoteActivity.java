/*
 * Shows the user's promotion earnings as a pull-to-refresh list, lets them tick entries, and sends
 * the chosen trade codes with their total to PromoteWithdrawActivity. mMainController loads pages
 * into promoteHandler (what 123), which replaces or appends to mPromoteList, recomputes the grand
 * total mBalanceSum and hands the list to PromoteAdapter. Selection lives in mSelectedMap, keyed
 * by trade code and given to the adapter, and the adapter's check callback recomputes the selected
 * total mBalanceDbe. Withdrawal goes ahead only when the selected total does not exceed the grand
 * total.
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
import com.zalrero.sh.adapter.PromoteAdapter;
import com.zalrero.sh.database.PromoteData;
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
import java.util.Map.Entry;

/**
 * @description:我的推广
 */
public class PromoteActivity extends BaseActivity implements View.OnClickListener {

	private PullToRefreshListView mPromoteListView;
	private View mPromoteEmpty, mLoadingView;
	private PromoteAdapter mPromoteAdapter;
	private CheckBox mPromoteCheck;
	private Button mPromoteCommitBtn;
	private TextView mPromoteApplyText, mBalanceTotalText,
			mBalanceTotalDotText;
	private List<PromoteData> mPromoteList;
	/**
	 * Tells promoteHandler whether the incoming page is appended (pull-up) or replaces the list
	 * (initial load or pull-down).
	 */
	private boolean mIsLoadMore;
	/**
	 * Next page to request on pull-up; set to 2 after a fresh load and raised by one for each
	 * non-empty appended page.
	 */
	private int mPageNo = 1;
	/**
	 * Sum of every loaded entry's account, rounded to cents; reset before each request and rebuilt
	 * in promoteHandler.
	 */
	private double mBalanceSum;
	/**
	 * Sum of the ticked entries, rounded to cents; this is the amount offered for withdrawal.
	 */
	private double mBalanceDbe;
	/**
	 * Insertion-ordered, so trade codes go to the withdrawal screen in the order they were first
	 * stored.
	 */
	private Map<String, Boolean> mSelectedMap;
	private ImageView mBackBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promote);
		findViewById();
		setListener();
		initView();
	}

	private PromoteAdapter.OnCheckListener onCheckListener = new PromoteAdapter.OnCheckListener() {

		@Override
		public void onCheck() {
			// Walks every row. Any unticked row clears the select-all box, and the box is ticked
			// again only when the count of ticked rows reaches the row count.
			int balanceCount = 0;
			double balanceDbe = 0;
			for (int i = 0; i < mPromoteAdapter.getCount(); i++) {
				PromoteData promoteData = mPromoteList.get(i);
				if (mSelectedMap.get(promoteData.getTradecode()) != null
						&& mSelectedMap.get(promoteData.getTradecode())) {
					balanceCount++;
					// getAccount is a string, parsed here with Double.valueOf.
					balanceDbe += Double.valueOf(promoteData.getAccount());
				} else {
					mPromoteCheck.setChecked(false);
				}
				if (balanceCount == mPromoteAdapter.getCount()) {
					mPromoteCheck.setChecked(true);
				}

			}
			// Rounds to two decimals: a raw 12.345 becomes 1234.5, rounds to 1235 and divides back
			// to 12.35.
			mBalanceDbe = Math.round(balanceDbe * 100) / 100.0;
			mPromoteApplyText.setText(getResources().getString(
					R.string.finance_price, String.valueOf(mBalanceDbe)));
		}
	};

	private PullToRefreshBase.OnRefreshListener<ListView> onRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = false;
			mBalanceSum = 0;
			// A pull-down always asks for page 1, and with mIsLoadMore false the handler replaces
			// the list.
			mMainController.loadPromoteListData(promoteHandler, 0, 1);
		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			mIsLoadMore = true;
			mBalanceSum = 0;
			mMainController.loadPromoteListData(promoteHandler, 0, mPageNo);
		}
	};

	private void findViewById() {
		mPromoteListView = (PullToRefreshListView) findViewById(R.id.finance_lv);
		mPromoteEmpty = findViewById(R.id.finance_empty_ll);
		mLoadingView = findViewById(R.id.list_loading_ll);
		mBalanceTotalText = (TextView) findViewById(R.id.finance_total_balance_tv);
		mBalanceTotalDotText = (TextView) findViewById(R.id.finance_total_balance_dot_tv);
		mPromoteApplyText = (TextView) findViewById(R.id.finance_account_tv);
		mPromoteCheck = (CheckBox) findViewById(R.id.finance_cbx);
		mPromoteCommitBtn = (Button) findViewById(R.id.finance_commit_btn);
		mBackBtn = (ImageView) findViewById(R.id.act_my_finance_back_iv);
	}

	private void setListener() {
		mPromoteCommitBtn.setOnClickListener(this);
		mPromoteCheck.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
	}

	private void initView() {
		ExitUtils.getInstance().addActivity(this);
		mSelectedMap = new LinkedHashMap<String, Boolean>();
		// The first request starts before the adapter is built; mIsLoadMore is still false, so its
		// reply is treated as a fresh load.
		mMainController.loadPromoteListData(promoteHandler, 0, mPageNo);
		mPromoteListView.setPullLoadEnabled(true);
		mPromoteListView.setScrollLoadEnabled(false);
		mPromoteListView.setOnRefreshListener(onRefreshListener);
		mPromoteAdapter = new PromoteAdapter(this);
		mPromoteAdapter.setSelectedMap(mSelectedMap);
		mPromoteAdapter.setListData(mPromoteList);
		mPromoteAdapter.setOnCheckListener(onCheckListener);
		mPromoteListView.setAdapter(mPromoteAdapter);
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
			this.finish();
			break;
		case R.id.finance_commit_btn:

			ArrayList<String> selectList = new ArrayList<String>();
			for (Iterator<Entry<String, Boolean>> iterator = mSelectedMap
					.entrySet().iterator(); iterator.hasNext();) {
				Entry<String, Boolean> entry = iterator.next();
				// Only entries whose value is true are sent; unticked ones stay in the map as
				// false.
				if (entry.getValue() == true) {
					selectList.add(entry.getKey());
				}
			}
			Intent commitIntent = new Intent(this, PromoteWithdrawActivity.class);
			// Blocks withdrawing more than the loaded total. When the check passes, the chosen
			// trade codes and the selected total go as the extras "orderidlist" and "banlance".
			if (mBalanceSum >= mBalanceDbe) {
				commitIntent.putStringArrayListExtra("orderidlist", selectList);
				commitIntent.putExtra("banlance", mBalanceDbe);
				startActivity(commitIntent);
			} else {
				CommUtils.toast(this, R.string.finance_fail_error);
			}
			break;
		case R.id.finance_cbx:
			// The select-all box's new state is copied onto every listed trade code, then the
			// adapter redraws the rows.
			for (int i = 0; i < mPromoteAdapter.getCount(); i++) {
				PromoteData promoteData = mPromoteList.get(i);
				mSelectedMap.put(promoteData.getTradecode(),mPromoteCheck.isChecked());
			}
			mPromoteAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	private Handler promoteHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 123:
				ResponseData responseData = (ResponseData) msg.obj;
				if (responseData != null && responseData.getErrorcode() == 0) {
					// The page arrives as a JSON string under "promotelist" inside the response
					// data and is parsed into PromoteData objects.
					List<PromoteData> promoteList = JsonUtils.fromJsonList(
							responseData.getData().getString("promotelist"),
							PromoteData.class);
					if (promoteList.size() > 0) {
						mLoadingView.setVisibility(View.GONE);
						mPromoteEmpty.setVisibility(View.GONE);
						mPromoteListView.setVisibility(View.VISIBLE);
						mPromoteCommitBtn.setVisibility(View.VISIBLE);
						if (mIsLoadMore) {
							++mPageNo;
							mPromoteList.addAll(promoteList);
							mPromoteListView.onPullUpRefreshComplete();
						} else {
							// A fresh load replaces the list, so the next pull-up asks for page 2.
							mPageNo = 2;
							mPromoteList = promoteList;
							// 重新载入后清空勾选，已提现的单号不再留在选择中
							mSelectedMap.clear();
							mBalanceDbe = 0;
							mPromoteCheck.setChecked(false);
							mPromoteApplyText.setText(getResources().getString(
									R.string.finance_price, String.valueOf(mBalanceDbe)));
							mPromoteListView.onPullDownRefreshComplete();
						}
						// The grand total is rebuilt over the whole list, not just the new page,
						// which is why mBalanceSum was zeroed before the request.
						for (PromoteData promoteData : mPromoteList) {
								mBalanceSum += Double.valueOf(promoteData
										.getAccount());
						}
						mBalanceSum = Math.round(mBalanceSum * 100) / 100.0;
						// The "0.0#" pattern with English symbols always yields a '.' and one or
						// two decimals, so the split gives two parts: 1234.5 shows as "1234" and
						// "5", 10 as "10" and "0", and 3.07 as "3" and "07".
						String[] banlanceArr = new DecimalFormat("0.0#",
								new DecimalFormatSymbols(Locale.ENGLISH)).format(mBalanceSum).split(
								"\\.");
						mBalanceTotalText.setText(banlanceArr[0]);
						mBalanceTotalDotText.setText(getString(
								R.string.finance_dot, banlanceArr[1]));
						mPromoteAdapter.setListData(mPromoteList);
						mPromoteAdapter.notifyDataSetChanged();
					} else {
						// An empty page on pull-up only ends paging; an empty fresh load switches
						// to the empty view and hides the list and the commit button.
						if (mIsLoadMore) {
							mPromoteListView.setHasMoreData(false);
						} else {
							mPromoteListView.onPullDownRefreshComplete();
							mLoadingView.setVisibility(View.GONE);
							mPromoteEmpty.setVisibility(View.VISIBLE);
							mPromoteListView.setVisibility(View.GONE);
							mPromoteCommitBtn.setVisibility(View.GONE);
						}
					}
				} else if (responseData != null) {
					// Error code 400 shows the empty view; any other failure keeps the current
					// list, and both refresh indicators are stopped either way.
					if (responseData.getErrorcode() == 400) {
						mLoadingView.setVisibility(View.GONE);
						mPromoteEmpty.setVisibility(View.VISIBLE);
						mPromoteListView.setVisibility(View.GONE);
					}
					mPromoteListView.onPullDownRefreshComplete();
					mPromoteListView.onPullUpRefreshComplete();
				}
				break;

			default:
				break;
			}
		}
	};
}
