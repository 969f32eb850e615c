/*
 * Runs the sheep-claim network calls, posting a JSON body through VolleyRequest under a
 * per-request tag, parsing the reply and passing results to up to three optional listeners.
 * isClaim and isFreeClaim first check claim state; when is_claim is "0" each starts a follow-up
 * list request, ending in parseCanClaimList (sheep-info listener) or parseClaimList (claim
 * listener). sheepIsClaim and freeSheepIsClaim check one sheep and open ProductsOrderActivity when
 * the server's status allows it. A shared loading listener is shown before requests and dismissed
 * when their callbacks finish, and cancel drops every request by tag.
 */
package com.quavovik.yydy.activity.claim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.fragment.homePage.inter.OnSheepInfoListener;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 功能描述：领取小羊类<br>
 */
public final class ClaimSheepInfo {

    /**
     * Receives the locally built list from getData and the claimable list from parseCanClaimList;
     * may stay null, in which case those results are dropped.
     */
    private OnSheepInfoListener mListener;
    /**
     * Shared by every request for the loading indicator; in a chained request the show from the
     * first call is closed by the dismiss in the second call's callback.
     */
    private OnLoadingListener mLoadingListener;
    /**
     * Gets claimListener codes from isFreeClaim (1) and isClaim (2), and the parsed lists from
     * parseHasFreeClaimJson and parseClaimList.
     */
    private OnClaimListener mClaimListener;

    /**
     * Each tag is passed to exactly one RequestPost call below, and cancel uses all eight, so a
     * new request needs a new tag added to cancel as well.
     */
    private static final String IS_CLAIM_SHEEP_TAG = "isClaimSheepTag";
    private static final String CLAIM_SHEEP_LIST_TAG = "claimSheepListTag";
    private static final String GET_CLAIM_SHEEP_LIST_TAG="getClaimSheepListTag";
    private static final String GET_CAN_FREE_CLAIM_SHEEP_LIST_TAG="getFreeClaimSheepListTag";
    private static final String IS_FREE_CLAIM_SHEEP_TAG="isFreeClaimSheepTag";
    private static final String FREE_SHEEP_IS_CLAIM_TAG="freeSheepIsClaimTag";
    private static final String SHEEP_IS_CLAIM_TAG="sheepIsClaimTag";
    private static final String GET_HAS_FREE_CLAIM_LIST="getHasFreeClaimList";

    /**
     * Parallel arrays read by index in getData; mUrlArr's length sets how many beans are built, so
     * the other three arrays must be at least as long or getData throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[] mUrlArr = {"abc"};
    private String[] mNameArr = {""};

    private double[] latitudeArr = {39.906901};
    private double[] longitudeArr = {116.397972};

    /**
     * Checks whether one sheep can be claimed and, if the server reports status "0", opens
     * ProductsOrderActivity with the sheep and claim type 1. context must be an Activity, because
     * it is cast before any request is made.
     */
    public void sheepIsClaim( Context context,final SheepInfoBean sheepInfo){
        final String uid = FreeSheep.getInstance().getUserId_2();
        final String token = FreeSheep.getInstance().getToken();
        // When loginTimeOut returns true the method returns before the loading indicator is shown,
        // so no dismiss is owed on this path.
        if (Utils.loginTimeOut(uid,token, (Activity) context)) return;
        JSONObject jsonObject=new JSONObject();
        // A failed put is only printed; the request is still sent with whatever fields were set
        // before the failure.
        try {
            jsonObject.put("user_id",uid);
            jsonObject.put("token",token);
            jsonObject.put("sheep_id",sheepInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep/sheep_is_claim",SHEEP_IS_CLAIM_TAG,jsonObject,new VolleyInterface(){

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    // Code "1" is the success branch here; any other code shows the server's own
                    // message from getRespMsg instead.
                    if ("1".equals(code)) {
                        String status = result.getJsonData().optString("status");
                        if("0".equals(status)){
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundleKeySheepInfoKey", sheepInfo);
                            // Claim type 1 marks the ordinary sheep path; freeSheepIsClaim sends 2
                            // under the same key, so the order screen can tell the two apart.
                            bundle.putInt("bundleKeyClaimTypeKey", 1);
                            bundle.putString("bundleKeyActivityKey","bundleKeyActivityKey");
                            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                            // ProductsOrderActivity in the task to the front instead of stacking a
                            // new instance.
                            StartActivityUtils.startActivity(context, ProductsOrderActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }else {
                            ToastUtils.makeText(FreeSheep.getInstance(),"当前的小羊不可领取",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached for a null result, a failure code and both status outcomes, so the
                // indicator opened above is closed on every success-callback path.
                dismissLoading();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });

    }
    /**
     * Same flow as sheepIsClaim against the free-sheep endpoint, with two differences: the sheep
     * is claimable when status is "1" rather than "0", and the bundle carries claim type 2.
     */
    public void freeSheepIsClaim( Context context,final SheepInfoBean sheepInfo){

        final String uid = FreeSheep.getInstance().getUserId_2();
        final String token = FreeSheep.getInstance().getToken();
        if (Utils.loginTimeOut(uid,token, (Activity) context)) return;
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("user_id",uid);
            jsonObject.put("token",token);
            jsonObject.put("sheep_id",sheepInfo.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        showLoading();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/fic_sheep/sheep_is_claim",FREE_SHEEP_IS_CLAIM_TAG,jsonObject,new VolleyInterface(){

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        String status = result.getJsonData().optString("status");
                        // Example: a reply with code "1" and status "0" opens the order screen in
                        // sheepIsClaim but shows the not-claimable toast here.
                        if("1".equals(status)){
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("bundleKeySheepInfoKey", sheepInfo);
                            bundle.putInt("bundleKeyClaimTypeKey",2);
                            bundle.putString("bundleKeyActivityKey","bundleKeyActivityKey");
                            StartActivityUtils.startActivity(context, ProductsOrderActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }else {
                            ToastUtils.makeText(FreeSheep.getInstance(),"当前的小羊不可领取",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                dismissLoading();
            }

            @Override
            public void onMyError(VolleyError error) {

                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });

    }


    /**
     * Checks free-claim state with the caller's JSON body; is_claim "0" chains to getFreeClaimList
     * with the same body, any other value reports code 1 to the claim listener.
     */
    public void isFreeClaim(final JSONObject jsonObj) {
        showLoading();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/fic_sheep/is_claim",IS_FREE_CLAIM_SHEEP_TAG,jsonObj,new VolleyInterface(){

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        String isClaim=result.getJsonData().optString("is_claim");
                        if("0".equals(isClaim)){
                            // getFreeClaimList does not show the indicator itself, so the one
                            // shown above stays up until that second request's callback dismisses
                            // it.
                            getFreeClaimList(jsonObj);
                        }else {
                            // When a claim listener is set, this branch does not dismiss the
                            // indicator; it is dismissed here only when no listener is set.
                            if(mClaimListener!=null){
                                mClaimListener.claimListener(1);
                            }else {
                                dismissLoading();
                            }
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                }else {
                    dismissLoading();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Fetches the free sheep already claimed; on code "1" with data, parseHasFreeClaimJson
     * delivers the list, and the indicator is closed after any outcome.
     */
    public void getHasFreeClaimList(JSONObject jsonObject){
        showLoading();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/fic_sheep/claim_list",GET_HAS_FREE_CLAIM_LIST,jsonObject,new VolleyInterface(){

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        JSONObject json = result.getJsonData();
                        if (json != null) {
                            parseHasFreeClaimJson(json);
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                dismissLoading();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Builds SheepInfoBeans from the claim_list array; a missing or empty array sends nothing, so
     * the claim listener's claimList is not called at all in that case.
     */
    private void parseHasFreeClaimJson(JSONObject json) {
        JSONArray arr=json.optJSONArray("claim_list");
        if(arr!=null&&arr.length()>0){
            List<SheepInfoBean> list = new ArrayList<SheepInfoBean>();
            for(int i=0;i<arr.length();i++){
                JSONObject jsonObject=arr.optJSONObject(i);
                SheepInfoBean b=new SheepInfoBean();
                b.setId(jsonObject.optInt("id"));
                // The formatted time is concatenated with "" so the setter always gets a String,
                // whatever type formatTime returns.
                b.setCreateTime(""+ DateUtils.formatTime("yyyy-MM-dd HH:mm:ss",jsonObject.optString("createTime")));
                b.setSheepImg(jsonObject.optString("sheepImg"));
                b.setDeviceLatitude(jsonObject.optString("deviceLatitude"));
                b.setDeviceLongitude(jsonObject.optString("deviceLongitude"));
                b.setGender(jsonObject.optInt("gender"));
                b.setSheepName(jsonObject.optString("sheepNickname"));
                b.setDeviceId(jsonObject.optInt("deviceId"));
                b.setBirthDay(jsonObject.optString("birthDay"));
                // The breed id is read here but not in parseClaimList, so beans from the other
                // list leave it at its default.
                b.setSheepBreedsId(jsonObject.optInt("sheepBreedsId"));
                b.setUserName(jsonObject.optString("nickname"));
                list.add(b);
            }
            if(mClaimListener!=null){
                mClaimListener.claimList(list);
            }
        }
    }

    /**
     * Posts for the free sheep that can still be claimed and parses the reply with parseClaimList;
     * it never calls showLoading, so a direct caller gets only the dismiss at the end.
     */
    public void getFreeClaimList(JSONObject jsonObject){
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/fic_sheep/list",GET_CAN_FREE_CLAIM_SHEEP_LIST_TAG,jsonObject,new VolleyInterface(){

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        JSONObject json = result.getJsonData();
                        if (json != null) {
                           parseClaimList(result.getJsonData());
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                dismissLoading();
            }
            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Checks ordinary claim state; is_claim "0" chains to getSheepList with the same body, any
     * other value sends code 2 to the claim listener, and loading is handled as in isFreeClaim.
     */
    public void isClaim(final JSONObject jsonObj) {
        showLoading();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep/is_claim",IS_CLAIM_SHEEP_TAG,jsonObj,new VolleyInterface(){

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        String isClaim=result.getJsonData().optString("is_claim");
                        if("0".equals(isClaim)){
                            getSheepList(jsonObj);
                        }else {
                            if(mClaimListener!=null){
                                mClaimListener.claimListener(2);
                            }else {
                                dismissLoading();
                            }
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                        dismissLoading();
                    }
                }else {
                    dismissLoading();
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Fetches the user's claimed sheep into parseClaimList; like getFreeClaimList it dismisses but
     * never shows the loading indicator.
     */
    public void getClaimList(JSONObject jsonObject) {
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep/sheep_user_list",GET_CLAIM_SHEEP_LIST_TAG,jsonObject,new VolleyInterface() {

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        JSONObject json = result.getJsonData();
                        if (json != null) {
                           parseClaimList(result.getJsonData());
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                dismissLoading();
            }
            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }
    /**
     * Reads the sheepList array into beans with formatted create times and passes them to
     * claimList; a missing or empty array sends nothing to the listener.
     */
    public void parseClaimList(JSONObject json){
        JSONArray arr=json.optJSONArray("sheepList");
        if(arr!=null&&arr.length()>0){
            List<SheepInfoBean> list = new ArrayList<SheepInfoBean>();
            for(int i=0;i<arr.length();i++){
                JSONObject jsonObject=arr.optJSONObject(i);
                SheepInfoBean b=new SheepInfoBean();
                b.setId(jsonObject.optInt("id"));
                b.setCreateTime(""+ DateUtils.formatTime("yyyy-MM-dd HH:mm:ss",jsonObject.optString("createTime")));
                b.setSheepImg(jsonObject.optString("sheepImg"));
                b.setDeviceLatitude(jsonObject.optString("deviceLatitude"));
                b.setDeviceLongitude(jsonObject.optString("deviceLongitude"));
                b.setGender(jsonObject.optInt("gender"));
                b.setSheepName(jsonObject.optString("sheepNickname"));
                b.setDeviceId(jsonObject.optInt("deviceId"));
                b.setBirthDay(jsonObject.optString("birthDay"));
                b.setUserName(jsonObject.optString("nickname"));
                list.add(b);
            }
            if(mClaimListener!=null){
                mClaimListener.claimList(list);
            }
        }
    }

    /**
     * Second step of isClaim: loads claimable sheep and passes the data to parseCanClaimList,
     * closing the indicator that isClaim opened.
     */
    public void getSheepList(JSONObject jsonObj) {
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep/sheep_list",CLAIM_SHEEP_LIST_TAG,jsonObj,new VolleyInterface() {

            @Override
            public void onMySuccess(HttpResponse result) {
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    if ("1".equals(code)) {
                        parseCanClaimList(result.getJsonData());
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(),Toast.LENGTH_SHORT).show();
                    }
                }
                // On the code "1" path parseCanClaimList has already dismissed, so dismiss runs
                // twice there; this call covers the failure-code and null-result paths.
                dismissLoading();
            }
            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * Unlike the other parsers, this one calls the sheep-info listener even when the data is null
     * or sheepList is empty, so the listener receives an empty list rather than nothing.
     */
    private void parseCanClaimList(JSONObject result) {
        List<SheepInfoBean> sheepInfoBeanList = new ArrayList<>();
        if(result!=null){
            JSONArray arr=result.optJSONArray("sheepList");
            if(arr!=null&&arr.length()>0){
                for(int i=0;i<arr.length();i++){
                    JSONObject json=arr.optJSONObject(i);
                    SheepInfoBean b=new SheepInfoBean();
                    b.setBirthDay(json.optString("birthDay"));
                    // createTime is stored as the raw server string here, while parseClaimList and
                    // parseHasFreeClaimJson pass it through DateUtils.formatTime first.
                    b.setCreateTime(json.optString("createTime"));
                    b.setDeviceId(json.optInt("deviceId"));
                    b.setDeviceLatitude(json.optString("deviceLatitude"));
                    b.setDeviceLongitude(json.optString("deviceLongitude"));
                    // Gender goes to setSheepGender here, while the two claim-list parsers use
                    // setGender.
                    b.setSheepGender(json.optInt("gender"));
                    b.setId(json.optInt("id"));
                    b.setSheepBreedsId(json.optInt("sheepBreedsId"));
                    b.setSheepImg(json.optString("sheepImg"));
                    sheepInfoBeanList.add(b);
                }
            }
        }
        // The list is delivered before the indicator is dismissed, so the listener runs while the
        // indicator is still showing.
        if(mListener!=null){
            mListener.claimSheepListListener(sheepInfoBeanList);
        }
        dismissLoading();
    }

    /**
     * Builds the sheep list from the in-memory arrays without a request, one bean per mUrlArr
     * entry (currently one), and shows and dismisses the loading indicator within the same call.
     */
    public void getData() {
        if (mLoadingListener != null) {
            mLoadingListener.show();
        }
        List<SheepInfoBean> list = new ArrayList<>();
        for (int i = 0; i < mUrlArr.length; i++) {
            SheepInfoBean bean = new SheepInfoBean();
            bean.setUrl(mUrlArr[i]);
            bean.setSheepName(mNameArr[i]);
            bean.setLatitude(latitudeArr[i]);
            bean.setLongitude(longitudeArr[i]);
            list.add(bean);
        }
        if (mListener != null) {
            mListener.sheepInfoListener(list);
        }
        if (mLoadingListener != null) {
            mLoadingListener.dismiss();
        }
    }

    /**
     * Null-safe so requests still run when no loading listener has been registered.
     */
    private void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.show();
        }
    }

    /**
     * Null-safe like showLoading; each request path aims to pair one dismiss with the show before
     * it.
     */
    private void dismissLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.dismiss();
        }
    }

    public void setOnSheepInfoListener(OnSheepInfoListener listener) {
        this.mListener = listener;
    }

    public void setOnLoadingListener(OnLoadingListener loadingListener) {
        this.mLoadingListener = loadingListener;
    }

    public void setOnClaimListener(OnClaimListener listener){
        this.mClaimListener=listener;
    }
    /**
     * Cancels queued and in-flight requests for all eight tags on the shared Volley queue,
     * including those from chained calls.
     */
    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(IS_CLAIM_SHEEP_TAG);
        FreeSheep.getHttpQueue().cancelAll(CLAIM_SHEEP_LIST_TAG);
        FreeSheep.getHttpQueue().cancelAll(GET_CLAIM_SHEEP_LIST_TAG);
        FreeSheep.getHttpQueue().cancelAll(IS_FREE_CLAIM_SHEEP_TAG);
        FreeSheep.getHttpQueue().cancelAll(GET_CAN_FREE_CLAIM_SHEEP_LIST_TAG);
        FreeSheep.getHttpQueue().cancelAll(FREE_SHEEP_IS_CLAIM_TAG);
        FreeSheep.getHttpQueue().cancelAll(SHEEP_IS_CLAIM_TAG);
        FreeSheep.getHttpQueue().cancelAll(GET_HAS_FREE_CLAIM_LIST);
    }


    /**
     * Implemented by callers of isClaim, isFreeClaim and the list requests that feed
     * parseClaimList or parseHasFreeClaimJson.
     */
    public interface OnClaimListener{
        /**
         * requestCode is 1 when isFreeClaim finds is_claim not "0", and 2 when isClaim does.
         */
        void claimListener(int requestCode);
        /**
         * Receives only non-empty lists, because both callers skip the call when the source array
         * is missing or empty.
         */
        void claimList(List<SheepInfoBean> list);
    }
}
