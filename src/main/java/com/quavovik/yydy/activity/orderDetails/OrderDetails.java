/*
 * Sends four order operations to the server as POST requests through VolleyRequest: fetch details,
 * cancel, confirm receipt and delete. Each request first shows the shared loading dialog, then
 * dismisses it in both the success and the error callback. A result code of "200" is routed to the
 * registered listener, and any other code shows a toast. A successful details response is parsed
 * by parserInfo into an order bean, a goods list and an address bean, which are handed to the
 * listener in that order. Each request carries its own tag, so cancel() can drop everything still
 * pending in the shared queue.
 */
package com.quavovik.yydy.activity.orderDetails;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.bean.OrderInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OrderDetails {

    /**
     * Success callbacks for the four requests; a single details response produces three calls, one
     * each for the order, the goods and the address.
     */
    public interface OnOrderDetailsListener {
        void orderDetailsListener(OrderInfoBean infoBean);

        void goodsInfoListener(List<GoodsInfo> goodsInfoList);

        void addressInfoListener(AddressInfoBean addressInfoBean);

        void receivedSuccessListener();

        void cancelOrderSuccessListener();

        void deleteOrderSuccessListener();
    }

    /**
     * Tags passed with each request so that cancel() can remove pending ones from the queue by
     * tag.
     */
    private static final String GET_ORDER_DETAILS_TAG = "getOrderDetailsTag";
    private static final String CANCEL_ORDER_TAG = "cancelOrderTag";
    private static final String CONFIRM_RECEIVE_TAG = "confirmReceiveTag";
    private static final String DELETE_ORDER_TAG = "deleteOrderTag";

    /**
     * Endpoints, one per operation; each receives the JSON body built by the caller.
     */
    private static final String DELETE_ORDER_SERVICE = "https://203.0.113.10/freesheeps/?service=User.DeleteOrder";
    private static final String CANCEL_ORDER_SERVICE = "https://203.0.113.10/freesheeps/?service=User.CancelOrder";
    private static final String CONFIRM_RECEIVE_SERVICE = "https://203.0.113.10/freesheeps/?service=User.confirmDelivery";
    private static final String GET_ORDER_DETAILS_SERVICE = "https://203.0.113.10/freesheeps/?service=User.GetOrder";

    // result code returned by the server on success
    private static final String SUCCESS = "200";

    /**
     * Supplied by the owner and shared by all four requests; shown before sending and dismissed in
     * every callback.
     */
    private DialogLoadingDialog mLoading;

    /**
     * May be null; every success path checks it before calling, so results are silently dropped
     * when no listener is set.
     */
    private OnOrderDetailsListener mListener;

    public OrderDetails(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    /**
     * The caller's JSON is sent unchanged; on code "200" only deleteOrderSuccessListener fires.
     */
    public void deleteOrder(JSONObject json) {
        mLoading.show();

        VolleyRequest.RequestPost(DELETE_ORDER_SERVICE, DELETE_ORDER_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();

                // A null response leaves the dialog dismissed with no toast and no callback.
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.i(response.getResponseMsg());
                    Logger.json(response.getJsonData().toString());

                    String code = response.getResultCode();
                    if (SUCCESS.equals(code)) {
                        if (mListener != null) {
                            mListener.deleteOrderSuccessListener();
                        }
                    } else {
                        // For a failure code, the server's own message is shown, using the
                        // application instance as the context.
                        ToastUtils.makeText(FreeSheep.getInstance(), response.getResponseMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                // Transport failures, such as a timeout or no connection, show a generic network
                // error string instead of any server text.
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same flow as deleteOrder; on code "200" only cancelOrderSuccessListener fires.
     */
    public void cancelOrder(JSONObject json) {
        mLoading.show();

        VolleyRequest.RequestPost(CANCEL_ORDER_SERVICE, CANCEL_ORDER_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();

                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.i(response.getResponseMsg());
                    Logger.json(response.getJsonData().toString());

                    String code = response.getResultCode();
                    if (SUCCESS.equals(code)) {
                        if (mListener != null) {
                            mListener.cancelOrderSuccessListener();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), response.getResponseMsg(), Toast.LENGTH_SHORT).show();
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
     * Same flow as deleteOrder; on code "200" only receivedSuccessListener fires.
     */
    public void confirmReceive(JSONObject json) {
        mLoading.show();

        VolleyRequest.RequestPost(CONFIRM_RECEIVE_SERVICE, CONFIRM_RECEIVE_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();

                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.i(response.getResponseMsg());
                    Logger.json(response.getJsonData().toString());

                    String code = response.getResultCode();
                    if (SUCCESS.equals(code)) {
                        if (mListener != null) {
                            mListener.receivedSuccessListener();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), response.getResponseMsg(), Toast.LENGTH_SHORT).show();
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
     * On success the response data goes to parserInfo instead of a single callback.
     */
    public void getDetails(JSONObject json) {
        mLoading.show();

        VolleyRequest.RequestPost(GET_ORDER_DETAILS_SERVICE, GET_ORDER_DETAILS_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();

                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.i(response.getResponseMsg());
                    Logger.json(response.getJsonData().toString());

                    String code = response.getResultCode();
                    if (SUCCESS.equals(code)) {
                        parserInfo(response.getJsonData());
                    } else {
                        // Unlike the other three requests, a failure code here shows a fixed
                        // string resource instead of the server's message.
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.address_list_init_error, Toast.LENGTH_SHORT).show();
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
     * Reads the "order" object from the response data; if the data or "order" is absent, no
     * callback fires at all. optString yields an empty string for a missing key, so the bean
     * fields are never null.
     */
    private void parserInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject orderJson = jsonObject.optJSONObject("order");
            if (orderJson != null) {
                OrderInfoBean bean = new OrderInfoBean();
                bean.setRemark(orderJson.optString("remark"));
                bean.setPayStatus(orderJson.optString("pay_status"));
                bean.setOrderStatus(orderJson.optString("order_status"));
                bean.setCreateTime(orderJson.optString("created"));
                bean.setExpressCode(orderJson.optString("express_code"));
                bean.setExpressName(orderJson.optString("express_name"));
                bean.setAmount(orderJson.optString("amount"));
                // The order number is taken from the server's "id" field.
                bean.setOrderNum(orderJson.optString("id"));

                // One GoodsInfo per entry of the "good" array: the name comes from "products", the
                // price string from "sale", the image from the nested "images" object's "image"
                // field, and the count from "buyNumber".
                List<GoodsInfo> goodsInfoList = new ArrayList<>();
                JSONArray goodsArray = orderJson.optJSONArray("good");
                for (int i = 0; i < goodsArray.length(); i++) {
                    GoodsInfo goodsInfo = new GoodsInfo();
                    JSONObject itemJson = goodsArray.optJSONObject(i);
                    JSONObject goodsImgJson = itemJson.optJSONObject("images");
                    goodsInfo.setGoodsName(itemJson.optString("products"));
                    goodsInfo.setPriceStr(itemJson.optString("sale"));
                    goodsInfo.setGoodsImgUrl(goodsImgJson.optString("image"));
                    String number = itemJson.optString("buyNumber");
                    // The server sends the buy count as a string, which is converted here to the
                    // int the bean stores.
                    goodsInfo.setBuyNum(Utils.parseInt(number));
                    goodsInfoList.add(goodsInfo);
                }

                // The recipient and address parts come from the "addr" object; the activity later
                // joins them into one line.
                JSONObject addressJson = orderJson.optJSONObject("addr");
                AddressInfoBean addressInfoBean = new AddressInfoBean();
                addressInfoBean.setName(addressJson.optString("recipients"));
                addressInfoBean.setPhone(addressJson.optString("mobile"));
                addressInfoBean.setProvince(addressJson.optString("province"));
                addressInfoBean.setCity(addressJson.optString("city"));
                addressInfoBean.setCounty(addressJson.optString("county"));
                addressInfoBean.setDetail(addressJson.optString("detail"));

                // The order info is delivered first, then the goods, then the address; the
                // activity derives its status from the first call.
                if (mListener != null) {
                    mListener.orderDetailsListener(bean);
                    mListener.goodsInfoListener(goodsInfoList);
                    mListener.addressInfoListener(addressInfoBean);
                }
            }
        }
    }

    /**
     * Cancels queued requests under all four tags in the application's shared queue. The loading
     * dialog is not dismissed here.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(GET_ORDER_DETAILS_TAG);
        FreeSheep.getHttpQueue().cancelAll(CONFIRM_RECEIVE_TAG);
        FreeSheep.getHttpQueue().cancelAll(CANCEL_ORDER_TAG);
        FreeSheep.getHttpQueue().cancelAll(DELETE_ORDER_TAG);
    }

    /**
     * Replaces any earlier listener; passing null stops all result delivery.
     */
    public void setOnOrderDetailsListener(OnOrderDetailsListener listener) {
        this.mListener = listener;
    }

}
