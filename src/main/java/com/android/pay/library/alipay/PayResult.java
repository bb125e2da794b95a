/*
 * Wraps PayTask.payV2's result map; with a null map both fields stay null, and any missing key
 * also reads as null.
 */
package com.android.pay.library.alipay;

import java.util.Map;

/**
 * The result map of PayTask.payV2: resultStatus ("9000" is paid) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
