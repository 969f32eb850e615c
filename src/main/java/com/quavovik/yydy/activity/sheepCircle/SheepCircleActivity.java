/*
 * Shows a paged, pull-to-refresh list of circle messages and lets items be shared. Requests go
 * through a SheepCircle created in create(). It reports back through the OnSheepCircleListener
 * callbacks below: spinner on and off, page results, user info and failure. mPage, mIsLoading and
 * mIsHasData are shared by the end-of-list scroll listener, pull-to-refresh, the publish-success
 * intent and those callbacks. Page 1 results replace mDataList, later pages append, and the whole
 * list goes to the adapter each time. Pending work is cancelled on the back key and on destroy.
 */
package com.quavovik.yydy.activity.sheepCircle;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.sheepCircle.inter.OnSheepCircleListener;
import com.quavovik.yydy.adapter.SheepCircleAdapter;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.utils.Utils;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：羊圈消息主界面
 *
 * @Title: SheepCircleActivity
 */
public class SheepCircleActivity extends BaseCompatNoTitleActivity implements SwipeRefreshLayout.OnRefreshListener,
        OnSheepCircleListener, SheepCircleAdapter.OnShareListener {
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mDataTv;
    private MaterialRippleLayout mTopLayout;
    private LinearLayoutManager mManager;
    private SheepCircleAdapter mAdapter;
    /**
     * Request helper whose results arrive through this activity's listener methods; getData relies
     * on it having been created in create().
     */
    private SheepCircle mSheepCircle;
    /**
     * Items gathered across pages; cleared only when a page-1 result arrives, then handed whole to
     * the adapter.
     */
    private List<SheepCircleMsgBean> mDataList = new ArrayList<>();
    /**
     * Next page to request: starts at 1, rises by one per end-of-list load, resets to 1 on refresh
     * and drops by one on failure.
     */
    private int mPage = 1;
    /**
     * Set after an end-of-list request and cleared by any list, user-info or failure callback, so
     * repeated idle events at the bottom don't ask for the next page again.
     */
    private boolean mIsLoading = false;
    /**
     * Cleared when a page comes back null or empty, which stops end-of-list paging until a refresh
     * or publish-success intent sets it again.
     */
    private boolean mIsHasData = true;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_near_friend);

        //半透明状态栏
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing keeps the window's existing flags and only adds the translucent status bar.
        winParams.flags |= bits;
        win.setAttributes(winParams);

        mSheepCircle = new SheepCircle();
        mSheepCircle.setOnSheepCircleListener(this);
    }

    @Override
    protected void initView() {
        super.initView();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.near_friend_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.near_friend_recycler_view);
        mDataTv = (TextView) findViewById(R.id.near_friend_no_data_tv);
        mTopLayout = (MaterialRippleLayout) findViewById(R.id.sheep_circle_top_layout);

        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mDataTv.setVisibility(View.GONE);

        mAdapter = new SheepCircleAdapter(this);
        mRecyclerView.setAdapter(mAdapter);

        Utils.setRefreshViewColor(mRefreshLayout);

        mRecyclerView.smoothScrollToPosition(0);

        getData(mPage);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents delivered to an already running instance are checked for the publish flag;
        // the launching intent never reaches initData.
        initData(intent);
    }

    private void initData(Intent intent) {
        if (intent != null) {
            String flag = intent.getStringExtra("bundleKeyPublishSuccessKey");
            // The extra must equal its own key name, and anything else leaves the list alone. A
            // match resets paging and reloads page 1, whose result then replaces the whole list.
            if ("bundleKeyPublishSuccessKey".equals(flag)) {
                mPage = 1;
                mIsHasData = true;
                getData(mPage);
            }
        }
    }

    /**
     * 功能：获取所有信息
     */
    private void getData(int page) {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // The request is built and sent only when Utils.loginTimeOut returns false; otherwise
        // nothing is sent from here.
        if (!Utils.loginTimeOut(uid, token ,this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
                json.put("page", "" + page);
            } catch (JSONException e) {
                // If a put fails, the request still goes out with whatever fields were already
                // added.
                e.printStackTrace();
            }
            mSheepCircle.getListInfo(json, page, "https://203.0.113.10:8080/app/sheep_circle/list");
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRefreshLayout.setOnRefreshListener(this);
        mTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecyclerView.smoothScrollToPosition(0);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (mIsHasData) {
                    int lastVisibleItem = mManager.findLastVisibleItemPosition();
                    // More is loaded only when scrolling has stopped and the last item is on
                    // screen. With 20 items, a last visible index of 19 gives 19 + 1 == 20, so the
                    // next page is requested.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mAdapter.getItemCount()) {
                        if (!mIsLoading) {
                            mPage = mPage + 1;
                            getData(mPage);
                            // The flag then blocks further end-of-list requests until a callback
                            // clears it.
                            mIsLoading = true;
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItem = mManager.findFirstVisibleItemPosition();
                // The scroll-to-top bar stays hidden while the first item is the topmost visible
                // one.
                mTopLayout.setVisibility(firstVisibleItem == 0 ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1 and re-enables paging but leaves mIsLoading as it is.
        mPage = 1;
        mIsHasData = true;
        getData(mPage);
    }

    /**
     * 功能：关闭刷新
     */
    private void closeSwipeRefresh() {
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void refreshListener() {
        // Shows the spinner only when it isn't already showing, so it doesn't restart during a
        // user's pull.
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void closeRefreshListener() {
        closeSwipeRefresh();
    }

    @Override
    public void getAllInfoSuccessListener(List<SheepCircleMsgBean> listData, int page) {
        mIsLoading = false;
        // A null or empty page marks the end of data and stops further paging.
        if (listData == null || listData.size() == 0) {
            mIsHasData = false;
        }
        // Page 1 replaces the list, so a refresh doesn't duplicate earlier items.
        if (page == 1) {
            mDataList.clear();
        }
        if (listData != null) {
            mDataList.addAll(listData);
        }
        mAdapter.setItems(mDataList);
    }

    @Override
    public void getUserInfoListener(UserInfoBean userInfoBean) {
        // User info also clears mIsLoading, so it unblocks paging just as a list result does.
        mIsLoading = false;
        if (userInfoBean != null) {
            mAdapter.setUserInfo(userInfoBean);
        }
    }

    @Override
    public void getAllInfoFailedListener() {
        mIsLoading = false;
        //加载失败时回退页码
        if (mPage > 1) {
            mPage = mPage - 1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share library so that shares started from this screen
        // can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 功能：退出时调用
     */
    private void cancel() {
        if (mSheepCircle != null) {
            mSheepCircle.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Pending requests are cancelled before the default back handling runs; onDestroy
            // cancels again.
            cancel();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancel();
    }

    @Override
    public void shareSuccess() {
        if(mAdapter != null){
            // After a share, mDataList becomes the adapter's list, so later results are cleared
            // from and appended to that list.
            mDataList = mAdapter.getCircles();
        }
    }
}
