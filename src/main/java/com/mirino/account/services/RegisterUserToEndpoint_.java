/*
 * Subclass that is started in place of RegisterUserToEndpoint and supplies mAccountPrefs, so the
 * base service finds it set.
 */
package com.mirino.account.services;

import com.mirino.account.prefs.AccountPrefs_;

public final class RegisterUserToEndpoint_
    extends RegisterUserToEndpoint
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
