/*
 * Gives dialogs shared state: the context, and a Dialog made with the full-screen transparent
 * style. A subclass calls initBuilder() to get the Dialog and then sets its own layout. dismiss()
 * and cancel() do nothing until initBuilder() has run.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;

import com.quavovik.yydy.R;

/**
 * 弹框基类：子类用 initBuilder() 得到全屏透明的 Dialog，再设置各自的布局
 */
public class BaseDialog {

    protected Context mContext;
    protected Dialog mBuilder;

    public BaseDialog(Context context) {
        this.mContext = context;
    }

    /**
     * Each call builds a new Dialog and replaces mBuilder, so it should run once per instance.
     */
    protected Dialog initBuilder() {
        mBuilder = new Dialog(mContext, R.style.BaseDialogStyle);
        return mBuilder;
    }

    /**
     * The null check covers calls made before initBuilder().
     */
    public void dismiss() {
        if (mBuilder != null) {
            mBuilder.dismiss();
        }
    }

    public void cancel() {
        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }
}
