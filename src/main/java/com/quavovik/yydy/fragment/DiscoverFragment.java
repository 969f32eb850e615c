/*
 * Discover tab: inflates a layout with one row per entry and wires each row to open its screen,
 * the sheep circle or the food page, through StartActivityUtils. mActivity, set in
 * BaseFragment.onAttach, is the context used for each launch.
 */
package com.quavovik.yydy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.page.find.delicacy.DiscoverDelicacy;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.sheepCircle.SheepCircleActivity;
import com.quavovik.yydy.utils.StartActivityUtils;

/**
 * “发现”的fragment：每个入口一行，点击进入对应界面
 */
public class DiscoverFragment extends BaseFragment {

    private View mView;
    // 羊圈圈
    private LinearLayout mSheepCircleLayout;
    // 美食
    private LinearLayout mDelicacyLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initEvent, because initEvent sets listeners on the views that
        // initView looks up.
        mView = inflater.inflate(R.layout.fragment_discover, container, false);
        initView();
        initEvent();
        return mView;
    }

    private void initView() {
        mSheepCircleLayout = (LinearLayout) mView.findViewById(R.id.discover_sheep_circle_layout);
        mDelicacyLayout = (LinearLayout) mView.findViewById(R.id.discover_delicacy_layout);
    }

    private void initEvent() {
        /**
         * 跳转羊圈圈
         */
        mSheepCircleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an already open instance of the screen forward instead
                // of stacking a second copy; no extras are passed.
                StartActivityUtils.startActivity(mActivity, SheepCircleActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
        /**
         * 跳转美食
         */
        mDelicacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same launch pattern as the sheep circle row, with the food screen as the target.
                StartActivityUtils.startActivity(mActivity, DiscoverDelicacy.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
    }
}
