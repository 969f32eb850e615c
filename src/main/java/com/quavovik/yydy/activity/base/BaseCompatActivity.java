/*
 * Base activity that swaps the support action bar for a custom title layout and runs a fixed setup
 * sequence in onCreate: create, then initView(), then initView(Bundle), then initEvent. create()
 * inflates the title and stores it in mTitleView, so the optional init helpers for the title icon,
 * left text, right icon and right text only work when a subclass calls them after create(). The
 * back key is routed through whichever title button a subclass set up. Resume and pause are
 * reported to the Umeng analytics agent.
 */
package com.quavovik.yydy.activity.base;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.R;
import com.quavovik.yydy.utils.SystemTintBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 标题栏基类
 */
public class BaseCompatActivity extends AppCompatActivity {

    /**
     * Stay null until initTitleView or one of the other init helpers looks them up in mTitleView.
     */
    protected ImageView mBack, mRightImg;
    protected TextView mTitle, mLeftTv, mRightTv;
    protected View mTitleView;
    // 左侧文字按钮水波纹布局
    protected MaterialRippleLayout mLeftTvLayout;
    // 右侧图标按钮水波纹布局
    protected MaterialRippleLayout mRightLayout;
    // 右侧文字布局
    protected MaterialRippleLayout mRightTextLayout;

    // 左侧返回按钮水波纹布局
    private MaterialRippleLayout mLeftBackLayout;
    // 顶部导航栏布局
    private RelativeLayout mTitleLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before create() so the window flag is in place before the title view and the
        // subclass content are set up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        create();
        initView();
        initView(savedInstanceState);
        initEvent();
    }

    protected void initView(Bundle savedInstanceState) {
    }

    /**
     * The action bar is used without a null check, so the activity's theme must provide a support
     * action bar. The custom view replaces the home, up and title displays, which are switched
     * off.
     */
    protected void create() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setHideOnContentScrollEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.activity_title);
        mTitleView = actionBar.getCustomView();
    }

    /**
     * Reads mTitleView, so it must run after create(); subclasses that skip it leave mBack and
     * mTitle null.
     */
    protected void initTitleView() {
        mBack = (ImageView) mTitleView.findViewById(R.id.title_back);
        mTitle = (TextView) mTitleView.findViewById(R.id.activity_title);
        SystemTintBarUtils.setSystemBarColor(this);
    }

    protected void initRightImg() {
        mRightLayout = (MaterialRippleLayout) mTitleView.findViewById(R.id.title_right_ripple);
        mRightImg = (ImageView) mTitleView.findViewById(R.id.title_right_img);
        mRightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示左侧文字返回按钮，隐藏图标按钮
     */
    protected void initLeftTv() {
        // Hides the icon back button and shows the text back button in its place; the back key
        // then prefers mLeftTv.
        mLeftBackLayout = (MaterialRippleLayout) mTitleView.findViewById(R.id.title_back_layout);
        mLeftTvLayout = (MaterialRippleLayout) mTitleView.findViewById(R.id.title_left_layout);
        mLeftTv = (TextView) mTitleView.findViewById(R.id.title_left_tv);

        mLeftBackLayout.setVisibility(View.GONE);
        mLeftTvLayout.setVisibility(View.VISIBLE);
    }

    protected void initRightText() {
        mRightTextLayout = (MaterialRippleLayout) mTitleView.findViewById(R.id.title_right_text_ripple);

        mRightTv = (TextView) mTitleView.findViewById(R.id.title_right_text_tv);
        mRightTextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the title layout on each call and paints its background with the given colour int.
     */
    protected void setMyTitleColor(int color) {
        mTitleLayout = (RelativeLayout) mTitleView.findViewById(R.id.title_layout);
        mTitleLayout.setBackgroundColor(color);
    }

    protected void initView() {
    }

    protected void initEvent() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A set-up mLeftTv wins over mBack, and either one consumes the key by returning true.
        // With neither set up, the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mLeftTv != null) {
                mLeftTv.performClick();
                return true;
            } else if (mBack != null) {
                mBack.performClick();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
