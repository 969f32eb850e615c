/*
 * Binds a list of address beans to recycler rows that show name, phone, the joined address and a
 * default-address check box, and forwards four kinds of row taps to one listener by adapter
 * position. The list lives in mDataList and is swapped wholesale by setItems, which redraws every
 * row; the listener is set separately, and taps made before it is set do nothing. Each bind
 * installs new click handlers that capture the position being bound.
 */
package com.quavovik.yydy.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.AddressInfoBean;

import java.util.Vector;

public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder>{
    /**
     * Backing list; the constructor replaces null with an empty Vector, while setItems stores its
     * argument as given.
     */
    private Vector<AddressInfoBean> mDataList;
    /**
     * Optional receiver of row actions; every handler checks it for null before calling, so with
     * no listener set, taps have no effect.
     */
    private OnAddressOperateListener mListener;

    //处理列表项的监听器
    public interface OnAddressOperateListener {
        void editAddress(int position);    //编辑按钮监听
        void onItemClickListener(int position);    //列表项的点击监听
        void setDefaultAddress(int position);    //设置默认地址的监听
        void deleteAddress(int position);   //删除按钮监听
    }

    /**
     * A null list becomes an empty Vector, so getItemCount and the bounds check in
     * onBindViewHolder have a list to read from the start.
     */
    public AddressAdapter(Vector<AddressInfoBean> dataList) {
        this.mDataList = (dataList == null ? new Vector<AddressInfoBean>() : dataList);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_list_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A position at or past the list end binds nothing, so the recycled holder keeps its
        // previous texts and handlers.
        if (position < mDataList.size()) {
            AddressInfoBean bean = mDataList.get(position);
            // A null entry skips the text and check-box update but still gets the click handlers
            // below.
            if (bean != null) {
                holder.mNameTv.setText(bean.getName());
                holder.mPhoneTv.setText(bean.getPhone());
                StringBuilder builder = new StringBuilder();
                // The parts are appended end to end with no separator; StringBuilder appends a
                // null part as the text "null".
                builder.append(bean.getProvince()).append(bean.getCity())
                            .append(bean.getCounty()).append(bean.getDetail());
                holder.mAddressTv.setText(builder.toString());
                holder.mDefaultBtn.setChecked(bean.isDefaultAddress());
            }
            //设置默认地址的监听
            holder.mCheckLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a row whose check box is unchecked asks for a new default, so tapping
                    // the current default does nothing; this handler never toggles the check box
                    // itself, whose state comes from isDefaultAddress on the next bind.
                    if (!holder.mDefaultBtn.isChecked()) {
                        if (mListener != null)
                            mListener.setDefaultAddress(position);
                    }
                }
            });
            //删除地址的监听
            holder.mItemDeleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.deleteAddress(position);
                    }
                }
            });
            //编辑地址的监听
            holder.mEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.editAddress(position);
                    }
                }
            });
            //地址项的监听
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClickListener(position);
                }
            });
        }
    }

    /**
     * Replaces the list reference and redraws all rows; later changes made directly to the same
     * Vector show up only after another notify call.
     */
    public void setItems(Vector<AddressInfoBean> dataList) {
        this.mDataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public void setOnAddressOperateListener(OnAddressOperateListener listener) {
        this.mListener = listener;
    }

    /**
     * Looks up each child view once by id when the holder is created, so that each bind only sets
     * values and listeners.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTv;    //收货人姓名
        public TextView mPhoneTv;   //收货人电话
        public TextView mAddressTv;   //收货人地址
        public CheckBox mDefaultBtn;   //默认地址按钮
        public RelativeLayout mItemLayout;    //地址项
        public LinearLayout mEditLayout;    //编辑布局
        public ImageView mDeleteImg;    //删除地址按钮
        public LinearLayout mCheckLayout;   //设置默认地址布局
        private LinearLayout mItemDeleteLayout;    //删除地址布局

        public ViewHolder(View itemView) {
            super(itemView);
            mNameTv = (TextView) itemView.findViewById(R.id.address_item_name_tv);
            mPhoneTv = (TextView) itemView.findViewById(R.id.address_item_phone_tv);
            mAddressTv = (TextView) itemView.findViewById(R.id.address_item_address_tv);
            mDefaultBtn = (CheckBox) itemView.findViewById(R.id.address_item_default_btn);
            mDeleteImg = (ImageView) itemView.findViewById(R.id.address_item_delete_img);
            mEditLayout = (LinearLayout) itemView.findViewById(R.id.address_item_edit_layout);
            mCheckLayout = (LinearLayout) itemView.findViewById(R.id.address_item_check_layout);
            mItemLayout = (RelativeLayout) itemView.findViewById(R.id.address_item_layout);
            mItemDeleteLayout = (LinearLayout) itemView.findViewById(R.id.address_item_delete_layout);
        }
    }
}
