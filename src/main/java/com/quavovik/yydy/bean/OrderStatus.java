/*
 * Order states, plus CANCEL and UNKNOWN beyond the normal flow.
 */
package com.quavovik.yydy.bean;

public enum OrderStatus {
    WAIT_PAY, WAIT_SEND, WAIT_RECEIVED, FINISH, CANCEL, UNKNOWN;
}
