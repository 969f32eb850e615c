/*
 * Shows a recharge dialog that asks for an amount for a given payment type. show sets the title
 * from the PayType and wires confirm and cancel. Confirm hands the typed amount and the same
 * PayType to the listener set through setOnPayNumberListener, then closes. Empty input only shows
 * a toast and keeps the dialog open.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.PayType;
import com.quavovik.yydy.utils.ToastUtils;

/**
 * 功能描述：充值弹框
 */
public class PayDialog extends BaseDialog {
    private Dialog mDialog;

    private OnPayNumberListener mListener;

    public PayDialog(Context mContext) {
        super(mContext);
        mDialog = initBuilder();
    }

    /**
     * 显示弹框
     *
     * @param payType 支付方式
     */
    public void show(final PayType payType) {
        mDialog.setContentView(R.layout.dialog_pay_layout);
        final TextView titleTv = (TextView) mDialog.findViewById(R.id.pay_dialog_title);
        TextView cancelTv = (TextView) mDialog.findViewById(R.id.dialog_pay_cancel_tv);
        TextView makeSureTv = (TextView) mDialog.findViewById(R.id.dialog_pay_make_sure_tv);
        final EditText goodsNumEt = (EditText) mDialog.findViewById(R.id.pay_dialog_num_et);

        // ALIPAY gets recharge_zhifubao_pay; every other PayType, null included, gets
        // recharge_wexin_pay.
        if (payType == PayType.ALIPAY)
            titleTv.setText(R.string.recharge_zhifubao_pay);
        else
            titleTv.setText(R.string.recharge_wexin_pay);


        makeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = goodsNumEt.getText().toString();
                // Only emptiness is checked here. The string goes to the listener as typed, so
                // parsing and range checks belong there.
                if (TextUtils.isEmpty(number)) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.recharge_number_null, Toast.LENGTH_SHORT).show();
                } else {
                    // With no listener the amount is dropped, but the dialog still closes.
                    if (mListener != null)
                        mListener.getPayNumber(number, payType);

                    dismiss();
                }
            }
        });


        // Cancel closes without calling the listener, so the caller hears nothing when the user
        // backs out.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mDialog.show();
    }


    /**
     * 设置充值数量监听
     *
     * @param listener 监听
     */
    public void setOnPayNumberListener(OnPayNumberListener listener) {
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

    public interface OnPayNumberListener {
        /**
         * 获得充值数量
         *
         * @param payNumber 输入的数量
         * @param payType   支付方式
         */
        void getPayNumber(String payNumber, PayType payType);
    }

}
