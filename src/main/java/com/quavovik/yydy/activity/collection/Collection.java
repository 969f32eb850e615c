/*
 * Fetches and deletes the user's favourite goods through Volley POST requests and reports back
 * through two listeners. The refresh listener brackets each request by turning a spinner on and
 * off. The collection listener receives the parsed list, or a signal that a delete succeeded. Any
 * result code other than "200" is shown as a toast with the server's message, and network errors
 * show a generic toast. Each request carries a tag, so cancel can drop pending ones from the
 * shared queue.
 */
package com.quavovik.yydy.activity.collection;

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
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Collection {
	private OnOrderCenterRefreshListener mRefreshListener;
	private OnGetCollectionListener mGetCollectionListener;
	/**
	 * Tags shared with cancel(). Every request of one kind uses the same tag, so cancel removes
	 * all of them at once.
	 */
	private static final String GET_COLLECTION_TAG = "getCollectionTag";
	private static final String DEL_COLLECTION_TAG = "delCollectionTag";

	public void getCollectionInfo(JSONObject json) {
		if (mRefreshListener != null)
			mRefreshListener.openRefreshListener();
		// json is the request body as built by the caller (uid and token). The spinner is turned
		// off on both success and error.
		VolleyRequest.RequestPost("https://203.0.113.1/freesheeps/?service=User.GetFavorite", GET_COLLECTION_TAG, json, new VolleyInterface(){
			@Override
			public void onMySuccess(HttpResponse httpResponse) {
				if (mRefreshListener != null)
					mRefreshListener.closeSwipeRefreshListener();
				// A null response turns off the spinner but notifies nobody and shows no toast.
				if (httpResponse != null) {
					Logger.i(httpResponse.getResponseStr());
					Logger.i(httpResponse.getResponseStr());
					Logger.json(httpResponse.getJsonData().toString());
					String resultCode = httpResponse.getResultCode();
					if ("200".equals(resultCode))
						parserJson(httpResponse.getJsonData());
					//请求后台错误处理
					else {
						String responseMsg = httpResponse.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), responseMsg, Toast.LENGTH_SHORT).show();
						Logger.i(responseMsg);
					}
				}
			}

			@Override
			public void onMyError(VolleyError volleyError) {
				if (mRefreshListener != null)
					mRefreshListener.closeSwipeRefreshListener();
				ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public void deleteCollectionInfo(JSONObject json) {
		if (mRefreshListener != null)
			mRefreshListener.openRefreshListener();
		VolleyRequest.RequestPost("https://203.0.113.1/freesheeps/?service=User.DelFavorite", DEL_COLLECTION_TAG, json, new VolleyInterface(){
			@Override
			public void onMySuccess(HttpResponse httpResponse) {
				if (mRefreshListener != null)
					mRefreshListener.closeSwipeRefreshListener();
				if (httpResponse != null) {
					Logger.i(httpResponse.getResponseStr());
					Logger.i(httpResponse.getResponseStr());
					Logger.json(httpResponse.getJsonData().toString());
					String resultCode = httpResponse.getResultCode();
					// Success only signals the listener; the caller reloads the list itself.
					if ("200".equals(resultCode)) {
						if (mGetCollectionListener != null)
							mGetCollectionListener.deleteCollectionListener();
					}
					//请求后台错误处理
					else {
						String responseMsg = httpResponse.getResponseMsg();
						ToastUtils.makeText(FreeSheep.getInstance(), responseMsg, Toast.LENGTH_SHORT).show();
						Logger.i(responseMsg);
					}
				}
			}

			@Override
			public void onMyError(VolleyError volleyError) {
				if (mRefreshListener != null)
					mRefreshListener.closeSwipeRefreshListener();
				ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Turns the "favorite" array into GoodsInfo items in server order. A missing or empty array
	 * still yields an empty Vector for the listener, which lets the screen show its no-data state.
	 * Missing string fields become empty strings through optString, and "sale" is parsed to a
	 * float by Utils.parseFloat.
	 */
	private void parserJson(JSONObject jsonData) {
		Vector<GoodsInfo> collectionData = new Vector<>();
		if (jsonData != null) {
			JSONArray collectionArr = jsonData.optJSONArray("favorite");
			if (collectionArr != null && collectionArr.length() > 0) {
				for (int i = 0; i < collectionArr.length(); i++) {
					JSONObject obj = collectionArr.optJSONObject(i);
					GoodsInfo info = new GoodsInfo();
					info.setId(obj.optString("id"));
					info.setPrId(obj.optString("pr_id"));
					info.setCreateTime(obj.optString("created"));
					info.setModifyTime(obj.optString("modified"));
					info.setGoodsTitle(obj.optString("products"));
					info.setGoodsDescription(obj.optString("intro"));
					info.setPrice(Utils.parseFloat(obj.optString("sale")));
					info.setFid(obj.optString("fid"));
					info.setGoodsImgUrl(obj.optString("image"));
					collectionData.add(info);
				}
			}
		}
		if (mGetCollectionListener != null)
			mGetCollectionListener.getCollectionListener(collectionData);
	}

	public void setOnRefreshListener(OnOrderCenterRefreshListener listener) {
		mRefreshListener = listener;
	}

	public void setOnGetCollectionListener(OnGetCollectionListener listener) {
		mGetCollectionListener = listener;
	}

	/**
	 * Cancels both request kinds by tag; Volley does not deliver callbacks for requests cancelled
	 * this way.
	 */
	public void cancel() {
		FreeSheep.getHttpQueue().cancelAll(GET_COLLECTION_TAG);
		FreeSheep.getHttpQueue().cancelAll(DEL_COLLECTION_TAG);
	}

	public interface OnGetCollectionListener {
		void getCollectionListener(Vector<GoodsInfo> data);

		void deleteCollectionListener();
	}
}
