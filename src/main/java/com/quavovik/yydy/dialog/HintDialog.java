/*
 * Shows a one-button hint dialog with a title and a message. show inflates the layout, applies the
 * texts and wires the confirm view to the listener set through setHintDialogListener. Closing is
 * left to that listener or to callers of dismiss and cancel.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.R;

/**
 * 功能描述：提示弹框
 */
public class HintDialog extends BaseDialog {

    private Dialog mDialog;

    /**
     * Keeps the constructor's context in this class's own field.
     */
    private Context mContext;

    private HintDialogListener mListener;


    public HintDialog(Context mContext) {
        super(mContext);
        mDialog = initBuilder();
        this.mContext = mContext;
    }

    /**
     * 显示弹框
     *
     * @param mTitle       弹框标题文本
     * @param mHintContent 提示内容文本
     */
    public void show(String mTitle, String mHintContent) {
        mDialog.setContentView(R.layout.dialog_hint_layout);
        TextView titleTv = (TextView) mDialog.findViewById(R.id.dialog_hint_title_tv);
        TextView mHintContentTv = (TextView) mDialog.findViewById(R.id.dialog_hint_hint_tv);
        TextView mMakeSureTv = (TextView) mDialog.findViewById(R.id.dialog_hint_make_sure_tv);

        // A null or empty title or message keeps the layout's default text.
        if (!TextUtils.isEmpty(mTitle))
            titleTv.setText(mTitle);

        if (!TextUtils.isEmpty(mHintContent))
            mHintContentTv.setText(mHintContent);

        mMakeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm view only notifies the listener. The dialog stays visible until
                // dismiss or cancel runs, and with no listener the tap does nothing.
                if (mListener != null)
                    mListener.makeSure();
            }
        });

        mDialog.show();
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

        // mBuilder comes from BaseDialog and is cancelled along with mDialog.
        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }

    /**
     * 设置点确定按钮监听
     *
     * @param listener 监听
     */
    public void setHintDialogListener(HintDialogListener listener) {
        this.mListener = listener;
    }

    public interface HintDialogListener {
        /**
         * 点击确定按钮监听
         */
        void makeSure();
    }

}
