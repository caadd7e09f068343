/*
 * Keeps one shared set of permissions that have been asked for but not yet answered, and a map
 * from each waiting action to the permissions it still lacks.
 * requestPermissionsIfNecessaryForResult adds to both and asks Android. notifyPermissionsChange is
 * fed by the activity's result callback; it removes the answered permissions and calls each action
 * that has finished. Both paths lock on the single instance, so requests and answers from
 * different threads don't interleave within the shared state.
 */
package com.tendcloud.wd.grant;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Asks Android for runtime permissions and tells each waiting action the outcome once the
 * activity hands the results to notifyPermissionsChange.
 */
public class PermissionsManager {
    private static final int REQUEST_CODE = 1;
    private static final PermissionsManager INSTANCE = new PermissionsManager();

    /**
     * A second action that needs a permission already in this set waits for the same answer
     * instead of asking again.
     */
    private final Set<String> mPending = new HashSet<>();
    /**
     * Insertion order is kept, so actions that finish on the same answer are called in the order
     * they registered.
     */
    private final Map<PermissionsResultAction, Set<String>> mActions = new LinkedHashMap<>();

    public static PermissionsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Calls onGranted at once when all are granted; otherwise the action waits, and only the
     * missing permissions that are not already being asked for are requested.
     */
    public synchronized void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions, PermissionsResultAction action) {
        Set<String> missing = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            action.onGranted();
            return;
        }
        // Registering the same action again replaces its earlier missing set.
        mActions.put(action, missing);
        List<String> toRequest = new ArrayList<>(missing);
        toRequest.removeAll(mPending);
        if (!toRequest.isEmpty()) {
            mPending.addAll(toRequest);
            activity.requestPermissions(toRequest.toArray(new String[0]), REQUEST_CODE);
        }
    }

    public void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        Map<PermissionsResultAction, String> done = new LinkedHashMap<>();
        synchronized (this) {
            for (int i = 0; i < permissions.length; i++) {
                mPending.remove(permissions[i]);
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                for (Map.Entry<PermissionsResultAction, Set<String>> entry : mActions.entrySet()) {
                    // For each answered permission, an action that lacked it and was denied
                    // finishes with that permission; an action whose set is now empty finishes as
                    // granted. Actions already finished are skipped. Example: an action lacking A
                    // and B gets A granted and B denied; after A its set is {B} and it keeps
                    // waiting, then after B it is denied with B.
                    if (entry.getValue().remove(permissions[i]) && !granted && !done.containsKey(entry.getKey())) {
                        done.put(entry.getKey(), permissions[i]);
                    } else if (entry.getValue().isEmpty() && !done.containsKey(entry.getKey())) {
                        done.put(entry.getKey(), null);
                    }
                }
            }
            // Finished actions leave the map while the lock is held; their callbacks below run
            // after it is released.
            mActions.keySet().removeAll(done.keySet());
        }
        for (Map.Entry<PermissionsResultAction, String> entry : done.entrySet()) {
            if (entry.getValue() == null) {
                entry.getKey().onGranted();
            } else {
                entry.getKey().onDenied(entry.getValue());
            }
        }
    }
}
