/*
 * Handles an app-launch broadcast whose extras name the launched package under "pkg". For packages
 * outside a fixed exclusion set, it may ask a service in this app to show a paywall page. The
 * decision reads two preferences that CheckPopup stores: the showPopup flag and the cached
 * appPopupJson response, which is parsed into PopUpData. A web-view service intent with the
 * paywall URL is started only when the flag is true, the JSON parses, showPaywall is set and the
 * URL is non-empty. Nothing is written back to the preferences here.
 */
package com.mirino.account.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mirino.account.models.PopUpData;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.Utils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.IOException;

import org.androidannotations.annotations.EReceiver;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EReceiver
public class MyAccountAppLaunchReceiver
        extends BroadcastReceiver {
    /**
     * No separator is added, so the tag reads "com.uncube.accountMyAccountAppLaunchReceiver".
     */
    public static final String TAG = "com.uncube.account" + MyAccountAppLaunchReceiver.class.getSimpleName();
    /**
     * Stays null in this class; the generated MyAccountAppLaunchReceiver_ assigns it before
     * onReceive runs.
     */
    @Pref
    AccountPrefs_ mAccountPrefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.logForTest(TAG, "onReceive");
        if (intent != null && (intent.getAction() != null)) {

            Bundle bundle = intent.getExtras();
            if (bundle != null) {

                // A missing or empty "pkg" extra ends handling silently, with no log line.
                String launchedPackage = bundle.getString("pkg");
                if (!Strings.isNullOrEmpty(launchedPackage)) {
                    Utils.logForTest(TAG, "launchedPackage is " + launchedPackage);
                    // The launcher, store, settings, this app and any com.google or com.mirino
                    // package never trigger the popup. Only "BstHomeScreen" ignores case; the rest
                    // must match exactly.
                    if (launchedPackage.equalsIgnoreCase("BstHomeScreen") || launchedPackage.equals("com.android.vending") || launchedPackage.equals("com.uncube.account") || launchedPackage.startsWith("com.google") || launchedPackage.startsWith("com.mirino") || launchedPackage.equals("com.android.settings")) {
                        Utils.logForTest(TAG, "return");
                        return;
                    }

                    // Both calls are needed because showPopup defaults to false, so an absent key
                    // and a stored false both skip the popup.
                    if ((mAccountPrefs.showPopup().exists() && mAccountPrefs.showPopup().get())) {
                        if (mAccountPrefs.appPopupJson().exists()) {
                            String json = mAccountPrefs.appPopupJson().get();
                            try {
                                ObjectMapper objectMapper = new ObjectMapper();
                                PopUpData data = objectMapper.readValue(json, PopUpData.class);


                                // A paywall flag with an empty URL still shows nothing.
                                if (data.isShowPaywall() && !Strings.isNullOrEmpty(data.getPaywallUrl())) {
                                    Intent webViewIntent = new Intent("com.mirino.account.SHOW_WEB_VIEW_ALERT");
                                    // Setting the package limits the implicit service intent to
                                    // this app's own components.
                                    webViewIntent.setPackage(context.getPackageName());
                                    webViewIntent.putExtra("URL", data.getPaywallUrl());
                                    context.startService(webViewIntent);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
            }
        } else {
            Utils.logForTest(TAG, "intent == null || intent.getAction() == null");
        }
    }
}
