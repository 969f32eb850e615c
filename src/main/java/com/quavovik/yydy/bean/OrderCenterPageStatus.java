/*
 * Order center page filters: all orders, or one order stage.
 */
package com.quavovik.yydy.bean;

public enum OrderCenterPageStatus {
    ALL, WAIT_PAY, WAIT_SEND, WAIT_RECEIPT, FINISH;
}
