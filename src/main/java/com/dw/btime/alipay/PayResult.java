/*
 * Parses a payment SDK's raw result string of the form key={value};key={value} into resultStatus,
 * result and memo, and tells whether a status code means success or cancel. Fields stay null when
 * the raw string is empty or a key is absent.
 */
package com.dw.btime.alipay;

import android.text.TextUtils;

public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    /**
     * Each ';'-separated segment is matched by the key it starts with and its value is cut out by
     * extractValue; a key that appears again later overwrites the earlier value.
     */
    public PayResult(String rawResult) {

        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = extractValue(resultParam, "resultStatus");
            }
            if (resultParam.startsWith("result")) {
                result = extractValue(resultParam, "result");
            }
            if (resultParam.startsWith("memo")) {
                memo = extractValue(resultParam, "memo");
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * Returns the text between key={ and the segment's last }, so memo={} gives an empty string; a
     * segment with no closing } makes substring throw, and the result is null.
     */
    private String extractValue(String content, String key) {
        try{
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(),
                    content.lastIndexOf("}"));
        }catch (Exception e){
            return null;
        }
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }


    //支付结果
    public static final String PAY_SUCCESS = "9000";//支付成功
    public static final String PAY_CANCEL = "6001";//支付取消

    /**
     * Calling equals on the constant means a null status returns false instead of throwing.
     */
    public static boolean isSuccess(String resultStatus){
        return PAY_SUCCESS.equals(resultStatus);
    }
    public static boolean isCancel(String resultStatus){
        return PAY_CANCEL.equals(resultStatus);
    }
}
