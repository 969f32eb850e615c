/*
 * Posts a JSON request for one circle post, turns the reply into a SheepCircleMsgBean and hands it
 * to a listener. getDetails sends the POST under GET_CIRCLE_DETAILS_TAG. On a reply whose code is
 * "1", parseJson reads the "circle_info" object and the "media", "digs" and "comment" arrays
 * through three list helpers, then calls the listener if one is set. Other codes and network
 * errors show a short toast instead. The listener must be registered with
 * setOnCircleDetailListener before the reply arrives, and cancel drops pending requests by the
 * same tag from the shared queue.
 */
package com.quavovik.yydy.activity.SheepCricleDetails;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.CommentBean;
import com.quavovik.yydy.bean.DigsInfoBean;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SheepCirlceDetail {

    private DialogLoadingDialog mLoading;
    private OnCircleDetailsListener mListener;
    /**
     * The tag is shared by getDetails and cancel. Because it is static, cancel reaches requests
     * queued by every instance of this class.
     */
    private static final String GET_CIRCLE_DETAILS_TAG="getSheepCircleDetails";

    public SheepCirlceDetail(DialogLoadingDialog loading){
        mLoading=loading;
    }

    /**
     * Returns at once; the result reaches the listener later from the Volley callback. The caller
     * builds the request body.
     */
    public void getDetails(JSONObject object){
        VolleyRequest.RequestPost("https://203.0.113.10:8080/web/circle/single",
                GET_CIRCLE_DETAILS_TAG, object,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse response) {
                        // 请求成功
                        if (response != null) {
                            Logger.i(response.getResponseStr());
                            Logger.json(response.getJsonData().toString());
                            String code = response.getCode();
                            // Only the code "1" counts as success. A null code fails equals and
                            // takes the else branch without throwing.
                            if ("1".equals(code)) {
                                parseJson(response.getJsonData());
                            } else {
                                // 失败的原因
                                String msg = response.getRespMsg();
                                ToastUtils.makeText(FreeSheep.getInstance(), msg,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ToastUtils.makeText(FreeSheep.getInstance(),
                                R.string.network_request_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Post fields are read with optString, so a missing key gives an empty string rather than an
     * exception.
     */
    private void parseJson(JSONObject object){
        SheepCircleMsgBean bean=new SheepCircleMsgBean();
        JSONObject info=object.optJSONObject("circle_info");
        bean.setId(info.optString("id"));
        bean.setContent(info.optString("content"));
        bean.setCreateDate(info.optString("created"));
        bean.setShareCount(info.optString("shareCount"));
        bean.setDis(info.optString("dis"));
        bean.setType(info.optString("mtype"));
        bean.setName(info.optString("nickname"));// 发表圆博消息的人的姓名
        bean.setDig(info.optString("dig"));
        // The key is read as "avator", exactly as the response names it.
        bean.setAvatar(info.optString("avator"));
        bean.setUserID(info.optString("userId"));
        bean.setLocation(info.optString("location"));
        // Any of the three arrays may be absent. The helpers turn a null or empty array into an
        // empty list, so the bean's lists are never null.
        JSONArray media=object.optJSONArray("media");
        bean.setMediaList(getMediaList(media));
        JSONArray digsArray=object.optJSONArray("digs");
        bean.setDigsList(getDigsList(digsArray));
        JSONArray commentArray=object.optJSONArray("comment");

        // The parsed comments are stored through setMomentList.
        bean.setMomentList(getCommentList(commentArray));

        // If no listener is set, the parsed bean is dropped.
        if(mListener!=null){
            mListener.onCircleDetailsSuccess(bean);
        }
    }
    /**
     * 圆博的评论
     */

    private List<CommentBean> getCommentList(JSONArray commentArray){
        // Builds one CommentBean per array element, in order. Ids and genders use optInt, so a
        // missing value becomes 0, and text fields become empty strings. For example,
        // [{"id":5,"content":"hi"}] gives one bean with id 5, mid 0 and content "hi".
        List<CommentBean> commentList = new ArrayList<>();
        if (commentArray!=null&&commentArray.length() > 0) {
            for (int i = 0; i < commentArray.length(); i++) {
                JSONObject jsonObject = commentArray.optJSONObject(i);
                CommentBean commentBean = new CommentBean();
                commentBean.setId(jsonObject.optInt("id"));
                commentBean.setMid(jsonObject.optInt("mid"));
                commentBean.setFid(jsonObject.optInt("fid"));
                commentBean.setUserId(jsonObject.optInt("userId"));
                commentBean.setContent(jsonObject.optString("content"));
                commentBean.setFromUserNickname(jsonObject.optString("fromUserNickname"));
                commentBean.setFromUserAvator(jsonObject.optString("fromUserAvator"));
                commentBean.setFromUserGender(jsonObject.optInt("fromUserGender"));
                commentBean.setToUserNickname(jsonObject.optString("toUserNickname"));
                commentBean.setToUserAvator(jsonObject.optString("toUserAvator"));
                commentBean.setToUserGender(jsonObject.optInt("toUserGender"));
                // 圆博消息的集合
                commentList.add(commentBean);

            }
        }
        return commentList;
    }

    /**
     * Each "digs" entry becomes a DigsInfoBean that carries only a nickname and a user id.
     */
    private List<DigsInfoBean> getDigsList(JSONArray array){
        List<DigsInfoBean> list=new ArrayList<>();
        if(array!=null&&array.length()>0){
            for(int i=0;i<array.length();i++){
                JSONObject object=array.optJSONObject(i);
                DigsInfoBean bean=new DigsInfoBean();
                bean.setNickname(object.optString("nickname"));
                // The user id comes from the entry's "id" key, not from a "userId" key.
                bean.setUserId(object.optString("id"));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * Keeps only each media element's "url" string, in array order.
     */
    private List<String> getMediaList(JSONArray mediaArray) {
        List<String> mediaList = new ArrayList<>();
        if (mediaArray!=null&&mediaArray.length() > 0) {// 判断是否有图片显示
            for (int i = 0; i < mediaArray.length(); i++) {
                mediaList.add(mediaArray.optJSONObject(i).optString("url"));
            }
        }
        return mediaList;
    }

    /**
     * Removes every pending request on the shared queue that carries this tag.
     */
    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(GET_CIRCLE_DETAILS_TAG);
    }

    public void setOnCircleDetailListener(OnCircleDetailsListener listener){
        mListener=listener;
    }

    /**
     * Only successful parses are reported through this callback.
     */
    public interface OnCircleDetailsListener{
        void onCircleDetailsSuccess(SheepCircleMsgBean circleMsg);
    }

}
