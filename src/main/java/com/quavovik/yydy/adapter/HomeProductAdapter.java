/*
 * Supplies an AdapterView with product rows sized for two per row, each a square image with a
 * title and a price line. The side of the square is computed once in the constructor from the
 * screen width and applied to the image again on every bind. Clicks go to an optional
 * OnItemClickListener, which receives the position and the product.
 */
package com.quavovik.yydy.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeProductAdapter extends BaseAdapter {

    private List<Product> mProductList = new ArrayList<>();
    private LayoutInflater mInflater;
    private OnItemClickListener mListener;
    /**
     * Side of each square image in pixels: the screen width minus 44 dp, halved. With a 1080-pixel
     * screen and 132 pixels for the 44 dp, it is (1080 - 132) / 2 = 474. Integer division drops an
     * odd pixel.
     */
    private int mItemWidth = 0;

    /**
     * The context must be an Activity, because the constructor casts it to one.
     */
    public HomeProductAdapter(Context context) {
        mInflater = LayoutInflater.from(context);

        ((Activity)context).getWindowManager();
        mItemWidth = (DeviceInfoUtils.getScreenWidth(context) - DimentionUtils.Dp2Px(context, 44)) / 2;

    }

    public interface OnItemClickListener{
        void onItemClick(int position, Product product);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public void setItems(List<Product> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        mProductList = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so edits made through it need
     * notifyDataSetChanged before they show.
     */
    public List<Product> getDatas() {
        return mProductList;
    }

    @Override
    public int getCount() {
        return mProductList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProductList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProductViewHolder holder;
        if (convertView == null) {
            holder = new ProductViewHolder();
            convertView = mInflater.inflate(R.layout.home_product_item_layout, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.home_product_item_img);
            holder.title = (TextView) convertView.findViewById(R.id.home_product_item_title);
            holder.price = (TextView) convertView.findViewById(R.id.home_product_item_price);
            convertView.setTag(holder);

        } else {
            holder = (ProductViewHolder) convertView.getTag();
        }

        // Recycled rows are resized as well, so every image stays square at mItemWidth.
        ViewGroup.LayoutParams params = holder.img.getLayoutParams();
        params.width = mItemWidth;
        params.height = mItemWidth;
        holder.img.setLayoutParams(params);


        final Product product = mProductList.get(position);
        if (product != null) {
            ImageLoader.getInstance().displayImage(product.getImage(), holder.img);
            holder.title.setText(product.getTitle());
            holder.price.setText("￥" + product.getSales());
        }

        // The click listener is attached only if one was registered before this row was bound. It
        // reports the bound position and the product, which may be null.
        if (mListener != null) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onItemClick(position, product);
                }
            });
        }
        return convertView;
    }

    class ProductViewHolder {
        ImageView img;
        TextView title;
        TextView price;
    }
}
