/*
 * Extends Utils with a stored Context, set at construction or by rebind, each time followed by a
 * call to init_.
 */
package com.mirino.account.utils;

import android.content.Context;

public final class Utils_
    extends Utils
{

    private Context context_;

    private Utils_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Returns a new instance on every call, so callers never share one.
     */
    public static Utils_ getInstance_(Context context) {
        return new Utils_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
