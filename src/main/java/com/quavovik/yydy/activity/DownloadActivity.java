/*
 * Downloads an update package from the URL passed in the intent and shows its progress as a bar
 * and a percentage. With no URL, it sends the user to the login screen instead. UpdateNotification
 * drives the download and calls back into download(int) and downloadOver(). When the download
 * ends, the app clears its auto-login flag and ends the process.
 */
package com.quavovik.yydy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.notification.UpdateNotification;
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;

/**
 * 下载界面，显示更新包的下载进度，下载完成后关闭自动登录并退出应用
 */
public class DownloadActivity extends BaseActivity implements UpdateNotification.DownloadInter {

    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private String mUrl;
    private String mVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initView();
        initData();
    }

    private void initView(){
        mProgressTv = (TextView) findViewById(R.id.download_progress_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.download_download_progressbar);
        // A maximum of 100 lets the callback's progress value be used directly as a percentage.
        mProgressBar.setMax(100);
    }

    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            mUrl = intent.getStringExtra("bundle_update_url");
            mVersion = intent.getStringExtra("bundle_update_version_name");
        }
        // An empty or missing URL skips the download and returns to LoginActivity.
        if(TextUtils.isEmpty(mUrl)) {
            StartActivityUtils.startActivity(this,LoginActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
        }else{
            download();
        }
    }

    private void download(){
        UpdateNotification notification = new UpdateNotification(FreeSheep.getInstance(),
                mUrl);
        // The listener is set before startDownLoad so that progress callbacks from the start reach
        // this screen.
        notification.setDownloadInter(this);
        notification.init(mVersion);
        notification.startDownLoad();
    }

    @Override
    public void download(int progress) {
        if(mProgressBar != null){
            mProgressBar.setProgress(progress);
        }
        if(mProgressTv != null){
            mProgressTv.setText(progress+"%");
        }
    }

    @Override
    public void downloadOver() {
        ToastUtils.makeText(FreeSheep.getInstance(), "下载完成请点击安装",
                Toast.LENGTH_LONG).show();
        // The flag is written before System.exit(0), which ends the whole process rather than just
        // this activity.
        SharedPreferencesUtils.saveBooleanData(this, "shared_is_auto_login_key", false);
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for the back key, so back is swallowed while downloading; other keys go to
        // the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
