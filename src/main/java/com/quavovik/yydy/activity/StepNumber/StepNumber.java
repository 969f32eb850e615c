/*
 * Requests a sheep's step counts for a date and hands the day and month totals to a listener.
 * sendRequest shows the loading dialog and picks one of two endpoints from the claim type given at
 * construction. It then posts the caller's JSON body under RETROACTION_TAG. Both callbacks dismiss
 * the dialog first. A response code of "1" leads to parseJson and the listener, while other codes
 * and network errors show a toast. cancel drops pending requests with that tag.
 */
package com.quavovik.yydy.activity.StepNumber;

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
 * 步数统计
 */

public class StepNumber {

    private DialogLoadingDialog mLoading;
    private OnGetStepListener mListener;
    private int mClaimType;
    /**
     * The static tag lets cancel remove the requests queued by sendRequest.
     */
    private static final String RETROACTION_TAG = "StepNumber";

    public StepNumber(DialogLoadingDialog loading, int claimType) {
        mLoading = loading;
        mClaimType = claimType;
    }

    /**
     * The loading dialog passed to the constructor must not be null, because it is shown on every
     * call.
     */
    public void sendRequest(JSONObject object) {
        mLoading.show();
        String url = "";
        // Claim type 1 selects the "sheep" path. Any other value selects "fic_sheep", including
        // the -1 that the activity uses when no extra is given.
        if (mClaimType != 1) {
            url = "https://203.0.113.10:8080/app/step/fic_sheep";
        } else {
            url = "https://203.0.113.10:8080/app/step/sheep";
        }

        VolleyRequest.RequestPost(url,
                RETROACTION_TAG, object, new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse response) {
                        // The dialog is dismissed before the response is inspected, so it closes
                        // whether the reply succeeds, fails or is null.
                        mLoading.dismiss();
                        // 请求成功
                        if (response != null) {
                            Logger.i(response.getResponseStr());
                            Logger.json(response.getJsonData().toString());
                            String code = response.getCode();
                            if ("1".equals(code)) {
                                Logger.json(response.getJsonData().toString());
                                //获取请求数据
                                parseJson(response.getJsonData());
                            } else {
                                // 失败的原因
                                String msg = response.getRespMsg();
                                ToastUtils.makeText(FreeSheep.getInstance(),
                                        msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        mLoading.dismiss();
                        ToastUtils.makeText(FreeSheep.getInstance(),
                                R.string.network_request_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Both values stay strings, and a missing key becomes "" through optString. Turning them into
     * numbers is left to the listener.
     */
    private void parseJson(JSONObject object) {
        String step = object.optString("step");
        String month = object.optString("monthStep");
        if (mListener != null)
            mListener.getStepSuccess(step, month);
    }


    /**
     * Stops any step request still pending under this tag, so no callback follows.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(RETROACTION_TAG);
    }


    /**
     * 获取步数
     */
    public void setOnStepListener(OnGetStepListener listener) {
        mListener = listener;
    }

    /**
     * step is the chosen day's count and month is the monthly total, both as raw strings.
     */
    public interface OnGetStepListener {
        void getStepSuccess(String step, String month);
    }

}
