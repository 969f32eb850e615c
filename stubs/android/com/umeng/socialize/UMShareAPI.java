// Stand-in for the UMeng share SDK's UMShareAPI: ShareAction reports at once, so no platform screen returns a result here.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI sInstance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }

    /** A platform's screen would hand its result back here; the stand-in opens none, so there is nothing to deliver. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
