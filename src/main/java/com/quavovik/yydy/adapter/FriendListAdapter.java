/*
 * Shows friends in a RecyclerView whose rows each wrap a SwipeLayout that slides open to reveal a
 * delete button. The adapter registers itself as the swipe listener of every bound row and tracks
 * the rows that are open or opening, so starting to open one row first closes the others. Tapping
 * delete reports the bound position to an OnFriendOperateListener and then closes every tracked
 * row. Data arrives whole through setItems, or one entry at a time through setItem.
 */
package com.quavovik.yydy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.FriendInfoBean;
import com.quavovik.yydy.views.FrontLayout;
import com.quavovik.yydy.views.RoundImageView;
import com.quavovik.yydy.views.SwipeLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.FriendViewHolder>
        implements SwipeLayout.SwipeListener {

    class FriendViewHolder extends RecyclerView.ViewHolder {

        public FriendViewHolder(View itemView) {
            super(itemView);

            mSwipeLayout = (SwipeLayout) itemView.findViewById(R.id.friend_list_item_swipe_layout);
            mFrontLayout = (FrontLayout) itemView.findViewById(R.id.friend_list_item_info_layout);
            mHeadImg = (RoundImageView) itemView.findViewById(R.id.friend_list_item_head_img);
            mNameTv = (TextView) itemView.findViewById(R.id.friend_list_item_name_tv);
            mDeleteTv = (TextView) itemView.findViewById(R.id.friend_list_item_delete_tv);
        }

        public SwipeLayout mSwipeLayout;
        public FrontLayout mFrontLayout;
        public RoundImageView mHeadImg;
        public TextView mNameTv;
        public TextView mDeleteTv;
    }

    public FriendListAdapter() {

    }

    private List<FriendInfoBean> mData = new ArrayList<>();
    private OnFriendOperateListener mListener;
    /**
     * Rows that are open or starting to open. onStartOpen and onOpen add to it; onClose and
     * closeAllLayout remove from it.
     */
    private HashSet<SwipeLayout> mUnClosedLayouts = new HashSet<>();

    public void setItems(List<FriendInfoBean> data) {
        // Keeps the caller's list itself, null included, so later setItem calls write into that
        // same list.
        mData = data;
        notifyDataSetChanged();
    }

    public void setItem(int position, FriendInfoBean bean) {
        if (mData == null) {
            mData = new ArrayList<>();
            mData.add(bean);
            notifyDataSetChanged();
        } else {
            // A position at or past the end appends instead of replacing: with three items,
            // setItem(5, bean) adds the bean at index 3.
            if (position >= mData.size()) {
                mData.add(bean);
                notifyDataSetChanged();
            } else {
                mData.set(position, bean);
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.friend_list_item_layout, parent, false);

        FriendViewHolder holder = new FriendViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, final int position) {

        // A recycled holder may come from a row that was left open, so each bind re-registers this
        // adapter and closes the row before showing new data.
        holder.mSwipeLayout.setSwipeListener(this);
        holder.mSwipeLayout.close(false, false);
        holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is the one captured when this row was bound.
                    mListener.deleteListener(position);
                }
                closeAllLayout();
            }
        });

        FriendInfoBean bean = mData.get(position);
        if (bean != null) {
            String url = bean.getHeadUrl();
            ImageLoader.getInstance().displayImage(url, holder.mHeadImg);
            String name = bean.getName();
            holder.mNameTv.setText(name);
        }
    }

    @Override
    public int getItemCount() {
        // A null list left by setItems is replaced here, so the count is zero and later setItem
        // calls append to the new list.
        if (mData == null) {
            mData = new ArrayList<>();
        }
        return mData.size();
    }

    @Override
    public void onClose(SwipeLayout view) {
        mUnClosedLayouts.remove(view);
    }

    @Override
    public void onOpen(SwipeLayout view) {
        mUnClosedLayouts.add(view);
    }

    @Override
    public void onStartClose(SwipeLayout view) {

    }

    @Override
    public void onStartOpen(SwipeLayout view) {
        // Closes every other tracked row before adding this one, so the row being opened is the
        // only one in the set at that moment.
        closeAllLayout();
        mUnClosedLayouts.add(view);
    }

    public void closeAllLayout() {
        if (mUnClosedLayouts.size() == 0) {
            return;
        }
        Iterator<SwipeLayout> iterator = mUnClosedLayouts.iterator();
        while (iterator.hasNext()) {
            SwipeLayout layout = iterator.next();
            layout.close(true, false);
        }
        // The set is emptied after every layout has been told to close, so the next call starts
        // with nothing tracked.
        mUnClosedLayouts.clear();
    }

    public void setOnFriendOperateListener(OnFriendOperateListener listener) {
        mListener = listener;
    }

    public interface OnFriendOperateListener {
        void deleteListener(int position);
    }
}
