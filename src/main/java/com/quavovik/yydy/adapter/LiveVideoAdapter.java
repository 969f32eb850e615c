/*
 * Binds a list of LiveVideoInfoBean entries to RecyclerView rows that show a number, a name and an
 * image loaded from the bean's URL. The list is fixed at construction, a null argument becomes an
 * empty list, and no method replaces it.
 */
package com.quavovik.yydy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.LiveVideoInfoBean;

import java.util.ArrayList;
import java.util.List;

public class LiveVideoAdapter extends RecyclerView.Adapter<LiveVideoAdapter.LiveVideoHolder> {

    class LiveVideoHolder extends RecyclerView.ViewHolder {
        public LiveVideoHolder(View itemView) {
            super(itemView);

            mNumTv = (TextView) itemView.findViewById(R.id.live_video_item_num_tv);
            mNameTv = (TextView) itemView.findViewById(R.id.live_video_item_name_tv);
            mImg = (ImageView) itemView.findViewById(R.id.live_video_img);
        }

        public TextView mNumTv;
        public TextView mNameTv;
        public ImageView mImg;
    }

    /**
     * Holds the caller's list itself, so edits the caller makes show up once the adapter is
     * notified of the change.
     */
    private List<LiveVideoInfoBean> mData;

    public LiveVideoAdapter(List<LiveVideoInfoBean> data) {
        mData = data == null ? new ArrayList<LiveVideoInfoBean>() : data;
    }

    @Override
    public LiveVideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.live_video_item_layout, parent, false);
        LiveVideoHolder holder = new LiveVideoHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(LiveVideoHolder holder, int position) {
        LiveVideoInfoBean bean = mData.get(position);
        // A null entry leaves whatever the recycled holder last showed.
        if (bean != null) {
            holder.mNumTv.setText(bean.getNumber());
            holder.mNameTv.setText(bean.getName());
            ImageLoader.getInstance().displayImage(bean.getUrl(), holder.mImg);
        }
    }

    @Override
    public int getItemCount() {
        // The count reads the same list object, so it stays in step with the caller's edits.
        return mData.size();
    }
}
