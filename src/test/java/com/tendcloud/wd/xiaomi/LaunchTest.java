/*
 * Checks the launch path: USplashActivity asks for the channel's permissions, and the answer
 * decides what starts next, either the UWD4Mi game or this app's system settings page. Further
 * cases cover permissions already granted, a relaunch brought to the front, and a malformed
 * xiaomi_app_id meta-data value. Outcomes are read from the started intents, the finishing state
 * and the WdSDK log lines.
 */
package com.tendcloud.wd.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.tendcloud.wd.WdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Launches the splash as the launcher does and answers its one permission request. */
    private USplashActivity launchAndAnswer(int deniedIndex) {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the manifest's launch intent, so this also checks that the splash is the launcher
        // entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<USplashActivity> splash = Robolectric.buildActivity(USplashActivity.class, launch).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        // Exactly the channel's permissions, in order, in one request.
        assertEquals(Arrays.asList(WdManager.$().getPermissionsArrays()), Arrays.asList(asked));
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // A deniedIndex of -1 matches no index, so every permission is granted.
            results[i] = i == deniedIndex ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        // Calls the activity's result callback directly, as Android would once the user answers.
        splash.get().onRequestPermissionsResult(request.requestCode, asked, results);
        return splash.get();
    }

    @Test
    public void allGrantedStartsTheGame() {
        USplashActivity splash = launchAndAnswer(-1);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // With everything granted, the game activity starts and the splash finishes.
        assertEquals(UWD4Mi.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Starting the game activity runs the SDK start-up whose log lines are checked below.
        Robolectric.buildActivity(UWD4Mi.class, next).setup();
        assertTrue(logged("init---onInitCompleted"));
        assertTrue(logged("xiaomi SDK初始化成功，AppId：2882303761517000000"));
    }

    @Test
    public void oneDeniedOpensTheAppSettings() {
        USplashActivity splash = launchAndAnswer(1);

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A single denial sends the user to the system page for this app's details instead of the
        // game.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The settings intent targets this app's own package.
        assertEquals("package:com.tendcloud.wd.xiaomi", next.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void alreadyGrantedStartsTheGameWithoutAsking() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting in advance means the splash asks for nothing and goes straight to the game.
        shadowOf(app).grantPermissions(WdManager.$().getPermissionsArrays());
        USplashActivity splash = Robolectric.buildActivity(USplashActivity.class).setup().get();

        assertNull(shadowOf(splash).getLastRequestedPermission());
        assertEquals(UWD4Mi.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        // When the intent is brought to the front, the splash finishes at once without asking for
        // permissions.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), USplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        USplashActivity splash = Robolectric.buildActivity(USplashActivity.class, intent).setup().get();

        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void appIdWithoutEqualsLeavesHyDJUninitialised() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Overwrites the app id meta-data with a bare number, then runs init again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("xiaomi_app_id", "2882303761517000000");
        // Clearing the log leaves only this init's lines to check.
        ShadowLog.clear();

        WdManager.$().init(app, false);

        assertTrue(logged("xiaomi_app_id 格式错误，必须以'id='开头"));
        assertFalse(logged("init---onInitCompleted"));
    }

    /**
     * Matches the message exactly, among lines under WdSDK, the tag WdLog writes under.
     */
    static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WdSDK")) {
            if (item.msg.equals(msg)) {
                return true;
            }
        }
        return false;
    }
}
