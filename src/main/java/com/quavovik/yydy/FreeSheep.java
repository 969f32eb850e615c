/*
 * Holds process-wide state for the app: the single Volley queue, the image loader setup and the
 * logged-in user. onCreate stores the instance and builds both network clients before any activity
 * runs, so getInstance() and getHttpQueue() return null only before that point. The user, claim
 * and freeClaim values live only in memory and are lost when the process ends.
 */
package com.quavovik.yydy;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.network.ServerImageDownloader;
import com.quavovik.yydy.network.ServerUrl;

/**
 * 应用入口：网络请求队列、图片加载和当前登录用户
 */
public class FreeSheep extends Application {

    private static FreeSheep instance;
    private static RequestQueue httpQueue;
    // 主界面的各页面是否还未显示过
    private static boolean first = true;

    // 登录用户只保存在内存中，自动登录时重新登录
    private UserInfoBean userBean;
    // 是否已认养付费的羊
    private boolean claim;
    // 是否已领取免费的羊
    private boolean freeClaim;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The static flag outlives activities but not the process, so it is set again here on
        // every cold start.
        first = true;
        // ServerUrl is passed to HurlStack as its URL rewriter, so every request sent through this
        // queue has its URL passed through it first.
        httpQueue = Volley.newRequestQueue(this, new HurlStack(new ServerUrl()));
        // The loader must be initialised before any displayImage call. Every image is fetched
        // through ServerImageDownloader.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .imageDownloader(new ServerImageDownloader(this))
                .build());
    }

    public static FreeSheep getInstance() {
        return instance;
    }

    public static RequestQueue getHttpQueue() {
        return httpQueue;
    }

    public static boolean isFirst() {
        return first;
    }

    public static void setFirst(boolean isFirst) {
        first = isFirst;
    }

    public UserInfoBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserInfoBean userBean) {
        this.userBean = userBean;
    }

    public String getUserId_2() {
        // Returns null when nobody is logged in, so callers must handle null; getToken below
        // behaves the same way.
        return userBean == null ? null : userBean.getId();
    }

    public String getToken() {
        return userBean == null ? null : userBean.getToken();
    }

    public boolean isClaim() {
        return claim;
    }

    public void setClaim(boolean claim) {
        this.claim = claim;
    }

    public boolean isFreeClaim() {
        return freeClaim;
    }

    public void setFreeClaim(boolean freeClaim) {
        this.freeClaim = freeClaim;
    }
}
