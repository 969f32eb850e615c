/*
 * Callback type through which a caller receives a list of FriendInfoBean entries.
 */
package com.quavovik.yydy.activity.nearfriend.inter;

import com.quavovik.yydy.bean.FriendInfoBean;

import java.util.List;

public interface OnNearFriendInfoListener {
    void nearFriendInfoListener(List<FriendInfoBean> beanList);
}
