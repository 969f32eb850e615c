/*
 * Shows a dialog for changing the quantity of one cart item. The constructor builds the Dialog
 * once, and each show() fills the layout again with the current number and the row's position.
 * Minus and plus change the number in the input. Confirm reads it and, only when it is at least 1,
 * passes it and the position to the listener and closes. Cancel and the background only close. One
 * dialog serves every row because the position comes with each show() call.
 */
package com.quavovik.yydy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.shoppingcart.inter.OnGoodsNumChangeListener;
import com.quavovik.yydy.utils.ToastUtils;

/**
 * 功能描述：修改购物车商品数量的弹框。一个弹框供所有行使用，行的位置随 show() 传入、随回调传回
 */
public class ShoppingCartDialog extends BaseDialog {
    private Dialog mDialog;

    private OnGoodsNumChangeListener mListener;

    public ShoppingCartDialog(Context mContext) {
        super(mContext);
        // mDialog and mBuilder point to the same Dialog from here on.
        mDialog = initBuilder();
    }

    /**
     * 显示弹框
     *
     * @param currentNum 当前数量
     * @param position   商品在列表中的位置
     */
    public void show(String currentNum, final int position) {
        // Setting the layout again on each show() gives fresh views and listeners, so the
        // listeners capture this call's position and not an earlier one.
        mDialog.setContentView(R.layout.dialog_shopping_cart_layout);
        final EditText numEt = (EditText) mDialog.findViewById(R.id.cart_dialog_num_et);
        TextView minusTv = (TextView) mDialog.findViewById(R.id.cart_dialog_minus_tv);
        TextView plusTv = (TextView) mDialog.findViewById(R.id.cart_dialog_plus_tv);
        TextView cancelTv = (TextView) mDialog.findViewById(R.id.cart_dialog_cancel_tv);
        TextView makeSureTv = (TextView) mDialog.findViewById(R.id.cart_dialog_make_sure_tv);
        View bgView = mDialog.findViewById(R.id.cart_dialog_bg_view);

        numEt.setText(currentNum);
        // Puts the cursor after the number so typing adds at the end.
        numEt.setSelection(numEt.getText().length());

        // 减到1为止；库存上限由购物车列表处理
        minusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = getNum(numEt);
                // For example 5 becomes 4, while 1, 0 or non-numeric text all give 1.
                setNum(numEt, num > 1 ? num - 1 : 1);
            }
        });
        plusTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = getNum(numEt);
                // Anything below 1, including text that is not a number, jumps to 1; otherwise
                // adds one, so 3 becomes 4.
                setNum(numEt, num < 1 ? 1 : num + 1);
            }
        });

        // 空的或小于1的数量不提交，弹框保持打开
        makeSureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = getNum(numEt);
                // Catches an empty field, "abc", "0" and negatives, since getNum turns unparseable
                // text into 0.
                if (num < 1) {
                    ToastUtils.makeText(FreeSheep.getInstance(), R.string.cart_dialog_num_error, Toast.LENGTH_SHORT).show();
                } else {
                    if (mListener != null) {
                        // Passes the parsed number, so " 07 " arrives as 7.
                        mListener.goodsNumChangeListener(num, position);
                    }
                    // Closes only after the listener has run; on an error the dialog stays open.
                    dismiss();
                }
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
     * 输入框中的数量，不是数字时为0
     */
    private int getNum(EditText numEt) {
        // After trim, "12" gives 12 and "-3" gives -3, while "", "1.5" or a number too large for
        // int throw and fall to 0.
        try {
            return Integer.parseInt(numEt.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setNum(EditText numEt, int num) {
        // Writes back the number and keeps the cursor at its end, as show() does.
        numEt.setText(String.valueOf(num));
        numEt.setSelection(numEt.getText().length());
    }

    /**
     * 设置数量修改的监听
     */
    public void setOnGoodsNumChangeListener(OnGoodsNumChangeListener listener) {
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
}
