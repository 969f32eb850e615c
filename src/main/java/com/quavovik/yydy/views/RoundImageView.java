/*
 * Draws the normal image into an offscreen layer, then keeps only the part inside the largest
 * centred circle. Without an android:scaleType in the layout, including when created in code, the
 * image is centre-cropped.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: draws its image cut to the largest circle that fits the view. Without a
 * scaleType in the layout the image is centre-cropped.
 */
public class RoundImageView extends ImageView {

    /**
     * DST_IN keeps the pixels already drawn only where this paint's circle is opaque.
     */
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Reads android:scaleType straight from the layout attributes; an explicit value in XML is
        // left as set.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        // With no image or a zero size, draws normally without the mask.
        if (getDrawable() == null || w == 0 || h == 0) {
            super.onDraw(canvas);
            return;
        }
        // 先画图片,再只保留圆内的部分
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        // The radius is half the shorter side: a 200×100 view gets a circle of radius 50 centred
        // at (100, 50).
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, mMaskPaint);
        // Restoring composites the masked layer onto the canvas.
        canvas.restoreToCount(layer);
    }
}
