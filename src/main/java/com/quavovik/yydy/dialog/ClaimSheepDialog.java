/*
 * Shows the sheep-claim dialog: show fills the layout with the sheep's sex and age and wires the
 * claim, protocol, background and close views. The claim view passes the sheep and claim type to
 * the listener only when verifyProtocol finds the agreement box checked. Otherwise it shows a
 * toast, marks the box with an error and leaves the dialog open. Each show rebinds the content
 * view and mCheckBox, and the listener set through setOnClaimSheepListener is read at click time.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ProtocolActivity;
import com.quavovik.yydy.bean.SheepInfoBean;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.ToastUtils;

/**
 * 功能描述：认领小羊dialog
 */
public class ClaimSheepDialog extends BaseDialog {
    /**
     * Created once in the constructor by initBuilder and reused by every show, dismiss and cancel.
     */
    private Dialog mDialog;

    /**
     * 同意选择框
     */
    private CheckBox mCheckBox;

    /**
     * 认领小羊监听
     */
    private ClaimSheepListener mListener;

    public ClaimSheepDialog(Context context) {
        super(context);
        mDialog = initBuilder();
    }

    /**
     * 显示dialog
     *
     * @param sheepInfo 小羊信息
     * @param claimType 认领类型
     */
    public void show(final SheepInfoBean sheepInfo, final int claimType) {
        // Setting the content view on each call inflates the layout again, so views and click
        // handlers from an earlier show are replaced.
        mDialog.setContentView(R.layout.dialog_claim_sheep_layout);

        View bgView = mDialog.findViewById(R.id.dialog_claim_sheep_bg_view);
        ImageView mCloseImg = (ImageView) mDialog.findViewById(R.id.dialog_claim_sheep_close_img);
        TextView mAgeTv = (TextView) mDialog.findViewById(R.id.dialog_claim_sheep_age_tv);
        TextView mSexTv = (TextView) mDialog.findViewById(R.id.dialog_claim_sheep_sex_tv);
        TextView mClaimTv = (TextView) mDialog.findViewById(R.id.dialog_claim_sheep_claim_tv);
        mCheckBox = (CheckBox) mDialog.findViewById(R.id.cb_sheep_agree);
        TextView pronal = (TextView) mDialog.findViewById(R.id.tv_sheep_nal);

        // Gender 1 shows 男; any other value, 0 included, shows 女.
        mSexTv.setText("性别：" + (sheepInfo.getGender() == 1 ? "男" : "女"));
        String birth = sheepInfo.getBirthDay();
        // The age text comes from DateUtils.getAgeTime on the birth-day string, so its wording
        // follows that method.
        String age = DateUtils.getAgeTime(birth);
        mAgeTv.setText("小羊年龄：" + age);
        mClaimTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // verifyProtocol returns true when the box is unchecked, so the negation lets the
                // claim through only when it is checked. The dialog closes after that even when no
                // listener is set.
                if (!verifyProtocol()) {
                    if (mListener != null) {
                        mListener.claim(sheepInfo, claimType);
                    }
                    dismiss();
                }
            }
        });

        pronal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The key and value travel unchanged in the bundle. REORDER_TO_FRONT brings an
                // existing ProtocolActivity forward instead of stacking a new one, and this dialog
                // stays open underneath.
                bundle.putString("bundle_about_key", "aboutsheep");
                StartActivityUtils.startActivity(mContext, ProtocolActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }
        });

        bgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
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
     * 设置认领小羊监听
     *
     * @param listener 监听
     */
    public void setOnClaimSheepListener(ClaimSheepListener listener) {
        mListener = listener;
    }

    public interface ClaimSheepListener {
        /**
         * 认领小羊操作监听
         *
         * @param sheepInfo 小羊
         * @param claimType 认领类型
         */
        void claim(SheepInfoBean sheepInfo, int claimType);
    }


    /**
     * 验证是否未同意协议
     *
     * @return 未勾选同意协议时返回true
     */
    private boolean verifyProtocol() {
        boolean notAgreed = false;
        String tip = "";
        // The toast and the tip both use register_nal_agree_toast. The tip also becomes the
        // checkbox error, wrapped in a red font tag.
        if (!mCheckBox.isChecked()) {
            notAgreed = true;
            tip = mContext.getString(R.string.register_nal_agree_toast);
            ToastUtils.makeText(FreeSheep.getInstance(), R.string.register_nal_agree_toast, Toast.LENGTH_SHORT).show();
        }
        if (notAgreed) {
            mCheckBox.setError(Html.fromHtml("<font color='red'>" + tip + "</font>"));
        }
        return notAgreed;
    }
}
