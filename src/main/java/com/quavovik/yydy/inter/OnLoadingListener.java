/*
 * Contract for showing a loading indicator, optionally with text, and hiding it.
 */
package com.quavovik.yydy.inter;

/**
 * 等待框显示和隐藏
 */
public interface OnLoadingListener {

    void show();

    void show(String text);

    void dismiss();
}
