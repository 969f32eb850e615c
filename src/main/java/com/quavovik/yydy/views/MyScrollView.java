package com.quavovik.yydy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that hands the drag back to its parent once it is pushed past its top or bottom
 * edge, so a PullUpToLoadMore around it can turn the page.
 */
public class MyScrollView extends ScrollView {

    private float mLastY;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mLastY;
            if ((dy < 0 && !canScrollVertically(1)) || (dy > 0 && !canScrollVertically(-1))) {
                getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        mLastY = ev.getY();
        return handled;
    }
}
