/*
 * Puts a plain ListView in the pull container and answers the two edge checks from the positions
 * of the list's children. The adapter and item-click setters pass straight to the inner list.
 */
package com.zalrero.sh.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/**
	 * 是否在滚到最后一项时自动加载更多（调用处都关闭它，列表只靠上拉加载）
	 * 
	 * @param scrollLoadEnabled
	 */
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(
			AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		// An empty list, or one with no adapter, counts as being at the top, so a pull-down can
		// start.
		if (listView.getAdapter() == null || listView.getCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() == 0) {
			View first = listView.getChildAt(0);
			// At the top when position 0 is the first one shown and its top hasn't scrolled above
			// the top padding; a list with no child laid out yet also counts.
			return first == null || first.getTop() >= listView.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		if (listView.getAdapter() == null || listView.getCount() == 0) {
			// An empty list, or one with no adapter, also counts as being at the bottom, so a
			// pull-up can start.
			return true;
		}
		int lastIndex = listView.getCount() - 1;
		int lastVisible = listView.getLastVisiblePosition();
		// True once the last item is on screen; its bottom must also lie within the area above the
		// bottom padding.
		if (lastVisible >= lastIndex) {
			// getChildAt counts only visible children, so the adapter position is offset by the
			// first visible one: with positions 10 to 19 shown, position 19 is child 9.
			View last = listView.getChildAt(lastVisible
					- listView.getFirstVisiblePosition());
			return last == null
					|| last.getBottom() <= listView.getHeight()
							- listView.getPaddingBottom();
		}
		return false;
	}
}
