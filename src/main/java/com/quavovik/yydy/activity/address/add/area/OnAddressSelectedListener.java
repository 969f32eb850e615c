package com.quavovik.yydy.activity.address.add.area;

/**
 * 选择省市区的监听接口
 */
public interface OnAddressSelectedListener {
    /**
     * 省、市、区县都选好了
     */
    void onAddressSelected(Area province, Area city, Area county);
}
