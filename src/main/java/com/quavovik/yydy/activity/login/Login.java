/*
 * Sends a login request through Volley while a loading dialog is shown. On a result code of 200 it
 * stores the returned user id and token, together with the phone number, as the application's
 * current user, then notifies the listener. Any other result code shows a wrong phone-or-password
 * toast, and a network error shows a request-error toast. cancel() dismisses the dialog and drops
 * pending requests by their shared tag.
 */
package com.quavovik.yydy.activity.login;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 登陆
 */

public final class Login {

    private static final String USER_ID_KEY = "userid";
    private static final String TOKEN_KEY = "token";
    /**
     * Attached to each login request so cancel() can remove them all from the shared queue.
     */
    private static final String LOGIN_TAG = "login_request";
    private DialogLoadingDialog mLoading;
    private OnLoginListener mListener;

    /**
     * The dialog is supplied by the caller and is shown and dismissed here around each request.
     */
    public Login(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    public void login(JSONObject jsonObject, final String mobile) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.Login", LOGIN_TAG, jsonObject,
                new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                mLoading.dismiss();
                // A null result only dismisses the dialog, with no toast and no callback.
                if (result != null) {
                    String resultCode = result.getResultCode();
                    // The result code is compared as text, so only the exact string 200 counts as
                    // success.
                    if ("200".equals(resultCode)) {
                        JSONObject json = result.getJsonData();
                        if (json != null) {
                            UserInfoBean userInfo = new UserInfoBean();
                            userInfo.setId(json.optString(USER_ID_KEY));
                            userInfo.setToken(json.optString(TOKEN_KEY));
                            userInfo.setLoginPhone(mobile);
                            FreeSheep.getInstance().setUserBean(userInfo);
                        }
                        // The listener is told of success even when no JSON data came back and no
                        // user was stored.
                        if (mListener != null) {
                            mListener.loginSuccess();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.login_phone_pwd_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setOnLoginListener(OnLoginListener listener) {
        this.mListener = listener;
    }

    /**
     * Dismisses the dialog and cancels every request tagged LOGIN_TAG, so their Volley callbacks
     * are not delivered.
     */
    public void cancel() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        FreeSheep.getHttpQueue().cancelAll(LOGIN_TAG);
    }

    public interface OnLoginListener {
        void loginSuccess();
    }
}
