/*
 * Adapter for the sort popup list. Each row is a TextView showing the item's toString, with the
 * selected index in the main colour and all others dark grey. refreshData swaps items and
 * selection together, while setSelectItem changes only the selection; both redraw the list.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavovik.yydy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the shop's sort popup: each item shows its toString(); the selected one is drawn in the
 * main colour.
 */
public class SortPopupAdapter<T> extends BaseAdapter {

    public interface IOnItemSelectListener {
        void onItemClick(int pos);
    }

    private LayoutInflater mInflater;
    private List<T> mObjects = new ArrayList<>();
    /**
     * An index outside the list (for example -1) matches no position, so every row is drawn grey.
     */
    private int mSelectItem = 0;
    private int mSelectColor;

    public SortPopupAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mSelectColor = ContextCompat.getColor(context, R.color.colorMain);
    }

    /**
     * Keeps the caller's list; a null list shows nothing.
     */
    public void refreshData(List<T> objects, int selectedIndex) {
        mObjects = objects == null ? new ArrayList<T>() : objects;
        mSelectItem = selectedIndex;
        notifyDataSetChanged();
    }

    public void setSelectItem(int selectedIndex) {
        mSelectItem = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The root of popup_sort_item must be a TextView or
        // this cast fails.
        TextView textView = (TextView) (convertView != null ? convertView
                : mInflater.inflate(R.layout.popup_sort_item, parent, false));
        T item = getItem(position);
        // A null item shows an empty row instead of throwing.
        textView.setText(item == null ? "" : item.toString());
        textView.setTextColor(position == mSelectItem ? mSelectColor : Color.DKGRAY);
        return textView;
    }
}
