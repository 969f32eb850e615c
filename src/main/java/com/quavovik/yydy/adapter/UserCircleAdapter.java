/*
 * Shows a user's profile header at position 0 and one circle message in each later row of a
 * RecyclerView. setItems and setUserInfo replace the backing data and refresh the whole list.
 * getItemViewType picks the header type only for position 0, and onCreateViewHolder inflates the
 * matching layout. SheepCircleViewHolder looks up only that layout's views. onBindViewHolder then
 * fills the header, or the message at position minus one.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hc.imageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.bean.UserInfoBean;
import com.quavovik.yydy.views.NoScrollGridView;
import com.quavovik.yydy.views.RoundImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * User profile header followed by the user's circle messages.
 */

public class UserCircleAdapter extends RecyclerView.Adapter<UserCircleAdapter.SheepCircleViewHolder> {
    /**
     * Only position 0 gets HEAD_TYPE, and the same constant is passed to the holder to choose
     * which views it looks up.
     */
    private static final int HEAD_TYPE = 1;
    private static final int CONTEXT_TYPE = 2;
    private Context mContext = null;
    /**
     * Never null: it starts empty and setItems swaps null for a new list, so getItemCount can call
     * size() directly. The caller's list is stored by reference.
     */
    private List<SheepCircleMsgBean> mMsgs = new ArrayList<>();
    /**
     * Stays null until setUserInfo is called; while null the header only updates its empty-state
     * text.
     */
    private UserInfoBean mUserInfo;

    public UserCircleAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<SheepCircleMsgBean> beans) {
        // A null argument becomes an empty list, which makes the header show its no-data text.
        mMsgs = beans == null ? new ArrayList<SheepCircleMsgBean>() : beans;
        // A full refresh is needed because both the item count and the header's empty-state text
        // depend on the list.
        notifyDataSetChanged();
    }

    public void setUserInfo(UserInfoBean userInfo) {
        mUserInfo = userInfo;
        // The header row reads this field, so all rows are rebound.
        notifyDataSetChanged();
    }

    @Override
    public SheepCircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both layouts are inflated, but only the one matching viewType becomes the holder's root.
        View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_sheep_circle, parent, false);
        View contextView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sheep_circle_msg, parent, false);
        SheepCircleViewHolder sheepCircleViewHolder;
        if (viewType == HEAD_TYPE) {
            sheepCircleViewHolder = new SheepCircleViewHolder(headView, HEAD_TYPE);
        } else {
            sheepCircleViewHolder = new SheepCircleViewHolder(contextView, CONTEXT_TYPE);
        }

        return sheepCircleViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEAD_TYPE;
        }
        return CONTEXT_TYPE;
    }

    @Override
    public void onBindViewHolder(SheepCircleViewHolder holder, final int position) {
        // Header row: its empty-state text reflects the message list, and its avatar and name come
        // from mUserInfo.
        if (position == 0) {
            if (mMsgs != null && mMsgs.size() > 0) {
                holder.mNoDataTv.setVisibility(View.GONE);
            } else {
                holder.mNoDataTv.setVisibility(View.VISIBLE);
            }
            if (mUserInfo != null) {
                ImageLoader.getInstance().displayImage(mUserInfo.getAvator(), holder.avatar);
                holder.mNickName.setText(mUserInfo.getNickname());
                if (holder.mSexImg != null) {
                    // Gender is compared as a string: "1" shows the male icon, and any other
                    // value, null included, shows the female icon.
                    if ("1".equals(mUserInfo.getGender())) {
                        holder.mSexImg.setImageResource(R.drawable.ic_male);
                    } else {
                        holder.mSexImg.setImageResource(R.drawable.ic_femal);
                    }
                }
            }

        } else {
            // Position 0 is the header, so messages are shifted by one
            if (position - 1 < mMsgs.size()) {
                // Messages are shifted by one, so position 3 reads mMsgs.get(2); the bounds check
                // above skips positions past the list.
                SheepCircleMsgBean bean = mMsgs.get(position - 1);
                // A null entry leaves the row's views as they were.
                if (bean != null) {
                    List<String> mediaList = bean.getMediaList();
                    // A new ImageAdapter is built on every bind, so the grid always shows this
                    // message's media list.
                    holder.gridView.setAdapter(new ImageAdapter(mContext, mediaList));
                    // Concatenating with "" hands setText a String, and a null field shows as the
                    // text "null".
                    holder.name.setText("" + bean.getName());
                    holder.content.setText("" + bean.getContent());
                    holder.fabulous.setText("" + bean.getDig());
                    String url = bean.getAvatar();
                    holder.time.setText(bean.getCreateDate());
                    // A null or empty URL falls back to the default head image, so a recycled row
                    // does not keep another user's avatar.
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().displayImage(url, holder.mItemHead);
                    } else {
                        holder.mItemHead.setImageResource(R.drawable.default_head);
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty message list still gives a count of 1.
        return mMsgs.size() + 1;
    }

    /**
     * Holds the views of either layout. Only the fields of the layout named by viewType are looked
     * up; the rest stay null, so binding must follow the same position-to-type rule.
     */
    class SheepCircleViewHolder extends RecyclerView.ViewHolder {
        private NoScrollGridView gridView;
        private TextView name;
        private TextView content;
        private TextView time;
        private TextView device;
        private TextView share;
        private TextView fabulous;
        private TextView comment;

        private RoundImageView avatar;
        private TextView mNickName;
        private TextView mNoDataTv;
        private CircleImageView mItemHead;
        private ImageView mSexImg;

        public SheepCircleViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == HEAD_TYPE) {
                initHeadView(itemView);
            } else {
                initContextView(itemView);
            }
        }

        private void initHeadView(View itemView) {
            mNoDataTv = (TextView) itemView.findViewById(R.id.sheep_circle_head_no_data_tv);
            avatar = (RoundImageView) itemView.findViewById(R.id.sheep_circle_head_img);
            mNickName = (TextView) itemView.findViewById(R.id.sheep_circle_head_name);
        }

        private void initContextView(View itemView) {
            gridView = (NoScrollGridView) itemView.findViewById(R.id.gridview);
            name = (TextView) itemView.findViewById(R.id.iv_name);
            time = (TextView) itemView.findViewById(R.id.iv_time);
            comment = (TextView) itemView.findViewById(R.id.comments);
            share = (TextView) itemView.findViewById(R.id.shares);
            fabulous = (TextView) itemView.findViewById(R.id.fabulous);
            content = (TextView) itemView.findViewById(R.id.iv_content);
            mItemHead = (CircleImageView) itemView.findViewById(R.id.sheep_circle_item_head_img);

        }
    }
}
