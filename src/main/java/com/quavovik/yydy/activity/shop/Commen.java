/*
 * Fetches one page of product comments by posting a JSON body, turns the returned data into a
 * CommenResult and hands it to the registered CommentListener. The loading dialog is shown when
 * the request starts and dismissed first in both callbacks. A non-"1" code or a network error
 * produces only a toast. cancel removes the pending request from the shared queue by its tag.
 */
package com.quavovik.yydy.activity.shop;

import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.CommenResult;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Commen {

    private static final String GET_COMMENT_LIST_TAG = "getCommenTag";
    private DialogLoadingDialog mLoading;
    private CommentListener mListener;

    public Commen(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    public void sendRequest(JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/pro_com/pro_com_list", GET_COMMENT_LIST_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                // Dismissing before anything else means the dialog is already closed even if the
                // later logging, parsing or listener code throws.
                mLoading.dismiss();
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    Log.d("coupon", response.getJsonData().toString());
                    String code = response.getCode();
                    // Only code "1" is parsed; every other code shows the server's message and
                    // gives no callback.
                    if ("1".equals(code)) {
                        parserJson(response.getJsonData());
                    } else {
                        String msg = response.getRespMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A null data object produces no callback at all. The paging fields are copied as strings
     * through optString, so a missing key becomes an empty string. A missing or empty commentList
     * still yields an empty, non-null list, so the listener always receives a list.
     */
    private void parserJson(JSONObject jsonData) {
        if (jsonData != null) {
            CommenResult commenResult = new CommenResult();
            commenResult.setTotal(jsonData.optString("total"));
            commenResult.setTotalPages(jsonData.optString("totalPages"));
            commenResult.setPageSize(jsonData.optString("pageSize"));
            JSONArray jsonArray = jsonData.optJSONArray("commentList");
            ArrayList<CommenResult.Comment> comments = new ArrayList<>();
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each array entry is expected to be a JSON object; its fields are read with
                    // optString, so an absent field becomes an empty string.
                    JSONObject object = jsonArray.optJSONObject(i);
                    CommenResult.Comment comment = new CommenResult.Comment();
                    comment.setNickname(object.optString("nickname"));
                    comment.setAvator(object.optString("avator"));
                    comment.setId(object.optString("id"));
                    comment.setUserId(object.optString("userId"));
                    comment.setProductId(object.optString("productId"));
                    comment.setContent(object.optString("content"));
                    comments.add(comment);
                }
            }
            commenResult.setCommentList(comments);
            if (mListener != null) {
                mListener.onGetCommentSuccess(commenResult);
            }
        }
    }

    /**
     * Removes any queued comment request so that neither callback runs and the dialog is no longer
     * touched.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(GET_COMMENT_LIST_TAG);
    }

    /**
     * Null until this is set; a result parsed without a listener is dropped.
     */
    public void setOnCommentListener(CommentListener listener) {
        this.mListener = listener;
    }

    public interface CommentListener {
        void onGetCommentSuccess(CommenResult commenResult);
    }

}
