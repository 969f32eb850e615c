/*
 * Fetches the food list by posting a JSON body through VolleyRequest and hands the parsed beans to
 * one registered OnResultListener. getList shows the caller's loading dialog, and each response
 * path dismisses it. A result of "1" sends the data object to parseJson; any other result reports
 * the server message, and a Volley error reports a localized network error. Failures arrive as a
 * null list with -1 pages, and success as a non-null list with totalPages and an empty message.
 */
package com.quavovik.yydy.activity.delicacy;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.bean.DelicacyBean;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到家获取美食列表后的回调类
 *
 */

public class Delicacy {
    /**
     * Attached to every list request so that cancel can drop all outstanding list requests from
     * the shared queue at once.
     */
    private static final String FOOD_LIST_TAG = "food_list_request";
    /**
     * 获取当前列表成功的回调
     */
    private OnResultListener mListener;
    /**
     * 加载进度框
     */
    private DialogLoadingDialog mLoading;

    /**
     * The dialog belongs to the caller; getList shows it, and the success handler, the error
     * handler and cancel each dismiss it.
     */
    public Delicacy(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    /**
     * 从网络获取列表数据
     *
     * @param json    请求参数Json对象
     * @param context 当前上下文对象
     */
    public void getList(JSONObject json, final Activity context) {
        this.mLoading.show();//显示开始加载框
        VolleyRequest.RequestPost("http://192.168.0.5:8080/app/food/list", FOOD_LIST_TAG, json, new
                VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse result) {
                        mLoading.dismiss();//关闭加载框
                        // With no listener set, or a null response, the response is dropped after
                        // the dialog closes, so call setOnResultListener before getList.
                        if (mListener != null) {//如果触发回调
                            if (result != null) {
                                Logger.i(result.getResponseStr());
                                try {
                                    JSONObject obj = new JSONObject
                                            (result.getResponseStr());
                                    // Only the exact string "1" counts as success; optString gives
                                    // an empty string for a missing key, which takes the failure
                                    // branch.
                                    if (obj.optString("result").equals("1")) {//接口返回的信息参数核对成功
                                        parseJson(obj.optJSONObject("data"));//解析数据
                                    } else {
                                        mListener.result(null, -1, obj.optString("message"));
                                    }

                                } catch (JSONException e) {
                                    // A body that is not valid JSON is only logged, and the
                                    // listener gets no callback.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        mLoading.dismiss();
                        mListener.result(null, -1, FreeSheep.getInstance().getString(R.string
                                .network_request_error));
                    }
                });
    }

    /**
     * 获取到Json解析Json数据
     *
     * @param json 美食列表Json对象
     */
    private void parseJson(JSONObject json) {
        JSONArray arr = json.optJSONArray("list");
        List<DelicacyBean> list = new ArrayList<>();
        // A missing or empty array still produces an empty, non-null list, so callers see success
        // with zero items.
        if (null != arr && arr.length() > 0) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject json2 = arr.optJSONObject(i);
                DelicacyBean b = new DelicacyBean();
                b.id = json2.optString("id");
                b.nickname = json2.optString("nickname");
                b.gender = json2.optString("gender");
                b.isShow = json2.optString("isShow");
                b.userId = json2.optString("userId");
                b.firstImg = json2.optString("firstImg");
                b.description = json2.optString("description");
                b.title = json2.optString("title");
                list.add(b);
            }
        }

        if (null != mListener) {
            // optInt falls back to 0 when totalPages is absent.
            mListener.result(list, json.optInt("totalPages"), "");
        }
    }

    /**
     * 设置获取列表成功的回调
     */
    public void setOnResultListener(OnResultListener listener) {
        mListener = listener;
    }

    /**
     * 获取列表成功后的回调类
     */
    public interface OnResultListener {
        /**
         * @param list  成功获取的列表
         * @param pages 美食数据页数
         * @param msg   服务器返回的错误消息
         */
        public void result(List<DelicacyBean> list, int pages, String msg);
    }

    /**
     * 取消所有还在请求数据的请求
     */
    public void cancel() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        FreeSheep.getHttpQueue().cancelAll(FOOD_LIST_TAG);
    }
}
