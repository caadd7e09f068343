package com.miui.zeus.mimo.sdk;

import android.content.Context;

import com.miui.zeus.mimo.sdk.api.IMimoSdkListener;

/**
 * Stand-in for the Xiaomi ad SDK's entry point (outside code): init always succeeds, the switches
 * are accepted and do nothing.
 */
public class MimoSdk {

    public static void setEnableUpdate(boolean enable) {
    }

    public static void init(Context context, String appId, String appKey, String appToken, IMimoSdkListener listener) {
        listener.onSdkInitSuccess();
    }

    public static void setDebugOn() {
    }

    public static void setStageOn() {
    }
}
