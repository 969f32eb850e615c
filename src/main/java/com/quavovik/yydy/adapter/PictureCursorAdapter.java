/*
 * Shows a three-column grid of images whose file paths come from the MediaStore DATA column of a
 * cursor, and marks selected ones with a check icon and a gray tint. Selection state lives in a
 * separate ImageInfo list that is matched to cursor rows by position. setItems and setItem replace
 * entries in that list and redraw the grid when they change it. Images load asynchronously through
 * the Universal Image Loader, and a shared listener fades a URI in only on its first completed
 * load.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.ImageInfo;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PictureCursorAdapter extends CursorAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private int mWidthPixels;
    private String mFormatType = "yyyy-MM-dd";
    private List<ImageInfo> mImageList = new ArrayList<>();
    private ImageLoader mImageLoader;
    private AnimateFirstDisplayListener mAnimateListener;

    public PictureCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor, false);
        mContext = context;
        // The cell side is screen width less Dp2Px(12), split three ways; with a 1080-pixel screen
        // and Dp2Px returning 36, each cell is (1080 - 36) / 3 = 348 pixels square.
        mWidthPixels = (DeviceInfoUtils.getScreenWidth(context) - DimentionUtils.Dp2Px(context, 12)) / 3;
        mInflater = LayoutInflater.from(context);
        mImageLoader = ImageLoader.getInstance();
        mAnimateListener = new AnimateFirstDisplayListener();
    }

    public void setItems(List<ImageInfo> imageList) {
        if (imageList != null) {
            mImageList = imageList;
            notifyDataSetChanged();
        }
    }

    public void setItem(ImageInfo imageInfo, int position) {
        // Positions at or past the end of the list are ignored, so setItem can only replace an
        // existing entry and never appends one.
        if (position < mImageList.size()) {
            mImageList.set(position, imageInfo);
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.layout_stickimage_child, parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ImageView mImageView = (ImageView) view.findViewById(R.id.image);
        ImageView mImageChecked = (ImageView) view.findViewById(R.id.imageChecked);
        //设置控件的宽高为屏幕宽度的1/3
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        params.width = mWidthPixels;
        params.height = mWidthPixels;
        mImageView.setLayoutParams(params);
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        File file = new File(path);
        // Rows whose file is missing on disk get no image load and no check-state update.
        if (file.exists()) {
            mImageLoader.displayImage("file://" + path, mImageView, mAnimateListener);
            int position = cursor.getPosition();
            // Check state is looked up by cursor position, so mImageList must be in the same order
            // as the cursor rows; rows past its end leave the overlay as it was.
            if (position < mImageList.size()) {
                ImageInfo imageInfo = mImageList.get(position);
                if (imageInfo.isCheck()) {
                    mImageChecked.setVisibility(View.VISIBLE);
                    Drawable drawable = mImageView.getDrawable();
                    if (drawable != null) {
                        drawable.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    }
                } else {
                    mImageChecked.setVisibility(View.GONE);
                    Drawable drawable = mImageView.getDrawable();
                    if (drawable != null) {
                        // mutate() gives this drawable its own state, so clearing its filter does
                        // not affect other drawables that share the same constant state.
                        drawable.mutate().clearColorFilter();
                    }
                }
            }
        }
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Because the list is static, every adapter instance shares it, and it is wrapped as a
         * synchronized list because loader callbacks add to it. Each distinct URI is added once,
         * and nothing here removes entries.
         */
        static final List<String> displayImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // The 1000 ms fade runs only the first time a URI finishes loading; later loads of
                // the same URI appear at once.
                boolean firstDisplay = !displayImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    displayImages.add(imageUri);
                }
            }
        }
    }

    class HeaderHolder {
        public TextView titleTextView;
    }
}
