package com.miui.zeus.mimo.sdk.listener;

/**
 * Stand-in for the Xiaomi ad SDK's rewarded video callbacks (outside code).
 */
public interface MimoRewardVideoListener extends MimoAdListener {

    void onVideoStart();

    void onVideoPause();

    void onVideoComplete();
}
