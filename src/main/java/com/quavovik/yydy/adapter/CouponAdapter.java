/*
 * Lists coupons and decides for each row whether it is usable, showing it enabled, or greyed with
 * a reason. The caller configures it first: setPrice gives the order total, setIds gives the
 * comma-separated goods ids, and setPageFlag sets the page mode, where 2 shows checkboxes and
 * applies the spend threshold. None of these setters refresh the list, so they take effect only on
 * the next bind. setItems then supplies the coupons. Each bind checks used state and expiry, then
 * the rules for the coupon's type, then fills in the texts for that type. The content area reports
 * taps to the click listener with the row position.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.Coupon.CouponResult;
import com.quavovik.yydy.utils.DateUtils;
import com.quavovik.yydy.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.Holder> {

    private Context mContext;

    private List<CouponResult.CouponInfo> mList = new ArrayList<>();
    private OnItemClickListener mListener;
    /**
     * Order total, compared with the full-price threshold of a type "2" coupon.
     */
    private float mTotalPrice = 0.0f;
    /**
     * Goods ids parsed by setIds; when empty, type "1" coupons are not limited by product.
     */
    private ArrayList<String> mGoodsid = new ArrayList<>();
    /**
     * Page mode: 2 turns on checkboxes and the threshold check, and any other value skips both.
     */
    private int mPageFlag = 1;

    public void setPrice(float price) {
        this.mTotalPrice = price;
    }

    public void setPageFlag(int flag) {
        this.mPageFlag = flag;
    }

    /**
     * For example, "12,34" becomes ["12","34"]. A null or empty string keeps the previous ids
     * rather than clearing them.
     */
    public void setIds(String ids) {
        if (!TextUtils.isEmpty(ids)) {
            mGoodsid.clear();
            String[] stringids = ids.split(",");
            for (int i = 0; i < stringids.length; i++) {
                mGoodsid.add(stringids[i]);
            }
        }
    }

    public void setItems(List<CouponResult.CouponInfo> list) {
        if (list != null) {
            mList = list;
            Logger.i(list.toString());
            notifyDataSetChanged();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon_list, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        CouponResult.CouponInfo bean = mList.get(position);
        // The overdue time is a millisecond timestamp string. Both it and today are cut to
        // yyyy-MM-dd, so the comparison works by day.
        Date d = new Date(Long.parseLong(bean.getOverdueTime()));
        String overstr = new SimpleDateFormat("yyyy-MM-dd").format(d);
        String nowday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        holder.mCoupomTime.setText("使用期限：" + overstr);
        if (mPageFlag == 2) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
        } else {
            holder.mCheckBox.setVisibility(View.GONE);
        }
        // The checked state comes from the bean on each bind, so a recycled holder does not keep
        // another coupon's tick.
        holder.mCheckBox.setChecked(bean.isChecked());

        String type = bean.getType();
        // Only unused coupons ("0") for which DateUtils.isDateBefore(today, expiry) holds enter
        // the usability rules. The label is preset so that a later cannotUse shows it.
        if (bean.getIsUsed().equals("0") && DateUtils.isDateBefore(nowday, overstr)) {
            canUse(holder);
            holder.mCannotUseTv.setText("不可用");
            // A product coupon is usable when no ids were set or when the ids include its product
            // id: ids "12,34" enable product "34" and disable "56".
            if ("1".equals(type)) {
                String pid = bean.getProductId();
                if (!(mGoodsid == null || mGoodsid.size() <= 0)) {
                    if (mGoodsid.contains(pid)) {
                        canUse(holder);
                    } else {
                        cannotUse(holder);
                    }
                } else {
                    canUse(holder);
                }
            } else if ("2".equals(type)) {
                // On page 2 a threshold coupon is checked against the total: 99.5 against a full
                // price of "100" disables it. An empty full price keeps the enabled state set
                // earlier.
                if (mPageFlag == 2) {
                    String priceStr = bean.getFullPrice();
                    if (!TextUtils.isEmpty(priceStr)) {
                        float price = Utils.parseFloat(priceStr);
                        if (mTotalPrice >= price) {
                            canUse(holder);
                        } else {
                            cannotUse(holder);
                        }
                    }
                } else {
                    canUse(holder);
                }
            } else if ("3".equals(type)) {

            }
        } else {
            // Outside the usable branch, isUsed "1" reads as used, and any other value reads as
            // expired.
            if (bean.getIsUsed().equals("1")) {
                holder.mCannotUseTv.setText("已使用");
            } else {
                holder.mCannotUseTv.setText("已过期");
            }
            cannotUse(holder);
        }

        // The texts depend only on type. Type "1" shows its product range and no amount, types "2"
        // and "3" show the amount, and only "2" shows its spend condition.
        if ("1".equals(type)) {
            holder.mCoupomName.setText("使用范围：" + bean.getProducts());
            holder.mCouponContent.setVisibility(View.GONE);
            holder.mPrice.setText("可用");
        } else if ("2".equals(type)) {
            holder.mCoupomName.setText("使用范围：无限制");
            holder.mPrice.setText("￥" + bean.getPrice());
            holder.mCouponContent.setText("满" + bean.getFullPrice() + "元可用");
            holder.mCouponContent.setVisibility(View.VISIBLE);
        } else if ("3".equals(type)) {
            holder.mCoupomName.setText("使用范围：无限制");
            holder.mPrice.setText("￥" + bean.getPrice());
            holder.mCouponContent.setVisibility(View.GONE);
        }


        holder.mCouponContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.itemClickListener(position);
            }
        });
    }

    /**
     * canUse and cannotUse each set the background, the enabled state and which of the two status
     * layouts shows, so every bind ends in one consistent state.
     */
    private void canUse(Holder holder) {
        holder.mCouponContentLayout.setBackgroundResource(R.drawable.background_coupon_item);
        holder.mCouponContentLayout.setEnabled(true);
        holder.mCanUseLayout.setVisibility(View.VISIBLE);
        holder.mCantUseLayout.setVisibility(View.GONE);
    }

    private void cannotUse(Holder holder) {
        holder.mCouponContentLayout.setBackgroundResource(R.drawable.backgroun_coupon_cant_use);
        holder.mCouponContentLayout.setEnabled(false);
        holder.mCanUseLayout.setVisibility(View.GONE);
        holder.mCantUseLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView mCoupomName;
        public TextView mCoupomTime;
        public TextView mCouponContent;
        public TextView mPrice;
        public CheckBox mCheckBox;
        public View mItemLayout;
        public LinearLayout mCantUseLayout, mCanUseLayout;
        public LinearLayout mCouponContentLayout;
        public TextView mCannotUseTv;

        public Holder(View itemView) {
            super(itemView);
            mCoupomName = itemView.findViewById(R.id.tv_coupon_name);
            mCoupomTime = itemView.findViewById(R.id.tv_coupon_time);
            mCouponContent = itemView.findViewById(R.id.tv_coupon_content);
            mPrice = itemView.findViewById(R.id.tv_coupon_proce);
            mCheckBox = itemView.findViewById(R.id.coupon_item_cb);
            mItemLayout = itemView;
            mCantUseLayout = itemView.findViewById(R.id.ll_coupon_cantuse);
            mCanUseLayout = itemView.findViewById(R.id.ll_coupon_canuse);
            mCouponContentLayout = itemView.findViewById(R.id.ll_coupon_content);
            mCannotUseTv = itemView.findViewById(R.id.coupon_list_item_cannot_use_tv);
        }
    }

    public interface OnItemClickListener {
        void itemClickListener(int position);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    private CouponAdapterListener mCouponListener;

    public void setCouponAdapterListener(CouponAdapterListener listener) {
        mCouponListener = listener;
    }

    public interface CouponAdapterListener {
        void flushList();
    }
}
