/*
 * Shows an input dialog for changing the nickname or the phone number. The constructor builds the
 * Dialog once, and each show() fills the layout again for the given type, then puts the current
 * value in the input with the cursor at its end. Confirm passes the type and the trimmed text to
 * the listener and closes. Cancel and the background only close.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.UserSettingType;

/**
 * 功能描述：修改昵称 / 手机号的输入弹框
 */
public class UserSettingDialog extends BaseDialog {
    private Dialog mDialog;

    private OnInfoSettingListener mListener;

    public UserSettingDialog(Context mContext) {
        super(mContext);
        // mDialog and mBuilder refer to the same Dialog after this.
        mDialog = initBuilder();
    }

    /**
     * 显示弹框
     *
     * @param type    修改的类型 (昵称或手机号)
     * @param current 当前的内容，预先填入输入框
     */
    public void show(final UserSettingType type, String current) {
        // Setting the layout again on every show() gives new views, so the listeners capture this
        // call's type.
        mDialog.setContentView(R.layout.dialog_user_setting_layout);
        TextView titleTv = (TextView) mDialog.findViewById(R.id.user_setting_dialog_title_tv);
        final EditText inputEt = (EditText) mDialog.findViewById(R.id.user_setting_dialog_input_et);
        TextView cancelTv = (TextView) mDialog.findViewById(R.id.user_setting_dialog_cancel_tv);
        TextView makeSureTv = (TextView) mDialog.findViewById(R.id.user_setting_dialog_make_sure_tv);
        View bgView = mDialog.findViewById(R.id.user_setting_dialog_bg_view);

        // Only PHONE gets the phone title and keypad; every other value, null included, falls to
        // the nickname form.
        if (type == UserSettingType.PHONE) {
            titleTv.setText(R.string.user_setting_dialog_phone);
            inputEt.setHint(R.string.user_setting_dialog_phone_hint);
            inputEt.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            titleTv.setText(R.string.user_setting_dialog_nickname);
            inputEt.setHint(R.string.user_setting_dialog_nickname_hint);
            inputEt.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Null current leaves the input empty, and the next line puts the cursor at the end.
        inputEt.setText(current);
        inputEt.setSelection(inputEt.getText().length());

        // 确定：把输入的内容交给监听，空内容由页面在提交时检查
        makeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Trimmed, so "  Tom " arrives as "Tom" and spaces alone arrive as "", which
                    // the dialog does not reject.
                    mListener.infoSettingListener(type, inputEt.getText().toString().trim());
                }
                // Closes whether or not a listener is set.
                dismiss();
            }
        });

        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancelTv.setOnClickListener(closeListener);
        bgView.setOnClickListener(closeListener);

        mDialog.show();
    }

    /**
     * 设置输入完成的监听
     */
    public void setOnInfoSettingListener(OnInfoSettingListener listener) {
        mListener = listener;
    }

    @Override
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Both references hold the same Dialog here, because the constructor took mDialog from
     * initBuilder().
     */
    @Override
    public void cancel() {
        if (mDialog != null) {
            mDialog.cancel();
        }

        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }

    /**
     * Called only from the confirm button, with the type passed to show().
     */
    public interface OnInfoSettingListener {
        /**
         * 输入完成
         *
         * @param type  修改的类型
         * @param input 输入的内容
         */
        void infoSettingListener(UserSettingType type, String input);
    }
}
