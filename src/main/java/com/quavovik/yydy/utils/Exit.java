/*
 * Sends a broadcast with action "exit" so any receiver registered for that action can react.
 */
package com.quavovik.yydy.utils;

import android.content.Context;
import android.content.Intent;

public class Exit {
    public static void exit(Context context){
        Intent intent = new Intent();
        intent.setAction("exit");
        context.sendBroadcast(intent);
    }
}
