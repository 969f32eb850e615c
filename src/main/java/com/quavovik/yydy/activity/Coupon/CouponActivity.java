/*
 * Shows the user's coupons in a list with pull-to-refresh and paging on scroll. When opened from
 * the product order page, it also lets the user pick one coupon and send it back. create() wires a
 * Coupon loader to this activity as both its result listener and its refresh listener, initView()
 * sets the adapter mode and loads page 1, and scrolling to the last item asks for the next page.
 * The paging state (mPage, mIsHasData, mIsLoading) is shared by the scroll listener, the refresh
 * handlers and the two result callbacks.
 */
package com.quavovik.yydy.activity.Coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.adapter.CouponAdapter;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *
 * 我的优惠券
 */
public class CouponActivity extends BaseCompatNoTitleActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        CouponAdapter.CouponAdapterListener,
        CouponAdapter.OnItemClickListener,
        Coupon.CouponListener,
        OnOrderCenterRefreshListener {

    /**是否有更多数据*/
    private boolean mIsHasData = true;

    /**分页数据，默认从第一页开始*/
    private int mPage = 1;

    /** 是否正在加载数据*/
    private boolean mIsLoading = false;

    /**刷新控件*/
    private SwipeRefreshLayout mRefreshLayout;

    /**recyclerView*/
    private RecyclerView mRecyclerView;

    /**LinearLayoutManager*/
    private LinearLayoutManager mLayoutManager;

    /**返回按钮*/
    private MaterialRippleLayout mBack;

    /**适配器*/
    private CouponAdapter mAdapter;

    /**标题*/
    private TextView mTitle;

    /**一键返回顶部*/
    private MaterialRippleLayout mTopLayout;

    /**
     * 优惠券数据
     * */
    private Coupon mCoupon;

    /**没有数据显示*/
    private TextView mNoDataTv;

    /** 优惠券数据列表*/
    private List<CouponResult.CouponInfo> mDataList = new ArrayList<>();

    /**标识activity从何处进入*/
    private String mPageFlag;

    /**完成选择*/
    private LinearLayout mCommitLayout;

    /**当前结算时需要支付的金额*/
    private float mTotalPrice;

    /**选择的商品IDs*/
    private String mGoodIds;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_coupon);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        int flagTranslucentStatus = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // The translucent status flag is ORed in, so flags already on the window are kept.
        attributes.flags |= flagTranslucentStatus;
        window.setAttributes(attributes);

        // The loader reports back to this activity both for results and for the refresh spinner.
        mCoupon = new Coupon();
        mCoupon.setOnCouponListenerListener(this);
        mCoupon.setOnOrderCenterRefreshListener(this);

        getData();
    }

    /**
     * Fills mPageFlag, mTotalPrice and mGoodIds from the intent; initView() branches on them. The
     * price and ids are read only when the flag is "productOrderPage", and a missing price extra
     * gives -1.
     */
    private void getData() {
        Intent intent = getIntent();
        if(intent != null){
            mPageFlag = intent.getStringExtra("bundleKeyActivityKey");
            if("productOrderPage".equals(mPageFlag)){
                mTotalPrice = intent.getFloatExtra("total_p",-1);
                mGoodIds = intent.getStringExtra("good_id");
            }

        }
    }

    @Override
    protected void initView() {
        super.initView();

        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);

        mTitle.setText(R.string.coupon_title_text);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.coupon_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.coupon_recycler_view);
        mNoDataTv = (TextView) findViewById(R.id.coupon_no_data_tv);
        mCommitLayout = (LinearLayout) findViewById(R.id.ll_coupon_commit);

        Utils.setRefreshViewColor(mRefreshLayout);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new CouponAdapter();
        // Adapter mode 2 is coupon selection for an order, with the price, the product ids and the
        // commit bar shown. Mode 1 is a plain list with the commit bar hidden.
        if("productOrderPage".equals(mPageFlag)){
            mAdapter.setPrice(mTotalPrice);
            mAdapter.setIds(mGoodIds);
            mAdapter.setPageFlag(2);
            mCommitLayout.setVisibility(View.VISIBLE);
        }else{
            mAdapter.setPageFlag(1);
            mCommitLayout.setVisibility(View.GONE);
        }
        mAdapter.setOnItemClickListener(this);
        mAdapter.setCouponAdapterListener(this);

        mTopLayout = (MaterialRippleLayout) findViewById(R.id.coupon_top_layout);
        mRecyclerView.setAdapter(mAdapter);
        mNoDataTv.setVisibility(View.GONE);
        mTopLayout.setVisibility(View.GONE);

        mTitle.setText(R.string.coupon_title_text);

        // The first load uses mPage, which starts at 1.
        getCouponAll(mPage);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        //返回按钮
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //一键返回顶部
        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page only while more data is expected, once scrolling stops on
                // the last adapter item, and when no load is running. Example: with 10 items and
                // the last visible position at 9, 9 + 1 == 10, so page 2 is requested.
                if(mIsHasData){
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    if (newState == RecyclerView.SCROLL_STATE_IDLE
                            && lastVisibleItem + 1 == mAdapter.getItemCount() && !mIsLoading) {
                        mPage += 1;
                        getCouponAll(mPage);
                        // Set after the request is queued; the reply comes back through a later
                        // callback, which clears this flag again.
                        mIsLoading = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The back-to-top button is hidden while the first item is the first visible row.
                int pos = mLayoutManager.findFirstVisibleItemPosition();
                int visibility = pos == 0 ? View.GONE : View.VISIBLE;
                mTopLayout.setVisibility(visibility);
            }
        });
        //完成
        mCommitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gets the index of the first checked coupon, or -1 when none is checked.
                int index = getSelect();
                if(index < 0){
                    ToastUtils.makeText(FreeSheep.getInstance(), "请选择要使用的优惠券", Toast.LENGTH_SHORT).show();
                }else{
                    // Guards against an index that is out of range for the current list.
                    if(index < mDataList.size()){
                        CouponResult.CouponInfo coupon = mDataList.get(index);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("couponInfoKey",coupon);
                        // The chosen coupon goes back as a Serializable under "couponInfoKey".
                        // REORDER_TO_FRONT brings a running order activity forward rather than
                        // stacking a new one.
                        StartActivityUtils.startActivity(CouponActivity.this, ProductsOrderActivity.class,bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        finish();
                    }
                }
            }
        });
    }

    /**
     * Scans in order and returns the first checked index; an empty list gives -1.
     */
    private int getSelect() {
        if(mDataList == null || mDataList.size() == 0){
            return  -1;
        }
        for(int i = 0; i < mDataList.size(); i++){
            if(mDataList.get(i).isChecked()){
                return  i;
            }
        }
        return  -1;
    }

    @Override
    public void onRefresh() {
        // The page is reset here, but the old items are cleared only when the page-1 reply arrives
        // in onGetCouponSuccess, so the list stays on screen until then.
        mPage = 1;
        mIsHasData = true;
        getCouponAll(mPage);
    }

    /**
     * 关闭刷新
     */
    private void closeSwipeRefresh() {
        // Only changes the refresh state when it differs, so repeated open or close calls do
        // nothing extra.
        if (mRefreshLayout != null) {
            if (mRefreshLayout.isRefreshing())
                mRefreshLayout.setRefreshing(false);
        }
    }

    private void openSwipRefresh() {
        if (mRefreshLayout != null) {
            if(! mRefreshLayout.isRefreshing()){
                mRefreshLayout.setRefreshing(true);
            }
        }
    }

    private void getCouponAll(int page){
        String userId = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // A request is sent only when Utils.loginTimeOut returns false.
        boolean flag = Utils.loginTimeOut(userId, token, this);
        if(! flag){
            JSONObject json = new JSONObject();
            try {
                json.put("user_id",userId);
                // The page is sent as a string; for example, page 3 becomes "3".
                json.put("page",page+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mCoupon.sendRequest(json);
        }

    }


    @Override
    public void flushList() {
        mPage = 1;
        mIsHasData = true;
        getCouponAll(mPage);
    }

    /**
     * item 点击事件
     * @param position
     */
    @Override
    public void itemClickListener(int position) {
        Logger.i("position = "+position);
        setCheck(position);
    }

    /**
     * Keeps a single selection: the coupon at index is checked and every other coupon is
     * unchecked, then the list is pushed back to the adapter. An index at or past the end changes
     * nothing.
     */
    private void setCheck(int index){
        if(mDataList == null || index >= mDataList.size()){
            return;
        }
        CouponResult.CouponInfo bean;
        for(int i = 0; i < mDataList.size(); i++){
            bean = mDataList.get(i);
            if(index == i){
                bean.setChecked(true);
            }else{
                bean.setChecked(false);
            }
            mDataList.set(i,bean);
        }
        if(mAdapter != null){
            mAdapter.setItems(mDataList);
        }
    }

    /**
     * 获取优惠券数据成功
     * @param result
     */
    @Override
    public void onGetCouponSuccess(CouponResult result) {

        // An empty page marks the end of the data, which stops the scroll listener from asking for
        // more.
        if(result.getCouponList() == null || result.getCouponList().size() == 0){
            mIsHasData = false;
        }

        // A page-1 reply replaces the list, while later pages are appended.
        if(mPage == 1){
            mDataList.clear();
        }

        mDataList.addAll(result.getCouponList());
        // Example: a page-1 reply with no coupons leaves the list empty, so the no-data text is
        // shown instead of the list.
        if(mDataList != null && mDataList.size() > 0){
            mNoDataTv.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setItems(mDataList);
        }else{
            mNoDataTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

        mIsLoading = false;
    }

    /**
     * 获取优惠券失败
     */
    @Override
    public void getInfoFailedListener() {
        // Rolls back the page number that the scroll listener increased. Example: if loading page
        // 3 fails, mPage goes back to 2, so the next scroll asks for page 3 again. Page 1 stays 1.
        mIsLoading = false;
        if(mPage > 1){
            mPage--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels any queued list request by its tag when the activity is destroyed.
        mCoupon.cancel();
    }

    @Override
    public void openRefreshListener() {
        openSwipRefresh();
    }

    @Override
    public void closeSwipeRefreshListener() {
        closeSwipeRefresh();
    }
}
