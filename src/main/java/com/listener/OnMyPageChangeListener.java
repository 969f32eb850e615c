package com.listener;

import android.support.v4.view.ViewPager;

/**
 * 翻页监听：三个回调都默认什么也不做，只覆写需要的那个
 */
public abstract class OnMyPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
