/*
 * Lets the user change a sheep's nickname and head image, then sends the changes to one of two
 * server endpoints. getData reads the claim type and sheep bean from the launching intent, and
 * initView fills the screen from that bean. A tap on the head image opens a photo sheet; the
 * camera or gallery result goes to a square crop written to a fixed file. Confirming runs modify:
 * if a cropped file exists, SheepInfoSetting uploads it first and calls uploadImgSuccess, which
 * then runs submitInfo; otherwise submitInfo runs at once. On success the new name and head URL
 * are handed back to ClaimSheepInfoActivity.
 */
package com.quavovik.yydy.activity.MySheepInfoSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ClaimSheepInfo.ClaimSheepInfoActivity;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.bean.UserSettingType;
import com.quavovik.yydy.common.AppConfig;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.UserSettingDialog;
import com.quavovik.yydy.utils.BitmapUtils;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.RoundImageView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SheepInfoSettingActivity extends BaseCompatNoTitleActivity implements UserSettingDialog.OnInfoSettingListener, SheepInfoSetting.SheepInfoSettingListener{

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int SELECT_PHOTO_CODE = 0x001;
    private static final int TAKE_PHOTO_CODE = 0x002;
    private static final int CUT_PICTURE_CODE = 0x003;
    private MaterialRippleLayout mHeadLayout;
    private RoundImageView mHeadImg;
    private MaterialRippleLayout mNicknameLayout;
    private TextView mNicknameTv;
    private TextView mSexTv;
    private TextView mBirthTv;
    private UserSettingDialog mDialog;
    private TextView mTitleTv;
    private TextView mMakeSureTv;
    private MaterialRippleLayout mMakeSureLayout;
    private MaterialRippleLayout mBackLayout;
    private SheepInfoSetting mInfoSetting;
    private LinearLayout mOutPhotoLayout;
    private LinearLayout mPhotoLayout;
    private TextView mTakePhotoTv;
    private TextView mCancelTv;
    private TextView mSelectPhotoTv;
    private View mBlackView;
    private DialogLoadingDialog mLoading;
    private Uri mUri;
    /**
     * File the camera writes its full-size photo to; set before the camera starts and read back in
     * onActivityResult.
     */
    private String mTakePhotoTemplePath;
    /**
     * Crop output path, set only once cutPicture has run; modify checks whether this file exists
     * to decide if an upload is needed.
     */
    private String mTakePhotoName;
    /**
     * Claim type from the intent: 1 selects the first endpoint and the "head" key, any other
     * non-negative value selects the other endpoint and "sheep_img".
     */
    private int mClaimType;
    private SheepInfoBean mSheepInfo;
    /**
     * Starts as the sheep's current image URL and is replaced by the uploaded URL, so a submit
     * without a new photo resends the old one.
     */
    private String mHeadUrl;
    /**
     * Nickname captured when confirm is pressed; submitInfo and the result bundle both read it.
     */
    private String mNickname;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_sheep_info_setting);

        //状态栏透明
        Window window = getWindow();
        WindowManager.LayoutParams localLayoutParams = window.getAttributes();
        // OR-ing keeps the window's existing flags and adds the translucent status bar.
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | localLayoutParams.flags;
        window.setAttributes(localLayoutParams);

        getData();
    }

    private void getData() {
        Intent intent = getIntent();
        if(intent != null){
            // The default of -1 makes a missing extra fail the negative check below, like a
            // missing bean.
            mClaimType = intent.getIntExtra("bundleKeyClaimTypeKey", -1);
            mSheepInfo = (SheepInfoBean) intent.getSerializableExtra("bundleKeySheepInfoKey");

            if(mClaimType < 0 || mSheepInfo == null){
                finish();
            }
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mHeadLayout = (MaterialRippleLayout) findViewById(R.id.sheep_info_setting_head_layout);
        mBackLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mMakeSureLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
        mHeadImg = (RoundImageView) findViewById(R.id.sheep_info_setting_head_img);
        mNicknameLayout = (MaterialRippleLayout) findViewById(R.id.sheep_info_setting_nickname_layout);
        mNicknameTv = (TextView) findViewById(R.id.sheep_info_setting_nickname_tv);
        mSexTv = (TextView) findViewById(R.id.sheep_info_setting_sex_tv);
        mBirthTv = (TextView) findViewById(R.id.sheep_info_setting_birth_tv);
        mTitleTv = (TextView) findViewById(R.id.no_bar_activity_title);
        mMakeSureTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);
        mOutPhotoLayout = (LinearLayout) findViewById(R.id.sheep_info_setting_photo_out_layout);
        mPhotoLayout = (LinearLayout) findViewById(R.id.sheep_info_setting_photo_layout);
        mTakePhotoTv = (TextView) findViewById(R.id.sheep_info_setting_take_photo_tv);
        mSelectPhotoTv = (TextView) findViewById(R.id.sheep_info_setting_select_photo_tv);
        mCancelTv = (TextView) findViewById(R.id.sheep_info_setting_cancel_tv);
        mBlackView = findViewById(R.id.sheep_info_setting_photo_bg_layout);


        // initView relies on getData having already set mSheepInfo from the intent.
        mHeadUrl = mSheepInfo.getSheepImg();

        if (!TextUtils.isEmpty(mHeadUrl)) {
            ImageLoader.getInstance().displayImage(mHeadUrl, mHeadImg);
        }
        mNicknameTv.setText(mSheepInfo.getSheepName() + "");
        // A gender of 1 shows the first label; every other value shows the second.
        mSexTv.setText(mSheepInfo.getGender() == 1 ? "男" : "女");
        // The birthday string is parsed to a long and formatted as year-month-day.
        mBirthTv.setText(DateUtils.formatTime("yyyy-MM-dd", Utils.parseLong(mSheepInfo.getBirthDay())));
        mTitleTv.setText("设置");

        mMakeSureLayout.setVisibility(View.VISIBLE);
        mMakeSureTv.setText("确定");

        mLoading = new DialogLoadingDialog(this);
        mDialog = new UserSettingDialog(this);
        mDialog.setOnInfoSettingListener(this);
        // The request helper gets the same loading dialog, and its results come back through the
        // SheepInfoSettingListener callbacks below.
        mInfoSetting = new SheepInfoSetting(mLoading);
        mInfoSetting.setSheepInfoSettingListener(this);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mMakeSureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });

        mHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTakePhotoLayout();
            }
        });

        mNicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the current nickname, and the edited text comes back
                // through infoSettingListener.
                mDialog.show(UserSettingType.NICKNAME, mNicknameTv.getText().toString());
            }
        });

        mTakePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes sure the image directory exists before the file is created in it; the
                // returned path is not used.
                getFilePath();
                mTakePhotoTemplePath = AppConfig.TAKE_PHOTO_FILE_PATH;

                File file = new File(mTakePhotoTemplePath);
                if (!file.exists()) {
                    try {
                        // An empty target file is created up front so the camera app has a file to
                        // write into.
                        file.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT the photo goes to this file, so onActivityResult rebuilds the
                // URI from the path rather than reading the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, TAKE_PHOTO_CODE);

                hintTakePhotoLayout();
            }
        });

        mSelectPhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFilePath();
                // The gallery branch also sets the temp path, but the picked image arrives as the
                // result intent's data URI.
                mTakePhotoTemplePath = AppConfig.TAKE_PHOTO_FILE_PATH;

                File file = new File(mTakePhotoTemplePath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, SELECT_PHOTO_CODE);

                hintTakePhotoLayout();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintTakePhotoLayout();
            }
        });

        mBlackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintTakePhotoLayout();
            }
        });

    }


    /**
     * If the nickname is empty, only a toast is shown. If a cropped file exists, it is uploaded
     * first. In every other case, including a cancelled crop that left no file, the info is
     * submitted straight away.
     */
    private void modify() {


        mNickname = mNicknameTv.getText().toString();
        if (TextUtils.isEmpty(mNickname)) {
            ToastUtils.makeText(FreeSheep.getInstance(), "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {
            if (!TextUtils.isEmpty(mTakePhotoName)) {
                File file = new File(mTakePhotoName);
                if (file.exists()){
                    // Passes the sheep's current image URL along with the new file; the new URL
                    // comes back through uploadImgSuccess.
                    mInfoSetting.getUploadToken(mTakePhotoName, mSheepInfo.getSheepImg());
                } else {
                    submitInfo();
                }
            } else {

                submitInfo();
            }
        }


    }

    /**
     * Builds the request body from the session and the edited fields; it is called either directly
     * from modify or after a successful upload.
     */
    public void submitInfo() {

        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();

        // When loginTimeOut reports true, nothing is sent.
        if (Utils.loginTimeOut(uid, token, this))
            return;

        JSONObject json = new JSONObject();
        try {
            json.put("user_id", uid);
            json.put("token", token);
            json.put("sheep_id", mSheepInfo.getId());
            json.put("nickname", mNickname);
            // The head field goes out only when a URL is known, and its key depends on the claim
            // type.
            if (!TextUtils.isEmpty(mHeadUrl)) {
                if (mClaimType == 1) {
                    json.put("head", mHeadUrl);
                } else {
                    json.put("sheep_img", mHeadUrl);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        if (mClaimType == 1) {
            url = "https://203.0.113.10:8080/app/sheep/modify_sheep_info";
        } else {
            url = "https://203.0.113.10:8080/app/fic_sheep/modify";
        }
        // The helper posts the JSON and reports back through sheepInfoModifySuccess.
        mInfoSetting.modifyInfo(url, json);

    }


    private void hintTakePhotoLayout() {
        //隐藏编辑框布局
        if (mOutPhotoLayout.getVisibility() == View.VISIBLE) {
            mOutPhotoLayout.setVisibility(View.GONE);
        }
    }

    private void showTakePhotoLayout() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Showing and then hiding the soft input against the sheet's window token forces any
            // open keyboard closed before the sheet appears.
            imm.showSoftInput(mOutPhotoLayout, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(mOutPhotoLayout.getWindowToken(), 0); // 强制隐藏键盘
        }

        if (mOutPhotoLayout.getVisibility() == View.GONE) {
            // Setting INVISIBLE first lets the panel be measured while staying hidden. The posted
            // runnable then reads a real height: for a 300px panel the animation slides from 300
            // down to 0 over 600 ms.
            mOutPhotoLayout.setVisibility(View.INVISIBLE);
            mOutPhotoLayout.post(new Runnable() {
                @Override
                public void run() {
                    mOutPhotoLayout.setVisibility(View.VISIBLE);

                    TranslateAnimation animation = new TranslateAnimation(0, 0, mPhotoLayout.getMeasuredHeight(), 0);
                    animation.setDuration(600);
                    mPhotoLayout.startAnimation(animation);
                }
            });
        }
    }

    /**
     * Creates the image directory on first use and returns its configured path.
     */
    private String getFilePath() {
        File file = new File(AppConfig.IMAGE_FILE_PATH_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        return AppConfig.IMAGE_FILE_PATH_NAME;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO_CODE) {
            // The camera result carries no URI because of EXTRA_OUTPUT, so the known temp path is
            // turned into a file URI for cropping.
            mUri = Uri.parse("file:///" + mTakePhotoTemplePath);
            cutPicture(mUri);
        } else if (resultCode == RESULT_OK && requestCode == SELECT_PHOTO_CODE) {
            if (data != null) {
                cutPicture(data.getData());
            }
        } else if (resultCode == RESULT_OK && requestCode == CUT_PICTURE_CODE) {
            //联想手机裁剪结果需返回数据
            String phoneModel = Build.MODEL;
            // Spaces are removed and the name is lower-cased, so a model such as "Abc 12" becomes
            // "abc12" before the prefix test.
            phoneModel = phoneModel.replace(" ", "");
            boolean lenovoFlag = phoneModel.toLowerCase().startsWith(
                    "lenovo");
            // A crop counts as done when a result intent exists; on models with that prefix it
            // must also carry a data URI.
            if (data != null && !(lenovoFlag && data.getData() == null)) {
                //加载到当前头像展示
                new BitmapUtils().getBitMap(mTakePhotoName, mHeadImg, this, 10);
            }
        }
    }

    private void cutPicture(Uri uri) {

        // Uses the system crop action with a 1:1 aspect and 400x400 output, saved as JPEG to a
        // fixed file.
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        mTakePhotoName = AppConfig.TAKE_PHOTO_RESOURCE_FILE_PATH;

        File f = new File(mTakePhotoName);
        // Any earlier crop output is deleted first, so a crop cancelled now leaves no stale file
        // for modify to upload.
        if (f.exists()) {
            f.delete();
        }
        Uri uriTempFile = Uri.parse("file:///" + mTakePhotoName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, CUT_PICTURE_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes an open photo sheet and consumes the event. Otherwise
        // pending requests are cancelled and the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            //判断是否隐藏图片选择框
            if (mOutPhotoLayout.getVisibility() == View.VISIBLE) {
                hintTakePhotoLayout();
                return true;
            }

            //取消请求数据
            if (mInfoSetting != null) {
                mInfoSetting.cancelReq();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled so no callback reaches this activity after it is
        // destroyed.
        super.onDestroy();
        //取消请求数据
        if (mInfoSetting != null) {
            mInfoSetting.cancelReq();
        }
    }

    @Override
    public void infoSettingListener(UserSettingType type, String input) {
        // Only nickname edits are handled; other setting types from the shared dialog are ignored.
        if (type == UserSettingType.NICKNAME) {
            mNicknameTv.setText(input);
        }
    }

    @Override
    public void uploadImgSuccess(String url) {
        // Stores the uploaded URL before submitting, so the request body and the result bundle
        // both carry the new image.
        mHeadUrl = url;
        submitInfo();
    }

    @Override
    public void sheepInfoModifySuccess() {
        // Sends the edited name and head back to the claim screen. REORDER_TO_FRONT brings an
        // existing instance of that screen forward instead of stacking a new one, and this screen
        // then finishes.
        Bundle bundle = new Bundle();
        bundle.putString("bundleKeyModifySheepNameKey", mNickname);
        bundle.putString("bundleKeyModifySheepHeadKey", mHeadUrl);
        StartActivityUtils.startActivity(this, ClaimSheepInfoActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        finish();
    }
}
