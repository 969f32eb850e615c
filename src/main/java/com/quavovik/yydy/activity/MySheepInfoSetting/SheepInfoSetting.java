/*
 * Sends sheep profile changes to the server in two steps: uploading a new head image and then
 * saving the profile fields. Both paths show the shared loading dialog at the start and dismiss it
 * in every callback. Results go to the optional SheepInfoSettingListener. Each request carries a
 * fixed tag, so cancelReq() can drop both from the shared Volley queue when the caller leaves.
 */
package com.quavovik.yydy.activity.MySheepInfoSetting;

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
 * 小羊信息设置的网络请求：上传小羊头像、修改小羊信息
 */
public final class SheepInfoSetting {

    /**
     * The two tags identify this class's requests in FreeSheep's shared queue for cancelAll.
     */
    private static final String UPLOAD_SHEEP_HEAD_TAG = "uploadSheepHeadTag";//上传小羊头像标签
    private static final String MODIFY_SHEEP_INFO_TAG = "modifySheepInfoTag";//修改小羊信息标签
    private DialogLoadingDialog mLoading;
    private SheepInfoSettingListener mListener;

    /**
     * The dialog must not be null, because both request methods call show() and dismiss() on it
     * without a check.
     */
    public SheepInfoSetting(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    /**
     * 上传小羊头像，成功后回调新头像地址
     *
     * @param filePath  本地头像路径
     * @param oldImgUrl 原来的头像地址
     */
    public void getUploadToken(String filePath, String oldImgUrl) {
        mLoading.show();
        UploadImage.upload(filePath, oldImgUrl, UPLOAD_SHEEP_HEAD_TAG, new UploadImage.OnUploadListener() {
            @Override
            public void uploadSuccess(String url) {
                // The dialog is dismissed before the listener runs, so a listener that immediately
                // calls modifyInfo can show it again.
                mLoading.dismiss();
                if (mListener != null) {
                    mListener.uploadImgSuccess(url);
                }
            }

            @Override
            public void uploadFailed() {
                // A failed upload only closes the dialog; the listener is not called and no toast
                // is shown here.
                mLoading.dismiss();
            }
        });
    }

    /**
     * 修改小羊信息
     *
     * @param url  认领的羊和免费领取的羊地址不同
     * @param json user_id、token、sheep_id、nickname，有头像时还有 head 或 sheep_img
     */
    public void modifyInfo(String url, JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost(url, MODIFY_SHEEP_INFO_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                mLoading.dismiss();
                // A null result closes the dialog and does nothing more.
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    // Only code "1" counts as success; any other code shows the server's own
                    // message in a toast.
                    if ("1".equals(result.getCode())) {
                        if (mListener != null) {
                            mListener.sheepInfoModifySuccess();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                // Network failures show a generic message instead of a server message.
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * May stay null; each callback checks it before use.
     */
    public void setSheepInfoSettingListener(SheepInfoSettingListener listener) {
        this.mListener = listener;
    }

    /**
     * 取消网络请求
     */
    public void cancelReq() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        // cancelAll stops Volley from delivering responses for queued or running requests with
        // that tag; the upload tag is the one handed to UploadImage.upload.
        FreeSheep.getHttpQueue().cancelAll(UPLOAD_SHEEP_HEAD_TAG);
        FreeSheep.getHttpQueue().cancelAll(MODIFY_SHEEP_INFO_TAG);
    }

    public interface SheepInfoSettingListener {
        /** 小羊头像上传成功 */
        void uploadImgSuccess(String url);

        /** 小羊信息修改成功 */
        void sheepInfoModifySuccess();
    }
}
