/*
 * Image downloader for Universal-Image-Loader that passes each URL through ServerUrl.rewrite
 * before opening the connection, so images follow the same server override as other requests.
 */
package com.quavovik.yydy.network;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * 图片下载时同样经过服务器地址替换
 */
public class ServerImageDownloader extends BaseImageDownloader {

    public ServerImageDownloader(Context context) {
        super(context);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        return super.createConnection(ServerUrl.rewrite(url), extra);
    }
}
