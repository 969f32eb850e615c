/*
 * Runs the login screen: reads the phone and password from the form, validates them, and passes
 * them to a Login helper that sends the request and calls back loginSuccess. When the auto-login
 * flag is stored in SharedPreferences, onCreate fills the form from the stored phone and password
 * and logs in without validation. On success with the auto-login box checked, the flag and both
 * values are saved, then MainActivity opens and this screen finishes. Back and onDestroy cancel
 * the pending request and the loading dialog.
 */
package com.quavovik.yydy.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.forgetpwd.PasswordActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.register.RegiestActivity;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.FaceUtils;
import com.quavovik.yydy.utils.NetworkUtils;
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and receives the success callback from Login.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, Login.OnLoginListener {
    private EditText mPhoneEt;
    private EditText mPwdEt;
    private CheckBox mAutoLoginCb;
    private Button mLoginBtn;
    private TextView mRegisterBtn;
    /**
     * Filled by verifyPhone and verifyPwd or by autoLogin. Read when building the request and when
     * saving values after success.
     */
    private String phone;
    private String password;

    private DialogLoadingDialog mLoading;
    private Login mLogin;
    /**
     * Loaded in onCreate. While it is true, doLogin skips validation; autoLogin clears it after
     * its one attempt.
     */
    private boolean mIsAutoLogin = false;
    private boolean mIsFirst = false;

    private TextView tvForgetPassword;
    private boolean isPasswordVisible = false;
    private ImageView ivPasswordVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mIsAutoLogin = SharedPreferencesUtils.getBooleanData(this,
                "shared_is_auto_login_key", false);
        mLoading = new DialogLoadingDialog(this);
        // Login shares this dialog so it can show and dismiss it around the request.
        mLogin = new Login(mLoading);
        mLogin.setOnLoginListener(this);
        String isFirstKey = SharedPreferencesUtils.getStringData(this,
                "isFirst", "");
        if (TextUtils.isEmpty(isFirstKey)) {
            mIsFirst = true;
        } else {
            mIsFirst = false;
        }
        // The views must exist before autoLogin writes the stored values into the text fields.
        initView();
        if (mIsAutoLogin) {
            autoLogin();
        }
    }

    private void initView() {
        mPhoneEt = (EditText) findViewById(R.id.login_phone_et);
        mPwdEt = (EditText) findViewById(R.id.login_pwd_et);
        mAutoLoginCb = (CheckBox) findViewById(R.id.login_auto_login_cb);
        tvForgetPassword = (TextView) findViewById(R.id.forget_password);
        tvForgetPassword.setOnClickListener(this);

        ivPasswordVisible = (ImageView) findViewById(R.id.iv_password_visible);
        ivPasswordVisible.setOnClickListener(this);

        mLoginBtn = (Button) findViewById(R.id.login_login_btn);
        mLoginBtn.setOnClickListener(this);
        mRegisterBtn = (TextView) findViewById(R.id.login_register_btn);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_password_visible:
                // Toggles between visible and masked text. The masked input type needs
                // TYPE_CLASS_TEXT combined with the password variation, and the icon follows the
                // new state.
                isPasswordVisible = !isPasswordVisible;
                if (isPasswordVisible) {
                    mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ivPasswordVisible.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility));
                } else {
                    mPwdEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ivPasswordVisible.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_visibility_off));
                }
                break;
            case R.id.forget_password:
                // The reorder flag brings an existing PasswordActivity forward instead of creating
                // another one.
                StartActivityUtils.startActivity(this, PasswordActivity.class, null,
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            case R.id.login_login_btn:
                doLogin();
                break;
            case R.id.login_register_btn:
                intent.setClass(this, RegiestActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the fields from the stored values and calls doLogin while mIsAutoLogin is still true,
     * so validation is skipped. The flag is cleared afterwards so later taps validate the form.
     */
    private void autoLogin() {
        phone = SharedPreferencesUtils.getStringData(this,
                "share_login_phone_key", "");
        password = SharedPreferencesUtils.getStringData(this,
                "share_login_pwd_key", "");
        mPhoneEt.setText(phone);
        mPwdEt.setText(password);
        doLogin();
        mIsAutoLogin = false;
    }

    @Override
    public void loginSuccess() {
        // Values are saved only when the box is checked. An unchecked box leaves any earlier saved
        // flag and values unchanged.
        if (mAutoLoginCb.isChecked()) {
            SharedPreferencesUtils.saveBooleanData(this, "shared_is_auto_login_key",
                    true);
            SharedPreferencesUtils.saveStringData(this, "share_login_phone_key", phone);
            SharedPreferencesUtils.saveStringData(this, "share_login_pwd_key",
                    password);
        }
        StartActivityUtils.startActivity(this, MainActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        // Finishing removes the login screen once MainActivity has been started.
        finish();
    }

    private void doLogin() {
        // With no network, only a toast is shown and no request is sent.
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_not_connection, Toast.LENGTH_SHORT)
                    .show();
        } else if (mIsAutoLogin || !verifyPhone() && !verifyPwd()) {
            JSONObject param = new JSONObject();
            try {
                param.put("mobile", phone);
                param.put("passwd", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (param != null) {
                mLogin.login(param, phone);
            } else {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 验证密码;
     *
     * @return true为验证不通过，false为验证通过
     */
    private boolean verifyPwd() {
        // Checks in order and stops at the first failure: empty, then rejected by
        // FaceUtils.verifyStr, then length outside 6 to 12. For example, abc12 has 5 characters
        // and fails the length check if verifyStr lets it through.
        boolean isNotChecked = false;
        // Not trimmed, unlike the phone, so spaces count toward the length.
        password = mPwdEt.getText().toString();
        String error = "";
        if (TextUtils.isEmpty(password)) {
            isNotChecked = true;
            error = getString(R.string.register_pwd_empty_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
        } else if (FaceUtils.verifyStr(password)) {
            isNotChecked = true;
            error = getString(R.string.register_pwd_right_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
        } else if (password.length() < 6 || password.length() > 12) {
            isNotChecked = true;
            error = getString(R.string.register_pwd_length_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), error, Toast.LENGTH_SHORT).show();
        }
        if (isNotChecked) {
            // Shows the error text on the field in red through an HTML font tag, in addition to
            // the toast.
            mPwdEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
        }
        return isNotChecked;
    }

    /**
     * 验证手机号;
     *
     * @return true为验证不通过，false为验证通过
     */
    private boolean verifyPhone() {
        boolean isNotChecked = false;
        // Trimmed, so surrounding spaces neither count as input nor reach Utils.verifyPhone.
        phone = mPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_input_phone_toast, Toast.LENGTH_SHORT)
                    .show();
            String error = getString(R.string.register_input_phone_toast);
            mPhoneEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            isNotChecked = true;
        } else if (!Utils.verifyPhone(phone)) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_input_right_phone_toast,
                    Toast.LENGTH_SHORT).show();
            String error = getString(R.string.register_input_right_phone_toast);
            mPhoneEt.setError(Html.fromHtml("<font color='red'>" + error + "</font>"));
            isNotChecked = true;
        }
        return isNotChecked;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the request and finishes the screen; the event still goes to the superclass
        // afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mLogin.cancel();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending login and the dialog when the activity is destroyed, so a late
        // response does not reach this finished screen.
        mLogin.cancel();
        mLoading.cancel();
    }

}
