/*
 * Supplies an AdapterView with rows of SheepCircleMsgBean posts, each showing one picture, the
 * content, the author and the creation date. setItems swaps in a new list, and getView reuses
 * recycled rows through a ViewHolder stored in the view's tag. Tapping a row opens
 * SheepCircleDetailsActivity for that post's id.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.SheepCricleDetails.SheepCircleDetailsActivity;
import com.quavovik.yydy.bean.SheepCircleMsgBean;
import com.quavovik.yydy.utils.StartActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeCircleAdapter extends BaseAdapter {
    /**
     * Never null: the list starts empty and setItems turns a null argument into an empty list, so
     * getCount needs no check.
     */
    private List<SheepCircleMsgBean> mList = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context mContext;

    public HomeCircleAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<SheepCircleMsgBean> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mList = list;
        // Logs the whole list's toString on every update.
        Logger.i(list.toString());
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are only positions, so an id changes whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated and its child views are looked up once and cached in the tag. A
        // recycled row gets its holder back from that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.home_circle_item_layout, parent, false);
            holder.mImg = (ImageView) convertView.findViewById(R.id.home_circle_item_img);
            holder.mTitle = (TextView) convertView.findViewById(R.id.home_circle_item_title);
            holder.mName = (TextView) convertView.findViewById(R.id.home_circle_item_name);
            holder.mTime = (TextView) convertView.findViewById(R.id.home_circle_item_time);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SheepCircleMsgBean bean = mList.get(position);

        // For a null entry, a recycled row keeps the views and click listener that were set for
        // the item it showed before.
        if (bean != null) {
            List<String> list = bean.getMediaList();
            // Only the first media entry is loaded. Posts with a null or empty media list show the
            // default image.
            if (list != null && list.size() > 0) {
                ImageLoader.getInstance().displayImage(list.get(0), holder.mImg);
            } else {
                holder.mImg.setImageResource(R.drawable.default_img);
            }
            holder.mTitle.setText(bean.getContent());
            holder.mName.setText("作者: " + bean.getName());
            holder.mTime.setText(bean.getCreateDate());

            // A new listener is set on every bind, so a recycled row opens the post it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // The details screen receives the post id under the key "mid", together with
                    // the REORDER_TO_FRONT intent flag.
                    bundle.putString("mid", bean.getId());
                    StartActivityUtils.startActivity(mContext,
                            SheepCircleDetailsActivity.class,
                            bundle,
                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                }
            });

        }
        return convertView;
    }

    class ViewHolder {
        ImageView mImg;
        TextView mTitle;
        TextView mName;
        TextView mTime;
    }

}
