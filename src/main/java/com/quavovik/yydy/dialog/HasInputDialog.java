/*
 * Shows a dialog with a title, a text field and confirm and cancel actions, reporting through the
 * OnBtnListener passed to show. A title and hint from the constructor or the setters are applied
 * on the next show. Confirm returns the typed text with the two position values given to show and
 * leaves the dialog open. Cancel and a tap on the background both report cancelOperate and close
 * it.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovik.yydy.R;

/**
 * 功能描述：带输入框的弹框
 */
public class HasInputDialog extends BaseDialog {
    private Dialog mDialog;

    private String mTitle;

    private String mHintText;

    public HasInputDialog(Context mContext, String title, String hintText) {
        super(mContext);
        mDialog = initBuilder();
        mTitle = title;
        mHintText = hintText;
    }

    /**
     * operatePosition and commentPosition are not used here; they go back unchanged to
     * makeSureListener so the caller can tell which item the input belongs to.
     */
    public void show(final OnBtnListener listener, final int operatePosition, final int commentPosition) {

        mDialog.setContentView(R.layout.dialog_has_input_layout);

        TextView mCancelTv = (TextView) mDialog.findViewById(R.id.has_input_dialog_cancel_tv);
        TextView makeSureTv = (TextView) mDialog.findViewById(R.id.has_input_dialog_make_sure_tv);
        TextView mTitleTv = (TextView) mDialog.findViewById(R.id.has_input_dialog_title);
        View bgView = mDialog.findViewById(R.id.has_input_bg_view);
        final EditText mInputEt = (EditText) mDialog.findViewById(R.id.has_input_dialog_input_et);

        // Null or empty values keep the title and hint the layout already defines.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTv.setText(mTitle);
        }

        if (!TextUtils.isEmpty(mHintText)) {
            mInputEt.setHint(mHintText);
        }

        // The background and the cancel view behave alike: the listener, if any, hears
        // cancelOperate before the dialog is dismissed.
        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelOperate();
                }
                dismiss();
            }
        });

        makeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed exactly as typed, even when empty or only spaces; checking it
                // and closing the dialog are left to the listener.
                String inputWord = mInputEt.getText().toString();
                if (listener != null) {
                    listener.makeSureListener(operatePosition, inputWord, commentPosition);
                }
            }
        });

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancelOperate();
                }
                dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * 设置标题
     *
     * @param title 标题
     */
    public void setTitle(String title) {
        // Takes effect only on the next show, since show reads mTitle when it builds the views;
        // setHintText works the same way.
        mTitle = title;
    }

    /**
     * 设置提示文本
     *
     * @param hintText 提示文本
     */
    public void setHintText(String hintText) {
        mHintText = hintText;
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

    public interface OnBtnListener {
        /**
         * 点确定回调
         *
         * @param operatePosition //操作位置
         * @param inputWord         //输入内容
         * @param commentPosition   //评论位置
         */
        void makeSureListener(int operatePosition, String inputWord, int commentPosition);

        /**
         * 点取消回调
         */
        void cancelOperate();
    }
}
