/*
 * Shows a list in a wrap-content popup and relays taps. onItemClick first moves the adapter's
 * selection to the tapped position, then passes that position to the item listener. The adapter
 * and the listener are both optional, and each step is skipped while its field is null. The popup
 * is focusable, touchable outside and has a transparent background, so a tap outside it dismisses
 * it.
 */
package com.quavovik.yydy.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavovik.yydy.R;
import com.quavovik.yydy.adapter.SortPopupAdapter;

/**
 * Drop-down list of the shop's sort orders. A tap marks the row selected and tells the item
 * listener its position; the caller dismisses the popup.
 */
public class ShopSortPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SortPopupAdapter mAdapter;
    private SortPopupAdapter.IOnItemSelectListener mItemListener;

    public ShopSortPopup(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_shop_sort, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x00000000));// 点击外部可关闭
        mListView = (ListView) view.findViewById(R.id.popup_shop_sort_list);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Keeps the adapter as well as handing it to the list, because onItemClick needs it to mark
     * the selection.
     */
    public void setAdatper(SortPopupAdapter adapter) {
        mAdapter = adapter;
        mListView.setAdapter(adapter);
    }

    public void setItemListener(SortPopupAdapter.IOnItemSelectListener listener) {
        mItemListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked selected before the listener runs, so the listener is told of a
        // position that is already shown as selected.
        if (mAdapter != null) {
            mAdapter.setSelectItem(position);
        }
        if (mItemListener != null) {
            mItemListener.onItemClick(position);
        }
    }
}
