/*
 * Parses an authorisation result map. resultStatus is copied as is, and result_code is taken from
 * the ampersand-separated result text, with surrounding quotes removed if asked. A null map or
 * null result leaves the fields null.
 */
package com.lanrato.h5gamessdk.alipay;

import java.util.Map;

/**
 * The answer of an Alipay authorisation: resultStatus, and result_code taken from the result's
 * "key=value&..." text.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // If several pairs start with result_code=, the last one wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // The length check stops a lone quote from being cut. For example,
                // result_code="200" becomes 200 when removeBrackets is true.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"") && resultCode.length() > 1) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }
}
