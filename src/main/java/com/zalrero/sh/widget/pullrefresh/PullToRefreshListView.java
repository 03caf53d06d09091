package com.zalrero.sh.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrero.sh.R;

/**
 * 可下拉刷新、上拉（或滚到底部）加载更多的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView>
		implements AbsListView.OnScrollListener {

	/** 滚到底部自动加载时显示在列表末尾的提示 */
	private TextView mLoadMoreFooter;
	private boolean mScrollLoadEnabled;
	private boolean mScrollLoading;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.setOnScrollListener(this);
		return listView;
	}

	/**
	 * 是否在滚到最后一项时自动加载更多
	 * 
	 * @param scrollLoadEnabled
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
		ListView listView = getRefreshableView();
		if (scrollLoadEnabled && mLoadMoreFooter == null) {
			mLoadMoreFooter = new TextView(getContext());
			mLoadMoreFooter.setId(R.id.pull_to_load_footer_content);
			mLoadMoreFooter.setGravity(Gravity.CENTER);
			mLoadMoreFooter.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
							.getDisplayMetrics());
			mLoadMoreFooter.setPadding(0, padding, 0, padding);
			mLoadMoreFooter.setText(hasMoreData() ? R.string.load_more_text
					: R.string.load_nodata_msg);
			listView.addFooterView(mLoadMoreFooter, null, false);
		} else if (!scrollLoadEnabled && mLoadMoreFooter != null) {
			listView.removeFooterView(mLoadMoreFooter);
			mLoadMoreFooter = null;
		}
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	public void onPullUpRefreshComplete() {
		super.onPullUpRefreshComplete();
		mScrollLoading = false;
		updateLoadMoreFooter();
	}

	@Override
	public void setHasMoreData(boolean hasMoreData) {
		super.setHasMoreData(hasMoreData);
		if (!hasMoreData) {
			mScrollLoading = false;
		}
		updateLoadMoreFooter();
	}

	private void updateLoadMoreFooter() {
		if (mLoadMoreFooter != null) {
			mLoadMoreFooter.setText(hasMoreData() ? R.string.load_more_text
					: R.string.load_nodata_msg);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		if (listView.getAdapter() == null || listView.getCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			View first = listView.getChildAt(0);
			return first == null || first.getTop() >= listView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		if (mScrollLoading) {
			return false;
		}
		ListView listView = getRefreshableView();
		if (listView.getAdapter() == null || listView.getCount() == 0) {
			return true;
		}
		int lastIndex = listView.getCount() - 1;
		int lastVisible = listView.getLastVisiblePosition();
		if (lastVisible >= lastIndex) {
			View last = listView.getChildAt(lastVisible
					- listView.getFirstVisiblePosition());
			return last == null
					|| last.getBottom() <= listView.getHeight()
							- listView.getPaddingBottom();
		}
		return false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滚到最后一项停下时加载更多
		if (mScrollLoadEnabled && hasMoreData() && !mScrollLoading
				&& !isRefreshing()
				&& scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1) {
			mScrollLoading = true;
			mLoadMoreFooter.setText(R.string.loading);
			notifyPullUp();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
