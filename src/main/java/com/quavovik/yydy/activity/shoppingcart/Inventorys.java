/*
 * Posts a set of product ids to the product-count service and passes the returned data object,
 * unparsed, to a listener. This service reports success as code "1", read through getCode, and its
 * message through getRespMsg, unlike the "200"/getResultCode fields that the order and cart
 * helpers check. Failure shows the server message, a network error shows a generic toast, and
 * cancel() drops pending requests by tag.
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
 * 获取多个商品库存量的接口
 */
public class Inventorys {
	private static final String INVENTORYS_TAG = "Inventorys";

	/**
	 * Optional; parseJson skips the callback when it is unset.
	 */
	private OnInventorysListener mListener;

	/**
	 * Shown on send and dismissed first in both callbacks.
	 */
	private DialogLoadingDialog mLoading;

	public Inventorys(DialogLoadingDialog loading) {
		mLoading = loading;
	}

	public void sendRequest(JSONObject json) {
		mLoading.show();
		VolleyRequest.RequestPost("https://203.0.113.10:8080/app/product/nums", INVENTORYS_TAG, json, new VolleyInterface() {

			@Override
			public void onMySuccess(HttpResponse result) {
				mLoading.dismiss();
				if (null != result) {
					Logger.i(result.getResponseStr());
					Logger.json(result.getJsonData().toString());
					String status = result.getCode();

					// A literal "1" means success here; any other code, including null, shows the
					// message toast.
					if ("1".equals(status)) {
						// 请求成功
						Logger.json(result.getJsonData().toString());
						parseJson(result.getJsonData());
					}

					else {
						// 请求失败
						String msg = result.getRespMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), msg,
								Toast.LENGTH_SHORT).show();
					}
				}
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

	private void parseJson(JSONObject json) {
		if (null != mListener) {
			// The raw data object is handed over; in ShoppingCartActivity its keys are product ids
			// and its values are stock counts.
			mListener.getInventorysSuccess(json);
		}
	}

	/** 释放资源,取消正在执行的任务 */
	public void cancel() {
		// Removes every pending request tagged "Inventorys" from the shared queue.
		FreeSheep.getHttpQueue().cancelAll(INVENTORYS_TAG);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setOnInventorysListener(OnInventorysListener listener) {
		mListener = listener;
	}

	/**
	 * 获取库存量成功的回调
	 */
	public interface OnInventorysListener {
		void getInventorysSuccess(JSONObject list);
	}
}
