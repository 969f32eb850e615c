/*
 * Callback contract that delivers lists of SheepInfoBean: one general list through one method, one
 * claimed-sheep list through the other.
 */
package com.quavovik.yydy.fragment.homePage.inter;

import com.quavovik.yydy.bean.SheepInfoBean;

import java.util.List;

public interface OnSheepInfoListener {
    void sheepInfoListener(List<SheepInfoBean> list);
    void claimSheepListListener(List<SheepInfoBean> claimSheepList);
}
