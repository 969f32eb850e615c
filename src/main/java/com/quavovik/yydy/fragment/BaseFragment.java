/*
 * Base fragment that keeps the host activity and a loading dialog. The dialog is made by
 * initLoading or on the first show, so subclasses call show, dismiss and isShowing without
 * creating it themselves.
 */
package com.quavovik.yydy.fragment;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.quavovik.yydy.dialog.DialogLoadingDialog;

/**
 * Fragment 基类：所在的 Activity 和等待框
 */
public class BaseFragment extends Fragment {

    protected Activity mActivity;
    private DialogLoadingDialog mLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the cast fails otherwise.
        mActivity = (Activity) context;
    }

    /**
     * 创建等待框
     *
     * @param root 页面布局
     */
    protected void initLoading(View root) {
        mLoading = new DialogLoadingDialog(root.getContext());
    }

    /**
     * Falls back to mActivity when initLoading was not called, so onAttach must have run before
     * this.
     */
    public void show() {
        if (mLoading == null) {
            mLoading = new DialogLoadingDialog(mActivity);
        }
        mLoading.show();
    }

    public void show(String text) {
        show();
        // The text is set after show, so the dialog exists by then.
        mLoading.setShowText(text);
    }

    public void dismiss() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }

    public boolean isShowing() {
        return mLoading != null && mLoading.isShow();
    }
}
