/*
 * On a system locale change, reads the stored popup JSON and parses it with Jackson into
 * PopUpData. When that data asks for a paywall with a non-empty URL, it starts a service that
 * reloads that URL for the new locale. Nothing happens when no popup JSON is stored.
 */
package com.mirino.account.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirino.account.models.PopUpData;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.IOException;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class LocaleChangeListener extends BroadcastReceiver {

    public static final String TAG = "com.uncube.account" + LocaleChangeListener.class.getName();

    @Pref
    AccountPrefs_ mAccountPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // compareTo returning 0 means the strings are equal; any other action is ignored.
        if(action.compareTo(Intent.ACTION_LOCALE_CHANGED) == 0) {
            Utils.logForTest(TAG, "received ACTION_LOCALE_CHANGED");
            Utils.logForTest(TAG, "context.getResources().getConfiguration().locale" + context.getResources().getConfiguration().locale.toString());
            if (mAccountPrefs.appPopupJson().exists()) {
                String popupData = mAccountPrefs.appPopupJson().get();
                try {
                    ObjectMapper objectMapper = new ObjectMapper();
                    PopUpData popUpData = objectMapper.readValue(popupData, PopUpData.class);
                    // A paywall flag with a null or empty URL starts nothing.
                    if (popUpData.isShowPaywall() && !Strings.isNullOrEmpty(popUpData.getPaywallUrl())) {
                        // Reload the paywall web view in the new locale
                        Intent webViewIntent = new Intent("com.mirino.account.SHOW_WEB_VIEW_ALERT");
                        // Setting the package makes this action-only intent resolve within this
                        // app, as startService needs an explicit target.
                        webViewIntent.setPackage(context.getPackageName());
                        webViewIntent.putExtra("URL", popUpData.getPaywallUrl());
                        webViewIntent.putExtra("RELOAD", true);
                        // Locale.toString gives forms such as en_US.
                        webViewIntent.putExtra("LOCALE", context.getResources().getConfiguration().locale.toString());
                        context.startService(webViewIntent);
                    }
                } catch (IOException e) {
                    // Unparseable JSON is only logged, and no service is started.
                    e.printStackTrace();
                }
            }
        }
    }

}
