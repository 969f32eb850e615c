/*
 * Sends an order as JSON to one of two order services through VolleyRequest, showing the caller's
 * loading dialog while the request runs. Both submit methods handle the response the same way. On
 * result code "200", parserJson reads "oid" and "state" from the response data and passes them to
 * the registered listener. Any other code shows the server message as a toast, and a network error
 * shows a generic error toast. Both methods use one tag, so cancel() drops pending requests from
 * either method, and the listener must be set before a response arrives or a success goes
 * unreported.
 */
package com.quavovik.yydy.activity.shop;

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
 * 提交产品订单的请求
 */
public final class SubmitOrder {
	/** 提交订单信息 */
	private static final String SUBMIT_ORDER_INFO_TAG = "submitOrderInfoTag";

	/**
	 * Optional; parserJson checks it, so a success with no listener set produces no callback.
	 */
	private OnSubmitOrderListener mListener;

	/**
	 * The caller supplies this dialog and it must be non-null: each submit shows it, and both
	 * callbacks dismiss it.
	 */
	private DialogLoadingDialog mLoading;

	public SubmitOrder(DialogLoadingDialog loading) {
		super();
		mLoading = loading;
	}

	/**
	 * 发送提交订单的请求
	 * 
	 * @param json
	 */
	public void submitOrder(JSONObject json) {
		mLoading.show();
		// The tag links this request to cancel(); submitNoCarOrder uses the same tag.
		VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.PutOrder", SUBMIT_ORDER_INFO_TAG, json, new VolleyInterface() {

			@Override
			public void onMySuccess(HttpResponse result) {
				// Dismissed before anything else, so the dialog closes even when the result is
				// null or the code is not "200".
				mLoading.dismiss();
				if (null != result) {
					Logger.i(result.getResponseStr());
					Logger.i(result.getResponseStr());
					Logger.json(result.getJsonData().toString());
					String status = result.getResultCode();

					// Putting the literal first means a missing result code falls into the failure
					// branch instead of throwing.
					if ("200".equals(status)) {
						// 订单提交成功
						parserJson(result.getJsonData());
					}

					else {
						// 请求失败
						String msg = result.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), msg,
								Toast.LENGTH_SHORT).show();
						Logger.i(msg);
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

	/**
	 * 发送提交订单的请求
	 * 
	 * @param json
	 */
	public void submitNoCarOrder(JSONObject json) {
		mLoading.show();
		// Same flow as submitOrder but posted to a different order service; success, failure and
		// error handling are identical.
		VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.putOrderOne", SUBMIT_ORDER_INFO_TAG,
				json, new VolleyInterface() {

					@Override
					public void onMySuccess(HttpResponse result) {
						mLoading.dismiss();
						if (null != result) {
							Logger.i(result.getResponseStr());
							Logger.i(result.getResponseStr());
							Logger.json(result.getJsonData().toString());
							String status = result.getResultCode();

							if ("200".equals(status)) {
								// 订单提交成功
								parserJson(result.getJsonData());
							}

							else {
								// 请求失败
								String msg = result.getResponseMsg();
								ToastUtils.makeText(FreeSheep.getInstance(),
										msg, Toast.LENGTH_SHORT).show();
								Logger.i(msg);
							}
						}
					}

					@Override
					public void onMyError(VolleyError error) {
						mLoading.dismiss();
						ToastUtils.makeText(FreeSheep.getInstance(),
								R.string.network_request_error,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 解析
	 * 
	 * @param json
	 */
	private void parserJson(JSONObject json) {
		// A null data object skips the callback entirely.
		if (null != json) {
			if (null != mListener) {
				String order = json.optString("oid");
				// "oid" is read with optString, but "state" is read with opt and converted to
				// text, so a numeric state of 1 reaches the listener as "1".
				String state = json.opt("state").toString();
				mListener.submitOrderListener(order, state);
			}
		}
	}

	/** 释放资源,取消正在执行的任务 */
	public void cancel() {
		// Cancels every queued or running request with this tag on the shared HTTP queue, covering
		// both submit methods.
		FreeSheep.getHttpQueue().cancelAll(SUBMIT_ORDER_INFO_TAG);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setOnSubmitOrderListener(OnSubmitOrderListener listener) {
		mListener = listener;
	}

	/**
	 * 提交订单成功的回调
	 */
	public interface OnSubmitOrderListener {
		void submitOrderListener(String order, String state);
	}
}
