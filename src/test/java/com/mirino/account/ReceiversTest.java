/*
 * Sends broadcasts through the application and drains the main looper so the registered receivers
 * have run. It then checks which service was started, which alarm was scheduled and which prefs
 * remain. storePopup seeds the stored popup JSON, the show flag and the paywall URL that the
 * receivers read. appLaunched sends the APP_LAUNCHED action with a pkg extra. The VM id and the
 * apps-features property steer each receiver toward registration, the frontend or doing nothing.
 */
package com.mirino.account;

import android.app.AlarmManager;
import android.content.Intent;

import com.mirino.account.broadcastreceiver.AccountChangeReceiver_;
import com.mirino.account.broadcastreceiver.LocaleChangeListener_;
import com.mirino.account.services.CheckPopup_;
import com.mirino.account.services.GetUserInfoFromWindows_;
import com.mirino.account.services.RegisterUserToEndpoint_;
import com.mirino.account.services.ShowWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account change, boot, app launched and locale change, as broadcasts reach them. */
public class ReceiversTest extends HostedTest {

    /**
     * Reply shape the receivers parse: success, show_paywall, paywall_url and state.
     */
    private static final String POPUP = "{\"success\":true,\"show_paywall\":true,"
            + "\"paywall_url\":\"https://localhost:18443/bs-accounts/paywall\",\"state\":\"AD-SUPPORTED\"}";

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts on the main looper, so the receivers have run only after
        // idle.
        idle();
    }

    private void storePopup(String json) {
        prefs.edit().appPopupJson().put(json).showPopup().put(true)
                .paywallUrl().put("https://localhost:18443/bs-accounts/paywall").apply();
    }

    private void appLaunched(String pkg) {
        broadcast(new Intent("com.mirino.account.APP_LAUNCHED").putExtra("pkg", pkg));
    }

    @Test
    public void accountChangeStartsRegistrationOnVmZeroOnly() {
        broadcast(new Intent(app.getString(R.string.account_change_receiver_action)));
        assertServiceStarted(RegisterUserToEndpoint_.class);

        // A different action is ignored; calling onReceive directly leaves nothing in the queue
        // for the next check.
        new AccountChangeReceiver_().onReceive(app, new Intent("com.example.OTHER"));
        // On VM 1, an account change starts nothing at all.
        setting("bst.config.vmid", "1");
        broadcast(new Intent(app.getString(R.string.account_change_receiver_action)));
        assertNoServiceStarted();
    }

    @Test
    public void bootWhenRegisteredSchedulesHourlyPopupCheck() {
        storeRegistration();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        ShadowAlarmManager.ScheduledAlarm alarm = nextAlarm();
        // For a registered user, boot schedules an hourly repeating alarm whose pending intent
        // starts CheckPopup_, and starts no service directly.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(CheckPopup_.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertNoServiceStarted();
    }

    @Test
    public void bootWhenUnregisteredRegistersOrAsksFrontend() {
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceStarted(RegisterUserToEndpoint_.class);

        // For an unregistered user on a non-zero VM, boot asks the frontend instead; in neither
        // case is the check alarm scheduled.
        setting("bst.config.vmid", "2");
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertServiceStarted(GetUserInfoFromWindows_.class);
        assertNull(nextAlarm());
    }

    @Test
    public void bootWithPopupsDisabledClearsPopupPrefsOnly() {
        storeRegistration();
        storePopup(POPUP);
        // With this features value set, boot removes the popup prefs, keeps the registration and
        // schedules no alarm.
        setting("bst.config.appsfeatures", String.valueOf(0x100000 | 0x4));
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(prefs.appPopupJson().exists() || prefs.showPopup().exists() || prefs.paywallUrl().exists());
        assertEquals("bs-token", prefs.bsToken().get());
        assertNull(nextAlarm());
    }

    @Test
    public void appLaunchShowsStoredPaywallPopupForOtherAppsOnly() {
        storePopup(POPUP);
        // Launches of these packages are skipped; one queue check after all five shows that none
        // of them started the popup.
        for (String own : new String[] {"bsthomescreen", "com.android.vending", "com.android.settings",
                "com.google.android.gms", "com.mirino.launcher"}) {
            appLaunched(own);
        }
        assertNoServiceStarted();

        appLaunched("com.example.game");
        // Any other package starts the popup, with the stored paywall URL in the URL extra.
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(ShowWebView.INTENT_START, popup.getAction());
        assertEquals("https://localhost:18443/bs-accounts/paywall", popup.getStringExtra("URL"));
    }

    @Test
    public void appLaunchWithoutShownPaywallStartsNothing() {
        // A show_paywall of false in the JSON and a false showPopup pref each suppress the popup;
        // the single check below covers both launches.
        storePopup(POPUP.replace("\"show_paywall\":true", "\"show_paywall\":false"));
        appLaunched("com.example.game");
        storePopup(POPUP);
        prefs.showPopup().put(false);
        appLaunched("com.example.game");
        assertNoServiceStarted();
    }

    @Test
    public void localeChangeReloadsStoredPopupInNewLocale() {
        storePopup(POPUP);
        broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        Intent reload = shadowOf(app).getNextStartedService();
        assertEquals(ShowWebView.INTENT_START, reload.getAction());
        assertTrue(reload.getBooleanExtra("RELOAD", false));
        // The reload carries the locale in underscore form, here en_US.
        assertEquals("en_US", reload.getStringExtra("LOCALE"));

        // Stored JSON that cannot be parsed makes the locale change start nothing instead of
        // failing.
        storePopup("{not json");
        new LocaleChangeListener_().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertNoServiceStarted();
    }
}
