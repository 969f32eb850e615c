/*
 * Lets the user pick up to nine images from the device's external image store, shown in a
 * sticky-header grid, and hands the picks to PublishActivity. initView finds the views, registers
 * a content observer on the external images URI with a Handler backed by this activity, restores
 * any earlier selection from the intent, then starts a background thread whose run method queries
 * the media store and posts the resulting list back to handleMessage on the main thread. Selection
 * state is held in three places that select keeps in step: the isCheck flag on each ImageInfo,
 * mSelectList and mCount. The observer is unregistered in onDestroy.
 */
package com.quavovik.yydy.activity.sheepCircle;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.adapter.ImageStickGridAdapter;
import com.quavovik.yydy.adapter.PictureCursorAdapter;
import com.quavovik.yydy.bean.ImageInfo;
import com.quavovik.yydy.dao.ScreenshotContentObserver;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.views.stickygridview.StickyGridHeadersGridView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectPictureActivity extends BaseCompatNoTitleActivity implements
        Runnable, Handler.Callback {

    /**
     * Columns requested by the query in run; each row's file path, size in bytes and capture time
     * are then read back by column name.
     */
    private static final String[] PROJECTION_BUCKET = { MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns._ID

    };
    private TextView mTitle;// 标题
    private MaterialRippleLayout mBack;// 返回
    private MaterialRippleLayout mRightTextLayout;// 确定/发送
    private TextView mRightTv;
    private StickyGridHeadersGridView mStickGridImage;// 显示所有图片的view
    /**
     * Worker started by loadData; its body is this activity's run method.
     */
    private Thread mLoadThread;// 加载图片的线程
    /**
     * Message codes sent from run to handleMessage; handleMessage also accepts code 2 as a
     * refreshed list.
     */
    private static final int LOAD_NO_DATA = 0;// 没有数据
    private static final int LOAD_DATA_SUCCESS = 1;// 有数据
    private TextView mNoDataTv;// 没有图片数据显示
    private LinearLayout mCountLayout;
    private TextView mCountTv;
    private PictureCursorAdapter mCursorAdapter;
    /**
     * Pattern handed to DateUtils in run when each image's display time is derived from its
     * capture time; both sorts order the grid by that derived value.
     */
    private String mFormatType = "yyyy-MM-dd";// 时间类型
    private ImageStickGridAdapter mAdapter;
    /**
     * Receives results from run and is also given to the content observer, so both feed
     * handleMessage.
     */
    private Handler mHandler;
    private ScreenshotContentObserver mPictureObserver;
    /**
     * Number of selected images; initData and select keep it equal to mSelectList.size(), and the
     * click listener compares it with the limit of nine.
     */
    private int mCount;
    /**
     * Picked images in the order they were picked; this list is what the confirm button sends on.
     */
    private List<ImageInfo> mSelectList = new ArrayList<ImageInfo>();

    /**
     * Sets the layout and ORs the translucent status bar flag into the window's existing
     * attributes, so flags that are already set are kept.
     */
    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.publish_picture_select);

        // 透明状态栏
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(winParams);
    }

    /**
     * Restores an earlier selection passed under bundleKeySetImageListKey, so reopening the picker
     * keeps previous picks. It has to run after the count views are found and before loadData,
     * because run marks grid items as checked by looking them up in mSelectList.
     */
    private void initData() {

        Intent intent = getIntent();
        if (intent != null) {
            List<ImageInfo> imageInfos = (List<ImageInfo>)intent
                    .getSerializableExtra("bundleKeySetImageListKey");

            // A missing or empty list leaves the count bar and the confirm button hidden, as
            // initView set them.
            if (imageInfos != null && imageInfos.size() > 0) {
                mSelectList.addAll(imageInfos);
                mCount = mSelectList.size();
                mCountLayout.setVisibility(View.VISIBLE);
                mRightTextLayout.setVisibility(View.VISIBLE);
                mCountTv.setText(String.format(getString(R.string.select_picture_count), mCount));
            }
        }

    }

    @Override
    protected void initView() {
        super.initView();
        // 标题
        mTitle = (TextView)findViewById(R.id.no_bar_activity_title);
        // 返回
        mBack = (MaterialRippleLayout)findViewById(R.id.no_bar_title_back_layout);

        // 右上角
        mRightTextLayout = (MaterialRippleLayout)findViewById(R.id.no_bar_title_right_text_ripple);
        mRightTv = (TextView)findViewById(R.id.no_bar_title_right_text_tv);
        mRightTextLayout.setVisibility(View.VISIBLE);

        // 选择图片按照时间顺序显示
        mStickGridImage = (StickyGridHeadersGridView)findViewById(R.id.picture_select_grid_view);
        mNoDataTv = (TextView)findViewById(R.id.picture_select_no_data_tv);
        mCountLayout = (LinearLayout)findViewById(R.id.picture_select_count_layout);
        mCountTv = (TextView)findViewById(R.id.picture_select_count_tv);

        // A transparent selector stops a tapped cell from drawing the default highlight over its
        // image.
        mStickGridImage.setSelector(android.R.color.transparent);

        // 标题
        mTitle.setText("选择照片");
        // 确定
        mRightTv.setText(R.string.make_sure);

        // Handler(Callback) binds to the calling thread's looper, which is the main thread here,
        // so handleMessage may touch views.
        mHandler = new Handler(this);
        mPictureObserver = new ScreenshotContentObserver(this, mHandler);
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // notifyForDescendants is false, so the observer is only notified of changes reported on
        // this exact URI.
        getContentResolver().registerContentObserver(uri, false, mPictureObserver);
        // Both views start hidden; initData shows them again when an earlier selection exists.
        mCountLayout.setVisibility(View.GONE);
        mRightTextLayout.setVisibility(View.GONE);
        initData();
        loadData();

    }

    /**
     * Creates a new adapter and starts a new loader thread only when there is no adapter yet or it
     * holds no items; otherwise the current grid is kept. The first call, from initView, always
     * loads because mAdapter is still null.
     */
    protected void loadData() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mAdapter = new ImageStickGridAdapter(this);
            mStickGridImage.setAdapter(mAdapter);

            mLoadThread = new Thread(this);
            mLoadThread.start();
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mStickGridImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageInfo info = mAdapter.getList().get(position);
                // Nine is the limit. When mCount is 9, tapping an unchecked image only shows a
                // toast, but tapping a checked one still goes through so it can be unchecked.
                if (mCount >= 9 && !info.isCheck()) {
                    ToastUtils.makeText(FreeSheep.getInstance(), "最多选择9张图片", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // The flag is flipped first because select reads the new value to decide
                    // between adding and removing.
                    mAdapter.getList().get(position)
                            .setIsCheck(!info.isCheck());
                    mAdapter.notifyDataSetChanged();
                    select(position);
                }
            }
        });
        mRightTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the selection under bundleKeyImageListKey with REORDER_TO_FRONT, so an
                // existing PublishActivity in the task is brought forward instead of a new one
                // being stacked, then closes the picker.
                if (mSelectList != null && mSelectList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundleKeyImageListKey", (Serializable)mSelectList);
                    StartActivityUtils.startActivity(SelectPictureActivity.this, PublishActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    finish();
                } else {
                    ToastUtils.makeText(FreeSheep.getInstance(), "最少选择一张图片", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Applies the freshly toggled flag of the item at position to mCount and mSelectList, then
     * shows the count bar and confirm button whenever at least one image is chosen. Example: with
     * two picks, a third tap makes mCount 3 and fills the count text with 3; unchecking all three
     * brings mCount to 0 and hides both views. The clamp stops the count from going below zero.
     */
    private void select(int position) {
        List<ImageInfo> imageInfos = mAdapter.getList();
        ImageInfo info = imageInfos.get(position);
        if (info.isCheck()) {
            mCount++;
            mSelectList.add(info);
        } else {
            mCount--;
            mSelectList.remove(info);
            if (mCount < 0) {
                mCount = 0;
            }
        }

        if (mCount == 0) {
            mCountLayout.setVisibility(View.GONE);
            mRightTextLayout.setVisibility(View.GONE);
        } else {
            mCountLayout.setVisibility(View.VISIBLE);
            mRightTextLayout.setVisibility(View.VISIBLE);
            mCountTv.setText(String.format(getString(R.string.select_picture_count), mCount));
        }
    }

    /**
     * Runs on mLoadThread and touches no views. It queries every external image with the newest
     * capture first, drops rows whose file no longer exists, builds one ImageInfo per remaining
     * row, marks those already in mSelectList as checked, sorts them, and posts exactly one
     * message to the handler.
     */
    @Override
    public void run() {
        String dataColumn = MediaStore.Images.ImageColumns.DATA;// 本地地址
        String size = MediaStore.Images.ImageColumns.SIZE;// 文件大小，单位byte
        String selection = null;
        String dateTaken = MediaStore.Images.ImageColumns.DATE_TAKEN;// 时间
        String[] selectionArgs = null;
        List<ImageInfo> imageInfos = null;
        Uri uri = null;
        ContentResolver contentResolver = getApplicationContext()
                .getContentResolver();

        uri = MediaStore.Images.Media.getContentUri("external");
        Cursor cursor = contentResolver.query(uri, PROJECTION_BUCKET, selection,
                selectionArgs, dateTaken + " DESC");

        // A null cursor or a cursor with no rows leaves imageInfos null, which ends in
        // LOAD_NO_DATA below.
        if (cursor != null && cursor.getCount() > 0) {
            imageInfos = new ArrayList<ImageInfo>();

            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(dataColumn));

                File file = new File(path);
                // A media store row can point at a file that has since been deleted; such rows are
                // skipped.
                if (file.exists()) {
                    long fileSize = cursor.getLong(cursor.getColumnIndex(size));
                    ImageInfo info = new ImageInfo(path, fileSize);
                    info.setFilePath(path);
                    info.setCreateTime(cursor.getLong(cursor
                            .getColumnIndex(dateTaken)));
                    info.setFileSize(fileSize);
                    info.setDisplayTime(DateUtils.parseTime(mFormatType, DateUtils.formatTime(mFormatType, info.getCreateTime())));
                    if (mSelectList != null && mSelectList.size() > 0) {
                        for (int i = 0; i < mSelectList.size(); i++) {
                            if (mSelectList.contains(info)) {
                                info.setIsCheck(true);
                            }
                        }
                    }
                    imageInfos.add(info);
                }
            }
        }
        // Runs whether or not the query returned rows; closeCursor also accepts a null cursor.
        closeCursor(cursor);
        // Sorts by display time in descending order: the item with the later display time gets -1
        // and comes first. Collections.sort is stable, so items with equal display times keep the
        // DATE_TAKEN DESC order from the query.
        if (imageInfos != null && imageInfos.size() > 1) {
            Collections.sort(imageInfos, new Comparator<ImageInfo>() {
                @Override
                public int compare(ImageInfo imageInfo1, ImageInfo imageInfo2) {
                    if (imageInfo1.getDisplayTime() < imageInfo2.getDisplayTime())
                        return 1;
                    else if (imageInfo1.getDisplayTime() > imageInfo2.getDisplayTime())
                        return -1;
                    return 0;
                }
            });
        }

        // The list goes out with LOAD_DATA_SUCCESS when it is non-empty; otherwise LOAD_NO_DATA is
        // sent with no object.
        Message message = mHandler.obtainMessage();
        if (imageInfos != null && imageInfos.size() > 0) {
            message.obj = imageInfos;
            message.what = LOAD_DATA_SUCCESS;
            mHandler.sendMessage(message);
        } else {
            message.what = LOAD_NO_DATA;
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(mPictureObserver);
    }

    /**
     * Runs on the main thread and switches the screen between the grid and the empty-state text.
     * Returning false means Handler still calls its own handleMessage after this callback.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case LOAD_DATA_SUCCESS:
                mStickGridImage.setVisibility(View.VISIBLE);
                @SuppressWarnings("unchecked")
                List<ImageInfo> imageInfos = (List<ImageInfo>)msg.obj;
                mAdapter.setItems(imageInfos);
                mNoDataTv.setVisibility(View.GONE);
                break;
            case LOAD_NO_DATA:
                mStickGridImage.setVisibility(View.GONE);
                mNoDataTv.setVisibility(View.VISIBLE);
                break;
            // A code-2 message carries a complete replacement list. It is marked against
            // mSelectList and sorted by display time, newest first, in the same way as run, before
            // it replaces the adapter's items.
            case 2:// 图库变化后刷新的图片列表
                @SuppressWarnings("unchecked")
                List<ImageInfo> imageInfoList = (List<ImageInfo>)msg.obj;
                if (imageInfoList != null && imageInfoList.size() > 0) {
                    for (int i = 0; i < imageInfoList.size(); i++) {
                        ImageInfo info = imageInfoList.get(i);
                        if (mSelectList != null && mSelectList.contains(info)) {
                            info.setIsCheck(true);
                            imageInfoList.set(i, info);
                        }
                    }
                }

                if (imageInfoList != null && imageInfoList.size() > 0) {
                    if (imageInfoList.size() > 1) {
                        Collections.sort(imageInfoList, new Comparator<ImageInfo>() {
                            @Override
                            public int compare(ImageInfo imageInfo1, ImageInfo imageInfo2) {
                                if (imageInfo1.getDisplayTime() < imageInfo2.getDisplayTime())
                                    return 1;
                                else if (imageInfo1.getDisplayTime() > imageInfo2.getDisplayTime())
                                    return -1;
                                return 0;
                            }
                        });
                    }
                    mStickGridImage.setVisibility(View.VISIBLE);
                    mAdapter.setItems(imageInfoList);
                    mNoDataTv.setVisibility(View.GONE);
                } else {
                    mStickGridImage.setVisibility(View.GONE);
                    mNoDataTv.setVisibility(View.VISIBLE);
                }

                break;
        }
        return false;
    }

    /**
     * Closes only a non-null cursor that is still open, so calling it twice does nothing the
     * second time.
     */
    private void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

    }
}
