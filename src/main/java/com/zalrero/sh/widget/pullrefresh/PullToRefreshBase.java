/*
 * A vertical container of a header label, the wrapped scrolling view and a footer label, with
 * negative padding hiding both labels; a pull scrolls the whole container to reveal one.
 * startDragIfNeeded decides when a move starts a pull, pullBy turns finger distance into half as
 * much scroll and updates the hint state, and onRelease either starts a refresh and calls the
 * listener or scrolls back. Only one refresh runs at a time, because canPullDown and canPullUp
 * both require that neither side is refreshing. The caller ends a refresh with
 * onPullDownRefreshComplete or onPullUpRefreshComplete.
 */
package com.zalrero.sh.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrero.sh.R;

/**
 * 下拉刷新、上拉加载的容器。头部在被包裹视图的上方、尾部在下方，平时都在可见区域之外；
 * 在顶部下拉露出头部，超过头部高度松手即刷新；在底部上拉露出尾部，超过尾部高度松手即加载更多。
 * 
 * @param <T> 被包裹的可滚动视图
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新回调 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 平时 */
	private static final int STATE_RESET = 0;
	/** 拉动中，距离不够 */
	private static final int STATE_PULL = 1;
	/** 拉够了，松手即刷新 */
	private static final int STATE_RELEASE = 2;
	/** 刷新（加载）中 */
	private static final int STATE_REFRESHING = 3;
	/** 没有更多数据（只用于尾部） */
	private static final int STATE_NO_MORE_DATA = 4;
	/** 手指移动距离与拉出距离之比 */
	private static final float OFFSET_RADIO = 2.0f;

	private T mRefreshableView;
	private TextView mHeaderHintText;
	private TextView mFooterHintText;
	private int mHeaderHeight;
	private int mFooterHeight;
	/**
	 * Holds one of the STATE_ constants; STATE_NO_MORE_DATA is never set on the header.
	 */
	private int mHeaderState = STATE_RESET;
	private int mFooterState = STATE_RESET;
	private boolean mPullLoadEnabled;
	/**
	 * When false, pulling up still reveals the footer, but it keeps its no-more-data text and
	 * release only scrolls back.
	 */
	private boolean mHasMoreData = true;
	private int mTouchSlop;
	/**
	 * Y of the last handled event. It is reset on each DOWN and advanced only once dragging
	 * starts, so the slop is measured from the touch-down point.
	 */
	private float mLastMotionY;
	private boolean mIsBeingDragged;
	/** 当前拖动方向：true 为下拉 */
	private boolean mDraggingDown;
	private OnRefreshListener<T> mRefreshListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = dip(60);
		mFooterHeight = dip(50);

		// 头部：提示文字
		mHeaderHintText = new TextView(context);
		mHeaderHintText.setId(R.id.pull_to_refresh_header_hint_textview);
		mHeaderHintText.setGravity(Gravity.CENTER);
		mHeaderHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(mHeaderHintText, new LayoutParams(LayoutParams.MATCH_PARENT,
				mHeaderHeight));

		// Called from the base constructor before any subclass fields are initialised, so an
		// implementation can't rely on its own instance fields here.
		mRefreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the wrapped view all the space left after the header and
		// footer rows.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				0, 1));

		// 尾部：提示文字
		mFooterHintText = new TextView(context);
		mFooterHintText.setId(R.id.pull_to_load_footer_hint_textview);
		mFooterHintText.setGravity(Gravity.CENTER);
		mFooterHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		addView(mFooterHintText, new LayoutParams(LayoutParams.MATCH_PARENT,
				mFooterHeight));

		// 负的上下内边距把头部和尾部推到可见区域之外
		setPadding(0, -mHeaderHeight, 0, -mFooterHeight);
		// Sets the initial hint texts for both labels.
		setHeaderState(STATE_RESET);
		setFooterState(STATE_RESET);
	}

	/** 创建被包裹的视图 */
	protected abstract T createRefreshableView(Context context,
			AttributeSet attrs);

	/** 被包裹的视图是否已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 被包裹的视图是否已在底部 */
	protected abstract boolean isReadyForPullUp();

	/**
	 * 被包裹的视图
	 */
	public T getRefreshableView() {
		return mRefreshableView;
	}

	/**
	 * 是否允许上拉加载更多
	 * 
	 * @param pullLoadEnabled
	 */
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/**
	 * 下拉刷新结束：收起头部
	 */
	public void onPullDownRefreshComplete() {
		// Acts only while the header is refreshing, so a call during a pull the user is still
		// making leaves that pull alone.
		if (mHeaderState == STATE_REFRESHING) {
			setHeaderState(STATE_RESET);
			scrollTo(0, 0);
		}
	}

	/**
	 * 上拉加载结束：收起尾部
	 */
	public void onPullUpRefreshComplete() {
		if (mFooterState == STATE_REFRESHING) {
			// Scrolls back only if the footer was loading, but the footer state is set either way,
			// to STATE_NO_MORE_DATA if setHasMoreData(false) came first.
			scrollTo(0, 0);
		}
		setFooterState(mHasMoreData ? STATE_RESET : STATE_NO_MORE_DATA);
	}

	/**
	 * 是否还有更多数据；没有时结束正在进行的加载，之后上拉不再加载，直到下一次下拉刷新
	 * 
	 * @param hasMoreData
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		if (!hasMoreData) {
			// Hides a footer that is still showing its loading text before switching it to the
			// no-more-data text.
			if (mFooterState == STATE_REFRESHING) {
				scrollTo(0, 0);
			}
			setFooterState(STATE_NO_MORE_DATA);
		} else if (mFooterState == STATE_NO_MORE_DATA) {
			// Re-enabling lifts only the no-more-data state; any other footer state is left as it
			// is.
			setFooterState(STATE_RESET);
		}
	}

	/** 头部或尾部是否在刷新中 */
	private boolean isRefreshing() {
		return mHeaderState == STATE_REFRESHING
				|| mFooterState == STATE_REFRESHING;
	}

	/** 通知加载更多 */
	private void notifyPullUp() {
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private boolean canPullDown() {
		return !isRefreshing() && isReadyForPullDown();
	}

	private boolean canPullUp() {
		return mPullLoadEnabled && !isRefreshing() && isReadyForPullUp();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// DOWN is never intercepted, so the wrapped view gets the touch and can start its own
		// scrolling.
		if (action == MotionEvent.ACTION_DOWN) {
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			return false;
		}
		if (action == MotionEvent.ACTION_MOVE && !mIsBeingDragged) {
			startDragIfNeeded(ev.getY());
		}
		// Once true, the rest of the gesture goes to onTouchEvent here and the wrapped view
		// receives a CANCEL.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mIsBeingDragged = false;
			// Returning true keeps this view receiving the gesture when no child took the DOWN,
			// such as a touch on an empty area.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragIfNeeded(ev.getY());
			} else {
				// Movement applies only after dragging has started; the slop distance isn't added
				// to the pull, because mLastMotionY was moved to the point where dragging started.
				pullBy(ev.getY() - mLastMotionY);
				mLastMotionY = ev.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				onRelease();
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 移动超过触摸阈值且方向可拉时开始拖动
	 */
	private void startDragIfNeeded(float y) {
		float deltaY = y - mLastMotionY;
		// Moves within the slop are treated as taps or jitter; with a 24 px slop, a 20 px move
		// does nothing.
		if (Math.abs(deltaY) <= mTouchSlop) {
			return;
		}
		// A move past the slop in a direction the wrapped view can still scroll leaves dragging
		// off, and later moves are checked again from the same down point.
		if (deltaY > 0 && canPullDown()) {
			mIsBeingDragged = true;
			mDraggingDown = true;
		} else if (deltaY < 0 && canPullUp()) {
			mIsBeingDragged = true;
			mDraggingDown = false;
		}
		if (mIsBeingDragged) {
			mLastMotionY = y;
		}
	}

	/**
	 * 按手指移动拉出头部或尾部
	 */
	private void pullBy(float deltaY) {
		// scrollY is the negative of how much header is shown: a 100 px finger move down from rest
		// gives -50, revealing 50 px of header.
		int scrollY = (int) (getScrollY() - deltaY / OFFSET_RADIO);
		if (mDraggingDown) {
			// Clamped at 0, so dragging back up past the start of a header pull can't reveal the
			// footer.
			scrollY = Math.min(0, scrollY);
			scrollTo(0, scrollY);
			// With a 60 dp header, release is armed once the header is fully shown, after about
			// 120 dp of finger travel.
			setHeaderState(-scrollY >= mHeaderHeight ? STATE_RELEASE
					: STATE_PULL);
		} else {
			scrollY = Math.max(0, scrollY);
			scrollTo(0, scrollY);
			if (mHasMoreData) {
				setFooterState(scrollY >= mFooterHeight ? STATE_RELEASE
						: STATE_PULL);
			}
		}
	}

	/**
	 * 松手：拉够了就开始刷新（加载），否则收回
	 */
	private void onRelease() {
		if (mDraggingDown && mHeaderState == STATE_RELEASE) {
			setHeaderState(STATE_REFRESHING);
			// Keeps the whole header in view while refreshing.
			scrollTo(0, -mHeaderHeight);
			// 重新加载第一页后，又可能有更多数据
			setHasMoreData(true);
			if (mRefreshListener != null) {
				mRefreshListener.onPullDownToRefresh(this);
			}
		} else if (!mDraggingDown && mFooterState == STATE_RELEASE) {
			setFooterState(STATE_REFRESHING);
			// Keeps the whole footer in view while loading.
			scrollTo(0, mFooterHeight);
			notifyPullUp();
		} else {
			scrollTo(0, 0);
			// The header always returns to reset; the footer resets only if more data exists, so
			// its no-more-data text stays.
			if (mDraggingDown) {
				setHeaderState(STATE_RESET);
			} else if (mHasMoreData) {
				setFooterState(STATE_RESET);
			}
		}
	}

	/**
	 * Only the hint text changes; STATE_PULL and STATE_RESET share the pull-down text.
	 */
	private void setHeaderState(int state) {
		mHeaderState = state;
		switch (state) {
		case STATE_RELEASE:
			mHeaderHintText.setText(R.string.refresh_ready_text);
			break;
		case STATE_REFRESHING:
			mHeaderHintText.setText(R.string.loading);
			break;
		default:
			mHeaderHintText.setText(R.string.pull_down_text);
			break;
		}
	}

	/**
	 * STATE_PULL and STATE_RESET share the load-more text; STATE_NO_MORE_DATA has its own.
	 */
	private void setFooterState(int state) {
		mFooterState = state;
		switch (state) {
		case STATE_RELEASE:
			mFooterHintText.setText(R.string.refresh_ready_text);
			break;
		case STATE_REFRESHING:
			mFooterHintText.setText(R.string.loading);
			break;
		case STATE_NO_MORE_DATA:
			mFooterHintText.setText(R.string.load_nodata_msg);
			break;
		default:
			mFooterHintText.setText(R.string.load_more_text);
			break;
		}
	}

	/**
	 * Converts dp to pixels for this display, truncating the result: 60 dp at density 1.5 is 90
	 * px.
	 */
	private int dip(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				value, getResources().getDisplayMetrics());
	}
}
