/*
 * Fetches the shop's goods list from the server and turns it into Product objects for a listener.
 * getShopList shows the loading dialog, posts the caller's JSON under a fixed request tag, and
 * dismisses the dialog on either outcome. A "200" result code sends the response through parseJson
 * and json2List to the registered OnShopListListener. Any other code, or a network error, only
 * shows a toast. cancel drops pending requests that carry the same tag.
 */
package com.quavovik.yydy.fragment.shop;

import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.quavovik.yydy.FreeSheep;
import com.quavovik.yydy.R;
import com.quavovik.yydy.bean.Product;
import com.quavovik.yydy.dialog.DialogLoadingDialog;
import com.quavovik.yydy.network.HttpResponse;
import com.quavovik.yydy.network.VolleyInterface;
import com.quavovik.yydy.network.VolleyRequest;
import com.quavovik.yydy.utils.ToastUtils;
import com.quavovik.yydy.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Shop {

    /**
     * Supplied by the caller. It is shown before each list request and dismissed in both the
     * success and the error callback.
     */
    private DialogLoadingDialog mLoading;

    private static final String GET_SHOP_LIST_TAG = "getShopListTag";

    private OnShopListListener mListListener;

    public Shop(DialogLoadingDialog loading) {
        mLoading = loading;
    }

    /**
     * A null response only dismisses the dialog. A non-"200" code shows a toast and never reaches
     * the listener, so the caller's list is left as it was.
     */
    public void getShopList(JSONObject object) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.GetGoods", GET_SHOP_LIST_TAG, object, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse httpResponse) {
                mLoading.dismiss();
                if (httpResponse != null) {
                    Logger.i(httpResponse.getResponseStr());
                    Logger.i(httpResponse.getResponseMsg());
                    Logger.json(httpResponse.getJsonData().toString());
                    String code = httpResponse.getResultCode();
                    if ("200".equals(code)) {
                        parseJson(httpResponse.getJsonData());
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.address_list_init_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError volleyError) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * With no listener set, the parsed list is discarded, so setOnShopInfoListener has to be
     * called before a response arrives.
     */
    private void parseJson(JSONObject jsonObject) {
        if (mListListener != null) {
            mListListener.getShopListListener(json2List(jsonObject));
        }
    }

    /**
     * Reads the "goods" array and maps each entry's fields onto a Product, in array order. A
     * missing "goods" array yields an empty list.
     */
    private ArrayList<Product> json2List(JSONObject jsonObject) {
        ArrayList<Product> products = new ArrayList<>();
        try {
            JSONArray array = jsonObject.getJSONArray("goods");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                Product product = new Product();
                product.setId(object.optString("id"));
                product.setTitle(object.optString("products"));
                product.setSubtitle(object.optString("intro"));
                // The price is stored in hundredths and truncated to an int. For example, a "sale"
                // of "12.5" becomes 12.5f * 100, so 1250.
                float f = Utils.parseFloat(object.optString("sale"));
                product.setPrice((int) (100 * f));
                // optString returns "" for a missing "count", and parseInt throws on that, just as
                // it does on any non-integer text.
                product.setSales(Integer.parseInt(object.optString("count")));
                product.setFrom(object.optString("origin"));
                ArrayList<String> strs = new ArrayList<>();
                // Unlike the optString reads, getString throws when "image" is absent. The Product
                // then gets a one-element image list.
                strs.add("" + object.getString("image"));
                product.setImages(strs);
                product.setUnit(object.optString("unit"));
                product.setIs_show(object.optString("is_show"));
                products.add(product);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return products;
    }

    /**
     * Cancels every queued request tagged with GET_SHOP_LIST_TAG, the same tag that getShopList
     * attaches.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(GET_SHOP_LIST_TAG);
    }

    public void setOnShopInfoListener(OnShopListListener l) {
        mListListener = l;
    }

    public interface OnShopListListener {
        void getShopListListener(ArrayList<Product> products);
    }
}
