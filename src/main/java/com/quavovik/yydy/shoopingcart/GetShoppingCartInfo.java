/*
 * Posts a cart query to the server and turns the reply's "cart" array into a Vector of GoodsInfo
 * for the cart listener. Around the request it drives the refresh listener: it opens it before
 * sending and closes it on both success and error. A result code other than "200", or a network
 * error, shows a toast, and the cart listener is not called. Every request carries one tag, so
 * cancel() can drop any that are still pending.
 */
package com.quavovik.yydy.shoopingcart;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.activity.orderCenter.inter.OnOrderCenterRefreshListener;
import com.quavovik.yydy.bean.GoodsInfo;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.shoopingcart.inter.GetShoppingCartInfoListener;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 初始化服务器购物车数据
 *
 */
public final class GetShoppingCartInfo {
	
	/**
	 * The tag is static, so cancel() on any instance drops pending cart queries from all
	 * instances.
	 */
	private static final String GET_SHOPPING_CART_TAG = "getShoppingCartTag";
	
	private GetShoppingCartInfoListener mListener;
	private OnOrderCenterRefreshListener mRefreshListener;
	
	/**
	 * 获取购物车列表
	 * 
	 * @param jsonRequest
	 */
	public void getShoppingCartInfo(JSONObject jsonRequest) {
		// Opened before the request is queued, so the indicator covers the whole wait.
		if(mRefreshListener != null) {
			mRefreshListener.openRefreshListener();
		}
		String requestUrl = "https://203.0.113.10/api/?service=User.GetCart";
		VolleyRequest.RequestPost(requestUrl, GET_SHOPPING_CART_TAG, jsonRequest, new VolleyInterface() {
			
			@Override
			public void onMySuccess(HttpResponse result) {
				// Closed first on both paths, so the indicator stops whatever parsing or toasting
				// follows.
				if(mRefreshListener != null) {
					mRefreshListener.closeSwipeRefreshListener();
				}
				if (result != null) {
					Logger.i(result.getResponseStr());
					Logger.json(result.getJsonData().toString());
					String code = result.getResultCode();
					// The comparison is on strings, so a null code falls through to the message
					// toast.
					if ("200".equals(code)) {
						JSONObject shoppingCartObj = result.getJsonData();
						// 解析数据
						parserJson(shoppingCartObj);
					} else {
						String msg = result.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
						Logger.i(msg);
					}
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				if(mRefreshListener != null) {
					mRefreshListener.closeSwipeRefreshListener();
				}
				ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
			}
		});
	} 
	
	/**
	 * 解析数据
	 * 
	 * @param shoppingCartObj
	 */
	private void parserJson(JSONObject shoppingCartObj) {
		// When the data object is null, no callback fires at all, so a caller waiting on the cart
		// listener hears nothing.
		if (shoppingCartObj != null) {
			JSONArray cartArray = shoppingCartObj.optJSONArray("cart");
			Vector<GoodsInfo> goodsData = new Vector<GoodsInfo>();
			// A missing "cart" array yields an empty Vector, which is still delivered to the
			// listener.
			for (int i = 0; cartArray != null && i < cartArray.length(); i++) {
				GoodsInfo bean = new GoodsInfo();
				JSONObject obj = cartArray.optJSONObject(i);
				String id = obj.optString("id");		//商品id
				bean.setId(id);
				String uId = obj.optString("uid");		//用户id
				bean.setUserId(uId);
				String prId = obj.optString("pr_id");
				bean.setPrId(prId);
				String orderId = obj.optString("order_id");	//订单id
				bean.setOrderId(orderId);
				String buyNum = obj.optString("number");
				bean.setBuyNum(Utils.parseInt(buyNum));
				String products = obj.optString("products");
				bean.setGoodsTitle(products);
				String intro = obj.optString("intro");
				bean.setGoodsDescription(intro);
				String sale = obj.optString("sale");
				bean.setPrice(Utils.parseFloat(sale));
				String count = obj.optString("buynumber");
				bean.setBuyNum(Utils.parseInt(count));
				String number = obj.optString("number");
				bean.setGoodsSheng(Utils.parseInt(number));
				String image = obj.optString("image");
				bean.setGoodsImgUrl(image);
				String cid = obj.optString("cid");
				bean.setCid(cid);
				goodsData.add(bean);
			}
			// The parsed list is handed over whole; this class keeps no copy of it.
			if(mListener != null) {
				mListener.getCartInfoListener(goodsData);
			}
		}
	}
	
	
	public void setOnRefreshListener(OnOrderCenterRefreshListener refresh) {
		mRefreshListener = refresh;
	}
	
	public void setGetShoppingCartInfoListener(GetShoppingCartInfoListener listener) {
		mListener = listener;
	}
	
	/**
	 * Requests that have already been answered are unaffected; only those still queued or in
	 * flight under the tag are dropped.
	 */
	public void cancel() {
		FreeSheep.getHttpQueue().cancelAll(GET_SHOPPING_CART_TAG);
	}
}
