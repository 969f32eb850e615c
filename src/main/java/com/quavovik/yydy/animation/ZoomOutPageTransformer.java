package com.quavovik.yydy.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom and fade effect for pages in a ViewPager.
 */

public class ZoomOutPageTransformer  implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        // Pages beyond one width away take the same values as position ±1 (scale 0.7, alpha 0.5),
        // so nothing jumps when a page crosses that edge.
        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(MIN_ALPHA);
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);

        } else if (position <= 1) { // [-1,1]
            // With MIN_SCALE 0.7, scale runs linearly from 1 at position 0 to 0.7 at ±1. For
            // example, position -0.5 gives scale 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(1+ 0.3f * position);
                view.setScaleY(1+ 0.3f * position);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
                // Scale the page down (between MIN_SCALE and 1)
                view.setScaleX(1 - 0.3f * position);
                view.setScaleY(1 - 0.3f * position);
            }
            // Fade the page relative to its size
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1-MIN_SCALE) * (1 - MIN_ALPHA));
        } else { // (1,+Infinity]
            // This page is way off-screen to the right
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setAlpha(MIN_ALPHA);
        }
    }
}
