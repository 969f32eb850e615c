/*
 * Shows the user's claim orders in a paged, pull-to-refresh list and turns row actions into
 * ClaimOrder requests. Page 1 loads once the views are built, later pages load when scrolling
 * stops at the last row, and a swipe resets paging to page 1. Results come back through the
 * ClaimOrderListener callbacks, which replace or append to mList, patch or remove single rows, or
 * open ConfirmOrderActivity for payment. mPage, mIsHasData and mIsLoading together gate paging.
 * Row actions arrive from ClaimOrderAdapter by position and are checked against mList's size
 * before use.
 */
package com.quavovik.yydy.activity.ClaimOrder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.adapter.ClaimOrderAdapter;
import com.quavovik.yydy.bean.OrderInfoBean;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领养订单
 */
public class ClaimOrderActivity extends BaseCompatNoTitleActivity implements SwipeRefreshLayout.OnRefreshListener, ClaimOrder.ClaimOrderListener, ClaimOrderAdapter.ClaimOrderAdapterListener {
    private MaterialRippleLayout mTopLayout;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private TextView mTitle;
    private TextView mNoDataTv;
    private MaterialRippleLayout mBack;
    /**
     * Last page requested; it is incremented before a load-more request and rolled back by
     * getDataFail. It starts at 1, so the first load asks for page 1.
     */
    private int mPage = 1;
    /**
     * Cleared when a later page comes back empty, which stops load-more until the next
     * pull-to-refresh sets it again.
     */
    private boolean mIsHasData = true;
    /**
     * Backing list handed to the adapter on every change; row positions from the adapter index
     * into it.
     */
    private List<OrderInfoBean> mList = new ArrayList<>();
    /**
     * Set while a load-more request is pending so that repeated idle scroll events do not request
     * the next page twice.
     */
    private boolean mIsLoading = false;
    private ClaimOrderAdapter mAdapter;
    private ClaimOrder mClaimOrder;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_claim_order);
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The translucent status flag lets the layout draw behind the status bar.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mTopLayout = (MaterialRippleLayout) findViewById(R.id.claim_order_top_layout);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.claim_order_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.claim_order_recycler_view);
        mNoDataTv = (TextView) findViewById(R.id.claim_order_no_data_tv);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRefreshLayout.setOnRefreshListener(this);

        mTitle.setText("领养订单");
        Utils.setRefreshViewColor(mRefreshLayout);
        mAdapter = new ClaimOrderAdapter(this);
        mAdapter.setOnClaimOrderAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // The helper is created and its listener set before the first fetch, so the page-1 result
        // has a receiver.
        mClaimOrder = new ClaimOrder();
        mClaimOrder.setOnClaimOrderListener(this);
        getOrderAll(mPage);
    }

    /**
     * Sends nothing when Utils.loginTimeOut returns true for the current user id and token.
     * Otherwise it posts user_id, token and page, and passes page again so the result can be
     * routed to replace or append.
     */
    private void getOrderAll(int page) {
        final String uid = FreeSheep.getInstance().getUserId_2();
        final String token = FreeSheep.getInstance().getToken();

        if (!Utils.loginTimeOut(uid, token, this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
                json.put("page", page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mClaimOrder.getAllOrder(json, page);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mIsHasData) {
                    final int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    // Load-more fires only when scrolling has stopped, the last visible position
                    // is the adapter's last item and no page is pending. For example, with 10
                    // items, a last visible position of 9 gives 9 + 1 == 10 and requests the next
                    // page.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem + 1) == mAdapter.getItemCount() && !mIsLoading) {
                        mPage++;
                        getOrderAll(mPage);
                        mIsLoading = true;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // The back-to-top control is hidden while the first row is in view and shown once
                // it scrolls away.
                mTopLayout.setVisibility(firstVisibleItem == 0 ? View.GONE : View.VISIBLE);
            }
        });

        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resets paging so the refresh reloads page 1 and load-more is enabled again; page 1's
        // result then replaces mList.
        mPage = 1;
        mIsHasData = true;
        getOrderAll(mPage);
    }

    /**
     * The isRefreshing checks make both helpers change the indicator only when its state differs,
     * so repeated open or close calls from several requests leave it consistent.
     */
    private void closeSwipeRefresh() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void openSwipeRefresh() {
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void openRefresh() {
        openSwipeRefresh();
    }

    @Override
    public void closeRefresh() {
        closeSwipeRefresh();
    }

    @Override
    public void getAllOrder(List<OrderInfoBean> list, int page) {
        // Page 1 replaces the whole list; an empty page 1 swaps the list view for the no-data text
        // instead.
        if (page == 1) {
            if (null == list || list.size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mNoDataTv.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mNoDataTv.setVisibility(View.GONE);
                mList.clear();
                mList.addAll(list);
                mAdapter.setItems(mList);
            }
        } else {
            // Later pages append; an empty later page marks the end by clearing mIsHasData.
            if (null != list && list.size() != 0) {
                mList.addAll(list);
                mAdapter.setItems(mList);
            } else {
                mIsHasData = false;
            }
        }
        // Cleared on every result so the next scroll to the bottom may load again.
        mIsLoading = false;
    }

    @Override
    public void getDataFail() {
        mIsLoading = false;
        // Rolls mPage back after a failure so the next load-more retries the same page. For
        // example, a failed page 3 leaves mPage at 2, and the next trigger requests 3 again; page
        // 1 is never lowered.
        if (mPage > 1) {
            mPage--;
        }
    }

    @Override
    public void cancelOrder(int position) {
        // Positions come from the adapter, so each handler checks them against mList's size before
        // reading a row.
        if (position < mList.size()) {
            OrderInfoBean bean = mList.get(position);
            final String uid = FreeSheep.getInstance().getUserId_2();
            final String token = FreeSheep.getInstance().getToken();

            if (!Utils.loginTimeOut(uid, token, this)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token", token);
                    json.put("order_id", bean.getId());
                    json.put("sheep_id", bean.getSheepId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The position is echoed back in cancelOrderSuccess, so the row changes only after
                // the server confirms.
                mClaimOrder.cancelOrder(json, position);
            }
        }
    }

    @Override
    public void deleteOrder(int position) {
        if (position < mList.size()) {
            OrderInfoBean bean = mList.get(position);
            final String uid = FreeSheep.getInstance().getUserId_2();
            final String token = FreeSheep.getInstance().getToken();

            if (!Utils.loginTimeOut(uid, token, this)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token", token);
                    json.put("order_id", bean.getId());
                    json.put("sheep_id", bean.getSheepId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removing the row likewise waits for deleteOrderSuccess.
                mClaimOrder.deleteOrder(json, position);
            }
        }
    }

    @Override
    public void cancelOrderSuccess(int position) {
        if (position < mList.size()) {
            OrderInfoBean bean = mList.get(position);
            // Sets the row's status fields locally to "3" and "2" instead of reloading the list,
            // then resubmits the list to the adapter.
            bean.setOrderStatus("3");
            bean.setPayStatus("2");
            mList.set(position, bean);
            mAdapter.setItems(mList);
        }
    }

    @Override
    public void deleteOrderSuccess(int position) {
        if (position < mList.size()) {
            // Removing a row shifts every later row up by one index.
            mList.remove(position);
            mAdapter.setItems(mList);
        }
    }

    /**
     * Payment first goes through orderIsPay with order_num added; only a success there reaches
     * goPayOrder, which opens the confirm screen.
     */
    @Override
    public void payOrder(int position) {
        if (position < mList.size()) {
            OrderInfoBean bean = mList.get(position);
            final String uid = FreeSheep.getInstance().getUserId_2();
            final String token = FreeSheep.getInstance().getToken();

            if (!Utils.loginTimeOut(uid, token, this)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token", token);
                    json.put("order_id", bean.getId());
                    json.put("sheep_id", bean.getSheepId());
                    json.put("order_num", bean.getOrderNum());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mClaimOrder.orderIsPay(json, position);
            }
        }
    }

    @Override
    public void goPayOrder(int pos) {
        if(pos < mList.size()){
            OrderInfoBean bean = mList.get(pos);
            Bundle bundle = new Bundle();
            // Concatenating with "" turns a null price into the string "null" rather than passing
            // null.
            String price = bean.getPrice()+"";
            Logger.i("price = "+price);
            bundle.putString("bundle_submit_order_num",bean.getOrderNum());
            bundle.putString("bundle_submit_order_price",price);
            bundle.putString("bundle_submit_order_ID",bean.getId());
            bundle.putString("bundleKeySheepIdKey",bean.getSheepId()+"");
            // The goods name is built from the current user id followed by a fixed label.
            bundle.putString("bundle_submit_order_goods_name",FreeSheep.getInstance().getUserId_2()+" 认领羊");
            bundle.putString("bundleKeyActivityKey","putOrder");
            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ConfirmOrderActivity in this task
            // to the front instead of stacking a new one.
            StartActivityUtils.startActivity(this, ConfirmOrderActivity.class, bundle,
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
    }
}
