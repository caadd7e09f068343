package com.miui.zeus.mimo.sdk.ad;

/**
 * Stand-in for the Xiaomi ad SDK's banner and interstitial worker (outside code).
 */
public interface IAdWorker {

    void load(String adId);

    boolean isReady();

    void show();

    void loadAndShow(String adId);

    void recycle();
}
