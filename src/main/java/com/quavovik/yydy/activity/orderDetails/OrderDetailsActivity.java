/*
 * Shows one order's details. It takes the order passed in the launching intent, fetches it through
 * OrderDetails and fills the views from three callbacks. The server's pay status and order status
 * set mStatus, which decides what the cancel and pay buttons show and do. Actions go through a
 * confirm dialog whose setUpdate callback sends cancel, confirm receipt or delete, chosen by
 * mStatus. After a successful action, leaving the screen reopens the order center; cancel and
 * confirm re-fetch the details first, while delete leaves at once.
 */
package com.quavovik.yydy.activity.orderDetails;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.orderCenter.OrderCenterActivity;
import com.quavovik.yydy.adapter.OrderDetailsAdapter;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.bean.OrderInfoBean;
import com.quavovik.yydy.bean.OrderStatus;
import com.quavovik.yydy.bean.ProductOrderBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.UpdateDialog;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.MyListView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener both for the request results and for the confirm dialog's two buttons.
 */
public class OrderDetailsActivity extends BaseCompatNoTitleActivity implements OrderDetails.OnOrderDetailsListener
        , UpdateDialog.UpdateInter {

    /**
     * Flat freight shown when the goods total is below FREE_EXPRESS_PRICE. For example, a total of
     * 150 shows 20, while 200 or more shows 0.
     */
    private static final int DEFAULT_EXPRESS = 20;

    private static final int FREE_EXPRESS_PRICE = 200;

    private MaterialRippleLayout mBack;
    private TextView mTitle;
    private DialogLoadingDialog mLoading;
    private OrderDetails mDetails;

    private TextView mPayStatusTv;
    private TextView mOrderPriceTv;
    private TextView mCancelTv;
    private TextView mPayTv;

    private TextView mOrderNumTv;
    private TextView mCreateTimeTv;
    private TextView mExpressNumTv;
    private TextView mExpressNameTv;

    private TextView mUserInfoTv;
    private TextView mUserPhoneTv;
    private TextView mAddressTv;

    private TextView mGoodsPriceTv;
    private TextView mFreightTv;
    private TextView mTotalPriceTv;

    private MyListView mGoodsList;
    private OrderDetailsAdapter mGoodsAdapter;

    /**
     * The last order parsed from the server; it stays null until the first details response
     * arrives, and the pay button checks for that.
     */
    private OrderInfoBean mOrderInfo;
    /**
     * The order passed in by the launching screen; its id is sent as "oid" in every request and is
     * also shown as the order number.
     */
    private ProductOrderBean mInfoBean;

    /**
     * Null until details arrive, so clicks and dialog confirmations before then match no branch
     * and do nothing.
     */
    private OrderStatus mStatus;

    private String mPayStatus;
    private String mOrderStatus;

    private UpdateDialog mDialog;

    /**
     * Set after any successful action so that back() reopens the order center.
     */
    private boolean mIsBack = false;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_order_details);
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Adds the translucent status bar flag to the existing window flags, keeping the others.
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    @Override
    protected void initView() {
        super.initView();
        mPayStatusTv = (TextView) findViewById(R.id.order_details_pay_status_tv);
        mOrderPriceTv = (TextView) findViewById(R.id.order_details_order_price_tv);
        mCancelTv = (TextView) findViewById(R.id.order_details_cancel_order_tv);
        mPayTv = (TextView) findViewById(R.id.order_details_pay_tv);

        mOrderNumTv = (TextView) findViewById(R.id.order_details_order_num_tv);
        mCreateTimeTv = (TextView) findViewById(R.id.order_details_create_time_tv);
        mExpressNumTv = (TextView) findViewById(R.id.order_details_express_num_tv);
        mExpressNameTv = (TextView) findViewById(R.id.order_details_express_name_tv);

        mUserInfoTv = (TextView) findViewById(R.id.order_details_user_info_tv);
        mUserPhoneTv = (TextView) findViewById(R.id.order_details_phone_tv);
        mAddressTv = (TextView) findViewById(R.id.order_details_address_tv);

        mGoodsPriceTv = (TextView) findViewById(R.id.order_details_goods_price_tv);
        mFreightTv = (TextView) findViewById(R.id.order_details_freight_tv);
        mTotalPriceTv = (TextView) findViewById(R.id.order_details_total_price_tv);

        mGoodsList = (MyListView) findViewById(R.id.order_details_goods_list);

        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);

        mTitle.setText(R.string.order_details);

        mLoading = new DialogLoadingDialog(this);
        mDetails = new OrderDetails(mLoading);
        mDetails.setOnOrderDetailsListener(this);

        mGoodsList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mGoodsList.setVerticalScrollBarEnabled(false);
        mGoodsList.setDivider(null);

        mGoodsAdapter = new OrderDetailsAdapter(this);
        mGoodsList.setAdapter(mGoodsAdapter);

        mDialog = new UpdateDialog(this);
        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Expects a ProductOrderBean serialized under this key by the launching screen.
            mInfoBean = (ProductOrderBean) intent.getSerializableExtra("bundle_order_details_key");
            getDetails();
        }
    }

    /**
     * Stops without sending anything if Utils.loginTimeOut reports true; otherwise it posts uid,
     * token and the order id.
     */
    private void getDetails() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (Utils.loginTimeOut(uid, token, this)) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
            json.put("oid", mInfoBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mDetails.getDetails(json);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only WAIT_PAY opens the confirm dialog; the button is also hidden in every other
                // state that orderDetailsListener sets.
                if (mStatus == OrderStatus.CANCEL) {
                    return;
                }

                if (mStatus == OrderStatus.WAIT_PAY) {
                    mDialog.setTitleText("取消订单");
                    mDialog.setHintText("确定要取消订单吗？");
                    // Confirming leads to setUpdate, which reads mStatus again to pick the cancel
                    // request.
                    mDialog.show(OrderDetailsActivity.this);
                } else if (mStatus == OrderStatus.FINISH) {
                    return;
                }
            }
        });

        mPayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button has three meanings. In WAIT_PAY it opens payment, in
                // WAIT_RECEIVED it confirms receipt, and in CANCEL or FINISH it deletes; in
                // WAIT_SEND it does nothing.
                if (mStatus == OrderStatus.WAIT_PAY) {
                    List<GoodsInfo> list = mGoodsAdapter.getList();
                    // Needs both the parsed order and at least one goods item, because only the
                    // first item's name is passed to payment.
                    if (mOrderInfo == null || list == null || list.size() == 0) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_submit_order_num", mOrderInfo.getOrderNum());
                    bundle.putString("bundle_submit_order_price", mOrderInfo.getAmount());
                    bundle.putString("bundle_submit_order_goods_name", list.get(0).getGoodsName());
                    // REORDER_TO_FRONT brings an existing ConfirmOrderActivity forward instead of
                    // stacking a new one.
                    StartActivityUtils.startActivity(OrderDetailsActivity.this, ConfirmOrderActivity.class
                            , bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else if (mStatus == OrderStatus.WAIT_RECEIVED) {
                    mDialog.setTitleText("确认收货");
                    mDialog.setHintText("确定收取到商品了吗？");
                    mDialog.show(OrderDetailsActivity.this);
                } else if (mStatus == OrderStatus.CANCEL || mStatus == OrderStatus.FINISH) {
                    mDialog.setTitleText("删除订单");
                    mDialog.setHintText("确定要删除订单吗？");
                    mDialog.show(OrderDetailsActivity.this);
                }
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Builds the same body as getDetails, but returns null when the login check fails so that
     * setUpdate sends nothing.
     */
    private JSONObject getJson() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (Utils.loginTimeOut(uid, token, this)) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid);
            json.put("token", token);
            json.put("oid", mInfoBean.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public void orderDetailsListener(OrderInfoBean bean) {
        mOrderInfo = bean;
        // Shows the server's amount as is; it is not recomputed from the goods total plus freight.
        mTotalPriceTv.setText(bean.getAmount() + "");
        mOrderPriceTv.setText(String.format(getString(R.string.order_details_price), bean.getAmount() + ""));
        // The order number comes from the intent bean's id, not from the fetched order.
        mOrderNumTv.setText(String.format(getString(R.string.order_center_order_num), mInfoBean.getId() + ""));
        mCreateTimeTv.setText(String.format(getString(R.string.order_details_create_time), bean.getCreateTime() + ""));

        // Each express row is hidden when its value is empty, which is what optString gives for a
        // missing field.
        if (!Utils.isEmpty(bean.getExpressCode())) {
            mExpressNumTv.setText(String.format(getString(R.string.order_details_express_num), bean.getExpressCode() + ""));
            mExpressNumTv.setVisibility(View.VISIBLE);
        } else {
            mExpressNumTv.setVisibility(View.GONE);
        }

        if (!Utils.isEmpty(bean.getExpressName())) {
            mExpressNameTv.setText(String.format(getString(R.string.order_details_express_name), bean.getExpressName() + ""));
            mExpressNameTv.setVisibility(View.VISIBLE);
        } else {
            mExpressNameTv.setVisibility(View.GONE);
        }

        mPayStatus = bean.getPayStatus();
        mOrderStatus = bean.getOrderStatus();

        // Pay status "0" means waiting for payment, whatever the order status is.
        if ("0".equals(mPayStatus)) {
            // 待付款
            mPayStatusTv.setText(R.string.order_details_wait_pay);
            mCancelTv.setVisibility(View.VISIBLE);
            mPayTv.setVisibility(View.VISIBLE);

            mStatus = OrderStatus.WAIT_PAY;
        } else if ("1".equals(mPayStatus)) {
            if ("0".equals(mOrderStatus)) {
                // 待付款
                mPayStatusTv.setText(R.string.order_details_wait_pay);
                mCancelTv.setVisibility(View.VISIBLE);
                mPayTv.setVisibility(View.VISIBLE);

                mStatus = OrderStatus.WAIT_PAY;
            } else if ("1".equals(mOrderStatus)) {
                // 待发货
                mPayStatusTv.setText(R.string.order_details_wait_send);
                // Both buttons are hidden while waiting for shipment, so the user has no action in
                // this state.
                mCancelTv.setVisibility(View.GONE);
                mPayTv.setVisibility(View.GONE);

                mStatus = OrderStatus.WAIT_SEND;
            } else if ("2".equals(mOrderStatus)) {
                // 待收货
                mPayStatusTv.setText(R.string.order_details_wait_receive);
                mCancelTv.setVisibility(View.GONE);
                mPayTv.setVisibility(View.VISIBLE);
                mPayTv.setText(R.string.order_details_confirm_receive);

                mStatus = OrderStatus.WAIT_RECEIVED;
            } else if ("3".equals(mOrderStatus)) {
                // 完成
                mPayStatusTv.setText(R.string.order_details_finish);
                mCancelTv.setVisibility(View.GONE);
                mPayTv.setVisibility(View.VISIBLE);
                mPayTv.setText(R.string.order_details_delete);

                mStatus = OrderStatus.FINISH;
            } else {
                // 取消
                mPayStatusTv.setText(R.string.order_details_cancel);
                mCancelTv.setVisibility(View.GONE);
                mPayTv.setVisibility(View.VISIBLE);
                mPayTv.setText(R.string.order_details_delete);

                mStatus = OrderStatus.CANCEL;
            }
        } else {
            // 取消
            mPayStatusTv.setText(R.string.order_details_cancel);
            mCancelTv.setVisibility(View.GONE);
            mPayTv.setVisibility(View.VISIBLE);
            mPayTv.setText(R.string.order_details_delete);

            mStatus = OrderStatus.CANCEL;
        }

    }

    @Override
    public void goodsInfoListener(List<GoodsInfo> goodsInfoList) {
        mGoodsAdapter.setItems(goodsInfoList);

        int goodPrice = 0;
        for (int i = 0; i < goodsInfoList.size(); i++) {
            int price = Integer.parseInt(goodsInfoList.get(i).getPriceStr());
            goodPrice += goodsInfoList.get(i).getBuyNum() * price;
        }

        mGoodsPriceTv.setText(goodPrice + "");
        if (goodPrice >= FREE_EXPRESS_PRICE) {
            mFreightTv.setText("0");
        } else {
            mFreightTv.setText(DEFAULT_EXPRESS + "");
        }
    }

    @Override
    public void addressInfoListener(AddressInfoBean addressInfoBean) {
        String userName = addressInfoBean.getName();
        String mobile = addressInfoBean.getPhone();
        mUserInfoTv.setText(userName);
        mUserPhoneTv.setText(mobile);

        String province = addressInfoBean.getProvince();
        String city = addressInfoBean.getCity();
        String county = addressInfoBean.getCounty();
        String details = addressInfoBean.getDetail();

        mAddressTv.setText(province + city + county + details);
    }

    @Override
    public void receivedSuccessListener() {
        getDetails();
        mIsBack = true;
    }

    @Override
    public void cancelOrderSuccessListener() {
        getDetails();
        mIsBack = true;
    }

    @Override
    public void deleteOrderSuccessListener() {
        mIsBack = true;
        back();
    }

    /**
     * Guarded because mDetails exists only once initView has run.
     */
    private void cancel() {
        if (mDetails != null) {
            mDetails.cancel();
        }
    }

    /**
     * Reopens the order center with a marker extra whose key and value are the same string only
     * when an action succeeded; in every case it finishes this screen.
     */
    private void back() {
        if (mIsBack) {
            Bundle bundle = new Bundle();
            bundle.putString("bundleKeyOrderCenterKey", "bundleKeyOrderCenterKey");
            StartActivityUtils.startActivity(this, OrderCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancel();
    }

    @Override
    public void setUpdate() {
        if (mStatus == OrderStatus.WAIT_PAY) {
            JSONObject json = getJson();
            if (json == null) {
                return;
            }
            mDetails.cancelOrder(json);
        } else if (mStatus == OrderStatus.WAIT_RECEIVED) {
            JSONObject json = getJson();
            if (json == null) {
                return;
            }
            mDetails.confirmReceive(json);
        } else if (mStatus == OrderStatus.FINISH || mStatus == OrderStatus.CANCEL) {
            JSONObject json = getJson();
            if (json == null) {
                return;
            }
            mDetails.deleteOrder(json);
        }

        if (mDialog != null) {
            mDialog.cancel();
        }
    }

    @Override
    public void setFinish() {
        if (mDialog != null) {
            mDialog.cancel();
        }
    }

}
