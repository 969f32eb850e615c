/*
 * Wraps the circle-feed network calls: posting a comment, sharing, liking and fetching a page of
 * posts. Each is sent as a Volley POST with its own tag, so cancel can drop it from the shared
 * request queue. Results go out through two optional listeners. OnSheepCircleListener receives
 * refresh start and stop, the parsed post list and, for page 1, user info.
 * OnSheepCircleLikeListener receives like, share and comment success together with the position
 * values the caller passed in. parseJson and its helpers turn the fetched JSON into beans, and
 * every listener call is null-checked first.
 */
package com.quavovik.yydy.activity.sheepCircle;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.sheepCircle.inter.OnSheepCircleListener;
import com.quavovik.yydy.bean.CommentBean;
import com.quavovik.yydy.bean.DigsInfoBean;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关于羊圈圈的接口类
 */
public final class SheepCircle {

    /**
     * Receives feed loading events; it may be null.
     */
    private OnSheepCircleListener mListener;
    /**
     * Receives like, share and comment results; it may be null.
     */
    private OnSheepCircleLikeListener mLikeListener;
    /**
     * Tags used for the four request kinds; cancel passes each one to cancelAll.
     */
    private static final String GET_SHEPP_CIRCLE_LIST_TAG = "getSheepCircleListTag";
    private static final String LIKE_CIRCLE_TAG = "likeCircleTag";
    private static final String SHARE_CIRCLE_TAG = "shareCircleTag";
    private static final String COMMENT_CIRCLE_TAG = "commentCircleTag";

    /**
     * 发评论
     */
    public void commentCircle(JSONObject obj, final int position, final String content,
            final int commentPosition) {
        // Only obj is sent. position, content and commentPosition are handed back unchanged to
        // commentSuccess so the caller can update its own list. Success is reported only when the
        // code is "1"; other codes and network errors produce no callback.
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/comment", COMMENT_CIRCLE_TAG, obj,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse result) {
                        if (result != null) {
                            Logger.i(result.getResponseStr());
                            String code = result.getCode();
                            if ("1".equals(code)) {
                                if (mLikeListener != null) {
                                    mLikeListener.commentSuccess(position, content, commentPosition);
                                }
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    /**
     * 分享
     */
    public void shareCircle(JSONObject obj, final int position) {
        // Same flow as commentCircle: a code of "1" passes position back to shareSuccess, and
        // anything else, including a network error, is ignored.
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/share_circle", SHARE_CIRCLE_TAG, obj,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse result) {
                        if (result != null) {
                            Logger.i(result.getResponseStr());
                            String code = result.getCode();
                            if ("1".equals(code)) {
                                if (mLikeListener != null) {
                                    mLikeListener.shareSuccess(position);
                                }
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {

                    }
                });
    }

    /**
     * 赞
     */
    public void likeCircle(JSONObject obj, final DialogLoadingDialog loading,
            final DigsInfoBean digsInfoBean, final int position) {
        // The dialog is shown before sending and dismissed in both callbacks. Success here is
        // judged by getResultCode equal to "200", not by getCode as in the other calls.
        loading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.DigMoment",
                LIKE_CIRCLE_TAG, obj, new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse result) {
                        // Also asks mListener to stop its refresh indicator.
                        closeRefreshing();
                        if (result != null) {
                            Logger.i(result.getResponseStr());
                            Logger.i(result.getResponseMsg());
                            Logger.json(result.getJsonData().toString());
                            String code = result.getResultCode();

                            if ("200".equals(code)) {
                                if (mLikeListener != null) {
                                    mLikeListener.likeSuccess(digsInfoBean, position);
                                }
                            } else {
                                // A result code other than "200" shows the server's message as a
                                // toast, and likeSuccess is not called.
                                ToastUtils.makeText(FreeSheep.getInstance(), result.getResponseMsg(), Toast.LENGTH_SHORT)
                                        .show();
                            }
                            loading.dismiss();
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        // A network failure dismisses the dialog and shows the generic network
                        // error toast.
                        loading.dismiss();
                        ToastUtils
                                .makeText(FreeSheep.getInstance(),
                                        R.string.network_request_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 获取所有消息
     */
    public void getListInfo(JSONObject obj, final int pageCount, String url) {
        // Tells the listener that a refresh has started, then posts to the caller's url.
        // closeRefreshing runs first in both callbacks, so the indicator is stopped whatever the
        // outcome. A code of "1" is parsed as a page; any other code, or a network error, calls
        // getAllInfoFailedListener and shows a toast.
        refreshView();
        VolleyRequest.RequestPost(url, GET_SHEPP_CIRCLE_LIST_TAG, obj,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse result) {
                        closeRefreshing();
                        if (result != null) {
                            Logger.i(result.getResponseStr());
                            Logger.json(result.getJsonData().toString());
                            String code = result.getCode();
                            if ("1".equals(code)) {
                                // 解析json
                                JSONObject obj = result.getJsonData();
                                // pageCount is passed through so parseJson can report it and
                                // decide whether to read user info.
                                parseJson(obj, pageCount);
                            } else {
                                if (mListener != null) {
                                    mListener.getAllInfoFailedListener();
                                }
                                // For an unsuccessful code, the toast text comes from getRespMsg.
                                ToastUtils
                                        .makeText(FreeSheep.getInstance(),
                                                result.getRespMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        closeRefreshing();
                        if (mListener != null) {
                            mListener.getAllInfoFailedListener();
                        }
                        ToastUtils
                                .makeText(FreeSheep.getInstance(),
                                        R.string.network_request_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds one SheepCircleMsgBean for each entry in circleList and reports the list together
     * with pageCount. A missing or empty array still reports an empty list. Each bean also carries
     * the image URLs, the likers and the comments parsed from nested arrays.
     */
    private void parseJson(JSONObject obj, int pageCount) {
        JSONArray array = obj.optJSONArray("circleList");
        List<SheepCircleMsgBean> list = new ArrayList<SheepCircleMsgBean>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                SheepCircleMsgBean bean = new SheepCircleMsgBean();
                bean.setId(json.optString("id"));
                bean.setContent(json.optString("content"));
                bean.setCreateDate(json.optString("created"));
                bean.setShareCount(json.optString("shareCount"));
                bean.setDis(json.optString("dis"));
                bean.setType(json.optString("mtype"));
                bean.setName(json.optString("nickname"));
                bean.setDig(json.optString("dig"));
                bean.setAvatar(json.optString("avator"));
                bean.setUserID(json.optString("userId"));
                bean.setLocation(json.optString("location"));
                // 图片列表对象
                JSONArray mediaArray = json.optJSONArray("media");
                bean.setMediaList(getMediaList(mediaArray));

                JSONArray digsArray = json.optJSONArray("digs");
                bean.setDigsList(getDigsList(digsArray));

                JSONArray commentArray = json.optJSONArray("momentList");
                bean.setMomentList(getCommentList(commentArray));

                list.add(bean);
            }
        }
        if (mListener != null) {
            mListener.getAllInfoSuccessListener(list, pageCount);
        }

        // 第一页时解析用户信息
        if (pageCount == 1) {
            JSONObject userJson = obj.optJSONObject("user");
            UserInfoBean otherUserInfo = null;
            if (userJson != null && userJson.length() > 0) {
                JSONObject othersJson = obj.optJSONObject("me");
                otherUserInfo = getUserInfo(othersJson);
            } else {
                userJson = obj.optJSONObject("me");
            }

            UserInfoBean userInfoBean = getUserInfo(userJson);
            if (otherUserInfo != null) {
                userInfoBean.setOtherUserInfo(otherUserInfo);
            }
            if (mListener != null) {
                mListener.getUserInfoListener(userInfoBean);
            }
        }

    }

    /**
     * Turns momentList entries into CommentBean objects in array order. Numeric fields use optInt,
     * so a missing or non-numeric value becomes 0 instead of throwing.
     */
    private List<CommentBean> getCommentList(JSONArray array) {
        List<CommentBean> list = new ArrayList<CommentBean>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                CommentBean bean = new CommentBean();
                bean.setId(obj.optInt("id"));
                bean.setMid(obj.optInt("mid"));
                bean.setFid(obj.optInt("fid"));
                bean.setUserId(obj.optInt("userId"));
                bean.setContent(obj.optString("content"));
                bean.setFromUserNickname(obj.optString("fromUserNickname"));
                bean.setFromUserAvator(obj.optString("fromUserAvator"));
                bean.setFromUserGender(obj.optInt("fromUserGender"));
                bean.setToUserNickname(obj.optString("toUserNickname"));
                bean.setToUserAvator(obj.optString("toUserAvator"));
                bean.setToUserGender(obj.optInt("toUserGender"));
                list.add(bean);
            }
        }

        return list;
    }

    /**
     * Copies the id, nickname, gender and avator fields into a new bean.
     */
    private UserInfoBean getUserInfo(JSONObject json) {
        UserInfoBean bean = new UserInfoBean();
        bean.setId(json.optString("id"));
        bean.setNickname(json.optString("nickname"));
        bean.setGender(json.optString("gender"));
        bean.setAvator(json.optString("avator"));
        return bean;
    }

    /**
     * Keeps each liker's nickname and user id, in array order.
     */
    private List<DigsInfoBean> getDigsList(JSONArray digsArray) {
        List<DigsInfoBean> list = new ArrayList<DigsInfoBean>();
        if (digsArray != null && digsArray.length() > 0) {
            for (int i = 0; i < digsArray.length(); i++) {
                JSONObject json = digsArray.optJSONObject(i);
                DigsInfoBean bean = new DigsInfoBean();
                bean.setNickname(json.optString("nickname"));
                bean.setUserId(json.optString("userId"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Keeps only the url field of each media object, in array order.
     */
    private List<String> getMediaList(JSONArray mediaArray) {
        List<String> list = new ArrayList<String>();
        if (mediaArray != null && mediaArray.length() > 0) {
            for (int i = 0; i < mediaArray.length(); i++) {
                JSONObject mediaJson = mediaArray.optJSONObject(i);
                list.add(mediaJson.optString("url"));
            }
        }
        return list;
    }

    /**
     * Tells the listener that loading has started; does nothing when no listener is set.
     */
    private void refreshView() {
        if (mListener != null) {
            mListener.refreshListener();
        }
    }

    /**
     * Public so callers can stop the indicator as well; does nothing when no listener is set.
     */
    public void closeRefreshing() {
        if (mListener != null) {
            mListener.closeRefreshListener();
        }
    }

    /**
     * 设置监听器
     */
    public void setOnSheepCircleListener(OnSheepCircleListener listener) {
        // Replaces any earlier listener; passing null turns these callbacks off.
        this.mListener = listener;
    }

    /**
     * 设置对事件的监听器
     */
    public void setOnSheepCircleLikeListener(OnSheepCircleLikeListener likeListener) {
        // Replaces any earlier listener; passing null turns like, share and comment callbacks off.
        this.mLikeListener = likeListener;
    }

    /**
     * 取消网络请求
     */
    public void cancel() {
        // Cancels every pending request of all four kinds on the shared queue; Volley delivers no
        // response for a request after it has been cancelled.
        FreeSheep.getHttpQueue().cancelAll(GET_SHEPP_CIRCLE_LIST_TAG);
        FreeSheep.getHttpQueue().cancelAll(LIKE_CIRCLE_TAG);
        FreeSheep.getHttpQueue().cancelAll(SHARE_CIRCLE_TAG);
        FreeSheep.getHttpQueue().cancelAll(COMMENT_CIRCLE_TAG);
    }

    /**
     * 羊圈圈对事件的监听器
     */
    public interface OnSheepCircleLikeListener {
        /**
         * 点赞成功
         */
        void likeSuccess(DigsInfoBean digsInfoBean, int position);

        /**
         * 分享成功
         */
        void shareSuccess(int position);

        /**
         * 评论成功
         */
        void commentSuccess(int position, String comment, int commentPosition);

    }
}
