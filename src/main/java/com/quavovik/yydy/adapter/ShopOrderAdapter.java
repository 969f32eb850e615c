/*
 * Lists the products of an order, one row per entry of the list passed to setData. Each row shows
 * the product name, sale price, pay number and image.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.bean.ProductOrderBean;

import java.util.ArrayList;

/**
 * 商品订单中心Adapter 
 *
 */
public class ShopOrderAdapter extends RecyclerView.Adapter<ShopOrderAdapter.Holder> {

	private Context mContext;  
	private LayoutInflater mInflater; 
	private ArrayList<ProductOrderBean.ProductList> mDatas;//数据源
	/**
	 * Replaces the list without notifying the RecyclerView, so callers must call a notify method
	 * afterwards. Until a list is set, the adapter reports no rows.
	 */
	public void setData(ArrayList<ProductOrderBean.ProductList> data){
	    mDatas=data;
	}
	//构造函数
    public ShopOrderAdapter(Context context){
         this.mContext=context;
         mInflater = LayoutInflater.from(context);
    }

	// 点击事件
	public interface OnItemClickListener {
		void onItemClick(int position, Product product);
	}
	private OnItemClickListener mListener; 
	public void setOnItemClickListener(OnItemClickListener li) {
		this.mListener = li;
	}
 
	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated against the parent without attaching, so the row gets layout params suited to
		// the parent.
		View view = mInflater.inflate(R.layout.item_order_center_item, parent, false);
		Holder viewHolder = new ShopOrderAdapter.Holder(view);
          
        return viewHolder;
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
        // Positions past the end of the list leave the row as it is.
        if(position<mDatas.size()){
           ProductOrderBean.ProductList bean=mDatas.get(position);
           holder.mNameText.setText(bean.getProducts());
           // Sale and pay number are shown exactly as the bean returns them, after a yuan sign and
           // a multiplication sign. No hundredths conversion happens here.
           holder.mPriceText.setText("￥"+bean.getSale());
           holder.mNumText.setText("×"+bean.getPayNumber());
           ImageLoader.getInstance().displayImage(bean.getImage(), holder.mProPic);
        }
	}

 

	@Override
	public int getItemCount() {
		// One row per product; none while the list is unset.
		return mDatas == null ? 0 : mDatas.size();
	}
	 
	class Holder extends RecyclerView.ViewHolder {
		private ImageView mProPic;  
		private TextView mNameText,mNumText,mPriceText;  
	    private View mItemView;
        /**
         * Looks up the four child views once per inflated row, so binding only has to set their
         * contents.
         */
        public Holder(View itemView) {
        	super(itemView);
        	mProPic=(ImageView) itemView.findViewById(R.id.order_center_item_goods_img);
        	mPriceText=(TextView) itemView.findViewById(R.id.order_center_item_goods_price_tv);
       	   	mNumText=(TextView) itemView.findViewById(R.id.order_center_item_goods_number_tv);
       	   	mNameText=(TextView) itemView.findViewById(R.id.order_center_item_goods_title_tv);
       	   	mItemView=itemView;
        }
	}

}
