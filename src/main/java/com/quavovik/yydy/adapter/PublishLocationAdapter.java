/*
 * Lists points of interest from the AMap search API as RecyclerView rows, each showing a title and
 * an assembled address. Tapping a row sends the address plus title to PublishActivity and closes
 * the current screen. setItems replaces the list only when it is given a non-empty one, so an
 * empty or null result keeps the previous rows visible.
 */
package com.quavovik.yydy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.sheepCircle.PublishActivity;
import com.quavovik.yydy.utils.StartActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class PublishLocationAdapter extends RecyclerView.Adapter<PublishLocationAdapter.PublishLocationViewHolder> {
    private Context mContext;
    /**
     * The list starts empty, so getItemCount returns 0 before any results arrive.
     */
    private List<PoiItem> mList = new ArrayList<>();

    public PublishLocationAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<PoiItem> list) {
        if (list != null && list.size() != 0) {
            mList = list;
            notifyDataSetChanged();
        }
    }

    public List<PoiItem> getItems() {
        return mList;
    }

    @Override
    public PublishLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_layout_publish_location,
                parent, false);
        PublishLocationViewHolder holder = new PublishLocationViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(PublishLocationViewHolder holder, final int position) {
        if (position < mList.size()) {
            final PoiItem poiItem = mList.get(position);
            final StringBuilder location = new StringBuilder();
            String provinceName = poiItem.getProvinceName();
            // The province is left out when its name contains any of the four listed municipality
            // names. Otherwise the address reads province, city, ad name, then snippet, joined
            // with no separators.
            if (!(provinceName.contains("北京") || provinceName.contains("天津") ||
                    provinceName.contains("上海") || provinceName.contains("重庆"))) {
                location.append(poiItem.getProvinceName());
            }
            location.append(poiItem.getCityName());
            location.append(poiItem.getAdName());
            location.append(poiItem.getSnippet());
            holder.mLocationTv.setText(location.toString());
            holder.mNameTv.setText(poiItem.getTitle());
            // The listener captures this row's address builder and item, so the value it sends
            // matches the data bound at this position.
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundleKeyPublishLocationKey", location.toString() + poiItem.getTitle());
                    // REORDER_TO_FRONT brings an existing PublishActivity instance forward instead
                    // of stacking a new one. The cast that follows requires mContext to be an
                    // Activity.
                    StartActivityUtils.startActivity(mContext, PublishActivity.class, bundle, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    ((Activity)mContext).finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class PublishLocationViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTv;
        public TextView mLocationTv;
        public LinearLayout mItemLayout;

        public PublishLocationViewHolder(View itemView) {
            super(itemView);
            // The three lookups run once per holder, so rebinding a recycled row only sets the
            // text and the click listener.
            mNameTv = (TextView) itemView.findViewById(R.id.publish_location_item_name_tv);
            mLocationTv = (TextView) itemView.findViewById(R.id.publish_location_item_location_tv);
            mItemLayout = (LinearLayout) itemView.findViewById(R.id.publish_location_item_layout);
        }
    }
}
