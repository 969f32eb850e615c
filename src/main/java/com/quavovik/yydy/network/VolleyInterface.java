/*
 * Callback pair for VolleyRequest: onMySuccess gets the parsed response, onMyError gets the Volley
 * error.
 */
package com.quavovik.yydy.network;

import com.android.volley.VolleyError;

/**
 * 网络请求回调，在主线程调用
 */
public abstract class VolleyInterface {

    public abstract void onMySuccess(HttpResponse response);

    public abstract void onMyError(VolleyError error);
}
