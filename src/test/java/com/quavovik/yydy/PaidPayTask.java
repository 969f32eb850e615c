/*
 * A Robolectric shadow that stands in for PayTask.payV2 and gives back a successful payment answer
 * without contacting any provider. It reads the biz_content field out of the URL-encoded order
 * string and parses it as JSON. It then builds a response map that echoes the order's out_trade_no
 * and total_amount.
 */
package com.quavovik.yydy;

import com.alipay.sdk.app.PayTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Test helper: a payment provider that pays every order. Use it with
 * {@code @Config(shadows = PaidPayTask.class)}; payV2 then answers 9000 with the order's trade number
 * and amount, and a provider trade number {@code "2099" + out_trade_no}.
 */
@Implements(PayTask.class)
public class PaidPayTask {
    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        try {
            JSONObject biz = null;
            // The order string must contain a biz_content pair. If several are present, the last
            // one wins.
            for (String pair : orderInfo.split("&")) {
                if (pair.startsWith("biz_content=")) {
                    // The value is URL-decoded before it is parsed, so percent-encoded JSON turns
                    // back into braces and quotes.
                    biz = new JSONObject(URLDecoder.decode(pair.substring("biz_content=".length()), "UTF-8"));
                }
            }
            JSONObject response = new JSONObject();
            response.put("code", "10000");
            response.put("msg", "Success");
            response.put("out_trade_no", biz.getString("out_trade_no"));
            response.put("trade_no", "2099" + biz.getString("out_trade_no"));
            response.put("total_amount", biz.getString("total_amount"));
            Map<String, String> answer = new HashMap<>();
            answer.put("resultStatus", "9000");
            // The result is a JSON string, not an object, with the response nested under
            // alipay_trade_app_pay_response, so callers must parse the text.
            answer.put("result", new JSONObject().put("alipay_trade_app_pay_response", response).toString());
            answer.put("memo", "");
            return answer;
        } catch (JSONException | UnsupportedEncodingException e) {
            // Checked parse and encoding errors are rethrown unchecked, so the test fails at once.
            throw new IllegalStateException(e);
        }
    }
}
