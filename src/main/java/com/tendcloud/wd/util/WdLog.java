package com.tendcloud.wd.util;

import android.util.Log;

/**
 * The SDK's log, to Android's log under the tag "WdSDK".
 */
public class WdLog {
    private static final String TAG = "WdSDK";

    public static void loge(String msg) {
        Log.e(TAG, msg);
    }

    public static void loge(String msg, Throwable throwable) {
        Log.e(TAG, msg, throwable);
    }
}
