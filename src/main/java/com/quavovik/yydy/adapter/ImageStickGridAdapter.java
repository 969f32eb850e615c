/*
 * Grid adapter for picking images. Each cell shows a local file through ImageLoader, sized to a
 * third of the screen width less 12dp, and checked images get a tick and a grey tint. The adapter
 * holds the caller's list rather than a copy, so the picker can flip isCheck on items from
 * getList() and then refresh. Cells are recycled through a ViewHolder, and a static set of shown
 * URIs makes each image fade in only the first time it loads.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.ImageInfo;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择图片的表格，每行3张。位置就是 getList() 中的下标；选中的图片显示勾并变灰
 */
public class ImageStickGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private int mWidthPixels;
    private List<ImageInfo> mImageList = new ArrayList<>();
    private ImageLoader mImageLoader;
    private AnimateFirstDisplayListener mAnimateListener;

    public ImageStickGridAdapter(Context context) {
        // 屏幕宽度减去12dp后三等分
        mWidthPixels = (DeviceInfoUtils.getScreenWidth(context) - DimentionUtils.Dp2Px(context, 12)) / 3;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        mAnimateListener = new AnimateFirstDisplayListener();
    }

    /**
     * 设置图片列表并刷新，null 时保留当前列表
     */
    public void setItems(List<ImageInfo> imageList) {
        if (imageList != null) {
            mImageList = imageList;
            notifyDataSetChanged();
        }
    }

    /**
     * 当前的图片列表 (不是副本)
     */
    public List<ImageInfo> getList() {
        return mImageList;
    }

    @Override
    public int getCount() {
        return mImageList.size();
    }

    @Override
    public ImageInfo getItem(int position) {
        return mImageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_stickimage_child, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.imageChecked = (ImageView) convertView.findViewById(R.id.imageChecked);
            //设置控件的宽高为屏幕宽度的1/3
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = mWidthPixels;
            params.height = mWidthPixels;
            holder.image.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ImageInfo imageInfo = mImageList.get(position);
        mImageLoader.displayImage("file://" + imageInfo.getFilePath(), holder.image, mAnimateListener);
        // Both branches set the tick and the tint, so a recycled cell never keeps the state of the
        // image it showed before.
        if (imageInfo.isCheck()) {
            holder.imageChecked.setVisibility(View.VISIBLE);
            holder.image.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            holder.imageChecked.setVisibility(View.GONE);
            holder.image.clearColorFilter();
        }
        return convertView;
    }

    class ViewHolder {
        ImageView image;
        ImageView imageChecked;
    }

    /**
     * 每张图片第一次加载完成时淡入
     */
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so it is shared by every adapter instance. It only ever grows, so an image that
         * has faded in once never fades again while the process lives.
         */
        static final Set<String> displayImages = Collections.synchronizedSet(new HashSet<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // add returns false for a URI already in the set, so the 1000 ms fade runs once per
            // URI. A load with a null bitmap is not recorded and can still fade later.
            if (loadedImage != null && displayImages.add(imageUri)) {
                FadeInBitmapDisplayer.animate(view, 1000);
            }
        }
    }
}
