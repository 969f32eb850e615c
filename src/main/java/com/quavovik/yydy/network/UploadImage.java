/*
 * Uploads a local image. The whole file is read into memory and base64-encoded into a JSON body
 * with the user id, token, file name and an optional old image URL, then POSTed through
 * VolleyRequest. Each path ends in one listener call: uploadSuccess with the returned URL, or
 * uploadFailed, usually after a toast, including when the file cannot be read.
 */
package com.quavovik.yydy.network;

import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传本地图片（头像、小羊头像、羊圈圈图片）：图片以 base64 放在 JSON 里发给服务器，返回图片地址
 */
public final class UploadImage {

    private static final String UPLOAD_URL = "https://203.0.113.10:8080/app/upload/image";

    /**
     * @param filePath 本地图片路径
     * @param oldUrl   被替换的旧图片地址，没有时为空
     * @param tag      请求标签，调用者用它取消请求
     */
    public static void upload(String filePath, String oldUrl, String tag, final OnUploadListener listener) {
        JSONObject json = new JSONObject();
        try {
            File file = new File(filePath);
            json.put("user_id", FreeSheep.getInstance().getUserId_2());
            json.put("token", FreeSheep.getInstance().getToken());
            json.put("name", file.getName());
            // NO_WRAP keeps the base64 text on one line with no newlines inside the JSON string;
            // the raw bytes and their base64 text are both held in memory at once.
            json.put("image", Base64.encodeToString(readFile(file), Base64.NO_WRAP));
            if (!TextUtils.isEmpty(oldUrl)) {
                json.put("old_url", oldUrl);
            }
        } catch (IOException | JSONException e) {
            // Read or JSON errors fail before any request is queued, so in this case the listener
            // is called synchronously from within upload.
            e.printStackTrace();
            ToastUtils.makeText(FreeSheep.getInstance(), "读取图片失败", Toast.LENGTH_SHORT).show();
            listener.uploadFailed();
            return;
        }
        VolleyRequest.RequestPost(UPLOAD_URL, tag, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    String url = response.getJsonData().optString("url");
                    // Success needs both result "1" and a non-empty url; a "1" without a url falls
                    // through to the server-message toast and a failure.
                    if ("1".equals(response.getCode()) && !TextUtils.isEmpty(url)) {
                        listener.uploadSuccess(url);
                        return;
                    }
                    ToastUtils.makeText(FreeSheep.getInstance(), response.getRespMsg(), Toast.LENGTH_SHORT).show();
                }
                // Also reached for a null response, in which case no toast is shown.
                listener.uploadFailed();
            }

            @Override
            public void onMyError(VolleyError error) {
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
                listener.uploadFailed();
            }
        });
    }

    /**
     * Reads the file in 8 KB chunks until end of stream; the stream is closed even if a read
     * throws.
     */
    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public interface OnUploadListener {
        /** 上传成功，url 为图片在服务器上的地址 */
        void uploadSuccess(String url);

        /** 上传失败，已提示用户 */
        void uploadFailed();
    }
}
