/*
 * Initializes crash reporting through Fabric with the Crashlytics kit when the process starts,
 * then reads a boolean system property once into a static flag that other code queries through
 * isInDebugMode.
 */
package com.mirino.account;

import android.app.Application;

import com.mirino.api.SystemPropertiesProxy;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class MyAccountApplication extends Application {

    private static boolean isDebuggingOn = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        //Setting app in Debug Mode only if "bst.debug.account" = true in system properties
        isDebuggingOn = SystemPropertiesProxy.getBoolean(getApplicationContext(), "bst.debug.account", false);
    }

    public static boolean isInDebugMode() {
        return isDebuggingOn;
    }
}
