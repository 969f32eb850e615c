/*
 * Shows a list of products in a RecyclerView, with an optional header view at adapter position 0.
 * When a header is set, every count and index shifts by one: getItemCount adds one,
 * getItemViewType returns TYPE_HEADER for position 0, and getRealPosition subtracts one before the
 * product list is read. All product rows share the view type held in type, which chooses one of
 * two row layouts. In a GridLayoutManager the header fills a whole row. Each product row shows its
 * first image in a square cover, prices stored in hundredths, and a click callback that carries
 * the product's position.
 */
package com.quavovik.yydy.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.utils.DeviceInfoUtils;
import com.quavovik.yydy.utils.DimentionUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 商品列表Adapter 
 *
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private ArrayList<Product> products;
	private View mHeaderView;//头部View
	public  final static int   TYPE_HEADER = 0;//头部
	public  final static int   TYPE_LIST = 1;//列表
	public  final static int   TYPE_SQRT = 2;//方形
	private int type = TYPE_LIST;
	private int mItemWidth = 0; // item的子item宽
	private LayoutInflater inflater;
	
	public ShopAdapter(Context context,ArrayList<Product> datas) {
		this.context = context;
		this.products = datas;
		this.inflater = LayoutInflater.from(context);
		// Square cover size shared by every product row: the screen width minus Dp2Px(44), halved.
		// For example, a 1080 px screen with Dp2Px returning 132 gives 474 px.
		mItemWidth = (DeviceInfoUtils.getScreenWidth(context)
				- DimentionUtils.Dp2Px(context, 44.0F)) / 2;
	}

	// 点击事件
	public interface OnItemClickListener {
		void onItemClick(int position, Product product);
	}  
	private OnItemClickListener mListener;
	public void setOnItemClickListener(OnItemClickListener li) {
		this.mListener = li;
	} 
 
	//设置头部View
	public void setHeaderView(View headerView) {
		this.mHeaderView = headerView;
		// The header takes position 0 and moves every product down one slot, so the insertion is
		// reported at 0.
		notifyItemInserted(0);
	}
	public View getHeaderView() {
		return mHeaderView;
	}
	//设置数据源
	public void addDatas(ArrayList<Product> datas) {
		// Appends to the same list object that was passed to the constructor, then redraws every
		// row.
		this.products.addAll(datas);
		notifyDataSetChanged();
	}
	
	@Override
	public int getItemViewType(int position) {
		// With a header, position 0 is TYPE_HEADER and every later position gets type. Without a
		// header, every position gets type.
		return  mHeaderView == null ? type : position == 0 ? TYPE_HEADER : type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		Holder holder;  
        // 中间布局文件 
        if (mHeaderView != null && viewType == TYPE_HEADER) {
        	holder = new Holder(mHeaderView);
            return holder;
        } 
        View layout;
		// TYPE_LIST uses item_shop. TYPE_SQRT, or any other value set through setType, uses
		// item_shop2.
		if(viewType == TYPE_LIST){
			layout = inflater.inflate(R.layout.item_shop, null, false);
		}else{
			layout = inflater.inflate(R.layout.item_shop2, null, false);
		}
		holder = new Holder(layout);
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		// The header row has nothing to bind.
		if (getItemViewType(position) == TYPE_HEADER) {
            // 头部布局
            return;
        }
        //行布局 
        final int pos = getRealPosition(viewHolder); 
        // getRealPosition removes the header offset. For example, layout position 3 with a header
        // reads products index 2.
        final Product data = products.get(pos);
        if (viewHolder instanceof Holder) {
        	((Holder) viewHolder).setData(products.get(pos));
            // The click listener is attached only during binding, so a listener set later takes
            // effect only when rows are rebound. pos and data keep the values captured at this
            // bind.
            if (mListener != null) {
            	viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos, data);
                    }
                });
              } 
        }
	}
	
	public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

	@Override
	public int getItemCount() {
		// The header counts as one extra item on top of the products.
		return  mHeaderView == null ? products.size() : products.size()+1;
	}
	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid needs this. The header returns the full span count so it fills its own row,
        // and each product takes one span. The layout manager must already be set on the
        // RecyclerView when the adapter is attached.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER)
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
	}
	
	/**1:List,设置真实数据的类型*/
	public void setType(int type) {
		// Changes only the view type reported for product rows. Nothing is notified, so visible
		// rows keep their layout until they are rebound.
		this.type = type;
	}

	class Holder extends RecyclerView.ViewHolder {
		private ImageView ivCover;
		private TextView tvTitle;
		private TextView tvLocation;
		private TextView tvPrice;
		private TextView tvBuyer;
		private TextView tvExpress;
		public Holder(View convertView) {
			super(convertView);
			// The header holder skips these lookups and leaves every field null. onBindViewHolder
			// returns before setData for the header position.
			if(itemView != mHeaderView){
				ivCover = (ImageView)convertView.findViewById(R.id.iv_cover);
				tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				tvLocation = (TextView)convertView.findViewById(R.id.tv_location); 
				tvExpress = (TextView)convertView.findViewById(R.id.tv_express); 
				tvPrice = (TextView)convertView.findViewById(R.id.tv_price); 
				tvBuyer = (TextView) convertView.findViewById(R.id.tv_sales);  
				// Makes the cover a square of mItemWidth on each side.
				ViewGroup.LayoutParams params = ivCover.getLayoutParams();
				params.width = mItemWidth;
				params.height = mItemWidth;
				ivCover.setLayoutParams(params); 
			}
		}

		public void setData(Product product) {
			// Takes the first image URL, so the product must have at least one image.
			String pic = product.getImages().get(0);
			ImageLoader.getInstance().displayImage(pic, ivCover); 
			tvTitle.setText(product.getTitle());
			tvLocation.setText(product.getFrom());
			DecimalFormat df = new DecimalFormat("####0.00");
			// Prices are stored in hundredths: an express price of 1250 shows as ¥12.50, and 0
			// shows the free-shipping text instead.
			tvExpress.setText(product.getPriceExpress() == 0 ? "包邮" : "¥" + df.format(product.getPriceExpress() * 0.01f));
			tvPrice.setText(df.format(product.getPrice() * 0.01f));
			String str = context.getResources().getString(R.string.sold);
			// The sold string resource is a format pattern that receives the sales count.
			tvBuyer.setText(String.format(str, product.getSales()));
		}

	}

}
