package com.quavovik.yydy.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Front layer of a SwipeLayout row. While the row is slid open, a tap on it closes the row
 * instead of reaching the views inside.
 */
public class FrontLayout extends LinearLayout {

    public FrontLayout(Context context) {
        super(context);
    }

    public FrontLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrontLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean isSlidOpen() {
        return getLeft() != 0 && getParent() instanceof SwipeLayout;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isSlidOpen() || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSlidOpen()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            ((SwipeLayout) getParent()).close(true, true);
        }
        return true;
    }
}
