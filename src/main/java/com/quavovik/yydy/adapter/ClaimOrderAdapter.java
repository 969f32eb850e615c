/*
 * Lists adoption orders in a recycler view, showing the order number, a sheep photo, and dates,
 * payment text and buttons that depend on the order status. The status string selects one of four
 * layouts: "0" awaiting payment with cancel and pay buttons, "1" in adoption with pay and end
 * dates, "2" expired with a delete button, and any other value shown as cancelled with a delete
 * button. Button taps go to a listener as pay, cancel or delete, chosen by the same status and
 * carrying the row's bind-time position. setItems replaces the whole list and refreshes it, and
 * ignores null.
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
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.OrderInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

public class ClaimOrderAdapter extends RecyclerView.Adapter<ClaimOrderAdapter.ClaimOrderViewHolder>{
    /**
     * Starts empty so getItemCount works before setItems is called; setItems keeps this list when
     * it is given null.
     */
    private List<OrderInfoBean> mList = new ArrayList<>();
    private ClaimOrderAdapterListener mListener;
    /**
     * Both status fields are overwritten on every bind (0, 1 or 2), so they hold the state of
     * whichever row was bound last rather than of any single row.
     */
    private int mCancelStatus = 0;
    private int mPayStatus = 0;
    private DialogLoadingDialog mLoading;

    /**
     * The context is used only to build the loading dialog.
     */
    public ClaimOrderAdapter(Context context) {
        mLoading = new DialogLoadingDialog(context);
    }

    //设置列表的数据
    public void setItems(List<OrderInfoBean> list) {
        if (list != null) {
            mList = list;
            notifyDataSetChanged();
        }
    }

    //定义处理按钮的回调接口
    public interface ClaimOrderAdapterListener {
        void payOrder(int position);    //支付按钮的监听
        void cancelOrder(int position);   //处理取消按钮监听
        void deleteOrder(int position);   //处理删除按钮监听
    }

    @Override
    public ClaimOrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.claim_order_item_layout, parent, false);
        ClaimOrderViewHolder holder = new ClaimOrderViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ClaimOrderViewHolder holder, final int position) {
        if (position < mList.size()) {
            OrderInfoBean bean = mList.get(position);
            //设置数据
            holder.mOrderNumTv.setText(String.format(FreeSheep.getInstance().getString(R.string.order_center_order_num),
                    bean.getOrderNum()));
            //羊的照片
            String url = bean.getSheepImg();
            // An empty or null URL shows the bundled default image. Otherwise Universal Image
            // Loader loads the URL into the view, replacing whatever a recycled holder showed.
            if (TextUtils.isEmpty(url)) {
                holder.mSheepImg.setImageResource(R.drawable.default_img);
            } else {
                ImageLoader.getInstance().displayImage(url, holder.mSheepImg);
            }
            //根据不同的订单状态显示不同的条目状态
            //获取支付状态
            bean.getPayStatus();
            // Captured as final so both click handlers decide their action from the status seen at
            // bind time.
            final String orderStatus = bean.getOrderStatus();
            // Each branch sets the visibility of the end date, the pay type and both buttons,
            // because a recycled holder still carries the settings of the order it showed before.
            if ("0".equals(orderStatus)) {   //待支付
                holder.mOrderStatusTv.setText("待支付");
                holder.mClaimDateTv.setText("领养日期：待支付");
                //结束日期不显示
                holder.mEndDateTv.setVisibility(View.INVISIBLE);
                //支付方式不显示
                holder.mPayTypeTv.setVisibility(View.INVISIBLE);
                //显示取消按钮
                holder.mCancelTv.setVisibility(View.VISIBLE);
                //显示支付按钮
                holder.mPayTv.setVisibility(View.VISIBLE);
                holder.mCancelTv.setText("取消订单");
                mCancelStatus = 1;
                mPayStatus = 1;
            } else if ("1".equals(orderStatus)) {    //领养中
                holder.mOrderStatusTv.setText("领养中");
                //结束日期显示
                holder.mEndDateTv.setVisibility(View.VISIBLE);
                //获取支付日期
                String payDate = DateUtils.formatTime("yyyy-MM-dd",bean.getPayTime());
                holder.mClaimDateTv.setText("领养日期："+payDate);
                //到期日期为领养日期后一年
                holder.mEndDateTv.setText("到期日期："+DateUtils.beforeYear(payDate,1));
                //支付方式显示
                holder.mPayTypeTv.setVisibility(View.VISIBLE);
                // The payment-type text is fixed for every paid order and is not read from the
                // bean.
                holder.mPayTypeTv.setText("支付宝支付");
                //取消按钮，支付按钮不显示
                holder.mCancelTv.setVisibility(View.GONE);
                holder.mPayTv.setVisibility(View.GONE);
                mCancelStatus = 0;
                mPayStatus = 0;
            } else if ("2".equals(orderStatus)) {   //已到期
                holder.mOrderStatusTv.setText("到期");
                //结束日期显示
                holder.mEndDateTv.setVisibility(View.VISIBLE);
                //支付方式显示
                holder.mPayTypeTv.setVisibility(View.VISIBLE);
                //获取支付日期
                String payDate = DateUtils.formatTime("yyyy-MM-dd",bean.getPayTime());
                holder.mClaimDateTv.setText("领养日期："+payDate);
                holder.mEndDateTv.setText("到期日期："+DateUtils.beforeYear(payDate,1));
                holder.mPayTypeTv.setText("支付宝支付");

                //支付按钮不显示，取消按钮显示，且为删除按钮
                holder.mCancelTv.setVisibility(View.VISIBLE);
                holder.mPayTv.setVisibility(View.GONE);
                // In the expired and cancelled states the cancel view is reused as a delete
                // button; its click handler tells these apart from "0" by the status.
                holder.mCancelTv.setText("删除");
                mCancelStatus = 2;
                mPayStatus = 0;
            } else {    //已取消
                holder.mOrderStatusTv.setText("已取消");
                //领养日期显示已取消
                holder.mClaimDateTv.setText("领养日期：已取消");
                //结束日期，支付方式不显示
                holder.mEndDateTv.setVisibility(View.INVISIBLE);
                holder.mPayTypeTv.setVisibility(View.INVISIBLE);
                //显示取消按钮，且为删除按钮
                holder.mCancelTv.setVisibility(View.VISIBLE);
                //支付按钮不显示
                holder.mPayTv.setVisibility(View.GONE);
                holder.mCancelTv.setText("删除");
                mCancelStatus = 2;
                mPayStatus = 0;
            }
            //设置取消按钮，支付按钮的监听
            holder.mCancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In-adoption rows hide this button, and this check also keeps a tap from
                    // acting in that state. "0" cancels; "2" and every other status delete.
                    if (!"1".equals(orderStatus)) { //不是领养中状态
                        if ("0".equals(orderStatus)) {    //待支付状态，取消
                            if (mListener != null)
                                mListener.cancelOrder(position);
                        } else {    //已到期和已取消状态，删除
                            if (mListener != null)
                                mListener.deleteOrder(position);
                        }
                    }
                }
            });
            holder.mPayTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only orders awaiting payment ("0") forward a pay tap; in the other states
                    // the button is hidden and a tap does nothing.
                    if ("0".equals(orderStatus)) {    //待支付
                        if (mListener != null)
                            mListener.payOrder(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnClaimOrderAdapterListener(ClaimOrderAdapterListener listener) {
        this.mListener = listener;
    }

    /**
     * Finds every row view once by id when the holder is created, so each bind only sets values,
     * visibility and listeners.
     */
    class ClaimOrderViewHolder extends RecyclerView.ViewHolder {
        public TextView mOrderNumTv;    //订单编号
        public ImageView mSheepImg;   //羊图像
        public TextView mOrderStatusTv;   //订单状态
        public TextView mClaimDateTv;   //领养日期
        public TextView mEndDateTv;   //结束日期
        public TextView mPayTypeTv;   //支付方式
        public TextView mCancelTv;    //未支付情况下为取消按钮，到期和已取消情况下为删除按钮
        public TextView mPayTv;     //未支付情况下的支付按钮

        public ClaimOrderViewHolder(View itemView) {
            super(itemView);
            mOrderNumTv = (TextView)itemView.findViewById(R.id.claim_order_item_order_num_tv);
            mSheepImg = (ImageView)itemView.findViewById(R.id.claim_order_sheep_img);
            mOrderStatusTv = (TextView)itemView.findViewById(R.id.claim_order_item_order_status_tv);
            mClaimDateTv = (TextView)itemView.findViewById(R.id.claim_order_item_claim_date_tv);
            mEndDateTv = (TextView)itemView.findViewById(R.id.claim_order_item_end_tv);
            mPayTypeTv = (TextView)itemView.findViewById(R.id.claim_order_item_pay_type_tv);
            mCancelTv = (TextView)itemView.findViewById(R.id.claim_order_item_cancel_tv);
            mPayTv = (TextView)itemView.findViewById(R.id.claim_order_item_pay_tv);
        }
    }

}
