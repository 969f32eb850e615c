/*
 * Shows the welcome pages on first launch, one page for each entry of the guide title and text
 * arrays, with a "current/total" counter. The Enter button writes isFirst = false into the "sheep"
 * preferences and then opens LoginActivity, so the guide is not shown again on later launches.
 */
package com.quavovik.yydy.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.utils.StartActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：首次启动时显示，点击“立即体验”后记下已看过引导并跳转登录界面
 */
public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mIndexTv;
    private TextView mEnterTv;
    private List<View> mPages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
        initEvent();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.guide_view_pager);
        mIndexTv = (TextView) findViewById(R.id.guide_index_tv);
        mEnterTv = (TextView) findViewById(R.id.guide_enter_tv);

        String[] titles = getResources().getStringArray(R.array.guide_titles);
        String[] texts = getResources().getStringArray(R.array.guide_texts);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The texts array needs at least as many entries as titles; a shorter texts array throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < titles.length; i++) {
            // Inflated with attachToRoot false, because the adapter adds each page to the pager
            // when it is needed.
            View page = inflater.inflate(R.layout.item_guide_page, mViewPager, false);
            ((TextView) page.findViewById(R.id.guide_page_title_tv)).setText(titles[i]);
            ((TextView) page.findViewById(R.id.guide_page_text_tv)).setText(texts[i]);
            mPages.add(page);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The same prebuilt view is returned every time. It can be added again only
                // because destroyItem has removed it first; a view that still has a parent cannot
                // be added again.
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // The page-change listener fires only on changes, so the counter for the first page is set
        // here, e.g. "1/3".
        setIndex(0);
    }

    private void initEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndex(position);
            }
        });

        mEnterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enter();
            }
        });
    }

    private void setIndex(int position) {
        // Turns the zero-based position into a one-based counter: position 0 of 4 pages shows
        // "1/4".
        mIndexTv.setText((position + 1) + "/" + mPages.size());
    }

    /**
     * 记下已看过引导（启动页读取 sheep 文件中的 isFirst），跳转登录界面
     */
    private void enter() {
        // apply() writes in the background; the value only has to be saved before the next launch
        // reads it.
        getSharedPreferences("sheep", MODE_PRIVATE).edit().putBoolean("isFirst", false).apply();
        // REORDER_TO_FRONT brings an existing LoginActivity in this task to the front instead of
        // creating a second one.
        StartActivityUtils.startActivity(this, LoginActivity.class, null, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Finishing the guide keeps Back on the login screen from returning to it.
        finish();
    }
}
