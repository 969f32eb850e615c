/*
 * Shows a recharge screen with an Alipay option. Tapping either the option's row or its image
 * opens PayDialog for the Alipay type, and the dialog reports the entered number back through
 * getPayNumber, which only logs it. The back key is routed to the back icon, and resume and pause
 * are reported to the Umeng analytics agent.
 */
package com.quavovik.yydy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.PayType;
import com.quavovik.yydy.dialog.PayDialog;
import com.quavovik.yydy.utils.SystemTintBarUtils;
import com.umeng.analytics.MobclickAgent;

public class RechargeActivity extends Activity implements PayDialog.OnPayNumberListener {
    private ImageView mBack, mAlipayImg;
    private TextView mTitle;
    private LinearLayout mAlipayLayout;
    private PayDialog mPayDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        setContentView(R.layout.activity_recharge);
        // The dialog is created once and reused, and its listener is set before any tap can show
        // it.
        mPayDialog = new PayDialog(this);
        mPayDialog.setOnPayNumberListener(this);
        initView();
        initEvent();
    }

    /**
     * Must run after setContentView, since it looks up views in that layout; initEvent then relies
     * on the fields set here.
     */
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitle = (TextView) findViewById(R.id.activity_title);
        mAlipayLayout = (LinearLayout) findViewById(R.id.recharge_alipay_layout);
        mAlipayImg = (ImageView) findViewById(R.id.recharge_alipay_img);
        SystemTintBarUtils.setSystemBarColor(this);
        mTitle.setText(R.string.recharge_text);
    }

    protected void initEvent() {
        mAlipayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.show(PayType.ALIPAY);
            }
        });
        mAlipayImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayDialog.show(PayType.ALIPAY);
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the back icon's handler, which finishes the screen. Returning true
        // stops the default handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void getPayNumber(String number, PayType payType) {
        Logger.i(number);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume report is paired with the onPause report below for the analytics session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
