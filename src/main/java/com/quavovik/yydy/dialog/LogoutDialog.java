/*
 * Shows a logout confirmation dialog. The cancel view and the background only close it. Confirm
 * turns off the stored auto-login flag, starts LoginActivity in a fresh task and closes the
 * dialog. It then calls FreeSheep.setFirst(true) and last lets the caller finish through
 * OnLogoutListener.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.login.LoginActivity;
import com.quavovik.yydy.utils.SharedPreferencesUtils;
import com.quavovik.yydy.utils.StartActivityUtils;

/**
 * 功能描述：退出对话框
 */
public class LogoutDialog extends BaseDialog {
    private Dialog mDialog;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * finish接口
     */
    private OnLogoutListener mLogoutInter;

    public LogoutDialog(Context context, OnLogoutListener inter) {
        super(context);
        mDialog = initBuilder();
        mContext = context;
        mLogoutInter = inter;
    }


    /**
     * 显示退出对话框
     */
    public void show() {
        mDialog.setContentView(R.layout.logout_dialog_layout);
        TextView mCancelTv = (TextView) mDialog.findViewById(R.id.logout_dialog_cancel);
        TextView mMakeSureTv = (TextView) mDialog.findViewById(R.id.logout_dialog_make_sure);
        View mBgView = mDialog.findViewById(R.id.logout_dialog_bg_view);

        mCancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mMakeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is saved before LoginActivity starts, so it already reads false by the
                // time that screen runs.
                SharedPreferencesUtils.saveBooleanData(mContext, "shared_is_auto_login_key", false);
                // NEW_TASK together with CLEAR_TASK clears the existing task before LoginActivity
                // starts, so pressing back there does not return to the screens left behind.
                StartActivityUtils.startActivity(mContext, LoginActivity.class, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                dismiss();
                FreeSheep.setFirst(true);
                // The listener is optional and runs last, after the dialog is dismissed.
                if (mLogoutInter != null) {
                    mLogoutInter.doFinish();
                }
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

        if (mBuilder != null) {
            mBuilder.cancel();
        }
    }

    /**
     * The caller implements this to close its own screen once logout is confirmed.
     */
    public interface OnLogoutListener {
        void doFinish();
    }
}
