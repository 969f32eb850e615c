/*
 * A screen that lists the user's shipping addresses in a pull-to-refresh RecyclerView, used both
 * to manage them and to pick one for an order. initView ties the adapter to a local Vector,
 * registers the screen on the shared Address instance and on an OperateAddress helper, reads
 * launch extras and starts the first fetch. Fetch results are copied into the local Vector the
 * adapter draws. Delete and set-default requests go through OperateAddress, and its success
 * callbacks trigger a fresh fetch. Launch extras decide whether tapping an item returns it to the
 * order screen and where the back button leads.
 */
package com.quavovik.yydy.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.address.add.AddressOperateActivity;
import com.quavovik.yydy.activity.address.add.OperateAddress;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.adapter.AddressAdapter;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressActivity extends BaseCompatNoTitleActivity implements SwipeRefreshLayout.OnRefreshListener, Address.OnGetAddressInfoListener, AddressAdapter.OnAddressOperateListener, OperateAddress.OnDeleteAddressListener, OperateAddress.OnAddAddressListener {

    private RecyclerView mRecyclerView;
    private TextView mNoDataTv;
    private AddressAdapter mAdapter;
    /**
     * The adapter keeps this exact instance, so new data is copied in with clear and addAll
     * instead of assigning a new Vector.
     */
    private Vector<AddressInfoBean> mDataList = new Vector<>();
    private MaterialRippleLayout mBackImg,mRightLayout;
    private ImageView mRightImg;
    private DialogLoadingDialog mLoading;
    private Address mAddress;
    private OperateAddress mOperateAddress;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * 上一个AddressBean
     */
    private AddressInfoBean mPreviousAddress;
    /**
     * 添加页面标志
     */
    private String mAddPageFlag;
    /**
     * 设置页面标志
     */
    private boolean mSettingPageFlag = false;

    private TextView mTitle;

    /**
     * Adds the translucent status bar flag to the window after the content view is set.
     */
    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_address);
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    /**
     * The adapter, loading dialog and listeners are set up before initData and the first fetch.
     * The fetch callback needs the adapter and listener, and it reads mAddPageFlag, which initData
     * fills.
     */
    @Override
    protected void initView() {
        super.initView();
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.address_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.address_recycler_view);
        mNoDataTv = (TextView) findViewById(R.id.address_no_data_tv);
        mBackImg = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mRightLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_ripple);
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mRightImg = (ImageView) findViewById(R.id.no_bar_title_right_img);

        mNoDataTv.setVisibility(View.GONE);
        Utils.setRefreshViewColor(mRefreshLayout);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mTitle.setText(R.string.address_admin);
        mRightLayout.setVisibility(View.VISIBLE);
        mRightImg.setImageResource(R.drawable.discover_add_icon);
        mAdapter = new AddressAdapter(mDataList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnAddressOperateListener(this);
        mLoading = new DialogLoadingDialog(this);
        mAddress = Address.getInstance();
        // Address holds a single listener, so this replaces any listener another screen registered
        // earlier.
        mAddress.setOnGetAddressInfoListener(this);
        mOperateAddress = new OperateAddress(mLoading);
        mOperateAddress.setOnDeleteAddressListener(this);
        mOperateAddress.setOnAddAddressListener(this);
        initData();
        getAddressList(true);
    }

    /**
     * Any non-empty add-page extra marks the add flow. Setting mode is switched on only when the
     * admin extra equals its own key string.
     */
    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            mPreviousAddress = (AddressInfoBean) intent.getSerializableExtra("bundleKeyAddressVerifyKey");
            mAddPageFlag = intent.getStringExtra("bundleKeyAddAddressKey");
            String flag = intent.getStringExtra("bundleKeyAdminAddressKey");
            if ("bundleKeyAdminAddressKey".equals(flag)) {
                mSettingPageFlag = true;
            }
        }
    }

    /**
     * A relaunch through REORDER_TO_FRONT only reloads the list. initData is not rerun, so the
     * flags from the first launch stay in effect.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getAddressList(true);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRefreshLayout.setOnRefreshListener(this);

        mRightImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the add screen is refused once the local list holds 6 or more addresses.
                if (mDataList != null && mDataList.size() >= 6) {
                    ToastUtils.makeText(FreeSheep.getInstance(),"最多可添加6个收货地址",Toast.LENGTH_SHORT).show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("addressKey","addAddress");
                    StartActivityUtils.startActivity(AddressActivity.this, AddressOperateActivity.class, bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            }
        });
        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFlush becomes true when the previously chosen address is no longer in the
                // list, as judged by the bean's equals. For example, if the user deleted it and
                // [A, B] remains, the order screen is brought to front with a marker extra before
                // this screen finishes.
                boolean isFlush = false;
                if (mDataList != null && mDataList.size() > 0 && mPreviousAddress != null) {
                    if (!mDataList.contains(mPreviousAddress)) {
                        isFlush = true;
                    } else {
                        isFlush = false;
                    }
                }
                if (mDataList == null || mDataList.size() == 0 || isFlush) {
                    if (!TextUtils.isEmpty(mAddPageFlag) || mPreviousAddress != null) {
                        /**************返回到订单页面***********************/
                        Bundle bundle = new Bundle();
                        bundle.putString("bundleKeyAddressAddKey","addressAddBack");
                        StartActivityUtils.startActivity(AddressActivity.this, ProductsOrderActivity.class, bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                }
                finish();
            }
        });
    }

    /**
     * 获取地址列表
     */
    private void getAddressList(boolean isShowLoading) {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // When the login check reports a timeout, no request is sent.
        if (Utils.loginTimeOut(uid,token,this)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAddress.getAddressInfo(mLoading, json, isShowLoading);
    }

    /**
     * 关闭刷新
     */
    private void closeSwipeRefresh() {
        // Only stops the indicator when it is actually spinning, so calls from the non-swipe paths
        // do nothing.
        if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh skips the loading dialog because the swipe indicator already shows
        // progress.
        getAddressList(false);
    }

    @Override
    public void closeRefresh() {
        closeSwipeRefresh();
    }

    @Override
    public void getAddressInfoListener(Vector<AddressInfoBean> data) {
        closeSwipeRefresh();
        // An empty or null result during the add flow opens the add screen and calls finish.
        // Execution then continues, so the list and empty view below are still updated.
        if ((data == null || data.size() == 0) && (!TextUtils.isEmpty(mAddPageFlag))) {
            // 地址列表不存在，直接返回到地址添加页面
            Bundle addBundle = new Bundle();
            addBundle.putString("bundleKeyAddAddressKey", "bundleKeyAddAddressKey");
            StartActivityUtils.startActivity(this, AddressOperateActivity.class, addBundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
        }
        // mDataList is set when the field is declared, so a null result only clears the list. The
        // copy keeps the shown list separate from later edits to the shared Vector.
        if (mDataList != null && data != null) {
            mDataList.clear();
            mDataList.addAll(data);
        } else {
            mDataList.clear();
        }
        if (mDataList == null || mDataList.size() == 0) {
            mNoDataTv.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mNoDataTv.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // mAdapter is created in initView, so normally only notifyDataSetChanged runs.
            if (mAdapter == null) {
                mAdapter = new AddressAdapter(mDataList);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void deleteAddress(int position) {
        // Sends the server id of the bean at position. The local list is not changed here;
        // deleteSuccess refetches it.
        if (mDataList != null && position < mDataList.size() && mOperateAddress != null){
            AddressInfoBean bean = mDataList.get(position);
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            if (Utils.loginTimeOut(uid,token,this)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("uid",uid);
                json.put("token",token);
                json.put("aid",bean.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOperateAddress.deleteAddress(json);
        }
    }

    @Override
    public void setDefaultAddress(int position) {
        // Re-sends the whole address with isDefault set to "1" through the add/save request of
        // OperateAddress; the list is refreshed in addSuccess.
        if (mDataList != null && position < mDataList.size() && mOperateAddress != null){
            AddressInfoBean bean = mDataList.get(position);
            String uid = FreeSheep.getInstance().getUserId_2();
            String token = FreeSheep.getInstance().getToken();
            if (Utils.loginTimeOut(uid,token,this)) {
                return;
            }
            JSONObject json = new JSONObject();
            try {
                json.put("aid",bean.getId());
                json.put("uid",uid);
                json.put("token",token);
                json.put("recipients", bean.getName());
                json.put("mobile",bean.getPhone());
                json.put("province",bean.getProvince());
                json.put("city",bean.getCity());
                json.put("county",bean.getCounty());
                json.put("detail",bean.getDetail());
                json.put("zipcode",bean.getZipCode());
                json.put("isDefault","1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mOperateAddress.addAddress(json,true);
        }
    }

    @Override
    public void onItemClickListener(int position) {
        // In picking mode, a tap hands the chosen bean to the order screen and closes this one. In
        // setting mode taps do nothing.
        if (!mSettingPageFlag) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ADDRESS", mDataList.get(position));
            StartActivityUtils.startActivity(this, ProductsOrderActivity.class, bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            finish();
        }
    }

    @Override
    public void editAddress(int position) {
        // Opens the edit screen in "modifyAddress" mode with the bean and its position.
        if (mDataList != null && position < mDataList.size()) {
            Bundle bundle = new Bundle();
            bundle.putString("addressKey", "modifyAddress");
            bundle.putSerializable("addressInfoKey",mDataList.get(position));
            bundle.putInt("modifyPositionKey",position);
            StartActivityUtils.startActivity(this, AddressOperateActivity.class, bundle,Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels pending fetch and delete requests before the default back handling
        // runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mOperateAddress != null) {
                mOperateAddress.deleteCancel();
            }
            if (mAddress != null) {
                mAddress.cancel();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels again here because the screen can also close through finish() without the back
        // key.
        if (mAddress != null) {
            mAddress.cancel();
        }
        if (mOperateAddress != null) {
            mOperateAddress.deleteCancel();
        }
    }

    @Override
    public void deleteSuccess() {
        // Both success callbacks refetch with the loading dialog shown, so the list always
        // reflects the server after a change.
        getAddressList(true);
    }

    @Override
    public void addSuccess() {
        getAddressList(true);
    }
}
