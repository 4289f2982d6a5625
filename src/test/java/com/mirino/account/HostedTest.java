/*
 * Base class for every test here, run by RobolectricTestRunner. Before each test it resets the
 * static registration reload flag, boots the host, clears StandIns.RECEIVED and binds app and
 * prefs to the new application. Subclasses seed state with storeRegistration, addGoogleAccount or
 * setting, and run services with Host.run or register. They assert through the shadow queues of
 * started services and alarms; each read removes one entry from those queues. awaitReceived checks
 * requests made in the background by polling RECEIVED.
 */
package com.mirino.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.services.RegisterUserToEndpoint;
import com.mirino.account.services.RegisterUserToEndpoint_;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Method;

import standin.StandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The app in its host, with the stand-in servers and the device settings of stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostedTest {

    protected static final String EMAIL = "user@example.com";

    protected Application app;
    protected AccountPrefs_ prefs;

    @Before
    public void bootHost() throws Exception {
        // a new app process: its static state starts again too
        RegisterUserToEndpoint.RELOAD_URL_IN_WEBVIEW = false;
        Host.boot();
        // Cleared after boot so that only requests made by the test itself are recorded.
        StandIns.RECEIVED.clear();
        app = RuntimeEnvironment.getApplication();
        // Prefs on the application context; what the test writes here is what the app's components
        // read.
        prefs = new AccountPrefs_(app);
    }

    protected static void setting(String key, String value) {
        // Overrides a system property, as the app reads it through SystemProperties, for the rest
        // of the test.
        ShadowSystemProperties.override(key, value);
    }

    /** Registered, as the jobs read it: prefs bsToken and email exist. */
    protected void storeRegistration() {
        // One apply for both keys, so they are written together.
        prefs.edit().bsToken().put("bs-token").email().put(EMAIL).apply();
    }

    protected void addGoogleAccount(String name) {
        // Adds an account of type com.google with this name; registration stores that name as the
        // email.
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, "com.google"));
    }

    /** Registers EMAIL with the accounts stand-in through the app's registration service. */
    protected void register() throws Exception {
        addGoogleAccount(EMAIL);
        Host.run(new Intent(app, RegisterUserToEndpoint_.class));
        // Clears the registration's own request, so a caller's later waits see only what happens
        // next.
        StandIns.RECEIVED.clear();
    }

    protected void assertServiceStarted(Class<?> service) {
        // getNextStartedService removes the entry it returns, so calls in a row walk the queue; a
        // null intent is compared as a null class name.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    protected void assertNoServiceStarted() {
        assertNull(shadowOf(app).getNextStartedService());
    }

    protected ShadowAlarmManager.ScheduledAlarm nextAlarm() {
        // Also removes the alarm it returns; the result is null when none is scheduled.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the stand-ins to get a request, as printed: "METHOD /path values". */
    protected static void awaitReceived(String request) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so a request has about 5 seconds to arrive before
        // the test fails and lists everything received.
        for (int i = 0; i < 100; i++) {
            if (StandIns.RECEIVED.contains(request)) {
                return;
            }
            Thread.sleep(50);
        }
        fail(request + " not received; got " + StandIns.RECEIVED);
    }

    /** Calls a page-bridge method as the page's script would. */
    protected static Object js(Object bridge, String name, Object... args) throws Exception {
        // Matches on the name only, ignoring parameter types, so each bridge method needs a unique
        // name; private ones are opened with setAccessible. A lone String[] argument would be
        // taken as the whole args array, because String[] is already an Object[], so arrays are
        // passed alongside other arguments.
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }
}
