/*
 * Extends CheckPopup only to build its AccountPrefs_ from this service, ahead of the base
 * service's own onCreate.
 */
package com.mirino.account.services;

import com.mirino.account.prefs.AccountPrefs_;

public final class CheckPopup_
    extends CheckPopup
{


    private void init_() {
        mAccountPrefs = new AccountPrefs_(this);
    }

    @Override
    public void onCreate() {
        // Prefs are attached before the base onCreate, and so before any intent is handled.
        init_();
        super.onCreate();
    }

}
