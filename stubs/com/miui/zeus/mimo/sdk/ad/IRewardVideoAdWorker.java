package com.miui.zeus.mimo.sdk.ad;

import com.miui.zeus.mimo.sdk.listener.MimoRewardVideoListener;

/**
 * Stand-in for the Xiaomi ad SDK's rewarded video worker (outside code).
 */
public interface IRewardVideoAdWorker {

    void setListener(MimoRewardVideoListener listener);

    void load();

    boolean isReady();

    void show();

    void recycle();
}
