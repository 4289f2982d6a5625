/*
 * Fetches the signed-in user from an HTTP endpoint whose host:port comes from the
 * bst.windowsFrontend.addr system property, with a built-in default, and stores the result in
 * AccountPrefs_. On a 200 reply the body is read line by line and parsed into GetUserInfoModel. On
 * success it saves bsState, email and bsToken, schedules the interstitial popup check and, when
 * RELOAD_URL_IN_WEBVIEW is set, reloads the account web view with the stored token and email. An
 * unsuccessful reply clears the popup and account keys; other status codes and I/O errors change
 * nothing.
 */
package com.mirino.account.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.mirino.account.activities.AccountActivity;
import com.mirino.account.broadcastreceiver.BootReceiverMyAccount;
import com.mirino.account.models.GetUserInfoModel;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EService
public class GetUserInfoFromWindows extends IntentService {
    /**
     * getName() includes the package, giving
     * "com.uncube.accountcom.mirino.account.services.GetUserInfoFromWindows", unlike the simple
     * names used in the other classes.
     */
    public static final String TAG = "com.uncube.account" + GetUserInfoFromWindows.class.getName();
    @Pref
    AccountPrefs_ mAccountPrefs;

    public GetUserInfoFromWindows() {
        super(GetUserInfoFromWindows.class.getSimpleName());
    }

    /**
     * The name only labels the IntentService worker thread.
     */
    public GetUserInfoFromWindows(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Utils.logForTest(TAG, "onHandleIntent GetUserInfoFromWindows");
        if(intent == null){
            Utils.logForTest(TAG,"intent is null, returning");
            return;
        }
        String gmAddr = SystemPropertiesProxy.get(getApplicationContext(), "bst.windowsFrontend.addr", "10.0.2.2:2871");
        // Guards against the property lookup returning null or an empty value, in which case no
        // request is made.
        if (Strings.isNullOrEmpty(gmAddr)) {
            Log.e(TAG, "game manager addr not found, not sending status to windows");
        } else {
            String endPoint = "http://" + gmAddr + "/getUserInfo";
            HttpURLConnection urlConnection = null;
            try {

                URL url = new URL(endPoint);
                urlConnection = (HttpURLConnection) url.openConnection();
                // The read timeout is a fixed 5000 ms, and the connect timeout comes from
                // Utils.CONNECTION_TIME_OUT.
                urlConnection.setReadTimeout(5000);
                urlConnection.setConnectTimeout(Utils.CONNECTION_TIME_OUT);
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(false);
                // getResponseCode() sends the request, so connection failures surface here as an
                // IOException.
                int status = urlConnection.getResponseCode();
                Log.i(TAG, "response after sending data to Windows: " + status);
                if (status == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuffer response = new StringBuffer("");
                    String line;
                    // readLine drops line breaks, so a multi-line JSON body is joined without
                    // newlines, which still parses.
                    while ((line = br.readLine()) != null) {
                        response.append(line);
                    }
                    br.close();
                    String json = response.toString();
                    Log.d(TAG,"json received");
                    ObjectMapper objectMapper = new ObjectMapper();

                    GetUserInfoModel data = objectMapper.readValue(json, GetUserInfoModel.class);
                    if (data.isSuccess()) {
                        Utils.logForTest(TAG, "data() " + data.toString());
                        // apply() updates the in-memory values at once, so the get() calls below
                        // already see these writes.
                        mAccountPrefs.edit().bsState().put(data.getState()).apply();
                        mAccountPrefs.edit().email().put(data.getEmail()).apply();
                        mAccountPrefs.edit().bsToken().put(data.getToken()).apply();
                        // The credentials are stored before this call, so anything it triggers
                        // reads the new email and token.
                        BootReceiverMyAccount.scheduleCheckingInterstitialPopup(getApplicationContext());
                        // Both values are read back from the preferences, and a null or empty
                        // token or email skips the reload.
                        if (RegisterUserToEndpoint.RELOAD_URL_IN_WEBVIEW && !Strings.isNullOrEmpty(mAccountPrefs.email().get()) && !Strings.isNullOrEmpty(mAccountPrefs.bsToken().get()))
                            AccountActivity.reloadURL(getApplicationContext(), mAccountPrefs.bsToken().get(), mAccountPrefs.email().get());
                    } else {
                        // Runs when the server answers but reports failure; a 200 reply with
                        // malformed JSON instead goes to the IOException handler and keeps the old
                        // data.
                        clearData();

                    }

                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path once the connection is opened, including the error paths.
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
        }
    }

    /**
     * Email is kept, but with bsToken removed CheckPopup's credential check fails, so it starts a
     * registration service again.
     */
    private void clearData() {
        mAccountPrefs.appPopupJson().remove();
        mAccountPrefs.showPopup().remove();
        mAccountPrefs.paywallUrl().remove();
        mAccountPrefs.googleToken().remove();
        mAccountPrefs.bsState().remove();
        mAccountPrefs.bsToken().remove();
    }
}
