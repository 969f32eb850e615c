/*
 * Shows full screen a list of images passed as extras, remote URLs or local paths, starting at the
 * chosen index and showing a "current/total" counter. Each page is a new ImageView that loads
 * through the shared ImageLoader and closes the activity when tapped. The index in the Intent is
 * clamped to the list, and an empty or missing list ends the activity before any view is set up.
 */
package com.quavovik.yydy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseActivity;
import com.quavovik.yydy.animation.ZoomOutPageTransformer;

import java.util.List;

/**
 * 全屏查看图片：从点击的那张开始左右滑动，点击图片关闭
 */
public class ShowImgActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mIndexTv;
    // 网络图片地址或本地图片路径
    private List<String> mImgList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is added before setContentView, so the first layout pass already
        // covers the status bar area.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_show_img);

        Intent intent = getIntent();
        mImgList = intent.getStringArrayListExtra("bundleKeyShowImageListKey");
        if (mImgList == null || mImgList.isEmpty()) {
            // The return stops before any view is looked up, so nothing below runs with an empty
            // list.
            finish();
            return;
        }
        int position = intent.getIntExtra("bundleKeyShowImagePositionKey", 0);
        // Out-of-range positions fall back to the first image; for example, index 5 with 3 images
        // opens image 1.
        if (position < 0 || position >= mImgList.size()) {
            position = 0;
        }

        mViewPager = (ViewPager) findViewById(R.id.show_img_view_pager);
        mIndexTv = (TextView) findViewById(R.id.show_img_index_tv);
        // The second argument is the transformer; true asks the pager to draw pages in reverse
        // order.
        mViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mViewPager.setAdapter(new ImgPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setIndex(position);
            }
        });
        mViewPager.setCurrentItem(position, false);
        // Called directly because setCurrentItem does not trigger onPageSelected when the pager is
        // already on that page, for example at index 0.
        setIndex(position);
    }

    private void setIndex(int position) {
        // Turns the zero-based position into a one-based counter: position 2 of 5 images shows
        // "3/5".
        mIndexTv.setText((position + 1) + "/" + mImgList.size());
    }

    /**
     * 本地图片路径没有 file:// 前缀，补上后交给 ImageLoader
     */
    private static String getUri(String path) {
        return path == null || path.contains("://") ? path : "file://" + path;
    }

    private class ImgPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are not recycled; each instantiation builds a new view, and destroyItem
            // removes it from the pager.
            ImageView imageView = new ImageView(ShowImgActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ImageLoader.getInstance().displayImage(getUri(mImgList.get(position)), imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
