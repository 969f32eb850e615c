/*
 * Callback contract that hands one SheepInfoBean to the listener for relocation.
 */
package com.quavovik.yydy.fragment.homePage.inter;

import com.quavovik.yydy.bean.SheepInfoBean;

/**
 * 重新定位监听接口
 */
public interface OnRelocationListener {
    void relocationListener(SheepInfoBean relocation);
}
