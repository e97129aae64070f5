// Starts Play's immediate update when one is available or in progress; a failed check is ignored.
package com.lanteno.calendar;

import android.app.Activity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

final class UpdateCheck {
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
