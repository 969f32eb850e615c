/*
 * Binds food posts to grid cells of a fixed width and forwards taps to the listener passed to the
 * constructor. The constructor computes the cell width once from the screen width. Each Holder
 * applies that width to its inflated cell and to a square cover image. setDatas swaps in the
 * caller's list and redraws everything, and a null list counts as zero items.
 */
package com.page.find.delicacy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bean.DelicacyBean;
import com.listener.OnItemClickListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.utils.DeviceInfoUtils;

import java.util.List;

public class DiscoverDelicacyAdapter extends RecyclerView.Adapter<DiscoverDelicacyAdapter.Holder> {
	private List<DelicacyBean> products;
	private int mItemWidth = 0;
	private OnItemClickListener mListener;

	public DiscoverDelicacyAdapter(Context context, OnItemClickListener listener) {
		this.mListener = listener;
		int space = context.getResources().getDimensionPixelSize(R.dimen.space);
		// Three space gaps are subtracted before halving for two columns; for example, a 1080 px
		// screen with 20 px spacing gives (1080 - 60) / 2 = 510 px per cell.
		mItemWidth = (DeviceInfoUtils.getScreenWidth(context) - space * 3) / 2;
	}

	public void setDatas(List<DelicacyBean> datas) {
		products = datas;
		notifyDataSetChanged();
	}

	@Override public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_delicacy, parent, false);
		return new Holder(view);
	}

	@Override public void onBindViewHolder(final Holder viewHolder, final int position) {
		// Only the last item shows its line view.
		if(position == products.size() - 1) {
			viewHolder.line.setVisibility(View.VISIBLE);
		} else {
			viewHolder.line.setVisibility(View.GONE);
		}
		final DelicacyBean data = products.get(position);
		viewHolder.setData(data);

		if (null != mListener) {
			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// This adapter always sends type 1; DiscoverDelicacy ignores the type and
					// casts the data to DelicacyBean.
					mListener.onItemClick(position, data, 1);
				}
			});
		}
	}

	@Override public int getItemCount() {
		return products == null ? 0 : products.size();
	}

	class Holder extends RecyclerView.ViewHolder {

		private ImageView ivCover;
		private TextView tvTitle;
		private TextView tvContent;
		private TextView tvAuthor;
		private View line;

		public Holder(View convertView) {
			super(convertView);
			ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
			tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
			line = convertView.findViewById(R.id.line);

			convertView.setLayoutParams(new ViewGroup.LayoutParams(mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The cover is square, with its width and height both equal to the cell width.
			ivCover.setLayoutParams(new LinearLayout.LayoutParams(mItemWidth, mItemWidth));
		}

		public void setData(DelicacyBean bean) {
			ImageLoader.getInstance().displayImage(bean.firstImg, ivCover);
			tvTitle.setText(bean.title);
			tvContent.setText(bean.description);
			// The author label is prefixed to the nickname, and a null nickname prints as "null".
			tvAuthor.setText("作者："+bean.nickname);
		}

	}


}
