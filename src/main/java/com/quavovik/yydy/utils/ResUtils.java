/*
 * Thin wrappers over Context resource lookups; Context.getColor exists only from API 23 (M), as
 * the TargetApi annotation marks.
 */
package com.quavovik.yydy.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;

public class ResUtils {
    @NonNull
    public static String getString(Context context, int resId) {
        return context.getString(resId);
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static int getColor(Context context, int resColor) {
        return context.getColor(resColor);
    }
}
