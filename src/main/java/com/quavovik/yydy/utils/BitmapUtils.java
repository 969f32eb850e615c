/*
 * Renders a view into a bitmap, and shows a local image file in an ImageView with rounded corners.
 * The two helpers share no state; the first is static, the second is an instance method.
 */
package com.quavovik.yydy.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

/**
 * 图片处理
 */
public class BitmapUtils {

    /** 把布局绘制成图片（如地图标记） */
    public static Bitmap convertViewToBitmap(View view) {
        // UNSPECIFIED in both directions lets the view take its natural wrap-content size, with no
        // parent to limit it.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Bitmap.createBitmap throws on a zero width or height, so an empty view still gets a 1×1
        // bitmap.
        int width = Math.max(view.getMeasuredWidth(), 1);
        int height = Math.max(view.getMeasuredHeight(), 1);
        // The view is never attached to a window, so it must be laid out by hand before draw()
        // places its children.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 读取本地图片显示为圆角图片
     *
     * @param roundPx 圆角半径
     */
    public void getBitMap(String filePath, ImageView imageView, Activity activity, int roundPx) {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        // decodeFile returns null for a missing or undecodable file; the ImageView is then left
        // unchanged.
        if (bitmap != null) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(activity.getResources(), bitmap);
            drawable.setCornerRadius(roundPx);
            imageView.setImageDrawable(drawable);
        }
    }
}
