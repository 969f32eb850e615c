/*
 * Stacks its children as full-height pages and moves between them by scrolling itself by one view
 * height per page. onInterceptTouchEvent takes over a vertical drag only when the current page
 * cannot scroll further in that direction. onTouchEvent then drags the stack, and on release
 * smoothToPage animates to a page through the Scroller, posting mScrollRunnable frame by frame.
 * mPage is the shared state; onLayout reuses it to restore the scroll position.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two full-height pages stacked one above the other (product info, then its details). Pulling
 * up at the bottom of the first page slides to the second; pulling down at the top of the
 * second slides back.
 */
public class PullUpToLoadMore extends ViewGroup {

    private final Scroller mScroller;
    /**
     * The minimum travel before a move counts as a drag.
     */
    private final int mTouchSlop;
    private int mPage;// 当前页:0 或 1
    /**
     * mDownY measures the whole gesture to decide whether to take over; mLastY measures each step
     * of the drag once taken over.
     */
    private float mDownY, mLastY;

    public PullUpToLoadMore(Context context) {
        this(context, null);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Scrolls both pages to their tops and slides back to the first page.
     */
    public void scrollToTop() {
        // Resets each page's own scroll before sliding to page 0.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).scrollTo(0, 0);
        }
        smoothToPage(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each child gets exactly this view's size; the spec sizes are used even in AT_MOST mode.
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i occupies the band from i × h to (i + 1) × h, so page i is shown at scrollY =
            // i × h.
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
        // Restores the current page after a relayout, for example when the height changes.
        scrollTo(0, mPage * h);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the pull must exceed the slop in total.
                float dy = ev.getY() - mDownY;
                View page = getChildAt(mPage);
                // 第一页到底后上拉,或第二页到顶后下拉,由本控件接管
                boolean pullUp = mPage == 0 && getChildCount() > 1 && dy < -mTouchSlop && !page.canScrollVertically(1);
                boolean pullDown = mPage == 1 && dy > mTouchSlop && !page.canScrollVertically(-1);
                if (pullUp || pullDown) {
                    // Stops any page animation in progress so the drag starts from the current
                    // scroll.
                    mScroller.abortAnimation();
                    // Starts the drag from the current finger position, so the content does not
                    // jump by the slop distance.
                    mLastY = ev.getY();
                    // Returning true sends the child ACTION_CANCEL, and the rest of the gesture
                    // comes to onTouchEvent.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With two children, scrolling is limited to 0 through one view height.
                int max = (getChildCount() - 1) * getHeight();
                // Moving the finger up increases scrollY. With height 1000 on page 0, moving from
                // 800 to 700 scrolls to 100.
                int y = getScrollY() + (int) (mLastY - ev.getY());
                scrollTo(0, Math.max(0, Math.min(y, max)));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拉过五分之一页就翻页,否则弹回
                int moved = getScrollY() - mPage * getHeight();
                if (Math.abs(moved) > getHeight() / 5) {
                    smoothToPage(moved > 0 ? 1 : 0);
                } else {
                    smoothToPage(mPage);
                }
                break;
        }
        // Runs for every action, so the next MOVE measures from this event.
        mLastY = ev.getY();
        // Consumes every event, including a DOWN that reaches here directly because no child took
        // it.
        return true;
    }

    private void smoothToPage(int page) {
        // Sets the target page before the animation starts, so a touch during the slide already
        // reads the new page.
        mPage = page;
        mScroller.abortAnimation();
        // Scrolls over 300ms from the current position by the distance to page × height.
        mScroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY(), 300);
        ViewCompat.postOnAnimation(this, mScrollRunnable);
    }

    // 逐帧滑到目标页
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                ViewCompat.postOnAnimation(PullUpToLoadMore.this, this);
            }
        }
    };
}
