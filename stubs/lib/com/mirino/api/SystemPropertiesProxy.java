/*
 * Ignores the Context argument and looks the hidden method up again on every call.
 */
package com.mirino.api;

import android.content.Context;

/**
 * Replacement for the platform library's SystemPropertiesProxy: reads Android's system properties
 * for real, through android.os.SystemProperties (a hidden API) by reflection. A property that is
 * not set, or can't be read, gives the default.
 */
public final class SystemPropertiesProxy {

    private SystemPropertiesProxy() {
    }

    public static String get(Context context, String key) {
        return get(context, key, "");
    }

    public static String get(Context context, String key, String def) {
        return (String) call("get", String.class, key, def);
    }

    public static int getInt(Context context, String key, int def) {
        return (Integer) call("getInt", int.class, key, def);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return (Boolean) call("getBoolean", boolean.class, key, def);
    }

    private static Object call(String method, Class<?> type, String key, Object def) {
        try {
            return Class.forName("android.os.SystemProperties")
                    .getMethod(method, String.class, type)
                    .invoke(null, key, def);
        } catch (ReflectiveOperationException e) {
            return def;
        }
    }
}
