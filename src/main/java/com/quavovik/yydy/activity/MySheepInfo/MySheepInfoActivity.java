/*
 * Shows the details of one sheep chosen on the map. Because there is no lookup by id, it fetches
 * the user's paid or free sheep list and picks the entry whose id matches. create() reads and
 * validates the Intent extras and finishes the activity if they are unusable. initView() then
 * builds the loading dialog and the ClaimSheepInfo request object and starts the list request. The
 * result comes back through claimList(), which fills the info layout row by row. The loading
 * callbacks and onDestroy use the objects made in initView, so create() must run before
 * initView().
 */
package com.quavovik.yydy.activity.MySheepInfo;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.claim.ClaimSheepInfo;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.inter.OnLoadingListener;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小羊信息：地图上点击的那只羊。没有按 id 查询的接口，所以取已领取的羊的列表，按 id 找到后显示
 */
public class MySheepInfoActivity extends BaseCompatNoTitleActivity implements OnLoadingListener,
        ClaimSheepInfo.OnClaimListener {

    private TextView mTitle;
    private MaterialRippleLayout mBackLayout;
    private ImageView mHeadImg;
    private TextView mNoDataTv;
    private LinearLayout mInfoLayout; // 逐行显示羊的信息

    private DialogLoadingDialog mLoading;
    private ClaimSheepInfo mClaimInfo; // 网络请求类

    private String mSheepId;
    /**
     * Defaults to -1 when the extra is absent, and getData() treats that as invalid.
     */
    private int mClaimType; // 1：认领的羊，2：免费领取的羊

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_my_sheep_info);
        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        if (intent != null) {
            mSheepId = intent.getStringExtra("bundleKeySheepIdKey");
            mClaimType = intent.getIntExtra("bundleKeyClaimTypeKey", -1);
        }
        // 点击的位置超出列表时传来的是空的 bundle
        if (TextUtils.isEmpty(mSheepId) || mClaimType < 0) {
            // finish() only marks the activity as finishing; initView still runs afterwards, which
            // is why it checks isFinishing() before sending a request.
            finish();
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBackLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mHeadImg = (ImageView) findViewById(R.id.sheep_detail_head_img);
        mNoDataTv = (TextView) findViewById(R.id.sheep_detail_no_data_tv);
        mInfoLayout = (LinearLayout) findViewById(R.id.sheep_detail_info_layout);

        mTitle.setText(R.string.sheep_detail_title);

        mLoading = new DialogLoadingDialog(this);
        mClaimInfo = new ClaimSheepInfo();
        mClaimInfo.setOnLoadingListener(this);
        mClaimInfo.setOnClaimListener(this);

        // Skips the network request when getData() has already rejected the extras.
        if (!isFinishing()) {
            getSheepList();
        }
    }

    private void getSheepList() {
        String userId = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // When Utils.loginTimeOut returns true for this id and token, nothing is sent and the
        // screen keeps its no-data state.
        if (Utils.loginTimeOut(userId, token, this)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("user_id", userId);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only type 2 uses the free-sheep list; every other value, including 1, uses the paid
        // list.
        if (mClaimType == 2) {
            mClaimInfo.getHasFreeClaimList(json);
        } else {
            mClaimInfo.getClaimList(json);
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    // 已领取的羊的列表
    @Override
    public void claimList(List<SheepInfoBean> list) {
        // Linear search of the returned list. bean.getId() is converted with String.valueOf, so an
        // extra "15" matches an id of 15. If nothing matches, no row is added and the no-data text
        // stays visible.
        for (SheepInfoBean bean : list) {
            if (mSheepId.equals(String.valueOf(bean.getId()))) {
                setSheepInfo(bean);
                // Stops at the first match, so a repeated id in the list is ignored after the
                // first one.
                return;
            }
        }
    }

    // 只在查询是否领取过时回调，这里不用
    @Override
    public void claimListener(int requestCode) {
    }

    private void setSheepInfo(SheepInfoBean bean) {
        mNoDataTv.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.getSheepImg())) {
            ImageLoader.getInstance().displayImage(bean.getSheepImg(), mHeadImg);
        }
        // Clears earlier rows so that a second callback does not show every field twice.
        mInfoLayout.removeAllViews();
        addRow(R.string.sheep_detail_nickname, bean.getSheepName());
        // Any value other than 1 shows as female, including 0 and unknown values.
        addRow(R.string.sheep_detail_sex, bean.getGender() == 1 ? "男" : "女");
        addRow(R.string.sheep_detail_birth, DateUtils.formatTime("yyyy-MM-dd", bean.getBirthDay()));
        addRow(R.string.sheep_detail_age, DateUtils.getAgeTime(bean.getBirthDay()));
        addRow(R.string.sheep_detail_owner, bean.getUserName());
        addRow(R.string.sheep_detail_claim_time, bean.getCreateTime());
        // The location row appears only when latitude is present, as "latitude，longitude", e.g.
        // "30.2，120.1". Otherwise the row is blank.
        addRow(R.string.sheep_detail_location, TextUtils.isEmpty(bean.getDeviceLatitude()) ? ""
                : bean.getDeviceLatitude() + "，" + bean.getDeviceLongitude());
    }

    private void addRow(int labelRes, String value) {
        // Inflated with attachToRoot false so it takes mInfoLayout's layout params; the row is
        // added only after both texts are set.
        View row = LayoutInflater.from(this).inflate(R.layout.item_sheep_detail_row, mInfoLayout, false);
        ((TextView) row.findViewById(R.id.sheep_detail_row_label_tv)).setText(labelRes);
        // 列表解析时缺少的时间会成为 "null"
        ((TextView) row.findViewById(R.id.sheep_detail_row_value_tv))
                .setText(TextUtils.isEmpty(value) || "null".equals(value) ? "" : value);
        mInfoLayout.addView(row);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests and closes the dialog so that no callback touches a
        // destroyed activity. The null checks cover an activity that finished before initView
        // created them.
        if (mClaimInfo != null) {
            mClaimInfo.cancel();
        }
        if (mLoading != null) {
            mLoading.cancel();
        }
    }

    @Override
    public void show() {
        // The OnLoadingListener methods pass straight through to the dialog made in initView.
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
}
