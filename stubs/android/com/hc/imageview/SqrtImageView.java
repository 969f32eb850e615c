// Stand-in for the hc.imageview library's SqrtImageView: an ImageView as tall as it is wide.
package com.hc.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SqrtImageView extends ImageView {
    public SqrtImageView(Context context) {
        super(context);
    }

    public SqrtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SqrtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
