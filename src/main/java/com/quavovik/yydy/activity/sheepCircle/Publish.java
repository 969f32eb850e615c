/*
 * Uploads the images of a sheep-circle post one at a time, then posts the message, showing the
 * shared loading dialog while requests run. The caller drives the chain. Each successful uploadImg
 * is reported through OnUploadFileListener.upload with its index, and the caller then either
 * starts the next upload or calls publish. publishSuccess fires only when the server answers code
 * "1". Both kinds of request carry a constant tag, so cancel can drop every pending upload and
 * publish request from the app's queue at once.
 */
package com.quavovik.yydy.activity.sheepCircle;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.sheepCircle.inter.OnUploadFileListener;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.UploadImage;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 发布羊圈圈消息：逐张上传图片，再发布文字、位置和图片地址
 */
public final class Publish {

    /**
     * These tags are static constants, so every instance shares them, and cancelAll by tag reaches
     * requests from any Publish object.
     */
    private static final String UPLOAD_CIRCLE_IMG_TAG = "uploadCircleImgTag";//上传图片标签
    private static final String PUBLISH_CIRCLE_TAG = "publishCircleTag";//发布标签
    private DialogLoadingDialog mLoading;
    /**
     * Set after construction. While it is null, upload and publish successes reach no one.
     */
    private OnUploadFileListener mListener;

    public Publish(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    /**
     * 上传第 index 张图片，成功后回调 upload(index, 图片地址)
     */
    public void uploadImg(final int index, String filePath) {
        mLoading.show();
        UploadImage.upload(filePath, null, UPLOAD_CIRCLE_IMG_TAG, new UploadImage.OnUploadListener() {
            @Override
            public void uploadSuccess(String url) {
                // The dialog is left showing after a successful upload, so it stays up through the
                // next upload and the publish call, whose response dismisses it.
                if (mListener != null) {
                    mListener.upload(index, url);
                }
            }

            @Override
            public void uploadFailed() {
                // On failure only the dialog closes and the listener is not called, so the chain
                // stops and no later image is uploaded.
                mLoading.dismiss();
            }
        });
    }

    /**
     * 发布消息
     *
     * @param json user_id、token、content、location、media（图片地址数组）
     */
    public void publish(JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/sheep_circle/publish", PUBLISH_CIRCLE_TAG, json,
                new VolleyInterface() {
                    @Override
                    public void onMySuccess(HttpResponse result) {
                        mLoading.dismiss();
                        // A null result only closes the dialog and shows nothing.
                        if (result != null) {
                            Logger.i(result.getResponseStr());
                            // Only code "1" counts as success; any other code shows the server's
                            // message as a toast.
                            if ("1".equals(result.getCode())) {
                                if (mListener != null) {
                                    mListener.publishSuccess();
                                }
                            } else {
                                ToastUtils.makeText(FreeSheep.getInstance(), result.getRespMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onMyError(VolleyError error) {
                        mLoading.dismiss();
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    public void setOnUploadFileListener(OnUploadFileListener listener) {
        this.mListener = listener;
    }

    public void cancel() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
        FreeSheep.getHttpQueue().cancelAll(UPLOAD_CIRCLE_IMG_TAG);
        FreeSheep.getHttpQueue().cancelAll(PUBLISH_CIRCLE_TAG);
    }
}
