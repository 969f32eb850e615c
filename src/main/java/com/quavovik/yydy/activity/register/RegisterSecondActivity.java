/*
 * Second registration step: takes the phone number and verification code passed in the launching
 * Intent, lets the user type a password twice, and on confirmation validates both fields before
 * handing a JSON body to a Register helper. Register reports success through registerSuccess,
 * which opens LoginActivity in a fresh task. The helper shares one loading dialog with this
 * screen, and the request is cancelled both on back press and in onDestroy.
 */
package com.quavovik.yydy.activity.register;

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
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.FaceUtils;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写注册信息界面.
 */
public class RegisterSecondActivity extends BaseActivity implements Register.OnRegisterListener {

    private Button mMakeSureBtn;
    private EditText mPwdEt;
    private EditText mPwdAgainEt;
    private TextView mLoginTv;
    private Register mRegister;

    private DialogLoadingDialog mLoading;
    /**
     * 号码.
     */
    private String mPhone;

    /**
     * 验证码.
     */
    private String mCode;

    /**
     * 密码.
     */
    private String mPwd;

    /**
     * 第二次密码.
     */
    private String mPwdAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A finish() call inside initData does not end onCreate, so the dialog and Register are
        // still created when an extra is missing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_second);
        // Views must be bound before initEvent attaches listeners to them.
        initView();
        initEvent();
        initData();
        mLoading = new DialogLoadingDialog(this);
        mRegister = new Register(mLoading);
        mRegister.setOnRegisterListener(this);
    }


    private void initView() {
        mPwdEt = (EditText) findViewById(R.id.register_second_pwd_et);
        mPwdAgainEt = (EditText) findViewById(R.id.register_second_again_pwd_et);
        mMakeSureBtn = (Button) findViewById(R.id.register_second_make_sure_btn);
        mLoginTv = (TextView) findViewById(R.id.register_second_login_tv);
    }

    /**
     * 初始化数据.
     */
    private void initData() {
        Intent intent = getIntent();
        // A null Intent skips the check entirely and leaves mPhone and mCode null; a present
        // Intent with either extra empty or absent shows an error and closes the screen.
        if (intent != null) {
            mPhone = intent.getStringExtra("bundle_register_phone_key");
            mCode = intent.getStringExtra("bundle_register_code_key");
            if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mCode)) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_system_error, Toast.LENGTH_SHORT)
                        .show();
                finish();
            }
        }
    }

    private void initEvent() {
        mMakeSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run left to right and stop at the first failure because of &&, so
                // each tap shows at most one toast. An empty first field is reported before
                // anything about the second, and the match check runs only when both fields pass
                // on their own; pwdEquals also refreshes mPwd, which register then sends.
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT)
                            .show();
                } else if (!verifyPwd() && !verifyPwdAgain() && !pwdEquals()) {
                    register();
                }
            }
        });

        mLoginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK with CLEAR_TASK empties the back stack, so leaving the login screen
                // does not return here.
                StartActivityUtils.startActivity(RegisterSecondActivity.this,
                        LoginActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                finish();
            }
        });
    }

    /**
     * 执行注册操作.
     */
    private void register() {
        // mPwd holds the text last read by pwdEquals, which runs just before register.
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mPhone);
            object.put("passwd", mPwd);
            object.put("code", mCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The URL and the "1" argument are passed to Register unchanged; success comes back
        // through registerSuccess.
        mRegister.register(object, "https://203.0.113.10/freesheeps/?service=User.Regis", "1");
    }

    /**
     * 密码是否一致.
     *
     * @return true:不一致
     */
    private boolean pwdEquals() {
        // The comparison is exact and case-sensitive, so "abc123" against "ABC123" counts as a
        // mismatch and returns true.
        boolean isInvalid = false;
        mPwd = mPwdEt.getText().toString();
        mPwdAgain = mPwdAgainEt.getText().toString();
        if (!mPwd.equals(mPwdAgain)) {
            isInvalid = true;
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_equals_toast, Toast.LENGTH_SHORT)
                    .show();
        }

        return isInvalid;
    }

    /**
     * 验证第二次密码的合法性.
     *
     * @return true:不合法
     */
    private boolean verifyPwdAgain() {
        // Three rules are tried in order, and only the first one that fails is reported: empty,
        // then FaceUtils.verifyStr returning true, then a length outside 6 to 12 inclusive. For
        // example, "12345" (length 5) and any 13-character entry are rejected, while a 6- or
        // 12-character entry passes.
        boolean isInvalid = false;
        mPwdAgain = mPwdAgainEt.getText().toString();
        String hint = "";
        if (TextUtils.isEmpty(mPwdAgain)) {
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT)
                    .show();
        } else if (FaceUtils.verifyStr(mPwdAgain)) {
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_right_toast, Toast.LENGTH_SHORT)
                    .show();
        } else if (mPwdAgain.length() < 6 || mPwdAgain.length() > 12) {
            isInvalid = true;
            hint = getString(R.string.register_pwd_again_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_pwd_again_length_toast, Toast.LENGTH_SHORT)
                    .show();
        }

        // The field's error marker reuses the toast text, wrapped in a red font tag that
        // Html.fromHtml renders.
        if (isInvalid) {
            mPwdAgainEt.setError(Html.fromHtml("<font color='red'>" + hint + "</font>"));
        }
        return isInvalid;
    }

    /**
     * 验证密码的合法性.
     *
     * @return true:不合法
     */
    private boolean verifyPwd() {
        // Same rules and order as verifyPwdAgain, applied to the first field; the typed text is
        // stored in mPwd whether or not it is valid.
        boolean isInvalid = false;
        mPwd = mPwdEt.getText().toString();
        String hint = "";
        if (TextUtils.isEmpty(mPwd)) {
            isInvalid = true;
            hint = getString(R.string.register_pwd_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT)
                    .show();
        } else if (FaceUtils.verifyStr(mPwd)) {
            isInvalid = true;
            hint = getString(R.string.register_pwd_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT)
                    .show();
        } else if (mPwd.length() < 6 || mPwd.length() > 12) {
            isInvalid = true;
            hint = getString(R.string.register_pwd_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), hint, Toast.LENGTH_SHORT)
                    .show();
        }

        if (isInvalid) {
            mPwdEt.setError(Html.fromHtml("<font color='red'>" + hint + "</font>"));
        }

        return isInvalid;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back cancels any pending registration request and closes the screen, and the key
            // event is still passed on to the superclass handler.
            case KeyEvent.KEYCODE_BACK:
                mRegister.cancel();
                finish();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog and cancels the registration request when the screen goes
        // away.
        if (mLoading != null) {
            mLoading.cancel();
        }
        if (mRegister != null) {
            mRegister.cancel();
        }
    }

    @Override
    public void registerSuccess() {
        // This toast uses the activity as its context, while the validation toasts use the
        // application instance; the cleared task keeps back navigation from returning to
        // registration.
        ToastUtils.makeText(this, R.string.register_success, Toast.LENGTH_SHORT)
                .show();
        StartActivityUtils.startActivity(this, LoginActivity.class, null,
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

}
