/*
 * Declares the stored account keys, one per method; AndroidAnnotations generates the AccountPrefs_
 * accessors that the receivers use.
 */
package com.mirino.account.prefs;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(SharedPref.Scope.UNIQUE)
public interface AccountPrefs {

    String appPopupJson();

    boolean showPopup();

    String googleToken();

    String bsToken();

    String bsState();

    String paywallUrl();

    String email();

}
