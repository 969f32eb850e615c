package com.quavovik.yydy.shoopingcart.inter;

/**
 * Description：添加购物车的接口
 */
public interface AddShoppingCartListener {
    /**
     * 添加购物车成功
     */
    void addCartInfoSuccess(String cid);

    /**
     * 添加购物车失败
     */
    void addCartInfoFailed();
}
