/*
 * Lists friends in a RecyclerView inside a swipe-to-refresh layout. The data is built locally from
 * six fixed image URLs with names "用户名0" to "用户名5". A pull to refresh fetches nothing: it only
 * closes any swiped-open rows and stops the spinner. The adapter's delete callback removes the row
 * from mData and redraws the list.
 */
package com.quavovik.yydy.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatActivity;
import com.quavovik.yydy.adapter.FriendListAdapter;
import com.quavovik.yydy.bean.FriendInfoBean;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友列表
 */
public class FriendListActivity extends BaseCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener, FriendListAdapter.OnFriendOperateListener{

    private List<FriendInfoBean> mData;
    private FriendListAdapter mAdapter;

    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private TextView mNoDataTv;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_friend_list);
    }

    @Override
    protected void initView() {
        super.initView();
        initTitleView();
        mTitle.setText(R.string.mine_friend_center_text);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.friend_list_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.friend_list_recycler_view);
        mNoDataTv = (TextView) findViewById(R.id.friend_list_no_data_tv);
        // The empty-state text is hidden here, and nothing in this class shows it again.
        mNoDataTv.setVisibility(View.GONE);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        Utils.setRefreshViewColor(mRefreshLayout);
        mAdapter = new FriendListAdapter();
        mAdapter.setOnFriendOperateListener(this);
        mRecyclerView.setAdapter(mAdapter);
        getData();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRefreshLayout.setOnRefreshListener(this);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The loop bound of 6 must match the array length: a shorter array throws on arr[i], and a
     * longer one is partly ignored.
     */
    private void getData(){
        //demo模拟数据
        String[] arr = new String[]{"http://img3.imgtn.bdimg.com/it/u=2829449498,1505915693&fm=26&gp=0.jpg","http://img4.imgtn.bdimg.com/it/u=148579834,2759492076&fm=26&gp=0.jpg",
        "http://img1.imgtn.bdimg.com/it/u=509536697,2259099938&fm=26&gp=0.jpg","http://img3.imgtn.bdimg.com/it/u=3550143800,2524681769&fm=26&gp=0.jpg","http://img0.imgtn.bdimg.com/it/u=3729186643,1018079835&fm=26&gp=0.jpg",
        "http://img3.imgtn.bdimg.com/it/u=487372855,3481161038&fm=26&gp=0.jpg"};
        List<FriendInfoBean> list = new ArrayList<>();
        for(int i = 0; i < 6; i++){
            FriendInfoBean bean = new FriendInfoBean();
            bean.setHeadUrl(arr[i]);
            bean.setName("用户名" + i);
            list.add(bean);
        }
        // mData is the list that deleteListener edits later before telling the adapter to redraw.
        mData = list;
        mAdapter.setItems(mData);
    }

    @Override
    public void onRefresh() {
        if(mAdapter != null){
            mAdapter.closeAllLayout();
        }
        closeSwipeRefresh();
    }

    private void closeSwipeRefresh(){
        if(mRefreshLayout != null){
            if(mRefreshLayout.isRefreshing()){
                mRefreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void deleteListener(int position) {
        if(mData != null){
            if(position < mData.size()){
                mData.remove(position);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
