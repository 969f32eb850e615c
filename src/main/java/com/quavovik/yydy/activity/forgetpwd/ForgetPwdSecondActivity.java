/*
 * Collects a new password twice for a phone number and verification code passed in the Intent,
 * then submits all three through Register. onCreate reads the extras and closes the screen if
 * either is missing, then builds the loading dialog and Register and sets this activity as
 * Register's listener. The confirm button checks the network, then runs the password, repeat and
 * equality checks, stopping at the first failure. Those checks also store the typed text in mPwd
 * and mPwdAgain, which register() sends. When Register reports success, registerSuccess opens
 * login as a fresh task.
 */
package com.quavovik.yydy.activity.forgetpwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.activity.register.Register;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.FaceUtils;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码第二步
 */

public class ForgetPwdSecondActivity extends BaseActivity implements Register.OnRegisterListener {
    /**
     * 第二步密码
     */
    private EditText mPwdEt;
    /**
     * 再次输入密码
     */
    private EditText mPwdAgainEt;
    /**
     * 验证码
     */
    private String mCode;
    /**
     * 手机号码
     */
    private String mPhone;

    /**
     * 明文密码
     */
    private String mPwd, mPwdAgain;
    /**
     * 确认按钮
     */
    private Button mMakeSureBtn;

    /**
     * 进度加载对话框
     */
    private DialogLoadingDialog mLoading;
    /**
     * 注册类对象
     */
    private Register mRegister;
    /**
     * 已有账号登录按钮
     */
    private TextView mLoginTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        // initEvent can run before mRegister exists because the click handlers only read it when
        // tapped.
        initView();
        initEvent();
        initData();
        // This still runs after initData calls finish(), because finish() only schedules the
        // close; onDestroy then cancels the dialog and the Register object.
        mLoading = new DialogLoadingDialog(this);
        this.mRegister = new Register(mLoading);
        this.mRegister.setOnRegisterListener(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mPwdEt = (EditText) findViewById(R.id.register_second_pwd_et);
        mPwdAgainEt = (EditText) findViewById(R.id.register_second_again_pwd_et);
        mMakeSureBtn = (Button) findViewById(R.id.register_second_make_sure_btn);
        mLoginTv = (TextView) findViewById(R.id.register_second_login_tv);
    }

    /**
     * 初始化手机号码和验证码
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mPhone = intent.getStringExtra("bundle_register_phone_key");
            mCode = intent.getStringExtra("bundle_register_code_key");
            // A missing extra and an empty string are treated alike, since TextUtils.isEmpty is
            // true for both null and "".
            if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mCode)) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_system_error, Toast
                        .LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * 设置事件监听
     */
    private void initEvent() {
        mMakeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // Each check returns true on failure, so || stops at the first one. For example,
                // an empty password shows only the empty-password toast, and the repeat field is
                // not checked.
                if (verifyPwd() || verifyPwdAgain() || pwdEquals()) {//验证密码
                    return;
                }
                register();
            }
        });

        mLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//去登录
                // NEW_TASK together with CLEAR_TASK removes the current task's activities, so
                // login becomes the only screen and Back cannot return to this flow.
                StartActivityUtils.startActivity(ForgetPwdSecondActivity.this, LoginActivity.class, null, Intent
                        .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                finish();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // mPwd was filled by the validators that ran on the same tap, so register() must only be
        // called after they pass.
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mPhone);
            object.put("passwd", mPwd);
            object.put("code", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Register sends the request, handles the loading dialog and calls registerSuccess on this
        // activity when it succeeds.
        mRegister.register(object, "https://60.205.220.219/freesheeps/?service=User.Find", "2");
    }

    /**
     * 判断两次密码是否一致
     *
     * @return true 不一致 ；false 一致
     */
    private boolean pwdEquals() {
        boolean isInvalid = false;
        mPwd = mPwdEt.getText().toString();
        mPwdAgain = mPwdAgainEt.getText().toString();
        // The comparison is exact and untrimmed: "abc123" and "abc123 " both pass the length
        // check, but they fail here.
        if (!mPwd.equals(mPwdAgain)) {
            isInvalid = true;
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_equals_toast, Toast
                    .LENGTH_SHORT).show();
        }
        return isInvalid;
    }

    /**
     * 验证再次输入密码的合法性
     *
     * @return true 不合法 ；false 合法
     */
    private boolean verifyPwdAgain() {
        boolean isInvalid = false;
        mPwdAgain = mPwdAgainEt.getText().toString();
        String hint = "";
        // The checks run in order (empty, FaceUtils.verifyStr, length), and the first match sets
        // the hint used for both the toast and the field error.
        if (TextUtils.isEmpty(mPwdAgain)) {//空
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT).show();
        } else if (FaceUtils.verifyStr(mPwdAgain)) {// 表情输入
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_right_toast, Toast
                    .LENGTH_SHORT).show();
        } else if (mPwdAgain.length() < 6 || mPwdAgain.length() > 12) {//小于6位，大于12位
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_length_toast, Toast
                    .LENGTH_SHORT).show();
        }
        // setError shows the same hint on the field itself, wrapped in a red font tag and passed
        // through Html.fromHtml.
        if (isInvalid) {//如果不通过合法性测试
            mPwdAgainEt.setError(Html.fromHtml(
                    "<font color='red'>" + hint + "</font>"));
        }
        return isInvalid;
    }

    /**
     * 验证密码的合法性
     *
     * @return true 不合法 ；false 合法
     */
    private boolean verifyPwd() {
        boolean isInvalid = false;
        mPwd = mPwdEt.getText().toString();
        String hint = "";
        if (TextUtils.isEmpty(mPwd)) {//空
            isInvalid = true;
            hint = getString(R.string.register_pwd_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT).show();
        } else if (FaceUtils.verifyStr(mPwd)) {//表情输入
            isInvalid = true;
            hint = getString(R.string.register_pwd_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT).show();
        } else if (mPwd.length() < 6 || mPwd.length() > 12) {//小于6位，大于12位
            isInvalid = true;
            hint = getString(R.string.register_pwd_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT).show();
        }
        if (isInvalid) {//如果不通过合法性测试
            mPwdEt.setError(Html.fromHtml("<font color='red'>" + hint + "</font>"));
        }
        return isInvalid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pending Register requests are cancelled before closing so their callbacks do not act on
        // a finishing screen; super.onKeyDown still runs afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键监听
            mRegister.cancel();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the dialog here keeps it from outliving the activity, including when initData
        // closed the screen early.
        if (mLoading != null) {
            mLoading.cancel();
        }
        if (null != mRegister) {
            mRegister.cancel();
        }
    }

    @Override
    public void registerSuccess() {
        // After success, login opens as a new task that replaces this flow's activities.
        ToastUtils.makeText(this, R.string.register_forget_success, Toast.LENGTH_SHORT).show();
        StartActivityUtils.startActivity(this, LoginActivity.class, null, Intent
                .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }
}
