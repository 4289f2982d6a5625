/*
 * Fills the inherited mAccountPrefs field with a new AccountPrefs_ on every broadcast, then hands
 * the broadcast to MyAccountAppLaunchReceiver.onReceive.
 */
package com.mirino.account.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

import com.mirino.account.prefs.AccountPrefs_;

public final class MyAccountAppLaunchReceiver_
    extends MyAccountAppLaunchReceiver
{


    @Override
    public void onReceive(Context context, Intent intent) {
        init_(context);
        super.onReceive(context, intent);
    }

    private void init_(Context context) {
        mAccountPrefs = new AccountPrefs_(context);
    }

}
