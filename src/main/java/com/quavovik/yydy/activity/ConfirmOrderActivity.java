/*
 * Shows the order number and price passed in by the caller, lets the user pay with Alipay, then
 * reports the payment to the server. If a coupon came with the intent, it redeems the coupon
 * before opening BuySuccessActivity. The "putOrder" page flag switches three things together: the
 * pay-info string given to NewPayUtils, the request body and endpoint sent after payment, and how
 * the server reply is judged. onCreate runs initView before initData because initData writes into
 * the text views. It builds mPay only after initData, since mPay needs the order number, flag and
 * coupon that initData reads.
 */
package com.quavovik.yydy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.Coupon.CouponResult;
import com.quavovik.yydy.activity.Coupon.UseCoupon;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.bean.PayType;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.exception.OrderInfoIsNumException;
import com.quavovik.yydy.exception.PayTypeUnknownException;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.pay.NewPayUtils;
import com.quavovik.yydy.pay.inter.OnPayListener;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements OnPayListener, UseCoupon.UseCouponListener {
    private ImageView mBackImg;
    private LinearLayout mAliPayLayout;
    private ImageView mAliPayImg;
    private TextView mOrderNumTv;
    private TextView mPriceTv;

    // 数据
    private String mOrderNum;
    private String mOrderId;
    private String mPrice;
    private String mGoodsName;
    /**
     * Stays null if the NewPayUtils constructor throws in onCreate. In that case tapping the
     * Alipay views does nothing.
     */
    private NewPayUtils mPay;
    //传过来的页面的标记
    private String mPageFlag;
    private String mSheepId;
    /**
     * Tag attached to the confirm request sent through VolleyRequest.
     */
    private static final String CONFIRM_ORDER_TAG = "ConfirmOrderActivityConfirmOrderTag";

    private DialogLoadingDialog mLoading;

    private UseCoupon mUseCoupon;
    /**
     * Intent key under which the caller may pass a Serializable CouponResult.CouponInfo.
     */
    public static final String USE_COUPON = "COUPIN";
    /**
     * Null when no coupon was passed. This decides whether a confirmed payment goes through
     * useCoupin before the success page.
     */
    private CouponResult.CouponInfo mCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        initView();
        initEvent();
        initData();
        mLoading = new DialogLoadingDialog(this);
        mUseCoupon = new UseCoupon(mLoading);
        mUseCoupon.setOnCouponListenerListener(this);
        try {
            // Outside the "putOrder" flow, the pay info is the coupon id (or "0" without a
            // coupon), then "ap", then the order number. For example, coupon id 12 and order
            // "A100" give "12apA100", and no coupon gives "0apA100". The "putOrder" flow passes
            // the bare order number.
            if (!("putOrder".equals(mPageFlag))) {
                StringBuilder sb = new StringBuilder();
                if(mCoupon != null){
                    sb.append(mCoupon.getId());
                }else{
                    sb.append("0");
                }
                sb.append("ap");
                sb.append(mOrderNum);
                mPay = new NewPayUtils(PayType.ALIPAY, sb.toString(), this);
            }else{
                mPay = new NewPayUtils(PayType.ALIPAY, mOrderNum, this);
            }
            mPay.setOnPayListener(this);
        } catch (OrderInfoIsNumException e) {
            e.printStackTrace();
        } catch (PayTypeUnknownException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the order fields from intent extras and shows the number and price. It must run after
     * initView, which looks up the text views it writes to.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mOrderNum = intent.getStringExtra("bundle_submit_order_num");
            mOrderId = intent.getStringExtra("bundle_submit_order_ID");
            mPrice = intent.getStringExtra("bundle_submit_order_price");
            mGoodsName = intent.getStringExtra("bundle_submit_order_goods_name");
            mPageFlag = intent.getStringExtra("bundleKeyActivityKey");
            mSheepId = intent.getStringExtra("bundleKeySheepIdKey");
            mOrderNumTv.setText(mOrderNum);
            mPriceTv.setText(mPrice);
            mCoupon = (CouponResult.CouponInfo) getIntent().getSerializableExtra(USE_COUPON);
        }

        // 如果缺失数据
        if (TextUtils.isEmpty(mOrderNum) || TextUtils.isEmpty(mPrice)) {
            ToastUtils.makeText(FreeSheep.getInstance(), "数据初始化失败", Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        mBackImg = (ImageView) findViewById(R.id.confirm_title_back);
        mAliPayLayout = (LinearLayout) findViewById(R.id.confirm_ali_pay_layout);
        mAliPayImg = (ImageView) findViewById(R.id.confirm_alipay_img);
        mOrderNumTv = (TextView) findViewById(R.id.confirm_order_num_tv);
        mPriceTv = (TextView) findViewById(R.id.confirm_order_price_tv);
    }

    private void initEvent() {
        mAliPayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliPay();
            }
        });

        mAliPayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aliPay();
            }
        });

        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Both the Alipay layout and its image call this, so either tap starts the same payment.
     */
    private void aliPay() {
        if (mPay != null) {
            mPay.aliPay(mPrice, mGoodsName);
        }
    }

    /**
     * Posts the confirmation and shows the loading dialog until either callback dismisses it. In
     * the "putOrder" flow, success is getCode() equal to "1". In the other flow, success is
     * getResultCode() equal to "200" together with a "state" of "1" in the JSON data.
     */
    private void confirm(JSONObject jsonObject, String url) {
        mLoading.show();
        VolleyRequest.RequestPost(url, CONFIRM_ORDER_TAG, jsonObject, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    if ("putOrder".equals(mPageFlag)) {
                        String code = response.getCode();
                        if ("1".equals(code)) {
                            // With a coupon, the success toast and page wait until
                            // onUseCouponSuccess reports the redemption.
                            if (mCoupon != null) {
                                useCoupin();
                            } else {
                                ToastUtils.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                                Bundle bundle = new Bundle();
                                // Only the "putOrder" flow tells BuySuccessActivity it came from a
                                // claim.
                                bundle.putString("bundleKeyActivityKey", "claimSuccessPage");
                                bundle.putString("bundle_submit_order_ID", mOrderNum);
                                StartActivityUtils.startActivity(ConfirmOrderActivity.this, BuySuccessActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                finish();
                            }
                        } else {
                            ToastUtils.makeText(FreeSheep.getInstance(), response.getRespMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        String code = response.getResultCode();
                        if ("200".equals(code)) {
                            JSONObject json = response.getJsonData();
                            if (json != null) {
                                String state = json.opt("state").toString();
                                // A "200" reply whose state is not "1" shows nothing, and the
                                // loading dialog is already gone.
                                if ("1".equals(state)) {
                                    if (mCoupon != null) {
                                        useCoupin();
                                    } else {
                                        ToastUtils.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_LONG).show();
                                        Bundle bundle = new Bundle();
                                        bundle.putString("bundle_submit_order_ID", mOrderNum);
                                        StartActivityUtils.startActivity(ConfirmOrderActivity.this, BuySuccessActivity.class, bundle,
                                                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        finish();
                                    }
                                }
                            }
                        } else {
                            // A non-"200" reply shows the server's own message.
                            String msg = response.getResponseMsg();
                            ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
                            Logger.i(msg);
                        }
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @param tradeNo     订单号
     * @param totalAmount 支付金额
     */
    @Override
    public void paySuccessListener(String tradeNo, String totalAmount) {
        // Called back by NewPayUtils once payment succeeds. It stops early when Utils.loginTimeOut
        // reports the login as expired. The "putOrder" body uses the trade number and amount
        // reported by the payment. The other body uses the stored order number and price.
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (Utils.loginTimeOut(uid, token, this)) {
            return;
        }
        JSONObject json = new JSONObject();
        if ("putOrder".equals(mPageFlag)) {
            try {
                json.put("user_id", uid);
                json.put("token", token);
                json.put("sheep_id", mSheepId);
                json.put("pay_price", totalAmount);
                json.put("serial_num", tradeNo);
                json.put("order_id", mOrderId);
                json.put("pay_type", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                json.put("uid", uid);
                json.put("token", token);
                json.put("oid", mOrderNum);
                json.put("pay_status", "1");
                json.put("pay_type", "2");
                json.put("amount", mPrice);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
        String url;
        // The same page flag that chose the body also chooses the endpoint, so body and endpoint
        // always match.
        if ("putOrder".equals(mPageFlag)) {
            url = "https://203.0.113.10:8080/app/sheep_order/confirm_order";
        } else {
            url = "https://203.0.113.10/freesheeps/?service=User.ConfirmOrder";
        }
        confirm(json, url);
    }

    @Override
    public void payFailedListener() {
        // Only a toast; the user stays on this screen and can tap Alipay again.
        ToastUtils.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
    }

    /**
     * Only reached from confirm when mCoupon is non-null. It sends the user id, token and coupon
     * id through UseCoupon, whose success comes back to onUseCouponSuccess.
     */
    private void useCoupin() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (!(Utils.loginTimeOut(uid, token, this))) {
            JSONObject json = new JSONObject();
            try {
                json.put("user_id", uid);
                json.put("token", token);
                json.put("coupon_id", mCoupon.getId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mUseCoupon.sendRequest(json);
        }
    }

    @Override
    public void onUseCouponSuccess() {
        // Finishes the coupon path with the same toast and navigation as the coupon-less path. The
        // claim marker is added only for "putOrder".
        ToastUtils.makeText(ConfirmOrderActivity.this, "支付成功", Toast.LENGTH_LONG).show();
        Bundle bundle = new Bundle();
        if ("putOrder".equals(mPageFlag)) bundle.putString("bundleKeyActivityKey", "claimSuccessPage");
        bundle.putString("bundle_submit_order_ID", mOrderNum);
        StartActivityUtils.startActivity(ConfirmOrderActivity.this, BuySuccessActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
    }
}
