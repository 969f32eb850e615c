/*
 * Screen where the user writes a sheep-circle post, picks up to nine images and a location, and
 * sends it. Chosen images and location come back through onNewIntent, and initData replaces only
 * the value each intent carries, so typed text survives. Sending runs a chain through the Publish
 * helper: send starts upload 0, each upload callback stores the returned URL and starts the next
 * index, and after the last image publish sends the text, location and all URLs. On success the
 * sheep-circle screen is brought forward and this one finishes, and onDestroy cancels pending
 * requests.
 */
package com.quavovik.yydy.activity.sheepCircle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.PublishLocationActivity;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.sheepCircle.inter.OnUploadFileListener;
import com.quavovik.yydy.adapter.PublishImgAdapter;
import com.quavovik.yydy.bean.ImageInfo;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：发表羊圈圈消息（文字、最多9张图片、所在位置）
 * 选择的图片（SelectPictureActivity）和位置（PublishLocationAdapter）都通过 onNewIntent 返回，已输入的文字保留
 */
public class PublishActivity extends BaseCompatNoTitleActivity implements OnUploadFileListener,
        PublishImgAdapter.OnPublishDeleteImgListener {

    private TextView mTitle;
    private MaterialRippleLayout mBack;
    private MaterialRippleLayout mRightTextLayout;
    private TextView mRightTv;
    private EditText mContentEt;
    private GridView mImgGridView;
    private MaterialRippleLayout mLocationLayout;
    private TextView mLocationTv;
    private PublishImgAdapter mAdapter;
    /**
     * The adapter is given this same list object, so removals in deleteImg and the index lookups
     * in upload both work on one list.
     */
    private ArrayList<ImageInfo> mImageList = new ArrayList<>();//选择的图片
    /**
     * Cleared at each send and filled by upload in upload order. Because uploads run one after
     * another, entry i is the URL of mImageList entry i.
     */
    private List<String> mUrlList = new ArrayList<>();//已上传图片的地址
    /**
     * Starts empty, so publish sends an empty location string when none was chosen.
     */
    private String mLocation = "";
    /**
     * Captured once in send and reused by publish after the uploads finish, so edits typed during
     * an upload are not sent.
     */
    private String mContent;
    private DialogLoadingDialog mLoading;
    private Publish mPublish;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_publish);

        //透明状态栏
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // OR-ing the flag keeps the window's other flags set.
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        window.setAttributes(params);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mRightTextLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
        mRightTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);
        mContentEt = (EditText) findViewById(R.id.publish_content_et);
        mImgGridView = (GridView) findViewById(R.id.publish_img_grid_view);
        mLocationLayout = (MaterialRippleLayout) findViewById(R.id.publish_location_layout);
        mLocationTv = (TextView) findViewById(R.id.publish_location_tv);

        mTitle.setText(R.string.publish_title);
        mRightTextLayout.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.publish_send);

        mAdapter = new PublishImgAdapter(this);
        mAdapter.setOnPublishDeleteImgListener(this);
        mImgGridView.setAdapter(mAdapter);
        // Binds the empty list now; initData may replace it right after.
        mAdapter.setItems(mImageList);

        mLoading = new DialogLoadingDialog(this);
        mPublish = new Publish(mLoading);
        mPublish.setOnUploadFileListener(this);

        // The launching intent may already carry images or a location.
        initData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initData(intent);
    }

    /**
     * 接收选择的图片或位置，只更新带回来的那一项
     */
    @SuppressWarnings("unchecked")
    private void initData(Intent intent) {
        if (intent != null) {
            // A missing extra gives null and leaves the current images untouched.
            List<ImageInfo> images = (List<ImageInfo>) intent.getSerializableExtra("bundleKeyImageListKey");
            if (images != null) {
                // 选择页带回的是完整的已选列表，整体替换
                mImageList = new ArrayList<>(images);
                mAdapter.setItems(mImageList);
            }
            String location = intent.getStringExtra("bundleKeyPublishLocationKey");
            // An absent or empty location keeps the previous choice, so an intent that carries
            // only images does not clear it.
            if (!TextUtils.isEmpty(location)) {
                mLocation = location;
                mLocationTv.setText(location);
            }
        }
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        mLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing location screen forward instead of stacking
                // a new one; no extras are passed.
                StartActivityUtils.startActivity(PublishActivity.this, PublishLocationActivity.class, null,
                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });
    }

    /**
     * 发送：有图片时先逐张上传，全部上传后发布
     */
    private void send() {
        mContent = mContentEt.getText().toString().trim();
        // Text of only spaces is empty after trim; a post needs text or at least one image.
        if (TextUtils.isEmpty(mContent) && mImageList.isEmpty()) {
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.publish_empty_hint, Toast.LENGTH_SHORT).show();
            return;
        }
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // Returns without sending when loginTimeOut reports true for this uid and token.
        if (Utils.loginTimeOut(uid, token, this)) return;

        // Dropping URLs from an earlier attempt (for example, one whose upload failed midway)
        // makes a retry start at image 0 with an empty list.
        mUrlList.clear();
        if (mImageList.isEmpty()) {
            publish();
        } else {
            // Only the first upload starts here; upload() chains the rest.
            mPublish.uploadImg(0, mImageList.get(0).getFilePath());
        }
    }

    private void publish() {
        JSONObject json = new JSONObject();
        // If a put throws, the trace is printed and the partly filled JSON is still sent.
        try {
            json.put("user_id", FreeSheep.getInstance().getUserId_2());
            json.put("token", FreeSheep.getInstance().getToken());
            json.put("content", mContent);
            json.put("location", mLocation);
            // Example: three images give [url0, url1, url2] in upload order, and a text-only post
            // gives an empty array.
            json.put("media", new JSONArray(mUrlList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPublish.publish(json);
    }

    @Override
    public void upload(int index, String path) {
        mUrlList.add(path);
        // Example with 3 images: callbacks for index 0 and 1 start uploads 1 and 2, and for index
        // 2 the test 3 < 3 fails, so publish runs.
        if (index + 1 < mImageList.size()) {
            mPublish.uploadImg(index + 1, mImageList.get(index + 1).getFilePath());
        } else {
            publish();
        }
    }

    @Override
    public void publishSuccess() {
        ToastUtils.makeText(FreeSheep.getInstance(), R.string.publish_success, Toast.LENGTH_SHORT).show();
        Bundle bundle = new Bundle();
        // The key and the value are the same string.
        bundle.putString("bundleKeyPublishSuccessKey", "bundleKeyPublishSuccessKey");
        StartActivityUtils.startActivity(this, SheepCircleActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
    }

    @Override
    public void deleteImg(int position) {
        // Positions past the end are ignored. The adapter gets the same list back so it redraws.
        if (position < mImageList.size()) {
            mImageList.remove(position);
            mAdapter.setItems(mImageList);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPublish != null) {
            // Cancelling drops pending uploads and the publish request and dismisses the dialog,
            // so no callback reaches this finished screen.
            mPublish.cancel();
        }
    }
}
