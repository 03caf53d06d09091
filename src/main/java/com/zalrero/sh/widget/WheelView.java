/*
 * A hand-drawn vertical picker: the selected item sits in a band between two lines at the centre,
 * with up to three neighbours on each side drawn smaller and lighter. Touch moves go to moveBy,
 * which shifts mOffset and steps mSelected each time the offset passes half a row, reporting each
 * step through selecting. On release the offset snaps to zero, and endSelect fires only if the
 * item differs from the one selected at touch-down. setData and setDefault change the selection
 * without any callback.
 */
package com.zalrero.sh.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动选择一项，松手后停在离中线最近的一项上。
 */
public class WheelView extends View {

	/** 可见的行数 */
	private static final int ITEM_NUMBER = 5;

	/** 选择回调，id 为选中项的下标 */
	public interface OnSelectListener {
		/** 松手后选中项变化时回调 */
		void endSelect(int id, String text);

		/** 拖动中经过某一项时回调 */
		void selecting(int id, String text);
	}

	private List<String> mData = new ArrayList<String>();
	/**
	 * Index into mData; 0 when the list is empty.
	 */
	private int mSelected;
	/** 当前拖动的偏移，取值在半行高之内（到两端时不再越过） */
	private float mOffset;
	/**
	 * Finger y from the previous event, so each move applies only the new distance.
	 */
	private float mLastY;
	/** 按下时的选中项，松手时与之比较 */
	private int mDownSelected;
	private float mUnitHeight;
	private float mNormalTextSize;
	private float mSelectedTextSize;
	private Paint mTextPaint;
	private Paint mLinePaint;
	private OnSelectListener mOnSelectListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUnitHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getResources().getDisplayMetrics());
		mNormalTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, getResources()
						.getDisplayMetrics());
		mSelectedTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 19, getResources()
						.getDisplayMetrics());
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setColor(0xFFCCCCCC);
		mLinePaint.setStrokeWidth(2);
	}

	/**
	 * 设置数据，选中项回到第一项
	 * 
	 * @param data
	 */
	public void setData(List<String> data) {
		// Copies the list, so later changes to the caller's list don't change what the wheel
		// shows.
		mData = new ArrayList<String>();
		if (data != null) {
			mData.addAll(data);
		}
		mSelected = 0;
		mOffset = 0;
		invalidate();
	}

	/**
	 * 设置默认选中项（不回调）
	 * 
	 * @param index
	 */
	public void setDefault(int index) {
		// An index outside the data is ignored and the current selection stays.
		if (index >= 0 && index < mData.size()) {
			mSelected = index;
			mOffset = 0;
			invalidate();
		}
	}

	/**
	 * 当前选中的文字，没有数据时为空串
	 */
	public String getSelectedText() {
		if (mSelected >= 0 && mSelected < mData.size()) {
			return mData.get(mSelected);
		}
		return "";
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mOnSelectListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(),
				widthMeasureSpec);
		// The default height fits five rows of 40 dp each.
		int height = (int) (mUnitHeight * ITEM_NUMBER);
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
			// Under AT_MOST the five-row height is capped at the parent's limit.
			height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// 中间选中行的上下两条线
		canvas.drawLine(0, centerY - mUnitHeight / 2, getWidth(), centerY
				- mUnitHeight / 2, mLinePaint);
		canvas.drawLine(0, centerY + mUnitHeight / 2, getWidth(), centerY
				+ mUnitHeight / 2, mLinePaint);
		// half is 3, so one row beyond the visible five is drawn on each side and is already in
		// place as it slides in.
		int half = ITEM_NUMBER / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = mSelected + i;
			if (index < 0 || index >= mData.size()) {
				continue;
			}
			// mOffset moves all rows together; a 10 px drag down moves each row 10 px down.
			float y = centerY + i * mUnitHeight + mOffset;
			// 离中线越远，文字越小越淡
			float scale = Math.min(1f, Math.abs(y - centerY) / mUnitHeight);
			mTextPaint.setTextSize(mSelectedTextSize - scale
					* (mSelectedTextSize - mNormalTextSize));
			// The colour depends only on the slot, not on the offset, so the centre slot keeps the
			// dark colour while it slides.
			mTextPaint.setColor(i == 0 ? 0xFF333333 : 0xFF999999);
			Paint.FontMetrics fm = mTextPaint.getFontMetrics();
			// Centres the text on y: ascent is negative, so subtracting the average of ascent and
			// descent moves the baseline down by half the glyph height.
			float baseline = y - (fm.ascent + fm.descent) / 2;
			canvas.drawText(mData.get(index), centerX, baseline, mTextPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the wheel doesn't consume touches.
		if (mData.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			mDownSelected = mSelected;
			// 拖动时不让外层（如 ScrollView）抢走事件
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning true on DOWN is what makes the view receive the following MOVE and UP
			// events.
			return true;
		case MotionEvent.ACTION_MOVE:
			moveBy(event.getY() - mLastY);
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Applies the last stretch of movement before snapping, so a final step past half a
			// row still changes the selection.
			moveBy(event.getY() - mLastY);
			// Zeroing the offset snaps the selected row to the centre; because moveBy steps at
			// half a row, the selected row is always the one nearest the centre.
			mOffset = 0;
			invalidate();
			if (mSelected != mDownSelected && mOnSelectListener != null) {
				mOnSelectListener.endSelect(mSelected, getSelectedText());
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * 按手指移动的距离滚动，越过半行时换选中项
	 */
	private void moveBy(float dy) {
		int old = mSelected;
		mOffset += dy;
		// Dragging down gives a positive offset and moves toward earlier items: with 40 px rows,
		// an offset of 50 becomes the previous index with an offset of 10.
		while (mOffset > mUnitHeight / 2 && mSelected > 0) {
			mSelected--;
			mOffset -= mUnitHeight;
		}
		while (mOffset < -mUnitHeight / 2 && mSelected < mData.size() - 1) {
			mSelected++;
			mOffset += mUnitHeight;
		}
		// 到两端时不再继续滚动
		mOffset = Math.max(-mUnitHeight / 2, Math.min(mUnitHeight / 2, mOffset));
		// Fires once per call with the final index, even if one move passed several rows.
		if (mSelected != old && mOnSelectListener != null) {
			mOnSelectListener.selecting(mSelected, getSelectedText());
		}
		invalidate();
	}
}
