/*
 * Lists the user's orders in a RecyclerView, one row per ProductOrderBean, showing the first
 * product, the total quantity and amount, and action buttons chosen from the order's pay status
 * and order status. Binding maps the server's order status codes to OrderStatus strings and writes
 * them back into the bean, and the click handlers later read that stored status to choose an
 * action. Cancelling, deleting and confirming receipt first go through an UpdateDialog. The
 * clicked order is kept in mOrderInfo until setUpdate, on confirmation, sends a uid/token/oid
 * request through OrderDetails. OrderDetails reports success back to this adapter, which asks its
 * owner to reload through flushList.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.ConfirmOrderActivity;
import com.quavovik.yydy.activity.orderDetails.OrderDetails;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.bean.OrderInfoBean;
import com.quavovik.yydy.bean.OrderStatus;
import com.quavovik.yydy.bean.ProductOrderBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.dialog.UpdateDialog;
import com.quavovik.yydy.productsReviews.ProductReviewActivity;
import com.quavovik.yydy.utils.StartActivityUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCenterAdapter extends RecyclerView.Adapter<OrderCenterAdapter.OrderCenterViewHolder> implements
		UpdateDialog.UpdateInter, OrderDetails.OnOrderDetailsListener {

	private Context mContext;
	private OnItemClickListener mListener;
    private UpdateDialog mDialog;
	private List<ProductOrderBean> mDataList = new ArrayList<ProductOrderBean>();
	/**
	 * The order of the most recent button click; setUpdate acts on it, so a handler must set it
	 * before the dialog is confirmed.
	 */
	private ProductOrderBean mOrderInfo;
	private OrderDetails mDetails;
    private DialogLoadingDialog mLoading;
	private OrderCenterAdapterListener mOrderListener;

    public OrderCenterAdapter(Context context) {
		mContext = context;
		mDialog = new UpdateDialog(context);
        mLoading = new DialogLoadingDialog(context);
		// OrderDetails shares the loading dialog and calls back into this adapter with its
		// results.
		mDetails = new OrderDetails(mLoading);
		mDetails.setOnOrderDetailsListener(this);
	}

	public void setItems(List<ProductOrderBean> dataList) {
		// A null list is ignored and the current rows stay; any other list is kept by reference,
		// not copied.
		if (dataList != null) {
			mDataList = dataList;
			notifyDataSetChanged();
		}
	}

	@Override
	public OrderCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_center_item_layout, parent, false);
		OrderCenterViewHolder holder = new OrderCenterViewHolder(view);
		return holder;
	}

	@Override
	public void onBindViewHolder(OrderCenterViewHolder holder, final int position) {

		if (position < mDataList.size()) {
			// Holders are recycled, so every action button is hidden first and then shown only by
			// the status branch below.
			holder.mRetText.setVisibility(View.GONE);
			holder.mPayTv.setVisibility(View.GONE);
			holder.mCancelTv.setVisibility(View.GONE);
			ProductOrderBean bean = mDataList.get(position);
			// Only the first product is shown in the row, so each order is expected to have at
			// least one product.
			ProductOrderBean.ProductList p = bean.getProductList().get(0);
			holder.mNameText.setText(p.getProducts());
			holder.mPriceText.setText("￥" + p.getSale());
			holder.mNumText.setText("×" + p.getPayNumber());
			ImageLoader.getInstance().displayImage(p.getImage(), holder.mProPic);
			holder.mOrderNumTv.setText(String.format(
                    FreeSheep.getInstance().getString(R.string.order_center_order_num),
                    bean.getId()));
			// 得到产品总数量
			int sum = 0;
			// Quantities arrive as strings and are summed as ints, e.g. "2" and "3" give 5; a
			// non-numeric value throws NumberFormatException.
			for (int i = 0; i < bean.getProductList().size(); i++) {
				sum += Integer.parseInt(bean.getProductList().get(i).getPayNumber());
			}

			String totalStr = String.format(
                    FreeSheep.getInstance().getString(R.string.order_center_order_total_price),
                    ""+sum, Utils.parseFloat(bean.getAmount()));

			holder.mTotalTv.setText(totalStr);
			String payStatus = bean.getPayStatus();
            String orderStatus = bean.getOrderStatus();
            // 将接口返回的状态码映射为OrderStatus
            switch (orderStatus) {
                case "0":
                    orderStatus = OrderStatus.WAIT_PAY.toString();
                    break;
                case "1":
                    orderStatus = OrderStatus.WAIT_SEND.toString();
                    break;
                case "2":
                    orderStatus = OrderStatus.WAIT_RECEIVED.toString();
                    break;
                case "3":
                    orderStatus = OrderStatus.FINISH.toString();
                    break;
            }
            // With pay status "1" the order status decides the buttons; "0" is always shown as
            // awaiting payment; any other pay status is shown as cancelled with a delete button.
            if ("1".equals(payStatus)) {
                if (OrderStatus.WAIT_PAY.toString().equals(orderStatus)) {
                    holder.mRetText.setVisibility(View.GONE);
                    holder.mPayTv.setVisibility(View.VISIBLE);
                    holder.mCancelTv.setVisibility(View.VISIBLE);
                    holder.mCancelTv.setText(R.string.order_center_cancel_order);
                    holder.mOrderStatusTv.setText(R.string.order_center_wait_pay);
                    holder.mPayTv.setText(R.string.order_center_pay);
                    // Each branch writes the normalized status back into the bean, and
                    // cancelOperate, payOperate and retroation read that value.
                    bean.setOrderStatus(OrderStatus.WAIT_PAY.toString());
                } else if (OrderStatus.WAIT_SEND.toString().equals(orderStatus)) {
                    holder.mRetText.setVisibility(View.GONE);
                    holder.mPayTv.setVisibility(View.GONE);
                    holder.mCancelTv.setVisibility(View.GONE);
                    holder.mOrderStatusTv.setText(R.string.order_details_wait_send);
                    bean.setOrderStatus(OrderStatus.WAIT_SEND.toString());
                } else if (OrderStatus.WAIT_RECEIVED.toString().equals(orderStatus)) {
                    holder.mRetText.setVisibility(View.GONE);
                    // For an order awaiting receipt, the pay button is reused as the
                    // confirm-receipt button.
                    holder.mPayTv.setVisibility(View.VISIBLE);
                    holder.mCancelTv.setVisibility(View.GONE);
                    holder.mOrderStatusTv.setText(R.string.order_details_wait_receive);
                    holder.mPayTv.setText(R.string.order_details_confirm_receive);
                    bean.setOrderStatus(OrderStatus.WAIT_RECEIVED.toString());
                } else if (OrderStatus.FINISH.toString().equals(orderStatus)) {
                    holder.mPayTv.setVisibility(View.GONE);
                    holder.mCancelTv.setVisibility(View.VISIBLE);
                    // A finished order shows the review button and reuses the cancel button as
                    // delete.
                    holder.mRetText.setVisibility(View.VISIBLE);
                    holder.mCancelTv.setText(R.string.order_details_delete);
                    holder.mOrderStatusTv.setText(R.string.order_details_finish);
                    bean.setOrderStatus(OrderStatus.FINISH.toString());
                }
			} else if ("0".equals(payStatus)) {
				holder.mRetText.setVisibility(View.GONE);
				holder.mPayTv.setVisibility(View.VISIBLE);
				holder.mCancelTv.setVisibility(View.VISIBLE);
				holder.mCancelTv.setText(R.string.order_center_cancel_order);
				holder.mOrderStatusTv.setText(R.string.order_center_wait_pay);
				holder.mPayTv.setText(R.string.order_center_pay);
				bean.setOrderStatus(OrderStatus.WAIT_PAY.toString());
			} else {
				holder.mRetText.setVisibility(View.GONE);
				holder.mPayTv.setVisibility(View.GONE);
				holder.mCancelTv.setVisibility(View.VISIBLE);
				holder.mCancelTv.setText(R.string.order_details_delete);
				holder.mOrderStatusTv.setText(R.string.order_details_cancel);
				bean.setOrderStatus(OrderStatus.CANCEL.toString());
			}
			// Stores the bean, with its status now normalized, back at its index.
			mDataList.set(position, bean);

			// The listeners capture the bound position and look up mDataList only when clicked.
			holder.mCancelTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelOperate(position);
				}
			});

			holder.mPayTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payOperate(position);
				}
			});

			holder.mRetText.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					retroation(position);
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
		}
	}

	/**
	 * Acts only on finished orders, opening ProductReviewActivity with the whole bean under
	 * "ORDER".
	 */
	private void retroation(final int position) {
		mOrderInfo = mDataList.get(position);
		if (mOrderInfo != null) {
			String status = mOrderInfo.getOrderStatus();
			if (status == OrderStatus.FINISH.toString()) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("ORDER", mOrderInfo);
				StartActivityUtils.startActivity(mContext, ProductReviewActivity.class, bundle,
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			}
		}
	}

	/**
	 * An unpaid order prompts a cancel, and a finished or cancelled one prompts a delete; any
	 * other status does nothing. Passing this to show makes confirmation call setUpdate.
	 */
	private void cancelOperate(final int position) {
		mOrderInfo = mDataList.get(position);
        Logger.i(mOrderInfo.toString());
		if (mOrderInfo != null) {
			String status = mOrderInfo.getOrderStatus();
			if (status == OrderStatus.WAIT_PAY.toString()) {
				mDialog.setTitleText("取消订单");
				mDialog.setHintText("确定要取消订单吗？");
				mDialog.show(this);
			} else if (status == OrderStatus.FINISH.toString() || status == OrderStatus.CANCEL.toString()) {
				mDialog.setTitleText("删除订单");
				mDialog.setHintText("确定要删除订单吗？");
				mDialog.show(this);
			}
		}
	}

	/**
	 * An unpaid order opens ConfirmOrderActivity with its id, amount and joined product names; an
	 * order awaiting receipt asks for confirmation through the dialog instead.
	 */
	private void payOperate(final int position) {
		mOrderInfo = mDataList.get(position);
		if (mOrderInfo != null) {
			String status = mOrderInfo.getOrderStatus();
			if (status == OrderStatus.WAIT_PAY.toString()) {
				Bundle bundle = new Bundle();
				bundle.putString("bundle_submit_order_num", mOrderInfo.getId());
				bundle.putString("bundle_submit_order_price", mOrderInfo.getAmount());
				bundle.putString("bundle_submit_order_goods_name", getOrderName(mOrderInfo));
				StartActivityUtils.startActivity(mContext, ConfirmOrderActivity.class, bundle,
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			} else if (status == OrderStatus.WAIT_RECEIVED.toString()) {
				mDialog.setTitleText("确认收货");
				mDialog.setHintText("确定收取到商品了吗？");
				mDialog.show(this);
			}
		}
	}

	/**
	 * Joins product names with "+", e.g. "Tea" and "Cup" give "Tea+Cup"; an empty product list
	 * gives "".
	 */
	private String getOrderName(ProductOrderBean orderInfo) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < orderInfo.getProductList().size(); i++) {
			if (i == 0) {
				sb.append(orderInfo.getProductList().get(i).getProducts());
			} else {
				sb.append("+" + orderInfo.getProductList().get(i).getProducts());
			}
		}
		return sb.toString();
	}

	@Override
	public void setUpdate() {
		String status = mOrderInfo.getOrderStatus();
		if (status == OrderStatus.WAIT_PAY.toString()) {
			// 取消订单
			JSONObject json = getJson();
            if (json == null) {
                return;
            }
			mDetails.cancelOrder(json);
		} else if (status == OrderStatus.FINISH.toString() || status == OrderStatus.CANCEL.toString()) {
			// 删除订单
			JSONObject json = getJson();
            if (json == null) {
                return;
            }
			mDetails.deleteOrder(json);
		} else if (status == OrderStatus.WAIT_RECEIVED.toString()) {
			// 确认收货
			JSONObject json = getJson();
            if (json == null) {
                return;
            }
			mDetails.confirmReceive(json);
		}

		// The dialog closes once the request has been handed to OrderDetails.
		if (mDialog != null) {
			mDialog.cancel();
		}

	}

	@Override
	public void setFinish() {
		// Declining the dialog only closes it; mOrderInfo keeps the last clicked order.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	private JSONObject getJson() {
		String uid = FreeSheep.getInstance().getUserId_2();
		String token = FreeSheep.getInstance().getToken();
        // The context is cast to Activity, so the adapter must be built with one; when the login
        // check reports a timeout, null is returned and no request is sent.
        if (Utils.loginTimeOut(uid, token, (Activity) mContext)) {
            return null;
        }
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("token", token);
			json.put("oid", mOrderInfo.getId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	@Override
	public int getItemCount() {
		return mDataList.size();
	}

	/**
	 * Both field groups look up some of the same view ids, e.g. mGoodsImg and mProPic are both
	 * order_center_item_goods_img; binding writes through the private group.
	 */
	class OrderCenterViewHolder extends RecyclerView.ViewHolder {
		public LinearLayout mItemLayout;
		public TextView mOrderNumTv;
		public TextView mOrderStatusTv;
		public ImageView mGoodsImg;
		public TextView mGoodsTitleTv;
		public TextView mGoodsPriceTv;
		public TextView mGoodsNumTv;
		public TextView mTotalTv;
		public TextView mCancelTv;
		public TextView mPayTv;

		private ImageView mProPic;
		private TextView mPriceText;
		private TextView mNumText;
		private TextView mNameText;
		private TextView mRetText;

		public OrderCenterViewHolder(View itemView) {
			super(itemView);
			mItemLayout = (LinearLayout) itemView.findViewById(R.id.order_center_item_layout);
			mOrderNumTv = (TextView) itemView.findViewById(R.id.order_center_item_order_num_tv);
			mOrderStatusTv = (TextView) itemView.findViewById(R.id.order_center_item_order_status_tv);
			mGoodsImg = (ImageView) itemView.findViewById(R.id.order_center_item_goods_img);
			mGoodsTitleTv = (TextView) itemView.findViewById(R.id.order_center_item_goods_title_tv);
			mGoodsPriceTv = (TextView) itemView.findViewById(R.id.order_center_item_goods_price_tv);
			mGoodsNumTv = (TextView) itemView.findViewById(R.id.order_center_item_goods_number_tv);
			mTotalTv = (TextView) itemView.findViewById(R.id.order_center_item_total_tv);
			mCancelTv = (TextView) itemView.findViewById(R.id.order_center_item_cancel_tv);
			mPayTv = (TextView) itemView.findViewById(R.id.order_center_item_pay_tv);

			mProPic = (ImageView) itemView.findViewById(R.id.order_center_item_goods_img);
			mPriceText = (TextView) itemView.findViewById(R.id.order_center_item_goods_price_tv);
			mNumText = (TextView) itemView.findViewById(R.id.order_center_item_goods_number_tv);
			mNameText = (TextView) itemView.findViewById(R.id.order_center_item_goods_title_tv);
			mRetText = (TextView) itemView.findViewById(R.id.order_center_item_ret_tv);

		}
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	public interface OnItemClickListener {
		public void itemClickListener(int position);
	}

	/**
	 * These OrderDetails callbacks are left empty, since this adapter uses OrderDetails only to
	 * cancel, delete and confirm receipt.
	 */
	@Override
	public void orderDetailsListener(OrderInfoBean bean) {

	}

	@Override
	public void goodsInfoListener(List<GoodsInfo> goodsInfoList) {

	}

	@Override
	public void addressInfoListener(AddressInfoBean addressInfoBean) {

	}

	@Override
	public void receivedSuccessListener() {
		// Each success callback asks the owner to reload the list; with no listener set, nothing
		// happens.
		if (mOrderListener != null) {
			mOrderListener.flushList();
		}
	}

	@Override
	public void cancelOrderSuccessListener() {
		if (mOrderListener != null) {
			mOrderListener.flushList();
		}
	}

	@Override
	public void deleteOrderSuccessListener() {
		if (mOrderListener != null) {
			mOrderListener.flushList();
		}
	}

	public void setOrderCenterAdapterListener(OrderCenterAdapterListener listener) {
		mOrderListener = listener;
	}

	/**
	 * Implemented by the screen that owns the adapter, so it can refetch orders after a cancel,
	 * delete or confirm-receipt succeeds.
	 */
	public interface OrderCenterAdapterListener {
		public void flushList();
	}
}
