/*
 * Checked exception thrown when a payment is set up with a null or empty order number.
 */
package com.quavovik.yydy.exception;

/**
 * 订单信息为空：NewPayUtils 没有可付的订单号
 */
public class OrderInfoIsNumException extends Exception {
    public OrderInfoIsNumException(String message) {
        super(message);
    }
}
