/*
 * Declares two callbacks, one to open refresh listening and one to close swipe refresh.
 */
package com.quavovik.yydy.activity.orderCenter.inter;

public interface OnOrderCenterRefreshListener {

    void openRefreshListener();

    void closeSwipeRefreshListener();

}
