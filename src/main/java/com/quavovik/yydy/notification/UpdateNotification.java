/*
 * Downloads an update APK on a background thread and mirrors its progress in a notification and an
 * optional DownloadInter, both updated on the main thread. init must run before startDownLoad,
 * since it creates the notification manager, the builder and the target file that every later step
 * uses. Progress is reported only when the whole percent rises. When done, the notification
 * becomes tappable to open the installer; on failure it shows a failure message and a toast.
 */
package com.quavovik.yydy.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.quavovik.yydy.R;
import com.quavovik.yydy.common.AppConfig;
import com.quavovik.yydy.network.ServerUrl;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 更新包下载：后台下载 APK，在主线程回调进度和完成；通知栏显示进度，下载完成后点击通知安装
 */
public class UpdateNotification {

    private static final String CHANNEL_ID = "update";
    /**
     * One id is shared by the progress, done and failed notifications, so each one replaces the
     * previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    private Context mContext;
    private String mUrl;
    private DownloadInter mInter;
    private NotificationManager mManager;
    private NotificationCompat.Builder mBuilder;
    // 下载保存的文件
    private File mFile;
    /**
     * Bound to the main looper; every progress, completion and failure update from the download
     * thread is posted through it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateNotification(Context context, String url) {
        this.mContext = context;
        this.mUrl = url;
    }

    public void setDownloadInter(DownloadInter inter) {
        this.mInter = inter;
    }

    /**
     * 准备通知和保存的文件
     *
     * @param versionName 新版本号，显示在通知标题中
     */
    public void init(String versionName) {
        mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from Android O on; creating one whose id already exists does
        // not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    mContext.getString(R.string.update_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        // setOnlyAlertOnce keeps the repeated progress updates from alerting again each time.
        mBuilder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(mContext.getString(R.string.update_notification_title, versionName))
                .setOnlyAlertOnce(true);
        // Falls back to freeSheep_<version>.apk when the URL yields no file name; for example,
        // version 2.1 gives freeSheep_2.1.apk.
        String name = Utils.getUrlFileName(mUrl);
        if (TextUtils.isEmpty(name)) {
            name = "freeSheep_" + versionName + ".apk";
        }
        // A file with the same name in this folder is overwritten by the download.
        mFile = new File(AppConfig.RECEIVED_FILE_PATH + "/freeSheep/download", name);
    }

    /**
     * 在后台线程下载，进度和结果回到主线程
     */
    public void startDownLoad() {
        // The first 0% notification is posted on the caller's thread before the worker thread
        // starts.
        notifyProgress(0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    private void download() {
        HttpURLConnection conn = null;
        try {
            // The mkdirs result is not checked; if the folder is missing, opening the output file
            // throws and the failure path runs.
            mFile.getParentFile().mkdirs();
            // Goes through the same server override as the other requests.
            conn = (HttpURLConnection) new URL(ServerUrl.rewrite(mUrl)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 is turned into an IOException, so it ends in
            // downloadFailed.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // getContentLength is -1 when the server sends no length; that keeps the computed
            // progress at 0 until the final report.
            long total = conn.getContentLength();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(mFile);
            // Last percent reported; progress is posted only when it rises, so at most about 100
            // posts reach the main thread whatever the file size.
            int last = 0;
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // 长度未知时下载完才报 100
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Example: with total 2000 and 1500 bytes read, progress is 1500*100/2000 =
                    // 75; the long arithmetic keeps done*100 from overflowing on large files.
                    if (progress > last) {
                        last = progress;
                        postProgress(progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // Sends a final 100 when the length was unknown or fewer bytes arrived than announced.
            if (last < 100) {
                postProgress(100);
            }
            // Posted after all progress posts on the same handler, so the main thread sees 100
            // before downloadOver runs.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadOver();
                }
            });
        } catch (IOException e) {
            // Any I/O error, including a non-200 status, ends in downloadFailed on the main
            // thread.
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    downloadFailed();
                }
            });
        } finally {
            // The connection is released on success and failure alike.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Each post updates the notification first and then the listener, both on the main thread.
     */
    private void postProgress(final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyProgress(progress);
                if (mInter != null) {
                    mInter.download(progress);
                }
            }
        });
    }

    /**
     * Ongoing keeps the notification from being swiped away while the download runs.
     */
    private void notifyProgress(int progress) {
        mBuilder.setContentText(mContext.getString(R.string.update_notification_progress, progress))
                .setProgress(100, progress, false)
                .setOngoing(true);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * 下载完成：点击通知打开安装界面
     */
    private void downloadOver() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Points the tap action at the saved file with the APK MIME type, so the system's package
        // installer handles it.
        intent.setDataAndType(Uri.fromFile(mFile), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Removes the progress bar and makes the notification dismissible; it is also removed when
        // tapped.
        mBuilder.setContentText(mContext.getString(R.string.update_notification_over))
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
        if (mInter != null) {
            mInter.downloadOver();
        }
    }

    /**
     * Leaves a plain message that can be swiped away; DownloadInter is not told about failures.
     */
    private void downloadFailed() {
        mBuilder.setContentText(mContext.getString(R.string.update_notification_failed))
                .setProgress(0, 0, false)
                .setOngoing(false);
        mManager.notify(NOTIFICATION_ID, mBuilder.build());
        ToastUtils.makeText(mContext, R.string.update_notification_failed, Toast.LENGTH_SHORT).show();
    }

    public interface DownloadInter {
        /**
         * @param progress 下载进度，0 到 100
         */
        void download(int progress);

        /**
         * 下载完成
         */
        void downloadOver();
    }
}
