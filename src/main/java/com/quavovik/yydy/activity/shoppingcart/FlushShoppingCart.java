/*
 * Posts a cart-edit request and reports a bare success signal with no payload to a listener. A
 * result code of "200" calls flushSuccess, any other code shows the server message as a toast, and
 * a network error shows a generic error toast. Unlike the other request helpers, a successful
 * response dismisses the loading dialog only after the listener has run.
 */
package com.quavovik.yydy.activity.shoppingcart;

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
 * 刷新购物车的接口
 */
public final class FlushShoppingCart {
	/** 刷新购物车的tag */
	private static final String FLUSH_SHOPPING_CART_TAG = "flushShoppingCartTag";

	/**
	 * Optional; with none set, a "200" response only closes the dialog.
	 */
	private FlushShoppingCartListener mListener;

	private DialogLoadingDialog mLoading;

	public FlushShoppingCart(DialogLoadingDialog loading) {
		super();
		mLoading = loading;
	}

	/**
	 * 发送刷新购物车的请求
	 * 
	 * @param json
	 */
	public void flushShoppingCart(JSONObject json) {
		mLoading.show();
		// Requests carry a tag, but this class has no cancel method, so the activity cannot drop
		// them through it.
		VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.EditCart", FLUSH_SHOPPING_CART_TAG, json, new VolleyInterface() {

			@Override
			public void onMySuccess(HttpResponse result) {
				if (null != result) {
					Logger.i(result.getResponseStr());
					Logger.json(result.getJsonData().toString());
					String status = result.getResultCode();

					// String comparison with the literal first, so a null code counts as a
					// failure.
					if ("200".equals(status)) {
						if (null != mListener) {
							mListener.flushSuccess();
						}
					}

					else {
						// 请求失败
						String msg = result.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), msg,
								Toast.LENGTH_SHORT).show();
						Logger.i(msg);
					}
				}
				// Runs after the listener, so anything flushSuccess starts happens while the
				// dialog is still shown; also reached when the result is null.
				mLoading.dismiss();
			}

			@Override
			public void onMyError(VolleyError error) {
				mLoading.dismiss();
				ToastUtils.makeText(FreeSheep.getInstance(),
						R.string.network_request_error, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setOnFlushShoppingCartListener(FlushShoppingCartListener listener) {
		mListener = listener;
	}

	/**
	 * 定义接口，用于刷新购物车成功回调
	 */
	public interface FlushShoppingCartListener {
		void flushSuccess();
	}
}
