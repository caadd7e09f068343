/*
 * Opens a package's market page, pinned to the Xiaomi market app. When that app is missing, the
 * error is logged and nothing opens.
 */
package com.tendcloud.wd.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens an app's page in an app market.
 */
public class AppMarketUtils {
    private static final String XIAOMI_MARKET = "com.xiaomi.market";

    public static void toXiaoMiMarket(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.setPackage(XIAOMI_MARKET);
        // Needed because the context may be the application rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            WdLog.loge("toXiaoMiMarket: no Xiaomi app market", e);
        }
    }
}
