package com.xiaomi.hy.dj;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.hy.dj.purchase.Purchase;

/**
 * Stand-in for the Xiaomi payment SDK (outside code, a billing service): init completes, the
 * lifecycle calls are accepted, and every payment answers unpaid through onError.
 */
public class HyDJ {
    public static final int ERROR_UNPAID = -1;

    private static HyDJ sInstance = new HyDJ();

    protected HyDJ() {
    }

    public static HyDJ getInstance() {
        return sInstance;
    }

    public static void init(Context context, String appId, String appKey, InitCallback callback) {
        callback.onInitCompleted();
    }

    public void onMainActivityCreate(Activity activity) {
    }

    public void onTerminate(Context context) {
    }

    public void aliPay(Activity activity, Purchase purchase, PayResultCallback callback) {
        unpaid(purchase, callback);
    }

    public void wxPay(Activity activity, Purchase purchase, PayResultCallback callback) {
        unpaid(purchase, callback);
    }

    public void qqPay(Activity activity, Purchase purchase, PayResultCallback callback) {
        unpaid(purchase, callback);
    }

    private void unpaid(Purchase purchase, PayResultCallback callback) {
        callback.onError(ERROR_UNPAID, "unpaid: " + purchase.getChargeCode());
    }
}
