/*
 * Fills the inherited mAccountPrefs field with a new AccountPrefs_ on every broadcast, then hands
 * the broadcast to the parent receiver's onReceive.
 */
package com.mirino.account.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.mirino.account.prefs.AccountPrefs_;

public final class BootReceiverMyAccount_
    extends BootReceiverMyAccount
{


    @Override
    public void onReceive(Context context, Intent intent) {
        // Injection runs before super.onReceive so the field is already set when the parent's code
        // reads it.
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        mAccountPrefs = new AccountPrefs_(context);
    }

}
