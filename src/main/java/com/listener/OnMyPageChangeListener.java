package com.listener;

import android.support.v4.view.ViewPager;

/**
 * ViewPager 页面切换监听，三个方法都有空实现，只需重写用到的方法
 */
public abstract class OnMyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
}
