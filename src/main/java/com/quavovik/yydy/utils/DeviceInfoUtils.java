/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.quavovik.yydy.utils;

import android.content.Context;

/**
 * 设备信息
 */
public class DeviceInfoUtils {

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
