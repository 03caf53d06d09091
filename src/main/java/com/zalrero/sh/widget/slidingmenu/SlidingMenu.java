/*
 * Lays out a menu panel and a content panel at the same left edge, with the content on top. It
 * opens the menu by shifting the content right with translationX, without laying it out again. The
 * menu panel is measured narrower than the view by the behind offset, so when the menu is fully
 * open the content's left edge meets the menu's right edge. showMenu, showContent and finger drags
 * all end in setOpenWidth, which sets the shift, the menu's visibility and alpha, and then
 * redraws. mMenuShowing records the settled state, and the drag fields carry one gesture across
 * touch events.
 */
package com.zalrero.sh.widget.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：菜单（behind）在下层靠左，内容（above）在上层。打开菜单时内容右移
 * （宽度 - behindOffset），露出左边的菜单；在内容上左右拖动可打开或关上菜单。
 */
public class SlidingMenu extends ViewGroup {

	/**
	 * Added first, so it draws beneath mAbove. It holds the menu view.
	 */
	private FrameLayout mBehind;
	private FrameLayout mAbove;
	/**
	 * Pixels of content still visible when the menu is fully open. The same value is subtracted
	 * from the menu panel's measured width.
	 */
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	/**
	 * Share of opacity the menu loses when fully closed. setOpenWidth scales it by how far the
	 * menu is open.
	 */
	private float mFadeDegree;
	/**
	 * Settled open state. It is set only by showMenu and showContent and does not change during a
	 * drag.
	 */
	private boolean mMenuShowing;
	private int mTouchSlop;
	/**
	 * Gesture state: the finger's x at ACTION_DOWN, the content's translation at that moment, and
	 * whether the move has passed the touch slop.
	 */
	private float mDownX;
	private float mStartTranslation;
	private boolean mIsBeingDragged;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		// The menu starts closed, so it stays hidden until setOpenWidth gets a positive width.
		mBehind.setVisibility(View.INVISIBLE);
		mAbove = new FrameLayout(context);
		// Child order sets drawing order, so the content added second is drawn over the menu.
		addView(mBehind);
		addView(mAbove);
	}

	/**
	 * 设置菜单视图（下层）
	 * 
	 * @param view
	 */
	public void setMenu(View view) {
		// Replaces any earlier menu view; the new one fills the panel.
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置内容视图（上层）
	 * 
	 * @param view
	 */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		// The shadow width is read only in dispatchDraw, so a redraw is enough and no relayout is
		// needed.
		invalidate();
	}

	/**
	 * 菜单打开后内容仍露出的宽度
	 * 
	 * @param resId
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// The offset changes the menu panel's measured width, so a new measure and layout pass is
		// needed. onLayout then reopens a showing menu at the new width.
		requestLayout();
	}

	/**
	 * 菜单未完全打开时的淡出程度（0 到 1）
	 * 
	 * @param degree
	 */
	public void setFadeDegree(float degree) {
		// Takes effect at the next setOpenWidth call; nothing is redrawn here.
		mFadeDegree = degree;
	}

	/**
	 * 内容区的拖动方式：只用到 1（整个内容区都可拖动打开菜单），即本控件的行为
	 * 
	 * @param mode
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void showMenu() {
		mMenuShowing = true;
		setOpenWidth(getMenuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		setOpenWidth(0);
	}

	/**
	 * 菜单打开时关上，关上时打开
	 */
	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/** 菜单完全打开时的宽度 */
	private int getMenuWidth() {
		// Example: width 1080 and offset 200 give 880. The result is clamped at 0 when the offset
		// exceeds the width, which includes the time before the first layout, when width is 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	/**
	 * 内容右移 width，露出同样宽的菜单
	 */
	private void setOpenWidth(float width) {
		// Translation moves the content without a relayout, so its children keep their laid-out
		// bounds.
		mAbove.setTranslationX(width);
		mBehind.setVisibility(width > 0 ? View.VISIBLE : View.INVISIBLE);
		int menuWidth = getMenuWidth();
		// Fraction of the way open, from 0 to 1. When the menu width is 0 the fraction is taken as
		// 1, which avoids dividing by zero.
		float open = menuWidth > 0 ? width / menuWidth : 1;
		// With fade 0.4 and the menu half open: 1 - 0.4 * 0.5 = 0.8. A fully open menu always gets
		// alpha 1.
		mBehind.setAlpha(1 - mFadeDegree * (1 - open));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size the parent offers, or 0 under UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int heightSpec = MeasureSpec.makeMeasureSpec(height,
				MeasureSpec.EXACTLY);
		// The menu panel width equals getMenuWidth, so a fully shifted content edge lines up with
		// the menu's edge.
		mBehind.measure(MeasureSpec.makeMeasureSpec(
				Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				heightSpec);
		mAbove.measure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Both panels sit at the origin; the content's shift comes only from its translation.
		mBehind.layout(0, 0, mBehind.getMeasuredWidth(),
				mBehind.getMeasuredHeight());
		mAbove.layout(0, 0, mAbove.getMeasuredWidth(),
				mAbove.getMeasuredHeight());
		// 尺寸变化后，打开的菜单仍保持完全打开
		if (mMenuShowing && !mIsBeingDragged) {
			setOpenWidth(getMenuWidth());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The shadow is drawn after the children, so it lies over them, just left of the content's
		// edge. Example: left 880 and shadow width 20 give bounds 860 to 880. It is drawn only
		// while the content is shifted right and a drawable is set.
		super.dispatchDraw(canvas);
		// 内容左边的阴影
		float left = mAbove.getTranslationX();
		if (mShadowDrawable != null && left > 0) {
			mShadowDrawable.setBounds((int) left - mShadowWidth, 0,
					(int) left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * Only a touch at or right of the content's current left edge is taken. Touches on the visible
	 * strip of the menu still reach the menu's children. Intercepting the DOWN sends the rest of
	 * that gesture to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时，落在内容上的触摸由菜单处理（点击关上，拖动收回）
		return ev.getActionMasked() == MotionEvent.ACTION_DOWN && mMenuShowing
				&& ev.getX() >= mAbove.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// dx is measured from this point, and the new shift is added to this starting
			// translation.
			mDownX = ev.getX();
			mStartTranslation = mAbove.getTranslationX();
			mIsBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// Once the slop is passed the drag stays on until UP or CANCEL. dx counts from the
			// down point, so the content jumps by the whole dx, slop included.
			if (!mIsBeingDragged && Math.abs(dx) > mTouchSlop) {
				mIsBeingDragged = true;
			}
			if (mIsBeingDragged) {
				// Clamped to [0, menu width]. Example: from 880 with dx -300 the shift is 580;
				// with dx +100 it would be 980, which clamps to 880.
				setOpenWidth(Math.max(0,
						Math.min(getMenuWidth(), mStartTranslation + dx)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
				// 拉过一半就打开，否则关上
				if (mAbove.getTranslationX() > getMenuWidth() / 2) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing) {
				showContent();
			}
			return true;
		default:
			// Returning true for every action keeps this view receiving the rest of a gesture
			// whose DOWN it took.
			return true;
		}
	}
}
