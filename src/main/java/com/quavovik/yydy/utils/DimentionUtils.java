/*
 * Converts dp to pixels by passing the value unchanged to Utils.dip2px.
 */
package com.quavovik.yydy.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DimentionUtils {

    /** dp 转 px */
    public static int Dp2Px(Context context, float dp) {
        return Utils.dip2px(context, dp);
    }
}
