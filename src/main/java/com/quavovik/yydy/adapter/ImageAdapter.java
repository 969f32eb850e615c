/*
 * Supplies an AdapterView with a grid of square thumbnails, three per row, loaded through
 * ImageLoader from a list of strings. Tapping any thumbnail opens ShowImgActivity with the whole
 * list and the tapped index, so the viewer can start at that image.
 */
package com.quavovik.yydy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ShowImgActivity;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;
import com.quavovik.yydy.utils.StartActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends BaseAdapter {

    /**
     * A null list becomes an empty one; otherwise the caller's list is kept and read directly. The
     * context must be an Activity because of the cast that follows.
     */
    public ImageAdapter(Context context, List<String> files) {
        mFiles = (files == null ? new ArrayList<String>() : files);
        mContext = context;
        mInflater = LayoutInflater.from(context);

        ((Activity) mContext).getWindowManager();
        // Thumbnail side: the screen width minus 40 dp, divided by three. With 1080 pixels and 120
        // pixels for the 40 dp, the side is 320.
        mItemWidth = (DeviceInfoUtils.getScreenWidth(context) - DimentionUtils.Dp2Px(context, 40)) / 3;
    }

    class ViewHolder {
        ImageView photo;
    }

    /**
     * These initializers run before the constructor body, so they don't overwrite the values the
     * constructor sets.
     */
    private List<String> mFiles = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private int mItemWidth = 0;

    @Override
    public int getCount() {
        return mFiles.size();
    }

    @Override
    public String getItem(int position) {
        return mFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_image, parent, false);
            holder.photo = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizes the whole row view. Its layout params exist because inflate was given the parent.
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;
        convertView.setLayoutParams(params);

        ImageLoader.getInstance().displayImage(mFiles.get(position), holder.photo);
        holder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFiles != null && mFiles.size() > 0) {
                    // Copied into an ArrayList because Bundle.putStringArrayList accepts only that
                    // type.
                    ArrayList<String> imgList = new ArrayList<>();
                    imgList.addAll(mFiles);
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("bundleKeyShowImageListKey", imgList);
                    bundle.putInt("bundleKeyShowImagePositionKey", position);

                    StartActivityUtils.startActivity(mContext,
                            ShowImgActivity.class,
                            bundle,
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            }
        });

        return convertView;
    }
}
