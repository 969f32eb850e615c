/*
 * Decides where the app goes after launch. With no network it heads to the guide or login screen
 * after a one-second delay; otherwise it first asks the server for the latest Android version. A
 * reply with code 200 goes to parseJson, whose three-part version comparison opens
 * DownloadActivity, shows UpdateDialog off Wi-Fi, or falls back to jumpLogin. A request error or
 * any other code also leads to jumpLogin. UpdateDialog answers through setUpdate and setFinish,
 * which reuse the url and version stored by parseJson.
 */
package com.quavovik.yydy.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.guide.GuideActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.dialog.UpdateDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity implements UpdateDialog.UpdateInter {

    /**
     * The version request is queued under this tag, so cancel can drop it from the shared request
     * queue by the same name.
     */
    private static final String GET_VERSION_TAG = "getVersionTag";

    private UpdateDialog mDialog;
    /**
     * The download url and the server's version string are saved by parseJson for setUpdate, which
     * runs later from the dialog.
     */
    private String mUrl;
    private String mVersion;

    /**
     * Holds the most recent timer created by jumpLogin, so cancel can stop it.
     */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        getData();
        mDialog = new UpdateDialog(this);

    }

    private void getData() {
        boolean isConnected = NetworkUtils.isNetworkAvailable();
        // 无网络连接
        if (!isConnected) {
            // 跳转登陆界面
            jumpLogin();
        } else {
            // 获取版本信息
            getUpdateInfo();
        }
    }

    private void getUpdateInfo() {

        JSONObject json = new JSONObject();
        try {
            json.put("system", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The body is {"system":"android"}. Only a "200" result code leads on to parseJson; any
        // other code, or a network error, goes to jumpLogin.
        VolleyRequest.RequestPost(
                "https://203.0.113.10/freesheeps/?service=User.GetVersion",
                GET_VERSION_TAG,
                json,
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(HttpResponse response) {
                        if (response != null) {
                            Logger.i(response.getResponseStr());

                            // 返回错误信息
                            String responseMsg = response.getResponseMsg();

                            Logger.i(responseMsg);

                            JSONObject json = response.getJsonData();

                            Logger.json(json.toString());

                            // 获取返回码
                            String code = response.getResultCode();

                            // 成功返回
                            if ("200".equals(code)) {

                                JSONObject jsonObject = response.getJsonData();

                                if (jsonObject != null) {
                                    parseJson(jsonObject);
                                }

                            } else {
                                // 跳转登陆界面
                                jumpLogin();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // 跳转登陆界面
                        jumpLogin();
                    }
                });
    }

    /**
     * 解析json信息
     *
     * @param json
     */
    private void parseJson(JSONObject json) {

        JSONObject jsonObject = json.optJSONObject("version");

        if(jsonObject != null){
            mUrl = jsonObject.optString("url");
            // A missing version gives "" from optString. Splitting on the regex \. treats the dot
            // literally, so "1.2.10" becomes ["1","2","10"], while "" gives a single element and
            // fails the length check below.
            String version = jsonObject.optString("version");
            // 服务器最新版本号信息
            String[] arr = version.split("\\" + ".");
            // 获取APP的包管理器
            PackageManager pm = getPackageManager();
            // versionName starts empty so that a failed package lookup still splits into one
            // element, which fails the three-part check and sends the user to jumpLogin.
            String versionName = "";
            try {
                // 返回包信息
                PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            mVersion = version;
            // APP当前版本号信息
            String[] localVersion = versionName.split("\\" + ".");
            // 版本号格式不符，跳转页面
            if (arr.length != 3 || localVersion.length != 3) {
                jumpLogin();
                return;
            }
            // 版本号，比较
            boolean isUpdate = isUpdate(arr, localVersion);
            // Off Wi-Fi, the dialog lets the user choose, and its setUpdate or setFinish callback
            // does the navigating, so this path returns early. On Wi-Fi the download screen opens
            // at once.
            if (isUpdate) {
                // 判断网络
                // wifi环境直接跳转更新界面
                if(!NetworkUtils.isWifiConnect()){
                    // 如果不是WiFi环境，弹出提示框
                    mDialog.show(StartActivity.this);
                    return;
                }
                update(mUrl, mVersion);
            }else {
                jumpLogin();
            }
        }else {
            jumpLogin();
        }
    }

    /**
     * 比较版本号
     * @param arr
     * @param localVersion
     * @return true，更新
     */
    private boolean isUpdate(String[] arr,String[] localVersion) {

        boolean isUpdate = false;

        // Compares part by part from the most significant part and stops at the first difference,
        // so equal versions give false. Server 1.3.0 against local 1.2.9 updates at the second
        // part (3 > 2), while server 1.2.9 against local 1.3.0 stops there with false. The caller
        // has already checked that both arrays have three parts.
        for (int i = 0; i < arr.length; i++) {
            int server = Utils.parseInt(arr[i]);
            int local = Utils.parseInt(localVersion[i]);

            if (local > server) {
                // 不更新
                break;
            } else if (server > local) {
                // 更新
                isUpdate = true;
                break;
            }
        }
        return isUpdate;
    }

    /**
     * 跳转更新页
     * @param url
     * @param versionName
     */
    private void update(String url, String versionName) {
        // DownloadActivity receives the url and version under these keys, and this screen then
        // closes.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_update_url", url);
        bundle.putString("bundle_update_version_name", versionName);
        StartActivityUtils.startActivity(this, DownloadActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
    }

    private void jumpLogin() {
        // The task fires once after 1000 ms on the Timer's own thread, so the navigation is posted
        // to the UI thread. Each call replaces mTimer with a fresh Timer.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // isFirst defaults to true, so a device with no stored value goes to
                        // GuideActivity; otherwise LoginActivity opens.
                        boolean isFirst = getSharedPreferences("sheep", MODE_PRIVATE)
                                .getBoolean("isFirst", true);

                        if (isFirst) {
                            // 跳转引导页
                            StartActivityUtils.startActivity(
                                    StartActivity.this,
                                    GuideActivity.class,
                                    null,
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        } else {

                            StartActivityUtils.startActivity(
                                    StartActivity.this,
                                    LoginActivity.class,
                                    null,
                                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                        finish();
                    }
                });
            }
        }, 1000);
    }

    private void cancel() {
        // Cancelling the Timer drops a pending navigation and also ends its background thread. The
        // queued version request is dropped by its tag, so no response callback navigates later.
        if (mTimer != null) {
            mTimer.cancel();
        }
        FreeSheep.getHttpQueue().cancelAll(GET_VERSION_TAG);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back cancels pending work, closes the screen and reports the key as consumed; other keys
        // go to the superclass.
        boolean isBack = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                cancel();
                finish();
                isBack = true;
                break;

            default:
                isBack = super.onKeyDown(keyCode, event);
                break;
        }
        return isBack;
    }

    @Override
    public void setUpdate() {
        update(mUrl, mVersion);
    }

    @Override
    public void setFinish() {
        jumpLogin();
    }
}
