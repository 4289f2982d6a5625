/*
 * Boot must run first: it copies the settings into Robolectric's system properties, starts the
 * servers from them and reruns the app's onCreate. After that, runStartedServices drains the queue
 * of started services through run. Run builds each service by its class and idles the main looper
 * after it.
 */
package com.mirino.account;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.Properties;

import standin.StandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part that Android does and Robolectric doesn't: the device settings in the system
 * properties, the stand-in servers, and running the services that the app starts.
 */
public final class Host {

    private Host() {
    }

    /** Sets the device settings from stubs/device.properties and starts the stand-in servers. */
    public static void boot() throws Exception {
        Properties settings = StandIns.settings();
        for (String key : settings.stringPropertyNames()) {
            // Robolectric's SystemProperties shadow then answers with these values, which
            // SystemPropertiesProxy reads through reflection.
            ShadowSystemProperties.override(key, settings.getProperty(key));
        }
        StandIns.start(settings);
        // Robolectric creates the app from the manifest before any setting can be made; it
        // starts again with them, as it would on a device whose properties are set at boot.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** Runs each service that the app started, and those they start, until none is left. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Services started during run join the same queue, so this loop runs them too.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            run(intent);
        }
    }

    /** Runs the service that the intent resolves to, as Android would start it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void run(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An intent that no service in the manifest matches gives null here, and the next step
        // throws NullPointerException.
        Class service = Class.forName(app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        if (IntentService.class.isAssignableFrom(service)) {
            // An IntentService handles the intent on this thread and is then destroyed; any other
            // service gets onStartCommand with flags 0 and start id 1 and stays created.
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        } else {
            Robolectric.buildService(service.asSubclass(Service.class), intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
