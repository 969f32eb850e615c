/*
 * Single-method callback, carrying no data, for a successful cart operation.
 */
package com.quavovik.yydy.shoopingcart.inter;

/**
 * Description：操作购物车信息接口
 */

public interface OperateShoppingCartInfoListener {

    void operateCartSuccessListener();

}
