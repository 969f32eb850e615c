/*
 * Shows the home page: an activity banner, a grid of hot-sale products, a list of moments and a
 * claim entry. It owns a Home model and registers itself as both the loading listener and the
 * result listener. It requests data in onCreateView and again whenever it becomes visible after
 * the first time. Results fill the adapters and the banner and raise mClaimStatus (0 none, 1 free
 * claim, 2 claimed), which decides where the claim entry and banner clicks lead. On first launch,
 * detected through a SharedPreferences key, the fragment sends the user to MainActivity.toMySheep
 * once the claim check returns. Pending requests are cancelled on a key press while loading and in
 * onDestroy.
 */
package com.quavovik.yydy.fragment.homePage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.claim.ClaimActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.activity.sheepCircle.SheepCircleActivity;
import com.quavovik.yydy.activity.shop.ProductsDetailActivity;
import com.quavovik.yydy.adapter.HomeCircleAdapter;
import com.quavovik.yydy.adapter.HomeProductAdapter;
import com.quavovik.yydy.bean.HomeActivityBean;
import com.quavovik.yydy.bean.HomeInfoBean;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.fragment.BaseFragment;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.MyListView;
import com.quavovik.yydy.views.NoScrollGridView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页Fragment
 */

public class HomeFragment extends BaseFragment implements OnLoadingListener, Home.HomeInfoListener {
    private View mView;
    private Home mHome;
    private MyListView mCircleView;
    private NoScrollGridView mProductView;
    private HomeProductAdapter mProductAdapter;
    private HomeCircleAdapter mCircleAdapter;
    private LinearLayout mClaimLayout;
    private Banner mBanner;
    /**
     * This list maps banner click positions to activities; it stays null until the first result
     * arrives.
     */
    private List<HomeActivityBean> mActivityList;
    private LinearLayout mProductMoreLayout;
    private LinearLayout mNewsMoreLayout;

    /**
     * 当前用户的领养状态
     * 0 未领取 1 首页已免费领取 2 已认养
     */
    private int mClaimStatus = 0;
    /**
     * This is true only on the run that first writes the "isFirst" preference, and it is cleared
     * after the first claim result.
     */
    private boolean mIsFirst = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_home_layout, container, false);
        mHome = new Home();
        mHome.setOnLoadingListener(this);
        mHome.setOnHomeInfoListener(this);
        // An empty value means the key was never saved; any non-empty value counts as seen, and
        // "sheep" is only a marker.
        final String first = SharedPreferencesUtils.getStringData(mActivity, "isFirst", "");
        if (!TextUtils.isEmpty(first)){
            //不是第一次登陆
            mIsFirst = false;
        }else {
            mIsFirst = true;
            SharedPreferencesUtils.saveStringData(mActivity, "isFirst", "sheep");
        }
        // Views, adapters and click handlers are set up before initData, so onHomeInfoListener
        // finds the adapters and banner already in place.
        initView();
        initLoading(mView);
        initEvent();
        initData();

        return mView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger.i("isVisibleToUser = " + isVisibleToUser + "  FreeSheep.isFirst() = " + FreeSheep.isFirst());
        // While FreeSheep.isFirst() is true, becoming visible does not reload, because
        // onCreateView has already loaded. The first visible event clears the flag, so every later
        // visible event calls initData.
        if (isVisibleToUser && !FreeSheep.isFirst()) {
            //加载数据
            initData();
        }
        if (isVisibleToUser) {
            FreeSheep.setFirst(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // This is the same timeout check as in Home.isClaim; when it returns true, nothing is
        // requested.
        boolean flag = Utils.loginTimeOut(uid, token, mActivity);
        if (!flag) {
            //用户未超时,加载数据
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // mActivity is the context that Home.isClaim later casts to Activity.
            mHome.getHomeInfo(json, mActivity);
        }

    }

    private void initView() {
        mProductView = (NoScrollGridView) mView.findViewById(R.id.home_page_hot_sale_grid_view);
        mCircleView = (MyListView) mView.findViewById(R.id.home_page_circle_list);
        mClaimLayout = (LinearLayout) mView.findViewById(R.id.home_page_claim_layout);
        mBanner = (Banner) mView.findViewById(R.id.home_page_banner);
        mProductMoreLayout = (LinearLayout) mView.findViewById(R.id.home_page_product_more_layout);
        mNewsMoreLayout = (LinearLayout) mView.findViewById(R.id.home_page_news_more_layout);
        // The banner starts with an empty image list; onHomeInfoListener later fills it through
        // update.
        mBanner.setImages(new ArrayList<>())
                .setImageLoader(new GlideImageLoader())
                .start();
        mCircleView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mCircleView.setVerticalScrollBarEnabled(false);
        mCircleView.setDivider(null);
        //热卖商品
        mProductAdapter = new HomeProductAdapter(mActivity);
        mProductView.setAdapter(mProductAdapter);
        //绵羊圈
        mCircleAdapter = new HomeCircleAdapter(mActivity);
        mCircleView.setAdapter(mCircleAdapter);
    }

    private void initEvent() {
        mClaimLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领养
                Bundle bundle = new Bundle();
                // The claim activity receives the current status and type 1 from this entry; the
                // banner path sends type 2 instead.
                bundle.putInt("bundleKeyClaimFlagKey", mClaimStatus);
                bundle.putInt("bundleKeyClaimTypeKey", 1);
                StartActivityUtils.startActivity(mActivity, ClaimActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            }
        });
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                //选择活动
                if (mActivityList != null && position < mActivityList.size()) {
                    HomeActivityBean bean = mActivityList.get(position);
                    int type = bean.getActivityType();
                    // Activity type 1 goes to My Sheep when the status is 1 or 2, or to
                    // ClaimActivity when it is 0. Type 2 opens the product detail with pid "10".
                    // Other types do nothing.
                    if (type == 1){
                        //跳转到认领页面
                        if (mClaimStatus == 2 || mClaimStatus == 1){
                            //跳转到我的绵羊界面
                            ((MainActivity)mActivity).toMySheep();
                        }else {
                            //领养
                            Bundle bundle = new Bundle();
                            bundle.putInt("bundleKeyClaimFlagKey", mClaimStatus);
                            bundle.putInt("bundleKeyClaimTypeKey", 2);
                            StartActivityUtils.startActivity(mActivity, ClaimActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }
                    }else if (type == 2) {
                        //跳转到商品界面
                        Intent intent = new Intent(mActivity, ProductsDetailActivity.class);
                        intent.putExtra("pid", "10");
                        startActivity(intent);
                    }
                }
            }
        });
        mProductMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mActivity).setShopPage();
            }
        });
        mNewsMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivityUtils.startActivity(mActivity, SheepCircleActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again on each resume so the key listener below receives key events.
        getFocus();
    }

    private void getFocus() {
        getView().setFocusable(true);
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // While the loading view is showing, any key event dismisses it, cancels both requests and
        // is consumed. Otherwise it returns false and the event passes on.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                if (isShowing()) {
                    dismiss();
                    if (mHome != null) {
                        mHome.cancelReq();
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps queued responses from reaching this fragment after it is
        // destroyed.
        if (mHome != null) {
            mHome.cancelReq();
        }
    }

    /**
     * This and the two methods below pass straight to BaseFragment; show and dismiss are what Home
     * calls through OnLoadingListener.
     */
    @Override
    public void show() {
        super.show();
    }

    @Override
    public void show(String text) {
        super.show(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onHomeInfoListener(final HomeInfoBean bean) {
        //热卖商品
        mProductAdapter.setItems(bean.getProductList());
        mProductAdapter.setOnItemClickListener(new HomeProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Product data) {
                //点击热卖商品
                Intent intent = new Intent(mActivity, ProductsDetailActivity.class);
                // The product id is read from the bean captured for this result, indexed by the
                // clicked position.
                intent.putExtra("pid", bean.getProductList().get(position).getId());
                startActivity(intent);
            }
        });
        //绵羊圈
        mCircleAdapter.setItems(bean.getCircleInfoList());

        String isClaim = bean.getIsClaim();
        // The status is only raised to 1 here and never reset to 0. On a refresh, a status of 2
        // becomes 1 until onIsClaimSheepListener sets it back to 2.
        if ("1".equals(isClaim)){
            mClaimStatus = 1;
        }
        //活动
        mActivityList = bean.getActivityList();
        // URLs are added in list order, so a banner position matches the same index in
        // mActivityList.
        if (mActivityList != null && mActivityList.size() > 0) {
            mBanner.setVisibility(View.VISIBLE);
            List<String> bannerList = new ArrayList<>();
            for (int i = 0; i < mActivityList.size(); i++) {
                HomeActivityBean activityBean = mActivityList.get(i);
                bannerList.add(activityBean.getUrl());
            }
            mBanner.update(bannerList);
        } else {
            mBanner.setVisibility(View.GONE);
        }

    }

    @Override
    public void onIsClaimSheepListener(String isClaim) {
        // Only "1" sets the status to 2; any other value leaves it unchanged.
        if ("1".equals(isClaim)) {
            mClaimStatus = 2;
        }
        //第一次登陆跳转我的绵羊或者领养绵羊
        if(mIsFirst){
            ((MainActivity) mActivity).toMySheep();
            // Clearing the flag limits the first-launch jump to My Sheep to one time, whatever the
            // claim status.
            mIsFirst = false;
        }
    }

}
