/*
 * Sends the user-info request for the profile page and hands the parsed result to one registered
 * listener. getUserInfo shows the loading dialog, posts the uid and token JSON under a fixed tag,
 * and dismisses the dialog in both callbacks. A reply with code "200" goes to parseJson, which
 * fills a UserInfoBean and calls the listener; other codes and network errors show a toast.
 */
package com.quavovik.yydy.fragment.mine;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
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
 * “我”的那个页面的一些网络访问请求
 */
public final class Mine {

    /**
     * This tag lets cancel remove pending requests of this kind from the shared queue.
     */
    private static final String GET_USER_INFO_TAG = "getUserInfoTag";//获取用户信息标签
    private OnMineInfoListener mInfoListener;
    private DialogLoadingDialog mLoading;//访问网络等待框

    public Mine(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    /**
     * 获取用户信息
     * @param json 获取用户信息需要实现  uid 以及 token
     */
    public void getUserInfo(JSONObject json){
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.GetUser", GET_USER_INFO_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                // The dialog is dismissed before the null check, so it also closes when the result
                // is null.
                mLoading.dismiss();
                if (result!=null) {
                    Logger.i(result.getResponseStr());
                    Logger.i(result.getResponseMsg());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getResultCode();
                    // The code is compared as a string; any other value, null included, gives the
                    // toast.
                    if ("200".equals(code)){
                        parseJson(result.getJsonData());
                    }else {
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.address_list_init_error,Toast.LENGTH_SHORT).show();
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
     * 解析数据
     * @param jsonData 返回的数据
     */
    private void parseJson(JSONObject jsonData) {
        if (mInfoListener!=null){
            // The bean cached in FreeSheep is updated in place; a new bean is used only when none
            // is cached, and it is not stored back.
            UserInfoBean bean = FreeSheep.getInstance().getUserBean();
            if (bean==null){
                bean = new UserInfoBean();
            }
            JSONObject json = jsonData.optJSONObject("userinfo");
            // optString returns an empty string for a missing key, so absent fields overwrite
            // earlier values with empty text.
            bean.setScore(json.optString("score"));
            bean.setGender(json.optString("gender"));
            bean.setNickname(json.optString("nickname"));
            bean.setCreated(json.optString("created"));
            bean.setMobile( json.optString("mobile"));
            bean.setAvator(json.optString("avator"));
            mInfoListener.getUserInfoListener(bean);
        }
    }

    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(GET_USER_INFO_TAG);
    }

    public interface OnMineInfoListener{
        void getUserInfoListener(UserInfoBean infoBean);
    }

    public void setOnMineInfoListener(OnMineInfoListener listener){
        this.mInfoListener =listener;
    }
}
