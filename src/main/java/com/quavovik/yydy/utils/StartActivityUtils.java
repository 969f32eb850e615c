/*
 * Starts an activity, with optional extras and flags, from any kind of context.
 */
package com.quavovik.yydy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 界面跳转
 */
public class StartActivityUtils {

    /**
     * @param bundle 附带数据，可为空，放入 Intent 的 extras
     * @param flags  Intent 标志
     */
    public static void startActivity(Context context, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Passing 0 adds no flags.
        intent.addFlags(flags);
        // From a non-Activity context, such as a Service or the Application, Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
