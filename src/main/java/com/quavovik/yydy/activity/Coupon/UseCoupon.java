/*
 * Sends a request to apply a coupon, with the given loading dialog shown from before the request
 * is queued until a reply or an error arrives. Code "1" notifies the optional listener. Any other
 * code or a network error only shows a toast, and no failure callback exists. cancel() removes
 * queued requests by a static tag.
 */
package com.quavovik.yydy.activity.Coupon;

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
 *
 * 使用优惠券
 */

public class UseCoupon {

    private DialogLoadingDialog mLoading;

    private static final String USE_COUPON_TAG = "UseCoupon";

    private UseCouponListener mListener;

    /**
     * The dialog must not be null, because sendRequest shows it and both callbacks dismiss it.
     */
    public UseCoupon(DialogLoadingDialog mLoading) {
        this.mLoading = mLoading;
    }

    public void sendRequest(JSONObject json) {

        mLoading.show();

        VolleyRequest.RequestPost("https://203.0.113.1:8080/app/coupon/use",
                USE_COUPON_TAG,
                json,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse response) {
                        // Dismissed before the response is checked, so the dialog also closes for
                        // a null response.
                        mLoading.dismiss();

                        if(response != null) {

                            Logger.i(response.getResponseStr());
                            Logger.json(response.getJsonData().toString());

                            String code = response.getCode();
                            // The listener is told only about success. A code other than "1" shows
                            // the server's message, and a null response does nothing more.
                            if ("1".equals(code)) {
                                if(mListener != null){
                                    mListener.onUseCouponSuccess() ;
                                }
                            } else {
                                String msg = response.getRespMsg();
                                ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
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
     * The tag is static, so this cancels every queued use request, whichever instance sent it.
     */
    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(USE_COUPON_TAG);
    }


    public interface UseCouponListener {
        void onUseCouponSuccess();
    }



    /**
     * Replaces any earlier listener; passing null stops success notifications.
     */
    public void setOnCouponListenerListener(UseCouponListener listener) {
        mListener = listener;
    }


}
