/*
 * Unlike Play services, the scope is ignored, no network is used and invalidateToken does nothing.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Plain stand-in for Google sign-in (Play services), which can't be had here. It signs nobody in:
 * a com.google account of the given name on the device gets a token made from that name; any
 * other name is refused.
 */
public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
            if (account.name.equals(accountName)) {
                return "standin-token-" + accountName;
            }
        }
        throw new GoogleAuthException("no Google account " + accountName + " on this device");
    }

    public static void invalidateToken(Context context, String token) {
    }
}
