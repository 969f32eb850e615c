/*
 * Wraps the sheep claim and order HTTP calls, each posting a JSON body through VolleyRequest under
 * a string tag. Every call shows the shared loading dialog before it is queued and dismisses it in
 * both the success and error callbacks. Results go to one ClaimSheepOperateListener set through
 * the setter, and failures are shown as toasts. cancelReq drops queued requests by tag from the
 * app-wide queue.
 */
package com.quavovik.yydy.activity.shop;

import android.content.Context;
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

public final class Claim {

    /**
     * Tags label queued requests so that cancelReq can remove them from the shared queue with
     * cancelAll.
     */
    private static final String FREE_SHEEP_CLAIM_TAG = "freeSheepClaimTag";
    private static final String FREE_SHEEP_IS_CLAIM_TAG = "freeSheepIsClaimTag";
    private static final String LOCK_FREE_SHEEP_TAG = "locakFreeSheepTag";
    private static final String SHEEP_PUT_ORDER_TAG = "sheepPutOrderTag";

    private Context mContext;
    private DialogLoadingDialog mLoading;

    /**
     * Null until setOnClaimSheepOperateListener is called; every callback checks for null, so
     * events that arrive without a listener are silently dropped.
     */
    private ClaimSheepOperateListener mListener;


    /**
     * The loading dialog is owned by the caller; this class only shows and dismisses it around
     * each request.
     */
    public Claim(Context ctx , DialogLoadingDialog loading){
        this.mContext = ctx;
        mLoading = loading;
    }

    /**
     * Posts an order. On code "1" it reads order_id and order_num with optString, so a missing key
     * arrives as an empty string. Codes "2" and "3" map to fixed local messages, and any other
     * code shows the server's message.
     */
    public void sheepPutOrder(JSONObject json){
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep_order/put_order", FREE_SHEEP_CLAIM_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                if (response != null){
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    if ("1".equals(code)){
                        JSONObject json = response.getJsonData();
                        if (json != null){
                            // The listener is only called when the data object is non-null;
                            // otherwise no callback fires and only the dialog is dismissed.
                            if (mListener != null){
                                String order_id = json.optString("order_id");
                                String order_num = json.optString("order_num");
                                mListener.orderCreateSuccess(order_id , order_num);
                            }
                        }
                    } else {
                        String msg = null;
                        if ("2".equals(code)){
                            msg = "认领羊的信息不存在";
                        } else if ("3".equals(code)){
                            msg = "当前状态不可领取";

                        } else {
                            msg = response.getRespMsg();
                        }

                        ToastUtils.makeText(FreeSheep.getInstance(),msg,Toast.LENGTH_SHORT).show();
                    }
                }
                // Dismissal sits outside the null check, so the dialog also closes when the
                // response is null.
                mLoading.dismiss();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                mLoading.dismiss();
            }
        });

    }
    //认领羊咩
    public void freeSheepClaim(JSONObject json){
        mLoading.show();
        // Code "1" calls claimSuccess; any other code only shows the server's respMsg as a toast,
        // with no listener call.
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/fic_sheep/fictitious_claim", FREE_SHEEP_CLAIM_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                if (response != null){
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    if ("1".equals(code)){
                        if (mListener != null){
                            mListener.claimSuccess();
                        }

                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(),response.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                mLoading.dismiss();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                mLoading.dismiss();
            }
        });
    }

    /**
     * On success the response is only logged and checked for code "1"; neither path calls the
     * listener. A network error shows a toast.
     */
    public void freeSheepIsClaim(JSONObject json){
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/fic_sheep/sheep_is_claim", FREE_SHEEP_IS_CLAIM_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                if (response != null){
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    if ("1".equals(code)){
                        //可以领取
                    }
                }
                mLoading.dismiss();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                mLoading.dismiss();
            }
        });
    }

    /**
     * The URL is supplied by the caller. Code "1" leaves the screen alone, while any other code
     * shows a toast and calls closePage.
     */
    public void lockSheep(JSONObject json , String url){
        mLoading.show();
        VolleyRequest.RequestPost(url, LOCK_FREE_SHEEP_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                if (response != null){
                    Logger.i(response.getResponseStr());
                    String code = response.getCode();
                    if ("1".equals(code)){
                        //可以领取
                    }else {
                        //不可以领取
                        ToastUtils.makeText(FreeSheep.getInstance(), "小羊不可领取",Toast.LENGTH_SHORT).show();
                        if (mListener != null){
                            mListener.closePage();
                        }
                    }
                }
                mLoading.dismiss();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                mLoading.dismiss();
                // Unlike the other requests, a network error here also calls closePage, so a
                // failed lock closes the caller's page as a refused lock does.
                if (mListener != null){
                    mListener.closePage();
                }
            }
        });
    }

    /**
     * Cancelled Volley requests deliver no callback, so the listener and the dialog are not
     * touched after this call.
     */
    public void cancelReq(){
        FreeSheep.getHttpQueue().cancelAll(LOCK_FREE_SHEEP_TAG);
        FreeSheep.getHttpQueue().cancelAll(FREE_SHEEP_IS_CLAIM_TAG);
        FreeSheep.getHttpQueue().cancelAll(FREE_SHEEP_CLAIM_TAG);
        FreeSheep.getHttpQueue().cancelAll(SHEEP_PUT_ORDER_TAG);
    }

    /**
     * claimSuccess is raised by freeSheepClaim, closePage by lockSheep, and orderCreateSuccess by
     * sheepPutOrder.
     */
    public interface ClaimSheepOperateListener{
        void claimSuccess();

        void closePage();

        void orderCreateSuccess(String order_id ,String order_num);
    }

    /**
     * Replaces any earlier listener. Passing null stops all callbacks.
     */
    public void setOnClaimSheepOperateListener(ClaimSheepOperateListener listener){
        this.mListener = listener;
    }
}
