/*
 * Posts a comment, given as JSON, to the server through Volley. It notifies the listener only when
 * the reply's code is "1"; any other code shows the server's message as a toast. A network error
 * shows a generic error toast. Every request carries one static tag, so cancel() drops all pending
 * comment posts made by any instance.
 */
package com.quavovik.yydy.activity;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 正式帖子中用户发评论
 *
 */
public class PublisCommems {
    /**
     * Static, so every instance shares this tag and cancel() affects all of them.
     */
    private static final String GET_PUBLISH_COMMENS_TAG = "PublisCommems";
    /**
     * When unset, a successful post gives no feedback at all.
     */
    private OnPublishListener mListener;

    public void publishComment(JSONObject json) {
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/pro_com/publishs", GET_PUBLISH_COMMENS_TAG, json,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse response) {
                        if (response != null) {
                            Logger.i(response.getResponseStr());
                            Logger.json(response.getJsonData().toString());
                            String code = response.getCode();
                            if ("1".equals(code)) {
                                if(mListener != null){
                                    mListener.onPublishListener();
                                }
                            } else {
                                String msg = response.getRespMsg();
                                ToastUtils.makeText(FreeSheep.getInstance(), msg,
                                        Toast.LENGTH_SHORT).show();
                                Logger.i(msg);
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void setOnPublishListener(OnPublishListener listener){
        mListener = listener;
    }

    public void cancel(){
        // Cancels by tag on the app-wide Volley queue; Volley does not deliver responses for
        // cancelled requests, so neither callback runs for them.
        FreeSheep.getHttpQueue().cancelAll(GET_PUBLISH_COMMENS_TAG);
    }

    /**
     * Called with no arguments after the server accepts a comment.
     */
    public interface OnPublishListener {
        void onPublishListener();
    }

}
