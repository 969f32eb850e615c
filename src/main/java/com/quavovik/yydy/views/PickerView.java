/*
 * A vertical wheel picker. mSelected names the centre item, and mOffset is how far the finger has
 * dragged the rows from their resting place. A drag moves both, swapping whole rows into mSelected
 * so the offset stays within half a row. On release, settle animates the offset back to zero and
 * the listener hears of any change from the item selected at touch-down. onDraw reads only these
 * two values, so any change to them must be followed by invalidate().
 */
package com.quavovik.yydy.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.quavovik.yydy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of strings (year, month, day). The selected item sits in the middle, its neighbours
 * above and below grow smaller and paler. Dragging up or down moves the selection; on release
 * the wheel settles on the nearest item and tells the listener.
 */
public class PickerView extends View {

    /**
     * The measured height is SHOW_COUNT item heights, so five rows are visible.
     */
    private static final int SHOW_COUNT = 5;// 可见的行数

    private List<String> mData = new ArrayList<>();
    private int mSelected;
    private float mOffset;// 拖动的偏移,在 (-行高/2, 行高/2] 之间
    private float mLastY;
    /**
     * The index at ACTION_DOWN, compared on release so the listener fires only when the selection
     * changed.
     */
    private int mDownSelected;
    private float mMaxTextSize, mMinTextSize, mItemHeight;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator mAnimator;
    private onSelectListener mSelectListener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // All sizes follow from 20sp. At a scale of 3 that is 60px, so the minimum text is 36px, a
        // row is 120px and the default height is 600px.
        mMaxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
        mMinTextSize = mMaxTextSize * 0.6f;
        mItemHeight = mMaxTextSize * 2;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorMain));
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /**
     * Shows the items with items.get(selectedIndex) in the middle; the listener is not called.
     */
    public void setData(List<String> items, int selectedIndex) {
        // The given list is used directly, not copied, so later changes to it appear on the next
        // redraw.
        mData = items == null ? new ArrayList<String>() : items;
        setSelected(selectedIndex);
    }

    public void setSelected(int index) {
        if (mAnimator != null) mAnimator.cancel();
        // Clamps into range; an empty list gives min(index, -1) and then 0, which onDraw and
        // onTouchEvent guard against by returning early.
        mSelected = Math.max(0, Math.min(index, mData.size() - 1));
        mOffset = 0;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to four times the largest text size wide, unless the parent gives an exact or
        // smaller size.
        int w = resolveSize((int) (mMaxTextSize * 4), widthMeasureSpec);
        int h = resolveSize((int) (mItemHeight * SHOW_COUNT), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) return;
        float centerY = getHeight() / 2f;
        float half = getHeight() / 2f;
        // Runs from -3 to 3, one row past each visible edge, so a row sliding in during a drag is
        // already drawn.
        for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
            int index = mSelected + i;
            if (index < 0 || index >= mData.size()) continue;
            float y = centerY + i * mItemHeight + mOffset;
            // 离中心越远,字越小越淡
            float scale = Math.max(0, 1 - Math.abs(y - centerY) / half);
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setAlpha((int) (60 + 195 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y instead
            // of sitting them on a baseline.
            canvas.drawText(mData.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on ACTION_DOWN means no further events of that gesture arrive.
        if (mData.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a settle in progress, so the drag continues from the current offset.
                if (mAnimator != null) mAnimator.cancel();
                // Keeps a scrolling parent from taking the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                mDownSelected = mSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // 下拉选前一项,上拉选后一项,两端不再移动
                while (mOffset > mItemHeight / 2 && mSelected > 0) {
                    mSelected--;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2 && mSelected < mData.size() - 1) {
                    mSelected++;
                    mOffset += mItemHeight;
                }
                // At the first or last item the loops stop, so this clamp keeps the edge item
                // within half a row of the centre.
                mOffset = Math.max(-mItemHeight / 2, Math.min(mOffset, mItemHeight / 2));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                // Fires as soon as the finger lifts, while the settle animation is still running.
                if (mSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.onSelect(mData.get(mSelected));
                }
                break;
        }
        return true;
    }

    // 回弹到选中项
    private void settle() {
        // Animates from the current offset to 0 in 150ms. setSelected and a new ACTION_DOWN cancel
        // it through mAnimator.
        mAnimator = ValueAnimator.ofFloat(mOffset, 0);
        mAnimator.setDuration(150);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }
}
