/*
 * Splash screen that shows a black full-screen frame, initializes the ad SDK through WdManager,
 * and then requests the permissions WdManager lists. If the permissions are granted it opens
 * UWD4Mi and closes itself. On a denial it sends the user to the app's system settings page.
 */
package com.tendcloud.wd.xiaomi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tendcloud.wd.WdManager;
import com.tendcloud.wd.grant.PermissionsManager;
import com.tendcloud.wd.grant.PermissionsResultAction;
import com.tendcloud.wd.listener.WDListener;
import com.tendcloud.wd.util.WdLog;

public class USplashActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout view = new FrameLayout(this);
        view.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addContentView(view, params);
        // If this launch only brought an existing task to the front, the splash closes at once so
        // initialization and the permission flow do not run again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        initAdSDK(USplashActivity.this);
    }

    /**
     * 请在初始化sdk时调用，建议放在启动页面中的初始化步骤
     */
    public void initAdSDK(Activity activity) {
        WdLog.loge("initAdSDK");
        // The callback only logs showSuccess, so the permission request follows whether or not
        // initialization succeeded.
        WdManager.$().initAdSDK(activity, true, new WDListener() {
            @Override
            public void onShowMsg(boolean showSuccess, int param, String msg) {
                WdLog.loge("initAdSDK--onShowMsg- showSuccess:" + showSuccess + "- param:" + param + "- msg:" + msg);
                PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(USplashActivity.this, WdManager.$().getPermissionsArrays(), action);
            }

        });
    }

    /**
     * This is an instance field, so it is already set when the init callback uses it, even though
     * it is declared after initAdSDK.
     */
    private PermissionsResultAction action = new PermissionsResultAction() {
        @Override
        public void onGranted() {
            WdLog.loge("USplashActivity----Model:" + Build.MODEL);
            startUWD();
        }

        @Override
        public void onDenied(String permission) {
            gotoSetting();
        }
    };

    private void startUWD() {
        Intent intent = new Intent(this, UWD4Mi.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so pressing back in UWD4Mi does not
        // return here.
        this.finish();
    }

    /**
     * 前往权限设置界面，针对局部权限缺失的case
     */
    private void gotoSetting() {
        try {
            Toast.makeText(this, "应用缺少运行必须的权限！请点击\"应用权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            // If launching settings throws, the exception is only logged and the splash stays open
            // on its black frame.
            finish();
        } catch (Exception e) {
            WdLog.loge("getPermissions", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the results to PermissionsManager, the object the action was registered with, so
        // the outcome can reach onGranted or onDenied.
        PermissionsManager.getInstance().notifyPermissionsChange(permissions, grantResults);
    }
}
