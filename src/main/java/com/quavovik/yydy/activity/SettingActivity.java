/*
 * Shows the signed-in user's avatar and nickname above a list of settings rows. initEvent wires
 * each row to open another screen, log out, or clear local caches. onCreate binds views, attaches
 * listeners and then fetches the profile, and onResume fetches it again, so the header is
 * refreshed whenever the screen comes back to the front. The fetch goes through Mine, which is
 * handed the same loading dialog the cache-clearing row uses and reports back through
 * getUserInfoListener. A Handler on the UI thread closes that dialog when the cache-clearing
 * worker posts message 1, and onDestroy cancels both the dialog and Mine.
 */
package com.quavovik.yydy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.address.AddressActivity;
import com.quavovik.yydy.activity.forgetpwd.PasswordActivity;
import com.quavovik.yydy.activity.retroaction.RetroactionActivity;
import com.quavovik.yydy.activity.userInfoSetting.UserInfoSettingActivity;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.common.AppConfig;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.LogoutDialog;
import com.quavovik.yydy.fragment.mine.Mine;
import com.quavovik.yydy.utils.FileUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.CircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends Activity implements LogoutDialog.OnLogoutListener, Handler.Callback, Mine.OnMineInfoListener {

    // 充值
    private LinearLayout mRechargeLayout;
    // 提现
    private LinearLayout mTixianLayout;
    // 注销登录
    private TextView mLogoutTv;
    // 版本信息
    private LinearLayout mVersionLayout;
    // 注销登录dialog
    private LogoutDialog mLogoutDialog;
    // 修改密码
    private LinearLayout mModifyPwdLayout;
    // 管理地址
    private LinearLayout mAdminAddressLayout;
    // 清除缓存
    private LinearLayout mClearCacheLayout;
    // 关于
    private LinearLayout mAboutLayout;

    /**
     * Shown while clearing caches and also handed to Mine in initview; dismissed by handleMessage
     * and cancelled in onDestroy.
     */
    private DialogLoadingDialog mLoading;  // 等待

    /**
     * Built in initview on the UI thread with this activity as its Callback, so messages sent to
     * it are handled by handleMessage on that thread.
     */
    private Handler mHandler;

    // 简介和修改
    private TextView mChangeinfoTv;

    private CircleImageView mUerImg;  // 用户头像

    private TextView mUserName;  // 用户名

    /**
     * Loads the profile for initData; created in initview with this activity registered as its
     * info listener.
     */
    private Mine mMine;

    private ImageView mBackImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initview();
        initEvent();
        initData();
    }

    private void initview() {
        // 充值
        mRechargeLayout = (LinearLayout) findViewById(R.id.setting_recharge_layout);
        // 提现
        mTixianLayout = (LinearLayout) findViewById(R.id.setting_ti_xian_layout);
        // 注销登录
        mLogoutTv = (TextView) findViewById(R.id.tv_setting_logout);
        // 版本信息
        mVersionLayout = (LinearLayout) findViewById(R.id.setting_version_layout);
        // 修改密码
        mModifyPwdLayout = (LinearLayout) findViewById(R.id.setting_modify_pwd_layout);
        // 管理收货地址
        mAdminAddressLayout = (LinearLayout) findViewById(R.id.setting_admin_address_layout);
        // 清除缓存
        mClearCacheLayout = (LinearLayout) findViewById(R.id.setting_clear_cache_layout);
        // 关于
        mAboutLayout = (LinearLayout) findViewById(R.id.setting_about_layout);
        // 简介和修改
        mChangeinfoTv = (TextView) findViewById(R.id.tv_user_details);

        mUerImg = (CircleImageView) findViewById(R.id.im_user_img);

        mUserName = (TextView) findViewById(R.id.tv_user_name);

        mHandler = new Handler(this);

        mLoading = new DialogLoadingDialog(this);

        // initData uses mMine, so this must exist before the first fetch; onCreate ensures that by
        // calling initview before initData.
        mMine = new Mine(mLoading);
        mMine.setOnMineInfoListener(this);

        mBackImg = (ImageView) findViewById(R.id.back);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }


    protected void initEvent() {

        // 注销登录
        mLogoutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created on the first tap and reused afterwards; this activity is
                // passed as both context and listener, which is how doFinish gets called.
                if (mLogoutDialog == null) {
                    mLogoutDialog = new LogoutDialog(SettingActivity.this, SettingActivity.this);
                }
                mLogoutDialog.show();
            }
        });

        // 提现
        mTixianLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // 充值
        mRechargeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each navigation row passes FLAG_ACTIVITY_REORDER_TO_FRONT to StartActivityUtils,
                // so an instance of the target already in the task can be brought forward instead
                // of a second copy being stacked.
                StartActivityUtils.startActivity(SettingActivity.this, RechargeActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        // 版本信息
        mVersionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(SettingActivity.this, RetroactionActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        // 修改密码
        mModifyPwdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(SettingActivity.this, PasswordActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        // 清除缓存
        mClearCacheLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog stays up for a fixed three seconds: the worker thread below only
                // sleeps, then posts message 1, which handleMessage turns into a dismiss. The file
                // and image-cache clearing that follows runs right here on the UI thread,
                // independent of that wait.
                mLoading.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // what = 1 is the only code handleMessage acts on. If the sleep is
                        // interrupted, the trace is printed and the message is still sent, so the
                        // dialog closes early.
                        Message msg = Message.obtain();
                        msg.what = 1;
                        mHandler.sendMessage(msg);

                    }
                }).start();


                // The received-files folder is deleted recursively only when it exists. Any
                // exception is printed and swallowed, so the image loader's disk and memory caches
                // below are still cleared.
                try {
                    String filePath = AppConfig.RECEIVED_FILE_PATH + "/freeSheep";
                    File file = new File(filePath);
                    if (file.exists()) {
                        FileUtils.RecursionDeleteFile(file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ImageLoader.getInstance().clearDiskCache();
                ImageLoader.getInstance().clearMemoryCache();
            }
        });

        // 管理收货地址
        mAdminAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("bundleKeyAdminAddressKey", "bundleKeyAdminAddressKey");
                StartActivityUtils.startActivity(SettingActivity.this, AddressActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        // 关于
        mAboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(SettingActivity.this, VersionActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        mChangeinfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(SettingActivity.this, UserInfoSettingActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests the profile only when Utils.loginTimeOut returns false for the stored user id and
     * token, sending both as uid and token in the JSON body. A JSONException while building the
     * body is printed, and the request still goes out with whatever fields were already put.
     */
    private void initData() {

        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(uid, token, SettingActivity.this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mMine.getUserInfo(json);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (mLoading != null) {
                    mLoading.dismiss();
                }
                break;
        }
        return false;
    }

    @Override
    public void doFinish() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLoading != null) {
            mLoading.cancel();
        }
        if (mMine != null) {
            mMine.cancel();
        }
    }

    @Override
    public void getUserInfoListener(UserInfoBean infoBean) {
             // 头像
            if (!TextUtils.isEmpty(infoBean.getAvator()) && !infoBean.getAvator().equals("null")) {
                ImageLoader.getInstance().displayImage(infoBean.getAvator(), mUerImg);
            } else {
                mUerImg.setImageResource(R.drawable.default_head);
            }
            // 姓名
            mUserName.setText(infoBean.getNickname());
    }
}
