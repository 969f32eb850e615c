/*
 * Screen that lists the user's orders in a paged RecyclerView, with five status tabs,
 * pull-to-refresh and a bar for scrolling back to the top. getOrderAll builds the request from the
 * user id, token, page and an optional type. It hands the request to OrderCenter, which calls back
 * into this activity both as its refresh listener and as its order listener. The fields mPage,
 * mType, mIsLoading and mIsHasData drive paging. Reaching the last item while idle loads the next
 * page, an empty page stops further loads, and a failure steps the page back. A tab change, a
 * pull-down, flushList or a flagged new intent resets paging to page 1, and the back key and
 * onDestroy cancel pending requests.
 */
package com.quavovik.yydy.activity.orderCenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.activity.orderDetails.OrderDetailsActivity;
import com.quavovik.yydy.adapter.OrderCenterAdapter;
import com.quavovik.yydy.bean.OrderCenterPageStatus;
import com.quavovik.yydy.bean.ProductOrderBean;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCenterActivity extends BaseCompatNoTitleActivity implements OnOrderCenterRefreshListener,
        SwipeRefreshLayout.OnRefreshListener, OrderCenter.OnOrderCenterListener, View.OnClickListener,
        OrderCenterAdapter.OnItemClickListener, OrderCenterAdapter.OrderCenterAdapterListener{

    private LinearLayoutManager mLayoutManager;
    private OrderCenterAdapter mAdapter;
    
    // 刷新
    private SwipeRefreshLayout mRefreshLayout;

    // 无数据
    private TextView mNoDataTv;

    // RecyclerView控件
    private RecyclerView mRecyclerView;

    // 数据列表
    private List<ProductOrderBean> mDataList = new ArrayList<>();

    // 订单中心
    private OrderCenter mOrderCenter;

    // 页面状态 全部 待付款 待发货 待收货 已完成
    private OrderCenterPageStatus mPageStatus = OrderCenterPageStatus.ALL;

    // 顶部布局view
    private LinearLayout mAllLayout,mWaitPayLayout,mWaitSendLayout,mWaitReceiptLayout,mFinishLayout;
    private View mAllLine,mWaitPayLine,mWaitSendLine,mWaitReceiptLine,mFinishLine;

    // 是否在加载数据
    private int mPage = 1;
    /**
     * Set only by the scroll path and cleared by either callback or a tab change; it stops a
     * second next-page request while one is pending.
     */
    private boolean mIsLoading = false;
    /**
     * Becomes false after an empty page; scroll loading stays off until a reset to page 1 sets it
     * true again.
     */
    private boolean mIsHasData = true;
    /**
     * -1 sends no "type" field, which requests all orders; the tabs set 0 to 3 in setTopView.
     */
    private int mType = -1; // 刷新使用
    private MaterialRippleLayout mTopLayout;
    private TextView mTitle;
    private MaterialRippleLayout mBack;
    private TextView[] mTvArr;
    private LinearLayout mMenuLayout;
    
    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_order_center);
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // The flag is ORed in so the window's existing flags are kept.
        winParams.flags |=  WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        win.setAttributes(winParams);

        // 初始化订单中心
        mOrderCenter = new OrderCenter();
        mOrderCenter.setOnOrderCenterRefreshListener(this);
        mOrderCenter.setOnOrderCenterListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.order_center_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.order_center_recycler_view);
        mNoDataTv = (TextView) findViewById(R.id.order_center_no_data_tv);

        // 顶部选择栏布局
        mAllLayout = (LinearLayout) findViewById(R.id.ll_order_center_all);
        mWaitPayLayout = (LinearLayout) findViewById(R.id.ll_order_center_wait_pay);
        mWaitSendLayout = (LinearLayout) findViewById(R.id.ll_order_center_wait_sender);
        mWaitReceiptLayout = (LinearLayout) findViewById(R.id.ll_order_center_wait_receipt);
        mFinishLayout = (LinearLayout) findViewById(R.id.ll_order_center_finish);

        // 顶部view
        mAllLine = findViewById(R.id.v_order_center_all);
        mWaitPayLine = findViewById(R.id.v_order_center_wait_pay);
        mWaitSendLine = findViewById(R.id.v_order_center_wait_sender);
        mWaitReceiptLine = findViewById(R.id.v_order_center_wait_receipt);
        mFinishLine = findViewById(R.id.v_order_center_finish);
        // 其他view
        mTopLayout = (MaterialRippleLayout) findViewById(R.id.order_center_top_layout);
        mMenuLayout = (LinearLayout) findViewById(R.id.order_center_menu_layout);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new OrderCenterAdapter(this);
        mAdapter.setOnItemClickListener(this);

        mAdapter.setOrderCenterAdapterListener(this);

        mRecyclerView.setAdapter(mAdapter);
        mTitle.setText(R.string.setting_order_center);

        Utils.setRefreshViewColor(mRefreshLayout);
        mNoDataTv.setVisibility(View.GONE);
        // The back-to-top bar stays hidden until the list is scrolled away from its first item.
        mTopLayout.setVisibility(View.GONE);

        // The first load asks for page 1 with mType -1, which is all orders.
        getOrderAll(mPage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null){
            String flag = intent.getStringExtra("bundleKeyOrderCenterKey");
            // Only an intent carrying this exact extra triggers a reload; paging is reset, but the
            // current tab and mType are kept.
            if("bundleKeyOrderCenterKey".equals(flag)){
                mPage = 1;
                mIsHasData = true;
                getOrderAll(mPage);
            }
        }
    }



    private void getOrderAll(int page) {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // 判断是否超时
        if (!Utils.loginTimeOut(uid, token, this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
                // Page and type are sent as strings; for example, page 2 of the
                // waiting-for-shipment tab sends "page":"2" and "type":"1".
                json.put("page", "" + page);
                if(mType >= 0) {
                    json.put("type", "" + mType);
                }
            } catch (JSONException e) {
                // Any fields already put before the exception are still sent.
                e.printStackTrace();
            }
            mOrderCenter.getOrder(json, page);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRefreshLayout.setOnRefreshListener(this);

        mAllLayout.setOnClickListener(this);
        mWaitPayLayout.setOnClickListener(this);
        mWaitSendLayout.setOnClickListener(this);
        mWaitReceiptLayout.setOnClickListener(this);
        mFinishLayout.setOnClickListener(this);
        mTopLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loading the next page needs mIsHasData, so the scroll does nothing after an
                // empty page.
                if (mIsHasData) {
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    // The last item shows when its position plus one equals the item count, for
                    // example position 9 of 10 items; the check runs only once scrolling stops.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                        if(!mIsLoading) {
                            // The page is increased before the request; getInfoFailedListener
                            // steps it back if the load fails.
                            mPage++;
                            getOrderAll(mPage);
                            // Setting the flag after the call still works because the reply
                            // arrives later through a callback.
                            mIsLoading = true;
                        }

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // The top bar is shown whenever the first visible item is not position 0.
                mTopLayout.setVisibility(firstVisibleItem == 0 ? View.GONE : View.VISIBLE);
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
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_order_center_all: // 全部
                // Tapping the tab that is already selected does nothing, so no reload is sent.
                if(mPageStatus != OrderCenterPageStatus.ALL) {
                    mPageStatus = OrderCenterPageStatus.ALL;
                    setTopView();
                }
                break;
            case R.id.ll_order_center_wait_pay: // 待付款
                if(mPageStatus != OrderCenterPageStatus.WAIT_PAY) {
                    mPageStatus = OrderCenterPageStatus.WAIT_PAY;
                    setTopView();
                }
                break;
            case R.id.ll_order_center_wait_sender: // 待发货
                if(mPageStatus != OrderCenterPageStatus.WAIT_SEND) {
                    mPageStatus = OrderCenterPageStatus.WAIT_SEND;
                    setTopView();
                }
                break;
            case R.id.ll_order_center_wait_receipt: // 待收货
                if(mPageStatus != OrderCenterPageStatus.WAIT_RECEIPT) {
                    mPageStatus = OrderCenterPageStatus.WAIT_RECEIPT;
                    setTopView();
                }
                break;
            case R.id.ll_order_center_finish: // 已完成
                if(mPageStatus != OrderCenterPageStatus.FINISH) {
                    mPageStatus = OrderCenterPageStatus.FINISH;
                    setTopView();
                }
                break;
        }
    }

    /**
     * Hides all five indicator lines and then shows only the one for the current mPageStatus.
     */
    private void initBottomLine() {
        mAllLine.setVisibility(View.INVISIBLE);
        mWaitPayLine.setVisibility(View.INVISIBLE);
        mWaitSendLine.setVisibility(View.INVISIBLE);
        mWaitReceiptLine.setVisibility(View.INVISIBLE);
        mFinishLine.setVisibility(View.INVISIBLE);
        if (mPageStatus == OrderCenterPageStatus.ALL) { // 全部
            mAllLine.setVisibility(View.VISIBLE);
        }
        else if (mPageStatus == OrderCenterPageStatus.WAIT_PAY) { // 待付款
            mWaitPayLine.setVisibility(View.VISIBLE);
        }
        else if (mPageStatus == OrderCenterPageStatus.WAIT_SEND) { // 待发货
            mWaitSendLine.setVisibility(View.VISIBLE);
        }
        else if (mPageStatus == OrderCenterPageStatus.WAIT_RECEIPT) { // 待收货
            mWaitReceiptLine.setVisibility(View.VISIBLE);
        }
        else if (mPageStatus == OrderCenterPageStatus.FINISH) { // 已完成
            mFinishLine.setVisibility(View.VISIBLE);
        }
    }

    private void setTopView() {
        // Maps each tab to the request type: ALL -1, WAIT_PAY 0, WAIT_SEND 1, WAIT_RECEIPT 2,
        // FINISH 3; each one starts again from page 1.
        if (mPageStatus == OrderCenterPageStatus.ALL) { // 全部
            mPage = 1;
            mType = -1;
        }
        else if (mPageStatus == OrderCenterPageStatus.WAIT_PAY) { // 待付款
            mPage = 1;
            mType = 0;
        }
        else if (mPageStatus == OrderCenterPageStatus.WAIT_SEND) { // 待发货
            mPage = 1;
            mType = 1;
        }
        else if (mPageStatus == OrderCenterPageStatus.WAIT_RECEIPT) { // 待收货
            mPage = 1;
            mType = 2;
        }
        else if (mPageStatus == OrderCenterPageStatus.FINISH) { // 已完成
            mPage = 1;
            mType = 3;
        }

        initBottomLine();
        mIsHasData = true;
        // Cancelling the previous tab's pending request keeps its reply from being delivered after
        // the new tab's request.
        cancel();
        // A cancelled request never calls back to clear the flag, so it is cleared here.
        mIsLoading = false;
        getOrderAll(mPage);
    }

    /**
     * The isRefreshing checks avoid setting the refresh state it already has.
     */
    private void closeSwipeRefresh() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    private void openSwipRefresh() {
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
    }
    
    /**
     * OrderCenter calls this when a request starts and closeSwipeRefreshListener when either
     * callback fires.
     */
    @Override
    public void openRefreshListener() {
        openSwipRefresh();
    }

    @Override
    public void closeSwipeRefreshListener() {
        closeSwipeRefresh();
    }

    @Override
    public void onRefresh() {
        // A pull-down reloads page 1 of the current tab and turns scroll loading back on.
        mPage = 1;
        mIsHasData = true;

        getOrderAll(mPage);
    }

    @Override
    public void itemClickListener(int position) {

        // Positions beyond the loaded data are ignored.
        if(position < mDataList.size()) {
            ProductOrderBean bean = mDataList.get(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_order_details_key", bean);
            // Sends the selected order as a Serializable extra to the details screen; the
            // reorder-to-front flag brings an existing instance of that screen forward.
            StartActivityUtils.startActivity(this, OrderDetailsActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
    }

    @Override
    public void getInfoFailedListener() {
        mIsLoading = false;
        // Steps back the page the scroll added so the next scroll asks for it again; for example,
        // failing to load page 3 sets mPage to 2. Page 1 is never lowered.
        if(mPage > 1){
            mPage--;
        }
    }

    @Override
    public void getAllOrderListener(List<ProductOrderBean> list, int page) {

        // An empty page marks the end of the data for scroll loading, though it is still processed
        // below.
        if (list == null || list.size() == 0) {
            mIsHasData = false;
        }

        // Uses the page from the callback: page 1 replaces the shown orders and later pages append
        // to them.
        if (page == 1) {
            mDataList.clear();
        }
        mDataList.addAll(list);

        // When no orders remain, the no-data text replaces the list and the adapter is not
        // updated.
        if (mDataList != null && mDataList.size() > 0) {
            mNoDataTv.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setItems(mDataList);
        } else {
            mNoDataTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }

        mIsLoading = false;
    }

    /**
     * 物理按键监听
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pending requests are cancelled before the default back handling runs.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void cancel() {
        if(mOrderCenter != null) {
            // Cancels by the shared tag, which covers both first loads and next-page loads.
            mOrderCenter.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling on destroy keeps late replies from reaching this activity's views.
        cancel();
    }

    @Override
    public void flushList() {
        mPage = 1;
        mIsHasData = true;

        getOrderAll(mPage);
    }
}
