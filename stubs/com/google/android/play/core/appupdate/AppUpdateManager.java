/* Stand-in for Play app update's AppUpdateManager: answers "no update" unless a test set one available,
   and records the update flows started (per process, with hooks for tests). */
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {
    private static boolean updateAvailable;
    private static boolean immediateAllowed;
    private static int flowsStarted;
    private static int lastFlowType = -1;

    AppUpdateManager() {
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        AppUpdateInfo info = new AppUpdateInfo(
                updateAvailable ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE,
                updateAvailable && immediateAllowed);
        TaskCompletionSource<AppUpdateInfo> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> source.setResult(info));
        return source.getTask();
    }

    // True when the flow was started
    public boolean startUpdateFlow(AppUpdateInfo info, Activity activity, AppUpdateOptions options) {
        if (info.updateAvailability() != UpdateAvailability.UPDATE_AVAILABLE
                || !info.isUpdateTypeAllowed(options.appUpdateType)) {
            return false;
        }
        flowsStarted++;
        lastFlowType = options.appUpdateType;
        return true;
    }

    /** Test hook: the store has an update; immediate says whether an IMMEDIATE flow is allowed. */
    public static void setUpdateAvailable(boolean immediate) {
        updateAvailable = true;
        immediateAllowed = immediate;
    }

    /** Test hook: how many update flows were started. */
    public static int getStartedFlowCount() {
        return flowsStarted;
    }

    /** Test hook: the type of the last started flow, or -1 if none. */
    public static int getLastFlowType() {
        return lastFlowType;
    }

    /** Test hook: no update, no flows. */
    public static void reset() {
        updateAvailable = false;
        immediateAllowed = false;
        flowsStarted = 0;
        lastFlowType = -1;
    }
}
