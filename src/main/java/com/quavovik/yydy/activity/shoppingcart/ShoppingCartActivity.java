/*
 * Shows the user's cart in a RecyclerView loaded through the ShoppingCart singleton with the
 * cached uid and token. Pull-to-refresh and every successful cart operation reload it. Checkout is
 * a chain: the buy button joins all item ids and asks Inventorys for stock, getInventorysSuccess
 * checks every item against its stock and then sends one FlushShoppingCart request per item, and
 * flushSuccess counts replies and opens the order screen once all have arrived. mDataList is the
 * shared state that the adapter callbacks, the cart singleton and this chain all read and replace.
 * One loading dialog is shared by every request helper.
 */
package com.quavovik.yydy.activity.shoppingcart;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.base.BaseCompatNoTitleActivity;
import com.quavovik.yydy.activity.shop.Inventory;
import com.quavovik.yydy.activity.shop.ProductsOrderActivity;
import com.quavovik.yydy.adapter.ShoppingCartAdapter;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.shoopingcart.ShoppingCart;
import com.quavovik.yydy.shoopingcart.inter.InitShoppingCartListener;
import com.quavovik.yydy.shoopingcart.inter.OperateShoppingCartInfoListener;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:购物车
 */
public class ShoppingCartActivity extends BaseCompatNoTitleActivity
		implements
			SwipeRefreshLayout.OnRefreshListener,
			ShoppingCartAdapter.OnItemClickListener,
			InitShoppingCartListener,
			OperateShoppingCartInfoListener,
			FlushShoppingCart.FlushShoppingCartListener,
			ShoppingCartAdapter.TotalPriceChangeListener,
			Inventory.OnGetInventoryListener, Inventorys.OnInventorysListener {
	/** 返回键 */
	private MaterialRippleLayout mBack;
	/** 标题 */
	private TextView mTitle;

	/**
	 * Select-all box; toggling it sets every adapter item to the same checked state.
	 */
	private CheckBox mAllCheck;

	/** 滑动刷新的组件 */
	private SwipeRefreshLayout mRefreshLayout;
	/** 购物车显示购物车item的控件 */
	private RecyclerView mRecyclerView;
	/** 购买 */
	private TextView mBuyNow;
	/** 没有数据的时候显示的控件 */
	private TextView mNoDataTv;
	/** 购物车中item的adapter */
	private ShoppingCartAdapter mAdapter;
	/** 加载提示的控件 */
	private DialogLoadingDialog mLoading;
	/** 购物车的总价格 */
	private TextView mTotalPrice;
	/** 请求网络操作购物车的数据 */
	private ShoppingCart mShoppingCart;
	/** 购物车中的数据 */
	private Vector<GoodsInfo> mDataList;
	/** 更新购物车的网络请求 */
	private FlushShoppingCart mFlush;

	/**
	 * Gets one entry per successful cart flush; flushSuccess compares its size with the cart size.
	 * Cleared on each buy click.
	 */
	private List<String> mFlagList = new ArrayList<String>();
	/** 获取库存量 */
	private Inventorys mInventory;

	private RelativeLayout mAllCheckLayout;

	@Override
	protected void create() {
		super.create();
		setContentView(R.layout.activity_shopping_cart);
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR adds the translucent-status flag without clearing the window's other flags.
		winParams.flags |= bits;
		win.setAttributes(winParams);
		mLoading = new DialogLoadingDialog(this);

		// Built in create(), so the inventory helper and its listener exist before initView can
		// trigger a buy click.
		mInventory = new Inventorys(mLoading);
		mInventory.setOnInventorysListener(this);
	}

	@Override
	protected void initView() {
		super.initView();
		mTitle = (TextView) findViewById(R.id.no_bar_activity_title);
		mBack = (MaterialRippleLayout) findViewById(R.id.no_bar_title_back_layout);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.shopping_cart_refresh_layout);
		mRecyclerView = (RecyclerView) findViewById(R.id.shopping_cart_recycle_view);
		mBuyNow = (TextView) findViewById(R.id.shopping_cart_buy_now_tv);
		mNoDataTv = (TextView) findViewById(R.id.shopping_cart_no_data_tv);
		mTotalPrice = (TextView) findViewById(R.id.shopping_cart_total_price_tv);
		mNoDataTv.setVisibility(View.GONE);
		mShoppingCart = ShoppingCart.getInstance(mLoading);
		// Both listeners are registered before getData, because the load result returns through
		// initCartListener and the loading callbacks.
		mShoppingCart.setInitShoppingCartListener(this);
		mShoppingCart.setOperateShoppingCartInfoListener(this);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		getData();
		mAdapter = new ShoppingCartAdapter(this);
		mAdapter.setmPriceListener(this);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(this);
		mTitle.setText(R.string.shopping_cart_text);
		Utils.setRefreshViewColor(mRefreshLayout);
		mFlush = new FlushShoppingCart(mLoading);
		mFlush.setOnFlushShoppingCartListener(this);

		mAllCheckLayout = (RelativeLayout) findViewById(R.id.cart_allck_item_check_layout);
		mAllCheck = (CheckBox) findViewById(R.id.cart_all_item_cb);
	}

	/**
	 * 用缓存的uid 和 token 请求购物车数据
	 */
	private void getData() {
		String uid = FreeSheep.getInstance().getUserId_2();
		String token = FreeSheep.getInstance().getToken();
		// A request is sent only when Utils.loginTimeOut returns false for the cached uid and
		// token.
		if (!Utils.loginTimeOut(uid, token, this)) {
			JSONObject json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("token", token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mShoppingCart.initShoppingCart(json);
		}
	}

	@Override
	protected void initEvent() {
		super.initEvent();
		mRefreshLayout.setOnRefreshListener(this);
		mBuyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 购物车还没加载
				if (mDataList == null) {
					// A tap before the cart has loaded does nothing.
					return;
				}
				StringBuilder sb = new StringBuilder();
				mFlagList.clear();
				// Joins the ids of all items, not only checked ones, with no leading comma: ids 5,
				// 8 and 9 give "5,8,9".
				for (int i = 0; i < mDataList.size(); i++) {
					if (i == 0) {
						sb.append(mDataList.get(i).getId());
					}
					else {
						sb.append("," + mDataList.get(i).getId());
					}
				}
				getInventory(sb.toString());
			}
		});

		mAllCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The adapter receives the new state for every row and is then redrawn.
				mAdapter.initChecked(isChecked);
        		mAdapter.notifyDataSetChanged();
			}
		});

		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					ShoppingCartActivity.this.finish();
			}
		});
	}

	/**
	 * 获取操作购物车的json
	 * 
	 * @param cid
	 * @param num
	 * @return
	 */
	private JSONObject getOperateJson(String cid, int num) {
		String uid = FreeSheep.getInstance().getUserId_2();
		String token = FreeSheep.getInstance().getToken();
		// Stays null when the login check fails or a put throws, and callers pass the result on
		// unchanged.
		JSONObject json = null;
		if (!Utils.loginTimeOut(uid, token, this)) {
			json = new JSONObject();
			try {
				json.put("uid", uid);
				json.put("token", token);
				json.put("cid", cid);
				json.put("number", num);
			} catch (JSONException e) {
				json = null;
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * 设置购物车的总价格
	 */
	private void setData() {
		// 设置购物车的总额
		mTotalPrice.setText(String.format(
				getString(R.string.shopping_cart_total_price),
				mShoppingCart.getTotalPrice()));
	}

	/**
	 * 当下拉刷新执行的方法,其实就是重新请求网络,获取数据进行数据的刷新
	 */
	@Override
	public void onRefresh() {
		getData();
	}

	private void closeSwipeRefresh() {
		// Only stops the spinner if it is actually running, so repeated close calls are harmless.
		if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
			mRefreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void itemClickListener(int position) {
	}

	@Override
	public void changeGoods(final GoodsInfo info, final int position) {
		if (null != mDataList && null != mAdapter) {
			// The item is replaced in place, and notifyDataSetChanged goes through runOnUiThread
			// so it runs on the UI thread whichever thread calls changeGoods.
			mDataList.set(position, info);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
			setData();
		}
	}

	@Override
	public void deleteGoods(int position) {
		// 删除购物项
		ShoppingCart.getInstance(mLoading).removePosition(this, position);
	}

	@Override
	public void changeGoodsNum(int num, int position) {
		// Positions past the end are ignored. The new quantity is pushed to the cart singleton and
		// the adapter before the total is recomputed.
		if (position < mDataList.size()) {
			GoodsInfo info = mDataList.get(position);
			info.setBuyNum(num);
			mDataList.set(position, info);
			ShoppingCart.getInstance(mLoading).setGoodsList(mDataList);
			mAdapter.setItems(mDataList);
			setData();
		}
	}

	@Override
	public void openLoadingListener() {
		if (null != mRefreshLayout) {
			if (!mRefreshLayout.isRefreshing()) {
				mRefreshLayout.setRefreshing(true);
			}
		}
	}

	@Override
	public void closeLoadingListener() {
		closeSwipeRefresh();
	}

	@Override
	public void initCartListener(Vector<GoodsInfo> list) {
		if (null == list) {
			// A null result is treated as an empty cart, which shows the no-data text and hides
			// the list.
			list = new Vector<GoodsInfo>();
		}
		mDataList = list;
		if (mDataList.size() <= 0) {
			mNoDataTv.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.GONE);
		}

		else {
			mNoDataTv.setVisibility(View.GONE);
			mRecyclerView.setVisibility(View.VISIBLE);
		}
		mAdapter.setItems(list);
		setData();
	}

	/**
	 * 取消购物车相关操作
	 */
	private void cancel() {
		// Guards against a back press or destroy that comes before initView has created the cart.
		if (null != mShoppingCart) {
			mShoppingCart.cancel();
		}
	}

	@Override
	public void operateCartSuccessListener() {
		getData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pending cart requests are cancelled before the default back handling runs.
			cancel();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancel();
	}

	@Override
	public void flushSuccess() {
		// With three cart items, the third flushSuccess makes the size 3 and opens the order
		// screen.
		mFlagList.add("1");
		// 所有购物项都刷新成功后再进入订单页
		if (mFlagList.size() == mDataList.size()) {
			// The current list goes back to the cart singleton before the order screen starts.
			ShoppingCart.getInstance(mLoading).setGoodsList(mDataList);
			Intent intentOrder = new Intent(this, ProductsOrderActivity.class);
			startActivity(intentOrder);
		}
	}

	@Override
	public void onTotalPriceChange(float price) {
		mTotalPrice.setText(String.format(getString(R.string.shopping_cart_total_price),
				price));

	}

	@Override
	public void getInventorySuccess(int inventory) {
		// The single-product inventory callback. Zero means sold out; otherwise only the first
		// cart item is checked against the stock and then flushed.
		if (inventory == 0) {
			ToastUtils.makeText(this, "该商品已售空", Toast.LENGTH_SHORT).show();
		}
		else {
			boolean hasList = null != mDataList;
			boolean notEmpty = mDataList.size() > 0;
			boolean hasGoods = hasList & notEmpty;
			if ((hasGoods) && mDataList.get(0).getBuyNum() > inventory) {
				ToastUtils.makeText(this, "购买数量大于库存量", Toast.LENGTH_SHORT).show();
			}
			else {
				GoodsInfo info = mDataList.get(0);
				mFlush.flushShoppingCart(getOperateJson(info.getCid(), info.getBuyNum()));
			}
		}

	}

	/**
	 * 查询购物车中商品的库存量
	 * 
	 * @param pid
	 */
	private void getInventory(String pid) {
		String uid = FreeSheep.getInstance().getUserId_2();
		String token = FreeSheep.getInstance().getToken();
		if (!Utils.loginTimeOut(uid, token, this)) {
			JSONObject json = new JSONObject();
			try {
				// "pids" carries the comma-joined id list from the buy button.
				json.put("pids", pid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mInventory.sendRequest(json);
		}

	}

	@Override
	public void getInventorysSuccess(JSONObject list) {
		// Checks every item before any flush is sent. The first sold-out or over-quantity item
		// shows a toast and returns, so nothing is submitted; for example, a stock of "2" against
		// a buy number of 3 stops here.
		for (int i = 0; i < mDataList.size(); i++) {
			String inventoryStr = list.optString(mDataList.get(i).getId());
			// The stock is looked up by the item's product id and parsed from its string value.
			int inventory = Integer.parseInt(inventoryStr);
			if(inventory<=0){
				ToastUtils.makeText(this, mDataList.get(i).getGoodsTitle()+"已售空", Toast.LENGTH_SHORT).show();
				return;
			}
			boolean hasList = null != mDataList;
			boolean notEmpty = mDataList.size() > 0;
			boolean hasGoods = hasList & notEmpty;
			if ((hasGoods) && mDataList.get(i).getBuyNum() > inventory) {
				ToastUtils.makeText(this, mDataList.get(i).getGoodsTitle()+"购买数量大于库存量", Toast.LENGTH_SHORT).show();
				return;
			}		
		}
		
		//库存量充足就提交到服务器
		for (int i = 0; i < mDataList.size(); i++) {
			GoodsInfo info = mDataList.get(i);
			mFlush.flushShoppingCart(getOperateJson(info.getCid(), info.getBuyNum()));
		}
	}

}
