package com.xiaomi.hy.dj;

/**
 * Stand-in for the Xiaomi payment SDK's payment callback (outside code).
 */
public interface PayResultCallback {

    void onError(int errorCode, String errorMsg);

    void onSuccess(String cpOrderId);
}
