/*
 * Shows shopping-cart lines, each with an image, title, unit price, quantity, line total and check
 * box, and passes row taps to an OnItemClickListener. Quantity changes arrive by two paths. The
 * minus and plus areas edit the GoodsInfo in place and report the new count. Tapping the count
 * opens a ShoppingCartDialog whose result comes back through goodsNumChangeListener, is capped at
 * getGoodsSheng, and is then reported. A single isChecked flag drives every row's check box, and
 * initChecked sends either the full cart total or zero to the TotalPriceChangeListener. Only
 * setItems notifies the RecyclerView.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.shoppingcart.ShoppingCartActivity;
import com.quavovik.yydy.activity.shoppingcart.inter.OnGoodsNumChangeListener;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.dialog.ShoppingCartDialog;

import java.util.Vector;

public class ShoppingCartAdapter extends RecyclerView.Adapter<ShoppingCartAdapter.ViewHolder> implements
        OnGoodsNumChangeListener {

    /**
     * Starts empty and is replaced, not copied, by setItems. Null input becomes a new empty
     * Vector, so the size checks below never see null.
     */
    private Vector<GoodsInfo> mDataList = new Vector<GoodsInfo>();
    // 商品总的价格变化监听
    private TotalPriceChangeListener mPriceListener;
    private OnItemClickListener mListener;
    private Context mContext;
    //弹出购买数量框
    private ShoppingCartDialog mDialog;

    public ShoppingCartAdapter(Context context) {
        mContext = context;
        // One dialog serves every row. The adapter registers itself, so the count chosen in the
        // dialog comes back through goodsNumChangeListener.
        mDialog = new ShoppingCartDialog(context);
        mDialog.setOnGoodsNumChangeListener(this); 
    }

    public interface OnItemClickListener {
        void itemClickListener(int position);

        void changeGoods(GoodsInfo info, int position);

        void changeGoodsNum(int num, int position);

        void deleteGoods(int position);
    }

    public void setmPriceListener(TotalPriceChangeListener mPriceListener) {
        this.mPriceListener = mPriceListener;
    }

    /**
     * One flag for the whole cart: every bound row's check box shows this value, and no item has
     * its own selection.
     */
    private boolean isChecked = true;

    /**
     * 设置商品是否已经选中了
     * 
     * @param isChecked
     */
    public void initChecked(boolean isChecked){
        // Reports the full total when checked and 0 when unchecked. Rows show the new check state
        // only after they are rebound, since nothing is notified here.
        this.isChecked = isChecked;
        if(mPriceListener != null){
            mPriceListener.onTotalPriceChange(isChecked?getTotalPrice():0);
        }
    }
    /**
     * 添加新的
     * 
     * @param dataLst 装有GoodsInfo的Vector
     */
    public void setItems(Vector<GoodsInfo> dataLst) {
        mDataList = dataLst == null ? new Vector<GoodsInfo>() : dataLst;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopping_cart_item_layout, parent,
                false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions beyond the list are left unbound.
        if (position < mDataList.size()) {
            final GoodsInfo info = mDataList.get(position);
            // A null item still gets its click handlers, but its minus and plus handlers do
            // nothing.
            if (null != info) {
                String url = "" + info.getGoodsImgUrl();
                ImageLoader.getInstance().displayImage(url, holder.mGoodsImg);
                final float price = info.getPrice();
                final int count = info.getBuyNum();
                // The unit price and line total are formatted through string resources fetched
                // from FreeSheep.getInstance(). The line total is count times price, e.g. 3 × 12.5
                // gives 37.5.
                holder.mSinglePriceTv.setText(String.format(FreeSheep.getInstance()
                        .getString(R.string.shopping_cart_single_price), price));
                holder.mNumEt.setText(String.valueOf(count));
                holder.mTotalPriceTv.setText(String.format(
                        FreeSheep.getInstance().getString(R.string.shopping_cart_total_price), count * price));
                holder.mTitleTv.setText(info.getGoodsTitle());
                holder.mDescriptionTv.setText(info.getGoodsTitle());
                holder.mChechBox.setChecked(isChecked);
            }
            holder.mNumEt.setOnClickListener(new View.OnClickListener() {
                @Override 
                public void onClick(View v) {
                    // Opens the shared dialog with the count currently shown and the position this
                    // row was bound at.
                    mDialog.show(holder.mNumEt.getText().toString(), position);
                }
            });
             holder.mDeleteTv.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (mListener != null) {
                         mListener.deleteGoods(position);
                     }
                 }
             });
             // The count never goes below one: with a count of 1 the tap is ignored. Otherwise the
             // item is decremented in place and the new count is reported.
             holder.mMinusLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (null != info) {
                         int count = info.getBuyNum();
                         if(count > 1){
                             count--;
                             info.setBuyNum(count);
                             if (mListener != null) {
                                 mListener.changeGoodsNum(count, position);
                             } 
                         }
                     }
               }
             });
             holder.mAddLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (null != info) {
                         // getGoodsSheng is the upper bound, and the count rises only while the
                         // new value stays within it. For example, a limit of 5 with count 5 gives
                         // 6, which is rejected.
                         int sheng = info.getGoodsSheng();
                         int count = info.getBuyNum();
                         ++count;
                         if(count <= sheng) {
                             info.setBuyNum(count);
                             if (mListener != null) {
                                 mListener.changeGoodsNum(count, position);
                             } 
                         }
                     }
               }
             });
             holder.mItemLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     if (mListener != null) {
                         mListener.itemClickListener(position);
                     }
                 }
             });
             // Deletes through the hosting activity rather than through the listener, so the
             // adapter's Context must be a ShoppingCartActivity or this cast throws.
             holder.mRemoveImg.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     ((ShoppingCartActivity)mContext).deleteGoods(position);
                 }
             });
        }
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    /**
     * Caches the row's child views. The click handlers sit on the minus and plus layouts, not on
     * the text views inside them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mDeleteTv; // 删除按钮

        private TextView mJianTv;// 减
        private TextView mPlusTv;// 加
        private ImageView mGoodsImg;// 图片
        private TextView mTitleTv;// 标题
        private TextView mNumEt;// 数量
        private TextView mDescriptionTv;// 描述
        private TextView mSinglePriceTv;// 单价
        private TextView mTotalPriceTv;// 单个商品 总价
        private CheckBox mChechBox;
        private LinearLayout mItemLayout;
        private ImageView mRemoveImg;
        private LinearLayout mMinusLayout;
        private LinearLayout mAddLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            mGoodsImg = (ImageView) itemView.findViewById(R.id.shopping_cart_goods_img);
            mTitleTv = (TextView) itemView.findViewById(R.id.shopping_cart_title_tv);
            mDescriptionTv = (TextView) itemView.findViewById(R.id.shopping_cart_description_tv);
            mSinglePriceTv = (TextView) itemView.findViewById(R.id.shopping_cart_single_price_tv);
            mTotalPriceTv = (TextView) itemView.findViewById(R.id.shopping_cart_item_total_price_tv);
            mPlusTv = (TextView) itemView.findViewById(R.id.shopping_cart_plus_num_tv);
            mJianTv = (TextView) itemView.findViewById(R.id.shopping_cart_jian_num_tv);
            // 商品数量
            mNumEt = (TextView) itemView.findViewById(R.id.shopping_cart_buy_goods_num_et);
            mDeleteTv = (TextView) itemView.findViewById(R.id.shopping_cart_delete_tv);
            mItemLayout = (LinearLayout) itemView.findViewById(R.id.shopping_cart_item_layout);
            mChechBox = (CheckBox) itemView.findViewById(R.id.product_cart_item_cb);
            mRemoveImg = (ImageView) itemView.findViewById(R.id.iv_product_remove);
            mMinusLayout = (LinearLayout) itemView.findViewById(R.id.tv_order_product_minus_layout);
            mAddLayout = (LinearLayout) itemView.findViewById(R.id.tv_order_product_add_layout);
        }
    }

    /**
     * 设置Item的点击事件的监听
     * 
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void goodsNumChangeListener(int num, int position) {
        // Acts only when a listener exists, the position is still in range and the chosen count
        // differs from the current one. The count is capped at getGoodsSheng, e.g. 8 with a limit
        // of 5 reports 5. The item itself is not changed here; only the capped value is reported.
        if (mListener != null && mDataList != null && position < mDataList.size()
                && mDataList.get(position).getBuyNum() != num) {
            // 数量不超过库存
            int sheng = mDataList.get(position).getGoodsSheng();
            int buyNum = num > sheng ? sheng : num;
            mListener.changeGoodsNum(buyNum, position);
        }
    }

    /**
     * 计算总的价格
     * 
     * @return
     */
    public float getTotalPrice() {
        // Sums count times price over every line regardless of the check box, e.g. 2 × 10 plus 1 ×
        // 5.5 gives 25.5. An empty list gives 0.
        float totalPrice = 0;
        if (mDataList != null && mDataList.size() != 0) {
            for (int i = 0; i < mDataList.size(); i++) {
                if (i < mDataList.size()) {
                    GoodsInfo info = mDataList.get(i);
                    int count = info.getBuyNum();
                    float price = info.getPrice();
                    totalPrice += count * price;
                }
            }
        }
        return totalPrice;
    }

    // ///////////////////////////////////////////////////////////
    // /////////////////// 回调
    // /////////////////////////////////////////////////////////
    public interface TotalPriceChangeListener {
        /**
         * Receives a cart total. In this adapter only initChecked calls it.
         */
        void onTotalPriceChange(float total);
    }

}
