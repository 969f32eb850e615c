/*
 * Shows the result screen after a payment, choosing the headline and order number from the
 * starting Intent. Both the Back button and the on-screen back control go through backMain(),
 * which rebuilds the main screen in a fresh task and closes this page, so the user cannot return
 * to the order flow.
 */
package com.quavovik.yydy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.main.MainActivity;
import com.quavovik.yydy.utils.StartActivityUtils;

/**
 * 支付成功页：显示领养或购买成功和订单号，返回首页时打开商城页
 */
public class BuySuccessActivity extends BaseActivity {

    private TextView mTextTv;
    private TextView mOrderTv;
    private TextView mBackTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_success);
        initView();
    }

    private void initView() {
        mTextTv = (TextView) findViewById(R.id.buy_success_text_tv);
        mOrderTv = (TextView) findViewById(R.id.buy_success_order_tv);
        mBackTv = (TextView) findViewById(R.id.buy_success_back_tv);

        // The extras come from the page that started this one; either can be missing. A missing
        // flag counts as a goods purchase, and a missing order number leaves the order row as the
        // layout defines it.
        Intent intent = getIntent();
        // 认领付款后带有 claimSuccessPage 标记；bundle_submit_order_ID 中放的是订单号
        boolean isClaim = "claimSuccessPage".equals(intent.getStringExtra("bundleKeyActivityKey"));
        String orderNum = intent.getStringExtra("bundle_submit_order_ID");
        mTextTv.setText(isClaim ? R.string.buy_success_claim_text : R.string.buy_success_goods_text);
        if (!TextUtils.isEmpty(orderNum)) {
            mOrderTv.setText(getString(R.string.buy_success_order_num, orderNum));
        }

        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backMain();
            }
        });
    }

    /**
     * 回到首页，MainActivity 只在 onCreate 中读取 buysuc，所以清空任务栈后重新打开
     */
    private void backMain() {
        // Resetting the shared flag lets the main screen's pages treat their next display as a
        // first display again.
        FreeSheep.setFirst(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean(MainActivity.FROM_BUY_SUC_TAG, true);
        // Clearing the task destroys any older MainActivity. The new instance then runs onCreate
        // and sees FROM_BUY_SUC_TAG, which a reused instance would not.
        StartActivityUtils.startActivity(this, MainActivity.class, bundle, Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backMain();
            // Returning true consumes the key, so the default back handling does not also finish
            // the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
