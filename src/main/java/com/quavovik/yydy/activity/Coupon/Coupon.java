/*
 * Fetches one page of the user's coupons with a tagged POST request, turns the JSON reply into a
 * CouponResult and reports back through two optional listeners. The refresh listener is opened
 * before the request is queued and closed first in both the success and the error callback. The
 * coupon listener then gets either the parsed result or a failure call. cancel() drops any queued
 * list request by the shared tag.
 */
package com.quavovik.yydy.activity.Coupon;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 *
 * 我的优惠券
 */

public class Coupon {

    /**
     * Static tag put on each list request, so cancel() removes every queued list request,
     * including those sent by other Coupon instances.
     */
    private static final String GET_ALL_COUPOM_ORDER_TAG = "getCouponTag";

    private CouponListener mListener;
    private OnOrderCenterRefreshListener mRefreshListener;

    /**
     * The caller builds the body; CouponActivity puts "user_id" and the page number as a string.
     * Listeners are read when the callbacks run, so they can be set after this call but before the
     * reply arrives.
     */
    public void sendRequest(JSONObject json) {

        if(mRefreshListener != null){
            mRefreshListener.openRefreshListener();
        }

        VolleyRequest.RequestPost("https://203.0.113.1:8080/app/coupon/list",
                GET_ALL_COUPOM_ORDER_TAG,
                json,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse response) {

                        // Closed before the response is checked, so the spinner stops whether the
                        // reply is accepted or not.
                        if(mRefreshListener != null){
                            mRefreshListener.closeSwipeRefreshListener();
                        }

                        if(response != null) {

                            Logger.i(response.getResponseStr());
                            Logger.json(response.getJsonData().toString());

                            String code = response.getCode();
                            // Only code "1" counts as success: parserJson delivers the result, and
                            // the return skips the failure callback below. Any other code shows
                            // the server's message and falls through to the failure callback.
                            if ("1".equals(code)) {
                                parserJson(response.getJsonData());
                                return;
                            } else {
                                String msg = response.getRespMsg();
                                ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                            }
                        }

                        // Reached for a null response or a code other than "1", so the caller can
                        // roll back its paging state.
                        if(mListener !=null){
                            mListener.getInfoFailedListener();
                        }

                    }

                    @Override
                    public void onMyError(VolleyError error) {

                        if(mRefreshListener != null){
                            mRefreshListener.closeSwipeRefreshListener();
                        }

                        // A network error also reports failure before the generic error toast is
                        // shown.
                        if(mListener !=null){
                            mListener.getInfoFailedListener();
                        }

                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }


    /**
     * Builds a CouponResult from the reply's data object. When jsonData is null, nothing is built
     * and neither listener method is called.
     */
    private void parserJson(JSONObject jsonData) {

        if(jsonData != null){

            CouponResult result = new CouponResult();

            // Paging fields are stored as the strings the server sent, with no parsing.
            result.setTotal(jsonData.optString("total"));
            result.setTotalPages(jsonData.optString("totalPages"));
            result.setPageSize(jsonData.optString("pageSize"));

            JSONArray couponArray = jsonData.optJSONArray("couponList");

            // The list is created even when "couponList" is absent or empty, so an empty page
            // reaches the listener as a zero-size list, which CouponActivity treats as the end of
            // the data.
            ArrayList<CouponResult.CouponInfo> coupons = new ArrayList<>();

            if(couponArray != null){

                int len = couponArray.length();
                if(len > 0){

                    for(int i = 0; i < len; i++){

                        JSONObject item = couponArray.optJSONObject(i);

                        CouponResult.CouponInfo bean = new CouponResult.CouponInfo();

                        // Each coupon field is copied as a string, in the order the array gives.
                        bean.setId(item.optString("id"));
                        bean.setType(item.optString("type"));
                        bean.setUserId(item.optString("userId"));
                        bean.setProducts(item.optString("products"));
                        bean.setIsUsed(item.optString("isUsed"));
                        bean.setFullPrice(item.optString("fullPrice"));
                        bean.setPrice(item.optString("price"));
                        bean.setProductId(item.optString("productId"));
                        bean.setOverdueTime(item.optString("overdueTime"));


                        coupons.add(bean);
                    }
                }
            }

            result.setCouponList(coupons);

            if(mListener !=null){
                mListener.onGetCouponSuccess(result);
            }
        }

    }


    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(GET_ALL_COUPOM_ORDER_TAG);
    }


    /**
     * Callbacks for the list request. A failure comes from a network error, a null response or a
     * code other than "1".
     */
    public interface CouponListener {
        void onGetCouponSuccess(CouponResult result);
        void getInfoFailedListener();
    }



    public void setOnCouponListenerListener(CouponListener listener) {
        mListener = listener;
    }

    public void setOnOrderCenterRefreshListener(OnOrderCenterRefreshListener listener){
        mRefreshListener = listener;
    }


}
