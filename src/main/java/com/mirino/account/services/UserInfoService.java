/*
 * Reads the saved token, e-mail and state from AccountPrefs_, blanks the e-mail unless it matches
 * a Google account on the device, and POSTs the result to a setUserInfo endpoint over HTTP. Each
 * start intent runs this check-and-send once on the IntentService worker thread. onHandleIntent
 * relies on onCreate having already built mAccountPrefs, which the service lifecycle ensures.
 * Errors are only printed, so the sender never learns the outcome.
 */
package com.mirino.account.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;
import com.google.common.base.Strings;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoService extends IntentService {
    private static final String TAG = String.format("com.uncube.account.%s", UserInfoService.class.getSimpleName());

    /**
     * Built in onCreate rather than in a constructor, because the service's Context is attached
     * only after construction.
     */
    AccountPrefs_ mAccountPrefs;

    /**
     * The platform creates services through this public no-arg constructor; the class name becomes
     * the worker thread's name.
     */
    public UserInfoService() {
        this(UserInfoService.class.getName());
    }

    public UserInfoService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAccountPrefs = new AccountPrefs_(this);
    }

    /**
     * Returning null means clients cannot bind; work arrives only through start intents.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    protected void onHandleIntent(Intent intent) {
        AccountManager am = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = am.getAccountsByType("com.google");
        int accountLength = accounts.length;
        // getOr("") turns missing preferences into empty strings, so the later emptiness checks
        // treat absent and blank values the same way.
        String token = mAccountPrefs.bsToken().getOr("");
        String email = mAccountPrefs.email().getOr("");
        String state = mAccountPrefs.bsState().getOr("");
        // Only report the stored e-mail if it matches a Google account on the device.
        boolean isAccountActive = false;
        if (accountLength != 0) {
            for (Account account : accounts) {
                if (account.name.equalsIgnoreCase(email)) {
                    isAccountActive = true;
                    break;
                }
            }
        }
        if (!isAccountActive) {
            email = "";
        }
        // The default applies when the property is unset; the emptiness check below covers a
        // property that is set to an empty value.
        String gameManagerUrl = SystemPropertiesProxy.get(this, "bst.windowsFrontend.addr", "10.0.2.2:2871");
        if (Strings.isNullOrEmpty(gameManagerUrl)) {
            Log.e(TAG, "game manager addr not found, not sending status to windows");
        } else {
            String url = "http://" + gameManagerUrl + "/setUserInfo";
            try {
                JSONObject object = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                // All three values must be non-empty. If the token is set but the e-mail was
                // cleared above, the body carries only error=true.
                if ((!Strings.isNullOrEmpty(token) && !Strings.isNullOrEmpty(email)) && !Strings.isNullOrEmpty(state)) {
                    object.put("token", token);
                    object.put("email", email);
                    object.put("state", state);
                    // user_info holds the inner object serialized as a string, not as a nested
                    // JSON object.
                    jsonObject.put("user_info", String.valueOf(object));
                } else {
                    jsonObject.put("error", "true");
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setReadTimeout(5000);
                connection.setConnectTimeout(Utils.CONNECTION_TIME_OUT);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                OutputStream os = connection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                // The request body is whatever Utils.getPostDataString builds from jsonObject.
                writer.write(Utils.getPostDataString(jsonObject));
                writer.flush();
                writer.close();
                os.close();
                // Calling getResponseCode completes the request and reads the status line; the
                // response body is never read.
                Log.i(TAG, "response after sending data to Windows: " + connection.getResponseCode());
                connection.disconnect();
                Utils.logForTest(TAG, "sub status sent to gm");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
