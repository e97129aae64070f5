/*
 * Asks Google Play for the app's update info and, when an immediate update is available or one
 * that the app started is still in progress, runs Play's immediate update flow over the activity.
 * A failed check (no Play Store) is ignored, so the app runs on.
 */
package com.lanteno.calendar;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

final class UpdateCheck {
    private UpdateCheck() {}

    static void check(Activity activity) {
        AppUpdateManager m = AppUpdateManagerFactory.create(activity);
        m.getAppUpdateInfo().addOnSuccessListener(info -> {
            int a = info.updateAvailability();
            if ((a == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    || a == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                m.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
        });
    }
}
