// Stand-in for the cjj MaterialRefreshLayout library: pull down to refresh, pull up at the end to load more.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class MaterialRefreshLayout extends FrameLayout {
    private final ProgressBar mSpinner;
    private final int mTouchSlop;
    private final float mTrigger;
    private MaterialRefreshListener mListener;
    private boolean mLoadMore;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private float mDownY;

    public MaterialRefreshLayout(Context context) {
        this(context, null);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes given in XML go unread here, so load-more and the rest are set only from code,
     * while the library also takes its own settings (colours, load-more) from XML attributes.
     */
    public MaterialRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 64 * getResources().getDisplayMetrics().density;
        mSpinner = new ProgressBar(context);
        mSpinner.setVisibility(GONE);
        addView(mSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        mListener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        mLoadMore = loadMore;
    }

    public void finishRefresh() {
        mRefreshing = false;
        updateSpinner();
    }

    public void finishRefreshLoadMore() {
        mLoadingMore = false;
        updateSpinner();
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mSpinner) {
                return getChildAt(i);
            }
        }
        return null;
    }

    /** Pulling down at the top, or up at the end, by more than a touch slop is this layout's. */
    private boolean isPull(float dy) {
        View content = content();
        if (content == null || mRefreshing || mLoadingMore || Math.abs(dy) <= mTouchSlop) {
            return false;
        }
        return dy > 0 ? !content.canScrollVertically(-1) : mLoadMore && !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isPull(ev.getY() - mDownY);
    }

    /**
     * Nothing moves while the finger drags here: only the release counts, and then a plain spinner
     * appears at the top or bottom. The library's own header follows the pull as it happens.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            if (isPull(dy) && Math.abs(dy) >= mTrigger && mListener != null) {
                if (dy > 0) {
                    mRefreshing = true;
                    updateSpinner();
                    mListener.onRefresh(this);
                } else {
                    mLoadingMore = true;
                    updateSpinner();
                    mListener.onRefreshLoadMore(this);
                }
            }
        }
        return true;
    }

    private void updateSpinner() {
        LayoutParams params = (LayoutParams) mSpinner.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL | (mLoadingMore ? Gravity.BOTTOM : Gravity.TOP);
        mSpinner.setLayoutParams(params);
        mSpinner.setVisibility(mRefreshing || mLoadingMore ? VISIBLE : GONE);
        mSpinner.bringToFront();
    }
}
