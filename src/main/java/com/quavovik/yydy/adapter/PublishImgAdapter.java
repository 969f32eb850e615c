/*
 * Backs a grid of up to nine chosen images for a post, plus a trailing add cell while fewer than
 * nine are chosen. getCount decides whether the add cell exists. getView draws either the add icon
 * or an image with a delete button. The click handlers open the picture picker or the image
 * viewer, or pass the position to an OnPublishDeleteImgListener. setItems swaps the whole list,
 * and the adapter never edits the list itself.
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

import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ShowImgActivity;
import com.quavovik.yydy.activity.sheepCircle.SelectPictureActivity;
import com.quavovik.yydy.bean.ImageInfo;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;
import com.quavovik.yydy.utils.ImageLoader;
import com.quavovik.yydy.utils.StartActivityUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishImgAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<ImageInfo> mUrlList = new ArrayList<>();
    private int mItemWidth = 0;
    private OnPublishDeleteImgListener mListener;
    private Context mContext;

    public PublishImgAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        ((Activity) context).getWindowManager();
        // The square cell side is screen width less Dp2Px(44), split three ways; for example,
        // (1080 - 132) / 3 = 316 pixels.
        mItemWidth = (DeviceInfoUtils.getScreenWidth(context) - DimentionUtils.Dp2Px(context, 44)) / 3;
        mContext = context;
    }

    public void setItems(List<ImageInfo> urlList) {
        // A null list becomes an empty one, so the size checks elsewhere get a list to work with.
        // A non-null list is kept by reference and is not copied.
        mUrlList = urlList == null ? new ArrayList<ImageInfo>() : urlList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        int size = mUrlList.size();
        // Below nine images, one extra cell is counted for the add button. Four images give 5
        // cells, with position 4 as the add cell, while nine images give exactly 9 cells and no
        // add cell.
        if (mUrlList == null || size < 9) {
            count = mUrlList.size() + 1;
        } else {
            count = mUrlList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below the list size have an item; the add cell's position has none.
        return mUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.image_item_layout, parent, false);
        final ImageViewHolder holder = new ImageViewHolder();
        holder.mImg = (ImageView) view.findViewById(R.id.image_item_img);
        holder.mDeleteImg = (ImageView) view.findViewById(R.id.image_item_delete_img);
        ViewGroup.LayoutParams params = holder.mImg.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;
        holder.mImg.setLayoutParams(params);
        // The add cell sits at position == list size. An image cell shows the default drawable
        // until loadImage fills it from the file path.
        if(position == mUrlList.size()) {
            holder.mImg.setImageResource(R.drawable.add_pic_icon);
            holder.mDeleteImg.setVisibility(View.GONE);
        } else if(position < mUrlList.size()) {
            holder.mImg.setImageResource(R.drawable.default_img);
            String path = mUrlList.get(position).getFilePath();
            ImageLoader.getInstance().loadImage(path, holder.mImg);
            holder.mDeleteImg.setVisibility(View.VISIBLE);
        }
        holder.mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == mUrlList.size()) {
                    Bundle bundle = null;
                    // The picker receives the current selection only when there is one; otherwise
                    // it is started with a null bundle.
                    if(mUrlList.size() > 0) {
                        bundle = new Bundle();
                        bundle.putSerializable("bundleKeySetImageListKey", (Serializable) mUrlList);
                    }
                    StartActivityUtils.startActivity(mContext, SelectPictureActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    if(mUrlList != null && mUrlList.size() > 0) {
                        Bundle bundle = new Bundle();
                        // The viewer gets the file paths built by getUrlList in list order, plus
                        // the tapped index.
                        bundle.putStringArrayList("bundleKeyShowImageListKey", getUrlList());
                        bundle.putInt("bundleKeyShowImagePositionKey", position);
                        StartActivityUtils.startActivity(mContext, ShowImgActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    }
                }
            }
        });
        holder.mDeleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListener != null) {
                    // Only the position is reported; the cells shown change only once setItems is
                    // called with an updated list.
                    mListener.deleteImg(position);
                }
            }
        });

        return view;
    }

    private ArrayList<String> getUrlList() {
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < mUrlList.size(); i++) {
            urlList.add(mUrlList.get(i).getFilePath());
        }
        return  urlList;
    }

    class ImageViewHolder {
        public ImageView mImg;
        public ImageView mDeleteImg;
    }

    public interface OnPublishDeleteImgListener {
        public void deleteImg(int position);
    }

    public void setOnPublishDeleteImgListener(OnPublishDeleteImgListener listener) {
        mListener = listener;
    }
}
