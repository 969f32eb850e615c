/*
 * Binds a Vector of GoodsInfo items to item_trolley rows, showing each item's image, title, price
 * and purchase count, and lets the user raise or lower that count. Each inflated row gets one
 * ViewHolder, stored as the view's tag, and getView rebinds it to the current item and position on
 * every call. A count change updates the row's text and is passed to the abstract countChange,
 * which a subclass implements. mClaimType is fixed by the constructor: above 0 it hides the
 * quantity layout, and exactly 2 shows the real price struck through with a price of zero.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hc.imageview.SqrtImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.utils.ToastUtils;

import java.text.DecimalFormat;
import java.util.Vector;

public abstract class OrderAdapter extends BaseAdapter {
	private Context context;
	private Vector<GoodsInfo> goods;
	boolean isOne = false;
	private int mClaimType = 0;
	private DialogLoadingDialog mLoading;

	public OrderAdapter(Context context, Vector<GoodsInfo> goods, boolean isOne, int claimType) {
		super();
		// A null list is replaced by an empty Vector, so getCount returns 0 instead of failing.
		if (goods == null) {
			goods = new Vector<GoodsInfo>();
		}
		this.context = context;
		this.goods = goods;
		this.isOne = isOne;
		mClaimType = claimType;
		mLoading = new DialogLoadingDialog(context);
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public GoodsInfo getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 供获取前台的商品
	 */
	public Vector<GoodsInfo> getGoods() {
		// Returns the same Vector the rows are built from, so whatever a caller sees or changes is
		// what the adapter displays.
		return goods;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_trolley, null);
			holder = new ViewHolder();
			holder.ivCover = (SqrtImageView) convertView.findViewById(R.id.ic_cover);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvOriginal = (TextView) convertView.findViewById(R.id.tv_original);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			holder.vMinus = convertView.findViewById(R.id.btn_minus);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.vPlus = convertView.findViewById(R.id.btn_plus);
			holder.mBuyNumLayout = (LinearLayout)convertView.findViewById(R.id.products_order_item_num_layout);
			holder.mOldPrice = (TextView)convertView.findViewById(R.id.products_order_item_del_tv);
			holder.tvOrderNum = (TextView) convertView.findViewById(R.id.tv_order_num);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_product_num);
			holder.tvProductAdd = (TextView) convertView.findViewById(R.id.tv_order_product_add);
			holder.mAddLayout = (LinearLayout)convertView.findViewById(R.id.tv_order_product_add_layout);
			holder.tvProductMinus = (TextView) convertView.findViewById(R.id.tv_order_product_minus);
			holder.mMinusLayout = (LinearLayout)convertView.findViewById(R.id.tv_order_product_minus_layout);
			holder.tvOrderBuyNum = (TextView) convertView.findViewById(R.id.tv_order_buy_num);
			holder.mOriginPrice = (TextView)convertView.findViewById(R.id.tv_price_orig);
			// These mClaimType settings run only when a row is first inflated; recycled rows keep
			// them, which works because mClaimType never changes after construction.
			if(mClaimType>0){
				holder.mBuyNumLayout.setVisibility(View.GONE);
			}
			if(mClaimType==2){
				holder.mOldPrice.setVisibility(View.VISIBLE);
				holder.mOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled holder may still show another position, so setData rewrites every field and
		// resets position before the row is returned.
		holder.setData(goods.get(position), position);

		return convertView;
	}
	
	public abstract void countChange(int position, int change);

	private class ViewHolder implements View.OnClickListener {
		private SqrtImageView ivCover;
		private TextView tvTitle;
		private TextView tvOriginal;
		private TextView tvPrice;
		private View vMinus;
		private TextView tvCount;
		private View vPlus;
		private LinearLayout mBuyNumLayout;
		private TextView mOldPrice;
		private TextView tvOrderNum;
		private TextView tvNum;
		private TextView tvProductAdd;
		private LinearLayout mAddLayout;
		private TextView tvProductMinus;
		private LinearLayout mMinusLayout;
		private TextView tvOrderBuyNum;
		private TextView mOriginPrice;
		/**
		 * Mirrors the bound item's buy number; setData reloads it from getBuyNum on every bind.
		 */
		private int count = 1;
		private int position;
		
		public void setData(GoodsInfo good, int position) {
			this.position = position;
			ImageLoader.getInstance().displayImage(good.getGoodsImgUrl(), ivCover);
			tvTitle.setText(good.getGoodsTitle());
			tvOriginal.setText("¥GoodsInfo没提供");
			tvOriginal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvOriginal.setVisibility(View.GONE);
			// The pattern always gives two decimals, e.g. 3.5 becomes "3.50" and 0.2 becomes
			// "0.20".
			DecimalFormat df = new DecimalFormat("####0.00");
			tvPrice.setText("¥" + df.format(good.getPrice()));
			// For claim type 2 the real price moves to the struck-through mOldPrice and the
			// displayed price becomes zero.
			if(mClaimType ==2){
				mOldPrice.setText("¥" + df.format(good.getPrice()));
				tvPrice.setText("¥0");
			}
			// The original price appears only when it is nonzero and differs from the price, e.g.
			// 20 against 15 shows "20" struck through, while 0 or equal values hide it.
			if(good.getOriginPrice()!=0 && good.getOriginPrice()!=good.getPrice()){
				mOriginPrice.setText(""+good.getOriginPrice());
				mOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				mOriginPrice.setVisibility(View.VISIBLE);
			} else {
				mOriginPrice.setVisibility(View.GONE);
			}
			// The holder is the click listener, so onClick reads the position set by the latest
			// bind.
			vMinus.setOnClickListener(this);
			vPlus.setOnClickListener(this);
			mAddLayout.setOnClickListener(this);
			mMinusLayout.setOnClickListener(this);
			count = good.getBuyNum();
			tvCount.setText(String.valueOf(count));
			tvNum.setText("✕ " + String.valueOf(count));
			tvOrderBuyNum.setText(String.valueOf(count));
		}
		
		/**
		 * 改变数量
		 * @param position 商品位置
		 * @param change -1为减少 +1为增加
		 */
		private void changeCount(int position,int change){
			// Only the local count and its two views change here; the GoodsInfo is not touched,
			// and setData reloads count from getBuyNum on the next bind.
			count += change;
			tvCount.setText(String.valueOf(count));
			tvOrderBuyNum.setText(String.valueOf(count));
			countChange(position, change);
		}

		@Override
		public void onClick(View v) {
			// The layout controls and the buttons behave the same: plus always adds 1, and minus
			// at a count of 1 shows a toast instead of reaching 0.
			switch (v.getId()) {
			case R.id.tv_order_product_minus_layout:
				if (count == 1) {
					ToastUtils.makeText(context, "不能再减少了", Toast.LENGTH_SHORT).show();
				} else {
					changeCount(position, -1);
				}
				break;
			case R.id.tv_order_product_add_layout:
				changeCount(position, 1);
				break;
			case R.id.btn_minus:
				if (count == 1) {
					ToastUtils.makeText(context, "不能再减少了", Toast.LENGTH_SHORT).show();
				} else {
					changeCount(position, -1);
				}
				break;
			case R.id.btn_plus:
				changeCount(position, 1);
				break;
			}
		}
		
	}

}
