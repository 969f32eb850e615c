/*
 * Reloads the list of images on external storage on each media change and posts it to the handler
 * given at construction. onChange queries MediaStore newest-first and keeps only rows whose file
 * still exists. It turns each kept row into an ImageInfo and sends the list as a message with what
 * 2. The same handler is passed to ContentObserver, so onChange runs on that handler's thread.
 */
package com.quavovik.yydy.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;
import com.quavovik.yydy.bean.ImageInfo;
import com.quavovik.yydy.utils.DateUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreenshotContentObserver extends ContentObserver {

    /**
     * Columns read for each row: file path, size, date taken and row id.
     */
    private static final String[] PROJECTION_BUCKET = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns._ID
    };

    private String mFormatType = "yyyy-MM-dd";
    private Context mContext;
    private Handler mHandler;

    public ScreenshotContentObserver(Context context, Handler handler) {
        super(handler);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.i("bbbbbbbbbbbbbbbbbbb", "onChange");
        String sortOrder = MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC";
        ContentResolver resolver = mContext.getApplicationContext().getContentResolver();

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, null,
                null, sortOrder);
        // Stays null when the query returns no cursor or no rows, so the handler then gets a null
        // obj rather than an empty list. A non-null list can still be empty if none of the listed
        // files exist on disk.
        List<ImageInfo> list = null;
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<>();
            String path;
            ImageInfo imageInfo;
            File file;
            while (cursor.moveToNext()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                file = new File(path);
                // Rows whose path no longer names an existing file are skipped, so the list holds
                // only files present on disk.
                if (file.exists()) {
                    long imageSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
                    imageInfo = new ImageInfo(path, imageSize);
                    imageInfo.setFilePath(path);
                    imageInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN)));
                    imageInfo.setFileSize(imageSize);
                    // The date-taken value is formatted with the yyyy-MM-dd pattern and parsed
                    // back with the same pattern. The display time is therefore the DateUtils
                    // result for that day's text, not the raw timestamp.
                    imageInfo.setDisplayTime(DateUtils.parseTime(mFormatType, DateUtils.formatTime(mFormatType, imageInfo.getCreateTime())));
                    list.add(imageInfo);
                }
            }
        }
        // The cursor is closed whether or not rows were read. Each ImageInfo already holds the
        // values it copied from its row, so the list outlives the cursor.
        if (cursor != null) {
            cursor.close();
        }

        // Receivers tell this result apart by what == 2; obj carries the List<ImageInfo> or null.
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = list;
        mHandler.sendMessage(msg);
    }
}
