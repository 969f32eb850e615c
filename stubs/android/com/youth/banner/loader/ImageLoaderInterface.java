// Stand-in for the banner library's page-view loader contract (com.youth.banner 1.4).
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface ImageLoaderInterface<T extends View> extends Serializable {
    void displayImage(Context context, Object path, T view);

    T createImageView(Context context);
}
