// Stands in for com.alipay.sdk.app.PayTask of the Alipay SDK (com.alipay.sdk:alipaysdk-android), which
// sends each order to Alipay's billing servers. Nothing is paid here: every pay answers that the user
// cancelled (resultStatus "6001"), unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sAnswer;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (sAnswer != null) {
            result.putAll(sAnswer);
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        return result;
    }

    /** Test-only: the answer of the following pays; null returns to the cancelled answer. */
    public static void setAnswerForTest(Map<String, String> answer) {
        sAnswer = answer;
    }
}
