/*
 * Sends add, modify and delete requests for server-side cart entries, showing the loading dialog
 * while each is in flight and dismissing it on success or error. Add reports through
 * AddCartInfoListener with the new entry's "cid", or reports a failure. Modify and delete share
 * one endpoint and one success callback and differ only in request tag. A result code other than
 * "200", or a network error, shows a toast. cancel() hides the dialog and drops pending requests
 * for all three tags.
 */
package com.quavovik.yydy.shoopingcart;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 
 * 操作服务器端购物车数据
 *
 */
public final class OperateShoppingCart {
	
	/**
	 * The only flags operateCartInfo accepts; any other value makes it return without sending
	 * anything.
	 */
	private static final int OPERATE_CART_MODIFY = 1;
	private static final int OPERATE_CART_DELETE = 2;
	
	/**
	 * Separate tags keep each request kind distinct in the queue, though cancel() drops all three
	 * together.
	 */
	private static final String SHOPPING_CART_DELETE_INFO_TAG = "shoppingCartDeleteInfoTag";
	private static final String SHOPPING_CART_MODIFY_INFO_TAG = "shoppingCartModifyInfoTag";
	private static final String SHOPPING_CART_ADD_INFO_TAG = "shoppingCartAddInfoTag";
	
	private DialogLoadingDialog mLoading;
	private OperateShoppingCartListener mListener;
	private AddCartInfoListener mAddListener;
	
	/**
	 * The dialog must be non-null: every request method and cancel() use it without a check.
	 */
	public OperateShoppingCart(DialogLoadingDialog loading) {
		mLoading = loading;
	}
	
	/**
	 * 添加购物车
	 * 
	 * @param jsonRequest
	 */
	public void addShoppingCartInfo(JSONObject jsonRequest) {
		// Shown before queuing and dismissed first in both callbacks, so each answered request
		// hides it.
		mLoading.show();
		String requestUrl = "https://203.0.113.10/api/?service=User.PutCart";
		VolleyRequest.RequestPost(requestUrl, SHOPPING_CART_ADD_INFO_TAG, jsonRequest, new VolleyInterface() {
			
			@Override
			public void onMySuccess(HttpResponse result) {
				mLoading.dismiss();
				if (result != null) {
					Logger.i(result.getResponseStr());
					Logger.json(result.getJsonData().toString());
					String code = result.getResultCode();
					if ("200".equals(code)) {
						if(mAddListener != null) {
							JSONObject json = result.getJsonData();
							// If the add succeeds but the data object is null, neither
							// addInfoSuccess nor addInfoFailed reaches the listener.
							if(json != null) {
								String cid = json.optString("cid");
								mAddListener.addInfoSuccess(cid);
							}
						}
					} else {
						String msg = result.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
						// Failure is reported both here, for a non-"200" code, and in onMyError,
						// for a network error.
						if(mAddListener != null) {
							mAddListener.addInfoFailed();
						}
						Logger.i(msg);
					}
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				mLoading.dismiss();
				ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
				if(mAddListener != null) {
					mAddListener.addInfoFailed();
				}
			}
		});
	} 
	
	/**
	 * 修改购物车
	 * 
	 * @param jsonRequest
	 */
	public void modifyCartInfo(JSONObject jsonRequest) {
		operateCartInfo(jsonRequest, OPERATE_CART_MODIFY);
	}
	
	/**
	 * 删除购物车商品
	 * 
	 * @param jsonRequest
	 */
	public void deleteCartInfo(JSONObject jsonRequest) {
		operateCartInfo(jsonRequest, OPERATE_CART_DELETE);
	}
	
	/**
	 * 操作购物车
	 * 
	 * @param jsonRequest
	 * @param operateFlag
	 */
	public void operateCartInfo(JSONObject jsonRequest,final int operateFlag) {
		// The guard runs before the dialog is shown, so an unknown flag leaves no dialog open.
		if(operateFlag != OPERATE_CART_MODIFY && operateFlag != OPERATE_CART_DELETE) return;
		mLoading.show();
		String url = "https://203.0.113.10/api/?service=User.EditCart";
		// Example: operateFlag 2 selects the delete tag, while the URL, body and callbacks are the
		// same as for modify.
		VolleyRequest.RequestPost(url, 
				                  operateFlag==OPERATE_CART_MODIFY?SHOPPING_CART_MODIFY_INFO_TAG:SHOPPING_CART_DELETE_INFO_TAG,
				                  jsonRequest, 
				                  new VolleyInterface() {
			
			@Override
			public void onMySuccess(HttpResponse result) {
				mLoading.dismiss();
				if (result != null) {
					Logger.i(result.getResponseStr());
					Logger.json(result.getJsonData().toString());
					String code = result.getResultCode();
					if ("200".equals(code)) {
						if(mListener != null) {
							mListener.operateSuccessListener();
						}
					} else {
						String msg = result.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), msg, Toast.LENGTH_SHORT).show();
						Logger.i(msg);
					}
				}
			}
			
			@Override
			public void onMyError(VolleyError error) {
				mLoading.dismiss();
				ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	public void cancel() {
		// Runs before the queue cancellations, so the dialog closes even though the dropped
		// requests will never dismiss it.
		mLoading.cancel();
		FreeSheep.getHttpQueue().cancelAll(SHOPPING_CART_DELETE_INFO_TAG);
		FreeSheep.getHttpQueue().cancelAll(SHOPPING_CART_MODIFY_INFO_TAG);
		FreeSheep.getHttpQueue().cancelAll(SHOPPING_CART_ADD_INFO_TAG);
	}
	
	/**
	 * Later requests use the new dialog; a request already in flight dismisses whichever dialog
	 * this field holds when it completes.
	 */
	public void setLoading(DialogLoadingDialog loading) {
		mLoading = loading;
	}
	
	public void setOperateShoppingCartListener(OperateShoppingCartListener listener) {
		mListener = listener;
	}
	
	public void setAddCartInfoListener(AddCartInfoListener listener) {
		mAddListener = listener;
	}

	public interface OperateShoppingCartListener {
		/**
		 * 操作服务器数据成功监听器
		 * 
		 */
		public void operateSuccessListener();
	}
	
	public interface AddCartInfoListener {
		/**
		 * 添加购物车成功监听器
		 * 
		 */
		public void addInfoSuccess(String id);
		/**
		 * 添加购物车失败监听器
		 * 
		 */
		public void addInfoFailed();
	}
}
