/*
 * Shows the claim screen: a map of sheep positions, with a title and first request that depend on
 * the claim type passed in the intent. ClaimSheepInfo sends the requests and reports back through
 * this activity's listener methods. Sheep lists go to Location, which places them on the AMap, and
 * Relocation results are located again through the same Location. Loading callbacks from
 * ClaimSheepInfo and Relocation drive one shared DialogLoadingDialog, and the MapView receives
 * this activity's lifecycle calls.
 */
package com.quavovik.yydy.activity.claim;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.balysv.materialripple.MaterialRippleLayout;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.fragment.homePage.inter.OnRelocationListener;
import com.quavovik.yydy.fragment.homePage.inter.OnSheepInfoListener;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认领小羊界面
 */
public class ClaimActivity extends BaseCompatNoTitleActivity
        implements OnSheepInfoListener, OnLoadingListener, OnRelocationListener
        , ClaimSheepInfo.OnClaimListener {

    private MapView mMapView;
    private AMap mAMap;
    private UiSettings mSetting;
    // 打开定位图标布局
    private RelativeLayout mOpenLocationLayout;
    // 重新定位图标
    private ImageView mRelocationImg;
    private DialogLoadingDialog mLoading;
    // 获取小羊信息
    private ClaimSheepInfo mSheepInfo;
    private Location mLocation;
    private Relocation mRelocation;
    private List<SheepInfoBean> mDataList;
    /**
     * Never assigned in the code shown, so it keeps its default of 0 and sheepInfoListener locates
     * the first sheep in the list.
     */
    private int mPosition;
    private int mClaimStatus, mClaimType;
    private TextView mTitleTv;
    private TextView mRightTv;
    private MaterialRippleLayout mRightLayout, mBackLayout;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.fragment_home_page);

        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // ORs the flag into the existing window flags, so any flags already set stay set.
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        win.setAttributes(winParams);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Must come first, because the title text and the choice between getData and freeClaim
        // below both read mClaimType.
        initData();

        mLoading = new DialogLoadingDialog(this);
        mMapView = (MapView) findViewById(R.id.home_page_map_view);
        mTitleTv = (TextView) findViewById(R.id.no_bar_activity_title);
        mRightTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);
        mRightLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
        mBackLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mRightLayout.setVisibility(View.GONE);
        String title = "我的小羊";
        // A type of 1 gives the title 认领小羊 and a sheep-list request. A type of 2 gives 免费认领. Any
        // other non-negative type keeps 我的小羊, and types other than 1 all take the free-claim path.
        if (mClaimType == 2) {
            title = "免费认领";
        } else if (mClaimType == 1) {
            title = "认领小羊";
        }
        mTitleTv.setText(title);

        // This method must be called, in order to process the lifecycle of the map .
        mMapView.onCreate(savedInstanceState);
        // When the map object is empty, initialize the map
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        // The helpers and listeners are wired here, before getData or freeClaim runs at the end,
        // so the first results already have their callbacks in place.
        mSheepInfo = new ClaimSheepInfo();
        mLocation = new Location(mAMap, this);
        mRelocation = new Relocation();
        // At this listener, get sheep information.
        mSheepInfo.setOnSheepInfoListener(this);
        mSheepInfo.setOnLoadingListener(this);
        mSheepInfo.setOnClaimListener(this);
        mRelocation.setOnLoadingListener(this);
        mRelocation.setOnRelocationListener(this);
        mOpenLocationLayout = (RelativeLayout) findViewById(R.id.home_page_open_location_layout);
        mRelocationImg = (ImageView) findViewById(R.id.home_page_relocation_img);

        mSetting = mAMap.getUiSettings();
        // disable zoom button
        mSetting.setZoomControlsEnabled(false);
        mSetting.setCompassEnabled(true);

        if (mClaimType == 1) {
            getData();
        } else {
            freeClaim();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra reads as -1. For example, an intent without bundleKeyClaimTypeKey
            // gives mClaimType = -1 and the activity is finished.
            mClaimStatus = intent.getIntExtra("bundleKeyClaimFlagKey", -1);
            mClaimType = intent.getIntExtra("bundleKeyClaimTypeKey", -1);
            Logger.i("mClaimStatus = " + mClaimStatus + "  mClaimType = " + mClaimType);
            if (mClaimStatus < 0 || mClaimType < 0) {
                finish();
            }
        }
    }

    private void freeClaim() {
        JSONObject json = getJson();
        mSheepInfo.isFreeClaim(json);
    }

    // 获取所有的信息
    private void getData() {
        JSONObject json = getJson();
        mSheepInfo.getSheepList(json);
    }

    /**
     * Returns null when Utils.loginTimeOut reports the session as expired. Both callers pass the
     * result to ClaimSheepInfo unchanged, including null.
     */
    private JSONObject getJson() {
        JSONObject json = null;
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // 判断登录状态是否失效
        boolean loginTimeout = Utils.loginTimeOut(uid, token, this);
        // 登录状态有效时才组装参数
        if (!loginTimeout) {
            json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    @Override
    protected void initEvent() {
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClaimActivity.this.finish();
            }
        });

        mOpenLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mRelocationImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRelocation.relocation();
            }
        });
    }

    @Override
    public void sheepInfoListener(List<SheepInfoBean> list) {
        mDataList = list;
        // The three checks keep mPosition within the list and skip the call when no data or
        // Location is available; an empty list is skipped as well.
        if (mDataList != null && mPosition < mDataList.size() && mLocation != null) {
            // 对当前小羊进行定位
            mLocation.location(mDataList.get(mPosition), this);
        }
    }

    @Override
    public void claimSheepListListener(List<SheepInfoBean> list) {
        // A null or empty list leaves the map as it is. A non-empty list is placed in one call,
        // with mClaimType passed so Location can tell the claim modes apart.
        if (list != null && list.size() != 0) {
            // 定位所有的位置
            mLocation.locationAllSheep(list, mClaimType);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        SharedPreferences sp = getSharedPreferences("sheep", MODE_PRIVATE);
        // Overwrites the toClain entry in the sheep preferences with an empty string on each
        // resume, and again in onDestroy.
        sp.edit().putString("toClain", "").commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // While the loading dialog shows, back closes it, cancels ClaimSheepInfo's requests
            // and consumes the key. Otherwise it clicks the back layout, which finishes the
            // activity, and then still passes the key to the superclass.
            if (mLoading.isShow()) {
                dismiss();
                if (mSheepInfo != null) {
                    mSheepInfo.cancel();
                }
                return true;
            } else {
                mBackLayout.performClick();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // Cancels ClaimSheepInfo's requests and destroys Location's client along with the map
        // view.
        if (mSheepInfo != null) {
            mSheepInfo.cancel();
        }
        if (mLocation.mLocationClient != null) {
            mLocation.mLocationClient.onDestroy();
        }
        SharedPreferences sp = getSharedPreferences("sheep", MODE_PRIVATE);
        sp.edit().putString("toClain", "").commit();
    }

    @Override
    public void show() {
        mLoading.show();
    }

    @Override
    public void show(String text) {
        mLoading.setShowText(text);
        mLoading.show();
    }

    @Override
    public void dismiss() {
        mLoading.dismiss();
    }

    @Override
    public void relocationListener(SheepInfoBean bean) {
        if (mLocation != null && bean != null) {
            // 重新定位
            mLocation.location(bean, this);
        }
    }

    @Override
    public void claimListener(int claimStatus) {
        // Only status 2 leads to a claim-list request, and only while the login is still valid.
        // The list arrives later through claimList.
        if (claimStatus == 2) {
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            // 判断登录状态是否失效
            boolean loginTimeout = Utils.loginTimeOut(uid, token, this);
            // 登录状态有效时才请求认领列表
            if (!loginTimeout) {
                JSONObject json = new JSONObject();
                try {
                    json.put("user_id", uid);
                    json.put("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSheepInfo.getClaimList(json);
            }
        }
    }

    @Override
    public void claimList(List<SheepInfoBean> list) {
        // Uses the same null and empty checks as claimSheepListListener and places every sheep in
        // the claim list on the map.
        if (list != null && list.size() != 0) {
            // 定位所有的位置
            mLocation.locationAllSheep(list, mClaimType);
        }
    }
}
