/*
 * Keeps the signed-in user's shipping address list in one process-wide instance, so every screen
 * reads and edits the same Vector. getAddressInfo posts a tagged request; on a "200" result
 * parseJson rebuilds the list and hands it to the registered listener, while any other code hands
 * the listener null. Every response or error stops the listener's refresh indicator first. The
 * delete, set, add and set-default helpers change the held Vector in place and return that same
 * object rather than a copy. Only one listener is kept, and cancel drops pending fetches by their
 * tag.
 */
package com.quavovik.yydy.activity.address;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.AddressInfoBean;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Address {

    /**
     * Created lazily on the first getInstance call and then reused for the life of the process.
     */
    private static Address mInstance;
    /**
     * Only one listener is held, and each setOnGetAddressInfoListener call replaces it; it may be
     * null, so every callback checks it first.
     */
    private OnGetAddressInfoListener mGetAddressListener;
    /**
     * Stays null until the first successful parse or the first add or set call; the listener
     * receives this very object.
     */
    private Vector<AddressInfoBean> mDataList;
    /**
     * Attached to the fetch request so that cancel() can remove only that request from the shared
     * queue.
     */
    private final static String GET_ADDRESS_LIST_TAG = "get_address_list_tag";

    private Address() {

    }

    public static Address getInstance() {
        if (mInstance == null) {
            synchronized (Address.class) {
                if (mInstance == null) {
                    mInstance = new Address();
                }
            }
        }
        return mInstance;
    }

    /**
     * The dialog is shown only when isShowLoading is true, but both callbacks dismiss it. If the
     * response object is null, only the dismiss and closeRefresh steps run and the listener gets
     * no data callback.
     */
    public void getAddressInfo(final DialogLoadingDialog loading, JSONObject json, boolean isShowLoading) {
        if (isShowLoading) {
            loading.show();
        }
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.GetAddr", GET_ADDRESS_LIST_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse result) {
                loading.dismiss();
                // The refresh indicator is stopped before the result is inspected, so it stops
                // whether the call succeeds or fails.
                if (mGetAddressListener != null) {
                    mGetAddressListener.closeRefresh();
                }
                if (result != null) {
                    Logger.i(result.getResponseStr());
                    Logger.i(result.getResponseMsg());
                    Logger.json(result.getJsonData().toString());
                    String code = result.getResultCode();
                    // The code is compared as a string: "200" parses and delivers the list; any
                    // other value, for example "401", shows a toast and delivers null so the
                    // screen can show its empty state.
                    if ("200".equals(code)) {
                        parseJson(result.getJsonData());
                        if (mGetAddressListener != null) {
                            // The listener receives the internal Vector itself, so callers should
                            // copy it if they need it to stay unchanged.
                            mGetAddressListener.getAddressInfoListener(mDataList);
                        }
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.address_list_init_error, Toast.LENGTH_SHORT).show();
                        if (mGetAddressListener != null) {
                            mGetAddressListener.getAddressInfoListener(null);
                        }
                    }
                }
            }

            @Override
            public void onMyError(VolleyError e) {
                loading.dismiss();
                if (mGetAddressListener != null) {
                    mGetAddressListener.closeRefresh();
                }
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * When the json or its "address" array is missing, the previous list is kept unchanged.
     * Otherwise the same Vector is cleared and refilled in server order. Missing fields become
     * empty strings through optString.
     */
    private void parseJson(JSONObject json) {
        if (json != null) {
            JSONArray jsonArray = json.optJSONArray("address");
            if (jsonArray != null) {
                if (mDataList == null) {
                    mDataList = new Vector<>();
                }
                mDataList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    AddressInfoBean bean = new AddressInfoBean();
                    bean.setId(itemJson.optString("id"));
                    bean.setName(itemJson.optString("recipients"));
                    bean.setPhone(itemJson.optString("mobile"));
                    bean.setProvince(itemJson.optString("province"));
                    bean.setCity(itemJson.optString("city"));
                    bean.setCounty(itemJson.optString("county"));
                    bean.setDetail(itemJson.optString("detail"));
                    bean.setZipCode(itemJson.optString("zipcode"));
                    bean.setCountry(itemJson.optString("country"));
                    bean.setCreateTime(itemJson.optString("created"));
                    bean.setModifyTime(itemJson.optString("modified"));
                    String isDefault = itemJson.optString("isDefault");
                    // Only the exact string "1" marks the default; values such as "0", "true" or
                    // an absent field all count as not default.
                    bean.setDefaultAddress("1".equals(isDefault));
                    mDataList.add(bean);
                }

            }
        }
    }

    /**
     * Returns the first bean whose default flag is set. For example, flags [false, true, true]
     * return the bean at index 1. Returns null when the list is null, empty or has no flagged
     * entry.
     */
    public AddressInfoBean getDefaultAddress() {
        if (mDataList != null && mDataList.size() != 0) {
            AddressInfoBean bean = null;
            for (int i = 0; i < mDataList.size(); i++) {
                if (i >= mDataList.size()) {
                    return null;
                }
                bean = mDataList.get(i);
                if (bean.isDefaultAddress()) {
                    return bean;
                } else {
                    bean = null;
                }
            }
            return bean;
        } else {
            return null;
        }
    }

    /**
     * Replaces the held list with the caller's Vector, so later helper calls change that
     * caller-owned object.
     */
    public void setAddressList(Vector<AddressInfoBean> dataList) {
        this.mDataList = dataList;
    }

    /**
     * 删除列表List中的数据
     */
    public Vector<AddressInfoBean> deletePositionAddressInfo(int position) {
        Vector<AddressInfoBean> dataList;
        // A position at or past the end leaves the list untouched; either way the held list,
        // possibly null, is returned.
        if (this.mDataList != null && position < this.mDataList.size()) {
            this.mDataList.remove(position);
            dataList = this.mDataList;
        } else {
            dataList = this.mDataList;
        }
        return dataList;
    }

    /**
     * 设置或添加AddressInfoBean到当前位置
     */
    public Vector<AddressInfoBean> setAddressInfo(int position,AddressInfoBean bean) {
        Vector<AddressInfoBean> dataList;
        // A null bean changes nothing and returns the current list, which may still be null.
        if (bean == null) {
            dataList = this.mDataList;
        } else {
            if (this.mDataList == null) {
                this.mDataList = new Vector<>();
            }
            // A position at or past the end appends instead of replacing. For example, with size 3
            // and position 5 the bean lands at index 3.
            if (position >= this.mDataList.size()) {
                this.mDataList.add(bean);
            } else {
                this.mDataList.set(position,bean);
            }
            dataList = this.mDataList;
        }
        return dataList;
    }

    /**
     * 添加AddressInfoBean到List末尾
     */
    public Vector<AddressInfoBean> addAddressInfo(AddressInfoBean bean) {
        Vector<AddressInfoBean> dataList;
        // A null bean is ignored. Otherwise the list is created on demand and the bean is appended
        // last.
        if (bean == null) {
            dataList = this.mDataList;
        } else {
            if (this.mDataList == null) {
                this.mDataList = new Vector<>();
            }
            this.mDataList.add(bean);
            dataList = this.mDataList;
        }
        return dataList;
    }

    public Vector<AddressInfoBean> setDefaultAddress(int position) {
        // Sets the default flag on the bean at position and clears it on every other bean, so at
        // most one entry stays flagged. A null list is returned unchanged.
        if (mDataList != null) {
            if (position <= mDataList.size()) {
                for (int i = 0; i < mDataList.size(); i++) {
                    AddressInfoBean bean = mDataList.get(i);
                    if (i == position) {
                        bean.setDefaultAddress(true);
                    } else {
                        bean.setDefaultAddress(false);
                    }
                    mDataList.set(i,bean);
                }
            }
        }
        return mDataList;
    }

    /**
     * Cancels only requests tagged with the fetch tag, so their callbacks are not delivered to the
     * listener.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(GET_ADDRESS_LIST_TAG);
    }

    public void setOnGetAddressInfoListener(OnGetAddressInfoListener l) {
        this.mGetAddressListener = l;
    }

    /**
     * closeRefresh fires on every response and error. getAddressInfoListener fires only for a
     * non-null response and carries either the parsed list or null.
     */
    public interface OnGetAddressInfoListener {
        /**
         * 获取用户地址列表
         * @param data 地址列表
         */
        void getAddressInfoListener(Vector<AddressInfoBean> data);

        /**
         * 关闭刷新
         */
        void closeRefresh();
    }
}
