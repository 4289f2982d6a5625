/*
 * Takes any objects as kits, where Fabric takes only Kit instances, and starts none of them.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Plain stand-in for the Fabric crash-reporting kit loader, which can't be had here: it takes the
 * kits and does nothing more.
 */
public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Object... kits) {
    }
}
