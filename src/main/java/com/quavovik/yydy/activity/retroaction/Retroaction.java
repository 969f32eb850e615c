/*
 * Sends a feedback message as a POST request through VolleyRequest and reports the outcome. It
 * shows the loading dialog it is given for the length of the request, notifies an optional
 * listener when the response code is "1", and otherwise toasts the server's message or a generic
 * network error. Requests carry a fixed tag so that cancel can drop them from the shared queue.
 */
package com.quavovik.yydy.activity.retroaction;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 用户反馈逻辑类.
 */
public class Retroaction {

    private OnRetroaction mListener;

    /**
     * 反馈网络请求标签.
     */
    private static final String RETROACTION_TAG = "modifyPwdTag";

    /**
     * Implemented by the screen that needs to react to a successful submission; only success is
     * reported through it, while failures are shown as toasts here.
     */
    public interface OnRetroaction {
        void retroactionSuccess();
    }

    private DialogLoadingDialog mLoading;

    public Retroaction(DialogLoadingDialog loading) {
        mLoading = loading;
    }

    /**
     * 发送请求.
     *
     * @param json 请求参数
     */
    public void sendRequest(JSONObject json) {
        // The dialog is shown before the request and dismissed first in both callbacks, so it
        // closes on any reply.
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/feedback/send_msg", RETROACTION_TAG, json,
                new VolleyInterface() {

            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                // A null response only dismisses the dialog, with no toast and no callback.
                if (null != response) {
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    // Only the code "1" counts as success; any other code, including null, shows
                    // the server's message instead.
                    if ("1".equals(code)) {
                        Logger.json(response.getJsonData().toString());
                        // With no listener set, a success produces no visible effect beyond the
                        // closed dialog.
                        if (mListener != null) {
                            mListener.retroactionSuccess();
                        }
                    } else {
                        String msg = response.getRespMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(), msg,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * 停止网络请求.
     */
    public void cancel() {
        // Cancels every request in the app-wide queue that carries this tag, not just the latest
        // one.
        FreeSheep.getHttpQueue().cancelAll(RETROACTION_TAG);
    }

    public void setOnRetroactionListener(OnRetroaction listener) {
        mListener = listener;
    }

}
