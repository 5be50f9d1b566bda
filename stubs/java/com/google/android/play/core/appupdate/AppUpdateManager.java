// Stand-in for Google Play Core's in-app update API (the Play Store is not here). It answers "no update"
// unless a test's own call to offerUpdate() says the store has one; the update flow is the store's screen,
// started for a result.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Intent;

import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;

public class AppUpdateManager {
    /** The action of the store's update screen. */
    public static final String ACTION_UPDATE_FLOW = "com.android.vending.action.IN_APP_UPDATE";

    private static int availability = UpdateAvailability.UPDATE_NOT_AVAILABLE;

    /** For tests only: make the store offer (or stop offering) an update. */
    public static void offerUpdate(boolean offered) {
        availability = offered ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return new Task<>(new AppUpdateInfo(availability));
    }

    public boolean startUpdateFlowForResult(AppUpdateInfo info, int type, Activity activity, int requestCode) {
        if (!info.isUpdateTypeAllowed(type) || info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            return false;
        }
        activity.startActivityForResult(new Intent(ACTION_UPDATE_FLOW).setPackage("com.android.vending"), requestCode);
        return true;
    }
}
