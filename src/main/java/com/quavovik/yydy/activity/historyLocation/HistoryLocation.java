/*
 * Fetches one sheep's history trajectory from the server with a Volley POST and passes the parsed
 * points to a registered listener. sendRequest shows the shared loading dialog and chooses the
 * endpoint by claim type. On a reply with code "1", parseJson turns the "history" array into beans
 * and calls the listener. Any other code shows the server message as a toast, and a network error
 * shows a fixed toast. The same tag string goes to RequestPost and to cancel, so pending requests
 * can be dropped by tag.
 */
package com.quavovik.yydy.activity.historyLocation;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.HistoryLocationBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryLocation {
    private final static String RETROACTION_TAG = "historyLocation";
    private DialogLoadingDialog mLoading;
    private int mClaimType;
    public interface OnGetHistoryListener {
        void getHistorySuccess(List<HistoryLocationBean> list);
    }

    private OnGetHistoryListener mListener;

    public HistoryLocation(DialogLoadingDialog dialog,int claimType) {
        mLoading = dialog;
        mClaimType=claimType;
    }

    public void sendRequest(JSONObject dataObj) {
        mLoading.show();
        // Only claim type 1 selects the sheep endpoint. Any other value, including the -1 the
        // activity gets when its intent has no claim type, selects the fic_sheep endpoint.
        final String url = mClaimType==1?"https://203.0.113.1:8080/app/sheep/history_trajectory"
                :"https://203.0.113.1:8080/app/fic_sheep/history_trajectory";
        VolleyRequest.RequestPost(url, RETROACTION_TAG, dataObj,
                new VolleyInterface() {

                    @Override
                    public void onMySuccess(HttpResponse response) {
                        // The dialog is dismissed before the null check, so it also closes when
                        // the response is null, in which case nothing else happens.
                        mLoading.dismiss();
                        if (null != response) {
                            Logger.i(response.getResponseStr());
                            Logger.json(response.getJsonData().toString());
                            String code = response.getCode();
                            // Only code "1" counts as success; on any other code the listener is
                            // never called.
                            if ("1".equals(code)) {
                                Logger.json(response.getJsonData().toString());
                                parseJson(response.getJsonData());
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

    private void parseJson(JSONObject data) {
        JSONArray array = data.optJSONArray("history");
        List<HistoryLocationBean> pointList = new ArrayList<>();
        // A missing or empty "history" array still produces an empty list that goes to the
        // listener, so the caller gets a callback with zero points.
        if (null != array && array.length() > 0) {
            for(int i = 0 ; i < array.length() ; i++){
                JSONObject pointObj = array.optJSONObject(i);
                HistoryLocationBean point = new HistoryLocationBean();
                point.setDeviceLongitude(pointObj.optString("deviceLongitude"));
                point.setDeviceLatitude(pointObj.optString("deviceLatitude"));
                point.setDataTime(pointObj.optString("date"));
                pointList.add(point);
            }
        }
        // If no listener was set before the reply arrived, the parsed points are dropped.
        if (mListener != null) {
            mListener.getHistorySuccess(pointList);
        }
    }

    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(RETROACTION_TAG);
    }

    public void setOnGetHistoryListener(OnGetHistoryListener listener) {
        this.mListener = listener;
    }
}
