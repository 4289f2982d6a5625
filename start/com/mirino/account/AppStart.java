/*
 * Drives the app as a device would. Host.boot sets the settings and starts the servers, then the
 * boot broadcast runs and the launcher screen opens. Every service that the screen started runs,
 * then the earliest scheduled alarm's service runs. It then prints the app log, the activities
 * started, the web view's last URL and headers, the AccountPrefs preferences and each request the
 * servers got. The order matters: the settings must exist before the app restarts, and the alarm
 * exists only once the services have run.
 */
package com.mirino.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirino.account.activities.AccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in its host, Robolectric: boots the device with the stand-in servers, opens the
 * My Account screen and runs what the app starts. Settings: -Dstart.account (the device's Google
 * account, none when empty), -Dstart.plans (the screen's PLANS extra), and any device setting of
 * stubs/device.properties, such as -Dbst.config.vmid.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void start() throws Exception {
        Host.boot();
        Application app = RuntimeEnvironment.getApplication();
        String account = System.getProperty("start.account", "user@example.com");
        // An empty value adds no account, so the GoogleAuthUtil here refuses every name with
        // GoogleAuthException.
        if (!account.isEmpty()) {
            shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to the app's receivers before the screen
        // opens.
        shadowOf(Looper.getMainLooper()).idle();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                .putExtra("PLANS", System.getProperty("start.plans", "false"));
        Class screen = Class.forName(launch.getComponent().getClassName());
        Robolectric.buildActivity(screen, launch).setup();
        Host.runStartedServices();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Only the earliest alarm is fired, and only once; Host.run expects its saved intent to
        // resolve to a service.
        ShadowAlarmManager.ScheduledAlarm popupCheck = alarms.getNextScheduledAlarm();
        if (popupCheck != null) {
            Host.run(shadowOf(popupCheck.operation).getSavedIntent());
            Host.runStartedServices();
        }

        System.out.println("== app log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
        System.out.println("== activities started");
        // Each call removes one started activity, so this loop prints the list and empties it.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println(started);
        }
        ShadowWebView webView = shadowOf(AccountActivity.mWebView);
        System.out.println("== screen's web view\n" + webView.getLastLoadedUrl() + "\n" + webView.getLastAdditionalHttpHeaders());
        System.out.println("== account prefs\n" + app.getSharedPreferences("AccountPrefs", Activity.MODE_PRIVATE).getAll());
        System.out.println("== stand-ins got\n" + String.join("\n", StandIns.RECEIVED));
        // Stopping frees both ports for a later run in the same JVM.
        StandIns.stop();
    }
}
