// Stand-in for the UMeng share SDK's ShareAction: no share board, the share to the first listed platform is done at once.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private UMWeb mWeb;
    private SHARE_MEDIA[] mPlatforms = SHARE_MEDIA.values();
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mPlatforms = platforms;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    /** Shares the media to the first platform of the display list; the listener hears onStart, then onResult, on the main thread. */
    public void open() {
        final SHARE_MEDIA platform = mPlatforms.length > 0 ? mPlatforms[0] : SHARE_MEDIA.values()[0];
        Log.i("ShareAction", mActivity.getClass().getSimpleName() + " shares to " + platform + ": " + mWeb);
        if (mListener == null) {
            return;
        }
        final UMShareListener listener = mListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onResult(platform);
            }
        });
    }
}
