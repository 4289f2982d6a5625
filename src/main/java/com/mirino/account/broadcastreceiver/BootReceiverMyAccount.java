/*
 * Runs on its broadcast and picks one next step from stored account data and the bst.config.vmid
 * property. With popups enabled, a stored bsToken and email lead to an hourly CheckPopup_ alarm.
 * Otherwise a vmid of 0 starts registration through AccountChangeReceiver.registerUser, and any
 * other vmid starts GetUserInfoFromWindows_. With popups disabled, stored popup data is erased
 * instead.
 */
package com.mirino.account.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.services.CheckPopup_;
import com.mirino.account.services.GetUserInfoFromWindows_;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class BootReceiverMyAccount extends BroadcastReceiver {

    public static final String TAG = "com.uncube.account" + BootReceiverMyAccount.class.getSimpleName();

    /**
     * Zero milliseconds, so the first alarm fires at scheduling time; PERIOD works out to
     * 3,600,000 ms, one hour.
     */
    private static final long INITIAL_DELAY = TimeUnit.SECONDS.toMillis(0);
    private static final long PERIOD =
            TimeUnit.HOURS.toMillis(1);

    @Pref
    AccountPrefs_ mAccountPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logForTest(TAG, "BootReceiverMyAccount");
        int vmId = SystemPropertiesProxy.getInt(context, "bst.config.vmid", 0);
        Utils.logForTest(TAG, "vmId: " + vmId);
        if (!Utils.isPopupDisabled(context)) {
            // Both keys must be present; an account with only one of them falls through to
            // registration or to the user-info service.
            if (mAccountPrefs.bsToken().exists() && mAccountPrefs.email().exists()) {
                scheduleCheckingInterstitialPopup(context);
            } else if (vmId == 0) {
                Utils.logForTest(TAG, "call register user");
                AccountChangeReceiver.registerUser(context, intent);
            } else {
                Intent getUserInfoService = new Intent(context, GetUserInfoFromWindows_.class);
                context.startService(getUserInfoService);
            }
        } else {
            Utils.logForTest(TAG, "clearData");
            clearData();
        }
    }

    /**
     * Removes only the popup JSON, the popup flag and the paywall URL; account keys such as
     * bsToken and email are kept.
     */
    private void clearData() {
        if (mAccountPrefs.appPopupJson().exists())
            mAccountPrefs.appPopupJson().remove();

        if (mAccountPrefs.showPopup().exists())
            mAccountPrefs.showPopup().remove();

        if (mAccountPrefs.paywallUrl().exists())
            mAccountPrefs.paywallUrl().remove();
    }

    public static void scheduleCheckingInterstitialPopup(Context context) {
        Utils.logForTest(TAG, "scheduleCheckingInterstitialPopup");
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, CheckPopup_.class);
        // A fixed request code of 0 with this intent gives the same PendingIntent on each call.
        // The cancel below therefore removes any earlier schedule, and repeated calls leave a
        // single hourly alarm.
        PendingIntent pi = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pi);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + INITIAL_DELAY,
                PERIOD,
                pi
        );
    }
}
