/*
 * Loads a single product and toggles its favourite state through two POST requests under separate
 * tags, sharing one loading dialog. The product endpoint follows a different response convention
 * from the favourite endpoint: success is result code "200", and the data's "good" object is
 * mapped field by field into a Product for OnOneListener. The favourite call parses the raw
 * response string itself and reports a flag plus a message to OnFavListener. cancel drops both
 * requests.
 */
package com.quavovik.yydy.activity.shop;

import android.util.Log;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ProductsDetail {

    private static final String GET_SHOP_GOODS_ONE_TAG = "getOneTag";

    private DialogLoadingDialog mLoading;
    private OnOneListener mOneListener;
    private OnFavListener mFavListener;
    private static final String COLLECTION_GOODS_TAG = "collectionGoodsTag";

    public ProductsDetail(DialogLoadingDialog loading) {
        this.mLoading = loading;
    }

    public void getOne(JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10/freesheeps/?service=User.GetGood", GET_SHOP_GOODS_ONE_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                if (response != null) {
                    Logger.i(response.getResponseStr());
                    Logger.i(response.getResponseMsg());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getResultCode();
                    // This endpoint signals success with result code "200", not "1". Any other
                    // code shows a fixed string resource instead of a server message.
                    if ("200".equals(code)) {
                        parseJson(response.getJsonData());
                    } else {
                        ToastUtils.makeText(FreeSheep.getInstance(), R.string.address_list_init_error, Toast.LENGTH_SHORT)
                                .show();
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


    /**
     * The Product is built and delivered even when mapping stopped partway; see json2Product.
     */
    private void parseJson(JSONObject json) {
        Logger.i("json==>" + json.toString());
        if (mOneListener != null) {
            mOneListener.getOneListener(json2Product(json));
        }
    }

    /**
     * Any exception inside the try stops the mapping. Fields set before the failure keep their
     * values, and the partly filled Product is still returned rather than null. Causes include a
     * missing "good" or "fav" key, a missing "images" array, or non-numeric count or number
     * values.
     */
    private Product json2Product(JSONObject json) {
        Product p = new Product();

        try {
            JSONObject o = json.getJSONObject("good");
            p.setId(o.optString("id"));
            p.setTitle(o.optString("products"));

            p.setUrlInto(o.optString("intro"));

            // Prices are kept as integer hundredths: the parsed value is multiplied by 100 and
            // cast to int, which truncates. A parsed sale value of 12.5 becomes 1250.
            Float price = Utils.parseFloat(o.optString("sale"));
            p.setPrice((int) (price * 100));
            p.setPriceOriginal((int) (Utils.parseFloat(o.optString("price")) * 100));

            // count and number go through parseInt, so an empty or non-numeric string throws here
            // and the remaining fields stay unset.
            p.setSales(Integer.parseInt(o.optString("count")));

            p.setFrom(o.optString("origin"));

            // The same "number" value sets both the current number and the maximum count.
            p.setNumber(Integer.parseInt(o.optString("number")));
            p.setCountMax(Integer.parseInt(o.optString("number")));

            // getInt requires "fav" to be present and numeric. The value 1 means favourited, and
            // any other number means not favourited.
            p.setFavourite(o.getInt("fav") == 1 ? true : false);//fav=1 收藏 fav=0 不收藏

            ArrayList<String> images = new ArrayList<>();
            JSONArray imageArray = o.getJSONArray("images");
            for (int i = 0; i < imageArray.length(); i++) {
                // A non-object entry fails the cast, and the catch then ends the mapping.
                JSONObject oi = (JSONObject) imageArray.get(i);
                images.add("" + oi.optString("image"));
                // Only the first image also becomes the main image, so an empty array leaves the
                // main image unset.
                if (i == 0)
                    p.setImage(oi.optString("image"));
            }

            p.setUnit(o.optString("unit"));

            // The list is attached only after the loop and unit succeed, so an exception inside
            // the loop leaves the Product with no images.
            p.setImages(images);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return p;
    }


    /**
     * Cancels both the product and favourite tags, so neither listener is called afterwards.
     */
    public void cancel() {
        FreeSheep.getHttpQueue().cancelAll(GET_SHOP_GOODS_ONE_TAG);
        FreeSheep.getHttpQueue().cancelAll(COLLECTION_GOODS_TAG);
    }

    public void setOnShopInfoListener(OnOneListener listener) {
        this.mOneListener = listener;
    }

    public interface OnOneListener {
        void getOneListener(Product product);
    }

    /**
     * Parses the raw response string instead of getJsonData. A "result" of "1" reports true with
     * an empty message, any other value reports false with the server's message, and a parse
     * failure reports false with a fixed local message.
     */
    public void doFavourite(JSONObject json) {
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/collection/add", COLLECTION_GOODS_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                mLoading.dismiss();
                // With no favourite listener the response is ignored entirely, but the dialog is
                // still dismissed.
                if (mFavListener != null && response != null) {
                    Log.e("1", response.getResponseStr());
                    try {
                        JSONObject obj = new JSONObject(response.getResponseStr());
                        if (obj.optString("result").equals("1")) {
                            mFavListener.getFavListener(true, "");
                        } else {
                            mFavListener.getFavListener(false, obj.optString("message"));
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        mFavListener.getFavListener(false, "解析异常");
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                // A network error shows only a toast; the favourite listener is not called, so
                // callers get no false result for this case.
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces any earlier listener; null makes doFavourite skip response handling.
     */
    public void setFavListener(OnFavListener listener) {
        mFavListener = listener;
    }

    public interface OnFavListener {
        void getFavListener(boolean isFavourite, String message);
    }
}
