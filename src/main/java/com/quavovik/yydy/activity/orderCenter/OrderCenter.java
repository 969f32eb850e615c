/*
 * Fetches the user's order list with a tagged POST request and turns the JSON reply into
 * ProductOrderBean objects, each holding its own ProductList entries. The refresh listener is
 * opened before the request is sent and closed as soon as either callback fires. On a reply with
 * code "1", the parsed list goes to the order listener together with the unchanged page number. A
 * null reply, any other code or a network error calls the failure method instead. Listeners must
 * be set before getOrder to receive anything, and cancel drops pending requests by their shared
 * tag.
 */
package com.quavovik.yydy.activity.orderCenter;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.bean.ProductOrderBean;
import com.quavovik.yydy.bean.ProductOrderBean.ProductList;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderCenter {

    /**
     * The same tag is used when sending and when cancelling, so cancel drops every queued request
     * carrying it, whichever instance sent it.
     */
    private static final String GET_ALL_ORDER_TAG = "getAllOrderTag";

    /**
     * Both listeners are optional; while one is null its notifications are skipped.
     */
    private OnOrderCenterRefreshListener mRefreshListener;
    private OnOrderCenterListener mOrderCenterListener;

    /**
     * 获取订单
     */
    public void getOrder(JSONObject json, final int page){
        // Turns the refresh indicator on before the request so the user sees loading until a
        // callback closes it.
        if(mRefreshListener != null){
            mRefreshListener.openRefreshListener();
        }

        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/order/get_orders", GET_ALL_ORDER_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                // Closing first means the spinner stops on every outcome, including the non-"1"
                // codes handled further down.
                closeRefreshing();

                // 获取订单数据
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    Log.d("json", response.getJsonData().toString());
                    String code = response.getCode();
                    // Only the code "1" counts as success; any other code shows a toast and falls
                    // through to the failure callback below.
                    if ("1".equals(code)) {
                        setOrderList(response.getJsonData(), page);
                        // Returning here keeps a successful reply from also reporting failure.
                        return;
                    }
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.address_list_init_error, Toast.LENGTH_SHORT).show();

                }
                // Reached for a null response or for a code other than "1"; a null response gives
                // no toast.
                if (mOrderCenterListener != null) {
                    mOrderCenterListener.getInfoFailedListener();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                closeRefreshing();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
                if (mOrderCenterListener != null) {
                    mOrderCenterListener.getInfoFailedListener();
                }
            }
        });
    }

    /**
     * 解析订单列表，并且返回
     * @param json json数据
     * @param page 数据加载
     */
    private void setOrderList(JSONObject json, int page) {

        // The list is never null; when "orders" is missing or empty, an empty list is still
        // delivered, which the listener can read as the end of the data.
        List<ProductOrderBean> list = new ArrayList<>();

        // The opt accessors give null for a missing array and an empty string for a missing field,
        // so absent keys do not throw.
        JSONArray array = json.optJSONArray("orders");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                ProductOrderBean bean = new ProductOrderBean();
                JSONObject item = array.optJSONObject(i);
                bean.setId(item.optString("id"));
                bean.setAmount(item.optString("amount"));
                bean.setPayStatus(item.optString("payStatus"));
                bean.setPayType(item.optString("payType"));
                bean.setOrderStatus(item.optString("orderStatus"));

                // 产品信息
                JSONArray productList = item.optJSONArray("productList");
                // Each order gets its own product list, left empty when "productList" is missing.
                ArrayList<ProductList> pList = new ArrayList<>();
                if (productList != null && productList.length() > 0) {
                    for (int j = 0; j < productList.length(); j++) {
                        ProductList p = new ProductList();
                        JSONObject productbean = productList.optJSONObject(j);
                        p.setImage(productbean.optString("image"));
                        p.setPayNumber(productbean.optString("payNumber"));
                        p.setProducts(productbean.optString("products"));
                        p.setPrice(productbean.optString("price"));
                        p.setSale(productbean.optString("sale"));
                        p.setId(productbean.optString("id"));
                        pList.add(p);
                    }
                }
                bean.setProductList(pList);
                list.add(bean);
            }
        }

        // The page number is passed through unchanged so the listener can decide whether to
        // replace its data or append to it.
        setOrderListData(list, page);
    }

    private void setOrderListData(List<ProductOrderBean> list, int page){
        if(mOrderCenterListener != null) {
            mOrderCenterListener.getAllOrderListener(list, page);
        }
    }

    private void closeRefreshing() {
        if (mRefreshListener != null) {
            mRefreshListener.closeSwipeRefreshListener();
        }
    }

    // 添加SwipeRefresh接口监听器
    public void setOnOrderCenterRefreshListener(OnOrderCenterRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnOrderCenterListener(OnOrderCenterListener listener) {
        this.mOrderCenterListener = listener;
    }

    /**
     * 取消网络请求
     */
    public void cancel(){
        // Cancels all requests with this tag in the app-wide request queue.
        FreeSheep.getHttpQueue().cancelAll(GET_ALL_ORDER_TAG);
    }

    /**
     * 接口监听器
     */
    public interface OnOrderCenterListener {
        /**
         * Receives the parsed orders and the page they were requested for.
         */
        void getAllOrderListener(List<ProductOrderBean> list, int page);
        /**
         * Called after a null reply, a code other than "1" or a network error.
         */
        void getInfoFailedListener();
    }

}
