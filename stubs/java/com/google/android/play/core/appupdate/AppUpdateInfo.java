// Stand-in for Google Play Core's in-app update API (the Play Store is not here): what an update check answers.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;

public class AppUpdateInfo {
    private final int availability;

    AppUpdateInfo(int availability) {
        this.availability = availability;
    }

    public int updateAvailability() {
        return availability;
    }

    /** The stand-in store only offers immediate updates. */
    public boolean isUpdateTypeAllowed(int type) {
        return type == AppUpdateType.IMMEDIATE;
    }
}
