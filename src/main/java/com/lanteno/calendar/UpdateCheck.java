// Starts Play's immediate update when one is available or in progress; a failed check is ignored.
package com.lanteno.calendar;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * A fresh manager is made on each call, so each call asks Play anew; nothing is kept between
 * checks.
 */
final class UpdateCheck {
    static void check(Activity activity) {
        AppUpdateManager manager = AppUpdateManagerFactory.create(activity);
        // The request is asynchronous and check returns at once; the listener runs later and only
        // on success.
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            int availability = info.updateAvailability();
            // An offered update starts only when Play allows the immediate type, while an
            // immediate update the app already began is put back on screen whatever types are
            // allowed, so a user who left it mid-way returns to it.
            if ((availability == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
                    || availability == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS)
                manager.startUpdateFlow(info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE));
        });
    }
}
