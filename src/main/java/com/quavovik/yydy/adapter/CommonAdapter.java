/*
 * Base list adapter that keeps its items in mList and answers count, item and id from it, using
 * the position as the id; subclasses supply getView. setItems stores the caller's list itself
 * rather than a copy, so later changes to that list show after the next refresh.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有数据列表 mList，子类只需实现 getView
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected List<T> mList = new ArrayList<>();

    /**
     * 子类自己保存需要的 context
     */
    public CommonAdapter(Context context) {
    }

    /**
     * 设置数据并刷新，null 当作空列表
     */
    public void setItems(List<T> list) {
        mList = list == null ? new ArrayList<T>() : list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
