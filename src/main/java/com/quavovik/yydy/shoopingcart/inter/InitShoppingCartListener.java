/*
 * Callback interface with one hook receiving a Vector of GoodsInfo and two argument-free hooks for
 * opening and closing loading.
 */
package com.quavovik.yydy.shoopingcart.inter;

import com.quavovik.yydy.bean.GoodsInfo;

import java.util.Vector;

public interface InitShoppingCartListener {

    void initCartListener(Vector<GoodsInfo> goods);

    void openLoadingListener();

    void closeLoadingListener();

}
