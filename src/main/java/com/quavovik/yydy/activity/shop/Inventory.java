/*
 * Queries a product's stock count by posting a JSON body and reports it as an int to the
 * registered listener. The loading dialog is shown at the start and dismissed first in both
 * callbacks. A non-"1" code or a network error produces only a toast. cancel removes the pending
 * request by tag.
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

public class Inventory {

    private static final String INVENTORY_TAG = "inventory";

    private DialogLoadingDialog mLoading;
    private int mClaimType;
    private OnGetInventoryListener mListener;
    public Inventory(DialogLoadingDialog loading){
        this.mLoading = loading;
    }

    public void sendRequest(JSONObject json){
        mLoading.show();
        VolleyRequest.RequestPost("https://203.0.113.10:8080/app/product/num", INVENTORY_TAG, json, new VolleyInterface() {
            @Override
            public void onMySuccess(HttpResponse response) {
                // Closed before handling the response, so the dialog goes away whatever the result
                // code is.
                mLoading.dismiss();
                if (response != null){
                    Logger.i(response.getResponseStr());
                    Logger.json(response.getJsonData().toString());
                    String code = response.getCode();
                    // Only code "1" reaches parseJson; other codes show the server's message and
                    // give no callback.
                    if ("1".equals(code)){
                        Logger.json(response.getJsonData().toString());
                        parseJson(response.getJsonData());
                    } else {
                        String msg = response.getRespMsg();
                        ToastUtils.makeText(FreeSheep.getInstance(),msg,Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onMyError(VolleyError error) {
                mLoading.dismiss();
                ToastUtils.makeText(FreeSheep.getInstance(), R.string.network_request_error,Toast.LENGTH_SHORT).show();

            }
        });

    }


    /**
     * The server must send "num" as a decimal integer string, for example "12", which becomes 12.
     * A missing key yields "", and that or any non-numeric value makes parseInt throw
     * NumberFormatException, which nothing here catches.
     */
    private void parseJson(JSONObject json){
        String inventoryStr = json.optString("num");
        int inventory = Integer.parseInt(inventoryStr);

        if (mListener != null){
            mListener.getInventorySuccess(inventory);
        }
    }

    /**
     * Cancels by the single tag, so the in-flight stock query delivers no callback afterwards.
     */
    public void cancel(){
        FreeSheep.getHttpQueue().cancelAll(INVENTORY_TAG);
    }

    public void setOnGetInventoryListener(OnGetInventoryListener listener){
        this.mListener = listener;
    }

    public interface  OnGetInventoryListener{
        void getInventorySuccess(int inventory);
    }
}
