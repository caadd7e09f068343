package com.miui.zeus.mimo.sdk.api;

/**
 * Stand-in for the Xiaomi ad SDK's init callback (outside code).
 */
public interface IMimoSdkListener {

    void onSdkInitSuccess();

    void onSdkInitFailed();
}
