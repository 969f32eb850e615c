/*
 * Sends address add, edit and delete requests as JSON POSTs through VolleyRequest and reports
 * their outcome to optional listeners. Each request shows the caller's loading dialog first and
 * dismisses it in both the success and error callbacks. Only a result code of "200" reaches a
 * listener; any other code shows the server's message in a toast. Add and edit share one request
 * tag and delete has its own, so cancel and deleteCancel each clear only their own kind from the
 * app-wide queue.
 */
package com.quavovik.yydy.activity.address.add;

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

public final class OperateAddress {

    private OnAddAddressListener mAddListener;

    private OnDeleteAddressListener mDeleteListener;

    /**
     * This dialog belongs to the caller; this class only shows and dismisses it, so it must be
     * non-null before any request is made.
     */
    private DialogLoadingDialog mLoading;

    /**
     * The tags let the shared request queue cancel pending calls of one kind without touching the
     * other.
     */
    private static final String ADD_ADDRESS_TAG = "add_address_tag";

    private static final String DELETE_ADDRESS_TAG = "delete_address_tag";

    public OperateAddress(DialogLoadingDialog load) {
        mLoading = load;
    }

    /**
     * 删除地址
     */
    public void deleteAddress(JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.DelAddr", DELETE_ADDRESS_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                // A null response only closes the dialog; no toast or listener call follows.
                if (response != null) {
                    String code = response.getResultCode();
                    // The code is compared as a string, so any code other than "200", including
                    // null, goes to the error branch and shows the server's message.
                    if ("200".equals(code)) {
                        if (mDeleteListener != null) {
                            mDeleteListener.deleteSuccess();
                        }
                    } else {
                        String msg = response.getResponseMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                        Logger.i(msg);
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

    /**
     * 添加地址
     */
    public void addAddress(JSONObject json, boolean isModify) {
        mLoading.show();
        String url;
        // Edit and add go to different service endpoints but share one tag and one success
        // callback, so the listener cannot tell them apart.
        if (isModify) {
            url = "https://203.0.113.10/freesheeps/?service=User.EditAddr";
        } else {
            url = "https://203.0.113.10/freesheeps/?service=User.AddAddr";
        }
        Logger.i("请求URL = " + url);
        VolleyRequest.RequestPost(url, ADD_ADDRESS_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    String code = response.getResultCode();
                    if ("200".equals(code)) {
                        if (mAddListener != null) {
                            mAddListener.addSuccess();
                        }
                    } else {
                        String msg = response.getResponseMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                        Logger.i(msg);
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Network or HTTP failures show a generic error toast and never reach the
                // listener.
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void setOnAddAddressListener(OnAddAddressListener listener) {
        mAddListener = listener;
    }

    public void setOnDeleteAddressListener(OnDeleteAddressListener listener) {
        mDeleteListener = listener;
    }

    public void deleteCancel() {
        FreeSheep.getHttpQueue().cancelAll(DELETE_ADDRESS_TAG);
    }

    /**
     * Cancels only add and edit requests; a pending delete keeps running unless deleteCancel is
     * called.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(ADD_ADDRESS_TAG);
    }

    public interface OnAddAddressListener {
        void addSuccess();
    }

    public interface OnDeleteAddressListener {
        void deleteSuccess();
    }
}
