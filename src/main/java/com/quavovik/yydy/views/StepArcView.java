/*
 * Draws a progress ring that is 200dp square unless the parent fixes its size. It has a grey 270
 * degree track that starts at the lower left and runs clockwise over the top, an overlay in the
 * main colour covering the current/total share of that track, and the current value as centred
 * text. setCurrentCount stores both values and invalidates the view, so onDraw recomputes
 * everything from the view's size on each pass.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.quavovik.yydy.R;

/**
 * Step ring: a 270 degree grey arc, filled in the main colour for current/total, with the
 * current step count in the middle.
 */
public class StepArcView extends View {

    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    private int mTotal;
    private int mCurrent;
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;
    private final int mMainColor;

    public StepArcView(Context context) {
        this(context, null);
    }

    public StepArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        mMainColor = ContextCompat.getColor(context, R.color.colorMain);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(12 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mMainColor);
    }

    /**
     * @param total   the whole (the month's steps)
     * @param current the part shown as the number (the day's steps)
     */
    public void setCurrentCount(int total, int current) {
        mTotal = total;
        mCurrent = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (200 * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = mArcPaint.getStrokeWidth();
        // The ring's centre line sits one stroke width in from the shorter side. For example, a
        // 600x500 view with a 36px stroke gives a radius of 250 - 36 = 214. A view too small for
        // its stroke draws nothing.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mArcPaint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
        canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE, false, mArcPaint);
        // The ratio is clamped to 0..1 and is 0 when total is zero or negative, which avoids
        // dividing by zero. For example, 3000 of 12000 gives 0.25, a 67.5 degree sweep, while
        // 15000 of 12000 fills the whole track.
        float ratio = mTotal <= 0 ? 0 : Math.max(0, Math.min(1f, (float) mCurrent / mTotal));
        if (ratio > 0) {
            mArcPaint.setColor(mMainColor);
            canvas.drawArc(mRect, START_ANGLE, SWEEP_ANGLE * ratio, false, mArcPaint);
        }
        // The text size follows the radius. The baseline is moved up by half of ascent plus
        // descent, so the digits are centred vertically on cy rather than resting on it.
        mTextPaint.setTextSize(radius / 2.5f);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(String.valueOf(mCurrent), cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
