/*
 * Builds and queues a Volley POST whose body is the params JSON encoded as UTF-8 and whose
 * response is parsed into HttpResponse. Network errors and unparseable bodies both reach
 * onMyError, while parsed bodies reach onMySuccess. The tag lets callers cancel by tag on the
 * shared queue returned by FreeSheep.getHttpQueue.
 */
package com.quavovik.yydy.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.quavovik.yydy.FreeSheep;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * POST 请求：参数以 JSON 发送，返回按 UTF-8 解析成 HttpResponse
 */
public class VolleyRequest {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void RequestPost(String url, String tag, JSONObject params, final VolleyInterface callback) {
        // The body is serialized once up front, so changes made to params after this call don't
        // affect the request.
        final byte[] body = params.toString().getBytes(UTF_8);
        Request<HttpResponse> request = new Request<HttpResponse>(Request.Method.POST, url,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onMyError(error);
                    }
                }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            protected Response<HttpResponse> parseNetworkResponse(NetworkResponse response) {
                try {
                    // Decodes the body as UTF-8 whatever charset the response headers declare.
                    return Response.success(new HttpResponse(new String(response.data, UTF_8)),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (JSONException e) {
                    // A non-JSON body becomes a ParseError, which Volley delivers to the error
                    // listener, so callers see it as onMyError rather than onMySuccess.
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(HttpResponse response) {
                callback.onMySuccess(response);
            }
        };
        request.setTag(tag);
        // 同一接口地址对应不同参数，不缓存；下单等请求不重试
        request.setShouldCache(false);
        // Zero retries with the default timeout and a backoff multiplier of 1: a request that
        // times out is reported once as an error.
        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 0, 1f));
        FreeSheep.getHttpQueue().add(request);
    }
}
