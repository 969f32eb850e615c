/*
 * Kinds of user setting: nickname, phone, or an UNKNOWN value.
 */
package com.quavovik.yydy.bean;

public enum UserSettingType {
    NICKNAME,PHONE,UNKNOWN;
}
