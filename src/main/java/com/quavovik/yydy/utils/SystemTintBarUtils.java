/*
 * Colours the status bar with the app's main colour on API 21 and later; older devices are left
 * unchanged.
 */
package com.quavovik.yydy.utils;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

import com.quavovik.yydy.R;

/**
 * 状态栏着色为标题栏的主色
 */
public class SystemTintBarUtils {

    public static void setSystemBarColor(Activity activity) {
        // Window.setStatusBarColor exists only from Lollipop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // While the translucent flag is set, or the system-bar-backgrounds flag is missing,
            // the status bar colour is not drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorMain));
        }
    }
}
