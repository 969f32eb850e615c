/*
 * Wraps a loading dialog with an optional message line. show inflates the layout, hides the
 * message and displays the dialog unless the owning activity is finishing. setShowText and
 * hideShowTv then toggle that message, and isShow reports whether the dialog is showing.
 */
package com.quavovik.yydy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.R;

/**
 * 等待弹框
 */
public class DialogLoadingDialog extends BaseDialog {
    private Dialog mDialog;
    private TextView mShowTv;

    public DialogLoadingDialog(Context context) {
        super(context);
        mDialog = initBuilder();
    }

    public void show() {
        // The context must be an Activity because it is cast here. Nothing is shown once the
        // activity is finishing, and any exception while inflating or showing is only printed.
        if (!((Activity) mContext).isFinishing()) {
            try {
                mDialog.setContentView(R.layout.mine_dialog_loading_dialog);
                mShowTv = (TextView) mDialog.findViewById(R.id.loading_dialog_show_tv);
                mShowTv.setVisibility(View.GONE);
                mDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置显示文本
     *
     * @param showText 显示文本
     */
    public void setShowText(String showText) {
        // mShowTv is assigned only in show, so this method and hideShowTv need a prior show. Null
        // or empty text shows an empty line.
        mShowTv.setVisibility(View.VISIBLE);
        mShowTv.setText(TextUtils.isEmpty(showText) ? "" : showText);
    }

    /**
     * 隐藏文本显示
     */
    public void hideShowTv() {
        mShowTv.setVisibility(View.GONE);
    }


    /**
     * 是否显示了等待对话框
     *
     * @return 是否正在显示
     */
    public boolean isShow() {
        // False when mDialog is null; otherwise it reports the dialog's own isShowing.
        boolean isShow = false;
        if (mDialog != null) {
            isShow = mDialog.isShowing();
        }
        return isShow;
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    @Override
    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }
        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }
}
