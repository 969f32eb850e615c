/*
 * Redirects URLs to the server named by the yydy.server system property, keeping path and query.
 * It plugs into Volley's HurlStack and is also called directly by other classes.
 */
package com.quavovik.yydy.network;

import com.android.volley.toolbox.HurlStack;

/**
 * 服务器地址替换：设置了系统属性 yydy.server（如 http://127.0.0.1:8080）时，
 * 所有请求保留路径和参数，改发到该服务器；未设置时按原地址请求
 */
public class ServerUrl implements HurlStack.UrlRewriter {

    public static final String SERVER_PROPERTY = "yydy.server";

    @Override
    public String rewriteUrl(String originalUrl) {
        return rewrite(originalUrl);
    }

    public static String rewrite(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty() || url == null) {
            return url;
        }
        int host = url.indexOf("://");
        if (host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "/" : url.substring(path));
    }
}
