/*
 * Lays out one equal-width TextView per label in a row, colours the selected one and draws a grey
 * bottom rule with a blue bar under the selected tab. A click on a tab updates the display through
 * setTabsDisplay and then notifies the listener; calling setTabsDisplay directly changes the
 * display without notifying. dispatchDraw reads mCurrentIndex and the tab count on each draw, so
 * the bar follows the last selection.
 */
package com.zalrero.sh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrero.sh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部导航标签：每个标签平分宽度，当前标签文字变蓝，下方画一条蓝色指示线。
 */
public class TopIndicator extends LinearLayout {

	/** 标签点击回调 */
	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}

	/**
	 * Same order as the labels, so a list index is the tab position.
	 */
	private List<TextView> mTabs = new ArrayList<TextView>();
	private int mCurrentIndex;
	private int mSelectedColor;
	private int mNormalColor;
	/**
	 * Also added to each tab's bottom padding, which keeps the blue bar below the text instead of
	 * over it.
	 */
	private int mBlueLineHeight;
	private int mGreyLineHeight;
	private Paint mLinePaint;
	private OnTopIndicatorListener mOnTopIndicatorListener;

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mSelectedColor = getResources().getColor(R.color.blue);
		mNormalColor = getResources().getColor(R.color.font_dark_gray);
		mBlueLineHeight = getResources().getDimensionPixelSize(
				R.dimen.tab_line_blue);
		mGreyLineHeight = getResources().getDimensionPixelSize(
				R.dimen.tab_line_grey);
		mLinePaint = new Paint();
	}

	/**
	 * 设置各标签的文字，并选中第一个
	 * 
	 * @param labels
	 */
	public void setLabelText(CharSequence[] labels) {
		// Clearing first means a second call replaces the tabs rather than appending to them.
		removeAllViews();
		mTabs.clear();
		for (int i = 0; i < labels.length; i++) {
			// Copied into a final local so that each click listener keeps its own position.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(labels[i]);
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			int padding = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
							.getDisplayMetrics());
			tab.setPadding(0, padding, 0, padding + mBlueLineHeight);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTabsDisplay(getContext(), index);
					if (mOnTopIndicatorListener != null) {
						mOnTopIndicatorListener.onIndicatorSelected(index);
					}
				}
			});
			// Width 0 with weight 1 splits the row evenly; three tabs on a 720 px row get 240 px
			// each.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mTabs.add(tab);
		}
		// The first tab is selected without notifying the listener; with an empty label array only
		// the index is set.
		setTabsDisplay(getContext(), 0);
	}

	public void setOnTopIndicatorListener(OnTopIndicatorListener listener) {
		mOnTopIndicatorListener = listener;
	}

	/**
	 * 显示第 index 个标签为选中
	 * 
	 * @param context
	 * @param index
	 */
	public void setTabsDisplay(Context context, int index) {
		// The index isn't range-checked; a value outside the tabs leaves every tab in the normal
		// colour.
		mCurrentIndex = index;
		for (int i = 0; i < mTabs.size(); i++) {
			mTabs.get(i).setTextColor(i == index ? mSelectedColor : mNormalColor);
		}
		// invalidate makes dispatchDraw run again and move the blue bar.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the lines appear on top of the tabs.
		super.dispatchDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		// 底部灰线
		mLinePaint.setColor(getResources().getColor(R.color.divide_line));
		canvas.drawRect(0, height - mGreyLineHeight, width, height, mLinePaint);
		// 当前标签下的蓝线
		if (!mTabs.isEmpty()) {
			// Float division keeps the bar aligned: three tabs on 1000 px give 333.33 px each, so
			// tab 1 spans 333.33 to 666.67.
			float tabWidth = (float) width / mTabs.size();
			mLinePaint.setColor(mSelectedColor);
			canvas.drawRect(tabWidth * mCurrentIndex, height - mBlueLineHeight,
					tabWidth * (mCurrentIndex + 1), height, mLinePaint);
		}
	}
}
