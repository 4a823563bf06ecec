// Stand-in for the Alipay SDK's PayTask (billing). No payment can be made here: payV2 answers unpaid,
// resultStatus "4000" (the order was not paid), with the keys resultStatus and result.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        return result;
    }
}
