/*
 * Loads the home page data in two chained POST requests, turns the reply into a HomeInfoBean, and
 * reports the results through HomeInfoListener while driving a loading indicator through
 * OnLoadingListener. getHomeInfo sends the first request. If the reply code is "1", parseHomeInfo
 * builds the bean, hands it to the listener and then calls isClaim. isClaim sends the claim-status
 * request, stores the result in FreeSheep and passes the raw "is_claim" string to
 * onIsClaimSheepListener. Both requests carry fixed tags, so cancelReq can drop them from the
 * shared queue. Both listeners are optional: when one is unset, its calls are skipped, but
 * FreeSheep flags are still updated.
 */
package com.quavovik.yydy.fragment.homePage;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.HomeActivityBean;
import com.quavovik.yydy.bean.HomeInfoBean;
import com.quavovik.yydy.bean.PageImgBean;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页model
 */

public class Home {
    /**
     * Tag for the home-info request; cancelReq cancels by this tag in the app-wide queue.
     */
    private static final String GET_HOME_INFO_TAG = "getHomeInfoTag";
    /**
     * Tag for the claim-status request; cancelReq uses it as well.
     */
    private static final String IS_CLAIM_TAG = "userIsClaimTag";
    private OnLoadingListener mLoadingListener;
    /**
     * When this is null, the parsed bean and the claim result are dropped.
     */
    private HomeInfoListener mHomeInfoListener;

    /**
     * 首页数据加载成功后的回调监听
     */
    public interface HomeInfoListener {
        /**
         * 首页所有数据加载解析成功后回调
         *
         * @param bean 首页的所有数据实体类对象
         */
        void onHomeInfoListener(HomeInfoBean bean);

        /**
         * 获取首页信息之后,再次判断当前用户是不是已认养的
         * @param isClaim 0 未认养 1  已认养
         */
        void onIsClaimSheepListener(String isClaim);
    }

    /**
     * 获取首页图片、名称(除用户相关的有关信息)
     */
    public void getHomeInfo(JSONObject json, final Context context) {
        // Both the success path and the error path below dismiss the loading view this call shows.
        showLoading();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/hm/home_info", GET_HOME_INFO_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                // A null result skips parsing and the toast but still reaches dismissLoading.
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getCode();
                    // Only the code string "1" counts as success; any other code, including null,
                    // shows the server's message and notifies no listener.
                    if ("1".equals(code)) {
                        parseHomeInfo(result.getJsonData());
                        // The claim check starts only after parseHomeInfo has already delivered
                        // the bean, so onHomeInfoListener always fires before
                        // onIsClaimSheepListener.
                        isClaim(context);
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                dismissLoading();
            }

            @Override
            public void onMyError(VolleyError error) {
                // A network failure shows a generic string resource and never reaches either
                // listener.
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
                dismissLoading();
            }
        });
    }

    /**
     * 判断当前登录用户是不是已领养
     */
    public void isClaim(Context context) {
        showLoading();
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // The context is cast to Activity, so a non-Activity context throws ClassCastException
        // here. When loginTimeOut returns true, no request is sent.
        boolean flag = Utils.loginTimeOut(uid, token, (Activity) context);
        if (!flag) {
            //用户未超时
            JSONObject json = new JSONObject();
            // If put fails, the stack trace is printed and the request is still sent with whatever
            // fields were added.
            try {
                json.put("user_id", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep/is_claim", IS_CLAIM_TAG, json, new VolleyInterface() {
                @Override
                public void onMySuccess(HttpResponse result) {
                    if (result != null) {
                        Logger.i(result.getResponseStr());
                        Logger.json(result.getJsonData().toString());
                        String code = result.getCode();
                        if ("1".equals(code)) {
                            //1 代表已认养 0 代表未认养
                            String isClaim = result.getJsonData().optString("is_claim");
                            // The global flag is set before the listener runs, so code in the
                            // listener reads the new value.
                            FreeSheep.getInstance().setClaim("1".equals(isClaim));
                            if (mHomeInfoListener != null) {
                                mHomeInfoListener.onIsClaimSheepListener(isClaim);
                            }
                        } else {
                            ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    dismissLoading();
                }

                @Override
                public void onMyError(VolleyError error) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
                    dismissLoading();
                }
            });

        }
    }

    /**
     * Builds the bean from the "1"-coded reply. Each list is set on the bean only when its array
     * exists and is non-empty; otherwise that setter is never called. The method ends by notifying
     * the listener synchronously, still inside the request callback.
     */
    private void parseHomeInfo(JSONObject json) {
        HomeInfoBean bean = new HomeInfoBean();
        JSONArray pageImgArr = json.optJSONArray("page_img");
        if (pageImgArr != null && pageImgArr.length() > 0) {
            List<PageImgBean> pageImgBeanList = new ArrayList<>();
            for (int i = 0; i < pageImgArr.length(); i++) {
                JSONObject pageImg = pageImgArr.optJSONObject(i);
                PageImgBean pageImgBean = new PageImgBean();
                pageImgBean.setId(pageImg.optInt("id"));
                pageImgBean.setPageType(pageImg.optInt("pageType"));
                pageImgBean.setUrl(pageImg.optString("url"));
                pageImgBeanList.add(pageImgBean);
            }
            bean.setPageImgList(pageImgBeanList);
        }
        //首页用户免费认养
        String isClaim = json.optString("is_claim");
        // This free-claim flag comes from the home reply and is stored separately from the
        // setClaim flag that isClaim stores; for example "1" gives true, while "0" or a missing
        // key gives false.
        FreeSheep.getInstance().setFreeClaim("1".equals(isClaim));
        bean.setIsClaim(isClaim);//1是已经领取绵羊了 0是没有领取绵羊
        JSONObject showInfoJson = json.optJSONObject("show_info");
        // Products and moments sit under "show_info", while "page_img", "is_claim" and
        // "activity_img" are read from the top level.
        JSONArray productArr = showInfoJson.optJSONArray("productsList");
        if (productArr != null && productArr.length() > 0) {
            List<Product> productList = new ArrayList<>();
            for (int i = 0; i < productArr.length(); i++) {
                JSONObject productJson = productArr.optJSONObject(i);
                Product product = new Product();

                product.setId(productJson.optString("id"));
                product.setImage(productJson.optString("image"));
                product.setUnit(productJson.optString("unit"));
                product.setNumber(productJson.optInt("number"));
                // The JSON "count" goes to setCountMax, "products" to the title and "sale" to the
                // sales count; the bean names differ from the keys.
                product.setCountMax(productJson.optInt("count"));
                product.setTitle(productJson.optString("products"));
                product.setSales(productJson.optInt("sale"));
                productList.add(product);
            }
            bean.setProductList(productList);
        }
        JSONArray circleArr = showInfoJson.optJSONArray("momentsList");
        if (circleArr != null && circleArr.length() > 0) {
            List<SheepCircleMsgBean> circleList = new ArrayList<>();
            for (int i = 0; i < circleArr.length(); i++) {
                JSONObject circleJson = circleArr.optJSONObject(i);
                SheepCircleMsgBean circleMsgBean = new SheepCircleMsgBean();
                circleMsgBean.setId(circleJson.optString("id"));
                circleMsgBean.setContent(circleJson.optString("content"));
                // DateUtils reformats "created" with this pattern; the "" + turns whatever it
                // returns into a String, so a null becomes the text "null".
                circleMsgBean.setCreateDate("" + DateUtils.formatTime("yyyy-MM-dd HH:mm:ss", circleJson.optString("created")));
                circleMsgBean.setName(circleJson.optString("nickname"));
                circleMsgBean.setDis(circleJson.optString("dis"));//显示所有绵羊动态的时候,加上与绵羊的关系
                circleMsgBean.setDig(circleJson.optString("dig"));
                // The key is read exactly as "avator".
                circleMsgBean.setAvatar(circleJson.optString("avator"));
                circleMsgBean.setShareCount(circleJson.optString("shareCount"));
                JSONArray mediaArr = circleJson.optJSONArray("media");
                // Each moment gets a non-null media list: it is empty when "media" is absent, and
                // entries that are not objects are skipped.
                List<String> mediaList = new ArrayList<>();
                for (int j = 0; mediaArr != null && j < mediaArr.length(); j++) {
                    JSONObject mediaJson = mediaArr.optJSONObject(j);
                    if (mediaJson != null) {
                        String url = mediaJson.optString("url");
                        mediaList.add(url);
                    }
                }
                circleMsgBean.setMediaList(mediaList);
                circleList.add(circleMsgBean);
            }
            bean.setCircleInfoList(circleList);
        }
        JSONArray activityArr = json.optJSONArray("activity_img");
        if (activityArr != null && activityArr.length() > 0) {
            List<HomeActivityBean> activityList = new ArrayList<>();
            for (int i = 0; i < activityArr.length(); i++) {
                JSONObject activityJson = activityArr.optJSONObject(i);
                HomeActivityBean activityBean = new HomeActivityBean();
                activityBean.setId(activityJson.optInt("id"));
                activityBean.setActivityId(activityJson.optInt("activityId"));
                activityBean.setUrl(activityJson.optString("url"));
                activityBean.setActivityUrl(activityJson.optString("activityUrl"));
                activityBean.setActivityType(activityJson.optInt("activityType"));
                activityList.add(activityBean);
            }
            bean.setActivityList(activityList);
        }
        // Only after every section is parsed does the listener receive the bean.
        if (mHomeInfoListener != null) {
            mHomeInfoListener.onHomeInfoListener(bean);
        }
    }

    private void showLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.show();
        }
    }

    private void dismissLoading() {
        if (mLoadingListener != null) {
            mLoadingListener.dismiss();
        }
    }

    public void setOnLoadingListener(OnLoadingListener loadingListener) {
        mLoadingListener = loadingListener;
    }

    public void setOnHomeInfoListener(HomeInfoListener listener) {
        mHomeInfoListener = listener;
    }

    /**
     * Volley does not deliver responses for cancelled requests, so neither listener nor
     * dismissLoading runs for them. HomeFragment dismisses its loading view itself before calling
     * this.
     */
    public void cancelReq() {
        FreeSheep.getHttpQueue().cancelAll(GET_HOME_INFO_TAG);
        FreeSheep.getHttpQueue().cancelAll(IS_CLAIM_TAG);
    }
}
