/*
 * Lets a row's front view be dragged left over a back view through a ViewDragHelper. Touches go to
 * the helper, the callback keeps the front between 0 and minus the back view's width, and each
 * position change runs dispatchSwipeEvent to update the CLOSE/SWIPING/OPEN status and notify the
 * listener. After a release or a smooth close, the helper settles the view frame by frame through
 * mSettleRunnable. onLayout measures the back view's width and restores any dragged offset, so the
 * range exists only after the first layout.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * List row that slides open sideways. Its first child is the back view (the delete button, laid
 * at the right edge), its second the front view that covers it. Dragging the front to the left
 * reveals the back; released past half way it opens, otherwise it closes.
 */
public class SwipeLayout extends FrameLayout {

    private enum Status {CLOSE, SWIPING, OPEN}

    private View mBackView;
    private View mFrontView;
    private int mRange;// 后面视图的宽度,即最大拖动距离
    private Status mStatus = Status.CLOSE;
    /**
     * Controls whether status changes reach the listener. close(..., false) clears it, and only
     * the next captured drag sets it again.
     */
    private boolean mNotify = true;
    private SwipeListener mSwipeListener;
    private final ViewDragHelper mDragHelper;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mFrontView;
            }

            @Override
            public void onViewCaptured(View capturedChild, int activePointerId) {
                mNotify = true;
                // Stops the parent list from intercepting the rest of the gesture once the front
                // view is being dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return mRange;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the front between fully open and closed. For example, with a 120px back
                // view, a left of -150 becomes -120 and a left of 30 becomes 0.
                return Math.max(-mRange, Math.min(left, 0));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                dispatchSwipeEvent();
                invalidate();
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A leftward fling opens and a rightward fling closes. With no velocity the
                // position decides: with a range of 120, a left of -70 opens because -70 < -60,
                // and a left of -50 closes.
                boolean open = xvel < 0 || (xvel == 0 && mFrontView.getLeft() < -mRange / 2);
                if (mDragHelper.settleCapturedViewAt(open ? -mRange : 0, mFrontView.getTop())) {
                    ViewCompat.postOnAnimation(SwipeLayout.this, mSettleRunnable);
                }
            }
        });
    }

    public interface SwipeListener {
        void onClose(SwipeLayout view);

        void onOpen(SwipeLayout view);

        void onStartClose(SwipeLayout view);

        void onStartOpen(SwipeLayout view);
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    /**
     * @param smooth slide closed, or jump closed at once
     * @param notify whether the listener hears of the closing
     */
    public void close(boolean smooth, boolean notify) {
        mNotify = notify;
        if (mFrontView == null) return;
        if (smooth) {
            if (mDragHelper.smoothSlideViewTo(mFrontView, 0, mFrontView.getTop())) {
                ViewCompat.postOnAnimation(this, mSettleRunnable);
            }
        } else {
            mDragHelper.abort();
            // Moves the front back to left 0 at once. No drag callback fires for this move, so the
            // status is updated and reported by the explicit dispatch.
            mFrontView.offsetLeftAndRight(-mFrontView.getLeft());
            dispatchSwipeEvent();
        }
    }

    // 根据前面视图的位置更新状态,并按 开始打开->打开 / 开始关闭->关闭 的顺序通知
    private void dispatchSwipeEvent() {
        Status pre = mStatus;
        int left = mFrontView.getLeft();
        mStatus = left == 0 ? Status.CLOSE : (left == -mRange ? Status.OPEN : Status.SWIPING);
        // Only a change of status is reported, so the many position updates during one swipe
        // produce a single start event. A move from CLOSE straight to OPEN reports start-open and
        // then open, while SWIPING to CLOSE reports only close.
        if (pre == mStatus || !mNotify || mSwipeListener == null) return;
        if (pre == Status.CLOSE) mSwipeListener.onStartOpen(this);
        if (pre == Status.OPEN) mSwipeListener.onStartClose(this);
        if (mStatus == Status.OPEN) mSwipeListener.onOpen(this);
        if (mStatus == Status.CLOSE) mSwipeListener.onClose(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackView = getChildAt(0);
        mFrontView = getChildAt(1);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 重新布局时保留前面视图已拖开的距离
        int frontLeft = mFrontView == null ? 0 : mFrontView.getLeft();
        // FrameLayout's layout puts the front view back at its gravity position, which is why its
        // left is read before this call.
        super.onLayout(changed, left, top, right, bottom);
        if (mBackView == null || mFrontView == null) return;
        mRange = mBackView.getMeasuredWidth();
        // Pins the back view to the right edge. In a 400px wide row with a 120px back view, it
        // spans 280 to 400.
        mBackView.layout(getWidth() - mRange, mBackView.getTop(), getWidth(), mBackView.getBottom());
        // Reapplies the saved offset, clamped to the new range. For example, a front at -120 ends
        // at -80 when the back view has shrunk to 80.
        mFrontView.offsetLeftAndRight(Math.max(frontLeft, -mRange) - mFrontView.getLeft());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        // Claims every touch so that the helper receives the whole gesture once it has started
        // here.
        return true;
    }

    // 松手或 close 后逐帧滑到终点
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            // continueSettling moves the view one step and returns true while the slide is
            // unfinished, so the runnable reposts itself each animation frame until the slide
            // ends.
            if (mDragHelper.continueSettling(true)) {
                ViewCompat.postOnAnimation(SwipeLayout.this, this);
            }
        }
    };
}
