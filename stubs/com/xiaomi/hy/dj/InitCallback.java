package com.xiaomi.hy.dj;

/**
 * Stand-in for the Xiaomi payment SDK's init callback (outside code).
 */
public interface InitCallback {

    void onInitCompleted();

    void onInitFail(String message);
}
