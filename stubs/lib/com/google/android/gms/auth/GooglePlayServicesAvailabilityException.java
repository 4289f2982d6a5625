/*
 * Keeps the status code alongside the message and intent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/** Part of the Google sign-in stand-in (see GoogleAuthUtil): Play services are not usable. */
public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {

    private final int connectionStatusCode;

    public GooglePlayServicesAvailabilityException(int connectionStatusCode, String message, Intent intent) {
        super(message, intent);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
