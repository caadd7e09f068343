package com.tendcloud.wd;

import com.tendcloud.wd.base.WdWrapper;
import com.tendcloud.wd.xiaomi.WdSDKWrapper;

/**
 * The game's entry to the SDK: {@code WdManager.$()} is the one wrapper of this channel.
 */
public class WdManager {
    private static WdWrapper sWrapper;

    public static synchronized WdWrapper $() {
        if (sWrapper == null) {
            sWrapper = new WdSDKWrapper();
        }
        return sWrapper;
    }
}
