/*
 * An exception that carries only a message.
 */
package com.google.android.gms.auth;

/** Part of the Google sign-in stand-in (see GoogleAuthUtil): sign-in failed. */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
