/*
 * Handles a password reset on one screen: the user enters a phone number, requests an SMS code,
 * types the code and a new password twice, and submits them through one Register instance. Tapping
 * the get-code view validates the phone and asks Register for a code. When Register returns the
 * code through getRegisterCode, it is kept in mMsgCode and a 60-second countdown starts. A Timer
 * drives the countdown and posts ticks to a Handler on the main thread. The submit button runs the
 * phone, code, password, repeat and equality checks in order and stops at the first failure, so
 * only one toast appears. A successful reset turns off auto-login and reopens login as a new task.
 */
package com.quavovik.yydy.activity.forgetpwd;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class PasswordActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
        Register.OnRegisterGetCodeListener, Register.OnCheckPhoneListener, Register.OnRegisterListener {

    /**
     * 获取验证码请求的类型
     */
    private static final String REGISTER_CODE_TYPE = "find";
    /**
     * 倒计时标识
     */
    private static final int GET_CODE_WHAT = 1;
    /**
     * 系统的验证码
     */
    private String mMsgCode;
    /**
     * 手机号码
     */
    private EditText mPhoneEt;
    /**
     * 手机号码
     */
    private String mPhone;
    /**
     * 验证码
     */
    private EditText mCodeEt;
    /**
     * 验证码
     */
    private String mCode;
    /**
     * 获取验证码控件
     */
    private TextView mGetCodeTv;
    /**
     * 倒计时Handler
     */
    private Handler mHandler;
    /**
     * 倒计时时间
     */
    private int mNum = 60;
    /**
     * 计时器
     */
    private Timer mTimer;
    /**
     * 加载进度框
     */
    private  DialogLoadingDialog mLoading;
    /**
     * 注册类对象
     */
    private  Register mRegister;
    /**
     * 返回布局
     */
    private  LinearLayout mBackLayout;
    /**
     * 注册按钮
     */
    private Button mRegisterBtn;
    /**
     * 密码
     */
    private String mPwd, mAgainPwd;
    /**
     * 密码
     */
    private EditText mPwdEt;
    /**
     * 再输入一次密码
     */
    private EditText mAgainPwdEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regiest);
        // A Handler built in onCreate uses the main thread's looper, so handleMessage can change
        // views even though the ticks come from the Timer's background thread.
        mHandler = new Handler(PasswordActivity.this);
        this.mLoading = new DialogLoadingDialog(this);
        mRegister = new Register(mLoading);
        // This is the first Timer; handleMessage sets it to null after each countdown, and
        // setGetCodeBtn makes a new one, since a cancelled Timer cannot schedule again.
        mTimer = new Timer();
        initView();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        this.mPhoneEt = (EditText) findViewById(R.id.register_phone_et);
        this.mCodeEt = (EditText) findViewById(R.id.register_code_et);
        this.mGetCodeTv = (TextView) findViewById(R.id.register_get_code_tv);
        this.mBackLayout = (LinearLayout) findViewById(R.id.register_back_layout);
        mRegisterBtn = (Button) findViewById(R.id.register_register_btn);
        mPwdEt = (EditText) findViewById(R.id.register_pwd_et);
        mAgainPwdEt = (EditText) findViewById(R.id.register_again_pwd_et);
        mRegisterBtn.setText("立即修改");
    }

    /**
     * 初始化事件监听
     */
    private void initEvent() {
        // Register reports back through these three interfaces, all implemented by this activity.
        this.mRegister.setOnRegisterGetCodeListener(this);
        this.mRegister.setOnCheckPhoneListener(this);
        this.mGetCodeTv.setOnClickListener(this);
        mRegister.setOnRegisterListener(this);
        mRegisterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each check returns true on failure, and || stops at the first one. The checks
                // also fill mPhone, mCode, mPwd and mAgainPwd, which register() reads.
                if (verifyPhone() || verifyCode() || verifyPwd() || verifyPwdAgain() || pwdEquals()) {
                    return;
                }
                register();
            }
        });

        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 注册
     */
    private void register() {
        // The values come from the validators in the submit chain, so this must only run after all
        // of them pass.
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mPhone);
            object.put("passwd", mPwd);
            object.put("code", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Register handles the request and its dialog, and calls registerSuccess when it succeeds.
        mRegister.register(object, "https://60.205.220.219/freesheeps/?service=User.Find", "2");
    }

    @Override
    public void onClick(View v) {
        // Only the get-code view uses this shared listener; the submit button and the back layout
        // have their own anonymous listeners.
        switch (v.getId()) {
            case R.id.register_get_code_tv:
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast
                            .LENGTH_SHORT).show();
                    return;
                }
                // Validating first also stores the trimmed phone number in mPhone, which getCode
                // sends.
                if (verifyPhone()) {
                    return;
                }
                //从网络获取验证码
                getCode();
                break;
            default:
                break;
        }
    }

    /**
     * 判断两次密码是否一致
     *
     * @return true 不一致 ；false 一致
     */
    private boolean pwdEquals() {
        boolean isInvalid = false;
        mPwd = mPwdEt.getText().toString();
        mAgainPwd = mAgainPwdEt.getText().toString();
        // An exact comparison with no trimming, so trailing spaces in only one field are caught
        // here.
        if (!mPwd.equals(mAgainPwd)) {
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
        mAgainPwd = mAgainPwdEt.getText().toString();
        String hint = "";
        // The checks run in order (empty, FaceUtils.verifyStr, length); the first match sets the
        // hint used for both the toast and the field error.
        if (TextUtils.isEmpty(mAgainPwd)) {//空
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT).show();
        } else if (FaceUtils.verifyStr(mAgainPwd)) {// 表情输入
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_right_toast, Toast
                    .LENGTH_SHORT).show();
        } else if (mAgainPwd.length() < 6 || mAgainPwd.length() > 12) {//小于6位，大于12位
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_length_toast, Toast
                    .LENGTH_SHORT).show();
        }
        if (isInvalid) {//如果不通过合法性测试
            mAgainPwdEt.setError(Html.fromHtml(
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

    /**
     * 网络判断此手机号是否已经注册
     */
    private void checkPhone() {
        // Sends only the mobile number. Register answers through checkSuccess, which requests a
        // code only when the status is "1".
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != mRegister) {
            mRegister.checkPhone(json);
        }
    }

    /**
     * 设置获取验证码倒计时
     */
    private void setGetCodeBtn() {
        // The view is disabled and greyed at once, and stays so until handleMessage sees the final
        // tick.
        mGetCodeTv.setEnabled(false);
        mGetCodeTv.setTextColor(Color.rgb(100, 100, 100));
        if (mTimer == null) {
            mTimer = new Timer();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer thread and only posts numbers: it sends the current mNum,
                // then decrements it.
                Message m = mHandler.obtainMessage();
                m.arg1 = mNum;
                mNum--;
                m.what = GET_CODE_WHAT;
                mHandler.sendMessage(m);
            }
        };
        // The first tick fires at once and then one fires every second. arg1 goes 60, 59 and so on
        // down to 0, so the 0 tick arrives about 60 seconds later as the 61st message.
        mTimer.schedule(task, 0, 1000);
    }

    /**
     * 获取验证码
     */
    private void getCode() {
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", mPhone);
            json.put("type", REGISTER_CODE_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null != mRegister) {
            mRegister.getCode(json);
        }
    }

    /**
     * 验证验证码是否匹配
     *
     * @return true 不合法 ；false 合法
     */
    private boolean verifyCode() {
        boolean isInvalid = false;
        // The input is trimmed and compared with mMsgCode from getRegisterCode. If no code has
        // been delivered yet, mMsgCode is null and any non-empty entry fails.
        mCode = mCodeEt.getText().toString().trim();
        if (TextUtils.isEmpty(mCode)) {// 验证码为空
            String hint = getString(R.string.register_msg_code_null);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast
                    .LENGTH_SHORT).show();
            mCodeEt.setError(Html.fromHtml(
                    "<font color='red'>" + hint + "</font>"));
            isInvalid = true;
        } else if (!mCode.equals(mMsgCode)) {// 验证码错误
            String hint = getString(R.string.register_msg_code_error);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast
                    .LENGTH_SHORT).show();
            mCodeEt.setError(Html.fromHtml(
                    "<font color='red'>" + hint + "</font>"));
            isInvalid = true;
        }
        return isInvalid;
    }

    /**
     * 验证手机号是否合法
     *
     * @return true 不合法
     */
    private boolean verifyPhone() {
        boolean isInvalid = false;
        // The trimmed number is stored for later use by getCode, checkPhone and register.
        this.mPhone = this.mPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(mPhone)) {// 手机号码为空
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_input_phone_toast, Toast
                    .LENGTH_SHORT).show();
            String hint = getString(R.string.register_input_phone_toast);
            mPhoneEt.setError(Html.fromHtml(
                    "<font color='red'>" + hint + "</font>"));
            isInvalid = true;
        } else if (!Utils.verifyPhone(mPhone)) {// 手机号码不合法
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_input_right_phone_toast, Toast
                    .LENGTH_SHORT).show();
            String hint = getString(R.string.register_input_right_phone_toast);
            mPhoneEt.setError(Html.fromHtml(
                    "<font color='red'>" + hint + "</font>"));
            isInvalid = true;
        }
        return isInvalid;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case GET_CODE_WHAT://获取验证码倒计时标识
                // The 0 tick ends the countdown: the Timer stops, the view's text, colour and
                // enabled state are restored, and mNum returns to 60 for the next countdown.
                if (msg.arg1 == 0) {
                    mTimer.cancel();
                    mTimer = null;
                    mGetCodeTv.setEnabled(true);
                    mGetCodeTv.setTextColor(Color.rgb(255, 255, 255));
                    mGetCodeTv.setText(R.string.register_get_code);
                    mNum = 60;
                } else {
                    // Any other tick shows the remaining seconds formatted into
                    // register_get_code_again.
                    mGetCodeTv.setText(String.format(getResources().getString(R.string
                            .register_get_code_again), msg.arg1));
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pending Register requests are cancelled before closing; super.onKeyDown still runs
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键监听
            if (null != mRegister) {
                mRegister.cancel();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mRegister) {
            mRegister.cancel();
        }
        // mTimer is null once a countdown has finished. Cancelling it stops any further ticks
        // being posted after the activity is gone.
        if (null != mTimer) {
            mTimer.cancel();
        }
        if (null != mLoading) {
            mLoading.cancel();
        }
    }

    @Override
    public void getRegisterCode(String code) {
        // The countdown starts only when Register delivers a code, not at the tap. The view stays
        // disabled throughout, so no second task can be scheduled on top.
        mGetCodeTv.setEnabled(false);
        setGetCodeBtn();
        this.mMsgCode = code;
    }

    @Override
    public void checkSuccess(String status) {
        // A status of "1" leads straight to requesting a code; any other status shows a
        // not-registered toast.
        if ("1".equals(status)) {
            getCode();
        } else {
            ToastUtils.makeText(FreeSheep.getInstance(), "手机号未注册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void registerSuccess() {
        ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_forget_success, Toast.LENGTH_SHORT).show();
        // The auto-login flag is set to false before login opens, which ForgetPwdSecondActivity's
        // registerSuccess does not do.
        SharedPreferencesUtils.saveBooleanData(this, "shared_is_auto_login_key", false);
        StartActivityUtils.startActivity(this, LoginActivity.class, null, Intent
                .FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }
}
