// Stand-in for the Alipay SDK (com.alipay.sdk), which can't be had here: payment. No payment can be made, so every order comes back unpaid (status 6001, cancelled by the user); the order strings it was handed are kept (orders(), for a run to read).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PayTask {
    /** The order strings the app handed to pay, oldest first. */
    private static final List<String> ORDERS = new CopyOnWriteArrayList<>();

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public static List<String> orders() {
        return ORDERS;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        ORDERS.add(orderInfo);
        return "resultStatus={6001};memo={};result={}";
    }
}
