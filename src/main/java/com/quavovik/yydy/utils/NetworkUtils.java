/*
 * Reports connectivity from the ConnectivityManager reached through FreeSheep.getInstance(). Both
 * public checks go through getActiveNetwork, and each answers false when there is no manager or no
 * active network.
 */
package com.quavovik.yydy.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavovik.yydy.FreeSheep;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager manager = (ConnectivityManager) FreeSheep.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager or no active network gives null, and both callers turn that into false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** 是否有可用网络 */
    public static boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    /** 当前是否连接的是 WiFi */
    public static boolean isWifiConnect() {
        NetworkInfo info = getActiveNetwork();
        // True only for a connected network of type TYPE_WIFI; a mobile connection returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
