// Stand-in for the Alipay client SDK's PayTask: a billing stand-in with no cashier, so no order is ever paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The activity would host the cashier screen; the stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /**
     * Pays the order described by orderInfo. Must not run on the main thread. The answer holds
     * resultStatus (9000 paid, 6001 cancelled), result (the paid order, as JSON) and memo; here
     * it is always 6001: the order stays unpaid.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("payV2 must not run on the main thread");
        }
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", "6001");
        answer.put("result", "");
        answer.put("memo", "用户中途取消");
        return answer;
    }
}
