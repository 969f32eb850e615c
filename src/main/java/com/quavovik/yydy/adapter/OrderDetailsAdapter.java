/*
 * Binds each GoodsInfo in the list inherited from CommonAdapter to an order-details row that shows
 * image, name, price and quantity. getView keeps the row's child views in a holder stored as the
 * view's tag, so the findViewById lookups run only when a row is first inflated. The Universal
 * Image Loader singleton fetches the image asynchronously.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.GoodsInfo;

public class OrderDetailsAdapter extends CommonAdapter<GoodsInfo> {
    private Context mContext;

    public OrderDetailsAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderDetailsViewHolder holder = null;
        // A null convertView means there is no recycled row to reuse; otherwise the holder saved
        // in its tag already points at the four child views.
        if (convertView == null) {
            holder = new OrderDetailsViewHolder();
            convertView = View.inflate(mContext, R.layout.order_details_goods_list_item, null);
            holder.goodsImg = (ImageView) convertView.findViewById(R.id.order_details_item_goods_img);
            holder.goodsName = (TextView) convertView.findViewById(R.id.order_details_item_goods_name_tv);
            holder.goodsPrice = (TextView) convertView.findViewById(R.id.order_details_item_goods_price_tv);
            holder.goodsNum = (TextView) convertView.findViewById(R.id.order_details_item_goods_number_tv);
            convertView.setTag(holder);
        } else {
            holder = (OrderDetailsViewHolder) convertView.getTag();
        }

        GoodsInfo goodsInfo = mList.get(position);
        if (goodsInfo != null) {
            String goodsImgUrl = goodsInfo.getGoodsImgUrl();
            ImageLoader.getInstance().displayImage(goodsImgUrl, holder.goodsImg);
            holder.goodsName.setText(goodsInfo.getGoodsName());
            // The price is wrapped as ￥ + price string + 元, and the quantity below is shown as ×3
            // for a buy count of 3.
            holder.goodsPrice.setText("￥" + goodsInfo.getPriceStr() + "元");
            String goodsNum = String.valueOf(goodsInfo.getBuyNum());
            holder.goodsNum.setText("×" + goodsNum);
        }

        return convertView;
    }

    class OrderDetailsViewHolder {
        public ImageView goodsImg;
        public TextView goodsName;
        public TextView goodsPrice;
        public TextView goodsNum;
    }
}
