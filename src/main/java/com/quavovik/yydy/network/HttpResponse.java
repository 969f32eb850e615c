/*
 * Parses a JSON response body once and exposes both envelope styles side by side: ret/msg and
 * result/message, plus data as an object and as raw text. Callers pick the getters that match
 * their endpoint's format; fields of the other format read as empty strings.
 */
package com.quavovik.yydy.network;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回结果。两种格式：
 * {"ret":200,"data":{},"msg":""}（/freesheeps/、/api/ 接口）和
 * {"result":"1","message":"","data":{}}（8080 端口的 /app/、/web/ 接口）
 */
public class HttpResponse {

    private final String responseStr;
    private final String resultCode;
    private final String responseMsg;
    private final String code;
    private final String respMsg;
    private final JSONObject jsonData;
    private final String stringData;

    public HttpResponse(String responseStr) throws JSONException {
        this.responseStr = responseStr;
        // Throws JSONException if the body is not a JSON object; VolleyRequest turns that into a
        // ParseError.
        JSONObject json = new JSONObject(responseStr);
        // optString yields "" for a missing key, so none of these string fields is null.
        resultCode = json.optString("ret");
        responseMsg = json.optString("msg");
        code = json.optString("result");
        respMsg = json.optString("message");
        JSONObject data = json.optJSONObject("data");
        jsonData = data == null ? new JSONObject() : data;
        // Keeps data as text too, for endpoints whose data is a string or array; when data is an
        // object this is its JSON text, and when it is missing it is "".
        stringData = json.optString("data");
    }

    /** /freesheeps/ 接口的返回码，成功为 "200" */
    public String getResultCode() {
        return resultCode;
    }

    /** /freesheeps/ 接口的提示信息 */
    public String getResponseMsg() {
        return responseMsg;
    }

    /** 8080 接口的返回码，成功为 "1" */
    public String getCode() {
        return code;
    }

    /** 8080 接口的提示信息 */
    public String getRespMsg() {
        return respMsg;
    }

    /** 返回数据，没有时为空对象 */
    public JSONObject getJsonData() {
        return jsonData;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public String getStringData() {
        return stringData;
    }
}
