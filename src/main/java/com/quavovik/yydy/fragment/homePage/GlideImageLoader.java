/*
 * Banner image loader that hands each path, as a string, to the shared Universal-Image-Loader
 * instance.
 */
package com.quavovik.yydy.fragment.homePage;

import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * 首页轮播图的图片加载：path 是活动图片的地址，用 Universal-Image-Loader 显示
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // A null path is passed on as null rather than as the text "null".
        com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                .displayImage(path == null ? null : path.toString(), imageView);
    }
}
