/*
 * Gives typed access to the private "AccountPrefs" SharedPreferences file, which the receivers and
 * services share. Each getter returns a field bound to one key, with a default used when the key
 * is absent: an empty string, or false for showPopup. Writes go through edit(), which returns a
 * fresh editor. Each editor method returns a field whose put chains back to that editor, so
 * callers end with apply() to store the value. The reader and editor classes match keys by literal
 * name, so a key renamed in one must be renamed in the other.
 */
package com.mirino.account.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class AccountPrefs_
    extends SharedPreferencesHelper
{


    public AccountPrefs_(Context context) {
        // Every instance built on the same app context opens the same named file, so all
        // components see one shared set of values.
        super(context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE));
    }

    public AccountPrefs_.AccountPrefsEditor_ edit() {
        return new AccountPrefs_.AccountPrefsEditor_(getSharedPreferences());
    }

    /**
     * Holds the raw check_paywall response body, which MyAccountAppLaunchReceiver parses again on
     * each launch.
     */
    public StringPrefField appPopupJson() {
        return stringField("appPopupJson", "");
    }

    /**
     * The false default keeps the popup off until CheckPopup stores true.
     */
    public BooleanPrefField showPopup() {
        return booleanField("showPopup", false);
    }

    public StringPrefField googleToken() {
        return stringField("googleToken", "");
    }

    public StringPrefField bsToken() {
        return stringField("bsToken", "");
    }

    public StringPrefField bsState() {
        return stringField("bsState", "");
    }

    public StringPrefField paywallUrl() {
        return stringField("paywallUrl", "");
    }

    public StringPrefField email() {
        return stringField("email", "");
    }

    /**
     * Each editor applies only the fields put on it, so callers that create one editor per key
     * make separate apply calls.
     */
    public static final class AccountPrefsEditor_
        extends EditorHelper<AccountPrefs_.AccountPrefsEditor_>
    {


        AccountPrefsEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<AccountPrefs_.AccountPrefsEditor_> appPopupJson() {
            return stringField("appPopupJson");
        }

        public BooleanPrefEditorField<AccountPrefs_.AccountPrefsEditor_> showPopup() {
            return booleanField("showPopup");
        }

        public StringPrefEditorField<AccountPrefs_.AccountPrefsEditor_> googleToken() {
            return stringField("googleToken");
        }

        public StringPrefEditorField<AccountPrefs_.AccountPrefsEditor_> bsToken() {
            return stringField("bsToken");
        }

        public StringPrefEditorField<AccountPrefs_.AccountPrefsEditor_> bsState() {
            return stringField("bsState");
        }

        public StringPrefEditorField<AccountPrefs_.AccountPrefsEditor_> paywallUrl() {
            return stringField("paywallUrl");
        }

        public StringPrefEditorField<AccountPrefs_.AccountPrefsEditor_> email() {
            return stringField("email");
        }

    }

}
