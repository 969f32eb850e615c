/*
 * Callback interface that hands its implementer cart goods as a Vector of GoodsInfo.
 */
package com.quavovik.yydy.shoopingcart.inter;

import com.quavovik.yydy.bean.GoodsInfo;

import java.util.Vector;

/**
 * Description：获取购物车信息接口
 */

public interface GetShoppingCartInfoListener {

    void getCartInfoListener(Vector<GoodsInfo> goods);

}
