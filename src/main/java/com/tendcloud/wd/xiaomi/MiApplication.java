/*
 * Initializes WdManager only in the app's main process and forwards termination to HyDJ.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Application;
import android.text.TextUtils;

import com.tendcloud.wd.WdManager;
import com.tendcloud.wd.util.WdLog;
import com.tendcloud.wd.util.WdUtils;
import com.xiaomi.hy.dj.HyDJ;

public class MiApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // initialize the SDK only in the main process
        String processName = WdUtils.getProcessName(this, android.os.Process.myPid());
        // onCreate runs in every process of the app. Matching the process name to the package name
        // limits init to the main process, and an empty name counts as another process.
        if (!TextUtils.isEmpty(processName) && TextUtils.equals(processName, this.getPackageName())) {
            init();
            WdLog.loge("------main process---init SDK");
        } else {
            WdLog.loge("------other process---won't init SDK");
        }
    }

    private void init() {
        try {
            String debug_mode = WdUtils.getMETA_Data(this, "BUGLY_ENABLE_DEBUG");
            // Debug is on only when the meta-data is exactly "true"; if init throws, it is retried
            // once with debug off.
            WdManager.$().init(this, "true".equals(debug_mode));
        } catch (Exception e) {
            WdLog.loge("MyApplication--onCreate",e);
            WdManager.$().init(this, false);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        HyDJ.getInstance().onTerminate(this);
    }
}
