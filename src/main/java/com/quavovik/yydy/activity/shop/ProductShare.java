/*
 * Makes two product-share requests: sendRequest records a share, and hasShared asks whether the
 * product was already shared. Each request has its own tag and its own listener, and both use the
 * one loading dialog, shown at the start and dismissed first in each callback. Only code "1" is
 * parsed. Other codes and network errors show a toast and give no callback. cancel drops both
 * requests.
 */
package com.quavovik.yydy.activity.shop;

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

public class ProductShare {

    /**
     * Separate tags let cancel remove both kinds of request, whichever of them is still pending.
     */
    private static final String SHARE_TAG = "ProductShare";
    private static final String HAS_SHARE_TAG = "HAS_SHARE_TAG";
    private DialogLoadingDialog mLoading;
    /**
     * Receives only the sendRequest result; hasShared reports through mShareListener instead.
     */
    private OnProductShareListener mListener;
    private OnHasSharedListener mShareListener;
    public ProductShare(DialogLoadingDialog loading){
        this.mLoading = loading;
    }

    /**
     * On code "1" the "time" field is passed to productShareSuccess; nothing else in the response
     * is read.
     */
    public void sendRequest(JSONObject json){
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/pro_share/share", SHARE_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                if (response != null){
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    if ("1".equals(code)){
                        Logger.json(response.getJsonData().toString());
                        parseJson(response.getJsonData());
                    } else {
                        String msg = response.getRespMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(),msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * 是否已经分享过
     * @param json
     */
    public void hasShared(JSONObject json){
        // On code "1" parseShareJson passes the share state and time on; the state is not
        // interpreted here.
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/pro_share/is_share", HAS_SHARE_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                if (response != null){
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    if ("1".equals(code)){
                        Logger.json(response.getJsonData().toString());
                        parseShareJson(response.getJsonData());
                    } else {
                        String msg = response.getRespMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(),msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Both fields are read with optString, so a missing key arrives as an empty string. The
     * listener receives the state first and the time second, both as raw strings.
     */
    private void parseShareJson(JSONObject jsonData) {
        String shareTime = jsonData.optString("time");
        String shareState = jsonData.optString("is_share");
        if (mShareListener != null){
            mShareListener.onHasSharedListener(shareState , shareTime);
        }
    }

    /**
     * Without a registered listener the parsed time is discarded.
     */
    private void parseJson(JSONObject json){
        String shareTime = json.optString("time");
        if (mListener != null){
            mListener.productShareSuccess(shareTime);
        }
    }

    /**
     * Cancels both tags, so neither listener is called after this point.
     */
    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(SHARE_TAG);
        FreeSheep.getHttpQueue().cancelAll(HAS_SHARE_TAG);
    }


    /**
     * Replaces any earlier share-result listener; null disables the callback.
     */
    public void setOnProductShareListener(OnProductShareListener listener){
        this.mListener = listener;
    }

    /**
     * Replaces any earlier has-shared listener; null disables the callback.
     */
    public void setOnHasShareListener(OnHasSharedListener listener){
        this.mShareListener = listener;
    }

    public interface  OnProductShareListener{
        void productShareSuccess(String shareTime);
    }

    public interface  OnHasSharedListener{
        void onHasSharedListener(String isShare , String shareTime);
    }




}
