/*
 * Runs in the background to ask the server's bs-accounts/check_paywall endpoint whether a paywall
 * popup should be shown, and caches the answer in AccountPrefs_ for MyAccountAppLaunchReceiver.
 * The request needs both email and bsToken to be stored. Without them, it starts
 * RegisterUserToEndpoint_ when the bst.config.vmid property is 0 or unset, and
 * GetUserInfoFromWindows_ otherwise. A positive answer stores the raw JSON, showPopup, paywallUrl
 * and bsState. A negative answer, a popup-disabled setting or an IOException clears the popup
 * keys.
 */
package com.mirino.account.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.mirino.account.models.PopUpData;
import com.mirino.account.prefs.AccountPrefs_;
import com.mirino.account.utils.Utils;
import com.mirino.api.SystemPropertiesProxy;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.EIntentService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EIntentService
public class CheckPopup
        extends IntentService {

    public static final String TAG = "com.uncube.account" + CheckPopup.class.getSimpleName();
    @Pref
    AccountPrefs_ mAccountPrefs;


    public CheckPopup() {
        super(CheckPopup.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Utils.logForTest(TAG, "onHandleIntent CheckPopup");
        String url = Utils.getServerURL(getApplicationContext(), false) + "bs-accounts/check_paywall";
        Utils.logForTest(TAG, url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Only the read and write timeouts are set; the connect timeout keeps OkHttp's default.
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();


        // exists() checks only that the key is present, so stored empty strings still pass and are
        // sent as empty headers.
        if (mAccountPrefs.email().exists() && mAccountPrefs.bsToken().exists()) {
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("x-bs-app-email", mAccountPrefs.email().get())
                    .addHeader("x-bs-token", mAccountPrefs.bsToken().get())
                    .addHeader("x-bs-guid", Utils.getGuid(getApplicationContext()))
                    .addHeader("x-bs-locale", getApplicationContext().getResources().getConfiguration().locale.toString())
                    .addHeader("x-bs-oem", Utils.getOEM(getApplicationContext()))
                    .build();


            Response response = null;
            try {
                // Call failures are swallowed here, which leaves response null and sends control
                // to the else branch, where no data is cleared.
                try {
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // 302 is let through, but OkHttp's isSuccessful() covers only 200 to 299, so a 302
                // body is read and logged but never parsed.
                if (response != null && (response.code() == 200 || response.code() == 302)) {

                    // string() reads the whole body and releases it, so no separate close is
                    // needed on this path.
                    String responseStr = response.body().string();
                    Utils.logForTest(TAG, "response" + responseStr);
                    if (response.isSuccessful()) {

                        ObjectMapper objectMapper = new ObjectMapper();
                        PopUpData data = objectMapper.readValue(responseStr, PopUpData.class);
                        if (data.isSuccess() && data.isShowPaywall()) {
                            mAccountPrefs.edit().appPopupJson().put(responseStr).apply();
                            // isSuccess() is known to be true here, so this always stores true.
                            mAccountPrefs.edit().showPopup().put(data.isSuccess()).apply();
                            mAccountPrefs.edit().paywallUrl().put(data.getPaywallUrl()).apply();
                            mAccountPrefs.edit().bsState().put(data.getState()).apply();
                        } else
                            clearData();
                        // Runs after the writes above, so a disabled popup wipes the values just
                        // stored.
                        if (Utils.isPopupDisabled(getApplicationContext()))
                            clearData();

                    }
                } else {
                    Utils.logForTest(TAG, "response is null or response code is not 200 or 302");
                    if (response != null)
                        response.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Reached when reading the body or parsing the JSON fails; the old popup cache is
                // dropped rather than kept.
                clearData();
            }
        } else {
            Utils.logForTest(TAG, "! mAccountPrefs.email().exists()");
            // A missing property gives 0, which selects registration with the endpoint.
            int vmId = SystemPropertiesProxy.getInt(getApplicationContext(), "bst.config.vmid", 0);
            if (vmId == 0) {
                Intent registerService = new Intent(getApplicationContext(), RegisterUserToEndpoint_.class);
                getApplicationContext().startService(registerService);
            } else {
                Intent getUserInfoService = new Intent(getApplicationContext(), GetUserInfoFromWindows_.class);
                getApplicationContext().startService(getUserInfoService);
            }

        }
    }

    /**
     * Removes only the three popup keys; bsState, email and the tokens stay, so the next run can
     * still make the request.
     */
    private void clearData() {
        if (mAccountPrefs.appPopupJson().exists())
            mAccountPrefs.appPopupJson().remove();
        if (mAccountPrefs.showPopup().exists())
            mAccountPrefs.showPopup().remove();
        if (mAccountPrefs.paywallUrl().exists())
            mAccountPrefs.paywallUrl().remove();
    }
}
