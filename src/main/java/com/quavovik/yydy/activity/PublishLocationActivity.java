/*
 * Lets the user pick a nearby place: a single high-accuracy location fix is taken, then a paged
 * place search around that point fills the list. Every load starts with startLocation, whether it
 * comes from pull-to-refresh, a change in the search box or scrolling to the end.
 * onLocationChanged passes a good fix to initData, which sends the asynchronous search, and
 * onPoiSearched puts the reply into the adapter. mPage and mIsLoading are shared across these
 * callbacks: page 1 replaces the list, any later page is appended, and mIsLoading holds back
 * further paging until a search reply arrives.
 */
package com.quavovik.yydy.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.balysv.materialripple.MaterialRippleLayout;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.adapter.PublishLocationAdapter;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.List;

public class PublishLocationActivity extends BaseCompatNoTitleActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        AMapLocationListener,
        PoiSearch.OnPoiSearchListener {
    private MaterialRippleLayout mBack;
    private TextView mTitle;
    private TextView mLeftTv;
    private MaterialRippleLayout mLeftTvLayout;
    private EditText mSearchEt;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mManager;
    private PublishLocationAdapter mAdapter;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Page number sent with each search. Refresh and typing reset it to 1, and scrolling to the
     * end of the list raises it by one.
     */
    private int mPage = 1;
    /**
     * Set when a load starts and cleared only in onPoiSearched, so the scroll listener asks for at
     * most one next page at a time.
     */
    private boolean mIsLoading = false;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_publish_location);
        Window window = getWindow();
        //透明状态栏
        WindowManager.LayoutParams params = window.getAttributes();
        // The flag is OR'd into the current flags, so any flags already set on the window are
        // kept.
        params.flags |= (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setAttributes(params);
    }

    @Override
    protected void initView() {
        super.initView();
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mLeftTv = (TextView) findViewById(R.id.no_bar_title_left_tv);
        mLeftTvLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_left_layout);
        mSearchEt = (EditText) findViewById(R.id.publish_location_search_et);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.publish_location_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.publish_location_recycler_view);
        mManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mManager);
        mAdapter = new PublishLocationAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        Utils.setRefreshViewColor(mRefreshLayout);
        mLeftTv.setText("取消");
        mTitle.setText("所在位置");
        openSwipeRefresh();
        mLocationClient = new AMapLocationClient(getApplicationContext());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Each startLocation call gives one fix, so every load in this screen calls startLocation
        // again to get a fresh fix before searching.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setNeedAddress(true);
        //关闭缓存机制
        mLocationOption.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(mLocationOption);
        //开始定位
        mLocationClient.startLocation();
    }

    /**
     * Builds and sends the place search for the current page around the given fix; the reply
     * arrives in onPoiSearched.
     */
    private void initData(AMapLocation aMapLocation) {
        Logger.i("CityCode = " + aMapLocation.getCityCode());
        String search = mSearchEt.getText().toString();
        PoiSearch.Query query;
        // An empty box searches by the fixed type code with no keyword. Otherwise the typed text
        // is the keyword, with no type filter. Both kinds of search are limited to the fix's city
        // code.
        if (TextUtils.isEmpty(search)) {
            query = new PoiSearch.Query("", "120200", aMapLocation.getCityCode());
        } else {
            query = new PoiSearch.Query(search, "", aMapLocation.getCityCode());
        }
        query.setPageSize(20);
        query.setPageNum(mPage);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(this);
        // Limits results to a 2000 m radius around the fix, in addition to the city limit.
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(aMapLocation.getLatitude(),
                aMapLocation.getLongitude()), 2000));
        poiSearch.searchPOIAsyn();
        closeSwipeRefresh();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Example: with 20 items loaded, the last visible position is 19, and 19 plus 1
                // equals the item count of 20. Once scrolling stops, page 2 is requested and its
                // results are appended.
                int lastVisibleItemPosition = mManager.findLastVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        (lastVisibleItemPosition + 1 == mAdapter.getItemCount())) {
                    if (!mIsLoading) {
                        mPage++;
                        openSwipeRefresh();
                        mLocationClient.startLocation();
                        mIsLoading = true;
                    }
                }
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit restarts from page 1, so the reply replaces the list rather than being
                // added to it.
                mPage = 1;
                openSwipeRefresh();
                mLocationClient.startLocation();
                mIsLoading = true;
            }
        });
        mLeftTvLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // Error code 0 is the success case. Only then is the search started, and the spinner
            // is left for onPoiSearched to close.
            if (aMapLocation.getErrorCode() == 0) {
                initData(aMapLocation);
                mLocationClient.stopLocation();
                return;
            } else {
                ToastUtils.makeText(FreeSheep.getInstance(), "获取定位信息失败，请检查您的网络及GPS信号", Toast.LENGTH_SHORT).show();
            }
        }
        // Reached on a null location or a failed fix: no search will follow, so the spinner is
        // closed here.
        closeSwipeRefresh();
        mLocationClient.stopLocation();
    }


    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // Cleared before the result check, so a failed search does not block later paging.
        mIsLoading = false;
        // 1000 is the search's success code; a failed search brings no result.
        if (rCode != 1000 || poiResult == null) {
            closeSwipeRefresh();
            return;
        }
        List<PoiItem> data = poiResult.getPois();
        List<PoiItem> items = mAdapter.getItems();
        // Page 1 replaces the adapter's list. Each later page is added to the end of the list the
        // adapter already holds, and that list is set back.
        if (mPage == 1) {
            mAdapter.setItems(data);
        } else {
            items.addAll(data);
            mAdapter.setItems(items);
        }
        closeSwipeRefresh();
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int rCode) {

    }

    private void closeSwipeRefresh() {
        // Both helpers check the current state first, so repeated calls change nothing.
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
    public void onRefresh() {
        mPage = 1;
        openSwipeRefresh();
        mLocationClient.startLocation();
        mIsLoading = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client when the screen is destroyed.
        mLocationClient.onDestroy();
    }

}
