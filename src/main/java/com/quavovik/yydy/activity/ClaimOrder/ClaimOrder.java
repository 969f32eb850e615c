/*
 * Wraps the claim-order HTTP calls (list, pay check, cancel, delete) and reports their outcomes to
 * one registered ClaimOrderListener. Each public request method first asks the listener to show a
 * refresh indicator, then posts the caller's JSON under a fixed tag on the shared Volley queue. In
 * the async callback it fires either one success callback or getDataFail, and it closes the
 * indicator on every path. A response counts as success only when its code equals "1", and the
 * list request also parses the returned data into OrderInfoBean objects. The listener should be
 * set before requests are made, because every callback is skipped while it is null.
 */
package com.quavovik.yydy.activity.ClaimOrder;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.OrderInfoBean;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 认领订单
 */
public final class ClaimOrder {
    /**
     * Tags group requests on the shared queue so that cancelReq can drop them by name; requests
     * posted under the same tag string are cancelled together.
     */
    private static final String GET_ALL_CLAIM_ORDER_TAG = "getAllClaimOrderTag";
    private static final String CANCEL_CLAIM_ORDER_TAG = "cancelClaimOrderTag";
    private static final String DELETE_CLAIM_ORDER_TAG = "deleteClaimOrderTag";
    private static final String ORDER_IS_PAY_TAG = "deleteClaimOrderTag";
    /**
     * Single receiver of all results and refresh signals; while it is null, requests still run but
     * nothing is reported.
     */
    private ClaimOrderListener mListener;

    /**
     * Asks the server whether the order at position may be paid. On code "1" the same position
     * goes back through goPayOrder so the listener can open payment; otherwise getDataFail is
     * called.
     */
    public void orderIsPay(JSONObject json,final int position){
        openRefresh();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep_order/is_pay",ORDER_IS_PAY_TAG,json,new VolleyInterface(){
            @Override
            public void onMySuccess(HttpResponse response) {
                // A null response skips the toast and falls straight to the failure callbacks
                // below.
                if(null != response){
                    Logger.i(response.getResponseStr());
                    final String code = response.getCode();
                    if("1".equals(code)){
                        if(null != mListener){
                            mListener.goPayOrder(position);
                        }
                        // The early return keeps the success path from also reaching getDataFail
                        // below.
                        closeRefresh();
                        return;
                    }else{
                        // A code other than "1" shows the server's own message, then continues
                        // into the shared failure path.
                        ToastUtils.makeText(FreeSheep.getInstance(),response.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }

            @Override
            public void onMyError(VolleyError error) {
                // Transport errors show a generic network message instead of a server message.
                ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_request_error, Toast.LENGTH_SHORT).show();
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }
        });
    }

    /**
     * 删除订单
     * @param json
     * @param position
     */
    public void deleteOrder(JSONObject json,final int position){
        // Same flow as orderIsPay, but success reports deleteOrderSuccess with the original
        // position so the listener can drop that row.
        openRefresh();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep_order/delete",DELETE_CLAIM_ORDER_TAG,json,new VolleyInterface(){
            @Override
            public void onMySuccess(HttpResponse response) {
                if(null != response){
                    Logger.i(response.getResponseStr());
                    final String code = response.getCode();
                    if("1".equals(code)){
                        if(null != mListener){
                            mListener.deleteOrderSuccess(position);
                        }
                        closeRefresh();
                        return;
                    }else{
                        ToastUtils.makeText(FreeSheep.getInstance(),response.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_request_error, Toast.LENGTH_SHORT).show();
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }
        });
    }

    /**
     * 取消订单
     * @param json
     * @param position
     */
    public void cancelOrder(JSONObject json,final int position){
        // Same flow again; success reports cancelOrderSuccess(position) and leaves updating the
        // row to the listener.
        openRefresh();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep_order/cancel",CANCEL_CLAIM_ORDER_TAG,json,new VolleyInterface(){
            @Override
            public void onMySuccess(HttpResponse response) {
                if(null != response){
                    Logger.i(response.getResponseStr());
                    final String code = response.getCode();
                    if("1".equals(code)){
                        if(null != mListener){
                            mListener.cancelOrderSuccess(position);
                        }
                        closeRefresh();
                        return;
                    }else{
                        ToastUtils.makeText(FreeSheep.getInstance(),response.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_request_error, Toast.LENGTH_SHORT).show();
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }
        });
    }

    /**
     * 获取全部订单
     * @param json
     * @param page
     */
    public void getAllOrder(JSONObject json,final int page){
        // page is not sent from here, so the JSON must already carry any paging field; page is
        // only forwarded with the parsed list so the listener can choose between replacing and
        // appending.
        openRefresh();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep_order/claim_order_list", GET_ALL_CLAIM_ORDER_TAG,json,new VolleyInterface(){
            @Override
            public void onMySuccess(HttpResponse response) {
                if(null != response){
                    Logger.i(response.getResponseStr());
                    // Logs the pretty-printed JSON only when data is present, which avoids calling
                    // toString on null.
                    if(null != response.getJsonData()){
                        Logger.json(response.getJsonData().toString());
                    }
                    final String code = response.getCode();
                    // Code "1" with null data is still treated as failure, with no toast, only
                    // getDataFail.
                    if("1".equals(code)){
                        JSONObject json = response.getJsonData();
                        if(null != json){
                            parseAllClaimOrder(json,page);
                            closeRefresh();
                            return;
                        }
                    }else{
                        ToastUtils.makeText(FreeSheep.getInstance(),response.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(),R.string.network_request_error, Toast.LENGTH_SHORT).show();
                if(null != mListener){
                    mListener.getDataFail();
                }
                closeRefresh();
            }
        });
    }

    /**
     * Builds one OrderInfoBean per element of "orderList" and always hands the result to
     * getAllOrder, even when it is empty. An absent or empty array therefore arrives as an empty
     * list, not as a failure; for example, an array of two objects gives a two-item list with page
     * unchanged.
     */
    private void parseAllClaimOrder(JSONObject json, int page) {
        JSONArray orderArr = json.optJSONArray("orderList");
        final List<OrderInfoBean> list = new ArrayList<>();
        if(null != orderArr && orderArr.length() > 0){
            for (int i = 0; i < orderArr.length(); i++) {
                OrderInfoBean bean = new OrderInfoBean();
                JSONObject item = orderArr.optJSONObject(i);
                // optString returns an empty string for a missing key, so absent fields become ""
                // rather than null.
                bean.setId(item.optString("id"));
                bean.setSheepImg(item.optString("sheepImg"));
                bean.setOrderNum(item.optString("orderNum"));
                bean.setOrderStatus(item.optString("orderStatus"));
                bean.setPayStatus(item.optString("payStatus"));
                bean.setPayType(item.optString("payType"));
                bean.setPayTime(item.optString("payTime"));
                bean.setSheepId(item.optString("sheepId"));
                bean.setPrice(item.optString("price"));
                list.add(bean);
            }
        }
        if(null != mListener){
            mListener.getAllOrder(list, page);
        }
    }

    /**
     * Cancels pending requests on the shared queue by tag; Volley does not deliver responses for
     * requests that are cancelled.
     */
    public void cancelReq(){
        FreeSheep.getHttpQueue().cancelAll(GET_ALL_CLAIM_ORDER_TAG);
        FreeSheep.getHttpQueue().cancelAll(CANCEL_CLAIM_ORDER_TAG);
        FreeSheep.getHttpQueue().cancelAll(DELETE_CLAIM_ORDER_TAG);
        FreeSheep.getHttpQueue().cancelAll(DELETE_CLAIM_ORDER_TAG);
    }

    /**
     * Both refresh helpers do nothing when no listener is set.
     */
    private void openRefresh() {
        if (null != mListener) {
            mListener.openRefresh();
        }
    }

    private void closeRefresh() {
        if (null != mListener) {
            mListener.closeRefresh();
        }
    }

    /**
     * Replaces any previous listener; requests already in flight report to whichever listener is
     * set when they complete.
     */
    public void setOnClaimOrderListener(ClaimOrderListener listener) {
        this.mListener = listener;
    }

    /**
     * getDataFail covers every failure of every request type, so the receiver cannot tell from the
     * call alone which request failed.
     */
    public interface ClaimOrderListener {
        void getAllOrder(List<OrderInfoBean> list,int page);
        void deleteOrderSuccess(int pos);
        void cancelOrderSuccess(int pos);
        void goPayOrder(int pos);
        void getDataFail();
        void openRefresh();
        void closeRefresh();
    }
}
