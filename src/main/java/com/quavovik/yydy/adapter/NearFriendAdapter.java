/*
 * Shows nearby friends in a RecyclerView, each row with an avatar, a name, a sex icon and a
 * distance text built from a string resource. The list is fixed at construction, and a null
 * argument becomes an empty list. Each bind hides the row's message views, and tapping the row
 * reports the position and bean to an optional OnItemClickListener.
 */
package com.quavovik.yydy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.FriendInfoBean;

import java.util.ArrayList;
import java.util.List;

public class NearFriendAdapter extends RecyclerView.Adapter<NearFriendAdapter.ViewHolder> {

    class ViewHolder extends RecyclerView.ViewHolder {


        public ViewHolder(View itemView) {
            super(itemView);

            mHeadImg = (ImageView) itemView.findViewById(R.id.near_friend_item_head_img);
            mNameTv = (TextView) itemView.findViewById(R.id.near_friend_item_name_tv);
            mDistanceTv = (TextView) itemView.findViewById(R.id.near_friend_item_distance_tv);
            mMsgTv = (TextView) itemView.findViewById(R.id.near_friend_item_msg_tv);
            mMsgImg = (ImageView) itemView.findViewById(R.id.near_friend_item_msg_img);
            mSexImg = (ImageView) itemView.findViewById(R.id.near_friend_item_sex);
            mItemLayout = (LinearLayout) itemView.findViewById(R.id.near_friend_item_layout);
        }

        public ImageView mHeadImg;
        public TextView mNameTv;
        public TextView mDistanceTv;
        public TextView mMsgTv;
        public ImageView mMsgImg;
        public ImageView mSexImg;
        public LinearLayout mItemLayout;

    }

    private List<FriendInfoBean> mDataList;
    /**
     * Read when the row is tapped, not when it is bound, so a listener set later still gets clicks
     * on rows already shown.
     */
    private OnItemClickListener mListener;

    public NearFriendAdapter(List<FriendInfoBean> dataList) {

        mDataList = dataList == null ? new ArrayList<FriendInfoBean>() : dataList;
    }

    public interface OnItemClickListener {
        void itemClickListener(int position, FriendInfoBean bean);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.near_friend_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The message icon and text are hidden on every bind, before any early return, so every
        // row bound here has them hidden.
        holder.mMsgImg.setVisibility(View.GONE);
        holder.mMsgTv.setVisibility(View.GONE);
        // A position past the end returns after hiding those views, and leaves the rest of the row
        // and its click listener as they were.
        if (mDataList != null && (position >= mDataList.size())) {
            return;
        }
        final FriendInfoBean bean = mDataList.get(position);
        if (bean != null) {
            String url = bean.getHeadUrl();
            ImageLoader.getInstance().displayImage(url, holder.mHeadImg);
            String name = bean.getName();
            holder.mNameTv.setText(name);
            String sex = bean.getSex();
            holder.mSexImg.setImageResource(
                    "1".equals(sex) ? R.drawable.sex_boy : R.drawable.sex_girl);
            String distance = bean.getDistance();
            // The distance string is put into the near_friend_distance format string, read from
            // the application instance.
            holder.mDistanceTv.setText(
                    String.format(FreeSheep.getInstance().getString(R.string.near_friend_distance), 
                            distance));
        }

        // The listener is set even when the bean is null, in which case the click handler receives
        // a null bean.
        holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.itemClickListener(position, bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

}
