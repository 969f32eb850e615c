/*
 * Singleton that shows a local image file by giving Universal Image Loader's shared instance a
 * file URI.
 */
package com.quavovik.yydy.utils;

import android.widget.ImageView;

/**
 * 本地图片加载（选择图片时的缩略图）
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void loadImage(String path, ImageView imageView) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + path, imageView);
    }
}
