/*
 * Two payment choices, one constant for each supported payment channel.
 */
package com.quavovik.yydy.bean;

public enum PayType {
    ALIPAY, WE_CHAT_PAY;
}
