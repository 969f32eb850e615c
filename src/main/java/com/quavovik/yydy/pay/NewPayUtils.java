/*
 * Alipay payment helper. The constructor accepts only ALIPAY and a non-empty order number. aliPay
 * builds the app-pay order string and runs the blocking PayTask on a new thread, then posts the
 * result to the main thread, where it becomes a success or failure callback. The listener is read
 * only when the result arrives, so if none is set by then the result is dropped.
 */
package com.quavovik.yydy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.quavovik.yydy.bean.PayType;
import com.quavovik.yydy.exception.OrderInfoIsNumException;
import com.quavovik.yydy.exception.PayTypeUnknownException;
import com.quavovik.yydy.pay.inter.OnPayListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * 支付宝支付：orderInfo 是商户订单号，aliPay 在子线程调起支付，结果回到主线程
 */
public class NewPayUtils {
    /**
     * The resultStatus that counts as paid; any other status, including a user cancel, is reported
     * as a failure.
     */
    private static final String PAY_SUCCESS = "9000";

    private final String mOrderInfo;
    private final Activity mActivity;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnPayListener mListener;

    public NewPayUtils(PayType payType, String orderInfo, Activity activity)
            throws OrderInfoIsNumException, PayTypeUnknownException {
        // The type is checked before the order number, so a wrong type with an empty order throws
        // PayTypeUnknownException.
        if (payType != PayType.ALIPAY) {
            throw new PayTypeUnknownException("不支持的支付方式：" + payType);
        }
        if (TextUtils.isEmpty(orderInfo)) {
            throw new OrderInfoIsNumException("订单号为空");
        }
        mOrderInfo = orderInfo;
        mActivity = activity;
    }

    public void setOnPayListener(OnPayListener listener) {
        mListener = listener;
    }

    /**
     * @param price     支付金额，如 "12.00"
     * @param goodsName 商品名称
     */
    public void aliPay(String price, String goodsName) {
        final String orderInfo = buildOrderInfo(price, goodsName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until the user finishes or leaves the cashier, so it runs off the
                // main thread; true asks the SDK to show its loading view.
                final Map<String, String> result = new PayTask(mActivity).payV2(orderInfo, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPayResult(result);
                    }
                });
            }
        }).start();
    }

    /**
     * 订单信息：biz_content 里是商户订单号、金额和商品名称
     */
    private String buildOrderInfo(String price, String goodsName) {
        try {
            JSONObject biz = new JSONObject();
            // The constructor's order number becomes the merchant trade number; price and
            // goodsName are passed through as given.
            biz.put("out_trade_no", mOrderInfo);
            biz.put("total_amount", price);
            biz.put("subject", goodsName);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            // The timestamp is formatted in the device's default time zone as yyyy-MM-dd HH:mm:ss.
            String timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
            // Only biz_content and timestamp are URL-encoded; the other values are fixed ASCII
            // text. For example, the leading { of the JSON becomes %7B and the space in the
            // timestamp becomes +.
            return "biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&timestamp=" + URLEncoder.encode(timestamp, "UTF-8") + "&version=1.0";
        } catch (JSONException | UnsupportedEncodingException e) {
            // Turns these checked exceptions into an unchecked one, which is thrown on the
            // caller's thread before any payment thread starts.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 9000 为支付成功，订单号和金额从支付结果里读；其他都算失败
     */
    private void onPayResult(Map<String, String> result) {
        if (mListener == null) {
            return;
        }
        // A missing resultStatus is not equal to 9000, so it is reported as a failure.
        if (PAY_SUCCESS.equals(result.get("resultStatus"))) {
            try {
                // Reads trade_no and total_amount from the nested response object; a malformed or
                // incomplete result, even with status 9000, falls through to payFailedListener.
                JSONObject response = new JSONObject(result.get("result"))
                        .getJSONObject("alipay_trade_app_pay_response");
                mListener.paySuccessListener(response.getString("trade_no"), response.getString("total_amount"));
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mListener.payFailedListener();
    }
}
