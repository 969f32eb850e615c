/*
 * Lets a signed-in user edit their nickname, sex, phone and head image, then saves them in one
 * request. initView creates the edit dialogs and two request helpers, registers this activity as
 * every listener, and fetches the current profile, which getUserInfoListener copies into the
 * views. A new head image comes from the camera or the gallery, passes through a system crop into
 * a fixed file, and that file's path is kept in mTakePhotoName. On confirm, submit checks the text
 * fields and uploads that file first when it exists; the upload success callback then calls
 * submitInfo. After a successful save, onUserInfoSettingListener copies the values into the cached
 * user bean and closes the screen.
 */
package com.quavovik.yydy.activity.userInfoSetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.address.Address;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.bean.UserSettingType;
import com.quavovik.yydy.common.AppConfig;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.UserSettingDialog;
import com.quavovik.yydy.dialog.UserSexSettingDialog;
import com.quavovik.yydy.fragment.mine.Mine;
import com.quavovik.yydy.utils.BitmapUtils;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;
import com.quavovik.yydy.views.RoundImageView;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoSettingActivity extends BaseCompatNoTitleActivity implements UserSettingDialog.OnInfoSettingListener, UserSexSettingDialog.OnSexSettingListener,
        Mine.OnMineInfoListener, UserInfoSetting.UserInfoSettingListener {

    /**
     * Compared with the sex label text: a match maps to gender "1", and any other text, including
     * empty, maps to "0".
     */
    private static final String BOY = "男";

    private TextView mTitle;
    private MaterialRippleLayout mBack;
    private MaterialRippleLayout mRightTextLayout;
    private TextView mRightTv;

    private RoundImageView mHeadImg;
    private TextView mNicknameTv;
    private TextView mSexTv;
    private TextView mPhoneTv;
    private LinearLayout mPhoneLayout;
    private LinearLayout mNicknameLayout;
    private LinearLayout mSexLayout;
    private MaterialRippleLayout mHeadLayout;

    private UserSettingDialog mDialog;
    private UserSexSettingDialog mSexDialog;
    private Mine mMine;
    private UserInfoSetting mInfoSetting;
    private DialogLoadingDialog mLoading;

    /**
     * Bottom sheet for choosing a head image. The outer layout is shown and hidden, the dark view
     * behind it and the cancel text both dismiss it, and the inner layout is the part that slides
     * in.
     */
    private LinearLayout mOutPhotoLayout;
    private View mBlackView;
    private LinearLayout mPhotoLayout;
    private TextView mTakePhotoTv;
    private TextView mSelectPhotoTv;
    private TextView mCancelTv;

    /**
     * Request codes that onActivityResult tells apart. The crop code is only requested from
     * cutPicture, after one of the other two has returned OK.
     */
    private static final int SELECT_PHOTO_CODE = 1;
    private static final int TAKE_PHOTO_CODE = 2;
    private static final int CUT_PICTURE_CODE = 3;
    /**
     * Camera output path, set just before the camera is launched and read back when
     * TAKE_PHOTO_CODE returns, because the photo is taken from this path and not from the result
     * intent.
     */
    private String mTakePhotoTemplePath;
    private Uri mUri;
    /**
     * Crop output path, filled in only once cutPicture has run. submit uploads the file only if it
     * still exists there.
     */
    private String mTakePhotoName;
    /**
     * Head image URL, set from the fetched profile or from a finished upload, and sent as avator
     * only when non-empty.
     */
    private String mHeadUrl;
    /**
     * Snapshot of the form taken in submit and reused by submitInfo and onUserInfoSettingListener,
     * so the cached bean matches what was sent.
     */
    private String mNickname;
    private String mSex;
    private String mPhone;

    @Override
    protected void create() {
        super.create();
        setContentView(R.layout.activity_user_info_setting);
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing the flag in keeps any flags already set on the window.
        winParams.flags |= bits;
        win.setAttributes(winParams);
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
        mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
        mRightTextLayout = (MaterialRippleLayout) findViewById(R.id.no_bar_title_right_text_ripple);
        mRightTv = (TextView) findViewById(R.id.no_bar_title_right_text_tv);

        // The right-hand title text serves as the confirm button that triggers submit.
        mRightTextLayout.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.make_sure);
        mTitle.setText(R.string.info_setting_my_info);

        mHeadImg = (RoundImageView) findViewById(R.id.user_setting_my_head_img);
        mHeadLayout = (MaterialRippleLayout) findViewById(R.id.user_setting_my_head_layout);
        mNicknameTv = (TextView) findViewById(R.id.user_setting_nickname_tv);
        mNicknameLayout = (LinearLayout) findViewById(R.id.user_setting_nickname_layout);
        mSexTv = (TextView) findViewById(R.id.user_setting_my_sex_tv);
        mSexLayout = (LinearLayout) findViewById(R.id.user_setting_my_sex_layout);
        mPhoneTv = (TextView) findViewById(R.id.user_setting_my_phone_tv);
        mPhoneLayout = (LinearLayout) findViewById(R.id.user_setting_my_phone_layout);
        mOutPhotoLayout = (LinearLayout) findViewById(R.id.user_setting_photo_out_layout);
        mBlackView = findViewById(R.id.user_setting_photo_bg_view);
        mPhotoLayout = (LinearLayout) findViewById(R.id.user_setting_photo_layout);
        mTakePhotoTv = (TextView) findViewById(R.id.user_setting_take_photo_tv);
        mSelectPhotoTv = (TextView) findViewById(R.id.user_setting_select_picture_tv);
        mCancelTv = (TextView) findViewById(R.id.user_setting_cancel_tv);

        // The sheet starts GONE. showTakePhotoLayout acts only when it is GONE, and
        // hintTakePhotoLayout only when it is VISIBLE.
        mOutPhotoLayout.setVisibility(View.GONE);

        mDialog = new UserSettingDialog(this);
        mDialog.setOnInfoSettingListener(this);
        mSexDialog = new UserSexSettingDialog(this);
        mSexDialog.setOnSexSettingListener(this);

        // One loading dialog is shared by both request helpers, and cancel() dismisses it along
        // with them.
        mLoading = new DialogLoadingDialog(this);
        mMine = new Mine(mLoading);
        mMine.setOnMineInfoListener(this);
        mInfoSetting = new UserInfoSetting(mLoading);
        mInfoSetting.setOnUserInfoSettingListener(this);

        // The profile request is sent only after the listeners above are registered, so its reply
        // can reach getUserInfoListener.
        this.initData();
    }

    private void initData() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        // The request is built and sent only when Utils.loginTimeOut returns false.
        if (!Utils.loginTimeOut(uid, token, this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mMine.getUserInfo(json);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AddressInfoBean bean = Address.getInstance().getDefaultAddress();
        if (bean != null) {
            StringBuilder sb = new StringBuilder();
            sb.append(bean.getProvince()).append(bean.getCity()).append(bean.getCounty()).append(bean.getDetail());
            sb.toString();
        }

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mRightTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        mSexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current label; the chosen value comes back through
                // sexSettingListener.
                mSexDialog.show(mSexTv.getText().toString());
            }
        });

        mNicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both text rows share one dialog, told apart by UserSettingType.
                // infoSettingListener routes the input back to the matching TextView.
                mDialog.show(UserSettingType.NICKNAME, mNicknameTv.getText().toString());
            }
        });
        mPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.show(UserSettingType.PHONE, mPhoneTv.getText().toString());
            }
        });

        mHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoSettingActivity.this.showTakePhotoLayout();
            }
        });

        mBlackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoSettingActivity.this.hintTakePhotoLayout();
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfoSettingActivity.this.hintTakePhotoLayout();
            }
        });

        mTakePhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Makes sure the image directory exists before a file is created inside it.
                getFilePath();

                mTakePhotoTemplePath = AppConfig.TAKE_PHOTO_FILE_PATH;
                File file = new File(mTakePhotoTemplePath);
                // Creates an empty file at the fixed path when none is there, so the URI handed to
                // the camera names an existing file.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // 创建拍照意图
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 指定拍照结果的保存位置
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                startActivityForResult(intent, TAKE_PHOTO_CODE);

                // The sheet is hidden right after launch, so it is already gone when this activity
                // comes back.
                hintTakePhotoLayout();
            }
        });

        mSelectPhotoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getFilePath();

                mTakePhotoTemplePath = AppConfig.TAKE_PHOTO_FILE_PATH;
                File file = new File(mTakePhotoTemplePath);
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The picked image arrives as the result's data URI and goes straight to
                // cutPicture.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, SELECT_PHOTO_CODE);

                hintTakePhotoLayout();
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
     * Checks the nickname first and then the phone, showing a toast and stopping at the first
     * empty one; the sex label is not checked. If a crop file exists, the upload runs first and
     * submitInfo follows from its success callback; otherwise submitInfo runs at once. For
     * example, a filled nickname with an empty phone shows only the phone toast and sends no
     * request.
     */
    private void submit() {
        mNickname = mNicknameTv.getText().toString();
        if (TextUtils.isEmpty(mNickname)) {
            ToastUtils.makeText(FreeSheep.getInstance(), "请输入昵称", Toast.LENGTH_SHORT).show();
        } else {
            mSex = mSexTv.getText().toString();

            mPhone = mPhoneTv.getText().toString();
            if (TextUtils.isEmpty(mPhone)) {
                ToastUtils.makeText(FreeSheep.getInstance(), "请输入电话", Toast.LENGTH_SHORT).show();
            } else {
                if (!TextUtils.isEmpty(mTakePhotoName)) {
                    File file = new File(mTakePhotoName);
                    if (file.exists()) {
                        mInfoSetting.getUploadToken(mTakePhotoName);
                    } else {
                        submitInfo();
                    }
                } else {
                    submitInfo();
                }
            }
        }
    }

    /**
     * 创建图片目录并返回其路径
     */
    private String getFilePath() {
        String path = AppConfig.IMAGE_FILE_PATH_NAME;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    /**
     * 展示更换头像布局
     */
    private void showTakePhotoLayout() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mOutPhotoLayout, InputMethodManager.SHOW_FORCED);
            imm.hideSoftInputFromWindow(mOutPhotoLayout.getWindowToken(), 0);
        }
        if (mOutPhotoLayout.getVisibility() == View.GONE) {
            // Setting INVISIBLE first lets the sheet be laid out and measured without being shown.
            // The posted runnable runs after that layout pass, when mPhotoLayout has a real
            // measured height to slide from.
            mOutPhotoLayout.setVisibility(View.INVISIBLE);
            mOutPhotoLayout.post(new Runnable() {
                @Override
                public void run() {
                    mOutPhotoLayout.setVisibility(View.VISIBLE);
                    // Starts one full sheet height below its resting place: a 300 px sheet starts
                    // 300 px lower and rises to rest over 600 ms.
                    Animation animation = new TranslateAnimation(0, 0, mPhotoLayout.getMeasuredHeight(), 0);
                    animation.setDuration(600);
                    mPhotoLayout.startAnimation(animation);
                }
            });

        }
    }

    /**
     * 隐藏更换头像布局
     */
    private void hintTakePhotoLayout() {
        // Hiding happens at once, with no reverse animation. Setting GONE restores the state that
        // showTakePhotoLayout checks for.
        if (mOutPhotoLayout.getVisibility() == View.VISIBLE) {
            mOutPhotoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera result: the image is read from the path saved before launch, not from data.
        if (resultCode == RESULT_OK && requestCode == TAKE_PHOTO_CODE) {
            mUri = Uri.parse("file:///" + mTakePhotoTemplePath);
            cutPicture(mUri);

        } else if (resultCode == RESULT_OK && requestCode == SELECT_PHOTO_CODE) {
            // Gallery result: the picked image URI comes in data, and a null data is ignored.
            if (data != null) {
                Uri uri = data.getData();
                cutPicture(uri);
            }
        } else if (resultCode == RESULT_OK && requestCode == CUT_PICTURE_CODE) {
            // Spaces are removed and the text lowercased before the prefix test. For example,
            // "Lenovo K5" becomes "LenovoK5", then "lenovok5", which starts with "lenovo".
            String phoneModel = Build.MODEL.replace(" ", "");
            boolean lenovo = phoneModel.toLowerCase().startsWith("lenovo");
            if (data != null) {
                if (lenovo && (data.getData() == null)) {
                    // 联想机型未返回图片数据时不加载头像
                } else {
                    BitmapUtils bitmapUtils = new BitmapUtils();
                    // Shows the crop output file at mTakePhotoName in the head preview. The file
                    // is uploaded only later, in submit.
                    bitmapUtils.getBitMap(mTakePhotoName, mHeadImg, this, 10);
                }
            }
        }

    }

    /**
     * 裁剪照片
     *
     * @param uri
     */
    private void cutPicture(Uri uri) {
        // Both camera and gallery results feed into this, and the cropped image comes back under
        // CUT_PICTURE_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP");// 剪切图片的意图
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.setDataAndType(uri, "image/*");// 设置要裁切的图片的Uri及其类型
        intent.putExtra("crop", "true");// 设置可对所选图片进行裁切
        intent.putExtra("aspectX", 1);// 设置裁切框的宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);// 设置裁切后的图片的宽高
        intent.putExtra("outputY", 200);
        // The output path is fixed and any earlier file there is deleted first, so after a
        // cancelled crop submit finds no file and skips the upload.
        mTakePhotoName = AppConfig.TAKE_PHOTO_RESOURCE_FILE_PATH;
        File file = new File(mTakePhotoName);
        if (file.exists()) {
            file.delete();
        }

        Uri uriTempFile = Uri.parse("file:///" + mTakePhotoName);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriTempFile);
        // 裁切结果以JPEG格式输出
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        startActivityForResult(intent, CUT_PICTURE_CODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also runs on the back key, so cleanup can run twice; each target is null-checked before
        // it is cancelled.
        cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();
        }
        // The back key still falls through to the default handling after cleanup.
        return super.onKeyDown(keyCode, event);
    }

    private void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }
        if (mSexDialog != null) {
            mSexDialog.cancel();
        }
        if (mLoading != null) {
            mLoading.cancel();
        }
        if (mMine != null) {
            mMine.cancel();
        }
        if (mInfoSetting != null) {
            mInfoSetting.cancel();
        }
    }

    /**
     * Sends the fields captured by submit; mHeadUrl holds either the fetched URL or the one just
     * uploaded.
     */
    public void submitInfo() {
        String uid = FreeSheep.getInstance().getUserId_2();
        String token = FreeSheep.getInstance().getToken();
        if (!Utils.loginTimeOut(uid, token, this)) {
            /**
             * gender 1表示男,0表示女
             */
            JSONObject json = new JSONObject();
            try {
                json.put("uid", uid);
                json.put("token", token);
                json.put("nickname", mNickname);
                json.put("mobile", mPhone);
                // Example: a label equal to BOY gives "1"; the other sex label, or an empty label,
                // gives "0".
                json.put("gender", BOY.equals(mSex) ? "1" : "0");
                if (!TextUtils.isEmpty(mHeadUrl)) {
                    json.put("avator", mHeadUrl);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mInfoSetting.submitInfo(json);
        }
    }


    @Override
    public void onHeadUploadSuccessListener(String url) {
        // The cached bean's avatar is replaced only when it already had one and the new URL is
        // non-empty. mHeadUrl takes the URL in every case before the final submit.
        UserInfoBean bean = FreeSheep.getInstance().getUserBean();
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.getAvator()) && !TextUtils.isEmpty(url)) {
                bean.setAvator(url);
                FreeSheep.getInstance().setUserBean(bean);
            }
        }
        mHeadUrl = url;
        submitInfo();
    }

    @Override
    public void infoSettingListener(UserSettingType type, String input) {
        // Types other than NICKNAME and PHONE are ignored.
        if (type == UserSettingType.NICKNAME) {
            mNicknameTv.setText(input);
        } else if (type == UserSettingType.PHONE) {
            mPhoneTv.setText(input);
        }
    }

    @Override
    public void sexSettingListener(String sexType) {
        // "1" sets the male label; any other value, including null, sets the female label.
        if ("1".equals(sexType)) {
            mSexTv.setText(R.string.info_setting_sex_boy);
        } else {
            mSexTv.setText(R.string.info_setting_sex_girl);
        }
    }

    @Override
    public void getUserInfoListener(UserInfoBean infoBean) {
        if (infoBean != null) {
            mNicknameTv.setText(infoBean.getNickname());
            String gender = infoBean.getGender();
            // Same gender mapping as sexSettingListener: only "1" shows the male label.
            if ("1".equals(gender)) {
                mSexTv.setText(R.string.info_setting_sex_boy);
            } else {
                mSexTv.setText(R.string.info_setting_sex_girl);
            }
            mPhoneTv.setText(infoBean.getMobile());
            mHeadUrl = infoBean.getAvator();
            // The avatar may arrive as empty or as the literal text "null", and both show the
            // default image instead of a network load.
            if (!TextUtils.isEmpty(infoBean.getAvator()) && !infoBean.getAvator().equals("null")) {
                ImageLoader.getInstance().displayImage(mHeadUrl, mHeadImg);
            } else {
                mHeadImg.setImageResource(R.drawable.default_head);
            }

            // A non-empty URL is written into the cached bean in place.
            UserInfoBean bean = FreeSheep.getInstance().getUserBean();
            if (bean != null) {
                if (!TextUtils.isEmpty(mHeadUrl)) {
                    bean.setAvator(mHeadUrl);
                }
            }
        }
    }

    @Override
    public void onUserInfoSettingListener() {
        // Runs after a successful save. It copies the nickname and gender that were sent, and the
        // avatar when known, into the cached bean, stores it and closes the screen; the phone is
        // not copied.
        UserInfoBean bean = FreeSheep.getInstance().getUserBean();
        bean.setNickname(mNickname);
        bean.setGender(BOY.equals(mSex) ? "1" : "0");
        if (!TextUtils.isEmpty(mHeadUrl)) {
            bean.setAvator(mHeadUrl);
        }
        FreeSheep.getInstance().setUserBean(bean);
        finish();
    }
}
