package com.quavovik.yydy.views.stickygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Photo grid of the picture picker, three columns unless the layout sets numColumns. It adds no
 * header cells, so an item click's position is the adapter index of the photo.
 */
public class StickyGridHeadersGridView extends GridView {

    public StickyGridHeadersGridView(Context context) {
        this(context, null);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
            setNumColumns(3);
        }
    }
}
