package com.quavovik.yydy.pay.inter;

/**
 * 支付结果，在主线程回调
 */
public interface OnPayListener {
    /**
     * @param tradeNo     订单号
     * @param totalAmount 支付金额
     */
    void paySuccessListener(String tradeNo, String totalAmount);

    /**
     * 支付失败或取消
     */
    void payFailedListener();
}
