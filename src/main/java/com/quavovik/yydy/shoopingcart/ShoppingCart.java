/*
 * Holds the process-wide cart: one instance keeps the local list of GoodsInfo and hands work to
 * GetShoppingCartInfo for loading and OperateShoppingCart for add, modify and delete. It registers
 * itself as the listener of both helpers and relays their callbacks to the page listeners set on
 * it. Totals are computed from the local list. Server operations never change that list here; it
 * changes only when a load completes, through setGoodsList or addLocalShoppingInfo, or when it is
 * cleared. Each getInstance call swaps in the caller's loading dialog.
 */
package com.quavovik.yydy.shoopingcart;

import android.app.Activity;

import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.shoopingcart.inter.AddShoppingCartListener;
import com.quavovik.yydy.shoopingcart.inter.GetShoppingCartInfoListener;
import com.quavovik.yydy.shoopingcart.inter.InitShoppingCartListener;
import com.quavovik.yydy.shoopingcart.inter.OperateShoppingCartInfoListener;
import com.quavovik.yydy.utils.Utils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 购物车实体
 *
 */
public class ShoppingCart implements GetShoppingCartInfoListener, OnOrderCenterRefreshListener, 
                                     OperateShoppingCart.OperateShoppingCartListener, OperateShoppingCart.AddCartInfoListener{
	
	/**
	 * volatile so the double-checked lock in getInstance publishes a fully built instance to other
	 * threads.
	 */
	private static volatile ShoppingCart instance;
	
	//商品列表
	private Vector<GoodsInfo> mGoodsList;
	
	private GetShoppingCartInfo mGetCartInfo;
	private OperateShoppingCart mOperateCartInfo;
	
	private InitShoppingCartListener mInitListener;
	private OperateShoppingCartInfoListener mOperateCartListener;
	private AddShoppingCartListener mAddShoppingCartListener;
	
	/**
	 * Reached only through getInstance; it wires this object as both the operate and add listener
	 * of the helper.
	 */
	private ShoppingCart(DialogLoadingDialog loading) {
		if(mOperateCartInfo == null) {
			mOperateCartInfo = new OperateShoppingCart(loading);
		}
		mOperateCartInfo.setOperateShoppingCartListener(this);
		mOperateCartInfo.setAddCartInfoListener(this);
	}
	
	/**
	 * The loading argument builds the helper only on the first call. Later callers just replace
	 * its dialog, so requests started afterwards show and dismiss the newest caller's dialog.
	 */
	public static ShoppingCart getInstance(DialogLoadingDialog loading) {
		if(instance == null) {
			synchronized (ShoppingCart.class) {
				if(instance == null) {
					instance = new ShoppingCart(loading);
				}
			}
		}
		// 使用当前页面的加载框
		instance.mOperateCartInfo.setLoading(loading);
		return instance;
	}
	
	/**
	 * 登入后初始化购物车
	 * @param jsonRequest
	 */
	public void initShoppingCart(JSONObject jsonRequest) {
		// The helper is created once and reused, while its listeners are set again on every call.
		if(mGetCartInfo == null) {
			mGetCartInfo = new GetShoppingCartInfo();
		}
		mGetCartInfo.setGetShoppingCartInfoListener(this);
		mGetCartInfo.setOnRefreshListener(this);
		mGetCartInfo.getShoppingCartInfo(jsonRequest);
	}
	
	/**
	 * 购物车总价格
	 * 
	 * @return
	 */
	public float getTotalPrice() {
		// Sums buy count times unit price for each item; for example, counts 2 and 1 at prices
		// 99.5 and 30 give 229.0. A null or empty list gives 0.
		float totalPrice = 0.0f;
		if(mGoodsList == null || mGoodsList.size() == 0) {
			return totalPrice;
		}
		for(int i = 0; i < mGoodsList.size(); i++) {
			if( i >= mGoodsList.size()) {
				break;
			}
			GoodsInfo goodsInfo = mGoodsList.get(i);
			int count = goodsInfo.getBuyNum();
			float price = goodsInfo.getPrice();
			totalPrice += count * price;
		}
		return totalPrice;
	}
	
	/**
	 * 购物车商品总数量
	 * @return
	 */
	public int getGoodsCount() {
		// Counts units, not entries: two items with buy counts 2 and 3 give 5.
		int total = 0;
		if(mGoodsList == null || mGoodsList.size() == 0) {
			return total;
		}
		for(int i = 0; i < mGoodsList.size(); i++) {
			GoodsInfo goodsInfo = mGoodsList.get(i);
			int buyNum = goodsInfo.getBuyNum();
			total += buyNum;
		}
		return total;
	}
	
	/**
	 * 将没有加入购物车的商品加入到购物车
	 * 
	 * @param goodsInfo
	 */
	public void  addLocalShoppingInfo(GoodsInfo goodsInfo) {
		// Appends locally with no server request, and duplicates are not merged, so adding the
		// same goods twice counts it twice in the totals.
		if(mGoodsList == null) {
			mGoodsList = new Vector<GoodsInfo>();
		}
		mGoodsList.add(goodsInfo);
	}
	
	/**
	 * 添加商品到购物车
	 * 
	 * @param goodsInfo
	 */
	public void addShoppingCart(Activity activity, GoodsInfo goodsInfo) {
		// A null item returns quietly, without firing any add callback.
		if(goodsInfo == null) return;
		
		final String uid = FreeSheep.getInstance().getUserId_2();
		final String token = FreeSheep.getInstance().getToken();
		//验证登录是否已过期
		if(Utils.loginTimeOut(uid, token, activity)) {
			return;
		}
		
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("uid", uid);
			jsonRequest.put("token", token);
			jsonRequest.put("pid", goodsInfo.getId());
			jsonRequest.put("number", goodsInfo.getBuyNum());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The local list is left as is; the add listener receives the server's cid for the new
		// entry.
		mOperateCartInfo.addShoppingCartInfo(jsonRequest);
	}
	
	/**
	 * 增加或减少商品数量
	 * 
	 * @param index  商品在购物车数据列表中的下标
	 * @param num    操作数量
	 */
	public void setPosition(Activity activity, int index,int num) {
		// A high index returns without sending anything.
		if(mGoodsList == null || index >= mGoodsList.size()) {
			return;
		}
		String cId = mGoodsList.get(index).getCid();
		// num goes into the "number" field alongside the entry's cid.
		JSONObject jsonRequest = getOperateJson(activity, cId, num);
		mOperateCartInfo.modifyCartInfo(jsonRequest);
	}
	
	/**
	 * 删除商品
	 * 
	 * @param index
	 */
	public void removePosition(Activity activity, int index) {
		if(mGoodsList == null || index >= mGoodsList.size()) {
			return;
		}
		GoodsInfo goodsInfo = mGoodsList.get(index);
		String cId = goodsInfo.getCid();
		// Delete sends number 0 to the same endpoint as modify, told apart by the request tag.
		JSONObject jsonRequest = getOperateJson(activity, cId, 0);
		mOperateCartInfo.deleteCartInfo(jsonRequest);
	}
	
	/**
	 * Returns null when login has timed out or when a JSON put fails.
	 */
	private JSONObject getOperateJson(Activity activity, String cId,int num) {
		final String uid = FreeSheep.getInstance().getUserId_2();
		final String token = FreeSheep.getInstance().getToken();
		//验证登录是否已过期
		if(Utils.loginTimeOut(uid, token, activity)) {
			return null;
		}
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("uid", uid);
			jsonRequest.put("token", token);
			jsonRequest.put("cid", cId);
			jsonRequest.put("number", num);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonRequest = null;
		}
		return jsonRequest;
	}
	
	/**
	 * 清空购物车
	 */
	public void clearShoppingCart() {
		//本地购物车商品
		if(mGoodsList != null) {
			// Empties the list in place, so any caller holding the Vector from getGoodsList sees
			// it empty; the server cart is untouched.
			mGoodsList.clear();
		}
	}
	
	/**
	 * 获取购物车商品
	 * 
	 * @return
	 */
	public Vector<GoodsInfo> getGoodsList() {
		// Returns the live Vector rather than a copy; it is null until a load, a local add or
		// setGoodsList first sets it.
		return mGoodsList;
	}
	
	/**
	 * The get helper exists only after initShoppingCart has run, hence its null check.
	 */
	public void cancel() {
		if(mGetCartInfo != null) {
			mGetCartInfo.cancel();
		}
		if(mOperateCartInfo != null) {
			mOperateCartInfo.cancel();
		}
	}
	
	public void setGoodsList(Vector<GoodsInfo> goodsList) {
		this.mGoodsList = goodsList;
	}
	
	public void setInitShoppingCartListener(InitShoppingCartListener listener) {
		mInitListener = listener;
	}
	
	@Override
	public void getCartInfoListener(Vector<GoodsInfo> goodsList) {
		// A null list is replaced with an empty one, so the init listener and the getters never
		// receive null after a load.
		if(goodsList == null) {
			goodsList = new Vector<GoodsInfo>();
		}
		// The loaded list replaces the local one entirely, discarding items added only through
		// addLocalShoppingInfo.
		mGoodsList = goodsList;
		if(mInitListener != null) {
			mInitListener.initCartListener(goodsList);
		}
	}

	@Override
	public void openRefreshListener() {
		if(mInitListener != null) {
			mInitListener.openLoadingListener();
		}
	}

	@Override
	public void closeSwipeRefreshListener() {
		if(mInitListener != null) {
			mInitListener.closeLoadingListener();
		}
	}

	//是否操作购物车成功
	@Override
	public void operateSuccessListener() {
		if(mOperateCartListener != null) {
			mOperateCartListener.operateCartSuccessListener();
		}
	}

	//添加购物车成功，获取ID
	@Override
	public void addInfoSuccess(String id) {
		if(mAddShoppingCartListener != null) {
			mAddShoppingCartListener.addCartInfoSuccess(id);
		}
	}

	//添加购物车失败
	@Override
	public void addInfoFailed() {
		if(mAddShoppingCartListener != null) {
			mAddShoppingCartListener.addCartInfoFailed();
		}
	}

	public void setOperateShoppingCartInfoListener(
			OperateShoppingCartInfoListener listener) {
		mOperateCartListener = listener;
	}

	public void setAddShoppingCartListener(AddShoppingCartListener addShoppingCartListener) {
		mAddShoppingCartListener = addShoppingCartListener;
	}
}
