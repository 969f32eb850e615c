package com.quavovik.yydy.activity.shoppingcart.inter;

/**
 * 修改购物车商品数量的监听接口
 */
public interface OnGoodsNumChangeListener {
    /**
     * 数量改好了
     *
     * @param num      新的数量
     * @param position 商品在列表中的位置
     */
    void goodsNumChangeListener(int num, int position);
}
