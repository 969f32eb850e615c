package com.quavovik.yydy.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.quavovik.yydy.R;

/**
 * Drop-down search bar of the shop: a keyword box and an OK button. The OK listener reads the
 * keyword with getLike() and dismisses the popup itself.
 */
public class ShopSelectPopup extends PopupWindow {

    private EditText mLikeEt;
    private View mOkTv;

    public ShopSelectPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_shop_select, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);// EditText 需要焦点才能输入
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mLikeEt = (EditText) view.findViewById(R.id.popup_shop_select_et);
        mOkTv = view.findViewById(R.id.popup_shop_select_ok_tv);
    }

    public void setOnOKListener(View.OnClickListener listener) {
        mOkTv.setOnClickListener(listener);
    }

    /**
     * The keyword without surrounding blanks; "" when none was typed.
     */
    public String getLike() {
        return mLikeEt.getText().toString().trim();
    }
}
