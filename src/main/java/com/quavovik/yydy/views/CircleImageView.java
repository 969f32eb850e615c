/*
 * Adds no behaviour of its own: each constructor forwards to RoundImageView, so it clips to a
 * circle and defaults to centre-crop in the same way.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Circular user avatar; draws as RoundImageView does.
 */
public class CircleImageView extends RoundImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
