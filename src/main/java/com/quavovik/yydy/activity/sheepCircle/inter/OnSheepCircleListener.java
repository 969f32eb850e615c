/*
 * Callback interface through which sheep-circle loading reports results: a page of messages with
 * the total page count, a load failure, refresh start and stop, and fetched user info.
 */
package com.quavovik.yydy.activity.sheepCircle.inter;

import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.bean.UserInfoBean;

import java.util.List;

public interface OnSheepCircleListener {
    void getAllInfoSuccessListener(List<SheepCircleMsgBean> msgList , int allPage);

    void getAllInfoFailedListener();

    void refreshListener();

    void closeRefreshListener();

    void getUserInfoListener(UserInfoBean userInfoBean);
}
