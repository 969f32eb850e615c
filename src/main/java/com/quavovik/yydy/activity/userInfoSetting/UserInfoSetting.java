/*
 * Network helper of the profile-settings screen: it uploads a new avatar image and saves the
 * profile JSON, showing the shared loading dialog during each request. Results reach the caller
 * only through UserInfoSettingListener: the avatar URL after an upload, and a save callback when
 * the server's result code is "200". Each request kind has a constant tag, so cancel drops both
 * from the app's queue and closes the dialog.
 */
package com.quavovik.yydy.activity.userInfoSetting;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.UploadImage;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 个人信息设置的网络请求：上传头像、保存个人信息
 */
public final class UserInfoSetting {

    private static final String UPLOAD_HEAD_TAG = "uploadHeadTag";//上传头像标签
    private static final String SUBMIT_INFO_TAG = "submitUserInfoTag";//保存个人信息标签
    private DialogLoadingDialog mLoading;
    private UserInfoSettingListener mListener;

    public UserInfoSetting(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    /**
     * 上传裁剪后的头像，成功后回调头像地址
     *
     * @param filePath 本地头像路径
     */
    public void getUploadToken(String filePath) {
        mLoading.show();
        UploadImage.upload(filePath, null, UPLOAD_HEAD_TAG, new UploadImage.OnUploadListener() {
            @Override
            public void uploadSuccess(String url) {
                // The dialog closes on success too; the caller receives the URL and decides what
                // to send next.
                mLoading.dismiss();
                if (mListener != null) {
                    mListener.onHeadUploadSuccessListener(url);
                }
            }

            @Override
            public void uploadFailed() {
                // On failure the listener hears nothing, so the caller is not told the upload
                // failed.
                mLoading.dismiss();
            }
        });
    }

    /**
     * 保存个人信息
     *
     * @param json uid、token、nickname、mobile、gender，有头像时还有 avator
     */
    public void submitInfo(JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.EditUser", SUBMIT_INFO_TAG, json,
                new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                mLoading.dismiss();
                // A null result only closes the dialog.
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    // This endpoint is judged by getResultCode equal to "200", not by the getCode
                    // and "1" pair used for sheep-circle publishing; any other code toasts the
                    // server's message.
                    if ("200".equals(result.getResultCode())) {
                        if (mListener != null) {
                            mListener.onUserInfoSettingListener();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getResponseMsg(), Toast.LENGTH_SHORT).show();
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

    public void setOnUserInfoSettingListener(UserInfoSettingListener listener) {
        this.mListener = listener;
    }

    public void cancel() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        // The tags are constants, so this cancels every pending request carrying them, including
        // ones from other instances.
        FreeSheep.getHttpQueue().cancelAll(UPLOAD_HEAD_TAG);
        FreeSheep.getHttpQueue().cancelAll(SUBMIT_INFO_TAG);
    }

    public interface UserInfoSettingListener {
        /** 头像上传成功 */
        void onHeadUploadSuccessListener(String url);

        /** 个人信息保存成功 */
        void onUserInfoSettingListener();
    }
}
