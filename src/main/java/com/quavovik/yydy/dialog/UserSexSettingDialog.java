/*
 * Shows a dialog for picking a sex and ticks the row whose label matches the text the page now
 * shows. A tapped row is reported to the listener as "1" or "0", then the dialog closes. The
 * dialog object is made once in the constructor by initBuilder. Each show call re-applies the
 * layout and click handlers, so the listener can be set before or after show, as long as it is set
 * before a row is tapped.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.R;

/**
 * 功能描述：选择性别的弹框
 */
public class UserSexSettingDialog extends BaseDialog {
    /**
     * 回调给页面的性别：1表示男，0表示女
     */
    private static final String BOY = "1";
    private static final String GIRL = "0";

    /**
     * Built once in the constructor and reused by every show; dismiss and cancel still guard
     * against it being null.
     */
    private Dialog mDialog;

    private OnSexSettingListener mListener;

    public UserSexSettingDialog(Context mContext) {
        super(mContext);
        mDialog = initBuilder();
    }

    /**
     * 显示弹框
     *
     * @param currentSex 页面上当前显示的性别文字，用来勾选当前项
     */
    public void show(String currentSex) {
        // The content view is set again on each show, so the views and listeners below are looked
        // up fresh every time.
        mDialog.setContentView(R.layout.dialog_user_sex_setting_layout);
        TextView boyTv = (TextView) mDialog.findViewById(R.id.sex_setting_dialog_boy_tv);
        TextView girlTv = (TextView) mDialog.findViewById(R.id.sex_setting_dialog_girl_tv);
        View boyChecked = mDialog.findViewById(R.id.sex_setting_dialog_boy_checked);
        View girlChecked = mDialog.findViewById(R.id.sex_setting_dialog_girl_checked);

        String boy = mContext.getString(R.string.info_setting_sex_boy);
        String girl = mContext.getString(R.string.info_setting_sex_girl);
        boyTv.setText(boy);
        girlTv.setText(girl);
        // Matching is by the localized label text, not by code: if currentSex is null or equals
        // neither label, no tick is shown.
        boyChecked.setVisibility(boy.equals(currentSex) ? View.VISIBLE : View.GONE);
        girlChecked.setVisibility(girl.equals(currentSex) ? View.VISIBLE : View.GONE);

        mDialog.findViewById(R.id.sex_setting_dialog_boy_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(BOY);
            }
        });
        mDialog.findViewById(R.id.sex_setting_dialog_girl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(GIRL);
            }
        });
        // Tapping the background closes the dialog without calling the listener.
        mDialog.findViewById(R.id.sex_setting_dialog_bg_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Notifies the listener first, if there is one, and then closes; with no listener the dialog
     * just closes.
     */
    private void select(String sexType) {
        if (mListener != null) {
            mListener.sexSettingListener(sexType);
        }
        dismiss();
    }

    /**
     * 设置选择性别的监听
     */
    public void setOnSexSettingListener(OnSexSettingListener listener) {
        mListener = listener;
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

    public interface OnSexSettingListener {
        /**
         * 选好了性别
         *
         * @param sexType "1"表示男，"0"表示女
         */
        void sexSettingListener(String sexType);
    }
}
