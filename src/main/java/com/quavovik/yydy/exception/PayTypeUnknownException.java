/*
 * Checked exception thrown when a payment is set up with any payment type other than Alipay.
 */
package com.quavovik.yydy.exception;

/**
 * 支付方式未知或不支持：NewPayUtils 只会支付宝支付
 */
public class PayTypeUnknownException extends Exception {
    public PayTypeUnknownException(String message) {
        super(message);
    }
}
