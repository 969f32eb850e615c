/*
 * Binds CustemObject items through SortPopupAdapter and adds only a constructor that passes the
 * context up.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;

import com.quavovik.yydy.bean.CustemObject;

public class CustemSpinerAdapter extends SortPopupAdapter<CustemObject> {

    public CustemSpinerAdapter(Context mContext) {
        super(mContext);
    }
}
