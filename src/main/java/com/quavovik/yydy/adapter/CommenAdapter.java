/*
 * Binds comment entries to RecyclerView rows with the commenter's nickname, avatar and text.
 * setItems swaps in a new list and refreshes; a null list is ignored, so the old rows stay.
 * Avatars load through ImageLoader. An empty avatar field, or one holding the literal text "null",
 * falls back to a bundled default image. The time label and picture grid are hidden on every bound
 * row.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.CommenResult;
import com.quavovik.yydy.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CommenAdapter extends RecyclerView.Adapter<CommenAdapter.Holder> {

    private Context mContext;
    private List<CommenResult.Comment> mList = new ArrayList<>();

    public CommenAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<CommenResult.Comment> list) {
        if (list != null) {
            // Keeps the caller's list itself, so later changes to that list show after the next
            // refresh.
            mList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_evalution, parent,
                false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CommenResult.Comment bean = mList.get(position);
        if (bean != null) {
            holder.mUserName.setText(bean.getNickname());
            // An avatar field holding the text "null" counts as missing, the same as an empty one.
            boolean isNullHead =TextUtils.isEmpty(bean.getAvator())||bean.getAvator().equals("null");
            if (!isNullHead){
                ImageLoader.getInstance().displayImage(bean.getAvator(),holder.mUserImg);
            }else{
                // Setting the default here also replaces any avatar left over from a recycled row.
                holder.mUserImg.setImageResource(R.drawable.default_head);
            }
            holder.mContent.setText(bean.getContent());
            // Both views stay hidden on each row; the bean's time and pictures are not read here.
            holder.mTime.setVisibility(View.GONE);
            holder.mPics.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView mUserName;
        public ImageView mUserImg;
        public TextView mTime;
        public TextView mContent;
        public NoScrollGridView mPics;

        public Holder(View itemView) {
            super(itemView);
            mUserName = itemView.findViewById(R.id.iv_name);
            mUserImg = itemView.findViewById(R.id.commen_item_head_img);
            mTime = itemView.findViewById(R.id.iv_time);
            mContent = itemView.findViewById(R.id.iv_content);
            mPics = itemView.findViewById(R.id.gridview);
        }
    }
}
