/*
 * Shows a yes-or-no confirm dialog with a title and a hint. The startup screen uses the default
 * update text, and order screens set their own text first. The Dialog is built and wired once on
 * first show(). Each show() then applies any pending title and hint, clears them, and stores the
 * callback for this showing. close() ends a showing: it takes and clears the callback before
 * dismissing, so each showing calls back at most once. cancel() clears the callback first, so
 * closing from outside gives no callback.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.R;

/**
 * 功能描述：确认弹框。启动页用它提示更新（默认文字），订单页设置标题和提示后用它确认取消、删除和收货
 */
public class UpdateDialog extends BaseDialog {

    /**
     * Built on first show(), not in the constructor, so before any show() both dismiss() and
     * cancel() do nothing.
     */
    private Dialog mDialog;

    /**
     * Null or empty means the default update title, and show() clears it after use.
     */
    private String mTitleText;

    private String mHintText;

    // 本次显示的回调，弹框关闭时置空，每次显示只回调一次
    private UpdateInter mInter;

    public UpdateDialog(Context context) {
        super(context);
    }

    /**
     * 设置下次显示的标题，为空时显示更新标题
     */
    public void setTitleText(String titleText) {
        this.mTitleText = titleText;
    }

    /**
     * 设置下次显示的提示内容，为空时显示更新提示
     */
    public void setHintText(String hintText) {
        this.mHintText = hintText;
    }

    /**
     * 显示弹框。确定回调 setUpdate；取消、点击背景或返回键回调 setFinish。弹框先自行关闭再回调
     *
     * @param inter 本次的回调
     */
    public void show(UpdateInter inter) {
        // Views and listeners are wired only the first time, and later showings reuse them.
        if (mDialog == null) {
            mDialog = initBuilder();
            mDialog.setContentView(R.layout.dialog_update_layout);
            mDialog.findViewById(R.id.update_dialog_sure_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(true);
                }
            });
            View.OnClickListener finishListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(false);
                }
            };
            mDialog.findViewById(R.id.update_dialog_cancel_tv).setOnClickListener(finishListener);
            mDialog.findViewById(R.id.update_dialog_bg_view).setOnClickListener(finishListener);
            // The back key and Dialog.cancel() both reach here, so they count as a refusal, the
            // same as the cancel button.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    close(false);
                }
            });
        }
        TextView titleTv = (TextView) mDialog.findViewById(R.id.update_dialog_title_tv);
        TextView hintTv = (TextView) mDialog.findViewById(R.id.update_dialog_hint_tv);
        // TextUtils.isEmpty treats both null and "" as unset, so either shows the default text.
        titleTv.setText(TextUtils.isEmpty(mTitleText) ? mContext.getString(R.string.update_dialog_title) : mTitleText);
        hintTv.setText(TextUtils.isEmpty(mHintText) ? mContext.getString(R.string.update_dialog_hint) : mHintText);
        // 标题和提示只用于这一次
        mTitleText = null;
        mHintText = null;
        // Replaces any callback left from a showing that was never closed.
        mInter = inter;
        mDialog.show();
    }

    private void close(boolean update) {
        // Takes and clears the callback before calling it, so a callback that calls show() again
        // keeps the new callback instead of losing it.
        UpdateInter inter = mInter;
        mInter = null;
        // dismiss() does not trigger the cancel listener, so this does not call close() again.
        mDialog.dismiss();
        if (inter != null) {
            if (update) {
                inter.setUpdate();
            } else {
                inter.setFinish();
            }
        }
    }

    @Override
    public void cancel() {
        // 调用方自己关闭时不再回调
        mInter = null;
        // The cancel listener still runs close(false), which only dismisses because mInter is
        // already null.
        super.cancel();
    }

    /**
     * Exactly one of the two methods runs for each showing closed by the user.
     */
    public interface UpdateInter {
        /**
         * 点击确定
         */
        void setUpdate();

        /**
         * 点击取消或关闭弹框
         */
        void setFinish();
    }
}
