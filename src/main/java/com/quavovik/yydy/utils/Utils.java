/*
 * General helpers for string emptiness, URL file names, lenient number parsing that returns 0
 * instead of throwing, a login check that redirects to LoginActivity, refresh-spinner colours,
 * dp/px conversion and a phone number check. LocationUtils.convert relies on parseDouble here.
 */
package com.quavovik.yydy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.Toast;

import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.login.LoginActivity;

public class Utils {
    /**
     * 判断字符串是否为空
     */
    public static boolean isEmpty(String str) {
        // Also treats the four-character text "null" as empty.
        if (str == null || str.length() <= 0 || "null".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * 通过url获取文件名
     */
    public static String getUrlFileName(String url) {
        String s = null;
        if (android.text.TextUtils.isEmpty(url)) {
            return s;
        }
        s = "";
        // lastIndexOf gives -1 when there is no slash, so i is 0 and the result stays "":
        // "a/b.png" gives "b.png", "x" gives "" and "a/" gives "".
        int i = url.lastIndexOf("/") + 1;
        if (i > 0) {
            s = url.substring(i);
        }
        return s;
    }

    public static int parseInt(String str) {
        if (android.text.TextUtils.isEmpty(str)) {
            return 0;
        }
        int i = 0;
        try {
            // Falls back to float and then double parsing, so decimals truncate toward zero:
            // "12.7" gives 12; "3000000000" parses as a float and the cast saturates to
            // Integer.MAX_VALUE; anything else gives 0.
            i = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            try {
                i = (int) Float.parseFloat(str);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                try {
                    i = (int) Double.parseDouble(str);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                    i = 0;
                }
            }
        }
        return i;
    }

    public static long parseLong(String s) {
        long l = 0;
        if (!android.text.TextUtils.isEmpty(s)) {
            try {
                // No decimal fallback here: "12.5" gives 0.
                l = Long.parseLong(s);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                l = 0;
            }
        }
        return l;
    }

    public static double parseDouble(String s) {
        if (android.text.TextUtils.isEmpty(s)) {
            return 0;
        }
        double d;
        try {
            d = Double.parseDouble(s);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
            d = 0;
        }
        return d;
    }

    public static float parseFloat(String str) {
        if (android.text.TextUtils.isEmpty(str)) {
            return 0;
        }
        float f = 0;
        try {
            f = Float.parseFloat(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            try {
                f = (float) Double.parseDouble(str);
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
                try {
                    f = Integer.parseInt(str);
                } catch (NumberFormatException e2) {
                    e2.printStackTrace();
                    f = 0;
                }
            }
        }
        return f;
    }

    /**
     * 判断用户的登录是否过期
     */
    public static boolean loginTimeOut(String uid, String token, Activity context) {
        // A missing uid or token shows a toast, starts LoginActivity with NEW_TASK and CLEAR_TASK
        // flags, finishes this activity and returns true so the caller can stop.
        if (android.text.TextUtils.isEmpty(uid) ||
                android.text.TextUtils.isEmpty(token)) {
            ToastUtils.makeText(context, R.string.login_time_out,
                    Toast.LENGTH_SHORT).show();
            // 登录跳转
            StartActivityUtils.startActivity(context, LoginActivity.class,
                    null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.finish();
            return true;
        }

        return false;
    }

    /**
     * SwipeRefreshLayout下拉刷新的颜色显示
     */
    public static void setRefreshViewColor(SwipeRefreshLayout swipeRefresh) {

        swipeRefresh.setColorSchemeColors(
                Color.rgb(249, 169, 255),
                Color.GREEN,
                Color.GRAY);
    }


    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 5dp
        // at density 1.5 is 7.5 + 0.5 = 8px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding the other way: 8px at density 1.5 is 5.33 + 0.5, cast to 5dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 验证输入手机号码合法性
     */
    public static boolean verifyPhone(String phone) {
        boolean isOk = false;
        if (android.text.TextUtils.isEmpty(phone)) {
            return false;
        }
        // Character.digit returns -1 for a non-digit, so only a length of 11 with a leading '1'
        // passes; the remaining characters are not checked.
        int head = Character.digit(phone.charAt(0), 10);
        if (phone.length() == 11 && head == 1) {
            isOk = true;
        }

        return isOk;
    }

}
