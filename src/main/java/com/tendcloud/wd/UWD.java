/*
 * Hands the game activity's resume, pause, destroy and permission results to the channel wrapper
 * from WdManager.$(). On destroy the wrapper is told before the activity's own teardown runs; the
 * other three tell it after the superclass call.
 */
package com.tendcloud.wd;

import android.app.Activity;

/**
 * The game's main activity: passes its lifecycle on to the SDK.
 */
public class UWD extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        WdManager.$().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WdManager.$().onPause(this);
    }

    @Override
    protected void onDestroy() {
        WdManager.$().onDestroy(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        WdManager.$().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
