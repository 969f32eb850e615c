/*
 * Binds a list of GoodsInfo items to RecyclerView rows, each showing a square image, a title, a
 * description and a price, and keeps a selected flag for each row for an edit mode. setItems
 * replaces the data and rebuilds mSelectList with one false per item, so the two lists stay
 * index-aligned. resetSelect clears the flags, and setModify shows or hides each row's checkbox
 * area. Clicks toggle the flag at the row's position, and getSelectList hands out that same live
 * list so callers read the current choices. The image size is worked out once in the constructor
 * and applied as each holder is created.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.CollectionViewHolder>{
    private Context context;
    private LayoutInflater mInflater;
    private Vector<GoodsInfo> mDataList = new Vector<>();
    private OnItemClickListener mListener;
    /**
     * 标记 选择的状态
     */
    private List<Boolean> mSelectList = new ArrayList<>();
    /**
     * 是否处于修改状态
     */
    private boolean mIsModify = false;
    /**
     * Side length in pixels of each square goods image, set in the constructor before any holder
     * exists.
     */
    private int mItemWidth = 0;
    public CollectionAdapter(Context mContext){
        this.context = mContext;
        mInflater = LayoutInflater.from(mContext);
        // Takes the screen width, subtracts 44dp and halves it: on a 1080px-wide screen where 44dp
        // is 132px, this gives (1080-132)/2 = 474.
        mItemWidth = (DeviceInfoUtils.getScreenWidth(mContext) - DimentionUtils.Dp2Px(mContext,44 ))/2;
    }
    public void setItems(Vector<GoodsInfo> list){
        // A null list becomes an empty Vector, so getItemCount and binding never see null.
        mDataList = list==null?new Vector<GoodsInfo>():list;
        mSelectList.clear();
        for(int i=0;i<mDataList.size();i++){
            mSelectList.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, so toggles made later by clicks show up in it.
     */
    public List<Boolean> getSelectList(){
        return mSelectList;
    }
    public void setModify(boolean isModify){
        this.mIsModify = isModify;
        notifyDataSetChanged();
    }

    public void resetSelect(){
        for (int i=0;i<mSelectList.size();i++){
            mSelectList.set(i,false);
        }
        notifyDataSetChanged();
    }
    @Override
    public CollectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.collection_list_item_layout, parent, false);
        CollectionViewHolder holder = new CollectionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final CollectionViewHolder holder, final int position) {
        if(position < mDataList.size()){
            GoodsInfo goodsInfo = mDataList.get(position);
            if(goodsInfo != null){
                ImageLoader.getInstance().displayImage(goodsInfo.getGoodsImgUrl(),holder.mGoodsImg);
                holder.mTitleTv.setText(goodsInfo.getGoodsTitle());
                holder.mDescriptionTv.setText(goodsInfo.getGoodsDescription());
                holder.mPriceTv.setText("￥" + goodsInfo.getPrice());
                // Restores the stored tick on a recycled holder; the guard covers a selection list
                // shorter than the data.
                if(position < mSelectList.size()){
                    holder.mCb.setChecked(mSelectList.get(position));
                }
                if(mIsModify){
                    holder.mCheckLayout.setVisibility(View.VISIBLE);
                }else{
                    holder.mCheckLayout.setVisibility(View.GONE);
                }
            }
            // Flips both the checkbox and the stored flag for this position, and does not check
            // edit mode.
            holder.mCheckBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position < mSelectList.size()){
                        boolean isSelect = mSelectList.get(position);
                        holder.mCb.setChecked(!isSelect);
                        mSelectList.set(position,!isSelect);
                    }
                }
            });
            holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While no listener is set, nothing happens, not even a toggle. In edit mode
                    // the flag flips before the listener is told, so the listener sees the new
                    // state.
                    if(mListener != null){
                        if(position < mSelectList.size()&&mIsModify){
                            boolean isSelect = mSelectList.get(position);
                            holder.mCb.setChecked(!isSelect);
                            mSelectList.set(position,!isSelect);
                        }
                        mListener.itemClickListener(position);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }


    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    class CollectionViewHolder extends RecyclerView.ViewHolder{
        public ImageView mGoodsImg;
        public TextView mTitleTv;
        public TextView mDescriptionTv;
        public TextView mPriceTv;
        public RelativeLayout mCheckLayout;
        public LinearLayout mCheckBackLayout;
        public CheckBox mCb;
        public LinearLayout mItemLayout;

        public CollectionViewHolder(View itemView) {
            super(itemView);
            mGoodsImg = itemView.findViewById(R.id.collection_item_goods_img);
            mTitleTv = itemView.findViewById(R.id.collection_item_goods_title_tv);
            mDescriptionTv = itemView.findViewById(R.id.collection_item_description_tv);
            mPriceTv = itemView.findViewById(R.id.collection_item_price_tv);
            mCheckLayout = itemView.findViewById(R.id.collection_item_check_layout);
            mCheckBackLayout = itemView.findViewById(R.id.collection_item_check_back_layout);
            mCb = itemView.findViewById(R.id.collection_item_cb);
            mItemLayout = itemView.findViewById(R.id.collection_item_layout);
            // Starts hidden until onBindViewHolder applies the edit-mode visibility.
            mCheckLayout.setVisibility(View.GONE);

            // Forces the image into an mItemWidth square, reading the outer adapter's field
            // through this inner class.
            ViewGroup.LayoutParams params = mGoodsImg.getLayoutParams();
            params.width = mItemWidth;
            params.height = mItemWidth;
            mGoodsImg.setLayoutParams(params);
        }
    }

    public interface OnItemClickListener {
        void itemClickListener(int position);
    }
}
