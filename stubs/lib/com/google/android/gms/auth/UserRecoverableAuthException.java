/*
 * Holds the given intent for getIntent.
 */
package com.google.android.gms.auth;

import android.content.Intent;

/** Part of the Google sign-in stand-in (see GoogleAuthUtil): a failure the user can resolve. */
public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
