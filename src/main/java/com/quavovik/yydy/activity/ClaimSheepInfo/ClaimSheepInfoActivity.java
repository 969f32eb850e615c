/*
 * Shows the user's sheep on a map with a header card for the selected sheep, reached either from
 * the free-claim flow or the adoption flow. getData reads a claim flag from the launching intent,
 * and initView uses that flag to pick the screen mode and the list request it sends through
 * ClaimSheepInfo. The list comes back through claimList, which fills the header, keeps the list in
 * mSheepList and passes it to Location to draw on the map. Map taps return through itemClick,
 * which moves mSelectPosition. Every button handler reads the list at that index after a bounds
 * check, and onNewIntent writes an edited name or avatar back into the selected entry.
 */
package com.quavovik.yydy.activity.ClaimSheepInfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.MySheepInfo.MySheepInfoActivity;
import com.quavovik.yydy.activity.MySheepInfoSetting.SheepInfoSettingActivity;
import com.quavovik.yydy.activity.StepNumber.StepNumberActivity;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.claim.ClaimActivity;
import com.quavovik.yydy.activity.claim.ClaimSheepInfo;
import com.quavovik.yydy.activity.claim.Location;
import com.quavovik.yydy.activity.historyLocation.HistoryLocationActivity;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.utils.LocationUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 羊信息活动 免费领取后跳转的信息页 和认领 我要领养后跳转的羊信息页
 */

public class ClaimSheepInfoActivity extends BaseCompatNoTitleActivity implements OnLoadingListener, ClaimSheepInfo
        .OnClaimListener, Location.ItemClickListener {
    /**
     * Starts at 0, so until a map item is tapped, every handler acts on the first sheep, which is
     * the same one claimList puts in the header.
     */
    private int mSelectPosition = 0; // 用于获取点击的羊的位置
    private TextView mTitle;
    private MaterialRippleLayout mBackLayout;

    private TextView mOwnTv;

    private MapView mMapView; // 显示地图的view
    private AMap mAMap; // 地图对象
    private UiSettings mSetting; // 地图设置对象

    private ImageView mHeadImg; // 羊的头像
    private TextView mSheepName; // 羊的昵称
    private TextView mUserName; // 羊的饲主
    private LinearLayout mSheepInfoLayout; // 羊的信息
    private ImageView mRelocation;// 重新定位
    private MaterialRippleLayout mHistoryLayout; // 历史轨迹
    private MaterialRippleLayout mStepLayout; // 羊的计步

    private DialogLoadingDialog mLoading;

    private ClaimSheepInfo mClaimInfo; // 网络请求类
    private List<SheepInfoBean> mSheepList; // 所有的羊的数据
    private Location mLocation; // 处理定位的类

    /**
     * Read from the intent in getData; initView maps a value of 1 to mClaimType 2 and any other
     * value to 1.
     */
    private int mClaimStatus; // 之前认领的状态
    /**
     * Forwarded to every child screen under "bundleKeyClaimTypeKey", so those screens learn which
     * flow the user came from.
     */
    private int mClaimType; // 当前认领的状态

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_claim_sheep_info);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The flag is OR-ed in so the window's existing flags are kept.
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS; // 设置透明状态栏
        window.setAttributes(params);
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default of -1 means a missing extra is handled like a zero or negative value:
            // each of these cases calls finish.
            mClaimStatus = intent.getIntExtra("bundleKeyClaimFlagKey", -1);
            if (mClaimStatus <= 0) {
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Only non-empty extras are applied, so an intent that carries just a new name leaves
            // the avatar as it is, and the reverse.
            String sheepName = intent.getStringExtra("bundleKeyModifySheepNameKey"); // 获取修改的羊的昵称
            String sheepHead = intent.getStringExtra("bundleKeyModifySheepHeadKey"); // 获取修改的羊的头像

            SheepInfoBean bean = null;

            // bean stays null before the list has loaded; the header views are still updated in
            // that case, but no list entry changes.
            if (mSheepList != null && mSelectPosition <mSheepList.size()){
                bean = mSheepList.get(mSelectPosition);
            }
            if (!TextUtils.isEmpty(sheepName)) {
                mSheepName.setText("小羊昵称：" + sheepName);
                if (bean != null) {
                    bean.setSheepName(sheepName);
                }
            }
            if (!TextUtils.isEmpty(sheepHead)) {
                ImageLoader.getInstance().displayImage(sheepHead, mHeadImg);
                if (bean != null) {
                    bean.setSheepImg(sheepHead);
                }
            }

            if (bean != null && mSelectPosition<mSheepList.size()) {
                mSheepList.set(mSelectPosition, bean);
            }
        }
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mTitle = (TextView) findViewById(R.id.my_sheep_title_tv);
        mBackLayout = (MaterialRippleLayout) findViewById(R.id.my_sheep_back_layout);
        mOwnTv = (TextView) findViewById(R.id.my_sheep_own_tv);
        mMapView = (MapView) findViewById(R.id.my_sheep_map_view);
        mHeadImg = (ImageView) findViewById(R.id.my_sheep_head_img);
        mSheepName = (TextView) findViewById(R.id.my_sheep_nickname_tv);
        mUserName = (TextView) findViewById(R.id.my_sheep_user_name_tv);
        mSheepInfoLayout = (LinearLayout) findViewById(R.id.my_sheep_info_layout);
        mRelocation = (ImageView) findViewById(R.id.my_sheep_relocation_img);
        mHistoryLayout = (MaterialRippleLayout) findViewById(R.id.my_sheep_history_layout);
        mStepLayout = (MaterialRippleLayout) findViewById(R.id.my_sheep_step_layout);

        mTitle.setText("我的小羊");

        // Only the free-claim entry (flag 1) shows the button that opens the claim screen.
        if (mClaimStatus == 1) { // 如果是在免费页面过来的就需要显示领养按钮
            mOwnTv.setVisibility(View.VISIBLE);
            mOwnTv.setText("立即拥有");
            mClaimType = 2; // 我要免费领取页面
        } else {
            mOwnTv.setVisibility(View.GONE); // 如果是在认领页面过来的就不显示认领之类的按钮
            mClaimType = 1;
        }

        // 显示地图
        mMapView.onCreate(savedInstanceState);
        // getMap is only called after mMapView.onCreate, and the map object is needed below for UI
        // settings and for Location.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        mSetting = mAMap.getUiSettings();
        mSetting.setZoomControlsEnabled(false);
        mSetting.setCompassEnabled(true); // 设置指南针可以显示

        mLoading = new DialogLoadingDialog(this);
        mClaimInfo = new ClaimSheepInfo();
        // Location draws on mAMap and reports taps back to this activity through itemClick.
        mLocation = new Location(mAMap, this);
        mLocation.setItemClickListener(this);
        mClaimInfo.setOnLoadingListener(this);
        // 设置认领的回调数据
        mClaimInfo.setOnClaimListener(this);

        // getJson returns null when the login check fails, and that null is passed to the request
        // unchanged.
        if (mClaimStatus == 1) { // 从免费领取页面过来的
            mClaimInfo.getHasFreeClaimList(getJson());
        } else {
            mClaimInfo.getClaimList(getJson());
        }

    }

    /**
     * Builds the request body from the stored user id and token. It returns null when
     * Utils.loginTimeOut reports true for them. If a put throws, the stack trace is printed and
     * the object is returned anyway.
     */
    private JSONObject getJson() {
        String userId = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        JSONObject js = null;
        if (Utils.loginTimeOut(userId, token, this)) {
            return null;
        } else {
            js = new JSONObject();
            try {
                js.put("user_id", userId);
                js.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return js;
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any request still in flight is cancelled before the screen closes.
                back();
                finish();
            }
        });

        mOwnTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 立即拥有
                Bundle bundle = new Bundle();
                // Opens the claim screen with both flag and type set to 1, whatever mClaimType is
                // here.
                bundle.putInt("bundleKeyClaimFlagKey", 1);
                bundle.putInt("bundleKeyClaimTypeKey", 1);
                StartActivityUtils.startActivity(ClaimSheepInfoActivity.this, ClaimActivity.class, bundle, Intent
                        .FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        mSheepInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("bundleKeyClaimTypeKey", mClaimType);
                // Taps that come before the list has loaded do nothing.
                if (mSheepList != null && mSelectPosition<mSheepList.size()) {
                    SheepInfoBean bean = mSheepList.get(mSelectPosition);
                    bundle.putSerializable("bundleKeySheepInfoKey", bean);
                    // 羊的详细信息
                    StartActivityUtils.startActivity(ClaimSheepInfoActivity.this, SheepInfoSettingActivity.class,
                            bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            }
        });

        mRelocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSheepList != null && mSelectPosition<mSheepList.size()) {
                    SheepInfoBean bean = mSheepList.get(mSelectPosition);
                    Logger.i("bean.getDeviceLatitude() = " + bean.getDeviceLatitude() + "  bean.getDeviceLongitude() " +
                            "= " + bean.getDeviceLongitude());
                    // The device's raw coordinates are converted with LocationUtils before use.
                    // The camera is then centred on that point at zoom 17, with no tilt and no
                    // bearing.
                    LatLng latLng = LocationUtils.convertGps(bean.getDeviceLatitude(), bean.getDeviceLongitude(),
                            ClaimSheepInfoActivity.this); // 转换系统的坐标

                    mAMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,
                            17, 0, 0)));
                }
            }
        });
        mStepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSheepList == null || mSelectPosition >= mSheepList.size()) {
                    return;
                }
                SheepInfoBean sheep = mSheepList.get(mSelectPosition);
                Bundle bundle = new Bundle();
                // The step screen and the history screen both get the sheep under the same key,
                // "heistory_sheep", along with the claim type.
                bundle.putSerializable("heistory_sheep", sheep);
                bundle.putInt("bundleKeyClaimTypeKey", mClaimType);
                StartActivityUtils.startActivity(ClaimSheepInfoActivity.this, StepNumberActivity.class,
                        bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        mHistoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same guard as the step button: the click is ignored when there is no list or the
                // index is past its end.
                if (mSheepList == null || mSelectPosition >= mSheepList.size()) {
                    return;
                }
                SheepInfoBean sheep = mSheepList.get(mSelectPosition);
                Bundle bundle = new Bundle();
                bundle.putSerializable("heistory_sheep", sheep);
                bundle.putInt("bundleKeyClaimTypeKey", mClaimType);
                StartActivityUtils.startActivity(ClaimSheepInfoActivity.this, HistoryLocationActivity.class,
                        bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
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
    protected void onDestroy() {
        super.onDestroy();
        // The map view is destroyed together with the activity, and an open loading dialog is
        // cancelled so it does not outlive the window.
        mMapView.onDestroy();
        if (mLoading != null) {
            mLoading.cancel();
        }
        // The location client is released only when Location has created one.
        if (mLocation.mLocationClient != null) {
            mLocation.mLocationClient.onDestroy();
        }
    }

    private void back() {
        if (mClaimInfo != null) {
            mClaimInfo.cancel();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the loading dialog is showing, Back closes it, cancels the request and consumes the
        // event, so the screen stays open. Any other key press, and Back with no dialog, also
        // cancels the request and then falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mLoading != null && mLoading.isShow()) {
            mLoading.dismiss();
            back();
            return true;
        } else {
            back();
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public void show() {
        // show and dismiss implement OnLoadingListener; ClaimSheepInfo calls them around its
        // network requests.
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

    // 认领 数据回调
    @Override
    public void claimListener(int type) {
    }

    // 点击认领 后 获取的所有羊的列表
    @Override
    public void claimList(List<SheepInfoBean> list) {
        // A null or empty list is ignored. The header then stays blank and the buttons do nothing,
        // because mSheepList stays null.
        if (list != null && list.size() != 0) {
            SheepInfoBean bean = list.get(0);
            // 设置第一只羊的默认信息
            setSheepInfo(bean);
            // mSelectPosition is not reset here, so it keeps its earlier value. Each reader
            // bounds-checks it against the new list.
            mSheepList = list;
            mLocation.locationAllSheep(list, -1);
        }
    }

    // 添加到地图上 后，点击对应的羊
    @Override
    public void itemClick(SheepInfoBean bean, int position) {
        // When the position is inside the list, the header switches to that sheep. The detail
        // screen is opened in every case.
        if (mSheepList != null && position<mSheepList.size()) {
            setSheepInfo(mSheepList.get(position));
        }

        // Set after the header update, so all later button taps act on this sheep.
        mSelectPosition = position;
        Bundle bundle = new Bundle();
        if (mSheepList != null && mSelectPosition<mSheepList.size()) {
            // The id comes from the bean passed by Location rather than from mSheepList. When the
            // index check fails, the bundle is sent empty.
            bundle.putString("bundleKeySheepIdKey", String.valueOf(bean.getId()));
            bundle.putInt("bundleKeyClaimTypeKey", mClaimType);
        }

        StartActivityUtils.startActivity(this, MySheepInfoActivity.class, bundle, Intent
                .FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    /**
     * A null info changes nothing. An empty image URL shows the default drawable, so an avatar
     * from an earlier sheep does not stay on screen.
     */
    public void setSheepInfo(SheepInfoBean info) {
        if (info != null) {
            String imgUrl = info.getSheepImg();
            if (!TextUtils.isEmpty(imgUrl)) {
                ImageLoader.getInstance().displayImage(imgUrl, mHeadImg);
            } else {
                mHeadImg.setImageResource(R.drawable.default_img);
            }
            mSheepName.setText("小羊昵称：" + info.getSheepName());
            mUserName.setText("饲主昵称：" + info.getUserName());
        }
    }
}
